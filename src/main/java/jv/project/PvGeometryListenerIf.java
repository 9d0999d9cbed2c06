package jv.project;

/**
 * Listener informed when geometries are added to, removed from or selected
 * in a display.
 */
public interface PvGeometryListenerIf {

	/** Get the name of the listener. */
	String getName();
	/** A geometry was added to the display. */
	void addGeometry(PgGeometryIf geom);
	/** A geometry was removed from the display. */
	void removeGeometry(PgGeometryIf geom);
	/** A geometry was selected in the display. */
	void selectGeometry(PgGeometryIf geom);
}
