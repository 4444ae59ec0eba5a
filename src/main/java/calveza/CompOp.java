/*
 * Comparison of two doubles giving a boolean; OpEq, OpGreater, OpGreaterEq, OpLesser, OpLesserEq
 * and OpNeq implement it.
 */
package calveza;

interface CompOp {
	public boolean op(double a, double b);
}
