/*
 * True only when a is strictly greater than b; a NaN operand gives false.
 */
package calveza;

class OpGreater implements CompOp {
	public boolean op(double a, double b) {
		if (a > b) return true;
		return false;
	}
}
