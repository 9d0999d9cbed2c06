package jv.function;

import java.util.Enumeration;
import java.util.Hashtable;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.thirdParty.expr.Expr;
import jv.thirdParty.expr.Parser;
import jv.thirdParty.expr.Syntax_error;
import jv.thirdParty.expr.Variable;

/**
 * Symbolic function utility class.
 * <p>
 * This class serves as a general tool for parsing, manipulating and
 * evaluating symbolic functions. The current version just
 * supports the parsing and evaluation of R^n -> R^m functions.
 */
public class PuFunction extends PsObject {

	/** Number of function strings to be parsed and evaluated */
	protected int			m_numFunctions;
	/** Number of variables in function n in R^n -> R^m  */
	protected int			m_numVariables;
	/** Number of parameters in function */
	protected int			m_numParameters;
	/** Array of expressions to compute the function value */
	protected Expr[] 		m_expr;
	/** Current array of expressions as strings. Can be modified in the
	 *  GUI to change the parameter. */
	protected String[]		m_exprString;
	/** Default array of expressions as strings. Are used to restore
	 * the original function. */
	protected String[]		m_defExprString;
	/** Array of function arguments */
	protected Variable[]	m_var;
	/** Hashtable of function parameters besides the function arguments */
	protected Hashtable		m_parm;

/**
 * Get number of variables. Each variables can be separately set.
 * @return number of variables of function expression
 */
public int getNumVariables() { 
	return m_numVariables;
}
/**
 * Set number of variables. Necessary to set up datastructure to
 * first evaluate function.
 * @param  n		number of variables
 */
public void setNumVariables(int n) {
	// An unchanged count returns early and keeps the existing Variable objects.
	if(n == m_numVariables) return;
	m_numVariables = n;
	m_var = new Variable[m_numVariables];
	// The cases fall through, so 1 to 3 variables are named from u, v, w in order. Any other count
	// uses numbered names, e.g. 4 gives u0, u1, u2, u3, and 0 gives an empty array.
	switch(m_numVariables) {
	case 3:
		m_var[2] = Variable.make("w");
	case 2:
		m_var[1] = Variable.make("v");
	case 1:
		m_var[0] = Variable.make("u");
		break;
	default:
		for(int i = 0; i < m_numVariables;i++) {
			m_var[i] = Variable.make("u" + i);
		}
	}
}
/**
 * Find a value of the function. Only reports an error and returns null.
 * @deprecated	does no longer work in this form.
 */
public double[] findValue(double value[], double dir[], double result) {
PsDebug.error("method is deprecated, it is no longer functional.");
	return null;
}
/**
 * Construct default PuFunction.
 */
public PuFunction() {
	this(0, 0);
}
/**
 * Construct PuFunction with specified number of variables/functions.
 * @param numVariables		number of variables in function
 * @param numFunctions	number of function strings to be parsed and evaluated
 */
public PuFunction(int numVariables, int numFunctions) {
	setTag(HAS_INFO_PANEL);
	setNumVariables(numVariables);
	setNumFunctions(numFunctions);
	// add static variables pi and Pi.
	Variable var = Variable.make("Pi");
	var.setValue(Math.PI);
	var = Variable.make("pi");
	var.setValue(Math.PI);

	// if instance of this class call init().
	if(getClass() == PuFunction.class) {
		init();
	}
}
/**
 * Add a function parameter.
 * @param name	name of function parameter
 * @param value  value of function parameter
 */
public void addParameter(String name, double value) {
	if(m_parm == null) m_parm = new Hashtable();
	Variable var = Variable.make(name);
	var.setValue(value);
	m_parm.put(name, var);
	m_numParameters++;
}
/** Get number of function strings. */
public int getNumFunctions() { 
		return m_numFunctions;
}
/**
 * Set number of function strings. Necessary to set up datastructure to
 * first evaluate function. Usually number of functions corresponds to
 * dimension of target space.
 * @param n	number of function strings to be parsed and evaluated
 */
public void setNumFunctions(int n) {
	// Any change of count replaces all three arrays, which drops every parsed expression and
	// default string.
	if(n == m_numFunctions) return;
		m_numFunctions = n;
		m_expr = new Expr[m_numFunctions];
		m_exprString = new String[m_numFunctions];
		m_defExprString = new String[m_numFunctions];
}
/** Get number of function parameters.
 * Number of parameters does not count number of variables.
 */
public int getNumParameters() { 
	return m_numParameters;
}
/**	Copy function. */
public void	copy(PsObject o)	{
	super.copy(o);
	// abort if object does not exist
	if(o == null) return;

	// check if object is instance of this class.
	if(!(o instanceof PuFunction)) return;
	// make cast.
	PuFunction function = (PuFunction)o;

	// free current object
	setNumFunctions(0);
	setNumVariables(0);
	// set new dimensions
	setNumVariables(function.getNumVariables());
	// copy parameters if any
	if(function.getNumParameters() > 0) {
		// Parameters are added again by name and value, not shared with the source table.
		Enumeration e = function.m_parm.keys();
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement();
			Variable var = (Variable)function.m_parm.get(key);
			if(var != null) {
				addParameter(key, var.getValue());
			}
		}
	}
	// copy function expressions if any
	if(function.getNumFunctions() > 0) {
		setNumFunctions(function.getNumFunctions());
		// The defaults were cleared above, so the source's current strings become this function's
		// default strings.
		setExpression(function.m_exprString);
	}
}
/**
 * Invert the function. Only reports an error and returns null.
 * @deprecated		does no longer work in this form.
 */
