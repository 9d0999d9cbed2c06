/*
 * Toggles the display overlays and checks each one by counting coloured pixels in its expected
 * region against a base picture. It also loads background and foreground images from temporary
 * files, and checks that the axes and bounding box follow a scaled geometry and the axis panel's
 * controls. Each test calls start first, which sets d, base, w and h for the helpers.
 */
package jv.viewer;

import static jv.viewer.Pictures.*;
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.ItemSelectable;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jv.geom.PgPointSet;
import jv.object.Output;
import jv.project.PgJvxSrc;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdVector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 100-105 and 112: overlays of the display appear and go again; the axes follow the scene and their panel. */
public class DisplayOverlayTest {
	PvDisplay d;
	BufferedImage base;
	int w, h;

	/**
	 * The GIF files written by image live in this folder, which JUnit removes after each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	void start(String... args) throws Exception {
		// Takes the base picture straight after start, so every toggle and count is measured
		// against the first rendering.
		d = Program.display(Program.start(args));
		base = Program.picture(d);
		w = base.getWidth();
		h = base.getHeight();
	}

	@After public void stop() { Program.stop(); }

	/** Shift and the key show the overlay; the next press restores the picture. */
	BufferedImage toggle(int key) throws Exception {
		shift(d, key);
		BufferedImage on = Program.picture(d);
		// Shift and the key must change more than 50 pixels, and a second press must restore the
		// base picture exactly.
		assertTrue("key "+KeyEvent.getKeyText(key), diff(base, on) > 50);
		shift(d, key);
		assertEquals("key "+KeyEvent.getKeyText(key), 0, diff(base, Program.picture(d)));
		return on;
	}

	@Test public void keysToggleOverlays() throws Exception {
		start();
		// The red licence notice must show in the top-left strip, w/3 wide and 50 high.
		assertTrue(count(base, 0xff0000, 0, 0, 0, w/3, 50) > 50);	// licence notice
		BufferedImage p = toggle(KeyEvent.VK_B);			// blue bounding box
		assertTrue(count(p, 0x0000ff, 0) > 500);
		p = toggle(KeyEvent.VK_G);							// grey xy-grid
		assertTrue(count(p, 0xa1a1a1, 0) > 300);
		p = toggle(KeyEvent.VK_F);							// small frame in the lower left
		// The frame is looked for only in the lower-left quarter-width strip of the lower half.
		assertTrue(count(p, 0x0000ff, 0, 0, h/2, w/4, h/2) > 20);
		p = toggle(KeyEvent.VK_Q);							// title on top
		assertTrue(count(p, 0x000000, 0, w/4, 0, w/2, 20) > 20);
		p = toggle(KeyEvent.VK_R);							// copyright at the bottom
		assertTrue(count(p, 0x000000, 0, w/4, h-25, w/2, 25) > 50);
		toggle(KeyEvent.VK_L);								// border
		p = toggle(KeyEvent.VK_X);							// axes
		assertNotNull(d.getAxes());
	}

