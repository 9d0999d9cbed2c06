// Small stand-in for the bundled third-party expression parser, delegating to the exp4j library.
package jv.thirdParty.expr;

import java.util.Hashtable;

/**
 * Named variable of symbolic expressions. There is one shared variable per
 * name, so every expression using the name sees its current value.
 */
public class Variable {

	/** All variables made so far, by name. */
	private static final Hashtable m_variables = new Hashtable();

	/** Name of the variable. */
	private final String m_name;
	/** Current value of the variable. */
	private double m_value;

	private Variable(String name) {
		m_name = name;
	}

	/**
	 * Get the variable of the given name, making it on first use.
	 * @param name name of the variable
	 * @return the shared variable of this name
	 */
	public static Variable make(String name) {
		synchronized (m_variables) {
			Variable var = (Variable)m_variables.get(name);
			if (var == null) {
				var = new Variable(name);
				m_variables.put(name, var);
			}
			return var;
		}
	}

	/** Get the current value. */
	public double getValue() {
		return m_value;
	}

	/** Set the current value, seen by all expressions using this variable. */
	public void setValue(double value) {
		m_value = value;
	}

	/** Names and variables made so far, as a snapshot. */
	static Hashtable getVariables() {
		synchronized (m_variables) {
			return (Hashtable)m_variables.clone();
		}
	}
}
