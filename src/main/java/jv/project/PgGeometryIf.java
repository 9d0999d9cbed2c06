package jv.project;

import java.awt.Image;
import java.awt.Menu;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Interface of all geometries which can be shown in a display. A geometry
 * hands its data to the renderer through paint(PvGeometryIf), answers picks
 * through intersectionWithLine, and is edited through its vertices, elements
 * and polygons. Index based methods return -1, null or false if the geometry
 * has no such data.
 */
public interface PgGeometryIf extends PsUpdateIf {

	/** Register a display in which this geometry is shown. */
	void addDisplay(PvDisplayIf display);
	/** Remove a display from the list of displays showing this geometry. */
	void removeDisplay(PvDisplayIf display);

	/** Set the name of the geometry. */
	void setName(String name);
	/** Get the title of the geometry, may be null. */
	String getTitle();
	/** Get the type of the geometry. */
	int getType();
	/** Get dimension of the vertices, i.e. of the ambient space. */
	int getDimOfVertices();
	/** Check whether the geometry is visible. */
	boolean isVisible();
	/** Show or hide the geometry. */
	void setVisible(boolean flag);
	/** Check whether a panel of the given type (PsObject.HAS_XXX_PANEL) is available. */
	boolean isConfigurable(int type);
	/** Get the panel with given name, create it from the class name plus extension if needed. */
	PsPanel assureInspector(String name, String ext);

	/** Add the method menus of this geometry to the given menu. */
	void fillMethodMenu(Menu menu, PvViewerIf viewer);
	/** Remove all method menus previously added by fillMethodMenu. */
	void removeMethodMenus();

	/** Paint the geometry into the given renderer. */
	void paint(PvGeometryIf renderer);
	/** Set a display state flag of the geometry. */
	void setState(int state, boolean flag);
	/** Set a texture image of the geometry. */
	void setTextureImage(Image image);
	/** Compute intersection of the geometry with a line, null if missed. */
	PvPickEvent intersectionWithLine(PdVector base, PdVector dir);
	/** Get a copy of the geometry mapped by the given matrix. */
	PgGeometryIf reflect(PdMatrix mat, boolean bReflect, boolean bFlip);

	/** Get the model matrix, null if not used. */
	PdMatrix getModelMatrix();
	/** Check whether a model matrix is used. */
	boolean hasModelMatrix();
	/** Set the model matrix, null removes it. */
	void setModelMatrix(PdMatrix mat);
	/** Set the ambient matrix and its inverse, null removes them. */
	void setAmbientMatrix(PdMatrix mat, PdMatrix invMat);
	/** Set the ambient space, e.g. 3 for R3 Euclidean. */
	void setAmbientSpace(int space);
	/** Set the projection from ambient space, e.g. 0 for parallel projection. */
	void setAmbientProjection(int projection);

	/** Get vertex with given index. */
	PdVector getVertex(int ind);
	/** Set vertex with given index. */
	boolean setVertex(int ind, PdVector vertex);
	/** Add a vertex, returns its index or -1. */
	int addVertex(PdVector vertex);
	/** Remove a vertex, returns the index map of the remaining vertices. */
	int[] removeVertex(int ind);
	/** Set a tag of the vertex with given index. */
	void setTagVertex(int ind, int tag);
	/** Clear a tag of the vertex with given index. */
	void clearTagVertex(int ind, int tag);

	/** Get element with given index. */
	PiVector getElement(int ind);
	/** Set element with given index. */
	boolean setElement(int ind, PiVector element);
	/** Add an element, returns its index or -1. */
	int addElement(PiVector element);
	/** Remove an element, returns the index map of the remaining elements. */
	int[] removeElement(int ind);
	/** Set a tag of the element with given index. */
	void setTagElement(int ind, int tag);
	/** Clear a tag of the element with given index. */
	void clearTagElement(int ind, int tag);

	/** Get polygon with given index. */
	PiVector getPolygon(int ind);
	/** Set polygon with given index. */
	boolean setPolygon(int ind, PiVector polygon);
	/** Add a polygon, returns its index or -1. */
	int addPolygon(PiVector polygon);
	/** Remove a polygon, returns the index map of the remaining polygons. */
	int[] removePolygon(int ind);
	/** Set a tag of the polygon with given index. */
	void setTagPolygon(int ind, int tag);
	/** Clear a tag of the polygon with given index. */
	void clearTagPolygon(int ind, int tag);
}
