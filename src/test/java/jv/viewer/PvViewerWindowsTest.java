/*
 * Checks the viewer's own windows, reached by menu items and by keyboard shortcuts sent through
 * key. These are the control window with its inspector cards, the console, and the help, about,
 * keyframe, language and licence dialogs. A fresh program starts before each test and stops after
 * it. A modal dialog is opened from a thread made by later, found by title or type with await and
 * closed by an event. The thread is then joined to prove the opener returned. shown reads which
 * inspector card is visible, texts gathers the words a dialog shows, and slide moves a scrollbar
 * as a drag would.
 */
package jv.viewer;

import static jv.viewer.MenuDriver.*;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PjProject;
import jv.project.PjProject_IP;
import jv.rsrc.PsJavaView_IP;
import jv.rsrc.PsLicense_IP;
import jv.thirdParty.ruler.PgAxes_CP;
import jv.vecmath.PdVector;

/** Jobs 30–36, 41–45: control window, console, help, about, keyframes, language, licence. */
public class PvViewerWindowsTest {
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

	/** The card the control window shows. */
	private Component shown() {
		// The control window must be up. The first visible child of its inspector is taken as the
		// shown card, and null means none is visible, which fails every instanceof check.
		assertTrue(m_viewer.m_control.isShowing());
		for (Component c : m_viewer.m_control.m_inspector.getComponents())
			if (c.isVisible())
				return c;
		return null;
	}

	private void ctrl(int key) {
		key(m_viewer, m_display, key, InputEvent.CTRL_DOWN_MASK);
	}

	@Test public void inspectorItemsShowTheirPanels() throws Exception {		// jobs 30, 31
		onEdt(() -> {
			m_viewer.addProject(new PjProject("Work"));
			m_viewer.selectProject("Work");
		});
		click(item(m_frame, 21154, 21155));
		assertTrue(shown() instanceof PjProject_IP);
		click(item(m_frame, 21154, 21161));
		assertTrue(shown() instanceof PvLight_IP);
		click(item(m_frame, 21154, 21160));
		assertTrue(shown() instanceof PgAxes_CP);
		click(item(m_frame, 21154, 21122));
		assertTrue(shown() instanceof PvDisplay_IP);
		click(item(m_frame, 21154, 21162));		// no class names a camera panel
		assertTrue(shown() instanceof PvDisplay_IP);
	}

	@Test public void keysShowWhatTheyName() throws Exception {		// jobs 30, 33, 42
		// F1 opens the control window and F2 closes it again.
		key(m_viewer, m_display, KeyEvent.VK_F1, 0);
		assertTrue(m_viewer.m_control.isShowing());
		key(m_viewer, m_display, KeyEvent.VK_F2, 0);
		assertFalse(m_viewer.m_control.isShowing());
		key(m_viewer, m_display, KeyEvent.VK_F3, 0);
		assertTrue(PsDebug.getConsole().isShowing());
		assertTrue(console().contains("Missing license file"));
		// The console is hidden first, so that Ctrl+D is seen to show it again.
		onEdt(() -> m_viewer.hideDialog(35));
		ctrl(KeyEvent.VK_D);
		assertTrue(PsDebug.getConsole().isShowing());

		ctrl(KeyEvent.VK_L);
		assertTrue(shown() instanceof PvLight_IP);
		ctrl(KeyEvent.VK_X);
		assertTrue(shown() instanceof PgAxes_CP);
		ctrl(KeyEvent.VK_V);
		assertTrue(shown() instanceof PvDisplay_IP);
		onEdt(() -> {
			m_viewer.addProject(new PjProject("Work"));
			m_viewer.selectProject("Work");
		});
		ctrl(KeyEvent.VK_P);
		assertTrue(shown() instanceof PjProject_IP);
		ctrl(KeyEvent.VK_C);
		assertTrue(shown() instanceof PjProject_IP);
		// Asking for panel 10 turns off isEnabledMenu(21), and Ctrl+Shift+P must turn it back on.
		onEdt(() -> m_viewer.getPanel(10));
		assertFalse(m_viewer.isEnabledMenu(21));
		key(m_viewer, m_display, KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK);
		assertTrue(m_viewer.isEnabledMenu(21));

		// Each pair holds a Ctrl shortcut and the message id of the title of the dialog that
		// shortcut opens.
		int[][] dialogs = {{KeyEvent.VK_O, 24113}, {KeyEvent.VK_S, 24141}, {KeyEvent.VK_N, 24315}};
		for (int[] d : dialogs) {
			Thread t = later(() -> ctrl(d[0]));
			Dialog dialog = await(PsConfig.getMessage(d[1]));
			onEdt(() -> dialog.setVisible(false));
			t.join(5000);
			// The thread must have ended, so the shortcut returns once its dialog is hidden.
			assertFalse(t.isAlive());
		}
	}

	@Test public void controlWindowReopensWhereItWasAfterADialog() throws Exception {		// jobs 30, 51
		// The expected position is read from the first two entries of m_controlSize before
		// anything moves the window.
		Point at = new Point(m_viewer.m_controlSize[0], m_viewer.m_controlSize[1]);
		key(m_viewer, m_display, KeyEvent.VK_F1, 0);
		click(item(m_frame, 21169, 21177));		// help, opened while the control window shows
		onEdt(() -> m_viewer.hideDialog(36));
		PvControl control = m_viewer.m_control;
		// Closing the window by event makes the next F1 build a new control window, which must
		// reopen at the saved spot.
		onEdt(() -> control.dispatchEvent(new WindowEvent(control, WindowEvent.WINDOW_CLOSING)));
		key(m_viewer, m_display, KeyEvent.VK_F1, 0);
		assertNotSame(control, m_viewer.m_control);
		assertEquals(at, Program.location(m_viewer.m_control, at));
	}

