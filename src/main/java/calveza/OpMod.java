/*
 * Java floating remainder whose sign follows a, so -7 and 3 give -1.0.
 */
package calveza;

class OpMod implements Op2 {
	public double op(double a, double b) {
		return a % b;
	}
}
