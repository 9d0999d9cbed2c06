package jv.project;

import jv.vecmath.PdVector;

/**
 * Listener informed about picks in a display: picked and dragged vertices,
 * marked and unmarked vertices, initial points and display positions.
 */
public interface PvPickListenerIf {

	/** Get the name of the listener. */
	String getName();
	/** A vertex of a geometry was picked. */
	void pickVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** A picked vertex of a geometry was dragged to a new position. */
	void dragVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** Vertices inside the mark box of the event were marked. */
	void markVertices(PvPickEvent event);
	/** Vertices inside the mark box of the event were unmarked. */
	void unmarkVertices(PvPickEvent event);
	/** An initial point was picked. */
	void pickInitial(PvPickEvent event);
	/** An initial point is being dragged. */
	void dragInitial(PvPickEvent event);
	/** A display position was picked. */
	void pickDisplay(PvPickEvent event);
	/** A display position is being dragged. */
	void dragDisplay(PvPickEvent event);
}
