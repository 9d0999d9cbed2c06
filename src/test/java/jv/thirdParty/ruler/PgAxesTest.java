/*
 * Tests PgAxes without a display. configure over a bounding box sets the ruler units and hash
 * marks. The control panel PgAxes_CP is driven by setting a widget and then sending
 * itemStateChanged on the event thread, as a user's click would.
 */
package jv.thirdParty.ruler;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;

import org.junit.Test;

import jv.object.Edt;

import jv.vecmath.PdVector;

/** Job 100: coordinate axes with rulers, without a display. */
public class PgAxesTest {
	/** The worked example of PgAxes.configure: a box 100 wide gives units 10 and 2.5. */
	@Test public void configureOverBox100GivesUnits10And2_5() {
		PgAxes axes = new PgAxes(3);
		// The box runs from (0,0,0) to (100,50,20).
		axes.configure(new PdVector[] {new PdVector(0., 0., 0.), new PdVector(100., 50., 20.)}, null);
		axes.update(axes);
		PgRuler[] rulers = axes.getAxes();
		for (int i=0; i<3; i++) {
			// All three rulers share units 10 and 2.5, although the box sides are 100, 50 and 20.
			assertEquals(10., rulers[i].getMajorUnit(), 0.);
			assertEquals(2.5, rulers[i].getMinorUnit(), 0.);
		}
		assertEquals(100., rulers[0].getMaxParameter(), 0.);
		assertEquals(0., rulers[0].m_majorHash[0], 0.);
		// Major hashes from 0 to 100 every 10 make 11.
		assertEquals(11, rulers[0].m_numMajorHashes);
	}

	/** Set the widget as a user does, and the panel hears of it. */
	private static void select(PgAxes_CP cp, java.awt.ItemSelectable source, Object item, Runnable set) {
		Edt.run(() -> {
			set.run();
			// Setting an AWT widget in code fires no ItemEvent, so the event is built and passed
			// to the panel directly.
			cp.itemStateChanged(new ItemEvent(source, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
		});
	}

	/** The axes panel shows mode and hash settings and changes them on the axes. */
	@Test public void controlPanelShowsAndChangesModeAndHashes() {
		PgAxes axes = new PgAxes(3);
		PgAxes_CP cp = new PgAxes_CP();
		cp.setParent(axes);
		// update fills the widgets from the axes' current state.
		cp.update(axes);
		assertEquals(PgAxes.AXES_3DBOUNDINGBOX, cp.m_cMode.getSelectedIndex());
		// The fixed hash panel shows first in m_pHash.
		assertSame(cp.m_pFixed, cp.m_pHash.getComponent(0));
		assertTrue(cp.m_cMinor.getState());

		select(cp, cp.m_cMode, cp.m_cMode.getItem(PgAxes.AXES_2DXY_CENTER), () -> cp.m_cMode.select(PgAxes.AXES_2DXY_CENTER));
		assertEquals(PgAxes.AXES_2DXY_CENTER, axes.getMode());
		// In this 2D mode the YZ grid checkbox is hidden.
		assertFalse(cp.m_cShowYZGrid.isVisible());

		Checkbox minor = cp.m_cMinor;
		select(cp, minor, minor.getLabel(), () -> minor.setState(false));
		assertFalse(axes.isShowingMinorHashings());
		// Turning off minor hashes on the axes also turns them off on each ruler.
		assertFalse(axes.getAxes()[0].isShowingMinorHashings());

		select(cp, cp.m_cDynamicMode, cp.m_cDynamicMode.getLabel(), () -> cp.m_cDynamicMode.setState(true));
		assertFalse(axes.getAxes()[1].isShowingFixedMode());
		cp.update(axes);
		// The dynamic hash panel replaces the fixed one only after the panel is updated.
		assertSame(cp.m_pDynamic, cp.m_pHash.getComponent(0));
	}
}
