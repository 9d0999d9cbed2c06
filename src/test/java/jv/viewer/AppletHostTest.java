/*
 * Runs the program's applet inside the AppletHost class, which is loaded by name, and checks three
 * things: the splash is painted first and the model later, the project panel is placed next to the
 * display without overlap, and picks reach a listener added through the applet. Each test calls
 * host, which waits for the applet's loader thread, and then inspects the display that Program
 * finds in the applet. The @After method stops the program so the next test starts fresh.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import jv.geom.PgElementSet;
import jv.loader.PjImportModel_IP;
import jv.loader.PjImportModel_InfoBox;
import jv.object.PsConfig;
import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import org.junit.After;
import org.junit.Test;

/** Jobs 2, 5 and 28: the applet run by the example host, its project panel and its pick listener API. */
public class AppletHostTest {
	/**
	 * Every test starts a program, so stopping it here keeps one test's windows and threads out of
	 * the next test.
	 */
	@After public void stop() { Program.stop(); }

	/** Run the applet in the example host with the given parameters and wait for its loader thread. */
	private static Applet host(String... params) throws Exception {
		// AppletHost is reached by reflection with the main class name and the parameters. Its
		// getApplet result is then waited on until the model has loaded.
		Object host = Class.forName("AppletHost").getConstructor(String.class, String[].class)
			.newInstance(Program.mainClass().getName(), params);
		Applet applet = (Applet)host.getClass().getMethod("getApplet").invoke(host);
		Program.waitFor(applet);
		return applet;
	}

	@Test public void hostShowsLaunchMessageThenModel() throws Exception {
		Applet applet = host("Model=models/cube/cube.off");
		BufferedImage splash = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = splash.getGraphics();
		applet.paint(g);
		g.dispose();
		// Counts pure blue pixels in the rectangle x 20..119, y 25..84 of the splash painting, and
		// more than 50 must be found.
		int blue = 0;
		for (int y = 25; y < 85; y++)
			for (int x = 20; x < 120; x++)
				if (splash.getRGB(x, y) == 0xff0000ff)
					blue++;
		assertTrue(blue > 50);
		// the launch image the splash reads through the main class
		assertNotNull(applet.getClass().getResource("images/"+PsConfig.getProgram()+"Launch_tiny.jpg"));
		PvDisplay display = Program.display(applet);
		// The display fills the whole applet, and the cube file gives one geometry with 8
		// vertices.
		assertEquals(applet.getSize(), ((Component)display).getSize());
		PgGeometryIf[] geom = display.getGeometries();
		assertEquals(1, geom.length);
		assertEquals(8, ((PgElementSet)geom[0]).getNumVertices());
		assertTrue(Program.painted(Program.picture(display)) > 1000);
	}

	@Test public void projectPanelIsShownBesideOrBelowDisplay() throws Exception {
		for (String type : new String[] {"Full", "Small"}) {
			Applet applet = host("Model=models/cube/cube.off", "ProjectPanel=Show", "ProjectPanelType="+type);
			Component display = (Component)Program.display(applet), panel = applet.getComponent(1);
			// "Full" must put a PjImportModel_IP as the applet's second component, and "Small" a
			// PjImportModel_InfoBox.
			assertTrue(type, type.equals("Full") ? panel instanceof PjImportModel_IP : panel instanceof PjImportModel_InfoBox);
			assertTrue(type, display.isShowing() && panel.isShowing() && panel.getHeight() > 0 && panel.getWidth() > 0);
			// Disjoint bounds mean the panel sits beside or below the display and not on top of
			// it.
			assertFalse(type, display.getBounds().intersects(panel.getBounds()));
			// Each pass starts a new host, so the previous program is stopped before the next
			// pass; @After then stops the last one.
			Program.stop();
		}
	}

	@Test public void pickListenerReceivesPicks() throws Exception {
		// MajorMode=initial makes a left press on the display count as an initial pick.
		Applet applet = host("Model=models/cube/cube.off", "MajorMode=initial");
		final List<PvPickEvent> picks = new ArrayList<PvPickEvent>();
		// Only pickInitial records its event; the other callbacks are empty.
		PvPickListenerIf listener = new PvPickListenerIf() {
			public String getName() { return "listener"; }
			public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {}
			public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {}
			public void markVertices(PvPickEvent event) {}
			public void unmarkVertices(PvPickEvent event) {}
			public void pickInitial(PvPickEvent event) { picks.add(event); }
			public void dragInitial(PvPickEvent event) {}
			public void pickDisplay(PvPickEvent event) {}
			public void dragDisplay(PvPickEvent event) {}
		};
		// addPickListener is looked up on the applet's runtime class, because the applet type is
		// known only as Applet here.
		applet.getClass().getMethod("addPickListener", PvPickListenerIf.class).invoke(applet, listener);
		PvDisplay display = Program.display(applet);
		Component c = (Component)display;
		int x = c.getWidth()/2, y = c.getHeight()/2;
		// Both events are sent on the event thread, entering first and then pressing at the
		// center. The pick is counted as soon as edt returns.
		Pictures.edt(() -> {
			display.mouseEntered(new MouseEvent(c, MouseEvent.MOUSE_ENTERED, 0, 0, x, y, 0, false));
			display.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(1, picks.size());
		assertSame(display, picks.get(0).getSource());
	}
}
