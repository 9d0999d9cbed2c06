/*
 * Starts the program, takes the viewer's display, and drives its right-click menu and Shift-key
 * toggles through direct handler calls run on the event thread. popup opens the menu and reads its
 * labels, choose fires an item by its index in the display's m_menuItem array, and shiftKey sends
 * one Shift press and release. The tests then read the display's flags and the viewer's windows to
 * see the effect.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 89 and 90: the display's right-click menu and its Shift-key toggles. */
public class PvDisplayPopupTest {
	PvViewer viewer;
	PvDisplay d;

	@Before public void start() throws Exception {
		viewer = Program.viewer(Program.start());
		d = (PvDisplay)viewer.getDisplay();
		Program.picture(d);
	}

	@After public void stop() { Program.stop(); }

	/** Right-click the display and return its menu, with the labels of its items. */
	static String[] popup(final PvDisplay disp) throws Exception {
		Pictures.edt(() -> {
			disp.mouseEntered(new MouseEvent(disp, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
			// The press uses button 3 with the popup-trigger flag set. The menu is then reached as
			// the parent of m_menuItem[0], so this press must have built the items.
			disp.mousePressed(new MouseEvent(disp, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 50, 50, 1, true, MouseEvent.BUTTON3));
		});
		Menu menu = (Menu)disp.m_menuItem[0].getParent();
		// labels[0] is the menu's own title, so item i of the menu sits at labels[i+1].
		String[] labels = new String[menu.getItemCount()+1];
		labels[0] = menu.getLabel();
		for (int i = 0; i < menu.getItemCount(); i++)
			labels[i+1] = menu.getItem(i).getLabel();
		return labels;
	}

	/** Choose an item of the last menu of a display. */
	static void choose(final PvDisplay disp, final int item) throws Exception {
		Pictures.edt(() -> {
			MenuItem mi = disp.m_menuItem[item];
			disp.actionPerformed(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getLabel()));
		});
	}

	@Test public void rightClickOffersModesAndWindows() throws Exception {
		assertArrayEquals(new String[] {"Display", "Rotate", "Rotate Vertically", "Scale", "Translate", "Pick Vertex",
			"-", "New Display", "Control Window", "-", "Help", "Exit"}, popup(d));
		// mode[i] is the major mode expected after choosing item i. Going from 4 down to 0 makes
		// each choice a change and leaves item 0's mode last.
		int[] mode = {0, 17, 1, 3, 5};
		for (int i = 4; i >= 0; i--) {
			choose(d, i);
			assertEquals(mode[i], d.getMajorMode());
		}
		choose(d, 8);
		assertTrue(viewer.m_control.isShowing());
		choose(d, 9);
		assertTrue(viewer.m_help.isShowing());
		choose(d, 5);
		PvDisplay second = (PvDisplay)viewer.getDisplays()[1];
		assertTrue(second.getFrame().isVisible());
		// In a second display the last label reads Close where the first has Exit. Choosing it
		// removes that display from the viewer, and its frame is no longer displayable.
		assertEquals("Close", popup(second)[11]);
		choose(second, 11);
		assertFalse(viewer.hasDisplay(second));
		assertFalse(second.getFrame().isDisplayable());
	}

	@Test public void shiftKeysToggleDisplayFeatures() throws Exception {
		int[] keys = {KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C, KeyEvent.VK_D, KeyEvent.VK_E, KeyEvent.VK_F,
			KeyEvent.VK_G, KeyEvent.VK_H, KeyEvent.VK_I, KeyEvent.VK_L, KeyEvent.VK_M, KeyEvent.VK_O, KeyEvent.VK_P,
			KeyEvent.VK_Q, KeyEvent.VK_R, KeyEvent.VK_S, KeyEvent.VK_T, KeyEvent.VK_V, KeyEvent.VK_X, KeyEvent.VK_Z};
		// Each key is pressed twice: the first press must flip the flag and the second must
		// restore it, as before ^ (i == 1) expects.
		for (int k : keys) {
			boolean before = flag(k);
			for (int i = 1; i <= 2; i++) {
				shiftKey(k);
				assertEquals(KeyEvent.getKeyText(k)+" "+i, before ^ (i == 1), flag(k));
			}
		}
		int model = d.getLightingModel();
		shiftKey(KeyEvent.VK_J);
		assertNotEquals(model, d.getLightingModel());
		// Shift+J is pressed until lighting model 1 is reached, and that model must come with at
		// least one light.
		while (d.getLightingModel() != 1)
			shiftKey(KeyEvent.VK_J);
		assertTrue(d.getNumLights() > 0);
	}

	void shiftKey(final int code) throws Exception {
		Pictures.edt(() -> {
			d.keyPressed(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED));
			d.keyReleased(new KeyEvent(d, KeyEvent.KEY_RELEASED, 0, InputEvent.SHIFT_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/** The display flag that Shift and a key toggle. */
	boolean flag(int code) {
		// A and E both read the edge aura flag, and the default case covers Z.
		switch (code) {
		case KeyEvent.VK_A: case KeyEvent.VK_E: return d.isShowingEdgeAura();
		case KeyEvent.VK_B: return d.isShowingBndBox();
		case KeyEvent.VK_C: return d.hasPaintTag(16L);
		case KeyEvent.VK_D: return d.isShowingDepthcue();
		case KeyEvent.VK_F: return d.isShowingFrame();
		case KeyEvent.VK_G: return d.isShowingGrid();
		case KeyEvent.VK_H: return d.hasPaintTag(256L);
		case KeyEvent.VK_I: return d.isShowingBackImage();
		case KeyEvent.VK_L: return d.hasPaintTag(4L);
		case KeyEvent.VK_M: return d.isShowingMagnet();
		case KeyEvent.VK_O: return d.isEnabledDirectSelect();
		case KeyEvent.VK_P: return d.isEnabledPainters();
		case KeyEvent.VK_Q: return d.isShowingTitle();
		case KeyEvent.VK_R: return d.isShowingCopyright();
		case KeyEvent.VK_S: return d.isEnabledAntiAlias();
		case KeyEvent.VK_T: return d.isEnabledTags();
		case KeyEvent.VK_V: return d.isEnabledFastZBuffer();
		case KeyEvent.VK_X: return d.isShowingAxes();
		default: return d.isEnabledZBuffer();
		}
	}
}
