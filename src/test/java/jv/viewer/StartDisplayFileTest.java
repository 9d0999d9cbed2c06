/*
 * Checks the start options for the display. A display file written from one run's settings must
 * restore the background, axes, bounding box, camera, position and size in the next run. The size,
 * position and menu bar options must shape the frame. Each run stops before the next starts.
 */
package jv.viewer;

import static jv.viewer.Pictures.edt;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileWriter;

import jv.loader.PvDisplayLoader;
import jv.loader.PvDisplayOption;
import jv.object.Output;
import jv.vecmath.PdVector;
import org.junit.After;
import org.junit.Test;

/** Jobs 12 and 13: a display file, size, position and menu bar given at start. */
public class StartDisplayFileTest {
	@After public void stop() { Program.stop(); }

	@Test public void displayFileSetsCameraColoursFlagsAndBounds() throws Exception {
		PvDisplay first = Program.display(Program.start("-Model=models/cube/cube.off"));
		edt(() -> {
			first.setBackgroundColor(new Color(10, 20, 30));
			first.showAxes(true);
			first.showBndBox(true);
			first.getCamera().setViewDir(new PdVector(1., 0., 0.));
			first.getCamera().setDist(30.);
		});
		PvDisplayOption opt = new PvDisplayOption();
		// The options take the first display's settings, then the window position and size to
		// restore.
		opt.setOptions(first);
		opt.setWindowPosition(new Point(30, 40));
		opt.setWindowSize(new Dimension(500, 400));
		File jvd = File.createTempFile("start", ".jvd");
		jvd.deleteOnExit();
		FileWriter out = new FileWriter(jvd);
		out.write(new PvDisplayLoader().write(new PvDisplayOption[] {opt}));
		out.close();
		Program.stop();

		Applet applet = Program.startAt(new Point(30, 40), "-Model=models/cube/cube.off", "-displayFile="+jvd.getPath());
		PvDisplay display = Program.display(applet);
		assertEquals(new Color(10, 20, 30), display.getBackgroundColor());
		assertTrue(display.isShowingAxes());
		assertTrue(display.isShowingBndBox());
		PdVector pos = display.getCamera().getPosition(), in = display.getCamera().getInterest();
		// A view direction of (1,0,0) at distance 30 puts the camera 30 units from the interest on
		// the smaller-x side. So position minus interest is -30 in x, and its length is 30.
		assertEquals(30., PdVector.dist(pos, in), 1e-6);
		assertEquals(-30., pos.getEntry(0)-in.getEntry(0), 1e-6);
		Program.location(Program.frame(applet), new Point(30, 40));
		// Here the bounds of the whole frame equal the stored size, while the next test subtracts
		// the insets to match -Size.
		assertEquals(new Rectangle(30, 40, 500, 400), Program.frame(applet).getBounds());
	}

	@Test public void sizePositionAndMenuBar() throws Exception {
		Frame frame = Program.frame(Program.startAt(new Point(10, 20), "-Size=800x600", "-Position=10x20", "-menuBar=hide"));
		Insets in = frame.getInsets();
		assertEquals(new Point(10, 20), Program.location(frame, new Point(10, 20)));
		assertEquals(new Dimension(800, 600), new Dimension(frame.getWidth()-in.left-in.right, frame.getHeight()-in.top-in.bottom));
		assertNull(frame.getMenuBar());
		Program.stop();
		// A size without the width x height form is rejected with a message on stderr, which
		// Output.err captures.
		String err = Output.err(() -> Program.start("-Size=800"));
		assertTrue(err, err.contains("wrong format in size of display = 800"));
	}
}
