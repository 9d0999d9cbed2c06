/*
 * Shows that the lighting model changes the shading, and that each edit in PvLight_IP reaches the
 * selected light and the picture. The steps build on each other: the lit picture is compared with
 * the material picture, and each later edit is compared with the picture before it. All edits run
 * on the event thread, and a final Shift+J must give back the first picture exactly.
 */
package jv.viewer;

import static jv.viewer.Pictures.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Test;

/** Jobs 99 and 111: lights shade the surface, and the light panel edits them. */
public class DisplayLightTest {
	@After public void stop() { Program.stop(); }

	/** Sum of red, green and blue over the picture. */
	static long brightness(BufferedImage p) {
		long sum = 0;
		for (int y = 0; y < p.getHeight(); y++)
			for (int x = 0; x < p.getWidth(); x++) {
				int c = p.getRGB(x, y);
				sum += ((c>>16)&255)+((c>>8)&255)+(c&255);
			}
		return sum;
	}

	@Test public void lightPanelEditsLightsWithVisibleEffect() throws Exception {
		PvDisplay d = Program.display(Program.start());
		BufferedImage material = Program.picture(d);
		PvLight_IP lp = (PvLight_IP)d.getLightPanel();
		// the spot type and its angle, corona and falloff can be set in the panel
		for (java.awt.Component c : new java.awt.Component[] {lp.m_rSpot, lp.m_angle.getInfoPanel(), lp.m_corona.getInfoPanel(), lp.m_falloff.getInfoPanel()})
			assertTrue(lp.isAncestorOf(c));
		// Checkbox.setState fires no item event, so the panel's itemStateChanged is called by hand
		// after it.
		edt(() -> {
			lp.m_cLightModel.setState(true);
			lp.itemStateChanged(new ItemEvent(lp.m_cLightModel, ItemEvent.ITEM_STATE_CHANGED, lp.m_cLightModel, ItemEvent.SELECTED));
		});
		assertEquals(1, d.getLightingModel());
		assertEquals(3, d.getNumLights());
		BufferedImage lit = Program.picture(d);
		int w = lit.getWidth(), h = lit.getHeight();
		// Turning on model 1 with its three lights must change more than a tenth of the pixels.
		assertTrue(diff(material, lit) > w*h/10);
		assertTrue(count(lit, 0x0000ff, 0) > 100);				// arrow of the visible blue light

		// Adding the mathematical lights keeps model 1 and three lights but must still change at
		// least w*h/20 pixels.
		edt(() -> lp.actionPerformed(new ActionEvent(lp.m_bAddMathem, ActionEvent.ACTION_PERFORMED, "")));
		assertEquals(1, d.getLightingModel());
		assertEquals(3, d.getNumLights());
		BufferedImage rgb = Program.picture(d);
		assertTrue(diff(lit, rgb) > w*h/20);

		PvLight light = lp.m_light;
		assertSame(d.getSelectedLight(), light);
		edt(() -> {
			// Setting the colour chooser changes the light only after update is called on the
			// panel for that chooser.
			lp.m_color.setColor(Color.white);
			lp.update(lp.m_color);
		});
		assertEquals(Color.white, light.getColor());
		BufferedImage white = Program.picture(d);
		assertTrue(diff(rgb, white) > w*h/20);

		// The first TextField in the position panel is taken to be the x entry, and its action
		// event applies the typed value.
		TextField x = (TextField)DisplayOverlayTest.find(lp.m_pPosition, TextField.class, null);
		edt(() -> {
			x.setText("-5");
			lp.m_pPosition.actionPerformed(new ActionEvent(x, ActionEvent.ACTION_PERFORMED, "-5"));
		});
		assertEquals(-5., light.getPosition().getEntry(0), 0.);
		BufferedImage moved = Program.picture(d);
		assertTrue(diff(white, moved) > w*h/20);

		edt(() -> {
			lp.m_intensity.setValue(0.1);
			lp.m_intensity.update(lp.m_intensity);
		});
		assertEquals(0.1, light.getIntensity(), 0.);
		// Lowering the intensity to 0.1 must make the summed channels smaller than before.
		assertTrue(brightness(Program.picture(d)) < brightness(moved));

		edt(() -> lp.actionPerformed(new ActionEvent(lp.m_bResetAll, ActionEvent.ACTION_PERFORMED, "")));
		// Reset all puts the intensity of the same light object back to 0.8.
		assertEquals(0.8, light.getIntensity(), 0.);

		shift(d, KeyEvent.VK_J);									// back to the material model
		assertEquals(0, d.getLightingModel());
		// With the material model back on, no pixel may differ from the first picture.
		assertEquals(0, diff(material, Program.picture(d)));
	}
}
