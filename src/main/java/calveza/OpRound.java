/*
 * Math.round rounds half up to a long, widened back to double: -1.5 gives -1.0 and 2.5 gives 3.0.
 */
package calveza;

class OpRound implements Op {
	public double op(double x) {
		return Math.round(x);
	}
}
