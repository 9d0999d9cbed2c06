/*
 * Checks that the function's info panel shows each expression in a text field and that Enter
 * reparses it: after u*v becomes u−v, (2,3) gives −1 while the second component stays 5.
 */
package jv.function;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;

import org.junit.Test;

import jv.object.Edt;

/** Function panel (job 131). */
public class PuFunction_IPTest {

	@Test public void enterReparsesExpression() {
		PuFunction fun = new PuFunction(2, 2);
		fun.setExpression(new String[] {"u*v", "u+v"});
		PuFunction_IP ip = (PuFunction_IP)fun.getInfoPanel();
		assertEquals("u*v", ip.m_textExpr[0].getText());
		Edt.run(() -> {
			ip.m_textExpr[0].setText("u-v");
			ip.actionPerformed(new ActionEvent(ip.m_textExpr[0], ActionEvent.ACTION_PERFORMED, "u-v"));
		});
		double[] f = new double[2];
		fun.eval(f, new double[] {2., 3.});
		assertEquals(-1., f[0], 1.e-12);
		assertEquals(5., f[1], 1.e-12);
	}
}
