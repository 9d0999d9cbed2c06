/*
 * Round-trips display options through the loader: writes a fully configured option set (title,
 * option flags, colors, window, cameras, lights, axes and rulers) as text, reads it back and
 * compares every value. Hand-written documents check which attributes may be left out and what
 * they fall back to, and a document with another root element checks rejection. Warnings are
 * captured through Output and matched by text.
 */
package jv.loader;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

import jv.object.Output;
import jv.vecmath.PdVector;

/** Display files (jvd): PvDisplayLoader writing and reading PvDisplayOption. */
public class PvDisplayLoaderTest {
	/**
	 * Parses a document held in a string with a new loader and returns every display it describes,
	 * or null when the document is refused.
	 */
	private static PvDisplayOption[] read(String doc) {
		return new PvDisplayLoader().read(new BufferedReader(new StringReader(doc)));
	}
	private static void assertVec(PdVector exp, PdVector act) {
		// Compares sizes first and then each entry exactly, since written numbers must read back
		// without loss.
		assertEquals(exp.getSize(), act.getSize());
		for (int i=0; i<exp.getSize(); i++)
			assertEquals(exp.getEntry(i), act.getEntry(i), 0.);
	}

	/** Jobs 133 and 134: write, then read back every value written. */
	@Test public void writtenFileReadsBackEqual() {
		PvDisplayOption opt = new PvDisplayOption();
		opt.setTitle("Main");
		opt.setOption(1, true);
		opt.setOption(11, false);
		opt.setOption(33, true);
		opt.setBackgroundColor(new Color(10, 20, 30));
		opt.setWindowPosition(new Point(5, 6));
		opt.setWindowSize(new Dimension(300, 200));
		opt.setMajorMode(17);
		opt.setTransformMode(1);
		opt.setCurrentCamera(1);
		opt.setNumCameras(2);
		// Each row holds projection, position xyz, interest xyz, field of view, roll, near clip
		// and far clip, in the order of the setter calls below.
		double[][] cam = {{0, 0, 0, 10, 0, 0, 0, 30, 15, 0.5, 50}, {1, 1, 2, 3, 1, 2, 0, 20, -40, 1, 9}};
		for (int j=0; j<2; j++) {
			opt.setCameraProjection(j, (int)cam[j][0]);
			opt.setCameraPosition(j, new PdVector(cam[j][1], cam[j][2], cam[j][3]));
			opt.setCameraInterest(j, new PdVector(cam[j][4], cam[j][5], cam[j][6]));
			opt.setCameraFieldOfView(j, cam[j][7]);
			opt.setCameraRoll(j, cam[j][8]);
			// Only camera 0 has clipping enabled, so the flag must read back differently per
			// camera.
			opt.setEnabledCameraClip(j, j == 0);
			opt.setCameraNearClip(j, cam[j][9]);
			opt.setCameraFarClip(j, cam[j][10]);
		}
		opt.setLightingModelAsString("Light");
		opt.setNumLights(2);
		opt.setSelectedLight(1);
		for (int j=0; j<2; j++) {
			opt.setLightName(j, "light"+j);
			opt.setLightType(j, 2+j);
			opt.setLightColor(j, j == 0 ? Color.red : Color.blue);
			opt.setLightIntensity(j, 0.5+j);
			opt.setLightExponent(j, 3+j);
			opt.setLightPosition(j, new PdVector(j, 2, 3));
			opt.setLightInterest(j, new PdVector(0, j, 0));
			opt.setLightSwitchedOn(j, j == 0);
			opt.setLightVisible(j, j == 1);
		}
		opt.setOption(5, true);
		opt.setOption(41, false);
		opt.setAxesType(6);
		opt.setAxesHash(new boolean[] {true, false, false, true, false, false});
		opt.setNumRulers(3);
		for (int j=0; j<3; j++) {
			opt.setRulerName(j, "r"+j);
			opt.setRulerMode(j, j%2);
			opt.showRulerName(j, j == 0);
			opt.showRulerNumbers(j, j != 1);
			opt.showRulerTicksMinor(j, j != 2);
			opt.setRulerColor(j, Color.green);
			opt.setRulerSize(j, 2+j);
		}

		// The written text is read straight back, without a file in between.
		PvDisplayOption[] back = read(new PvDisplayLoader().write(new PvDisplayOption[] {opt}));
		assertEquals(1, back.length);
		PvDisplayOption res = back[0];
		assertEquals("Main", res.getTitle());
		// Every option id is compared, not only the ones set above, so options left at their
		// values must survive too.
		for (int id=0; id<PvDisplayOption.NUM_OPTIONS; id++)
			assertEquals("option "+id, opt.getOption(id), res.getOption(id));
		assertEquals(opt.getVersion(), res.getVersion());
		assertEquals(opt.getVersionType(), res.getVersionType());
		assertEquals(new Color(10, 20, 30), res.getBackgroundColor());
		assertEquals(new Point(5, 6), res.getWindowPosition());
		assertEquals(new Dimension(300, 200), res.getWindowSize());
		assertEquals(17, res.getMajorMode());
		assertEquals(1, res.getTransformMode());
		assertEquals(1, res.getCurrentCamera());
		assertEquals(2, res.getNumCameras());
		for (int j=0; j<2; j++) {
			assertEquals(opt.getCameraProjection(j), res.getCameraProjection(j));
			assertVec(opt.getCameraPosition(j), res.getCameraPosition(j));
			assertVec(opt.getCameraInterest(j), res.getCameraInterest(j));
			// The value given as field of view is read back through getCameraAngle.
			assertEquals(opt.getCameraAngle(j), res.getCameraAngle(j), 0.);
			assertEquals(opt.getCameraRoll(j), res.getCameraRoll(j), 0.);
			assertEquals(opt.isEnabledCameraClip(j), res.isEnabledCameraClip(j));
			assertEquals(opt.getCameraNearClip(j), res.getCameraNearClip(j), 0.);
			assertEquals(opt.getCameraFarClip(j), res.getCameraFarClip(j), 0.);
		}
		assertEquals("Light", res.getLightingModelAsString());
		assertEquals(1, res.getSelectedLight());
		assertEquals(2, res.getNumLights());
		for (int j=0; j<2; j++) {
			assertEquals("light"+j, res.getLightName(j));
			assertEquals(2+j, res.getLightType(j));
			assertEquals(opt.getLightColor(j), res.getLightColor(j));
			assertEquals(0.5+j, res.getLightIntensity(j), 0.);
			assertEquals(3+j, res.getLightExponent(j), 0.);
			assertVec(opt.getLightPosition(j), res.getLightPosition(j));
			assertVec(opt.getLightInterest(j), res.getLightInterest(j));
			assertEquals(j == 0, res.isLightSwitchedOn(j));
			assertEquals(j == 1, res.isLightVisible(j));
		}
		// Reading creates an axes object along with the axes type and hash flags.
		assertNotNull(res.getAxes());
		assertEquals(6, res.getAxesType());
		assertArrayEquals(opt.getAxesHash(), res.getAxesHash());
		assertEquals(3, res.getNumRulers());
		for (int j=0; j<3; j++) {
			assertEquals("r"+j, res.getRulerName(j));
			assertEquals(j%2, res.getRulerMode(j));
			assertEquals(j == 0, res.isShowingRulerName(j));
			assertEquals(j != 1, res.isShowingRulerNumbers(j));
			assertEquals(j != 2, res.isShowingRulerTicksMinor(j));
			// Major ticks and ruler visibility were never set, yet must read back as shown for
			// each ruler.
			assertTrue(res.isShowingRulerTicksMajor(j));
			assertTrue(res.isShowingRuler(j));
			assertEquals(Color.green, res.getRulerColor(j));
			assertEquals(2+j, res.getRulerSize(j), 0.);
		}
	}

