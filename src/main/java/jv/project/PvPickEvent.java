/*
 * Holds the outcome of one pick as plain settable state: the display fills in what it knows
 * through the setters and hands the event to pick listeners, which read it back through the
 * getters. Nothing is computed here, and each getter returns the stored reference itself, so a
 * listener that changes a returned vector changes the event. The index fields start at -1 and the
 * distance at 0, so an index never set reads as no vertex or no element, and a distance never set
 * reads as no hit. The other object fields stay null until set.
 */
package jv.project;

import java.awt.Point;

import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Event describing a pick in a display, sent to pick listeners and returned
 * by PgGeometryIf.intersectionWithLine. It holds the picked geometry, the hit
 * position with its distance along the view ray, the indices of the picked
 * vertex and element (-1 if none), the view ray, the mouse location and, when
 * marking, the mark box in screen and world coordinates.
 */
public class PvPickEvent {

	/** Dimension of the coordinates of the event. */
	protected int				m_dim;
	/** Display in which the pick happened. */
	protected PvDisplayIf		m_source;
	/** Picked geometry, null if nothing was hit. */
	protected PgGeometryIf		m_geometry;
	/** Picked position. */
	protected PdVector			m_vertex;
	/** Index of the picked vertex, -1 if none. */
	protected int				m_vertexInd			= -1;
	/** Index of the picked element or polygon, -1 if none. */
	protected int				m_elementInd		= -1;
	/** Index of the picked edge within the element, -1 if none. */
	protected int				m_elementSubInd		= -1;
	/** Barycentric coordinates of the hit within the element. */
	protected PdBary			m_bary;
	/** Normal at the picked position. */
	protected PdVector			m_normal;
	/** Distance of the hit along the view ray, 0 if nothing was hit. */
	protected double			m_distance;
	/** Base point of the view ray. */
	protected PdVector			m_viewBase;
	/** Direction of the view ray. */
	protected PdVector			m_viewDir;
	/** Mouse location in the display. */
	protected Point				m_location;
	/** Mark box in screen coordinates (x0, y0, x1, y1). */
	protected PiVector			m_markBox;
	/** Corners of the mark box in world coordinates. */
	protected PdVector[]		m_markBoxWorld;

	/**
	 * Create a pick event for coordinates of the given dimension.
	 * @param dim dimension of the picked position
	 */
	public PvPickEvent(int dim) {
		// The dimension is recorded as given; setVertex stores whatever vector it receives, so the
		// held vertex has this dimension only while it is the one allocated below.
		m_dim = dim;
		// Allocating the position up front means getVertex never returns null on a fresh event,
		// e.g. new PvPickEvent(3) holds a three-component vector before any hit is recorded; a
		// caller may fill it in place or replace it with setVertex.
		m_vertex = new PdVector(dim);
	}

	/** Get the display in which the pick happened. */
	public PvDisplayIf getSource() { return m_source; }
	/** Set the display in which the pick happened. */
	public void setSource(PvDisplayIf source) { m_source = source; }
	/** Get the picked geometry, null if nothing was hit. */
	public PgGeometryIf getGeometry() { return m_geometry; }
	/** Set the picked geometry. */
	public void setGeometry(PgGeometryIf geom) { m_geometry = geom; }
	/** Get the picked position. */
	public PdVector getVertex() { return m_vertex; }
	/** Set the picked position. */
	public void setVertex(PdVector vertex) { m_vertex = vertex; }
	/** Get the index of the picked vertex, -1 if none. */
	public int getVertexInd() { return m_vertexInd; }
	/** Set the index of the picked vertex. */
	public void setVertexInd(int ind) { m_vertexInd = ind; }
	/** Get the index of the picked element, -1 if none. */
	public int getElementInd() { return m_elementInd; }
	/** Set the index of the picked element. */
	public void setElementInd(int ind) { m_elementInd = ind; }
	/** Set the index of the picked edge within the element. */
	public void setElementSubInd(int ind) { m_elementSubInd = ind; }
	/** Get the barycentric coordinates of the hit. */
	public PdBary getBary() { return m_bary; }
	/** Set the barycentric coordinates of the hit. */
	public void setBary(PdBary bary) { m_bary = bary; }
	/** Set the normal at the picked position. */
	public void setNormal(PdVector normal) { m_normal = normal; }
	/** Get the distance of the hit along the view ray. */
	public double getDistance() { return m_distance; }
	/** Set the distance of the hit along the view ray. */
	public void setDistance(double dist) { m_distance = dist; }
	/** Set the base point of the view ray. */
	public void setViewBase(PdVector base) { m_viewBase = base; }
	/** Get the direction of the view ray. */
	public PdVector getViewDir() { return m_viewDir; }
	/** Set the direction of the view ray. */
	public void setViewDir(PdVector dir) { m_viewDir = dir; }
	/** Get the mouse location in the display. */
	public Point getLocation() { return m_location; }
	/** Set the mouse location in the display. */
	public void setLocation(Point location) { m_location = location; }
	/** Set the mark box in screen coordinates. */
	public void setMarkBox(PiVector box) { m_markBox = box; }
	/** Get the corners of the mark box in world coordinates. */
	public PdVector[] getMarkBoxWorld() { return m_markBoxWorld; }
	/** Set the corners of the mark box in world coordinates. */
	public void setMarkBoxWorld(PdVector[] box) { m_markBoxWorld = box; }
}
