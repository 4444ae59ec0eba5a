/*
 * One-argument double function; OpCeil, OpFloor and OpRound implement it.
 */
package calveza;

interface Op {
	public double op(double x);
}
