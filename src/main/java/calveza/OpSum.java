/*
 * Adds two doubles, so 0.1 and 0.2 give 0.30000000000000004.
 */
package calveza;

class OpSum implements Op2 {
	public double op(double a, double b) {
		return a + b;
	}
}
