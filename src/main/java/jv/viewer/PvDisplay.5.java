package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* Canvas which displays the geometries of a scene. It converts user input
* like mouse and keyboard events into messages which it sends to the camera
* for displaying and to the registered geometries for modifying their data.
*/
public final class PvDisplay extends Canvas
							   implements	PvDisplayIf, Runnable, KeyListener, 
											MouseListener, MouseMotionListener, 
											ActionListener, Serializable {
	
	/**
	* Viewer this display belongs to.
	*/
	protected transient PvViewerIf	m_viewer;
	/**
	* Currently used camera for display.
	*/
	protected PvCamera  		 m_currentCamera;
	/**
	* Scene containing all geometries to be displayed.
	*/
	protected PvScene			 m_scene;	
	/**
	* Currently used geometry container.
	*/
	protected PvGeometry		 m_currentGeom;
	/**
	* Currently used geometry for editing.
	*/
	protected PgGeometryIf		 m_geomIf;
	/**
	* Indicates that this viewer has already been centered.
	*/
	protected boolean			 m_bCentered;
	/**
	* Special geometries of the display, like bounding box or camera interest, stored by name.
	*/
	protected Hashtable			 m_specialGeom;
	/**
	* Shape object to show the coordinate frame.
	*/
	protected PgJvxSrc			 m_coordFrame;
	/**
	* Coordinate frame axes labels to be used.
	*/
	protected String[]			 m_coordFrameLabels = {"X","Y","Z","T","U","V","W"};
	/**
	 * Current mode of display.
	 */
	protected int	m_mode 		= 0;
	/**
	 * major mode of display, spec. camera view control or geom control.
	 */
	protected int	m_modeMajor = 0;
	/**
	 * Current camera matrix which is used when transformation on current geom or 
	 * ambient space ( not on full object) is considered.
	 */
	protected PvModelCamera m_modelCamera;
	/**
	* Ambient dimension of scene to be displayed.
	*/
	protected int		m_ambientDim;
	/**
	* Ambient space the scene is living in. Only needed for showing
	* the frame.
	*/
	protected int		m_ambientSpace = 3;
	/**
	* Ambient projection the scene is living in. 
	* Only needed for showing the frame.
	*/
	protected int		m_ambientProj = 0;
	/**
	* Registered listeners informed about geometry selection.
	*/
	protected transient Vector m_geometryListener;
	/**
	* Mouse position of last mouse call used for move events.
	*/
	protected Point 	m_mousePos = new Point();
	/**
	* Fitting mode of the foreground image.
	*/
	protected int	m_foregroundImageFit;
	/**
	* Image used for double buffering.
	*/
	protected transient Image  m_imageOff;
	/**
	* Image size of previous major rendering cycle
	*/
	protected int	m_nHeight = -1;
	protected int	m_nWidth = -1;
	/**
	* Parameters for displaying image size of off-screen image.
	*/
	protected PuInteger m_height;
	protected PuInteger m_width;
	/** 
	* Image size of offscreen image.
	*/
	protected int   m_heightOff = -1;
	protected int	m_widthOff = -1;
	/** 
	* Default scene used for display resetting.
	*/
	protected long    	m_sceneDefaults;
	/**
	* Flag whether scene requires use of z-buffering.
	*/
	protected boolean	m_bRequiresZBuffer;
	/**
	* Internal flag set when geometry shows transparency.
	*/
	private	boolean		m_bShowTransparency = false;
	/**
	* Internal flag set when geometry shows Gouraud shading.
	*/
	private	boolean		m_bShowGouraud = false;
	/**
	* Internal flag set when z-buffering was switched on because the
	* scene required it.
	*/
	private	boolean		m_bZBufferWasRequired = false;
	/**
	* Flag indicating currently drawn state to prevent simultaneous rendering.
	*/
	protected boolean	m_bDrawing = false;
	/**
	* Flag indicating dragging state, when a dragging cycle is executed.
	*/
	private boolean		bDrag = false;
	/**
	* Previous key press and key release.
	*/
	private int         	m_prevKeyPress = -1;
	private int		    m_prevKeyRelease = -1;
	/**
	* Field specifying the offscreen factor for resolution enhancement at
	* rendering..
	*/
	protected int			m_offFac = 1;
	/**
	* Offscreen graphics to be used for offscreen drawing.
	*/
	private transient Graphics 	m_gOff;
	/**
	* Bounding box size of scene to be diplayed.
	*/
	protected double			m_bndBoxSize;
	/**
	* Optional clipping bounds around the scene. If isEnabledClipBounds() is true 
	* then these bounds are used to clip the displayed scene. 
	*/
	protected PuDouble[]		m_clipBoundMin;
	protected PuDouble[]		m_clipBoundMax;
	/**
	 * Geometry showing the camera interest.
	 */
	PgJvxSrc				m_int;
	/**
	* coordinate axes and ruler object.
	*/
	protected PgAxes		m_axes;
	/**
	* Saved glowing value for vertex display.
	*/
	private boolean			m_bSaveShowingVertices = false;
	/**
	* Indicates whether object is showing enhanced selected vertices to guide
	* the user for an interactive picking operation.
	*/
	private boolean			m_bIsGlowingVertices = false;
	/**
	* Vector containing the picked elements which should be merged to
	* an element. 
	*/
	private PiVector		m_newElement;

	public void keyReleased(KeyEvent evt) {
		int key = evt.getKeyCode();
		// Releasing a modifier only clears the pending key press; m_prevKeyRelease is kept so the
		// next real key release is still compared against it.
		if (key == KeyEvent.VK_SHIFT || key == KeyEvent.VK_CONTROL) {
			m_prevKeyPress = -1;
			return;
		}
		if (key == m_prevKeyRelease) // Ignore repeated release of the same key.
			return;
		m_prevKeyRelease = key;
		m_prevKeyPress   = -1;
		// Any key release returns to the major mode and ends the camera interaction at the last
		// known mouse position.
		setMinorMode(m_modeMajor);

		m_currentCamera.mouseReleased(m_mousePos.x, m_mousePos.y);
		PsDebug.showStatus(getModeMessage(m_majorModeMessage, m_mode));
		bDrag = false;

		// While shift is still held, the key-specific actions below are skipped.
		if(evt.isShiftDown())
			return;

		switch (key) {
			case KeyEvent.VK_A:
				glowVertices(false);
				setEnabledMagnetTmp(false);
				return;

			case KeyEvent.VK_E:
				// Add the picked vertices as a new element.
				if (m_currentGeom == null) {
					PsDebug.warning("missing selected geometry");
					return;
				}
				// set new elements and update display.
				if (m_newElement != null && m_newElement.getSize() > 1) {
					m_currentGeom.addGeometryElement(m_newElement);
					m_currentGeom.untagAllVertices();
					m_geomIf.update(m_geomIf);
				}
				m_newElement = null;
				glowVertices(false);
				setEnabledMagnetTmp(false);
				return;

			case KeyEvent.VK_M:
				// Switch off temporary magnet.
				setEnabledMagnetTmp(false);
			break;

			case KeyEvent.VK_P: 
				setEnabledMagnetTmp(false);
				repaint();
				return; 

			case KeyEvent.VK_U: 
			case KeyEvent.VK_X:  
				break;

			// Keys not handled here return without a repaint; M, U and X fall through to the
			// repaint at the end.
			default:
				return;
		}
		repaint();
	}


	/**
	* Get far clipping distance of current camera.
	*/
	public double getFarClip() {
		return m_currentCamera.m_farClip.getValue();
	}
	/**
	* Set far clipping distance of current camera.
	*/
	public void setFarClip(double farClip) {
		m_currentCamera.m_farClip.setValue(farClip);
	}

	/**
	* Select geometry as current geometry, update the scene of displayed geometries
	* and inform all listeners.
	*/
	public boolean selectGeometry(PgGeometryIf geom) {
		// A null geometry passes this check and deselects, resetting the transformation mode when
		// there is no current container.
		if (geom != null && !containsGeometry(geom)) 
			return false;
			
		setCurrentGeometry(m_scene.getGeometry(geom));
		if (m_currentGeom != null) {
			if (getTransformationMode()==1) {
				m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
				updateTransMatrix(true);
			} else if (getTransformationMode()==2) {
				if (m_currentGeom.hasAmbientMatrix())
					m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),m_currentGeom.getAmbientInvMatrix());
				else
					setTransformationMode(0);
				updateTransMatrix(true);
			}
			if (getAmbientSpace() != m_currentGeom.getAmbientSpace())
				setAmbientSpace(m_currentGeom.getAmbientSpace());
			if (getAmbientProjection() != m_currentGeom.getAmbientProjection())
				setAmbientProjection(m_currentGeom.getAmbientProjection());
			// Check if ambient dimension did change.
			if (isShowingFrame() && m_ambientDim!=m_coordFrame.getDimOfVertices()) {
				updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
				update(m_coordFrame);
			}
		} else if (m_modelCamera != null) {
			setTransformationMode(0);
			m_modelCamera = null;
		}
		if (m_viewer != null)
			m_viewer.setGeometry(geom);
		m_scene.selectGeometry(m_currentGeom);
		// Inform listeners if existing and if not a special geometry.
		if (m_geometryListener != null && geom != null && !m_specialGeom.contains(geom)) {
			Enumeration list = m_geometryListener.elements();
			while (list.hasMoreElements()) {
				((PvGeometryListenerIf) list.nextElement()).selectGeometry(geom); 
			}
		}
		m_currentCamera.updatePanels(m_currentCamera);
		return true;
	}

	/**
	* Compute intersection between plane z=0 and vector defined by 
	* initial position and dir vector, i.e. it basically projects the
	* initial point to plane z=0 using dir vector direction.
	*/
	private void projectBaseToGeometry(PdVector iniPoint, PdVector dir) {
		if (iniPoint == null || dir == null)
			return;
		// The threshold keeps the division below away from a near-zero z direction; the factor
		// -z/dirZ moves the point along dir onto z=0, e.g. z=2 and dirZ=-1 give factor 2, so z
		// becomes 2+2*(-1)=0.
		if (Math.abs(dir.getEntry(2)) > 1e-9) {
			// Adjust z and x,y according to same factor.
			iniPoint.blendBase(iniPoint, -iniPoint.getEntry(2)/dir.getEntry(2), dir);
		} else{
			PsDebug.warning("horizontal pick direction");
			// set to new plane just to avoid singularity.
			iniPoint.setEntry(2, 0);
		}
	}

	/**
	* Display actual scene.
	*/
	public void render() {
		update(getGraphics());
	}


