/*
 * Checks the viewer's commands for projects, geometries and displays, given through its menus and
 * the category dialog they open. start fetches the viewer, main display and frame of a fresh
 * program before each test, and stop ends the program after it. choose drives the dialog from a
 * second thread while this one waits for it. It selects an entry, sets the add-or-close checkbox
 * and presses OK. Each test then compares the viewer's projects, displays and geometries with what
 * the choice should leave.
 */
package jv.viewer;

import static jv.viewer.MenuDriver.*;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.loader.PjImportModel;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.project.PgGeometryIf;
import jv.project.PjProject;

/** Jobs 37–40: new project, new geometry, new display, close and exit. */
public class PvViewerProjectsTest {
	private PvViewer	m_viewer;
	private PvDisplay	m_display;
	private Frame		m_frame;

	@Before public void start() throws Exception {
		Applet applet = Program.start();
		m_viewer	= Program.viewer(applet);
		m_display	= Program.display(applet);
		m_frame		= Program.frame(applet);
	}

	@After public void stop() { Program.stop(); }

	/** Choose the entry in the category dialog the item opens, adding to or closing the current. */
	private void choose(int item, int title, String entry, boolean add) throws Exception {
		// The click runs on its own thread, which later returns and which is joined at the end, so
		// this thread stays free to await the dialog and work it.
		Thread t = later(() -> click(item(m_frame, 21118, 21119, item)));
		PsDialog dialog = (PsDialog)await(PsConfig.getMessage(title));
		List categories = find(dialog, List.class).get(0), entries = find(dialog, List.class).get(1);
		// Every category is picked in turn, since the entry's category is not known. Where the
		// entry list holds the entry, the entry is picked, and the text field check below proves
		// one was found.
		for (String category : categories.getItems()) {
			pick(categories, category);
			if (Arrays.asList(entries.getItems()).contains(entry))
				pick(entries, entry);
		}
		assertEquals(entry, find(dialog, TextField.class).get(0).getText());
		onEdt(() -> {
			// Only the checkbox labelled with message 24119 gets the add flag; any other checkbox
			// keeps its state.
			for (Checkbox box : find(dialog, Checkbox.class))
				if (box.getLabel().equals(PsConfig.getMessage(24119)))
					box.setState(add);
			// OK is pressed by dispatching an action event on the dialog's button, as a user's
			// click would.
			dialog.m_bOk.dispatchEvent(new ActionEvent(dialog.m_bOk, ActionEvent.ACTION_PERFORMED, "OK"));
		});
		t.join(10000);
	}

	@Test public void newProjectStartsTheChosenOne() throws Exception {		// job 37
		// isEnabledMenu(100) turns true only after addProject registers a project.
		assertFalse(m_viewer.isEnabledMenu(100));
		onEdt(() -> m_viewer.addProject("Models", PjImportModel.class.getName(), null));
		assertTrue(m_viewer.isEnabledMenu(100));
		choose(21120, 24311, "Models", false);
		assertTrue(m_viewer.getCurrentProject() instanceof PjImportModel);
		assertEquals(PsConfig.getProgram()+" v3.00: Import Model", m_frame.getTitle());
		PgElementSet brezel = (PgElementSet)m_display.getSelectedGeometry();
		assertEquals("Brezel_96", brezel.getName());
		assertEquals(1, m_display.getGeometries().length);
	}

	@Test public void newProjectClosingTheCurrentLeavesOnlyTheMainDisplay() throws Exception {		// job 37
		onEdt(() -> {
			m_viewer.addProject("Models", PjImportModel.class.getName(), null);
			m_viewer.addProject(new PjProject("Work"));
		});
		// Two extra displays are opened through the menu. Each new one becomes the viewer's
		// current display, so its frame is kept to check later that it closed.
		Frame[] extra = new Frame[2];
		for (int i = 0; i < 2; i++) {
			click(item(m_frame, 21118, 21119, 21122));
			extra[i] = ((PvDisplay)m_viewer.getDisplay()).getFrame();
		}
		onEdt(() -> m_viewer.newDisplay("Hidden View", false, false));		// no frame of its own
		// Closing the current project on a new start leaves the main display as the only one and
		// drops the Work project. It also hides both extra frames, while the main frame stays up.
		choose(21120, 24311, "Models", false);
		assertArrayEquals(new Object[] {m_display}, m_viewer.getDisplays());
		assertNull(m_viewer.getProject("Work"));
		assertFalse(extra[0].isShowing() || extra[1].isShowing());
		assertTrue(m_frame.isShowing() && m_display.isShowing());
	}

	@Test public void newGeometryAddsEmptyGeometries() throws Exception {		// job 38
		choose(21121, 24315, PsConfig.getMessage(15045), true);
		assertTrue(m_display.getSelectedGeometry() instanceof PgPointSet);
		choose(21121, 24315, PsConfig.getMessage(15047), true);
		assertTrue(m_display.getSelectedGeometry() instanceof PgPolygon);
		// With the add box cleared, the earlier point set and polygon are gone. The one element
		// set left is the selected geometry.
		choose(21121, 24315, PsConfig.getMessage(15049), false);
		PgGeometryIf[] geom = m_display.getGeometries();
		assertEquals(1, geom.length);
		assertEquals(PgElementSet.class, geom[0].getClass());
		assertSame(geom[0], m_display.getSelectedGeometry());

		onEdt(() -> {
			m_viewer.addProject(new PjProject("Work"));
			m_viewer.selectProject("Work");
		});
		choose(21121, 24315, PsConfig.getMessage(15047), true);
		// In another project the new polygon belongs to that project, and the project's father is
		// the viewer.
		assertSame(m_display.getSelectedGeometry(), m_viewer.getCurrentProject().getGeometry(0));
		assertSame(m_viewer, m_viewer.getCurrentProject().getFather());
	}

	@Test public void newDisplayShowsSceneAndCloses() throws Exception {		// jobs 39, 40
		click(item(m_frame, 21118, 21119, 21122));
		PvDisplay second = (PvDisplay)m_viewer.getDisplay();
		assertNotSame(m_display, second);
		assertEquals(2, m_viewer.getDisplays().length);
		assertTrue(second.isShowing());
		assertSame(m_display.getSelectedGeometry(), second.getSelectedGeometry());
		// The count taken from the second display's picture must exceed 1000, so the display draws
		// the scene rather than an empty frame.
		assertTrue(Program.painted(Program.picture(second)) > 1000);

		click(item(second.getFrame(), 21118, 21103));
		assertEquals(1, m_viewer.getDisplays().length);
		assertFalse(second.isShowing());

		// Once the viewer is embedded, the exit item hides the main frame but leaves it
		// displayable.
		m_viewer.setEmbedded(true);
		click(item(m_frame, 21118, 21153));
		assertFalse(m_frame.isShowing());
		assertTrue(m_frame.isDisplayable());
		// The emergency exit of an embedded viewer returns instead of ending the JVM.
		key(m_viewer, m_display, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK);
	}
}
