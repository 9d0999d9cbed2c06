/*
 * Starts the viewer with a project named by class and checks that it becomes the current project
 * and fills the display. It then opens the control window and looks for the project's info panel
 * among its showing components. A class name that cannot be found is expected to warn on stderr
 * and fall back to a geometry named Snail.
 */
package jv.viewer;

import static jv.viewer.Pictures.edt;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;

import jv.geom.PgElementSet;
import jv.loader.PjImportModel;
import jv.loader.PjImportModel_IP;
import jv.object.Output;
import org.junit.After;
import org.junit.Test;

/** Job 8: a project given by class name at start. */
public class StartProjectTest {
	@After public void stop() { Program.stop(); }

	/** Whether a showing component of the given class is inside the container. */
	private static boolean shows(Container c, Class<?> type) {
		// Depth-first search: a component counts only if it is showing, only showing containers
		// are searched further, and the first match ends the search.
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
		// Program.control() is read only after showDialog(34), and showPanel(10) then switches
		// what that control shows.
		edt(() -> viewer.showDialog(34));
		PvControl control = Program.control();
		edt(() -> viewer.showPanel(10));
		assertTrue(shows(control, PjImportModel_IP.class));
	}

	@Test public void unknownProjectWarnsAndShowsSnail() throws Exception {
		PvDisplay[] display = new PvDisplay[1];
		// display is an array so the lambda can set it, and Output.err returns what the start
		// wrote to stderr.
		String warn = Output.err(() -> display[0] = Program.display(Program.start("-Project=jv.loader.NoSuchProject")));
		assertTrue(warn.contains("cannot find project = jv.loader.NoSuchProject"));
		assertEquals("Snail", display[0].getGeometries()[0].getName());
	}
}
