/*
 * Drives the control window with the keys alone. F1 on the display opens the window, Ctrl keys on
 * either window switch the visible inspector card, and F2 hides the window. The key helper calls
 * the listeners directly on the event thread, and shown reads the one visible card.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import jv.object.PsConfig;
import org.junit.After;
import org.junit.Test;

/** Jobs 30 and 31: F1 opens the control window, whose panels the Ctrl keys switch; F2 hides it. */
public class ControlWindowTest {
	@After public void stop() { Program.stop(); }

	/** Press a key on a component as AWT does: every key listener of it gets the event. */
	static void key(final Component c, final int code, final int mods) throws Exception {
		Pictures.edt(() -> {
			KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : c.getKeyListeners())
				l.keyPressed(e);
		});
	}

	/** The card the control window shows. */
	static Component shown(PvControl control) {
		// Returns the first visible child of the inspector, or null if none is visible; only one
		// card is expected to be visible.
		for (Component c : control.m_inspector.getComponents())
			if (c.isVisible())
				return c;
		return null;
	}

	@Test public void f1OpensTheControlWindowWithDisplayLightAndAxisPanels() throws Exception {
		PvDisplay d = Program.display(Program.start());
		key(d, KeyEvent.VK_F1, 0);
		PvControl control = Program.control();
		assertTrue(control.isShowing());
		assertEquals(PsConfig.getProgram()+" v3.00 - Control", control.getTitle());
		assertNotNull(control.getMenuBar());
		assertNotNull(shown(control));
		key(control, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		assertSame(d.getInfoPanel(), shown(control));
		assertTrue(shown(control).isShowing());
		key(control, KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK);
		assertSame(d.getLightPanel(), shown(control));
		// Ctrl+X sent to the display, not to the control window, also switches the control
		// window's card.
		key(d, KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
		assertSame(d.getAxisPanel(), shown(control));
		key(control, KeyEvent.VK_F2, 0);
		assertFalse(control.isVisible());
		// Reopening with F1 keeps the card that was shown last, here the axis panel.
		key(d, KeyEvent.VK_F1, 0);
		assertTrue(control.isShowing());
		assertSame(d.getAxisPanel(), shown(control));
	}
}
