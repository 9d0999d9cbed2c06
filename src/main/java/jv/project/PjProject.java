/*
 * Keeps the project's object list and its linked displays in step. addGeometry, removeGeometry and
 * selectGeometry pass each change on to every linked display, and setDisplay replays all
 * geometries and the current selection into a display linked later, so displays and geometries can
 * be added in either order. m_display is always null or an element of m_displays, and
 * removeDisplay keeps it that way. Non-geometry objects such as keyframes share the list but never
 * reach a display. start fits and redraws the displays, stop only halts the animation, and dispose
 * calls stop before dropping its references.
 */
package jv.project;

import java.util.Vector;

import jv.anim.PsAnimation;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * Base class of projects. A project owns a list of geometries and the
 * displays it shows them in, one of which is its current display, an
 * optional animation and the applet parameters it was started with. The
 * viewer adds a project, selects it (which links the viewer's display and
 * starts the project) and stops or disposes it again.
 * <p>
 * Geometries added to the project are added to all its displays, and a newly
 * linked display receives all geometries of the project. If auto-fit is
 * enabled, starting the project fits its displays to the geometries.
 */
public class PjProject extends PsObject {

	/** Current display of the project, null if none is linked. */
	public PvDisplayIf			m_display;
	/** All displays linked with the project. */
	protected Vector			m_displays			= new Vector();
	/** Geometries and other objects, e.g. keyframes, of the project. */
	protected Vector			m_geometries		= new Vector();
	/** Selected geometry of the project. */
	protected PgGeometryIf		m_selectedGeometry;
	/** Animation of the project, null if none. */
	protected PsAnimation		m_animation;
	/** Viewer running the project. */
	protected transient PvViewerIf	m_viewer;
	/** Parameter information of the applet running the project, {name, type, description} per row. */
	protected String[][]		m_parameter;
	/** Flag whether displays are fitted to the geometries when the project starts. */
	protected boolean			m_bEnabledAutoFit;

	/** Create a project named after its class. */
	public PjProject() {
		// The other constructor leaves the name unset for null, so the simple class name is set
		// afterwards, e.g. "jv.project.PjProject" gives "PjProject"; for a class in the default
		// package lastIndexOf returns -1 and +1 keeps the whole name.
		this(null);
		String className = getClass().getName();
		setName(className.substring(className.lastIndexOf('.')+1));
	}

	/**
	 * Create a project with the given name. Subclasses call init() in their
	 * own constructor once their fields exist.
	 * @param name name of the project
	 */
	public PjProject(String name) {
		super();
		if (name != null)
			setName(name);
		// Set before the class check so subclasses get auto-fit even before their own init() runs.
		m_bEnabledAutoFit = true;
		// A subclass's fields are not yet initialized while this constructor runs, so calling an
		// overridden init() here would see them unset; only the exact class initializes itself.
		if (getClass() == PjProject.class)
			init();
	}

	/** Set the project to its defaults: auto-fit enabled. */
	public void init() {
		super.init();
		m_bEnabledAutoFit = true;
	}

	/**
	 * Start the project. The displays are fitted to the geometries if auto-fit
	 * is enabled, and updated.
	 */
	public void start() {
		// Every display is updated even with auto-fit off, unlike fitDisplays, which updates only
		// where fit() returned true.
		for (int i = 0; i < m_displays.size(); i++) {
			PvDisplayIf display = (PvDisplayIf)m_displays.elementAt(i);
			if (m_bEnabledAutoFit)
				display.fit();
			display.update(display);
		}
	}

	/** Stop the project, i.e. its animation if it is running. */
	public void stop() {
		if (m_animation != null && m_animation.isRunning())
			m_animation.stop();
	}

	/**
	 * Stop the project and release its geometries, displays, animation and
	 * viewer. The geometries stay in the displays; remove them first with
	 * removeGeometries() if they should disappear.
	 */
	public void dispose() {
		// The animation is stopped before its reference is dropped below, since afterwards stop()
		// could no longer reach it.
		stop();
		m_geometries.removeAllElements();
		m_selectedGeometry = null;
		m_displays.removeAllElements();
		m_display = null;
		m_animation = null;
		m_viewer = null;
	}

	/** Set the viewer running the project. */
	public void setViewer(PvViewerIf viewer) {
		m_viewer = viewer;
	}

	/** Set the parameter information of the applet running the project. */
	public void setParameter(String[][] parameter) {
		m_parameter = parameter;
	}

	/** Check whether displays are fitted when the project starts. */
	public boolean isEnabledAutoFit() {
		return m_bEnabledAutoFit;
	}

	/** Enable or disable fitting the displays when the project starts. */
	public void setEnabledAutoFit(boolean flag) {
		m_bEnabledAutoFit = flag;
	}

	/** Fit all displays of the project to their geometries and update them. */
	public void fitDisplays() {
		for (int i = 0; i < m_displays.size(); i++) {
			PvDisplayIf display = (PvDisplayIf)m_displays.elementAt(i);
			// Displays whose fit() returns false are left without an update.
			if (display.fit())
				display.update(display);
		}
	}

	/** Get the current display, null if none. */
	public PvDisplayIf getDisplay() {
		return m_display;
	}

