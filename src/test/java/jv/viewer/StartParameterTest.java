/*
 * Starts the viewer with many parameters at once and reads back the display flags, background,
 * title, camera and mouse mode. It then starts with bad values and expects warnings, defaults and
 * a turning camera. start keeps both the display and the printed log in fields, which the lambda
 * given to Output.of can assign where a local could not. @After stops the program after each test.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jv.object.Output;
import jv.vecmath.PdVector;
import org.junit.After;
import org.junit.Test;

/** Jobs 14, 15 and 24 to 27: background, profile, display flags, camera, mouse mode and rotation from parameters. */
public class StartParameterTest {
	/** What the start printed on stdout and stderr. */
	private String m_log;
	private PvDisplay m_display;

	@After public void stop() { Program.stop(); }

	/** Start with the arguments and keep what is printed. */
	private PvDisplay start(String... args) throws Exception {
		m_log = Output.of(() -> m_display = Program.display(Program.start(args)));
		return m_display;
	}

	private static void assertVec(double x, double y, double z, PdVector v) {
		assertArrayEquals(new double[] {x, y, z}, new double[] {v.getEntry(0), v.getEntry(1), v.getEntry(2)}, 1e-9);
	}

	@Test public void parametersSetDisplayAndCamera() throws Exception {
		// An 8 by 8 black PNG in a temp file serves as the background image, and deleteOnExit
		// removes it when the JVM ends.
		File image = File.createTempFile("back", ".png");
		image.deleteOnExit();
		BufferedImage back = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(back, "png", image);
		PvDisplay d = start("-Model=models/cube/cube.off", "-Background=0 0 255", "-Profile=show", "-Axes=Show", "-BoundingBox=Show",
			"-Frame=Show", "-ZBuffer=Show", "-Antialias=Show", "-Title=Cubes", "-BackgroundImage="+image,
			"-Interest=1 2 3", "-ViewDir=0 1 0", "-UpDir=0 0 2", "-Distance=7", "-Roll=30", "-Perspective=0.5",
			"-MajorMode=scale");
		assertEquals(Color.blue, d.getBackgroundColor());
		// (?s) lets the dot match line breaks, so the launch timing line expected from
		// -Profile=show may sit anywhere in the log.
		assertTrue(m_log, m_log.matches("(?s).*Launching \\S+: time = \\S+ ms.*"));
		assertTrue(d.isShowingAxes());
		assertTrue(d.isShowingBndBox());
		assertTrue(d.isShowingFrame());
		assertTrue(d.isEnabledZBuffer());
		assertTrue(d.isEnabledAntiAlias());
		assertEquals("Cubes", d.getName());
		assertTrue(d.isShowingTitle());
		assertTrue(d.isShowingBackgroundImage());
		assertNotNull(d.getBackgroundImage());
		PvCamera cam = (PvCamera)d.getCamera();
		assertVec(1, 2, 3, cam.getInterest());
		// The expected position is the interest minus Distance times the view direction: (1,2,3)
		// minus 7·(0,1,0) gives (1,-5,3).
		assertVec(1, -5, 3, cam.getPosition());
		// The up direction 0 0 2 is expected back at unit length.
		assertVec(0, 0, 1, cam.getUpVector());
		assertEquals(30., cam.m_roll, 0.);
		assertEquals(0.5, cam.getFieldOfView(), 0.);
		// -MajorMode=scale is expected as mode 1, while the other test expects the rejected value
		// fly to leave mode 0.
		assertEquals(1, d.getMajorMode());
	}

	@Test public void badValuesWarnAndAutoRotateSpins() throws Exception {
		PvDisplay d = start("-Background=nonsense", "-MajorMode=fly", "-AutoRotate=Show");
		assertTrue(m_log.contains("wrong color format = nonsense"));
		assertTrue(m_log.contains("unknown parameter value: MajorMode = fly"));
		assertEquals(0, d.getMajorMode());
		Color back = d.getBackgroundColor();
		assertNotNull(back);
		// After the rejected colour string, pixel (20, 100) is expected in whatever background
		// colour the display kept.
		assertEquals(back.getRGB(), Program.picture(d).getRGB(20, 100));
		// The view direction is cloned so the check after the wait compares against the earlier
		// values, not the vector the camera holds.
		PdVector view = (PdVector)((PvCamera)d.getCamera()).m_viewDir.clone();
		Thread.sleep(200);
		// With -AutoRotate the direction must have moved by more than 1e-3 within the 200 ms wait.
		assertNotEquals(0., PdVector.dist(view, ((PvCamera)d.getCamera()).m_viewDir), 1e-3);
	}
}