	/** Jobs 133 and 134: the abstract and 2D bounding-box axes come back; left-out attributes fall back. */
	@Test public void abstractAndBoxAxesReadBackAndMissingAttributesFallBack() {
		PvDisplayOption opt = new PvDisplayOption();
		opt.setAbstract("A torus");
		opt.setAxesType(9);
		// The abstract text and axes type 9 must survive a write and read on their own.
		PvDisplayOption res = read(new PvDisplayLoader().write(new PvDisplayOption[] {opt}))[0];
		assertEquals("A torus", res.getAbstract());
		assertEquals(9, res.getAxesType());

		String out = Output.of(() -> {
			// The first range has no type and lands on axis 0, while type Z lands on axis 2. The
			// selected camera is missing, so the current camera falls back to 0 with a warning. A
			// camera without projection gets 0 and "Top" gets 1.
			PvDisplayOption[] back = read("<?xml version=\"1.0\"?><jv-disp><displays><display>"
				+"<clipRange><range>-1 1</range><range type=\"Z\">0 2</range></clipRange>"
				+"<cameras><camera name=\"c0\"/><camera projection=\"Top\"/></cameras></display></displays></jv-disp>");
			assertEquals(1, back.length);
			assertArrayEquals(new double[] {-1, 1}, back[0].getClipBounds(0), 0.);
			assertArrayEquals(new double[] {0, 2}, back[0].getClipBounds(2), 0.);
			assertEquals(0, back[0].getCurrentCamera());
			assertEquals(2, back[0].getNumCameras());
			assertEquals(0, back[0].getCameraProjection(0));
			assertEquals(1, back[0].getCameraProjection(1));
		});
		assertTrue(out, out.contains("unknown selected camera type = null"));
	}

	/** Job 133: another root element is refused with the loader's warning. */
	@Test public void otherRootGivesWarningAndNull() {
		// A root other than jv-disp makes read return null and print a warning naming the expected
		// element.
		String out = Output.of(() -> assertNull(read("<?xml version=\"1.0\"?><jvx-model><displays><display/></displays></jvx-model>")));
		assertTrue(out, out.contains("missing <jv-disp> element"));
	}
}