	/** A file with a 40x40 image of one colour. */
	String image(String name, Color c) throws Exception {
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 40, 40);
		File f = tmp.newFile(name+".gif");
		// Writes a 40x40 solid image as a GIF; the returned path is what the image options take.
		ImageIO.write(img, "gif", f);
		return f.getPath();
	}

	@Test public void backgroundTilesAndForegroundCentered() throws Exception {
		start("-BackgroundImage="+image("back", Color.green), "-ForegroundImage="+image("front", Color.red),
				"-ForegroundImageFit=CENTER");
		assertTrue(d.isShowingBackgroundImage() && d.isShowingForegroundImage());
		assertTrue(count(base, 0x00ff00, 0) > w*h/2);				// tiles behind the surface
		// Exactly 40*40 red pixels in the centered 40x40 square means the foreground is drawn
		// unscaled and centered.
		assertEquals(40*40, count(base, 0xff0000, 0, w/2-20, h/2-20, 40, 40));
		shift(d, KeyEvent.VK_I);
		BufferedImage p = Program.picture(d);
		assertEquals(0, count(p, 0x00ff00, 0));
		edt(() -> d.showForegroundImage(false));
		assertEquals(0, count(Program.picture(d), 0xff0000, 0, w/2-20, h/2-20, 40, 40));
	}

	@Test public void defaultImagesComeFromTheCodeBase() throws Exception {		// jobs 105, 24
		start();
		// Output.err returns what was printed to the error stream while the runnable ran; a load
		// failure would show as the warning text.
		String warn = Output.err(() -> {
			shift(d, KeyEvent.VK_I);
			edt(() -> d.showForegroundImage(true));
		});
		assertFalse(warn, warn.contains("failed loading image"));
		assertNotNull(d.getForegroundImage());
		assertTrue(count(base, 0xffffff, 0) < w*h/10);
		// With no image option, the default image comes from the code base, and its white tiles
		// must cover more than half the picture.
		assertTrue(count(Program.picture(d), 0xffffff, 0) > w*h/2);	// the blank image tiles behind the surface
	}

	/** The first component of the class in the container, or the checkbox with the label. */
	static Component find(Container c, Class<?> type, String label) {
		for (Component k : c.getComponents()) {
			// The label is compared only through a Checkbox cast, so a label must be passed only
			// when type is Checkbox. The search is depth-first.
			if (type.isInstance(k) && (label == null || label.equals(((Checkbox)k).getLabel())))
				return k;
			Component f = k instanceof Container ? find((Container)k, type, label) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	/** Change the item as a user does, and the panel hears of it. */
	static void changed(ItemSelectable source, Runnable change) throws Exception {
		edt(() -> {
			change.run();
			((java.awt.event.ItemListener)((Component)source).getParent().getParent()).itemStateChanged(
				new ItemEvent(source, ItemEvent.ITEM_STATE_CHANGED, source, ItemEvent.SELECTED));
		});
	}

	@Test public void axesAndBoxFollowSceneAndAxisPanel() throws Exception {		// jobs 100, 101, 112
		start("-Axes=Show", "-BoundingBox=Show");
		PgAxes axes = d.getAxes();
		PgRuler x = axes.getAxes()[0];
		PgPointSet snail = (PgPointSet)d.getGeometries()[0];
		PgJvxSrc box = (PgJvxSrc)d.m_specialGeom.get("bndbox");
		// Vertex 6 of the box is read as its maximum corner; its x entry must match the x ruler's
		// maximum.
		double max = box.getVertex(6).getEntry(0);
		assertEquals(max, x.getMaxParameter(), 1.e-9);
		edt(() -> {
			for (PdVector v : snail.getVertices())
				v.multScalar(10.);
			snail.update(snail);
		});
		assertEquals(10*max, x.getMaxParameter(), 1.e-9);
		assertEquals(10*max, box.getVertex(6).getEntry(0), 1.e-9);

		BufferedImage before = Program.picture(d);
		Container panel = d.getAxisPanel();
		Choice mode = (Choice)find(panel, Choice.class, null);
		// Picking the centered 2D xy mode in the panel must reach PgAxes and change more than 500
		// pixels.
		changed(mode, () -> mode.select(PgAxes.AXES_2DXY_CENTER));
		assertEquals(PgAxes.AXES_2DXY_CENTER, axes.getMode());
		BufferedImage xy = Program.picture(d);
		assertTrue(diff(before, xy) > 500);
		Checkbox labels = (Checkbox)find(panel, Checkbox.class, "Labels");
		// Clearing the Labels checkbox turns off the x ruler's labels and changes more than 20
		// pixels.
		changed(labels, () -> labels.setState(false));
		assertFalse(x.isShowingLabels());
		assertTrue(diff(xy, Program.picture(d)) > 20);
	}
}
