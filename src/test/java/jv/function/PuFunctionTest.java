/*
 * Checks that a two-component function of u and v evaluates each expression, keeps its previous
 * expression when a new one fails to parse (warning on the error stream), and reads named
 * parameters and constants such as pi.
 */
package jv.function;

import static org.junit.Assert.*;

import org.junit.Test;

import jv.object.Output;

/** Expression functions (job 131) over the expression parser stand-in. */
public class PuFunctionTest {

	@Test public void evaluatesAndKeepsOldExpressionOnSyntaxError() {
		PuFunction fun = new PuFunction(2, 2);
		fun.setExpression(new String[] {"u*v", "u+v"});
		double[] f = new double[2];
		assertTrue(fun.eval(f, new double[] {2., 3.}));
		assertArrayEquals(new double[] {6., 5.}, f, 1.e-12);

		// The failed parse returns false and leaves "u*v" in place, so (2,3) still evaluates to 6.
		String err = Output.err(() -> assertFalse(fun.setExpression("u*(v+", 0)));
		assertTrue(err, err.contains("Syntax error"));
		assertEquals("u*v", fun.getExpression(0));
		assertEquals(6., fun.eval(0, new double[] {2., 3.}), 1.e-12);
	}

	@Test public void parametersAndConstantsAreSharedVariables() {
		PuFunction fun = new PuFunction(1, 1);
		fun.addParameter("a", 2.);
		fun.setExpression(new String[] {"a*u/0 + pi"});
		// Division by zero yields positive infinity instead of an exception.
		assertEquals(Double.POSITIVE_INFINITY, fun.eval(1.), 0.);
		fun.setExpression(new String[] {"a*u + pi"});
		// The parameter changes after parsing and is read at evaluation: 5·2+π.
		fun.setParameter("a", 5.);
		assertEquals(10.+Math.PI, fun.eval(2.), 1.e-12);
	}
}
