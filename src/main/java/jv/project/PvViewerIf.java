package jv.project;

import java.applet.Applet;
import java.awt.Frame;

import jv.object.PsViewerIf;

/**
 * Interface of the viewer which manages displays, frames, dialogs and the
 * current geometry of an applet or application.
 */
public interface PvViewerIf extends PsViewerIf {

	/** Get the applet of the viewer, null in an application without applet. */
	Applet getApplet();
	/** Get the main frame of the viewer. */
	Frame getFrame();
	/** Get the current display, creating one if missing. */
	PvDisplayIf getDisplay();
	/** Check whether the display belongs to the viewer. */
	boolean hasDisplay(PvDisplayIf display);
	/** Make a display the current display. */
	boolean selectDisplay(PvDisplayIf display);
	/** Remove a display and its frame. */
	boolean removeDisplay(PvDisplayIf display);
	/** Open a new display in a new frame, returns its name. */
	String newDisplay();
	/** Create a new display with given name, optionally in a frame and selected. */
	PvDisplayIf newDisplay(String name, boolean bFrame, boolean bSelect);
	/** Set the current geometry, e.g. after it was selected in a display. */
	void setGeometry(PgGeometryIf geom);
	/** Show the dialog with given id. */
	boolean showDialog(int id);
	/** Stop the viewer and release all windows. */
	void destroy();
}
