package jv.project;

/**
 * Listener informed when the camera of a display is picked or dragged.
 */
public interface PvCameraListenerIf {

	/** Get the name of the listener. */
	String getName();
	/** Camera was picked or changed. */
	void pickCamera(PvCameraEvent event);
	/** Camera is being dragged. */
	void dragCamera(PvCameraEvent event);
}
