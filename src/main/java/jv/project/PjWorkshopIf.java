package jv.project;

import jv.object.PsUpdateIf;

/**
 * Interface of a workshop, a tool which works on or creates a geometry in a
 * viewer, e.g. a generator of platonic solids.
 */
public interface PjWorkshopIf extends PsUpdateIf {

	/** Get the geometry of the workshop. */
	PgGeometryIf getGeometry();
	/** Set the viewer the workshop works in. */
	void setViewer(PvViewerIf viewer);
}
