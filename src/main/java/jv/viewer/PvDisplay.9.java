package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdMatrix;
import jv.vecmath.PiVector;

public final class PvDisplay extends Canvas
                             implements PvDisplayIf, Runnable, 
                             KeyListener, MouseListener,	MouseMotionListener,
                             ActionListener, Serializable {

	/** file name of current background image */
	public String m_backgroundImageFile;

	/** enable/disable update. true=update, false=no updates */
	protected boolean m_bIsEnabledUpdate = true;


	/** lights (see PvLight for details about a light) */
	protected Hashtable m_light;

	/** current selected light. */
	protected PvLight m_currentLight;

	/** panel to control the light attributes. */
	protected transient PsPanel m_lightPanel = null;

	/** A hashtable where the cameras are registered */
	protected Hashtable m_camera;

	/** The current camera to use */
	protected PvCamera m_currentCamera;

	/** panel to control the camera attributes */
	protected transient PsPanel m_cameraPanel = null;

	/** panel to display information to the current geometry */
	protected transient PsPanel	m_infoPanel = null;

	/** Scene geometries */
	protected PvScene m_scene;

	/**	one current geometry */
	protected PvGeometry m_currentGeom;

	/**	one current geometry */
	protected PgGeometryIf m_geomIf;

	/** Hashtable of geometries storing references to non-scene geometries */
	protected Hashtable	m_specialGeom;

	/** Geom for the coordinate frame */
	protected PgJvxSrc m_coordFrame;

	/** Labels for coordinate frame. */
	protected String[] m_coordFrameLabels = new String [] {"X", "Y", "Z", "T", "U", "V", "W"};

	/** mode the display is in */
	protected int m_mode = 0;

	/** model view coordinates */
	protected PvModelCamera m_modelCamera;

	/** current ambient dimension */
	protected int m_ambientDim;

	/** ambient space mode */
	protected int m_ambientSpace = 3;

	/** ambient space projection mode */
	protected int m_ambientProj = 0;

	// --------------------- Rendering --------------------------

	/** off screen image */
	protected transient Image m_imageOff;

	/** screen height and width */
	protected int m_nHeight = -1;
	protected int m_nWidth = -1;

    /** height of visualization panel */
    protected PuInteger m_height;

    /** width of visualization panel */
    protected PuInteger m_width;

	/** off screen width  and height */
	protected int m_widthOff = -1,
				   m_heightOff = -1;

	/** height and width of the pick image */
	protected int m_heightPick;
	protected int m_widthPick;

	/**
	 * Default camera of this display.
	 */
	protected int m_cameraDefault;

	/** Foregroundcolor. */
	protected PdColor m_foregroundColor;
    
    /** Backgroundcolor. */
    protected PdColor m_backgroundColor;

    /** Saved state of anti aliasing. */
    private boolean m_bSaveEnableAntiAlias;


	//------------------------- flags and variables --------------------

	/** flag to indicate if we are in the paint method or not */
	protected boolean m_bDrawing = false;

	/** sleep time inbetween scene updates. */
    protected PuInteger m_sleep;

	// -----------------------------------------------------
	// variables necessary for anti aliasing

	/** pixels and memory image source for anti aliased image */
	private transient PiVector m_pixAA;
	private transient MemoryImageSource m_misAA;
	private transient Image m_image;

	/**
	 * offFac, when smoothing is activated, then 2 otherwise 1.
	 * 1: off screen image has same dimension as the real screen
	 * 2: off screen image is twice as large in the dimensions as the real screen
	 */
	protected int m_offFac = 1;

	private transient Graphics m_gOff;

	// ------------------------------------------------------------
	// Some stuff for a bounding box

	/** Color of the bounding box. */
	protected Color m_bndBoxColor;

	/** The relative size of the bounding box */
	protected double m_bndBoxSize;

	/** Variable for bounding box minimum. */
	protected PuDouble [] m_clipBoundMin;

	/** Variable for bounding box maximum. */
	protected PuDouble [] m_clipBoundMax;

   	/** Geometry showing the camera position. */
	PgJvxSrc m_cam;

	/** axes for the geometries of current scene/display. */
	protected PgAxes m_axes;

	/** array of all displays for multiple view mode. */
	protected transient PvDisplay[] m_allDisp;

/**
 * remove all objects from the current scene.
 */
public void removeGeometries()  {
	// The other views are cleared and updated first; this display is cleared last. The != check
	// keeps this display from being cleared twice. The loop assumes m_allDisp has 4 entries.
	if (isShowingAllViews()) { for (int i=0; i<4; i++) {
		if (m_allDisp[i]!=this)	{
			m_allDisp[i].removeGeometriesDoIt();
			m_allDisp[i].update(m_allDisp[i]);
		}
	}}
	removeGeometriesDoIt();
}
/**
 * Get the current selected camera of this display.
 */
public PvCameraIf getCamera() {
	return m_currentCamera;
}	
/**
 * Retrieve the camera with the given index.
 * @param cam the camera type, an index into PvCameraIf.CAMERA_NAME
 */
public PvCameraIf getCamera(int cam)
{
	// An out-of-range index falls back to the current camera. An index in range may still give
	// null if that camera was never added.
	if (cam>=0 && PvCameraIf.CAMERA_NAME.length>cam)
		return	(PvCamera)
				m_camera.get(PvCameraIf.CAMERA_NAME[cam]);
	PsDebug.warning("camera type out of range = "+cam);
	return m_currentCamera;
}
/**
 * Select the camera to view the scene.
 * Change the current camera of this display 
 * if the camera  is part of the cameras for this display.
 * @param cam the camera type to use
 */
public boolean	selectCamera(int cam)   {
	if (cam>=0 && PvCameraIf.CAMERA_NAME.length>cam)	{
		boolean bNew = false;
		// Cameras are created lazily on first selection and registered under their CAMERA_NAME
		// entry.
		if (getCamera(cam)==null)	{
			bNew = true;
			addCamera(PvCameraIf.CAMERA_NAME[cam], new PvCamera(this, cam));
		}
		m_currentCamera = (PvCamera)getCamera(cam);
		m_currentCamera.setEnabledBoxRatio(isEnabledBoxRatio());
		m_currentCamera.setBoxRatio(getBoxRatio());
		// The camera takes the current off screen and pick image sizes, so its buffers match the
		// display before the next paint.
		m_currentCamera.resizeImage(m_widthOff, m_heightOff);
		m_currentCamera.resizeImagePick(m_widthPick, m_heightPick);
		m_currentCamera.setMode(m_mode);

		// update the model view matrix
		if (getTransformationMode() != 0)   {
			m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
			m_modelCamera.setProjectionMode(cam);
		}

		// Only a newly created camera is fitted and centered. A previously used camera keeps its
		// view and saved defaults.
		if (bNew)	{   // fit the scene into the display
			fit();
			center();
			saveCameraDefaults();
		}
		if (m_cameraPanel!=null)	{
			if (!m_currentCamera.hasInspector("Info"))
				m_currentCamera.addInspector("Info",  m_cameraPanel);
			else	{
				m_cameraPanel.setParent(m_currentCamera);
				m_cameraPanel.update(m_currentCamera);
			}
		}
		updateCameraListener(101);

		m_cameraDefault	 = cam;
		if (hasAxes())
			m_axes.setCameraType(cam);

		return true;
	}
	return false;
}
/**
 * Get name for coordinrate frame of given index.
 */
public String getFrameLabel(int index)	{
	if (index<0 || index>=m_coordFrameLabels.length)	{
		PsDebug.warning("wrong index="+index);
		return null;
	}
	return m_coordFrameLabels[index];
}
/**
 * Set names for coordinate frame.
 */
public void setFrameLabel(int index, String label)	{
	if (index<0 || index>=m_coordFrameLabels.length)	{
		PsDebug.warning("wrong index="+index);
		return;
	}
	// A null label is rejected so the frame labels never contain null.
	if (label==null)	{
		PsDebug.warning("label==null, ignoring");
		return;
	}
	m_coordFrameLabels[index] = label;
	// The coordinate frame is rebuilt only if it exists; otherwise the new label is used when it
	// is created.
	if (m_coordFrame!=null)	{
		updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
		m_coordFrame.update(null);
	}
}
/** states if camera position should be shown.
 */
public boolean isShowingCamera()	{
	return hasPaintTag(34359738368L);
}
/** Show the camera position as a mini viewport.
 */
public void showCamera(boolean bShow)	{
	// The early return keeps repeated calls from adding the camera geometry twice.
	if (bShow == isShowingCamera())
		return;
	setPaintTag(34359738368L, bShow);
	if (bShow)	{
		if (!m_specialGeom.containsKey("camera position"))	{
			PgJvxSrc cam = new PgJvxSrc();
			cam.setType(32);
			cam.setDimOfVertices(3);
			cam.setName(PsConfig.getMessage(15027));
			cam.showPolygons(true);
			cam.setGlobalPolygonSize(m_bndBoxSize);
			cam.setGlobalPolygonColor(Color.green.darker());
			cam.showElements(false);
			cam.showEdges(true);
			cam.setGlobalEdgeSize(m_bndBoxSize);
			cam.setGlobalEdgeColor(m_bndBoxColor);
			cam.setDimOfVertices(3);
			// Vertices 0 to 7 form the five quadrilateral elements, and vertex 8 joins 9 and 10 as
			// two segments. The geometry needs all 11 vertices before these indices are valid.
			cam.setNumVertices(11);
			cam.setDimOfPolygons(2);
			cam.setNumPolygons(2);
			cam.getPolygon(0).set(8,9);
			cam.getPolygon(1).set(8,10);
			cam.setDimOfElements(4);
			cam.setNumElements(5);
			cam.getElement(0).set(0,1,2,3);
			cam.getElement(1).set(1,0,4,5);
			cam.getElement(2).set(2,1,5,6);
			cam.getElement(3).set(3,2,6,7);
			cam.getElement(4).set(0,3,7,4);
			m_cam = cam;
			this.addGeometry(cam, 1, true);
			PvGeometry geom = m_scene.getGeometry(cam);
			// Clipping is turned off so the camera marker stays visible even outside the clip
			// bounds.
			geom.m_bIsClippable = false;
		}
		recomputeCamera();
		updateTransMatrix(true);
	}	else	{
		// Both the registered special geometry and m_cam are removed, covering either way the
		// marker was stored.
		if (m_specialGeom.containsKey("camera position"))	{
			PgGeometryIf geom = 
				(PgGeometryIf)m_specialGeom.get("camera position");
			removeGeometry(geom);
			m_specialGeom.remove("camera position");
		}
		if (m_cam!=null)	{
			removeGeometry(m_cam);
			m_cam = null;
		}
	}
	update(this);
}
/**
 * Method to duplicate geometry from current display to given display.
 */
protected void configure(PvDisplayIf disp)	{
	PgGeometryIf geom[];
	geom = (PgGeometryIf[])getGeometries();
	if (geom!=null)	{
		for (int i=0; i<geom.length; i++)
			disp.addGeometry(geom[i]);
		PgGeometryIf geomSel = getSelectedGeometry();
		if (geomSel!=null && disp.containsGeometry(geomSel))
			disp.selectGeometry(geomSel);
	}
	PvDisplayOption opt = new PvDisplayOption();
	opt.setOptions(this);
	// Options are copied from this display, but the target keeps its own window position and size.
	opt.setWindowPosition(null);		// Do not force to display at same location.
	opt.setWindowSize(null);			// Do not force to display with same size.
	opt.configure(disp);
}
/**
 * Check if axes for geometries of current scene are created.
 */
public boolean hasAxes()	{
	if (m_axes==null)
		return false;
	else return true;
}
/** Check, if we are in the box ratio mode.
 */
public boolean isEnabledBoxRatio()	{
	return hasPaintTag(8589934592L);
}
/** Get current current ambient dimension.
 */
protected int getAmbientDim()	{
	return m_ambientDim;
}
/** Get fitmode of background image.
 */
public int getImageFitMode()	{
	return getBackgroundImageFit();
}
/**
 * Set fitmode of background image.
 */
public void setImageFitMode(int mode)	{
	setBackgroundImageFit(mode);
}
/** Get the array of lights.
 */
public PvLightIf[] getLights()	{
	if (m_light==null)
		return null;
	// The array order follows Hashtable enumeration and is not guaranteed.
	PvLightIf[]	lights = new PvLightIf[m_light.size()];
	int count = 0;
    Enumeration lightEnum = m_light.elements();
    while (lightEnum.hasMoreElements()) {
		lights[count] = (PvLightIf)lightEnum.nextElement();
		// project the direction into the camera coords
		((PvLight)lights[count]).project();
		count++;
	}
	return lights;
}
/** Update newly rendered off screen buffer to MIS using anti aliasing.
 */
protected void updateMIS_aa(Graphics graphics)	{
    // Prepare the pixels for faster rendering in the MemoryImageSource
    if ((m_nWidth>=0) && (m_nHeight>=0) && 
    			(m_pixAA!=null) && (m_pixAA.getSize()==m_nWidth*m_nHeight))	{
    	int[] source = PsImage.getPixels(m_imageOff);
    	if (source==null)
    		return;
    	// This guards every source index below against reading past the off screen pixels.
    	if (source.length!=m_widthOff*m_heightOff)
    		return;
    	int[] target = m_pixAA.m_data;
    	int sourceBase;
    	int r, g, b;
    	int k = 0;
		if (false)	{	// 2x2 box filter, not in use
			sourceBase = 0;
	    	for (int i=0; i<m_heightOff; i+=m_offFac)	{
				for (int j=0; j<m_widthOff; j+=m_offFac)	{
					r = (source[sourceBase+j]>>16)&0xff;
					g = (source[sourceBase+j]>>8)&0xff;
					b = (source[sourceBase+j])&0xff;
					r += (source[sourceBase+j+1]>>16)&0xff;
					g += (source[sourceBase+j+1]>>8)&0xff;
					b += (source[sourceBase+j+1])&0xff;
					r += (source[sourceBase+m_widthOff+j]>>16)&0xff;
					g += (source[sourceBase+m_widthOff+j]>>8)&0xff;
					b += (source[sourceBase+m_widthOff+j])&0xff;
					r += (source[sourceBase+m_widthOff+j+1]>>16)&0xff;
					g += (source[sourceBase+m_widthOff+j+1]>>8)&0xff;
					b += (source[sourceBase+m_widthOff+j+1])&0xff;
					target[k++] = 0xff000000 + (((r>>2)&0xff)<<16) + (((g>>2)&0xff)<<8) + (b>>2);
				}
				sourceBase += 2*m_widthOff;
			}
		}	else	{
			// 3x3 filter with weights 1-2-1 in each direction
			int rowStep = 2*m_widthOff;
			sourceBase = 0;
	    	// Each output pixel is a 3x3 weighted sum of source pixels with weights 1-2-1 per
	    	// axis. The weights total 16 (4 corners x1, 4 edges x2, center x4), so the >>4 below
	    	// divides by 16. The largest channel sum is 255*16 = 4080, which never overflows.
	    	for (int i=0; i<m_heightOff-2; i+=m_offFac)	{
				for (int j=0; j<m_widthOff-2; j+=m_offFac) {
					// corners, weight 1
					r = (source[sourceBase+j]>>16)&0xff;
					g = (source[sourceBase+j]>>8)&0xff;
					b = (source[sourceBase+j])&0xff;
					r += (source[sourceBase+j+2]>>16)&0xff;
					g += (source[sourceBase+j+2]>>8)&0xff;
					b += (source[sourceBase+j+2])&0xff;
					r += (source[sourceBase+rowStep+j]>>16)&0xff;
					g += (source[sourceBase+rowStep+j]>>8)&0xff;
					b += (source[sourceBase+rowStep+j])&0xff;
					r += (source[sourceBase+rowStep+j+2]>>16)&0xff;
					g += (source[sourceBase+rowStep+j+2]>>8)&0xff;
					b += (source[sourceBase+rowStep+j+2])&0xff;
					// edge neighbours, weight 2
					r += ((source[sourceBase+j+1]>>16)&0xff)<<1;
					g += ((source[sourceBase+j+1]>>8)&0xff)<<1;
					b += ((source[sourceBase+j+1])&0xff)<<1;
					r += ((source[sourceBase+m_widthOff+j]>>16)&0xff)<<1;
					g += ((source[sourceBase+m_widthOff+j]>>8)&0xff)<<1;
					b += ((source[sourceBase+m_widthOff+j])&0xff)<<1;
					r += ((source[sourceBase+m_widthOff+j+2]>>16)&0xff)<<1;
					g += ((source[sourceBase+m_widthOff+j+2]>>8)&0xff)<<1;
					b += ((source[sourceBase+m_widthOff+j+2])&0xff)<<1;
					r += ((source[sourceBase+rowStep+j+1]>>16)&0xff)<<1;
					g += ((source[sourceBase+rowStep+j+1]>>8)&0xff)<<1;
					b += ((source[sourceBase+rowStep+j+1])&0xff)<<1;
					// center, weight 4
					r += ((source[sourceBase+m_widthOff+j+1]>>16)&0xff)<<2;
					g += ((source[sourceBase+m_widthOff+j+1]>>8)&0xff)<<2;
					b += ((source[sourceBase+m_widthOff+j+1])&0xff)<<2;
					// 0xff000000 makes every output pixel fully opaque.
					target[k++] = 0xff000000 + (((r>>4)&0xff)<<16) + (((g>>4)&0xff)<<8) + (b>>4);
				}
				// The filter loop produces one pixel fewer than the screen width, so the last
				// column is copied unfiltered. For example, with m_nWidth=3 and m_widthOff=6, j=0
				// and j=2 give two pixels and this copy gives the third.
				target[k++] = source[sourceBase+rowStep-1];
				sourceBase += rowStep;
			}
			// After the row loop, sourceBase points at the second-to-last source row; adding one
			// row width reaches the last source row. That row's odd pixels fill the final screen
			// row, which the filter cannot center on.
			sourceBase += m_widthOff;
			for (int j=1; j<m_widthOff; j+=m_offFac)	{
				target[k++] = source[sourceBase+j];
			}
		}
        m_misAA.newPixels();
	}
}
/**
 * Update the display after a change of the given object and repaint it.
 *
 * @param obj   the object that has changed.
 * @return      always returns true.
 */

public boolean update(Object obj) {
	// prevent display updates if update disabled.
	if (!isEnabledUpdate())
		return true;
	// do nothing if thread responded with update
    if (obj == m_sleep)
		return true;

	PvGeometry[] containers = getAllGeometryContainers();
	
	//--- first check if obj is a geometry
	
	// go through list of scene geometries
	if (containers != null && containers.length > 0)   {
		// go through the list of scene geometries
		for (int i = 0; i < containers.length; i++)  {
			// an update of a geometry arrives
			if (containers[i].getGeometry() == obj)   {
				// update the info panel if it is present
				if (m_infoPanel != null && m_infoPanel.isShowing())
					m_infoPanel.update(this);

				// The scene is locked while the container and the derived display state change.
				// This keeps the scene from being read half-updated.
				synchronized (m_scene)   {
					containers[i].update(obj);

					// updated geometry is the current geometry
					if (m_currentGeom == containers[i])   {
						if (m_geomIf == null)
							setFrameTitle(null);
						else
							setFrameTitle(m_geomIf.getName());
						// update Ambient space if geometry has changed
						if (m_currentGeom.getAmbientSpace() != m_ambientSpace)    {
							setAmbientSpace(m_currentGeom.getAmbientSpace());
						}
						// update Ambient projection if geometry has changed
						if (m_currentGeom.getAmbientProjection() != m_ambientProj)   {
							setAmbientProjection(m_currentGeom.getAmbientProjection());
						}
						// update model matrix if mode is ModelMatrix
						if (getTransformationMode() == 1)    {
							if (m_currentGeom.hasModelMatrix())
								m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
							else
								setTransformationMode(0);
							updateTransMatrix(true);
						}
						// update ambient matrix if mode is AmbientMatrix
						if (getTransformationMode() == 2)   {
							if (m_currentGeom.hasAmbientMatrix())
								m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),
                                                               m_currentGeom.getAmbientInvMatrix());
							else
								setTransformationMode(0);
							updateTransMatrix(true);
						}
						if (m_cameraPanel != null && m_cameraPanel.isShowing())     {
							m_cameraPanel.update(m_currentCamera);
						}
						// recompute axes if shown
                		if (isShowingAxes() && !m_specialGeom.contains(obj))   {
                    		recomputeAxes();
                		}
                		// recompute bounding box if shown
                		if (isShowingBndBox() && !m_specialGeom.contains(obj))   {
                    		recomputeBndBox();
                		}
					}	// Is current geometry.
					m_scene.update(containers[i]);
					// Containers are matched by identity, and only the first match is updated.
					break;
				}
			}
		}	// for all containers
	}
	
	//--- check if obj is initiator of update else
	
	// check if obj was display itself, notify info panel
	checkIfZBufferIsRequired();
	if (obj == this)   {
		if (m_infoPanel != null && m_infoPanel.isShowing())
			m_infoPanel.update(this);
		else if (m_lightPanel != null && m_lightPanel.isShowing())
			m_lightPanel.update(m_currentLight);
	}
	
	// check if obj == infoPanel, then ignore
	else if (obj == m_infoPanel) {
		// do nothing
	}
		
	// check if camera was changed from panel
	else if (obj == m_currentCamera) {
		// notify listeners
		updateCameraListener(101);
	}

	// check if obj was one of the lights
	else if (obj == m_currentLight) {
		// Nothing to do: display will be redrawn and update of light
	}

	// check if obj was background or foreground color
	else if (obj == m_backgroundColor || obj == m_foregroundColor)   {
		// Nothing to do: display will be redrawn.
	}

	// check if height or width of canvas has been changed
	else if (obj == m_height || obj == m_width)   {
		setSizeWithinFrame(m_width.getValue(), m_height.getValue());
	}
	
	// check if clip bound properties changed from an external Panel.
	else if (m_clipBoundMin != null)   {
		boolean bAxesUpdate = false;
		// go through the list of clip boundaries looking for the one being updated
		for (int i = 0; i < 3; i++)   {
			// update minimum of clip boundary, need also to update maximum
			if (obj == m_clipBoundMin[i])   {
				bAxesUpdate = true;
				// if minimum is larger than maximum, set maximum equal to minimum
				if (m_clipBoundMin[i].getValue() > 
						m_clipBoundMax[i].getValue())
					m_clipBoundMax[i].setValue(m_clipBoundMin[i].getValue());
				break;
			}
			// update maximum of camera boundary, need to update minimum also
			else if (obj == m_clipBoundMax[i])   {
				bAxesUpdate = true;
				// if maximum is smaller than minimum, set minimum equal to maximum
				if (m_clipBoundMax[i].getValue() < 
						m_clipBoundMin[i].getValue())
					m_clipBoundMin[i].setValue(m_clipBoundMax[i].getValue());
				break;
			}
		}
		if (bAxesUpdate)   {
			if (isShowingAxes())
				recomputeAxes();

			if (isShowingBndBox())   
				recomputeBndBox();
		}
	}
	
	repaint();
	return true;
}
/**
 * Check if updates of the display are enabled.
 */
