package jv.project;

import jv.vecmath.PdVector;

/**
 * Interface of a camera of a display. A camera looks from its position at its
 * interest point; the view direction, up vector, roll, distance and field of
 * view define the view.
 */
public interface PvCameraIf {

	/**
	 * Names of the camera types, indexed by type: a perspective camera and
	 * orthographic views along the z-axis (x-y plane), the y-axis (x-z plane)
	 * and the x-axis (y-z plane).
	 */
	String[] CAMERA_NAME = { "Perspective", "Top", "Front", "Right" };

	/** Get the position of the camera. */
	PdVector getPosition();
	/** Get the interest point the camera looks at. */
	PdVector getInterest();
	/** Set the interest point. */
	void setInterest(PdVector interest);
	/** Set the view direction. */
	void setViewDir(PdVector dir);
	/** Set the up vector. */
	void setUpVector(PdVector up);
	/** Set the roll angle around the view direction. */
	void setRoll(double roll);
	/** Set the distance from position to interest. */
	void setDist(double dist);
	/** Get the field of view in degrees. */
	double getFieldOfView();
	/** Set the field of view in degrees. */
	void setFieldOfView(double angle);
}
