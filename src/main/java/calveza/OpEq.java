/*
 * Exact double equality; NaN never equals itself, so NaN and NaN give false.
 */
package calveza;

class OpEq implements CompOp {
	public boolean op(double a, double b) {
		if (a == b) return true;
		return false;
	}
}
