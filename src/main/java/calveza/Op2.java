/*
 * Two-argument double arithmetic; OpDiv, OpMod, OpMult, OpPow, OpSub and OpSum implement it.
 */
package calveza;

interface Op2 {
	public double op(double a, double b);
}