	/** Labels and texts shown in the dialog. */
	private static String texts(Dialog dialog) {
		// Labels go first, then text areas, then multi-line labels, each followed by a newline, so
		// one contains check can match text from any of them.
		StringBuilder text = new StringBuilder();
		for (Label l : find(dialog, Label.class))
			text.append(l.getText()).append('\n');
		for (TextArea t : find(dialog, TextArea.class))
			text.append(t.getText()).append('\n');
		for (PsMultiLineLabel l : find(dialog, PsMultiLineLabel.class))
			text.append(l.getText()).append('\n');
		return text.toString();
	}

	@Test public void helpAndAboutDialogs() throws Exception {		// jobs 34, 35
		click(item(m_frame, 21169, 21177));
		String help = texts(await(PsConfig.getProgram()+": "+PsConfig.getMessage(24314)));
		assertTrue(help.contains(PsConfig.getMessage(24313)) && help.contains(PsConfig.getMessage(28008)));
		onEdt(() -> m_viewer.hideDialog(36));

		// Both items open a modal PsDialog whose text holds the version. The first must also list
		// every author and contributor, and the second a fixed version line.
		for (int id : new int[] {21183, 21182}) {
			Thread t = later(() -> click(item(m_frame, 21169, id)));
			PsDialog about = await(PsDialog.class);
			assertTrue(about.isModal());
			String text = texts(about);
			assertTrue(text, text.contains(PsConfig.getVersion()));
			if (id == 21183) {
				for (String name : PsConfig.AUTHOR)
					assertTrue(text.contains(name));
				for (String name : PsConfig.getContributors())
					assertTrue(text.contains(name));
			} else
				assertTrue(text.contains("Version: 4.50"));
			Button close = find(about, Button.class).get(0);
			// The first button is pressed with an action event that carries its label, which ends
			// the click thread's wait.
			onEdt(() -> close.dispatchEvent(new ActionEvent(close, ActionEvent.ACTION_PERFORMED, close.getLabel())));
			t.join(5000);
			assertFalse(about.isShowing());
		}
	}

	@Test public void keyframesRecordedWithCtrlKBlend() throws Exception {		// jobs 36, 43
		PgElementSet snail = (PgElementSet)m_display.getSelectedGeometry();
		double x = snail.getVertex(7).getEntry(0);
		ctrl(KeyEvent.VK_K);
		assertTrue(m_viewer.isEnabledMenu(40));
		PsDialog panel = m_viewer.getDialog(33);
		assertTrue(panel.isShowing());
		Scrollbar time = find(panel, Scrollbar.class).get(0);
		// A scrollbar's highest value is its maximum less its visible amount, so the time moves to
		// the end before the second key is recorded.
		slide(time, time.getMaximum()-time.getVisibleAmount());
		onEdt(() -> {
			for (PdVector v : snail.getVertices())
				v.multScalar(3.);
		});
		// The vertices are now three times their start values, so the first key holds x and this
		// key holds 3x.
		ctrl(KeyEvent.VK_K);
		slide(time, (time.getMaximum()-time.getVisibleAmount())/2);
		// Halfway between the keys, a linear blend gives (x+3x)/2 = 2x; for example, 1.0 and 3.0
		// give 2.0.
		assertEquals(2.*x, snail.getVertex(7).getEntry(0), 1.e-9);
		onEdt(() -> m_viewer.hideDialog(33));
		// F4 brings the hidden keyframe panel back.
		key(m_viewer, m_display, KeyEvent.VK_F4, 0);
		assertTrue(panel.isShowing());
	}

	/** Move a slider as a user drags it. */
	private static void slide(Scrollbar bar, int value) {
		onEdt(() -> {
			// In AWT, setValue alone fires no AdjustmentEvent. The event is therefore dispatched
			// as well, so that listeners react as they would to a drag.
			bar.setValue(value);
			bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
		});
	}

	@Test public void languageMenuRelabelsMenus() throws Exception {		// job 41
		ctrl(KeyEvent.VK_V);
		MenuBar bar = m_frame.getMenuBar(), control = m_viewer.m_control.getMenuBar();
		click(item(m_frame, 21169, 21170, 21174));
		// With no German property file the labels stay English. Still, both menu bars are rebuilt
		// as new objects, and the control window keeps the display panel.
		assertTrue(console().contains("missing property file for language = de"));
		assertNotSame(bar, m_frame.getMenuBar());
		assertNotSame(control, m_viewer.m_control.getMenuBar());
		assertEquals("File", m_frame.getMenuBar().getMenu(0).getLabel());
		assertTrue(shown() instanceof PvDisplay_IP);
	}

	@Test public void licenseAndResourceItemsOpenTheirDialogs() throws Exception {		// jobs 44, 45
		for (int id : new int[] {21225, 21181}) {
			Thread t = later(() -> click(item(m_frame, 21169, id)));
			// The first item opens the licence dialog, which must show a text field holding the
			// given number. The second item opens the resource dialog.
			Class<? extends PsDialog> type = id == 21225 ? PsLicense_IP.class : PsJavaView_IP.class;
			PsDialog dialog = await(type);
			assertTrue(dialog.isModal());
			if (id == 21225)
				assertTrue(find(dialog, TextField.class).stream().anyMatch(f -> f.getText().equals("1000.1000.1000.1000")));
			onEdt(() -> dialog.m_bOk.dispatchEvent(new ActionEvent(dialog.m_bOk, ActionEvent.ACTION_PERFORMED, "OK")));
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}
}
