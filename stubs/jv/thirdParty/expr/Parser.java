// Small stand-in for the bundled third-party expression parser, delegating to the exp4j library.
package jv.thirdParty.expr;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;
import net.objecthunter.exp4j.function.Functions;
import net.objecthunter.exp4j.operator.Operator;

/**
 * Parser of expression strings such as "sin(u)*v+2", over the variables made
 * so far with Variable.make.
 */
public class Parser {

	/** Division following double arithmetic: x/0 gives an infinite value or NaN, no exception. */
	private static final Operator m_division =
		new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
			public double apply(double... args) {
				return args[0] / args[1];
			}
		};

	/**
	 * Parse an expression string.
	 * @param str expression, e.g. "u*v"
	 * @return parsed expression
	 * @throws Syntax_error if the string is empty or malformed, or uses an unknown name
	 */
	public static Expr parse(String str) throws Syntax_error {
		if (str == null || str.trim().length() == 0)
			throw new Syntax_error("empty expression");
		Hashtable vars = Variable.getVariables();
		// Names of functions such as "sin" cannot be variables of the library, so they are left out.
		Set names = new HashSet();
		for (Object name : vars.keySet()) {
			if (Functions.getBuiltinFunction((String)name) == null)
				names.add(name);
		}
		Expression expression;
		try {
			expression = new ExpressionBuilder(str).variables(names).operator(m_division).build();
		} catch (RuntimeException e) {
			throw new Syntax_error(e.getMessage());
		}
		ValidationResult result = expression.validate(false);
		if (!result.isValid())
			throw new Syntax_error(String.valueOf(result.getErrors()));
		// Only our variables occurring in the expression are set at evaluation; constants
		// of the library such as e keep their values.
		Set used = new HashSet(expression.getVariableNames());
		used.retainAll(names);
		String[] usedNames = new String[used.size()];
		Variable[] usedVars = new Variable[used.size()];
		int i = 0;
		for (Object name : used) {
			usedNames[i] = (String)name;
			usedVars[i] = (Variable)vars.get(name);
			i++;
		}
		return new Expr(expression, usedNames, usedVars);
	}
}