public boolean isEnabledUpdate()	{
	return m_bIsEnabledUpdate;
}
/**
 * paint display on this canvas but use an off screen buffer, if double buffering is enabled.
 * @param g   graphics context to draw upon.
 */
public void update(Graphics g)	{
	// The g==null check stops drawing into a null context. A bare null literal here would be
	// ambiguous with update(Object), so a null reaching this method was typed as Graphics.
	if (g==null)	{
		PsDebug.error("Casting required in "+
						"PvDisplay.update((Object)null) when calling with null argument.");
		return;
	}
	// paint only if paint tag 1 is set
	if (!hasPaintTag(1L))
		return;
	
	// m_bDrawing is set only while painting, so other code can tell whether a paint is in
	// progress.
	m_bDrawing = true;
	if (resizeImage() == true)   {
	    if (isEnabledDoubleBuffer() || isEnabledAntiAlias())   {
			paintGeom(m_gOff);									// Paint geometry to off screen.
			// draw the result to the screen
			// MIS instead of off screen will produce anti aliased view.
			if (isEnabledAntiAlias() && !hasPaintTag(8L))
				updateMIS_aa(g);
			if (m_image != null && !isEnabledExternalRendering())
				g.drawImage(m_image, 0, 0, null);
			// draw a border if anti aliasing is on
			if (isEnabledAntiAlias() && !hasPaintTag(8L) && 
								hasPaintTag(4L))   {
				PsPanel.drawBorder(g, 2, new Rectangle(0,0,m_widthOff,m_heightOff));
			}
		}	else	{
		   	paintGeom(g);
	    }
	}
	m_bDrawing = false;
}
/**
 * Get the transformation matrices.
 * @param type    matrix selector to get modelView, projection, view matrices.
 * @return   the resulting transformation matrix into world coordinates.
 */
