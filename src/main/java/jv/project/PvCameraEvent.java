/*
 * Carries the state of one camera pick or drag from a display to its listeners. The constructor
 * sizes the direction and vertex vectors to the world dimension, setCamera replaces the direction
 * with a fresh vector computed from the camera, and setVertex and setLocation keep the references
 * they are given.
 */
package jv.project;

import java.awt.Point;

import jv.vecmath.PdVector;

/**
 * Event sent to camera listeners when the camera of a display was picked or
 * dragged. It holds the display, the camera with its view at the time of the
 * event, the mouse location and the world point under the mouse.
 */
public class PvCameraEvent {

	/** Display whose camera changed. */
	protected PvDisplayIf		m_source;
	/** Camera which changed. */
	protected PvCameraIf			m_camera;
	/** Normalized view direction from camera position to interest. */
	protected PdVector			m_viewDir;
	/** Mouse location in the display. */
	protected Point				m_location;
	/** World point under the mouse. */
	protected PdVector			m_vertex;

	/**
	 * Create a camera event of a display.
	 * @param source display whose camera changed
	 * @param dim dimension of the world coordinates
	 */
	public PvCameraEvent(PvDisplayIf source, int dim) {
		m_source = source;
		// Sized to dim so getViewDir has a vector to return before setCamera is called.
		m_viewDir = new PdVector(dim);
		m_vertex = new PdVector(dim);
	}


	/**
	 * Set the camera and take its current view direction, i.e. the normalized
	 * direction from its position to its interest point.
	 */
	public void setCamera(PvCameraIf camera) {
		m_camera = camera;
		// Interest minus position, e.g. position (0,0,10) and interest (0,0,0) give (0,0,-10),
		// normalized to (0,0,-1); this replaces the vector made in the constructor.
		m_viewDir = PdVector.subNew(camera.getInterest(), camera.getPosition());
		m_viewDir.normalize();
	}

	/** Get the normalized view direction of the camera. */
	public PdVector getViewDir() { return m_viewDir; }
	/** Set the mouse location in the display. */
	public void setLocation(Point location) { m_location = location; }
	/** Set the world point under the mouse. */
	public void setVertex(PdVector vertex) { m_vertex = vertex; }
}
