/*
 * Multiplies two doubles; overflow yields infinity rather than an error.
 */
package calveza;

class OpMult implements Op2 {
	public double op(double a, double b) {
		return a * b;
	}
}
