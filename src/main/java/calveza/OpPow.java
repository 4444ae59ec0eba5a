/*
 * Raises a to the power b through Math.pow, so 2 and 10 give 1024.0.
 */
package calveza;

class OpPow implements Op2 {
	public double op(double a, double b) {
		return Math.pow(a, b);
	}
}