public PdMatrix getTransMatrix(int type)	{
	// The type values are single bits; 0 and 1 both select m_trans, and 16 and 32 both select
	// m_transInv. The camera's matrix objects are returned directly, so changing them changes the
	// camera.
	switch (type)	{
	case 0:
		return m_currentCamera.m_trans;
	case 1:
		return m_currentCamera.m_trans;
	case 2:
		return m_currentCamera.m_proj;
	case 4:
		return m_currentCamera.m_view;
	case 8:
		// The model and ambient matrices return null when no model camera exists.
		if (m_modelCamera!=null)
			return m_modelCamera.getModelMatrix();
		else	return null;
	case 16:
		return m_currentCamera.m_transInv;
	case 32:
		return m_currentCamera.m_transInv;
	case 64:
		return m_currentCamera.m_projInv;
	case 128:
		return m_currentCamera.m_viewInv;
	case 256:
		if (m_modelCamera!=null)
			return m_modelCamera.getModelInvMatrix();
		else	return null;
	case 512:
		if (m_modelCamera!=null)
			return m_modelCamera.getAmbientMatrix();
		else	return null;
	case 1024:
		if (m_modelCamera!=null)
			return m_modelCamera.getAmbientInvMatrix();
		else	return null;
	default:
		PsDebug.warning("unknown matrix type.");
	}
	return null;
}
/**
 * Set the transformation matrices.
 *
 * @param type    matrix selector to set modelView, projection, view matrices.
 * @param trans   the resulting transformation matrix into world coordinates.
 */
