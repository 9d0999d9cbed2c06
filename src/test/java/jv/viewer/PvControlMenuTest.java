/*
 * Builds a menu bar for a viewer on a new frame and checks its menu labels, the Save submenu, and
 * which item ids are enabled as a geometry is set and then cleared. The second test fires the
 * English language item and expects the frame to end up holding a fresh PvControlMenu.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;

import org.junit.Test;

import jv.geom.PgElementSet;

/** Menu bar of the viewer frames (job 29) and the viewer actions of its items. */
public class PvControlMenuTest {

	@Test public void menusCarryLabelsAndFollowSelection() {		// job 29
		PvViewer viewer = new PvViewer();
		PvControlMenu bar = viewer.newMenuBar(new Frame());
		String[] menus = {"File", "Inspector", "Method", "Window", "?"};
		assertEquals(menus.length, bar.getMenuCount());
		for (int i=0; i<menus.length; i++)
			assertEquals(menus[i], bar.getMenu(i).getLabel());
		// Item 2 of the File menu is itself a submenu, so the cast holds only while that layout
		// stays.
		Menu save = (Menu)bar.m_mFile.getItem(2);
		assertEquals("Save", save.getLabel());
		assertEquals("BYU ...", save.getItem(1).getLabel());
		assertSame(bar.m_mMethod, bar.getMenu(2));

		// With no geometry set these ids report disabled; setting one enables them and clearing it
		// disables them again, so enablement tracks the viewer's current geometry.
		assertFalse(bar.isMenuEnabled(3));
		assertFalse(bar.isMenuEnabled(22));
		assertFalse(bar.isMenuEnabled(100));
		PgElementSet geom = new PgElementSet(3);
		viewer.setGeometry(geom);
		assertTrue(bar.isMenuEnabled(3));
		assertTrue(bar.isMenuEnabled(22));
		// Id 224 follows the geometry's own isConfigurable(7) rather than a fixed value.
		assertEquals(geom.isConfigurable(7), bar.isMenuEnabled(224));
		assertTrue(bar.m_mMethod.getItemCount() > 0);
		viewer.setGeometry(null);
		assertFalse(bar.isMenuEnabled(3));
		assertFalse(bar.isMenuEnabled(22));
	}

	@Test public void languageItemRebuildsMenuBars() {
		PvViewer viewer = new PvViewer();
		Frame frame = new Frame();
		PvControlMenu bar = viewer.newMenuBar(frame);
		frame.setMenuBar(bar);
		MenuItem english = ((Menu)bar.getMenu(4).getItem(0)).getItem(0);
		assertEquals("English", english.getLabel());
		// The event is dispatched on the event thread. Its handler installs a new bar on the
		// frame, so the old bar object is no longer the frame's.
		MenuDriver.onEdt(() -> english.dispatchEvent(new ActionEvent(english, ActionEvent.ACTION_PERFORMED, "")));
		assertNotSame(bar, frame.getMenuBar());
		assertTrue(frame.getMenuBar() instanceof PvControlMenu);
	}
}
