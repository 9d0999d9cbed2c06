/*
 * Starts the program with no arguments and checks the frame title, the menu bar and the single
 * element set of the snail, with its 20 by 15 vertices. The picture must differ from its corner
 * colour in more than a twentieth of its pixels; for 400 by 300 that is over 6000 pixels.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.image.BufferedImage;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import org.junit.After;
import org.junit.Test;

/** Jobs 1 and 11: the program starts as an application and shows the snail. */
public class ProgramStartTest {
	@After public void stop() { Program.stop(); }

	@Test public void startShowsFrameMenuAndSnail() throws Exception {
		Applet applet = Program.start();
		Frame frame = Program.frame(applet);
		assertTrue(frame.getTitle().startsWith(PsConfig.getProgram()+" v3.00"));
		assertNotNull(frame.getMenuBar());
		PvDisplay display = Program.display(applet);
		assertEquals(1, display.getGeometries().length);
		assertTrue(display.getGeometries()[0] instanceof PgElementSet);
		assertEquals(20*15, ((PgElementSet)display.getGeometries()[0]).getNumVertices());
		BufferedImage pic = Program.picture(display);
		assertTrue(Program.painted(pic) > pic.getWidth()*pic.getHeight()/20);
	}
}
