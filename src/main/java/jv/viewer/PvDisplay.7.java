package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * class PvDisplay allows to display geometries in 2D and 3D.
 * 
 * @see jv.object.PsMainFrame
 */
public final class PvDisplay extends Canvas implements PvDisplayIf, Runnable, KeyListener, MouseListener, 
																MouseMotionListener, ActionListener, Serializable {
	// Instance Variables
    protected boolean			m_bMouseInside = false;			// mouse cursor inside display
	protected String			m_name;							// name of display
	private	  int				m_nameLength;					// lengte van de naam
	private	  Font				m_nameFont;						// font voor naam van display
	protected boolean			m_bIsEnabledUpdate 		= true;		// flag for enabled update in display

    private   transient Applet	m_applet;						// applet
	protected transient PsUpdateIf	m_parent;					// parent, either applet or frame
    protected transient PvViewerIf	m_viewer;					// viewer

	protected int LIGHTING_MODEL = 0;							// lighting model
	protected Hashtable			m_light;						// set of lights in scene, keyed by name
	protected PvLight			m_currentLight;					// current light source
	protected transient PsPanel	m_lightPanel = null;			// panel for light source management
	protected PvCamera			m_currentCamera;				// pointer to current active camera
	protected transient PsPanel	m_infoPanel = null;				// panel for display management

	protected PvScene			m_scene;						// scene to be displayed (contains geometries)
    protected PvGeometry        m_currentGeom;                  // currently selected geometry
	protected PgGeometryIf      m_geomIf;                       // currently selected geometry interface
	protected Hashtable			m_specialGeom;					// geometry objects involved in event handling,
																// e.g. axes and lights.
 	protected PvModelCamera 	m_modelCamera;					// pointer to the currentModel camera
	protected int				m_ambientDim;					// dimension of the ambient space
	protected int				m_ambientSpace = 3;				// current ambient space

	protected transient Vector	m_geometryListener;				// registered geometry listeners
	protected transient Vector	m_pickListener;					// registered pick listeners

	protected int				m_backgroundImageFit;			// code of image fit background
	protected boolean			m_bEnableTag;					// geometry tags for display enabled

    protected transient Thread  m_thread;                       // thread producing animation
    protected boolean           m_bDrawing           = false;   // drawing flag
	protected PuInteger			m_sleep;						// thread parameter
	protected boolean           m_bFpsEnabled		 = false;	// show frames per second

    private   long              m_period        = 2;			// wieviel zeit in Sekunden für eine Messung
    private   int               m_pCount;

	protected transient MenuItem[]		m_menuItem;			// figure menu

	protected PdVector			m_boxRatio;						// maximal box aspect ratios in display
	protected int				m_defClipBoundsType = 0;		// default bound type for clipping
	protected int				m_clipBoundsType;				// used bound type for clipping

	protected PgAxes			m_axes;							// world/model axes, and rulers
	
	protected transient PvDisplay[] m_allDisp;					// field with all 4 displays
	
//	remember the last interest movement for use in steering
	private PdVector m_prevSteer = new PdVector(3);
	private boolean m_bIsShowingMagnetTmp = false;
	
	double speed = 0.01;										// steering speed
	
	/**
	 * Show the coordinate axes.
	 * @param show
	 */
	public void showAxes(boolean show) {
		// This returns early when the state is already as requested, so axes are never added twice
		// to the scene or to m_specialGeom.
		if (show == isShowingAxes()) {
			return;
		}
		setPaintTag(1024L,show);
		if (show) {
			if (!hasAxes()) {
				getAxes();
			}
			if (m_currentCamera != null) {
				m_axes.setCameraType(m_currentCamera.getProjectionMode());
			}
			PgRuler[] axes = m_axes.getAxes();
			int mode = m_axes.getMode();
			for (int i=0; i<axes.length; i++) {
				// In axes mode 1 the rulers are added with type 2, otherwise with type 1.
				if (mode == 1) {
					addGeometry(axes[i],2,true);
				}
				else {
					addGeometry(axes[i],1,true);
				}	
				m_specialGeom.put("axes frame"+"_"+String.valueOf(i), axes[i]);
			}
			// add axes to scene
			m_specialGeom.put("axes frame", m_axes);
			addGeometry(m_axes,1,true);
			addCameraListener(m_axes);
			updateCameraListener(101);
		} 
		else {
			// remove Axes from scene
			if (m_specialGeom.containsKey("axes frame")) {
				// Removal takes the ruler list from m_axes at this point, so it must still match
				// the rulers that were added under "axes frame_i".
				PgRuler[] axes = m_axes.getAxes();
				if (axes != null) {
					for (int i=0; i<axes.length; i++) {
						String sAxes = "axes frame"+"_"+String.valueOf(i);
						removeGeometry(axes[i]);
						m_specialGeom.remove(sAxes);
					}
				}
				// remove coordinate axes from scene
				removeGeometry(m_axes);
				m_specialGeom.remove("axes frame");
				removeCameraListener(m_axes);
			}
		}
		update(this);
	}
	
	public PgAxes getAxes() {
		if (m_axes == null) {
			m_axes = new PgAxes(3);
			m_axes.setDisplay(this);
			m_axes.showNames(true);
			m_axes.setName(PsConfig.getMessage(15019));
		}
		// Axes are recomputed on every call, not only when they are first created.
		recomputeAxes();
		return m_axes;
	}
	public void setAxes(PgAxes axes) {
		if (axes == null) {
			// Axes are hidden while m_axes is still set, because showAxes(false) reads m_axes to
			// remove its rulers.
			showAxes(false);
			if (m_axes != null) m_axes = null;
		} else {
			m_axes = axes;
			recomputeAxes();
		}
	}
	public int getNumLights() {
		if (m_light == null) return 0;
		else				 return m_light.size();	
	}
	
	/**
	 * Get the ambient  space of the display.
	 * If a current geometry exists and if the geometries ambient space is
	 * different from the display's ambient space, return the ambient
	 * space of the geometry and change the displays ambient space to that, too.
	 */
	public int getAmbientSpace() {
		// This getter has a side effect: it pushes the current geometry's ambient space into the
		// display and recomputes m_ambientDim.
		if (m_currentGeom != null) {
			if (m_ambientSpace != m_currentGeom.getAmbientSpace()) {
				setAmbientSpace(m_currentGeom.getAmbientSpace());
			}
		}
		return m_ambientSpace;
	}
	
	/**
	 * Set ambient space of display.
	 * If a current geometry exists, update its ambient space to that.
	 * @param code, ambient space of display.
	 */
	public void setAmbientSpace(int code) {
		// Update current geometries ambient space.
		if (m_currentGeom != null) {
			// The geometry and its interface are changed only when the code differs, so passing
			// the current value leaves them untouched.
			if (m_currentGeom.getAmbientSpace() != code) {
				m_currentGeom.setAmbientSpace(code);
				if (m_geomIf != null) {
					m_geomIf.setAmbientSpace(code);
				}	
			}
		}
		// Set dimension of ambient space.
		switch (code) {
		// Codes map to dimensions as 0 to 1, 1 and 2 to 2, 6 to 8 to 4, and 9 to 11 to 5. Every
		// other code, unknown ones included, gives 3.
		case 0:
			m_ambientDim = 1;
			break;
		case 1:
		case 2:
			m_ambientDim = 2;
			break;
		case 6:
		case 7:
		case 8:
			m_ambientDim = 4;
			break;
		case 9:
		case 10:
		case 11:
			m_ambientDim = 5;
			break;
		default:
			m_ambientDim = 3;
		}		
		m_ambientSpace = code;
	}
  	
	/** 
	 * Create Mathematica Light sources.
	 */
 	protected void createMathematicaLights() {
		
		// Remove all lights.
		removeLights();

		PvLight light = new PvLight(this,1); 			// create red light
		light.setName(PsConfig.getMessage(24258));
		light.setColor(Color.red);
		light.setPosition(2 ,0 ,2);
		light.setInterest(0.0,0.0,0.0);
		addLight(light);

		light = new PvLight(this,1);					// create green light
		light.setName(PsConfig.getMessage(24259));
		light.setColor(Color.green);
		light.setPosition(2,2,2);
		light.setInterest(0.0,0.0,0.0);
		addLight(light);

		light = new PvLight(this,1);					// create blue light
		light.setName(PsConfig.getMessage(24260));
		light.setColor(Color.blue);
		light.setPosition(0,2,2);
		light.setInterest(0.0,0.0,0.0);
		addLight(light);
		light.setVisible(true);											// make light visible
		
		if (m_lightPanel != null) {							// update light panel
			m_lightPanel.update(this);
		}
		// Only the last light, the blue one, is made visible.
		light.update(light);
 	}
	
  	/**
  	 * Set the enabled state of the display update actions.
  	 *
  	 * @param flag
  	 */
 	public void setEnabledUpdate(boolean flag) {
		m_bIsEnabledUpdate = flag;
	}
	
	private void getModelFromWorld(PvGeometry geomCont, PdVector p0, PdVector p1) {
		if (geomCont == null) return;
		getModelFromWorld(geomCont.getGeometry(), p0, p1);
	}
 	private void getModelFromWorld(PgGeometryIf geom, PdVector p0, PdVector p1) {
		if (geom == null) return;
 		if (geom.hasModelMatrix() == true) {
			// Points are mapped back by the inverse of the model matrix, and only for geometries
			// that have one.
			PdMatrix imodel = new PdMatrix(4);
 			imodel.invert34(geom.getModelMatrix());
 			if (p0 != null) p0.leftMultMatrix(imodel);
 			if (p1 != null) p1.leftMultMatrix(imodel);
 		} 		
 		// Rounding touches only p0, and p0 must not be null whenever this tag is set.
 		if (hasPaintTag(1073741824L) == true) {
 			// round the entries to whole numbers
			int size = p0.getSize();
 			for (int i=0; i<size; i++)
 				p0.setEntry(i, Math.rint(p0.getEntry(i)));
 		}
	}
 	/**
 	 * Get geometries in display.
 	 */
	public PgGeometryIf[] getGeometries() {
		PvGeometry[] geomCont = getGeometryContainers();
		// With no geometries this returns null, not an empty array.
		if (geomCont == null || geomCont.length == 0) return null;
		PgGeometryIf geom[] = new PgGeometryIf[geomCont.length];
		if (geom == null || geom.length == 0) return null;
		for (int i= 0; i<geomCont.length; i++) {
			geom[i] = geomCont[i].getGeometry();
		}
		return geom;
	}		
	/** 
	 * Is clip bounds enabled.
	 */
	public boolean isEnabledClipBounds() {
		return hasPaintTag(4294967296L);
	}
	/** 
	 * Check if listener is in list.
	 */
	public boolean hasGeometryListener(PvGeometryListenerIf listener) {
		if (m_geometryListener == null) 
			return false;
		else
			return m_geometryListener.contains(listener);	
	}
	
	/**
	 * Remove Geometry listener.
	 */
	public boolean removeGeometryListener(PvGeometryListenerIf listener) {
		if (m_geometryListener == null) 
			return false;
		else
			return m_geometryListener.removeElement(listener);	
	}
	
	/** 
	 * Add Pick listener.
	 */
	public void addPickListener(PvPickListenerIf listener) {
		// The first listener goes into a new list with no duplicate check. Later duplicates are
		// refused with a warning.
		if (m_pickListener == null)
			m_pickListener = new Vector<PvPickListenerIf>();
		else if (hasPickListener(listener)) {
			PsDebug.warning("listener = "+listener.getName()+" of listener already used.");
			return;
		}
		m_pickListener.addElement(listener);
	}
	public boolean isShowingCopyright() {
		return hasPaintTag(524288L);
	}
	
	public void showCopyright(boolean show) {
		setPaintTag(524288L,show);
	}
	
	/** 
	 * Add a light source to this display.
	 * The light source only is active in this display and only in the scene
	 * displayed by this display.
	 */
	public boolean addLight(PvLightIf light) {
		// Check number of passed parameters.
		if (light == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// Check if light source already assigned to list.
		if (hasLight(light) || (m_light != null && m_light.get(light.getName()) != null)) {
			PsDebug.warning("light already registered in scene");
			return false;
		}
		// Assign light source to list.
		if (m_light == null)
			m_light = new Hashtable(1);
		m_light.put(light.getName(), light);
		if (m_currentLight == null)
			selectLight(light);
		// Assign light source to container of special geometries.
		m_specialGeom.put(light.getName(), light);
		
		// Add light source geometry to scene.
		 addGeometry(light, 0, true);

		// Get associated PvGeometry
		PvGeometry lightContainer = m_scene.getGeometry(light);
		// Light geometry is never clipped and never depth-cued.
		lightContainer.m_bIsClippable = false;
		lightContainer.m_bShowDepthcue = false;
		return true;
	}	
	
	public PdVector getBoxRatio() {
		return m_boxRatio;
	}

	/**
	 * Set maximal box aspect ratios and pass them to the current camera.
	 */
	public void setBoxRatio(PdVector ratio) {
		// The given vector is stored as is, not copied, and then passed to the current camera.
		m_boxRatio = ratio;	
		if (m_currentCamera != null) {
			m_currentCamera.setBoxRatio(m_boxRatio);
		}
	}
	
	/**
	 * Set the enabled state of box ratios and pass it to the current camera.
	 * @param state set true to consider box-ratios.
	 */
	public void setEnabledBoxRatio(boolean state) {
		setPaintTag(8589934592L,state);
		if (m_currentCamera != null) {
			m_currentCamera.setEnabledBoxRatio(state);
		}
	}
	
	/**
	 * Remove geometry from display. It must be specified the exact reference which was added.
	 * @returns true if geometry was found and removed, false otherwise.
	 * When all views are shown, the geometry will be deleted in all displays.
	 */
    public boolean removeGeometry(PgGeometryIf geom) {
    	// With all views shown, m_allDisp must hold four displays. The geometry is removed from
    	// each of them that contains it, but only the result for this display is returned.
    	if (isShowingAllViews()) {
    		int i=0;
    		do {
    			if (m_allDisp[i] != this) {
    				if (m_allDisp[i].containsGeometry(geom)) {
    					m_allDisp[i].removeGeometryDoIt(geom);
    					m_allDisp[i].update(m_allDisp[i]);
    				}
    			}
    		} while (++i < 4);
    	}
    	return removeGeometryDoIt(geom);
    }	

	public PgGeometryIf getSelectedGeometry() {
		if (m_currentGeom == null) return null;
		return m_currentGeom.getGeometry(); 
	}
	/**
	 * Run thread which produces continuous animation of display.
	 */
    public void run() {
		
		double elapsedTime = 0,
			   inst_fps = 0;
		
		if (m_bFpsEnabled) {
			m_pCount=0;
			elapsedTime = (new Date()).getTime();
		}
		
		while (m_thread != null) {
			if (!m_bDrawing) {
				if (isEnabledAnimation()) {
					if (getTransformationMode() == 0) {
						// mouseAnimate runs twice per loop pass, so each sleep interval advances
						// two animation steps; dropping one call halves the animation speed.
						m_currentCamera.mouseAnimate();
						m_currentCamera.mouseAnimate();
					} else { // Transform Model
						m_modelCamera.mouseAnimate();
						m_modelCamera.mouseAnimate();
					} 
					// Paint tag 1 is cleared only while camera listeners are notified, then
					// restored to whatever it was before.
					boolean bPaintTag = hasPaintTag(1L);
					setPaintTag(1L,false);
					updateCameraListener(101);
					setPaintTag(1L,bPaintTag);
					repaint();
				} else if (getMajorMode() == 18) {
					// Steering: recalculate view direction.
						
					PdVector interest = (PdVector) m_currentCamera.getInterest().clone();
					PdVector posit = m_currentCamera.getPosition();						
					interest.blendBase(interest,0.1,m_prevSteer);
					// This moves the interest point along the view direction by speed times the
					// camera distance: with speed 0.01, position (0,0,0) and interest (0,0,10),
					// the new interest is (0,0,10.1).
					interest.blend(1+speed,interest,-speed,posit);
					m_currentCamera.setInterest(interest);
					
					// The up vector is copied before the view direction changes and set back
					// afterwards, so a steering step keeps the previous up vector.
					PdVector upDir = (PdVector) m_currentCamera.getUpVector().clone();
					
					PdVector viewDir = PdVector.subNew(interest, posit);		
					// If the interest point lands on the camera position, the view direction
					// cannot be normalized and run() returns, ending the animation thread even
					// though m_thread is still set.
					if (!viewDir.normalize()) return;
					
					m_currentCamera.setViewDir(viewDir);
					
					m_currentCamera.setUpVector(upDir);
					m_currentCamera.update(m_currentCamera);
				}
			}
			// m_thread may be cleared by another thread during the step above; checking here skips
			// a last sleep once stopping is requested.
			if (m_thread == null) return; // Just for safety.
			try {
				// An interrupt does not end the loop; only a null m_thread stops the thread.
				Thread.sleep(m_sleep.getValue());
			} catch (InterruptedException e) {
			}       	
			
			// Update frames per second in panel if active. 
			if (m_bFpsEnabled) {
				double time = (new Date()).getTime();
				// A new rate is computed once more than m_period seconds (2 s, compared in
				// milliseconds) have passed. It is averaged with the previous rate: previous 30
				// and 70 frames in 2.0 s give (30 + 35) / 2 = 32.5.
				if ((time-elapsedTime)>(m_period*1000)) {
					inst_fps = (inst_fps + m_pCount/((time-elapsedTime)/1000))/2;
					if ((m_infoPanel != null) && m_infoPanel.isShowing()) {
						((PvDisplay_IP) m_infoPanel).m_lFps.setText(String.valueOf((float)(int)(inst_fps*100)/100.0));
					}
					elapsedTime = time;
					m_pCount = 0;
				} 
			}
		}
	}
	
	/**
	 * Get back clear screen enabling.
	 * Return true if clearing of screen before redrawing is enabled.
	 */
	public boolean isEnabledClearScreen() {
		return hasPaintTag(8192L);
	}
	
	/**
	 * Reset Matrixes of all active transforms.
	 * There are three transformation-objects can be affected by a reset:
	 * 1) Viewtransformation.
	 * 2) Modeltransformation which moves vertex-points of actual geometry object.
	 * 3) Ambienttransformation which manipulates describing matrix of ambientspace
	 * for actual geometry object.
	 */
	public void resetTransformModel() {
		PdMatrix mat = new PdMatrix(4);
		mat.setIdentity();
		
		// Reset viewtransformation.
		// {Set the viewtransformation as currentmodeltransformation.}
		if (m_modelCamera != null) {
			// A model camera requires a current camera, because its view matrices are read here.
			m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
			// {Set modeltransformation with identity.}
			m_modelCamera.setModelMatrix(mat);
			// {Set ambienttransformation with identity.}
			m_modelCamera.getAmbientMatrix().setIdentity();
			m_modelCamera.getAmbientInvMatrix().setIdentity();
		}
		
		// Reset modeltransformation for actual geometryObject.
		if (m_currentGeom != null && m_currentGeom.hasModelMatrix()) {
			m_currentGeom.setModelMatrix(mat);
			// The geometry is notified after its model matrix is reset, so it can redraw.
			m_currentGeom.getGeometry().update(null);
		}
		
		// Reset ambienttransformation for actual geometryObject.
		if (m_currentGeom != null && m_currentGeom.hasAmbientMatrix()) {
			m_currentGeom.getAmbientMatrix().setIdentity();
			m_currentGeom.getAmbientInvMatrix().setIdentity();
		}
		
		// Disable local transformation.
		setEnabledLocalTransform(false);
	}
	
	/**
	  Enable tags in displays.
	*/
	public void setEnabledTags(boolean state) {
		m_bEnableTag = state;	
	}
		
	/** 
	 * Draw a graphical cross at (x,y), with r pixels radius with graphics g.
	 */
	private static void drawCross(Graphics g, int r, int x, int y) {
		g.drawLine(x-r,y,x+r,y);
		g.drawLine(x,y-r,x,y+r);
	}
	
    /**
    	Get the fit code of the background image.  
    */
	public int getBackgroundImageFit() {
		return m_backgroundImageFit;	
	}
	
	/**
	 * Set the fit code of the background image.	   
	 */
	public void setBackgroundImageFit(int position) {
		m_backgroundImageFit = position;	
	}

	/**
	 * Returns the viewer 
	 */
	public PvViewerIf getViewer() {
        return m_viewer;
    }

    /**
     * Set the associated viewer 
     */
    public void setViewer(PvViewerIf viewer) {
        m_viewer = viewer;
    }
	/**
	 * Returns the parent of the display 
	 */
	public PsUpdateIf getFather() {
        return m_parent;
    }

	public int getClipBoundsType() {
		return m_clipBoundsType;
	}
	
	/**
	  Set showing type for bounds for clipping.
	*/
	public void setClipBoundsType(int code) {
		// This sets both the default and the current bound type.
		m_defClipBoundsType = code;
		m_clipBoundsType = code;
	}

	/** 
	 * Get camera type of current camera used in display.
	 * @return type of current camera.
	 */
	protected int getCurrentCameraType() {

		if (m_currentCamera == null) {
			PsDebug.warning("current camera missing.");
			// Without a camera, 0 is returned after a warning.
			return 0;
		}
		
		return m_currentCamera.getProjectionMode();
	}
    public void mouseEntered(MouseEvent e)	{
		m_bMouseInside = true;
		// Focus is taken on mouse entry only when this paint tag is set.
		if (hasPaintTag(268435456L)) {
			requestFocus();
		}
    }
	/**
	 * Action listener which listens to menu selections.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object comp = evt.getSource();
		// Every menu action ends a temporary magnet mode; only item 4 turns it on again.
		if (m_bIsShowingMagnetTmp) {
			setEnabledMagnetTmp(false);
		}
		// m_menuItem must hold at least 13 items before any menu event arrives.
		if (comp == m_menuItem[0])	{setCurrentMajorMode(0 ); return;}	
		if (comp == m_menuItem[1])	{setCurrentMajorMode(17);	return;}	
		if (comp == m_menuItem[2])	{setCurrentMajorMode(1 );return;}		
		if (comp == m_menuItem[3])	{setCurrentMajorMode(3 );return;}		
		if (comp == m_menuItem[4])	{setCurrentMajorMode(5 );	
													setEnabledMagnetTmp(true);return;	}	
		if (comp == m_menuItem[5])	{
			if (m_viewer != null) {
				m_viewer.newDisplay();
			} else {
				PvDisplay display = new PvDisplay(m_applet,null);
				PsMainFrame frame = new PsMainFrame(display,
													 PsConfig.getProgram(),
													 null);   
				display.setFrame(frame);
				configure(display);
				frame.setBounds(50,50,400,350);
				frame.setVisible(true);
			}
		return;	}
		if (comp == m_menuItem[6]){
			if (m_viewer != null) m_viewer.showDialog(57);
			return;
		} 
		if (comp == m_menuItem[7]) {
			if (m_viewer != null) m_viewer.showDialog(35);
			return;
		} 
		if (comp == m_menuItem[8]) {
			if (m_viewer != null) m_viewer.showDialog(34);
			return;
		}
		if (comp == m_menuItem[9]) {
			if (m_viewer != null) m_viewer.showDialog(36);
			else {
				// Without viewer, show the help page of the applet.
				if (!(PsConfig.isApplication()) && (m_applet != null)) {
					// The help page is first looked for under jars/, then at the code base.
					// Opening the stream checks that the file exists, and any failure leads to the
					// second attempt.
					boolean bFound = false;
					try {
						URL url = new URL(PsConfig.getCodeBase()+"jars/help.html");
						url.openConnection();
						url.openStream();
						m_applet.getAppletContext().showDocument(url, PsConfig.getMessage(24257));
						bFound = true;
					} catch (MalformedURLException murle) {
						PsDebug.warning("MalformedURLException when accessing viewer help");
					} catch (IOException ioe) {
						PsDebug.warning("IOException, could not open connection"); 
					} catch (Exception e) {
						PsDebug.warning("file not found = "+"jars/help.html");
					}
					if (!bFound) {
						try {
							URL url = new URL(PsConfig.getCodeBase()+"help.html");
							url.openConnection();
							url.openStream();
							m_applet.getAppletContext().showDocument(url, PsConfig.getMessage(24257));
						} catch (MalformedURLException murle) {
							PsDebug.warning("MalformedURLException when accessing viewer help");
						} catch (IOException ioe) {
							PsDebug.warning("IOException, could not open connection"); 
						} catch (Exception e) {
							PsDebug.warning("file not found = "+"help.html");
						}
					}
				}
			}
			return;
		}
		if (comp == m_menuItem[10]) {
			if (m_viewer != null) m_viewer.showDialog(31);
			return;
		}
		if (comp == m_menuItem[11]) {
			if ((m_viewer != null) && m_viewer.hasDisplay(this)) {
					m_viewer.removeDisplay(this);
			} else {	
				Frame parentFrame = hasParentFrame();
				if (parentFrame != null) parentFrame.dispose();
			}
			return;
		}
		if (comp == m_menuItem[12]) {
			if (m_viewer != null) m_viewer.destroy();
			else				  System.exit(0);
			return;
		}
    }
	private PdVector[] markBox2World(PiVector pi) {
		PdVector[] wdMark = PdVector.realloc(null,6,4);

		// pi holds two corners in any order; min and max turn them into the box corners in the
		// order top-left, top-right, bottom-right, bottom-left on screen.
		PdVector[] p = getWorldFromPickPos(Math.min(pi.m_data[0],pi.m_data[2]),
											Math.min(pi.m_data[1],pi.m_data[3]),0);
		wdMark[0].copy(p[0]);

		p = getWorldFromPickPos(Math.max(pi.m_data[0],pi.m_data[2]),
											Math.min(pi.m_data[1],pi.m_data[3]),0);
		wdMark[1].copy(p[0]);

		p = getWorldFromPickPos(Math.max(pi.m_data[0],pi.m_data[2]),
											Math.max(pi.m_data[1],pi.m_data[3]),0);
		wdMark[2].copy(p[0]);

		p = getWorldFromPickPos(Math.min(pi.m_data[0],pi.m_data[2]),
											Math.max(pi.m_data[1],pi.m_data[3]),0);
		wdMark[3].copy(p[0]);

		// The centre is the integer midpoint, for example (10 + 21) >> 1 = 15.
		p = getWorldFromPickPos((pi.m_data[0]+pi.m_data[2])>>1, (pi.m_data[1]+pi.m_data[3])>>1, 0);
		wdMark[4].copy(p[1]);
		wdMark[5].copy(p[0]);	
		for (int i=0; i<wdMark.length; i++) {
			// Results are cut to three coordinates.
			wdMark[i].setSize(3);
		}
		return wdMark;
	}	
	
	/**
	 * Returns the name of the display
	 */
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
		if (m_name != null) {
			m_nameFont   = PsConfig.getFont(0);
			FontMetrics	fm  = getFontMetrics(m_nameFont);
			m_nameLength = fm.stringWidth(m_name);
		} else {
			// A null name also hides the title. m_nameFont and m_nameLength then keep their old
			// values.
			showTitle(false);
		}
	}
	/**
	  Set Clip plane enabled or not.
	*/
	public void setEnabledClip(boolean state) {
		setPaintTag(17179869184L,state);
		// This needs a current camera, or it throws a NullPointerException.
		m_currentCamera.m_bEnableClip = state;
	}
	/**
	  Enable Clip.
	*/
	public void enableClip(boolean state) {
		setEnabledClip(state);
	}	
	/**
	 * Nearclipping parameter for clipplane.
	 * @return double, value of clipplane.
	 */
	public double getNearClip() {
		return m_currentCamera.m_nearClip.getValue();
	}
	
    /**
    	Set nearclipping parameter for clipplane.
    	@param double, value of the new clipplane.
    */

    public void setNearClip(double nearClip) {
		m_currentCamera.m_nearClip.setValue(nearClip);
    }	
	public int  getLightingModel() {
		return LIGHTING_MODEL;
	}
}
