package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvCameraEvent;
import jv.project.PvCameraIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PvDisplay extends Canvas
	implements PvDisplayIf, Runnable, KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable
{
	private transient Applet			 m_applet;
	protected transient Frame			 m_frame;
	protected transient PsUpdateIf      m_parent;
	protected transient PvViewerIf      m_viewer;

// VIEW PARAMETERS:
	protected Hashtable                m_camera;
	protected PvCamera                 m_currentCamera; 
	protected PvScene                  m_scene;
	protected PvGeometry               m_currentGeom;
	protected PgGeometryIf             m_geomIf;
	protected boolean                  m_bCentered;
	protected Hashtable                m_specialGeom;
	
	protected int					   m_modeMajor = 0;
	protected PvModelCamera            m_modelCamera;
	protected int				       m_ambientSpace = 3;
	protected int					   m_ambientProj = 0;

// CAMERA LISTENER:
	protected transient Vector		   m_cameraListener;
	protected Point					   m_mousePos	= new Point();

// DRAW PARAMETERS:
	protected static Dimension          m_defSize    = new Dimension(300, 300);	
	protected PuInteger			        m_height;
	protected PuInteger			        m_width;
	protected long                      m_sceneFlags;
	protected long                      m_sceneDefaults;
	protected static float              PS_ZOOM = 1000.f;
	protected PdColor                   m_foregroundColor;
	protected PdColor                   m_backgroundColor;
	protected boolean					m_bRequiresZBuffer;

// TIMING PARAMETERS:
	protected PuInteger                 m_sleep;

// COPYRIGHT:
	private String						m_copyright;
	private int							m_copyrightLength;
	private Font						m_copyrightFont;
	private Font						m_infoFont;
	
// AXES PARAMETERS:
	protected PiVector					m_axesEdge;
	protected PdVector					m_axesSize;						
	
// BOUNDING BOX PARAMETERS:
	protected Color						m_bndBoxColor;
	protected double					m_bndBoxSize;


	// DEFAULT clipping bounds and PuDoubles for them
	protected int						m_defClipBoundsType 				= 0;
	protected int						m_clipBoundsType 					= 0;
	protected PuDouble                  m_clipBoundMin[]					= null;
	protected PuDouble                  m_clipBoundMax[]					= null;


	/**
	 * Remove the camera with the given index from the list of cameras.
	 * @return true if a camera was removed.
	 */
	public boolean removeCamera(int ind)
	{
		// Cameras are stored by name, so the index is checked against the name table; false also
		// when no camera is registered under that name.
		if(ind<0 || ind>=PvCameraIf.CAMERA_NAME.length)
			return false;
		return m_camera.remove(PvCameraIf.CAMERA_NAME[ind]) != null;
	}

	public void setParent(PsUpdateIf parent)
	{
		m_parent = parent;
	}

	/**
	 * Create a new display.
	 */	
	public PvDisplay()
	{
		// With no applet the background falls back to light gray.
		this(null, null);
	}

	public void setPaintTag(long tag, boolean bEnable)
	{
		if(bEnable){
			m_sceneDefaults |= tag;
			m_sceneFlags |= tag;
			if((tag & 8L)!=0){ // scale scene by PS_ZOOM for bigger models.
				if(m_currentCamera != null)
					m_currentCamera.m_trans.multScalar(PS_ZOOM); // assuming normed camera positions
				PvGeometry.PS_ZOOM = (int)PS_ZOOM;
			}else if((tag & 1L)==0 && (tag & 0x800L)!=0){
				PvGeometry[] geoms = getGeometryContainers();
				if(geoms == null)
					return;
				// Off all but current geometry.
				for(int i=0; i<geoms.length; i++) {
					if(geoms[i].isVisible()) {
						PgGeometryIf geom = geoms[i].getGeometry();
						if(geoms[i] == m_currentGeom)
							continue;
						// Hashtable.contains tests values, not keys, so this skips the frame, box
						// and axes geometries stored under their names.
						if(m_specialGeom.contains(geom))
							continue;
						geoms[i].setVisible(false);
						geom.setVisible(false);													
					}
				}
			}
		}else{ // disable
			// Scaling back happens only while the 8 bit is set, so repeated disabling divides
			// once. Enabling multiplies on every call, e.g. two enables give a factor of
			// 1000*1000.
			if(hasPaintTag(8L) && (tag & 8L)!=0){ // scale scene down by 1/PS_ZOOM.
				if(m_currentCamera != null)
					m_currentCamera.m_trans.multScalar(1./PS_ZOOM); // assuming normed camera positions
				PvGeometry.PS_ZOOM = 1;
			}
			// Lower all flags if not in default flags.
			m_sceneDefaults &= ~tag;			
			m_sceneFlags &= ~tag;
		}
	} 

	/**
	 * Create a new display.
	 */
	public PvDisplay(PvViewerIf viewer)
	{
		// viewer must not be null; m_viewer is assigned only after the delegated constructor has
		// run init().
		this(viewer.getApplet(), viewer.getFrame());
		m_viewer= viewer;
	}

	/**
	 * Create a new display.
	 */
	public PvDisplay(Applet applet, Frame frame)
	{
		// disallow focus traversal keys
		Object args[] = new Object[1];
		Class paramTypes[] = new Class[1];
		paramTypes[0] = Boolean.TYPE;
		args[0] = Boolean.valueOf(false);
		try {
			// Called through reflection so this still runs where the method is absent; every
			// failure is ignored and focus traversal keys then stay enabled. When the call
			// succeeds, Tab keys reach the key listener instead of moving focus.
			Method m = this.getClass().getMethod("setFocusTraversalKeysEnabled", paramTypes);
			m.invoke(this, args);
		} catch (SecurityException se) {
		} catch (IllegalArgumentException iae) {
		} catch (NoSuchMethodException nsme) {
		} catch (InvocationTargetException ite) {
		} catch (IllegalAccessException iae) {
		}

		// set container and main frame around display
		m_frame    = frame;
		m_applet   = applet;
		
        // some hash tables
		m_specialGeom = new Hashtable(3);
		m_camera   = new Hashtable(4);
	    // The camera table is keyed by name, and selectCamera(0) below selects this camera.
	    addCamera("Perspective",  new PvCamera( this, 0));

		m_foregroundColor = new PdColor(PsConfig.getMessage(24252), this);
		m_backgroundColor = new PdColor(PsConfig.getMessage(24253), this);
        m_bndBoxColor = Color.blue;
        m_bndBoxSize  = 1.;
        m_axesEdge    = null;
		m_axesSize    = new PdVector(3);
		m_axesSize.setConstant(1.);

		// initial clipping bounds
		m_defClipBoundsType 	= 0;

		m_clipBoundsType		= 0;
		m_clipBoundMin 			= null;
		m_clipBoundMax 			= null;

		// copyright string
		m_copyright = PsConfig.getCopyright() + ", " + PsConfig.getProgram();
		m_copyright = m_copyright +  " v." + PsConfig.getVersion(); 
		m_copyrightFont = PsConfig.getFont(0);
		m_copyrightLength = getFontMetrics(m_copyrightFont).stringWidth(m_copyright);		

		// info font
		m_infoFont = PsConfig.getFont(1);
		
		// scene with additional geometries
		m_scene = new PvScene();

		// timing parameter
		m_sleep = new PuInteger(PsConfig.getMessage(24254), this);
		
		// drawing size 
		m_height = new PuInteger(PsConfig.getMessage(24255), this);
		// The height is limited to 0 to 1024 and the width to 0 to 1280, both starting from the
		// 300 by 300 default size.
		m_height.setDefBounds(0, 1024, 1, 10);
		m_height.setDefValue(m_defSize.height);
		m_height.init();
		m_width  = new PuInteger(PsConfig.getMessage(24256), this);
		m_width.setDefBounds(0, 1280, 1, 10);
		m_width.setDefValue(m_defSize.width);
		m_width.init();

		// Add listener event masks
		setAmbientSpace(m_ambientSpace);
        enableEvents(48L); // mouse and mouse motion events
        addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
		
		// set default colors
		setForegroundColor(Color.black);
		// Use background of applet if available, else a light gray.
		if(!PsConfig.isApplication() && (m_applet != null) && (m_applet.getBackground() != null))
			setBackgroundColor(m_applet.getBackground());
		else 
			setBackgroundColor(new Color(225, 225, 225));	

		// selects the first camera in list
		selectCamera(0);
		
		// Set initial state of flags.
		m_sceneFlags 	   = 0;
		// Both masks are cleared before the initial tag set, so that tag set fixes the defaults.
		// If it includes the 8 bit, the camera chosen by selectCamera(0) above is the one scaled.
		m_sceneDefaults    = 0;
		setPaintTag(285220871L, true);
		setEnabledFastZBuffer(true);
		setEnabledZBuffer(false);
		m_bRequiresZBuffer  = false;
		setEnabledAnimation(false);
		showBackgroundImage(false);
		showForegroundImage(false);
		setBackgroundImageFit(3);
		setForegroundImageFit(2);
		showBndBox(false);
		showCopyright(false);
		showTitle(false);
		showDepthcue(true);
		showEdgeAura(false);
		showEdgesOnce(true);
		showFrame(false);
		showAxes(false);
		showGrid(false);
		setEnabledAntiAlias(false);
		setPaintTag(33554432L, false);
		setEnabledPainters(true);	
		setEnabledClip(false);					
		setEnabledClipBounds(false);
		setEnabledBoxRatio(false);		

		// Initialize display.
		init();
	}


	public PvPickEvent getPickEvent(int x, int y)
	{
// INTERSECTION WITH REFERENCE GEOMETRY:
		PdVector[] lin = getWorldFromPickPos(x, y, (int)(PvCamera.SIZE * PvCamera.Z_STRETCH));
		// Copies are needed because getModelFromWorld overwrites base and dir; lin keeps the world
		// ray so it can be reset for each geometry below.
		PdVector base  = (PdVector)lin[0].clone();
		PdVector dir   = (PdVector)lin[1].clone();

// TRANSFORM INTO MODEL SPACE OF GEOMETRY:
		PdVector  locBase     = new PdVector(3);
		PdVector  locDir      = new PdVector(3);
		
//		 Pick currently selected geometry.
		PvPickEvent pickE = null, pickRef;		
		// The current geometry is tried first; the other geometries are only searched when it is
		// missed or hidden.
		if(m_geomIf !=null && m_geomIf.isVisible()){
			getModelFromWorld(m_geomIf, base, dir);
			locBase.copyArray(base); locDir.copyArray(dir);
			locDir.normalize(); // just in case geometry has scaling, must be normed for distances.
			pickE = m_geomIf.intersectionWithLine(locBase, locDir);
			if(pickE != null) pickE.setGeometry(m_geomIf);
		}
//		 Pick all other geometries.
		if(pickE == null) {
			PgGeometryIf[] geoms = getGeometries();
			if(geoms != null) {
				for(int i=0; i<geoms.length; i++) {
					if(geoms[i] == m_geomIf || !geoms[i].isVisible()) 
						continue; // already picked or invisible
					base.copyArray(lin[0]); dir.copyArray(lin[1]);
					getModelFromWorld(geoms[i], base, dir);
					locBase.copyArray(base); locDir.copyArray(dir);
					locDir.normalize(); // just in case geometry has scaling, must be normed for distances.
					pickRef = geoms[i].intersectionWithLine(locBase, locDir);
					if(pickRef != null) {
						// Among the other geometries, the hit with the larger getDistance value is
						// kept.
						if(pickE==null || pickRef.getDistance()>pickE.getDistance()){
							pickE = pickRef;
							pickE.setGeometry(geoms[i]);
						}
					}
				}
			}
		}
//		 Nothing below cursor, indicate pick towards z=+infinity.
		if(pickE == null){
			lin[0].setSize(3);			
			lin[1].setSize(3);
			lin[1].normalize();
			pickE = new PvPickEvent(3);
			pickE.setVertex(lin[0]);
			// A distance of 0 with the ray base as vertex marks that no geometry was hit.
			pickE.setDistance(0);
			pickE.setViewBase(lin[0]);
			pickE.setViewDir(lin[1]);			
		}
		pickE.setLocation(new Point(x,y));
		pickE.setSource(this);
		return pickE;
	}


    protected void setCurrentMajorMode(int mode){
        m_modeMajor = mode;
        setMinorMode(mode);
        PsDebug.showStatus(getModeMessage(m_majorModeMessage, m_modeMajor));

    }


	/**
	 * Returns array of all geometries of scene, also the invisible ones. 
	 */
	protected PvGeometry[] getAllGeometryContainers()
	{
		return m_scene.getGeometries();
	}
		
    /**
     * Check if anti-aliasing is enabled.
     */
    public boolean isEnabledAntiAlias(){
		return hasPaintTag(64L);
    }
	

	/** Recompute and update transformation matrices, typically called upon
	  * mouse camera movements.
	  * @param bRandomLight if true the matrices of the current geometry are not changed.
	  */
	private void updateTransMatrix(boolean bRandomLight)
	{
		// With transformation mode 0 the current geometry's matrices are left alone and model
		// transforms of the special geometries are switched off.
		boolean bSetModel = (getTransformationMode()==0);

		if(!bSetModel && !bRandomLight && m_currentGeom!=null){
			m_currentGeom.setModelMatrix(m_modelCamera.getModelMatrix());
			if(getTransformationMode()==2) {
				m_currentGeom.setAmbientMatrix(	m_modelCamera.getAmbientMatrix(),
												m_modelCamera.getAmbientInvMatrix());
				m_currentGeom.setAmbientProjection(m_ambientProj);
			}
// Update geometry while updates of the display are disabled.
			boolean wasEnabledUpdate = isEnabledUpdate();
			// Display updates are suspended so the geometry update does not trigger display
			// updates; the previous state is restored rather than forced on.
			setEnabledUpdate(false);
			m_currentGeom.getGeometry().update(null);
			setEnabledUpdate(wasEnabledUpdate);
		}
		
		// Adapt matrices of display geometries, 
		// Independent of selected geometry determine model enabled display cameras.
		boolean bSetCamModel = (!bSetModel);
		if(isShowingFrame())   setEnabledModelOfSpecial( (PgGeometryIf)m_specialGeom.get("frame"), bSetCamModel);
		if(isShowingBndBox())  setEnabledModelOfSpecial( (PgGeometryIf)m_specialGeom.get("bndbox"), bSetCamModel);
		if(isShowingAxes()){
			setEnabledModelOfSpecial( (PgGeometryIf)m_specialGeom.get("axes frame"), bSetCamModel);
			// The three axis geometries use the key of the axes frame with suffixes _0, _1 and _2.
			setEnabledModelOfSpecial( (PgGeometryIf)m_specialGeom.get("axes frame"+"_0"), bSetCamModel);
			setEnabledModelOfSpecial( (PgGeometryIf)m_specialGeom.get("axes frame"+"_1"), bSetCamModel);
			setEnabledModelOfSpecial( (PgGeometryIf)m_specialGeom.get("axes frame"+"_2"), bSetCamModel);
		}
			
	}

	/** Set method for autoCentering mode.
	 @param bEnable if true autoCentering.
	 */
	public void setAutoCenter(boolean bEnable)
	{
		// m_bCentered stores the negation of bEnable.
		m_bCentered = !bEnable;
	}
		
	/**
	 * If a display camera moves, pan, zoom, pick or drag it, all attached 
	 * listener camera get notified. 
	 */
	public void addCameraListener(PvCameraListenerIf cameraListener)
	{
		// The duplicate check is skipped only for the first listener, since the vector was just
		// created; later duplicates are warned about and not added.
		if(m_cameraListener == null)
			m_cameraListener = new Vector();
		else if(hasCameraListener(cameraListener)){
			PsDebug.warning("listener = "+cameraListener.getName()+" of listener already used.");
			return;
		}
		m_cameraListener.addElement(cameraListener);
	}


	public int getNumGeometries()
	{
		PgGeometryIf[] geoms = getGeometries();
		if(geoms == null)
			return 0;
		else 
			return geoms.length;
	}

	public PgGeometryIf[] getVisibleGeometries()
	{
		PvGeometry[] allGeoms = getGeometryContainers();
		// Returns null, not an empty array, when there are no containers or none is visible.
		if(allGeoms == null || allGeoms.length==0)
			return null;
		// count number of visible ones.
		int numVisible = 0;
		for(int i=0; i<allGeoms.length; i++)
			if(allGeoms[i].isVisible())
				numVisible++;
		if(numVisible == 0)
			return null;
		// The first pass counts, so the result holds exactly the visible geometries in scene
		// order.
		PgGeometryIf[] vis = new PgGeometryIf[numVisible];
		int count=0;
		for(int i=0; i<allGeoms.length; i++)
			if(allGeoms[i].isVisible())
				vis[count++] = allGeoms[i].getGeometry();
		return vis;
	}

	protected PgGeometryIf[] getAllGeometries()
	{
		PvGeometry[] geoms = getAllGeometryContainers();
		if(geoms == null)
			return null;
		PgGeometryIf[] ifs = new PgGeometryIf[geoms.length];
		for(int i=0; i<geoms.length; i++)
			ifs[i] = geoms[i].getGeometry();
		return ifs;
	}


	/** Notifies attached camera listeners about camera changes.
	  * A state flag is used to notify about the kind of action.
	  */
	protected void updateCameraListener(int state)
	{
		updateTransMatrix(false);
		
		// Adapt axes if shown.
		if(isShowingAxes()) recomputeAxes();		
		// Adapt camera if shown.
		if(isShowingCamera()){
			recomputeCamera();
			recomputeInterest();
		}
		if(m_currentCamera == null)
			return;
		if(m_cameraListener == null || m_cameraListener.size()==0){
			return;
		}

// PUT CAMERA DATA IN CAMERA EVENT:
		PvCameraEvent event = new PvCameraEvent(this, 3);
		event.setCamera(m_currentCamera);
		event.setLocation(m_mousePos);
		// The event vertex is the world point under the last recorded mouse position, cut to three
		// coordinates.
		PdVector[] lin = getWorldFromPickPos(m_mousePos.x, m_mousePos.y, (int)(PvCamera.SIZE * PvCamera.Z_STRETCH));
		lin[0].setSize(3);
		event.setVertex(lin[0]);
// NOTIFY ATTACHED LISTENER:
		Enumeration e = m_cameraListener.elements();
		while (e.hasMoreElements()) {
			// Only states 101 (pick) and 102 (drag) reach listeners. Any other state returns at
			// the first listener, with a warning unless it is 103.
			if(state == 101)
				((PvCameraListenerIf)e.nextElement()).pickCamera(event);
			else if(state == 102)
				((PvCameraListenerIf)e.nextElement()).dragCamera(event);
			else {
				if(state != 103)
					PsDebug.warning("unknown state = "+state);
				return;
			}
		}
	}	


	 /** Enable or disable clipping bounds for display.
      * @param bEnable true if clipping on, false else.
      * @see PvDisplay#setClipBounds
      * @see PvDisplay#getClipBounds
      */
    public void setEnabledClipBounds( boolean bEnable) 
	{
		setPaintTag(4294967296L, bEnable);
		// Disabling only lowers the flag; the bound objects and their values are kept for the next
		// enable.
		if(!bEnable) return;
		assureClipBounds();
	}
	
   /** Get clipping bounds for display in the given direction.
     */
    public double[] getClipBounds( int dir) {  

		// Valid directions are 0 to 2; other values warn and return null. A missing or disabled
		// bound falls back to the default minimum or maximum.
		if(dir>=0 && 2>=dir){
			double min = Double.NEGATIVE_INFINITY, max = Double.MAX_VALUE;
			if(m_clipBoundMin!=null && m_clipBoundMin[dir]!=null && m_clipBoundMin[dir].isEnabled())
				min = m_clipBoundMin[dir].getValue();
			if(m_clipBoundMax!=null && m_clipBoundMax[dir]!=null && m_clipBoundMax[dir].isEnabled())
				max = m_clipBoundMax[dir].getValue();
			return new double[]{ min, max};
		}
// Error message.
		PsDebug.warning("index out of range [0,2], index = "+dir);
		return null;
    }

    /** Set clipping bounds for display in the given direction.
     * @param dir index of direction.
     * @param bounds minimum and maximum bound, or null to disable the bounds.
      * @see PvDisplay#getClipBounds
      * @see PvDisplay#setEnabledClipBounds
     */
    public void setClipBounds( int dir, double[] bounds) 
	{
		if(dir>=0 && 2>=dir){
			// A null range disables both bounds of this direction but keeps their values.
			if(bounds==null){
				if(m_clipBoundMin!=null && m_clipBoundMin[dir]!=null)
					m_clipBoundMin[dir].setEnabled(false);
				if(m_clipBoundMax!=null && m_clipBoundMax[dir]!=null)
					m_clipBoundMax[dir].setEnabled(false);
				return;
			}
			// bounds[0] is the minimum and bounds[1] the maximum; extra entries are ignored and
			// min <= max is not checked.
			if(bounds.length<2){
				PsDebug.warning("range array too small");
				return;
			}
// Assure tool has been initiated
			assureClipBounds();
// Set tool to value
			if(!m_clipBoundMin[dir].isEnabled())
				m_clipBoundMin[dir].setEnabled(true);
			m_clipBoundMin[dir].setValue(bounds[0]);
			if(!m_clipBoundMax[dir].isEnabled())
				m_clipBoundMax[dir].setEnabled(true);
			m_clipBoundMax[dir].setValue(bounds[1]);
			return;
		}
// Error message.
		PsDebug.warning("index out of range [0,2], index = "+dir);
    }
	
	
	/** Init clipping bounds after having been turned on at first time.
	 */
	private void assureClipBounds(){
		int i;
// Create bounds if first time
		if(m_clipBoundMin==null){
			m_clipBoundMin = new PuDouble[3];

			m_clipBoundMin[0] = new PuDouble(PsConfig.getMessage(24355), this);
			m_clipBoundMin[1] = new PuDouble(PsConfig.getMessage(24356), this);
			m_clipBoundMin[2] = new PuDouble(PsConfig.getMessage(24357), this);
			i=0;
			do{
				m_clipBoundMin[i].setEnabled(false);
			}while(++i<3);
		}
		if(m_clipBoundMax==null){
			m_clipBoundMax = new PuDouble[3];
			m_clipBoundMax[0] = new PuDouble(PsConfig.getMessage(24358), this);
			m_clipBoundMax[1] = new PuDouble(PsConfig.getMessage(24359), this);
			m_clipBoundMax[2] = new PuDouble(PsConfig.getMessage(24360), this);
			i=0;
			do{
				m_clipBoundMax[i].setEnabled(false);
			}while(++i<3);
		}
	}
	
	public boolean containsGeometry(PgGeometryIf geom){
		if(geom == null){
			PsDebug.warning("missing argument");
			return false;
		}
		return m_scene.containsGeometry(geom);
	}

}
