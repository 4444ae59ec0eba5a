/*
 * True when the values differ; a NaN operand always gives true.
 */
package calveza;

class OpNeq implements CompOp {
	public boolean op(double a, double b) {
		if (a != b) return true;
		return false;
	}
}
