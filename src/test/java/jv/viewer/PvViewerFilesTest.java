/*
 * Starts the program, then drives File menu items by walking item ids from the frame's menu bar,
 * and checks what was loaded into the display or written under a temporary folder. A click that
 * opens a modal dialog runs through later, which returns the thread it runs on. await waits for
 * the dialog so the test can fill it in and close it, and onEdt runs changes on the event thread.
 * m_dir ends in a separator, so file names are appended to it directly.
 */
package jv.viewer;

import static jv.viewer.MenuDriver.*;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel_Dialog;
import jv.number.PuInteger;
import jv.number.PuInteger_Config;
import jv.object.PsConfig;
import jv.project.PjProject;
import jv.vecmath.PdVector;

/** Jobs 53–65: the File menu opens, saves, exports and serializes through the viewer. */
public class PvViewerFilesTest {
	@Rule public TemporaryFolder m_tmp = new TemporaryFolder();

	private PvViewer	m_viewer;
	private PvDisplay	m_display;
	private Frame		m_frame;
	private String		m_dir;

	@Before public void start() throws Exception {
		Applet applet = Program.start();
		m_viewer	= Program.viewer(applet);
		m_display	= Program.display(applet);
		m_frame		= Program.frame(applet);
		m_dir		= m_tmp.getRoot().getPath()+File.separator;
	}

	@After public void stop() { Program.stop(); }

	/**
	 * Absolute path, ending in a separator, of the cube models used as sources.
	 */
	private static final String CUBE = new File("models/cube").getAbsolutePath()+File.separator;

	@Test public void modelBrowserLoadsChosenModel() throws Exception {		// job 53
		// The click runs on its own thread because the dialog it opens keeps that thread waiting
		// until OK; join then waits up to 10 seconds for it to return.
		Thread t = later(() -> click(item(m_frame, 21118, 21123, 21124)));
		PjImportModel_Dialog dialog = await(PjImportModel_Dialog.class);
		List models = find(dialog, List.class).get(1);
		pick(models, "Brezel_96.byu");
		onEdt(() -> dialog.m_bOk.dispatchEvent(new ActionEvent(dialog.m_bOk, ActionEvent.ACTION_PERFORMED, "OK")));
		t.join(10000);
		assertEquals("Brezel_96", m_display.getSelectedGeometry().getName());
		assertTrue(((PgElementSet)m_display.getSelectedGeometry()).getNumElements() > 0);
		assertTrue(m_viewer.getRecentGeometryFile().endsWith("byu/Brezel_96.byu"));
	}

	@Test public void modelBrowserCancelLeavesTheSceneAsItWas() throws Exception {		// job 53
		BufferedImage before = Program.picture(m_display);
		Thread t = later(() -> click(item(m_frame, 21118, 21123, 21124)));
		PjImportModel_Dialog dialog = await(PjImportModel_Dialog.class);
		List models = find(dialog, List.class).get(1);
		pick(models, "Brezel_96.byu");
		// The double click loads the chosen model into the display as a second geometry while the
		// dialog is still open.
		onEdt(() -> models.dispatchEvent(new ActionEvent(models, ActionEvent.ACTION_PERFORMED, "Brezel_96.byu")));	// double click
		assertEquals(2, m_display.getNumGeometries());
		onEdt(() -> dialog.m_bCancel.dispatchEvent(new ActionEvent(dialog.m_bCancel, ActionEvent.ACTION_PERFORMED, "Cancel")));
		t.join(10000);
		// The pause and the empty event-thread task let pending repaints finish, so the picture
		// compared is the one after Cancel.
		Thread.sleep(300);
		onEdt(() -> {});
		assertEquals(0, Pictures.diff(before, Program.copy(m_display.getImage())));
	}