	/**
	 * Link a display with the project and make it the current display. All
	 * geometries of the project are added to it, and the selected geometry is
	 * selected in it.
	 */
	public void setDisplay(PvDisplayIf display) {
		if (display == null) {
			PsDebug.warning("missing display");
			return;
		}
		// Repeated calls for the same display add no duplicate, but the loop below still hands
		// every geometry to it again.
		if (!m_displays.contains(display))
			m_displays.addElement(display);
		m_display = display;
		for (int i = 0; i < m_geometries.size(); i++) {
			// Keyframes and other non-geometry objects never reach a display.
			if (m_geometries.elementAt(i) instanceof PgGeometryIf)
				display.addGeometry((PgGeometryIf)m_geometries.elementAt(i));
		}
		if (m_selectedGeometry != null)
			display.selectGeometry(m_selectedGeometry);
	}

	/** Check whether a display is linked with the project. */
	public boolean hasDisplay(PvDisplayIf display) {
		return m_displays.contains(display);
	}

	/** Make a linked display the current display. */
	public void selectDisplay(PvDisplayIf display) {
		// Only linked displays may become current, which keeps m_display inside m_displays.
		if (!m_displays.contains(display)) {
			PsDebug.warning("display not linked with project = "+getName());
			return;
		}
		m_display = display;
	}

	/**
	 * Unlink a display from the project. Its geometries stay in the display.
	 * If it was the current display, the first remaining display becomes current.
	 */
	public void removeDisplay(PvDisplayIf display) {
		m_displays.removeElement(display);
		// E.g. displays [A, B] with A current: removing A makes B current, and then removing B
		// leaves null.
		if (m_display == display)
			m_display = (m_displays.isEmpty() ? null : (PvDisplayIf)m_displays.firstElement());
	}

	/**
	 * Add a geometry or another object, e.g. a keyframe, to the project.
	 * Geometries are added to all displays of the project.
	 */
	public void addGeometry(PsUpdateIf geom) {
		if (geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}
		// The project list holds each object once, but displays are asked to add it again on every
		// call.
		if (!m_geometries.contains(geom))
			m_geometries.addElement(geom);
		// Non-geometry objects stay only in the project list.
		if (!(geom instanceof PgGeometryIf))
			return;
		for (int i = 0; i < m_displays.size(); i++)
			((PvDisplayIf)m_displays.elementAt(i)).addGeometry((PgGeometryIf)geom);
	}

	/**
	 * Add a geometry to the project and its displays.
	 * @param geom geometry to add
	 * @param bSelect if true the geometry is also selected
	 */
	public void addGeometry(PgGeometry geom, boolean bSelect) {
		// With a null geom this call warns and returns, and selectGeometry then warns again
		// because null is never in the list.
		addGeometry(geom);
		if (bSelect)
			selectGeometry(geom);
	}

	/** Remove a geometry from the project and from all displays of the project. */
	public void removeGeometry(PgGeometry geom) {
		if (geom == null)
			return;
		m_geometries.removeElement(geom);
		if (m_selectedGeometry == geom)
			m_selectedGeometry = null;
		for (int i = 0; i < m_displays.size(); i++) {
			PvDisplayIf display = (PvDisplayIf)m_displays.elementAt(i);
			// Only displays that hold the geometry are changed and redrawn.
			if (display.containsGeometry(geom)) {
				display.removeGeometry(geom);
				display.update(display);
			}
		}
	}

	/** Remove all geometries and other objects of the project, the geometries also from its displays. */
	public void removeGeometries() {
		// The loop works on a copy because removeGeometry and removeElement shrink m_geometries;
		// stepping through the Vector by index would skip the element after each removal.
		Object[] geoms = m_geometries.toArray();
		for (int i = 0; i < geoms.length; i++) {
			// Objects that are not PgGeometry, including PgGeometryIf objects of other classes,
			// take the else branch and are removed from the project only, not from displays.
			if (geoms[i] instanceof PgGeometry)
				removeGeometry((PgGeometry)geoms[i]);
			else
				m_geometries.removeElement(geoms[i]);
		}
		// Cleared here as well because the else branch does not reset the selection.
		m_selectedGeometry = null;
	}

	/** Select a geometry of the project, also in all displays showing it. */
	public void selectGeometry(PgGeometry geom) {
		// The geometry must have been added first; otherwise, and for null, the selection stays as
		// it was.
		if (!m_geometries.contains(geom)) {
			PsDebug.warning("geometry not in project = "+getName());
			return;
		}
		m_selectedGeometry = geom;
		for (int i = 0; i < m_displays.size(); i++) {
			PvDisplayIf display = (PvDisplayIf)m_displays.elementAt(i);
			if (display.containsGeometry(geom))
				display.selectGeometry(geom);
		}
	}

	/** Get the selected geometry, null if none. */
	public PgGeometryIf getGeometry() {
		return m_selectedGeometry;
	}

	/** Get the number of geometries and other objects of the project. */
	public int getNumGeometries() {
		return m_geometries.size();
	}

	/**
	 * Get the geometry at the given position of the project's list.
	 * @return geometry, null if the object there is no geometry
	 */
	public PgGeometryIf getGeometry(int ind) {
		// ind must lie in 0..getNumGeometries()-1, else elementAt throws
		// ArrayIndexOutOfBoundsException.
		Object geom = m_geometries.elementAt(ind);
		return (geom instanceof PgGeometryIf ? (PgGeometryIf)geom : null);
	}

	/** Check whether the project has an animation. */
	public boolean hasAnimation() {
		return m_animation != null;
	}

	/** Get the animation, null if none. */
	public PsAnimation getAnimation() {
		return m_animation;
	}

	/** Set the animation of the project. */
	public void setAnimation(PsAnimation animation) {
		m_animation = animation;
	}
}
