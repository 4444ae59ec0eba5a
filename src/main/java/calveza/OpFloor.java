/*
 * Rounds down toward negative infinity, so -1.5 gives -2.0.
 */
package calveza;

class OpFloor implements Op {
	public double op(double x) {
		return Math.floor(x);
	}
}
