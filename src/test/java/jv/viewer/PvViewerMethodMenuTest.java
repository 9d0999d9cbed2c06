/*
 * Drives the menu bar of a started viewer and checks each item against the selected geometry. The
 * first test uses the element set the program starts with. The second builds a polygon, then adds
 * and selects it on the event thread. stop ends the program after every test, so no state carries
 * from one test to the next.
 */
package jv.viewer;

import static jv.viewer.MenuDriver.*;
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Frame;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsConfig;

/** Jobs 47, 115 and 116: the Method menu of the selected geometry acts on it. */
public class PvViewerMethodMenuTest {
	@After public void stop() { Program.stop(); }

	@Test public void elementSetMethods() throws Exception {		// jobs 47, 115
		Applet applet = Program.start();
		Frame frame = Program.frame(applet);
		// The start geometry is an element set, and n is kept to check the item that doubles its
		// element count.
		PgElementSet snail = (PgElementSet)Program.display(applet).getSelectedGeometry();
		int n = snail.getNumElements();
		click(item(frame, 21163, 21048, 21020));
		assertTrue(console().contains(PsConfig.getMessage(33025)+" = "+snail.getArea()));
		toggle(item(frame, 21163, 21049, 21033));
		assertTrue(snail.isShowingElementLabels());
		// Clearing the colours first shows that the next item creates them, rather than finding
		// them already set.
		onEdt(() -> snail.setElementColors(null));
		click(item(frame, 21163, 21052, 21030));
		assertTrue(snail.hasElementColors() && snail.isShowingElementColors());
		click(item(frame, 21163, 21053, 21023));
		assertEquals(2*n, snail.getNumElements());
		click(item(frame, 21163, 21050, 21039));
		click(item(frame, 21163, 21051, 21009));
		assertEquals(0, snail.getNumElements());
		assertEquals(0, snail.getNumVertices());
	}

	@Test public void polygonMethods() throws Exception {		// jobs 47, 116
		Applet applet = Program.start();
		Frame frame = Program.frame(applet);
		PvDisplay display = Program.display(applet);
		// The polygon is built off the event thread and only added and selected on it, so the menu
		// acts on the new polygon.
		PgPolygon circle = new PgPolygon(3);
		circle.computeCircle(12, 1.0);
		onEdt(() -> {
			display.addGeometry(circle);
			display.selectGeometry(circle);
		});
		click(item(frame, 21163, 21048, 21091));
		assertTrue(console().contains("= "+circle.getLength()));
		toggle(item(frame, 21163, 21049, 21093));
		assertTrue(circle.isShowingPolygonEndArrow());
		click(item(frame, 21163, 21110, 21023));
		PgElementSet disc = (PgElementSet)display.getSelectedGeometry();
		// There are three geometries: the start geometry, the circle and the element set the last
		// item made and selected.
		assertEquals(3, display.getGeometries().length);
		assertEquals(10, disc.getNumElements());
	}
}
