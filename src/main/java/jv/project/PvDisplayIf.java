package jv.project;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Interface of a display which shows geometries through a camera. A display
 * manages its geometries, the selected geometry, cameras, lights, the mouse
 * modes and the paint flags of the picture. Geometries call update(geometry)
 * on their displays after a change.
 */
public interface PvDisplayIf extends PsUpdateIf {

	/** Initialize the display. */
	void init();
	/** Start the animation thread of the display. */
	void start();
	/** Set the name of the display. */
	void setName(String name);
	/** Set the parent which gets informed about changes. */
	void setParent(PsUpdateIf parent);
	/** Set the viewer the display belongs to. */
	void setViewer(PvViewerIf viewer);
	/** Get the frame containing the display. */
	Frame getFrame();
	/** Set the frame containing the display. */
	void setFrame(Frame frame);
	/** Get the size of the display. */
	Dimension getSize();
	/** Get the graphics context of the display. */
	Graphics getGraphics();
	/** Get the current picture of the display. */
	Image getImage();
	/** Get the info panel of the display. */
	PsPanel getInfoPanel();
	/** Get the camera panel of the display. */
	PsPanel getCameraPanel();
	/** Enable or disable updates of the display. */
	void setEnabledUpdate(boolean flag);
	/** Check whether updates are enabled. */
	boolean isEnabledUpdate();

	/** Add a geometry to the display. */
	boolean addGeometry(PgGeometryIf geom);
	/** Remove a geometry from the display. */
	boolean removeGeometry(PgGeometryIf geom);
	/** Remove all geometries from the display. */
	void removeGeometries();
	/** Check whether the geometry is shown in the display. */
	boolean containsGeometry(PgGeometryIf geom);
	/** Select a geometry of the display as current geometry. */
	boolean selectGeometry(PgGeometryIf geom);
	/** Get the current geometry. */
	PgGeometryIf getSelectedGeometry();
	/** Get all geometries of the display. */
	PgGeometryIf[] getGeometries();
	/** Get the number of geometries of the display. */
	int getNumGeometries();
	/** Set the drawing order of a geometry. */
	void setDrawingOrder(int order, PgGeometryIf geom);

	/** Get the current camera. */
	PvCameraIf getCamera();
	/** Fit the scene into the display. */
	boolean fit();
	/** Enable or disable centering the first geometry. */
	void setAutoCenter(boolean flag);
	/** Get a transformation matrix of the given type. */
	PdMatrix getTransMatrix(int type);
	/** Get the near clipping distance. */
	double getNearClip();
	/** Get the far clipping distance. */
	double getFarClip();
	/** Check whether near and far clipping is enabled. */
	boolean isEnabledClip();
	/** Check whether clipping by bounds is enabled. */
	boolean isEnabledClipBounds();
	/** Get the lights of the display. */
	PvLightIf[] getLights();
	/** Get the lighting model. */
	int getLightingModel();

	/** Get the major mode of the mouse. */
	int getMajorMode();
	/** Set the major mode of the mouse. */
	void setMajorMode(int mode);
	/** Enable or disable selecting geometries by clicking. */
	void setEnabledDirectSelect(boolean flag);
	/** Enable or disable transforming the current geometry only. */
	void setEnabledLocalTransform(boolean flag);
	/** Enable or disable the animation of the display. */
	void setEnabledAnimation(boolean flag);
	/** Set axis and angle of the auto rotation. */
	void setAutoRotation(PdVector axis, double angle);
	/** Advance the auto rotation by one step. */
	boolean incrementAutoRotation();
	/** Add a pick listener. */
	void addPickListener(PvPickListenerIf listener);
	/** Remove a pick listener. */
	boolean removePickListener(PvPickListenerIf listener);
	/** Add a key listener. */
	void addKeyListener(KeyListener listener);
	/** Remove a key listener. */
	void removeKeyListener(KeyListener listener);

	/** Check a paint flag of the display. */
	boolean hasPaintTag(long tag);
	/** Set or clear a paint flag of the display. */
	void setPaintTag(long tag, boolean flag);
	/** Get the background color. */
	Color getBackgroundColor();
	/** Set the background color. */
	void setBackgroundColor(Color color);
	/** Get the background image. */
	Image getBackgroundImage();
	/** Set the file of the background image. */
	void setBackgroundImageFile(String file);
	/** Set how the background image is fitted, 0 center, 1 fit, 2 resize, 3 tile. */
	void setBackgroundImageFit(int mode);
	/** Check whether the background image is shown. */
	boolean isShowingBackgroundImage();
	/** Show or hide the background image. */
	void showBackgroundImage(boolean flag);
	/** Set the file of the foreground image. */
	void setForegroundImageFile(String file);
	/** Set how the foreground image is fitted. */
	void setForegroundImageFit(int mode);
	/** Show or hide the foreground image. */
	void showForegroundImage(boolean flag);
	/** Check whether antialiasing is enabled. */
	boolean isEnabledAntiAlias();
	/** Enable or disable antialiasing. */
	void setEnabledAntiAlias(boolean flag);
	/** Check whether the painter's algorithm is enabled. */
	boolean isEnabledPainters();
	/** Enable or disable the painter's algorithm. */
	void setEnabledPainters(boolean flag);
	/** Check whether the z-buffer is enabled. */
	boolean isEnabledZBuffer();
	/** Enable or disable the z-buffer. */
	void setEnabledZBuffer(boolean flag);
	/** Check whether the axes are shown. */
	boolean isShowingAxes();
	/** Show or hide the axes. */
	void showAxes(boolean flag);
	/** Check whether the bounding box is shown. */
	boolean isShowingBndBox();
	/** Show or hide the bounding box. */
	void showBndBox(boolean flag);
	/** Check whether depth cueing is shown. */
	boolean isShowingDepthcue();
	/** Show or hide depth cueing. */
	void showDepthcue(boolean flag);
	/** Check whether the edge aura is shown. */
	boolean isShowingEdgeAura();
	/** Show or hide the edge aura. */
	void showEdgeAura(boolean flag);
	/** Check whether shared edges are drawn once. */
	boolean isShowingEdgesOnce();
	/** Show or hide the coordinate frame. */
	void showFrame(boolean flag);
	/** Show or hide the title. */
	void showTitle(boolean flag);
}
