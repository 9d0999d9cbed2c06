package jv.viewer;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jv.geom.PgElementSet;
import jv.loader.PjImportModel;
import jv.loader.PjImportModel_IP;
import org.junit.After;
import org.junit.Test;

/** Job 8: a project given by class name at start. */
public class StartProjectTest {
	private final PrintStream m_err = System.err;

	@After public void stop() {
		System.setErr(m_err);
		Program.stop();
	}

	/** Whether a showing component of the given class is inside the container. */
	private static boolean shows(Container c, Class<?> type) {
		for (Component comp : c.getComponents())
			if (comp.isShowing() && (type.isInstance(comp) || comp instanceof Container && shows((Container)comp, type)))
				return true;
		return false;
	}

	@Test public void projectRunsWithItsPanel() throws Exception {
		Applet applet = Program.start("-Project=jv.loader.PjImportModel");
		PvViewer viewer = Program.viewer(applet);
		assertTrue(viewer.getCurrentProject() instanceof PjImportModel);
		assertTrue(((PgElementSet)Program.display(applet).getGeometries()[0]).getNumElements() > 0);
		viewer.showDialog(34);
		Frame control = null;
		for (Frame f : Frame.getFrames())
			if (f instanceof PvControl)
				control = f;
		viewer.showPanel(10);
		assertTrue(shows(control, PjImportModel_IP.class));
	}

	@Test public void unknownProjectWarnsAndShowsSnail() throws Exception {
		ByteArrayOutputStream warn = new ByteArrayOutputStream();
		System.setErr(new PrintStream(warn, true));
		PvDisplay display = Program.display(Program.start("-Project=jv.loader.NoSuchProject"));
		assertTrue(warn.toString().contains("cannot find project = jv.loader.NoSuchProject"));
		assertEquals("Snail", display.getGeometries()[0].getName());
	}
}