public void setTransMatrix(int type, PdMatrix trans)	{
	if (m_currentCamera==null)
		return;
	// Listeners are notified after every set, even if the matrix is unchanged.
	m_currentCamera.setTransMatrix(type,trans);
	updateCameraListener(101);
}

/** Returns if the title of window is shown.
 */
public boolean isShowingTitle()	{
	return hasPaintTag(2147483648L);
}
/** Set flag if window titel is shown.
 */
public void showTitle(boolean bShow)	{
	setPaintTag(2147483648L, bShow);
}
/** Get file name of current background image.
 */
public String getBackgroundImageFile()	{
	return m_backgroundImageFile;
}
/** Set a new background image.
 * @see #setBackgroundImage(Image)
 * @see #setBackgroundImageFit(int)
 */
public void setBackgroundImageFile(String file)	{
	// prevent reloading same file
	if ( (m_backgroundImageFile == null && file == null)  ||
		 (m_backgroundImageFile != null && 
	      file != null && m_backgroundImageFile.equals(file)) )
		return;
	if (file == null)
		setBackgroundImage((Image)null);
	else   {
		// only try to load image if shown, to speed up loading 
		Image image = null;
		// If the background image is hidden, nothing is loaded but the file name is still
		// recorded.
		if (isShowingBackgroundImage())   {
			image = loadImage(this, file);
			// A failed load returns before the name is stored, so a later call with the same file
			// tries again.
			if (image == null)
				return;
		}
		setBackgroundImage(image);
	}
	m_backgroundImageFile = file;
}
/** Enable/disable anti aliasing.
 * If anti aliasing is activated the canvas is forced to be
 * double buffered just as well.
 * @param   bOn flag states if anti aliasing should be enabled.
 */
public void setEnabledAntiAlias(boolean bOn)	{
	setPaintTag(64L, bOn);
	// The requested state is also kept separately from the paint tag.
	m_bSaveEnableAntiAlias = bOn;
	// off screen factor is 2 when anti aliasing, else 1
	if (bOn)
		m_offFac = 2;
	else	{
		// With anti aliasing off, the filter buffers are released, and the off screen image has
		// the screen's size.
		m_offFac = 1;
		m_pixAA	= null;
		m_misAA = null;
	}
	// reinitialize objects dependent on off screen factor
	resizeFonts();
	resizeImageOff();
	resizeImageAA();
}
}
