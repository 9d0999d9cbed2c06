/*
 * Tests PgGeometry in three areas: update forwarding to displays and the parent, and the method
 * menu built from a companion class found by the "_Menu" suffix and removed again. The third is
 * reflect, which yields a mapped copy. Geom, SubGeom and Geom_Menu give the lookup real classes.
 * DisplayStub records what the geometry sends to its displays.
 */
package jv.project;

import static org.junit.Assert.*;

import java.awt.Menu;
import java.util.ArrayList;
import java.util.List;

import jv.object.PsConfig;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;

import org.junit.Test;

public class PgGeometryTest {

	/** Geometry whose Method menu comes from Geom_Menu; counts flips of orientation. */
	public static class Geom extends PgGeometry {
		/**
		 * Counted so the reflect test can tell whether the orientation was flipped.
		 */
		int m_flips;
		public void flipOrientation() { m_flips++; }
	}
	/** Geometry without own menu class: uses the one of its superclass. */
	public static class SubGeom extends Geom { }

	/** Menu class found by the "_Menu" suffix, with submenus Info and Color. */
	public static class Geom_Menu {
		/**
		 * Static, so updates reaching any menu instance are counted together; the test clears it
		 * before counting.
		 */
		static final List<Object> s_updates = new ArrayList<Object>();
		final List<Menu> m_menus = new ArrayList<Menu>();
		public void init(PsObject geom) {
			// Labels come from message ids, so the test compares items against the same lookups.
			m_menus.add(new Menu(PsConfig.getMessage(21048)));
			m_menus.add(new Menu(PsConfig.getMessage(21052)));
		}
		public boolean hasMenu(String title) { return getMenu(title) != null; }
		public Menu getMenu(String title) {
			for (Menu m : m_menus)
				if (title == null ? m.getLabel() == null : title.equals(m.getLabel())) return m;
			return null;
		}
		public boolean update(Object event) { return s_updates.add(event); }
	}

	@Test
	public void updateReachesDisplaysAndFatherAsPsObject() {
		PgGeometry geom = new PgGeometry(3);
		geom.setName("geo");
		geom.setName("");				// rejected by PsObject
		assertEquals("geo", geom.getName());
		DisplayStub disp = new DisplayStub();
		DisplayStub father = new DisplayStub();
		geom.addDisplay(disp.display);
		geom.setParent(father.display);
		assertSame(father.display, geom.getFather());

		// A null event counts as the geometry's own update: both the display and the father
		// receive update with the geometry.
		assertTrue(geom.update(null));
		assertEquals("[update:geo]", disp.log.toString());
		assertEquals("[update:geo]", father.log.toString());

		// A foreign object is refused and forwarded nowhere: the father's log grows only by the
		// later update(geom), to 2.
		assertFalse(geom.update("foreign event"));
		geom.removeDisplay(disp.display);
		geom.update(geom);
		assertEquals("[update:geo]", disp.log.toString());
		assertEquals(2, father.log.size());
	}

	@Test
	public void methodMenuBuiltFromMenuClassAndRemovedAgain() {
		Menu method = new Menu("Method");
		Geom geom = new Geom();
		// The two submenus of Geom_Menu become the items of the given menu.
		geom.fillMethodMenu(method, null);
		assertEquals(2, method.getItemCount());
		assertEquals(PsConfig.getMessage(21048), method.getItem(0).getLabel());

		Geom_Menu.s_updates.clear();
		geom.update(geom);
		// The update also reaches the menu object and records one event.
		assertEquals(1, Geom_Menu.s_updates.size());

		// another geometry, menu class of the superclass, replaces the submenus
		SubGeom other = new SubGeom();
		other.fillMethodMenu(method, null);
		assertEquals(2, method.getItemCount());
		geom.update(geom);
		// Still 1: once other's submenus have replaced geom's, geom's update no longer reaches a
		// menu object.
		assertEquals(1, Geom_Menu.s_updates.size());

		other.removeMethodMenus();
		assertEquals(0, method.getItemCount());
		// PgGeometry has no companion menu class, so nothing is added.
		new PgGeometry().fillMethodMenu(method, null);	// no menu class at all
		assertEquals(0, method.getItemCount());
	}

	@Test
	public void reflectReturnsMappedCopy() {
		PdMatrix point = new PdMatrix(4);		// reflection at the point (1,0,0)
		point.setIdentity();
		for (int i = 0; i < 3; i++) point.m_data[i][i] = -1.;
		// The map is x' = 2-x, y' = -y, z' = -z; for example, the origin goes to (2,0,0).
		point.m_data[0][3] = 2.;
		Geom geom = new Geom();
		geom.addDisplay(new DisplayStub().display);

		// With both flags true the result is a new geometry without displays, flipped once, while
		// the original still has no model matrix.
		PgGeometry copy = (PgGeometry)geom.reflect(point, true, true);
		assertNotSame(geom, copy);
		assertFalse(geom.hasModelMatrix());
		assertFalse(copy.getDisplays().hasMoreElements());
		assertEquals(1, ((Geom)copy).m_flips);
		assertEquals(2., copy.getModelMatrix().m_data[0][3], 0.);

		// an existing model matrix (shift by 1 in y) is applied first
		PdMatrix shift = new PdMatrix(4);
		shift.setIdentity();
		shift.m_data[1][3] = 1.;
		geom.setModelMatrix(shift);
		PdMatrix mat = geom.reflect(point, false, false).getModelMatrix();
		// The shift applies first, then the reflection: y goes to -(y+1), giving -1 on the
		// diagonal and -1 in the translation column.
		assertEquals(-1., mat.m_data[1][3], 0.);
		assertEquals(-1., mat.m_data[1][1], 0.);
		// The shift matrix passed in stays unchanged, and with both flags false no flip happens.
		assertEquals(1., shift.m_data[1][3], 0.);
		assertEquals(0, geom.m_flips);
	}
}