public double[] findZero(double value[], double dir[]) {
PsDebug.error("method is deprecated, it is no longer functional.");
	return null;
}
/**
 * Get the function expression.
 * @param index  index of function string to be returned
 */
public String getExpression(int index) {
	// Only the upper bound is checked, so the index must not be negative.
	if(index >= m_numFunctions) {
		PsDebug.warning("index=" + index + " out of range");
		return null;
	}
	return m_exprString[index];
}
/**
 * Set expression for evaluation by a string.
 * @param s  string containing function expression
 * @param index index of array entry to be updated
 */
public boolean setExpression(String s, int index) {
	if(index >= m_numFunctions) {
		PsDebug.warning("index=" + index + " out of range");
		return false;
	}
	try {
		// On a syntax error the previous expression and its string stay in place.
		m_expr[index] = Parser.parse(s);
	} catch(Syntax_error e) {
		PsDebug.warning("Syntax error parsing string s[" + index + "]=" + s
						+ "\n\tSyntax error: " + e);
		return false;
	}
	// Only the first string parsed into a slot becomes its default; init() restores the current
	// string to it.
	if(m_defExprString[index] == null) {
		m_defExprString[index] = s;
	}
	m_exprString[index] = s;
	return true;
}
/**
 * Set a parameter of this function.
 * @param name	name of function parameter
 * @param value  value of function parameter
 */
public void setParameter(String name, double value) {
	if(m_parm == null) {
		PsDebug.warning("empty parameter list");
		return;
	}
	Variable var = (Variable)m_parm.get(name);
	if(var == null) {
		PsDebug.warning("missing parameter = " + name);
		return;
	}
	var.setValue(value);
}
/**
 * Set function expression for evaluation by strings in a String Array.
 * @param s		array of strings containing function expressions
 */
public boolean setExpression(String s[]) {
	// A null or empty array is rejected. An array of another length resizes first, dropping all
	// old expressions.
	if(s == null || s.length == 0) {
		PsDebug.warning("missing or empty argument");
		return false;
	}
	if(m_numFunctions != s.length) {
		setNumFunctions(s.length);
	}
	for(int i = 0; i < m_numFunctions; i++) {
		// Each slot is attempted on its own; a failed parse is only warned about and does not
		// change the result.
		setExpression(s[i], i);
	}
	return true;
}
/** Initialization. */
public void init() {
	super.init();
	// reset function strings
	for(int i = 0; i < m_numFunctions; i++) {
		if(m_defExprString[i] != null)
			m_exprString[i] = m_defExprString[i].toString();
	}
}
/**
 * Creates and returns a copy of this function.
 * @return copy of this PuFunction.
 */
public Object clone() {
	PuFunction pu = (PuFunction)super.clone();
	if(pu == null) 	return null;
	// copy() reallocates the arrays, so the clone does not share expression arrays with this
	// function.
	pu.copy(this);
	return pu;
}
/**
 * Evaluates the specified function of one variable.
 * @param u		function argument
 */
public double eval(double u) {
	if(m_numFunctions == 0) {
		PsDebug.warning("missing function.");
		return 0;
	}
	if(m_numVariables == 0) {
		PsDebug.warning("function has no variables.");
		return 0;
	}
	// Only the first variable and the first expression are used.
	m_var[0].setValue(u);
	return m_expr[0].getValue();
}
/**
 * Evaluates the specified i-th function of n variables in R^n -> R^m.
 * The argument array of function values is indexed starting with zero.
 * <br>
 * @param idx		index of function string to be evaluated
 * @param u		array of function arguments
 */
public double eval(int idx, double u[])	{
	if(u == null) {
		PsDebug.warning("missing argument array");
		return 0;
	}
	// Entries beyond the number of variables are ignored.
	if(u.length < m_numVariables) {
		PsDebug.warning("argument array too small, len=" + u.length);
		return 0;
	}
	for(int i = 0; i < m_numVariables; i++) {
		m_var[i].setValue(u[i]);
	}
	// idx must lie in 0 to getNumFunctions()-1.
	return m_expr[idx].getValue();
}
/**
 * Evaluates the n-dimensional function R^n -> R^m with n m-dimensional
 * function strings.
 * The argument array of function values is indexed starting with zero.
 * <p>
 * @param f		array of m function values
 * @param u		array of function arguments (depends on u,v,w).
 */
public boolean eval(double f[], double u[])	{
	if(f == null) {
		PsDebug.warning("missing result array", this);
		return false;
	}
	if(f.length < m_numFunctions) {
		PsDebug.warning("result array too small, len=" + f.length, this);
		return false;
	}
	if(u == null) {
		PsDebug.warning("missing argument array", this);
		return false;
	}
	if(u.length < m_numVariables) {
		PsDebug.warning("argument array too small, len=" + u.length, this);
		return false;
	}
	// All variables are set before any expression is evaluated, since every expression reads the
	// same variables.
	for(int i = 0; i < m_numVariables; i++) {
		m_var[i].setValue(u[i]);
	}
	for(int i = 0; i < m_numFunctions; i++) {
		f[i] = m_expr[i].getValue();
	}
	return true;
}
}
