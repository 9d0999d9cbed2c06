/*
 * Starts the viewer once per model format with -Model and checks the frame title and that there is
 * one geometry with the eight cube vertices. It also checks how much of the picture's middle the
 * model covers. covered paints the display through Program.picture and counts pixels that differ
 * from the background colour. Each run is stopped before the next start, and @After stops whatever
 * is left, also after a failed assertion.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.image.BufferedImage;

import jv.geom.PgElementSet;
import jv.object.Output;
import org.junit.After;
import org.junit.Test;

/** Job 4: a model given at start is shown, fitted, and names the frame. */
public class StartModelTest {
	@After public void stop() { Program.stop(); }

	/** Part of the middle quarter of the picture not in the display's background colour. */
	private static double covered(PvDisplay display) {
		BufferedImage pic = Program.picture(display);
		// The counted region is half the width by half the height, a quarter of all pixels. For
		// 400 by 300 it is 200 by 150, so 15000 differing pixels of its 30000 give 0.5.
		int back = display.getBackgroundColor().getRGB(), w = pic.getWidth(), h = pic.getHeight(), n = 0;
		for (int y = h/4; y < 3*h/4; y++)
			for (int x = w/4; x < 3*w/4; x++)
				if (pic.getRGB(x, y) != back)
					n++;
		return n/(w*h/4.);
	}

	@Test public void modelOfEachFormatIsShownFitted() throws Exception {
		for (String ext : new String[] {"byu", "jvx", "mgs", "mpl", "obj", "off", "stl", "wrl"}) {
			String file = "models/cube/cube."+ext;
			Applet applet = Program.start("-Model="+file);
			PvDisplay display = Program.display(applet);
			// Each assertion carries ext as its message, so a failure names the format.
			assertTrue(ext, Program.frame(applet).getTitle().endsWith(": "+file));
			assertEquals(ext, 1, display.getGeometries().length);
			assertEquals(ext, 8, ((PgElementSet)display.getGeometries()[0]).getNumVertices());
			// An mgs file may hold its own view, so it is not fitted.
			assertTrue(ext, covered(display) > (ext.equals("mgs") ? 0.005 : 0.5));
			Program.stop();
		}
	}

	@Test public void unknownFileWarnsAndLeavesDisplayEmpty() throws Exception {
		PvDisplay[] display = new PvDisplay[1];
		// The display sits in a one-element array because the lambda cannot assign a local
		// variable. The warning is expected in the text Output.err returns.
		String warn = Output.err(() -> display[0] = Program.display(Program.start("-Model=models/cube/cube.xyz")));
		assertTrue(warn.contains("unknown geometry format = xyz"));
		// A covered share of exactly 0 means the middle shows nothing but background.
		assertEquals(0., covered(display[0]), 0.);
	}
}
