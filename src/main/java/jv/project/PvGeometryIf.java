package jv.project;

import java.awt.Color;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Renderer of a geometry. A geometry paints itself by handing its flags,
 * sizes, colors, vertices, elements and polygons to this interface in
 * PgGeometryIf.paint(PvGeometryIf). State numbers are those of the renderer,
 * e.g. 54 show edges, 64 show edge normals, 82 show edge labels, 93 show edge
 * colors.
 */
public interface PvGeometryIf {

	/** Set a display state flag of the renderer. */
	void setState(int state, boolean flag);
	/** Show or hide the geometry. */
	void setVisible(boolean flag);

	/** Set the model matrix of the geometry, null if not used. */
	void setModelMatrix(PdMatrix mat);
	/** Set the ambient matrix and its inverse, null if not used. */
	void setAmbientMatrix(PdMatrix mat, PdMatrix invMat);
	/** Set the ambient space of the geometry. */
	void setAmbientSpace(int space);
	/** Set the projection from ambient space. */
	void setAmbientProjection(int projection);

	/** Set the dimension of the vertices. */
	void setDimOfVertices(int dim);
	/** Set the number of vertices. */
	void setNumVertices(int num);
	/** Set vertex with given index. */
	boolean setVertex(int ind, PdVector vertex);
	/** Set the color of vertex with given index. */
	boolean setVertexColor(int ind, Color color);
	/** Set the normal of vertex with given index. */
	boolean setVertexNormal(int ind, PdVector normal);
	/** Set the color of all vertices without individual color. */
	void setGlobalVertexColor(Color color);

	/** Set the number of vertices per element. */
	void setDimOfElements(int dim);
	/** Set the number of elements. */
	void setNumElements(int num);
	/** Set element with given index. */
	boolean setElement(int ind, PiVector element);
	/** Set the color of element with given index. */
	boolean setElementColor(int ind, Color color);
	/** Set the normal of element with given index. */
	boolean setElementNormal(int ind, PdVector normal);
	/** Set the color of all elements without individual color. */
	void setGlobalElementColor(Color color);

	/** Set the number of vertices per polygon. */
	void setDimOfPolygons(int dim);
	/** Set the number of polygons. */
	void setNumPolygons(int num);
	/** Set all polygons. */
	void setPolygons(PiVector[] polygons);
	/** Set the individual colors of the polygons. */
	void setPolygonColors(Color[] colors);
	/** Set the individual normals of the polygons. */
	void setPolygonNormals(PdVector[] normals);
	/** Set the color of all polygons without individual color. */
	void setGlobalPolygonColor(Color color);
	/** Set the color of tagged polygons. */
	void setGlobalPolygonTagColor(Color color);
	/** Set the thickness of polygons. */
	void setGlobalPolygonSize(double size);
	/** Set the color of polygon normals. */
	void setGlobalPolygonNormalColor(Color color);
	/** Set the length of polygon normals. */
	void setGlobalPolygonNormalLength(double length);
	/** Set the thickness of polygon normals. */
	void setGlobalPolygonNormalSize(double size);
}
