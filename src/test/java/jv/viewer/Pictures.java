/*
 * Test helpers that give synthetic key and mouse events straight to a display's listener methods,
 * and measure rendered pictures by counting pixels. Each event is sent inside edt, which waits for
 * it, so a picture taken afterwards shows its effect.
 */
package jv.viewer;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import jv.object.Edt;

/** Test helper: keys and mouse events given to a display, and counts of pixels in its pictures. */
final class Pictures {
	private Pictures() {}

	/** Run the code on the event thread and wait for it, so no paint runs meanwhile. */
	static void edt(Runnable r) {
		Edt.run(r);
	}

	/** Press and release a key with the given modifiers (InputEvent masks) on the event thread. */
	static void type(final PvDisplay d, final int code, final int mods) throws Exception {
		edt(() -> {
			d.keyPressed(new KeyEvent(d, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED));
			// The release carries no modifiers, whatever the press had.
			d.keyReleased(new KeyEvent(d, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/** Type shift and a key. */
	static void shift(PvDisplay d, int code) throws Exception {
		type(d, code, InputEvent.SHIFT_DOWN_MASK);
	}

	/** Press or release a key with the given modifiers on the event thread. */
	static void key(final PvDisplay d, final int code, final int mods, final boolean press) throws Exception {
		edt(() -> {
			KeyEvent e = new KeyEvent(d, press ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, mods, code, KeyEvent.CHAR_UNDEFINED);
			if (press) d.keyPressed(e); else d.keyReleased(e);
		});
	}

	/** Send a mouse event of button 1 at (x,y) on the event thread: pressed, dragged, released, else moved. */
	static void mouse(final PvDisplay d, final int id, final int x, final int y, final int mods) throws Exception {
		edt(() -> {
			// Button 1 with one click and no popup; any id other than pressed, dragged or released
			// goes to mouseMoved.
			MouseEvent e = new MouseEvent(d, id, 0, mods, x, y, 1, false, MouseEvent.BUTTON1);
			if (id == MouseEvent.MOUSE_PRESSED) d.mousePressed(e);
			else if (id == MouseEvent.MOUSE_DRAGGED) d.mouseDragged(e);
			else if (id == MouseEvent.MOUSE_RELEASED) d.mouseReleased(e);
			else d.mouseMoved(e);
		});
	}

	/** Number of pixels in which two pictures of equal size differ. */
	static int diff(BufferedImage a, BufferedImage b) {
		// Scans a's area only, so b must be at least as large; a smaller b makes getRGB throw.
		int n = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					n++;
		return n;
	}

	/** Number of pixels in the rectangle whose red, green and blue lie within tol of the colour rgb. */
	static int count(BufferedImage p, int rgb, int tol, int x0, int y0, int w, int h) {
		int n = 0;
		for (int y = y0; y < y0+h; y++)
			for (int x = x0; x < x0+w; x++) {
				// The distance is the largest difference of the three channels, and alpha is
				// ignored as s stops at 16: 0x7e8080 against 0x7f7f7f gives 1, which tolerance 1
				// counts.
				int c = p.getRGB(x, y), d = 0;
				for (int s = 0; s < 24; s += 8)
					d = Math.max(d, Math.abs(((c>>s)&255)-((rgb>>s)&255)));
				if (d <= tol)
					n++;
			}
		return n;
	}

	/** Number of pixels of the whole picture near the colour rgb. */
	static int count(BufferedImage p, int rgb, int tol) {
		return count(p, rgb, tol, 0, 0, p.getWidth(), p.getHeight());
	}
}
