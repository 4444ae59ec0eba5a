/*
 * Subtracts b from a, so 5 and 3 give 2.0.
 */
package calveza;

class OpSub implements Op2 {
	public double op(double a, double b) {
		return a - b;
	}
}
