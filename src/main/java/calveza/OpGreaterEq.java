/*
 * True when a is at least b; a NaN operand gives false.
 */
package calveza;

class OpGreaterEq implements CompOp {
	public boolean op(double a, double b) {
		if (a >= b) return true;
		return false;
	}
}