	@Test public void browseDiskLoadsModelAndJvdConfiguresDisplay() throws Exception {		// jobs 54, 55, 56, 59
		// The cube is gzip-compressed, so the browse item must read a compressed model.
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(m_dir+"cube.obj.gz"))) {
			Files.copy(new File(CUBE+"cube.obj").toPath(), out);
		}
		answer(() -> click(item(m_frame, 21118, 21123, 21125)), m_dir, "cube.obj.gz");
		PgElementSet cube = (PgElementSet)m_display.getSelectedGeometry();
		assertEquals(8, cube.getNumVertices());
		assertEquals(m_dir+"cube.obj.gz", m_viewer.getRecentGeometryFile());
	}

	/** Text of a file. */
	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(m_dir+name).toPath()));
	}

	@Test public void displaySettingsSaveAndReload() throws Exception {		// jobs 54, 55, 56, 61
		Program.picture(m_display);		// the first picture fits the view
		PvCamera cam = (PvCamera)m_display.getCamera();
		onEdt(() -> {
			m_display.showAxes(true);
			m_display.setBackgroundColor(Color.red);
			cam.setViewDir(new PdVector(1., 2., 3.));
			cam.setDist(17.);
		});
		// Camera position after the changes; it is compared again after the settings are reloaded.
		PdVector pos = cam.getPosition();
		answer(() -> click(item(m_frame, 21118, 21128, 21150)), m_dir, "cube.jvd");
		onEdt(() -> {
			m_display.showAxes(false);
			m_display.setBackgroundColor(Color.blue);
			cam.setViewDir(new PdVector(0., 0., 1.));
		});
		// Reloading the saved file brings back the axes, the red background and the camera
		// position, undoing the three changes made just before.
		answer(() -> click(item(m_frame, 21118, 21123, 21127)), m_dir, "cube.jvd");
		assertTrue(m_display.isShowingAxes());
		assertEquals(Color.red, m_display.getBackgroundColor());
		assertEquals(0., PdVector.dist(pos, ((PvCamera)m_display.getCamera()).getPosition()), 1.e-9);

		onEdt(() -> m_display.setBackgroundColor(Color.blue));
		// Opening the settings file through the other load item applies them as well.
		answer(() -> click(item(m_frame, 21118, 21123, 21125)), m_dir, "cube.jvd");
		assertEquals(Color.red, m_display.getBackgroundColor());

		Files.copy(new File(CUBE+"cube.byu").toPath(), new File(m_dir+"cube.byu").toPath());
		answer(() -> click(item(m_frame, 21118, 21123, 21125)), m_dir, "cube.byu");
		onEdt(() -> m_display.setBackgroundColor(Color.blue));
		// After a geometry is loaded and the background set to blue, Ctrl+Shift+N must leave the
		// bottom-left pixel red again.
		key(m_viewer, m_display, KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK);
		assertEquals(Color.red.getRGB(), Program.picture(m_display).getRGB(5, m_display.getHeight()-5));
	}

	@Test public void saveWritesGeometryInEachFormat() throws Exception {		// job 60
		PgElementSet snail = (PgElementSet)m_display.getSelectedGeometry();
		String[] ext = {"byu", "fe", "jvx", "mgs", "mpl", "obj", "off", "stl", "wrl", "html"};
		for (int i=0; i<ext.length; i++) {
			// Item ids run upward from 21130 with one id skipped after the third format: i = 2
			// (jvx) gives 21132 and i = 3 (mgs) gives 21134.
			int id = 21130+i+(i<3 ? 0 : 1);
			answer(() -> click(item(m_frame, 21118, 21128, id)), m_dir, "snail");
			File file = new File(m_dir+"snail."+ext[i]);
			assertTrue(ext[i], file.length() > 0);
			if (i == 1 || i == 9)
				continue;		// FE and HTML are written only
			PgElementSet geom = (PgElementSet)new PgLoader().loadGeometry(null, file.getPath())[0];
			// STL reloads with twice the element count, while every other reloaded format keeps
			// the snail's count.
			assertEquals(ext[i], snail.getNumElements()*(i == 7 ? 2 : 1), geom.getNumElements());
		}
	}

	@Test public void picturesOfTheDisplay() throws Exception {		// jobs 62, 63, 64
		answer(() -> click(item(m_frame, 21118, 21128, 21141)), m_dir, "snail.gif");
		BufferedImage gif = ImageIO.read(new File(m_dir+"snail.gif"));
		assertEquals(m_display.getSize(), new Dimension(gif.getWidth(), gif.getHeight()));
		assertEquals(Program.picture(m_display).getRGB(200, 200), gif.getRGB(200, 200));
		answer(() -> click(item(m_frame, 21118, 21128, 21143)), m_dir, "snail.ppm");
		// The PPM header must hold the width, the height and the maximum value 255 on their own
		// lines.
		assertTrue(read("snail.ppm").contains("\n"+m_display.getWidth()+" "+m_display.getHeight()+"\n255\n"));
		boolean[] exported = new boolean[1];
		// export takes the output size directly, so the picture is 64 by 48 whatever the display's
		// size.
		onEdt(() -> exported[0] = m_viewer.export(52, m_dir+"small.gif", 64, 48));
		assertTrue(exported[0]);
		assertEquals(64, ImageIO.read(new File(m_dir+"small.gif")).getWidth());
		assertEquals(48, ImageIO.read(new File(m_dir+"small.gif")).getHeight());

		answer(() -> click(item(m_frame, 21118, 21128, 21142)), m_dir, "turn.001.gif");
		// The run writes exactly turn.001.gif through turn.100.gif, numbered with three digits.
		for (int i=1; i<=100; i++)
			assertTrue(new File(m_dir+String.format("turn.%03d.gif", i)).exists());
		assertFalse(new File(m_dir+"turn.101.gif").exists());

		answer(() -> click(item(m_frame, 21118, 21151, 21148)), m_dir, "snail.eps");
		answer(() -> click(item(m_frame, 21118, 21151, 21149)), m_dir, "snail.ps");
		String eps = read("snail.eps"), ps = read("snail.ps");
		// EPS output starts with the EPSF header and does not end in showpage, while PS output
		// does. The EPS must hold one eofill per element of the snail.
		assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0") && !eps.endsWith("showpage"));
		assertTrue(ps.endsWith("showpage"));
		int n = ((PgElementSet)m_display.getSelectedGeometry()).getNumElements();
		assertEquals(n, eps.split(" eofill").length-1);
	}

	@Test public void deserializeRestoresWhatSerializeWrote() throws Exception {		// jobs 58, 65
		PgElementSet snail = (PgElementSet)m_display.getSelectedGeometry();
		onEdt(() -> {
			// A second project is added and selected before the project file is written.
			m_viewer.addProject(new PjProject("Work"));
			m_viewer.selectProject("Work");
		});
		answer(() -> click(item(m_frame, 21118, 21145, 21121)), m_dir, "snail.ser");
		answer(() -> click(item(m_frame, 21118, 21145, 21147)), m_dir, "display.ser");
		answer(() -> click(item(m_frame, 21118, 21145, 21120)), m_dir, "project.ser");
		assertEquals(2, m_display.getKeyListeners().length);		// detached while writing only

		// Each loaded object takes its file name as its name, which is how the asserts tell the
		// loaded copies from the originals.
		answer(() -> click(item(m_frame, 21118, 21123, 21126)), m_dir, "snail.ser");
		PgElementSet copy = (PgElementSet)m_display.getSelectedGeometry();
		assertNotSame(snail, copy);
		assertEquals("snail.ser", copy.getName());
		assertEquals(snail.getNumElements(), copy.getNumElements());
		answer(() -> click(item(m_frame, 21118, 21123, 21126)), m_dir, "display.ser");
		PvDisplay display = (PvDisplay)m_viewer.getDisplay();
		assertEquals("display.ser", display.getName());
		assertTrue(display.isShowing());
		assertEquals(snail.getNumElements(), ((PgElementSet)display.getGeometries()[0]).getNumElements());
		answer(() -> click(item(m_frame, 21118, 21123, 21126)), m_dir, "project.ser");
		assertEquals("project.ser", m_viewer.getCurrentProject().getName());
	}

	@Test public void deserializedAppletRunsInItsOwnFrame() throws Exception {		// jobs 58, 65
		key(m_viewer, m_display, KeyEvent.VK_F1, 0);		// the control window travels too
		answer(() -> click(item(m_frame, 21118, 21145, 21146)), m_dir, "applet.ser");
		answer(() -> click(item(m_frame, 21118, 21123, 21126)), m_dir, "applet.ser");
		// The deserialized applet gets a frame titled with the file name. Its first component is
		// the applet, which is waited for before its display is read.
		Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("applet.ser") && f.isShowing()).findFirst().get();
		Applet applet = (Applet)frame.getComponent(0);
		Program.waitFor(applet);
		PvDisplay shown = Program.display(applet);
		assertTrue(shown.isShowing());
		assertEquals("Snail", shown.getSelectedGeometry().getName());
		BufferedImage pic = Program.picture(shown);
		// More than 10000 pixels must differ from the background, which shows the snail is drawn.
		assertTrue(pic.getWidth()*pic.getHeight()-Pictures.count(pic, shown.getBackgroundColor().getRGB(), 0) > 10000);
	}

	@Test public void numberConfigRunExportsNumberedPictures() throws Exception {		// job 127
		PuInteger number = new PuInteger("Steps", null);
		number.setBounds(0, 100);
		number.setValue(50);
		Button c = find(number.getInfoPanel(), Button.class).get(0);
		// The button opens a configuration dialog from a later thread, and await returns that
		// dialog.
		later(() -> onEdt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, c.getLabel()))));
		PuInteger_Config config = await(PuInteger_Config.class);
		java.util.List<TextField> fields = find(config, TextField.class);
		Runnable run = () -> {
			for (Button b : find(config, Button.class))
				if (b.getLabel().equals(PsConfig.getMessage(24329)))
					b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
		};
		onEdt(() -> {
			fields.get(4).setText(m_dir+"step");		// base file name
			fields.get(8).setText("");					// number of steps, left blank
			// Fields 10 and 11 receive 32 and 24, which the header check below expects as the
			// picture size.
			fields.get(10).setText("32");
			fields.get(11).setText("24");
			run.run();
		});
		// Polls for up to 5 seconds (100 times 50 ms) until OK is enabled again, which marks the
		// end of the run.
		for (int i=0; i<100 && !config.m_bOk.isEnabled(); i++)
			Thread.sleep(50);
		assertTrue("a blank field ends the run", config.m_bOk.isEnabled());
		onEdt(() -> {
			fields.get(8).setText("1");
			run.run();
		});
		File file = new File(m_dir+"step.0001.ppm");
		// 32 by 24 pixels at three bytes each makes 2304 bytes of pixel data. The loop waits up to
		// 5 seconds for the file to reach that size before its header is read.
		for (int i=0; i<100 && file.length() < 32*24*3; i++)
			Thread.sleep(50);
		assertTrue(read("step.0001.ppm").contains("\n32 24\n"));
	}
}
