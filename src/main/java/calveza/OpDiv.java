/*
 * Plain double division, so dividing by zero yields infinity or NaN rather than an exception.
 */
package calveza;

class OpDiv implements Op2 {
	public double op(double a, double b) {
		return a / b;
	}
}
