/*
 * Tests PjProject against DisplayStub displays. Covered are creation by class name, how linking a
 * display passes it the existing geometries, what start sends with and without auto fit, and that
 * removing geometries reaches only displays still linked.
 */
package jv.project;

import static org.junit.Assert.*;

import jv.object.PsUtil;

import org.junit.Test;

public class PjProjectTest {

	/** Job 8: a project made from its class name shows its geometries and fits on start. */
	@Test
	public void projectByClassNameShowsGeometriesAndFitsOnStart() {
		PjProject project = (PjProject)PsUtil.newInstance("jv.project.PjProject");
		// The project's default name is its simple class name.
		assertEquals("PjProject", project.getName());
		PgGeometry geom = new PgGeometry();
		geom.setName("geo");
		project.addGeometry(geom, true);

		DisplayStub disp = new DisplayStub();		// as PvViewer.selectProject links its display
		project.setDisplay(disp.display);
		// Linking a display adds the geometry added before and, here, selects it.
		assertEquals("[addGeometry:geo, selectGeometry:geo]", disp.log.toString());
		disp.log.clear();
		project.start();
		// start fits the display, then updates it with the project; with auto fit off, only the
		// update remains.
		assertEquals("[fit, update:self]", disp.log.toString());

		project.stop();
		project.setEnabledAutoFit(false);
		disp.log.clear();
		project.start();
		assertEquals("[update:self]", disp.log.toString());
	}

	/** Job 37: closing projects removes their geometries, an unlinked display keeps them. */
	@Test
	public void removeGeometriesOnlyFromLinkedDisplays() {
		PjProject project = new PjProject("p");
		DisplayStub kept = new DisplayStub(), linked = new DisplayStub();
		project.setDisplay(kept.display);
		project.setDisplay(linked.display);
		PgGeometry geom = new PgGeometry();
		project.addGeometry(geom);
		// The display linked last becomes the current one.
		assertSame(linked.display, project.getDisplay());

		project.removeDisplay(linked.display);
		// Removing the current display falls back to the earlier one, but leaves the geometry in
		// the removed display.
		assertSame(kept.display, project.getDisplay());
		assertTrue(linked.geometries.contains(geom));
		// Only the still linked display loses the geometry.
		project.removeGeometries();
		assertEquals(0, project.getNumGeometries());
		assertTrue(kept.geometries.isEmpty());
		assertTrue(linked.geometries.contains(geom));
		project.dispose();
		// dispose leaves the project with no current display.
		assertNull(project.getDisplay());
	}
}
