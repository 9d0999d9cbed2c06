/*
 * Builds a bare PvDisplay, takes its info panel and drives the panel's widgets the way a user
 * would. It checks that a flag checkbox and the visible-geometry list change the display, and that
 * update copies display state back into the widgets.
 */
package jv.viewer;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;

import org.junit.Test;

import jv.geom.PgElementSet;

/** Display panel (job 114): flags and geometry list act on the display and follow it. */
public class PvDisplay_IPTest {

	/** Set the widget as a user does, and the panel hears of it. */
	static void click(PvDisplay_IP panel, Object source, Object item, boolean state, Runnable set) {
		// The widget is set before the event is sent, so the panel sees the same state in the
		// widget and in the event.
		Pictures.edt(() -> {
			set.run();
			panel.itemStateChanged(new ItemEvent((java.awt.ItemSelectable)source, ItemEvent.ITEM_STATE_CHANGED,
					item, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
	}

	@Test public void flagCheckboxActsOnDisplayAndFollowsIt() {		// job 114
		PvDisplay display = new PvDisplay();
		PvDisplay_IP panel = (PvDisplay_IP)display.getInfoPanel();
		Checkbox depth = panel.m_cFlag[3];
		assertEquals("Show Depth", depth.getLabel());
		boolean was = display.isShowingDepthcue();
		assertEquals(was, depth.getState());
		click(panel, depth, depth, !was, () -> depth.setState(!was));
		assertEquals(!was, display.isShowingDepthcue());
		// The flag is set on the display directly, and the checkbox follows only after update.
		display.showDepthcue(was);
		panel.update(display);
		assertEquals(was, depth.getState());
	}

	@Test public void visibleListHidesGeometry() {
		PvDisplay display = new PvDisplay();
		PgElementSet geom = new PgElementSet(3);
		geom.setName("Snail");
		display.addGeometry(geom);
		PvDisplay_IP panel = (PvDisplay_IP)display.getInfoPanel();
		panel.update(display);
		assertEquals("Snail", panel.m_lVisible.getItem(0));
		assertTrue(panel.m_lVisible.isIndexSelected(0));
		// Deselecting the only list entry hides the geometry, leaving no visible geometries, which
		// getVisibleGeometries reports as null.
		click(panel, panel.m_lVisible, Integer.valueOf(0), false, () -> panel.m_lVisible.deselect(0));
		assertFalse(geom.isVisible());
		assertNull(display.getVisibleGeometries());
	}
}
