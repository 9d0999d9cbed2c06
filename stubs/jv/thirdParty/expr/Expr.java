// Small stand-in for the bundled third-party expression parser, delegating to the exp4j library.
package jv.thirdParty.expr;

import net.objecthunter.exp4j.Expression;

/**
 * Parsed expression, evaluated with the current values of its variables.
 */
public class Expr {

	/** Compiled expression of the exp4j library. */
	private final Expression m_expression;
	/** Variables occurring in the expression. */
	private final Variable[] m_vars;
	/** Names of the variables, in the order of m_vars. */
	private final String[] m_names;

	Expr(Expression expression, String[] names, Variable[] vars) {
		m_expression = expression;
		m_names = names;
		m_vars = vars;
	}

	/**
	 * Evaluate the expression with the current values of its variables.
	 * @return value of the expression
	 */
	public double getValue() {
		synchronized (m_expression) {
			for (int i = 0; i < m_vars.length; i++)
				m_expression.setVariable(m_names[i], m_vars[i].getValue());
			return m_expression.evaluate();
		}
	}
}