//----------------------------------------------------
// Display Parameters implementation
//----------------------------------------------------
	/**
	* Check if animation is enabled in this display.
	*/
	public boolean isEnabledAnimation() {
		return hasPaintTag(262144L);
	}
	/**
	* Get location of the parent frame of this display, or null if there is none.
	* The arguments are not used.
	*/
	public Point getPosition(int iDummy, int iDummy2) {
		Component display = hasParentFrame();
		if (display == null)
			return null;
		return display.getLocation();
	}

	/**
	* Reorder display list by setting the drawing order of a registered geometry.
	* If geometry is not registered nothing happens.
	* @param position drawing order of the geometry
	* @param geometry geometry to reorder
	*/
	public void setDrawingOrder(int position, PgGeometryIf geometry) {
		if (!containsGeometry(geometry)) {
			if (geometry != null)
				PsDebug.warning("geometry="+geometry.getName()+" not registered in listener");
			return;
		} 
		PvGeometry geom = m_scene.getGeometry(geometry);
		// The geometry is removed and added again so that the scene places it according to its new
		// drawing order; changing the order while it is registered would not reorder the list.
		m_scene.removeGeometry(geom);
		geom.setDrawingOrder(position);
		m_scene.addGeometry(geom);
	}

	/**
	* Set location of the parent frame of this display. 
	*/
	public void setPosition(int iX, int iY) {
		Component display = hasParentFrame();
		if (display == null)
			return;
		display.setLocation(iX, iY);
	}
	/**
	* Returns the fitting mode of the foreground image.
	*/
	public int getForegroundImageFit() {
		return m_foregroundImageFit;
	}

	/**
	* Sets the fitting mode of the foreground image.
	*/
	public void setForegroundImageFit(int iSizeFit){
		m_foregroundImageFit = iSizeFit;
	}

	/**
	* Update state flag of z-buffer requirement according to current rendering scene.
	* Check in particular whether transparency is showing or Gouraud shading is 
	* activated.
	*/
	private void checkIfZBufferIsRequired(){
		m_bShowTransparency = false;
		m_bShowGouraud = false;
		m_bRequiresZBuffer = false;
		PvGeometry[] listAllGeoms = getAllGeometryContainers();
		for (int i = 0; i < listAllGeoms.length; i++) {
			if (listAllGeoms[i].getState(73)) {
				m_bShowTransparency = true;
				m_bRequiresZBuffer  = true;
				// The loop stops at the first transparent or Gouraud geometry, so only one of the
				// two show flags is set per call; textures alone set the requirement but keep
				// scanning.
				break;
			}
			else if (listAllGeoms[i].getState(98)) {
				m_bShowGouraud = true;
				m_bRequiresZBuffer  = true;
				break;
			} 
			else if (listAllGeoms[i].isShowingVertexTexture() ||
				listAllGeoms[i].isShowingElementTexture())
				m_bRequiresZBuffer = true;
		}
		if (m_bRequiresZBuffer){
			if( !isEnabledZBuffer()) {
				setEnabledZBuffer(true);
				m_bZBufferWasRequired = true;
			}
		}
		else if (!m_bRequiresZBuffer && m_bZBufferWasRequired) {
			setEnabledZBuffer(false);
			m_bZBufferWasRequired = false;
		}
	}

	/**
	* Enable or disable external rendering. When disabled, the offscreen
	* images are resized to the current size parameters.
	*/
	public void setEnabledExternalRendering(boolean bState) {
		setPaintTag(33554432L, bState);
		if (!bState){
			// update size of image
			m_nWidth = m_width.getValue();
			m_nHeight = m_height.getValue();
			resizeImageOff();
			resizeImageAA();
		}
	}


	/**
	* Makes vertices glowing and switches showing vertices which facilitates picking 
	* operations. This method stores the present status of vertex display and
	* switches the showing of vertices only if they were not shown before.
	*/
	private void glowVertices(boolean bIsGlowing) {
		if (m_bIsGlowingVertices == bIsGlowing)
			return;
		if (m_currentGeom == null)
			return;
		// buffer last state of geom
		if (bIsGlowing) {
			// The previous vertex state is captured only when glowing starts, so it is still
			// available when glowing ends.
			m_bSaveShowingVertices = m_currentGeom.getState(50);
		}
		m_bIsGlowingVertices = bIsGlowing;
		// If vertices were already shown before glowing started, the vertex state is left alone
		// both when switching on and off, so the display keeps its original setting.
		if (m_bSaveShowingVertices)
			return;
		// Set displaying of vertices during picking state
		m_currentGeom.setStateFromDisplay(50, m_bIsGlowingVertices);
		m_geomIf.update(null);
		repaint();
	}

	/**
	* Update a dummy shape to display the coordinate frame.
	*/
	private void updateCoordFrame(int dim, int ambientSpace, int ambientProjection) {
		if (m_coordFrame == null){
			PsDebug.warning("missing coordinate frame, must call "+
				"showFrame(true) before.");
			return;
		}
		m_coordFrame.setAmbientSpace(ambientSpace);
		m_coordFrame.setAmbientProjection(ambientProjection);
		// Skip rest if no update is required.
		if (m_coordFrame.getDimOfVertices() == dim &&
			m_coordFrame.getNumPolygons() == dim)
				return;
		// Vertex 0 stays at the origin and vertex i+1 lies on axis i at SIZE/10; each polygon is
		// the edge from the origin to one axis tip. dim must not exceed the number of labels,
		// which is seven.
		m_coordFrame.setDimOfVertices(dim);
		m_coordFrame.setNumVertices(dim+1);
		m_coordFrame.setDimOfPolygons(2);
		m_coordFrame.setNumPolygons(dim);
		for (int i = 0; i < dim; i++) {
			PdVector tVector = m_coordFrame.getVertex(i+1);
			tVector.setEntry(i, PvCamera.SIZE/10.0);
			tVector.setName(m_coordFrameLabels[i]);
			m_coordFrame.getPolygon(i).set( 0, i+1);
		}
	}

	/**
	 * query of interest status.
	 */
	public boolean isShowingInterest() {
		return hasPaintTag(0x1000000000L);
	}
	/**
	 * Show or hide the camera interest marker.
	 */ 
	public void showInterest(boolean bState) {
		if (bState == isShowingInterest())
			return;
		setPaintTag(0x1000000000L, bState);
		// shape the interest object
		if (bState) {
		// geom. was not yet created
		if (!m_specialGeom.containsKey("camera interes")) {
			PgJvxSrc shaper = new PgJvxSrc();
			shaper.setDimOfVertices(3);
			shaper.setName(PsConfig.getMessage(15026));
			shaper.showPolygons(true);
			shaper.setGlobalPolygonSize(m_bndBoxSize);
			shaper.setGlobalPolygonColor(Color.red.darker());
	 
			// Seven vertices form three segments that all pass through vertex 0 as their middle
			// point, giving a cross at the interest.
			shaper.setDimOfVertices(3);
			shaper.setNumVertices(7); 
			shaper.setDimOfPolygons(3);
			shaper.setNumPolygons(3);
			shaper.getPolygon(0).set(	1,	0,	2);
			shaper.getPolygon(1).set(	3,	0,	4);
			shaper.getPolygon(2).set(	5,	0,	6);
			m_int = shaper;
			addGeometry( shaper, 0, true);
			// set the interest no clippable to see it out of view, in any case.
			m_scene.getGeometry(shaper).m_bIsClippable = false;
		}
		// set position of interest
		recomputeInterest();
		updateTransMatrix(true);
		}
		else {
			// Both the named entry and m_int are removed, so the marker disappears whichever way
			// it was registered.
			if (m_specialGeom.containsKey("camera interes")) {
				removeGeometry((PgGeometryIf)m_specialGeom.get("camera interes"));
				m_specialGeom.remove("camera interes");
			}
			if (m_int != null) {
				removeGeometry(m_int);
				m_int = null;
			}
		}
		update(this);

	}

	/**
	* Update the vertices of the bounding box geometry from the current bounds.
	*/
	protected void recomputeBndBox() {
		PgJvxSrc bndbox = (PgJvxSrc)m_specialGeom.get("bndbox");
		if (bndbox == null)
			return;

		// Nothing is done when the box itself is the current geometry, so it never fits its own
		// bounds.
		if (m_currentGeom == null || m_currentGeom.getGeometry() == bndbox)
			return;
		// get bounds
		PdVector[] bounds = null;
		// In mode 0 the box surrounds the whole scene, otherwise only the current geometry.
		if (getTransformationMode() == 0) {
			bounds = m_scene.getBounds();
		}
		else {
			bounds = m_currentGeom.getBounds();				
		}
		if (bounds == null)
			return;
		// clip bounds 
		if (isEnabledClipBounds()) {
			// Only the first three coordinates are clipped.
			for( int i = 0; i < 3; i++) {
				if (bounds[0].getEntry(i)<m_clipBoundMin[i].getValue()){
					bounds[0].setEntry(i, m_clipBoundMin[i].getValue());
				}
				if (bounds[1].getEntry(i)>m_clipBoundMax[i].getValue()){
					bounds[1].setEntry(i, m_clipBoundMax[i].getValue());
				}
			}
		}
		// hide back faces
		if (bndbox.isShowingBackface())
			bndbox.showBackface(false);

		// fill bounds into bndBox.
		bndbox.setVertex( 0, bounds[0]);
		bndbox.getVertex( 1).set( bounds[1].m_data[0],bounds[0].m_data[1],bounds[0].m_data[2]);
		bndbox.getVertex( 2).set( bounds[1].m_data[0],bounds[1].m_data[1],bounds[0].m_data[2]);
		bndbox.getVertex( 3).set( bounds[0].m_data[0],bounds[1].m_data[1],bounds[0].m_data[2]);
		bndbox.getVertex( 4).set( bounds[0].m_data[0],bounds[0].m_data[1],bounds[1].m_data[2]);
		bndbox.getVertex( 5).set( bounds[1].m_data[0],bounds[0].m_data[1],bounds[1].m_data[2]);
		bndbox.setVertex( 6, bounds[1]);
		bndbox.getVertex( 7).set( bounds[0].m_data[0],bounds[1].m_data[1],bounds[1].m_data[2]);
		bndbox.makeElementNormals();
		// update displayed bounding box
		if (m_scene != null) {
			PvGeometry geom = m_scene.getGeometry( bndbox);
			if (geom != null)
				geom.update(bndbox);
		}
	}


	/**
	* Returns the control panel of the coordinate axes, creating the axes
	* if they do not exist yet.
	*/
	public PsPanel getAxisPanel() { 
		// The axes are created on first use so that a panel always exists.
		if (!hasAxes()) getAxes();
		return m_axes.getControlPanel();
	}

	/**
	* Resize off creen image and its dependant camera parameter and buffers.
	* Call only with valid subimage information.
	*/
	private boolean resizeImageOff() {
		// A negative size means that no size has been set yet; this counts as success.
		if (m_nWidth < 0 || m_nHeight < 0) return true; // invalid size 
		// is up to date?
		if (	m_widthOff == m_offFac*m_nWidth &&
				m_heightOff == m_offFac*m_nHeight &&
				m_imageOff != null) return true;
		// update
		m_widthOff  = m_offFac*m_nWidth;
		m_heightOff = m_offFac*m_nHeight;

		// Buffers of camera must also be resized.
		m_currentCamera.resizeImage(m_widthOff,m_heightOff);
		// resize image of model camera
		if (getTransformationMode() != 0)
			m_modelCamera.resizeImage(m_widthOff,m_heightOff);
		if (isEnabledZBuffer() )
			assureZBuffer(m_widthOff, m_heightOff);
		if (isEnabledDoubleBuffer() || isEnabledAntiAlias()) {
			m_imageOff = createImage(m_widthOff, m_heightOff);
			// AWT returns null from createImage when the component is not displayable; this is the
			// only failing result.
			if (m_imageOff == null)
				return false;
			m_gOff = m_imageOff.getGraphics();
			if (m_currentGeom!=null) {
				// check window name
				setFrameTitle(m_currentGeom.getGeometry().getName());

				// The camera is fitted and centred only the first time an image is created with a
				// current geometry, and that view becomes the camera default.
				if(	m_bCentered == false) {
					m_bCentered = true;
					fit();
					center();
					saveCameraDefaults();
				}
			}
			// The flag marks the drawing in progress so that no second rendering starts at the
			// same time.
			m_bDrawing = true;
			paintGeom(m_gOff);
			m_bDrawing = false;
		}
		return true;
	}

	/**
	* Reset display to the default scene.
	*/
	public void reset(){
		init(m_sceneDefaults);
	}
	public void mouseClicked(MouseEvent evt) {
		// Only a popup trigger is handled; other clicks are ignored.
		if( evt.isPopupTrigger()) {
			showPopupMenu(evt);
			return;
		}
	}


}
