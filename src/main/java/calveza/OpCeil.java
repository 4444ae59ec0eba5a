/*
 * Rounds up toward positive infinity, so -1.5 gives -1.0.
 */
package calveza;

class OpCeil implements Op {
	public double op(double x) {
		return Math.ceil(x);
	}
}
