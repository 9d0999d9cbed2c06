/*
 * Starts the program through its main class by reflection, waits for it to settle, reads its
 * viewer and display from private fields, takes pictures and shuts it down. start records the
 * property keys named by its arguments so that stop can clear them. waitFor then blocks until the
 * applet's display exists and a first image is rendered. picture renders and copies on the event
 * thread, and stop disposes every frame, so tests call it after each run.
 */
package jv.viewer;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jv.object.Edt;
import jv.object.PsConfig;

/**
 * Test helper: starts the program through its main class as a user would, and reads what it shows.
 */
public final class Program {
	/** System properties set from the arguments of the last start. */
	private static final List<String> s_keys = new ArrayList<String>();

	private Program() {}

	/** The main class: the applet in the default package, named after the program. */
	public static Class<?> mainClass() throws Exception {
		return Class.forName(PsConfig.getProgram().toLowerCase());
	}

	/** Run main(args), wait until its loader thread has finished, and return the applet. */
	public static Applet start(String... args) throws Exception {
		for (String arg : args)
			s_keys.add(arg.replaceFirst("^-+", "").split("=")[0].toLowerCase());
		// The cast passes args as the single String[] parameter instead of spreading it as
		// varargs.
		mainClass().getMethod("main", String[].class).invoke(null, (Object)args);
		Applet applet = PsConfig.getApplet();
		waitFor(applet);
		return applet;
	}

	/**
	 * Start as start does, and start again, up to three times in all, while the frame is not at
	 * the place: an X server without a window manager at times reports a new frame at 0,0.
	 */
	public static Applet startAt(Point place, String... args) throws Exception {
		Applet applet = start(args);
		// At most two restarts, each only while the frame is not yet reported at the place.
		for (int i = 1; i < 3 && !place.equals(location(frame(applet), place)); i++) {
			stop();
			applet = start(args);
		}
		return applet;
	}

	/** Wait until the loader thread of the applet has set its display and finished. */
	public static void waitFor(Applet applet) throws Exception {
		Field disp = applet.getClass().getDeclaredField("m_disp");
		disp.setAccessible(true);
		// Up to 10 s for the display field to be set.
		for (int i = 0; i < 200 && disp.get(applet) == null; i++)
			Thread.sleep(50);
		// The empty block waits for any thread that holds the applet's monitor to leave it.
		synchronized (applet) {}
		// The first paint fits and centres the camera: wait for it, so a test's view stays.
		PvDisplay display = display(applet);
		// Up to 5 s for the first rendered image; the empty run then waits for the events queued
		// before it.
		for (int i = 0; i < 100 && display.getImage() == null; i++)
			Thread.sleep(50);
		Edt.run(() -> {});
	}

	/** Wait up to two seconds for the window system to report the window at the place, and return where it is. */
	public static Point location(Window window, Point place) throws InterruptedException {
		for (int i = 0; i < 40 && !place.equals(window.getLocation()); i++)
			Thread.sleep(50);
		return window.getLocation();
	}

	/** Frame holding the applet. */
	public static Frame frame(Applet applet) {
		Component c = applet;
		// Walks up the parents; an applet outside a frame would run off the top and throw.
		while (!(c instanceof Frame))
			c = c.getParent();
		return (Frame)c;
	}

	/** Viewer of the applet. */
	public static PvViewer viewer(Applet applet) throws Exception {
		Field f = applet.getClass().getDeclaredField("m_viewer");
		f.setAccessible(true);
		return (PvViewer)f.get(applet);
	}

	/** Current display of the applet's viewer. */
	public static PvDisplay display(Applet applet) throws Exception {
		return (PvDisplay)viewer(applet).getDisplay();
	}

	/** Picture the display shows after rendering it now, on the event thread so no other paint runs meanwhile. */
	public static BufferedImage picture(final PvDisplay display) {
		final BufferedImage[] shown = new BufferedImage[1];
		Runnable paint = new Runnable() {
			public void run() {
				display.render();
				// The copy is taken in the same run, so later renders cannot change the returned
				// picture.
				shown[0] = copy(display.getImage());
			}
		};
		Edt.run(paint);
		return shown[0];
	}

	/** Copy of an image. */
	static BufferedImage copy(Image image) {
		// TYPE_INT_RGB drops any alpha, so pixel values compare as plain colours.
		BufferedImage pic = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics g = pic.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return pic;
	}

	/** The control window, the last made if there are more, or null. */
	static PvControl control() {
		PvControl control = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof PvControl)
				control = (PvControl)f;
		return control;
	}

	/** Number of pixels of the picture that differ from the colour of its corner. */
	public static int painted(BufferedImage pic) {
		// The bottom-right pixel is taken as the background colour.
		int back = pic.getRGB(pic.getWidth()-1, pic.getHeight()-1), n = 0;
		for (int y = 0; y < pic.getHeight(); y++)
			for (int x = 0; x < pic.getWidth(); x++)
				if (pic.getRGB(x, y) != back)
					n++;
		return n;
	}

	/** Close all windows and clear the parameters of the last start. */
	public static void stop() {
		for (Frame f : Frame.getFrames())
			f.dispose();
		for (String key : s_keys)
			System.clearProperty(key);
		s_keys.clear();
	}
}
