package jv.viewer;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PvDisplay extends Canvas implements PvDisplayIf,Runnable,KeyListener,MouseListener,MouseMotionListener,ActionListener,Serializable {
	/**
	 * Name of image file.
	 * @serial
	 */
	public String m_defBackgroundImageFile = PsConfig.getJavaViewLogo();

	/**
	 * Name of current background image file.
	 * @serial
	 */
	public String m_backgroundImageFile;

	/**
	 * Cameras used in this viewer. One camera can be active at once. The hashtable
	 * stores the cameras by names corresponding to its key. See PvCameraIf.CAMERA_NAME
	 * for the list of available cameras.
	 */
	protected Hashtable m_camera;

	/**
	* Current camera in mode View.
	*/
	protected PvCamera m_currentCamera;

	/**
	 * Scene containing geometries with associated camera to view the geometries.
	 * @serial
	 */
	protected PvScene m_scene;

	/**
	 * Geometry Container containing the current geometry to be modeled or animated
	 */
	protected PvGeometry m_currentGeom;

	/**
	 * Shortcut to geometry in current geometry container.
	 * @serial
	 */
	protected PgGeometryIf m_geomIf;

	protected Hashtable m_specialGeom;

	protected PgJvxSrc m_coordFrame;

	protected int    m_mode=0;
	/**
	 * Default major mode for mouse dragging.
	 */
	protected int    m_defModeMajor=0;

	/**
	 * Modelmatrix object allowing easy determination of transformations
	 * (rotation, translation etc.) from mouse dragging.
	 */
	protected PvModelCamera m_modelCamera;
	/**
	 * Mode to determine if camera or geometry is transformed by mouse.
	 */
	protected int m_transformationMode;
	/**
	 * Original ambient dimension (e.g 4 for 3D projective geometries).
	 * @serial
	 */
	protected int m_ambientDim;
	/**
	 * Dimension (e.g 4 for 3D projective geometries) after projection.
	 * @serial
	 */
	protected int m_ambientSpace = 3;
	/**
	 * Ambient projection type for geometries of higher ambient space.
	 */
	protected int m_ambientProj = 0;
	/**
	 * Listeners of mouse dragging events on display.
	 * @serial
	 */
	protected transient Vector m_pickListener;
	/**
	 * Picklistener getting current pick focus.
	 */
	protected transient PvPickListenerIf m_pickFocus;

	/**
	 * Index of picked vertex in the current geometry.
	 */
	protected int    m_pickedVertex;
	/**
	 * Pick point in viewcoordinates and z-buffer entry.
	 */
	protected PiVector m_pick = new PiVector(3);

	protected PiVector m_markBox = new PiVector(4);

	/**
	 * Mouse coordinates in unnormalized form in the
	 * range [0,m_nWidth]x[0,m_nHeight]
	 */
	protected Point m_mousePos = new Point();
	/**
	 * Mouse coordinates in normalized form with square aspect ratio
	 * independent of the panel size in the range [-1,1]x[-1,1]
	 * centered at the center of the panel.
	 */
	protected double[] m_mouseNormPos = new double[2];

	/**
	 * Implementation of the background image file.
	 */
    protected transient Image m_backgroundImage;

	/**
	 * Offscreen image used for double buffering.
	 */
	protected transient Image m_imageOff;

	/**
	 * Array of z-values for the pseudo Z-buffer.
	 * Additionally we add one row which describes the background of the image.
	 */
	private transient int[][] m_zBuffer;

	/**
	 * Height of this image.
	 */
	protected int m_nHeight = -1;
	/**
	 * Width of the image.
	 */
	protected int m_nWidth = -1;
	/**
	 * Height of offscreen image.
	 */
	protected int m_heightOff = -1;
	/**
	 * Width of offscreen image.
	 */
	protected int m_widthOff = -1;

	/**
	 * Resolution for Picking.
	 */
	protected int m_heightPick;
	/**
	 * Resolution for Picking.
	 */
	protected int m_widthPick;

	protected long  m_sceneFlags;

	private boolean m_bSaveEnableZBuffer;

	protected boolean m_bEnableFastZBuffer;

    /**
	 * Flag to indicate that display is currently in paint process.
	 * @serial
	 */
	protected boolean m_bDrawing = false;

	private int m_mouseShiftConstraint;

	protected boolean m_bMouseShiftConstraint = false;

	private int xDown, yDown;
    private boolean bDrag = false;

	/**
	 * Time to sleep on the first drag event after a pick.
	 * @serial
	 */
    protected PuInteger m_sleep;
	/**
	 * Pixels of the anti-aliased image.
	 */
    private transient PiVector m_pixAA;

    /**
	 * Image source for the anti-aliased image with pixels given in an integer array.
	 */
    private transient MemoryImageSource m_misAA;
    /**
	 * Image shown on screen, either the anti-aliased image or the offscreen image.
	 */
    private transient Image m_image;
    /**
	 * Graphics for offscreen image.
	 */
    private transient Graphics m_gOff;

	protected double m_bndBoxSize;

	protected PuDouble[] m_clipBoundMin;
	protected PuDouble[] m_clipBoundMax;

	private boolean m_bFirstAfterPick = true;

	private PdVector m_prevSteer = new PdVector(3);

	private boolean m_bSaveShowingBndbox = false;
	private boolean m_bIsGlowingBndbox = false;
	private PiVector m_newElement;

	public void mouseDragged (MouseEvent e) {
        // The first drag event after a pick only pauses the event thread for m_sleep milliseconds
        // and is then discarded, so no movement is applied for it whether or not the sleep is
        // interrupted.
        if(m_bFirstAfterPick) {
            m_bFirstAfterPick = false;
            try {
                Thread.currentThread().sleep(m_sleep.getValue());
                return;
            } catch(InterruptedException eInterrupt) {
                return;
            }
        }
        if (e.isPopupTrigger())
            return;

		int nX =  e.getX();
		int nY =  e.getY();
		if(!updatePosition(nX,nY))
			return;
		if(e.isShiftDown() || m_mode == 17){
			// determine constraint for all mouse movements (shift+mouse=horizontal/vertical movement)
			if (!m_bMouseShiftConstraint) {
				// The axis lock is chosen once per drag, from the offset to the press point. With
				// press (100,100) and mouse (130,110), dX=30 >= dY=10 gives 2, and y stays pinned
				// to 100 for as long as m_bMouseShiftConstraint is true. Ties lock y. Mode 17
				// applies the lock even without shift.
				int dX = Math.abs(nX-xDown);
				int dY = Math.abs(nY-yDown);
				m_mouseShiftConstraint = dX >= dY ? 2
								                    	: 1;
				m_bMouseShiftConstraint = true;
			}

			// apply constraint to mouse movements depending on the mode
			if( m_bMouseShiftConstraint
				 && (m_mode != 9)
				 && (m_mode != 12)
				 && (m_mode != 10)
				 && (m_mode != 11)
				 && (m_mode != 2) ) {
				// Value 2 locks y (horizontal movement) and 1 locks x. The listed modes keep the
				// raw mouse position.
				if(m_mouseShiftConstraint == 2) {
					nY = yDown;
				 } else
				 	nX = xDown;

			}
		}
		if(m_mode == 2) {
			// keep the aspect ratio of the image for the marked box:
			double dRatioImage = (double)m_nWidth/m_nHeight;
			// The box corner is stretched along one axis to match the panel's aspect ratio. With a
			// 400x300 panel (ratio 1.333), anchor (100,100) and mouse (150,200): dxm=50, dym=100,
			// 0.5 < 1.333, so nX becomes 100+133=233. If dym is 0, dxm/dym is Infinity or NaN, the
			// comparison is false, and the y branch is taken.
			double dxm = Math.abs(nX-m_markBox.m_data[0]);
			double dym = Math.abs(nY-m_markBox.m_data[1]);
			if(dxm/dym < dRatioImage)
				if(nX >= m_markBox.m_data[0])
					nX = m_markBox.m_data[0]+(int) (dym*dRatioImage);
				else
					nX = m_markBox.m_data[0]-(int) (dym*dRatioImage);
			else
				if(nY >= m_markBox.m_data[1])
					nY = m_markBox.m_data[1]+(int)(dxm/dRatioImage);
				else
					nY = m_markBox.m_data[1]-(int)(dxm/dRatioImage);
		}
		// Entries 0 and 1 hold the box anchor. Entries 2 and 3 get the current, already
		// constrained corner in every mode.
		m_markBox.m_data[2] = nX;
		m_markBox.m_data[3] = nY;

		// Determine mouse shift.
		int dx = nX - m_mousePos.x;
		int dy = nY - m_mousePos.y;
		// dx and dy must be taken before m_mousePos is overwritten, because mode 18 steers with
		// them.
		m_mousePos.x = nX;
		m_mousePos.y = nY;
		normalizedCoords(m_mouseNormPos, nX, nY, m_widthPick, m_heightPick);

		if( (m_mode == 13)
		    ||(m_mode == 16) ) {
			// add a new vertex at the mouse position
			PdVector[] wfp = getWorldFromPickPos(nX, nY, 0);
			getModelFromWorld(m_currentGeom, wfp[0], wfp[1]);
			m_pickedVertex = m_currentGeom.addGeometryVertex(wfp[0]);
			if(m_mode == 16)
				m_currentGeom.setTagVertex(m_pickedVertex, 1);
			PsDebug.showStatus(PsConfig.getMessage(31022)+"["+m_pickedVertex+"] = ("+wfp[0].m_data[0]+","
					+wfp[0].m_data[1]+","+wfp[0].m_data[2]+","+wfp[0].m_data[3]);
			if(m_newElement != null)
				m_newElement.addEntry(m_pickedVertex);
			if(m_geomIf!=null)
				m_geomIf.update(m_geomIf);
			if(isShowingAxes())
				recomputeAxes();
		} else if(m_mode == 18) {
			// steer camera interest point in its view direction
			if(m_currentCamera == null) return;
			// The per-event mouse delta is amplified by 10 and placed relative to the pick-area
			// center, so steering depends on movement rather than on absolute position. For
			// example, dx=3 gives x = 30 + m_widthPick/2.
			PdVector[] wfp = getWorldFromPickPos((int)((dx*10)+m_widthPick/2.), (int)((dy*10)+m_heightPick/2.), 0);
			// The world point is cut to 3 components to match m_prevSteer and the camera interest.
			wfp[0].setSize(3);
			wfp[0].blendBase(wfp[0], 0.5, m_prevSteer); // just a low pass filter
			m_prevSteer.sub(wfp[0], m_currentCamera.getInterest());
			wfp[0].blendBase(m_currentCamera.getInterest(), 0.1, m_prevSteer); // just a low pass filter
			PdVector vi = PdVector.subNew(wfp[0], m_currentCamera.getPosition());
			// If the new interest cannot be normalized as a direction from the camera position,
			// the camera is left unchanged.
			if(vi.normalize() == false)
				return;
			m_currentCamera.setInterest(wfp[0]);
			// The up vector is copied before setViewDir and set again afterwards, so steering
			// keeps the previous up vector.
			PdVector up = (PdVector)m_currentCamera.getUpVector().clone();
			m_currentCamera.setViewDir(vi);
			m_currentCamera.setUpVector(up);
			m_currentCamera.update(m_currentCamera);
			updateCameraListener(102);
			repaint();
		} else if(m_mode == 6) {
			// dragging of objects but now mouse drive pick controller.
            if(m_bDrawing)
                return;
			// This runs only when no paint is in progress (checked above). The focused pick
			// listener gets the event exclusively; otherwise every registered listener does. The
			// mode returns early and repaints only if paint tag 16 or 256 is set.
			if(m_pickListener != null && m_pickListener.size() > 0) {
                PvPickEvent pe = getPickEvent(nX, nY);
                if(m_pickFocus != null)
                    m_pickFocus.dragInitial(pe);
                else
                    if (m_pickListener != null)
    					for (Enumeration entry = m_pickListener.elements(); entry.hasMoreElements();)
                            ((PvPickListenerIf)entry.nextElement()).dragInitial(pe);
            }
			if(hasPaintTag(16L) || hasPaintTag(256L))
    			repaint();
			return;
		} else if(m_mode == 8) {
            // dragging of objects but now mouse drive pick controller.
            if(m_pickListener != null && m_pickListener.size() > 0) {
                PvPickEvent pe = getPickEvent(nX, nY);
                if(m_pickFocus != null)
                    m_pickFocus.dragDisplay(pe);
                else
                    if(m_pickListener != null)
                        for (Enumeration entry = m_pickListener.elements(); entry.hasMoreElements();)
                            ((PvPickListenerIf)entry.nextElement()).dragDisplay(pe);
            }
            if(hasPaintTag(16L) || hasPaintTag(256L))
    			repaint();
            return;
        } else if(m_mode == 5) {
			//drag(pickedVertex)
			if(m_pickedVertex == -1) return;
			if (m_currentGeom == null)
			return;
			if(!m_currentGeom.isVisible())
				return;

			// The z-buffer depth of the original pick is reused, so the vertex moves within that
			// depth.
			PdVector[] vx = getWorldFromPickPos(nX, nY, (int) m_pick.getEntry(2));
			getModelFromWorld(m_currentGeom,vx[0],vx[1]);
			if (m_currentGeom.getDimOfVertices() == 2)
				projectBaseToGeometry(vx[0],vx[1]);

			PiVector taggedVertices = null;
			// Every tagged vertex is shifted by the same offset as the picked vertex. The offset
			// is taken before the picked vertex is written, and the picked vertex is then set to
			// the exact mouse position.
			if(isEnabledTags() && ((taggedVertices = m_currentGeom.getTaggedVertices())!= null) && taggedVertices.getSize() != 0) {
				PdVector diff = PdVector.copyNew(vx[0]);
				diff.setSize(m_currentGeom.getDimOfVertices());
				diff.sub(m_currentGeom.getVertex(m_pickedVertex));
				int nSize = taggedVertices.getSize();
				for(int i = 0; i < nSize; i++) {
					int vertIdx = taggedVertices.getEntry(i);
					PdVector tagVx = m_currentGeom.getVertex(vertIdx);
					tagVx.add(diff);
					m_currentGeom.setGeometryVertex(vertIdx, tagVx);
				}
				if(m_pickedVertex > -1)
					m_currentGeom.setGeometryVertex(m_pickedVertex, vx[0]);
			} else {
				// Tag 10 marks the dragged vertex; showMagnet(false) releases tags 10 and 11.
				m_currentGeom.setGeometryVertex(m_pickedVertex, vx[0]);
				m_currentGeom.setTagVertex(m_pickedVertex, 10);
			}

			if(m_pickFocus != null)
				m_pickFocus.dragVertex(m_geomIf, m_pickedVertex, vx[0]);
			else
				if(m_pickListener != null)
					for (Enumeration entry = m_pickListener.elements(); entry.hasMoreElements();)
						((PvPickListenerIf)entry.nextElement()).dragVertex(m_geomIf, m_pickedVertex, vx[0]);

			if(m_geomIf!=null)
				//force an update of visual parameters
				m_geomIf.update(m_geomIf);
			if(isShowingAxes())
				recomputeAxes();
		} else if ((m_mode == 9)
		        || (m_mode == 10)
		        || (m_mode == 2)
		        || (m_mode == 12)
		        || (m_mode == 11)) {
			// NOP
		} else {
			// Transformation mode 0 moves the camera. Any other mode drives m_modelCamera, which
			// setTransformationMode creates for nonzero modes.
			if(getTransformationMode()==0){
				// move the camera
				m_currentCamera.mouseDragged(nX, nY, m_bMouseShiftConstraint);
				m_currentCamera.updatePanels(m_currentCamera);
			}  else {
				// using model matrix
				m_modelCamera.mouseDragged(nX, nY, m_bMouseShiftConstraint);
				m_modelCamera.updatePanels(m_modelCamera);
			}
			updateCameraListener(102);
			bDrag = true;
		}
		repaint();
	}

	public boolean isShowingMagnet(){
        return hasPaintTag(4096L);
	}

	public void showMagnet(boolean show){
        if(show == isShowingMagnet())
            return;
		if(!show){
			// kill all remote forces:
			if(m_pickedVertex != -1 && m_currentGeom != null){
				// Both remote-force tags are released and the pick is cleared, so no vertex stays
				// attached after the magnet is hidden.
				m_currentGeom.releaseVertex(m_pickedVertex, 11);
				m_currentGeom.releaseVertex(m_pickedVertex, 10);
				m_pickedVertex = -1;
			}
		}

        setPaintTag(4096L, show);
	}

	public double getBndBoxSize() {
		return(m_bndBoxSize);
	}

	public void setBndBoxSize(double dSize) {
		m_bndBoxSize = dSize;
		PgJvxSrc pgIfaceBB = (PgJvxSrc)m_specialGeom.get("bndbox");
		if(pgIfaceBB != null)
			pgIfaceBB.setGlobalEdgeSize(dSize);
	}

	/**
	 * Adds the specified camera under the given name to the Display.
	 * Returns the corresponding camera index if insertion was
	 * successful, otherwise -1.
	 * @param name a string indicating the camera type,
	 *		i.e. which part of the underlying geometry should be viewed.
	 * @param camera the PvCamera object to be set.
	 * @return index (>=-1) of camera identified by the given name
	 * @see PvCameraIf#CAMERA_NAME
	 */
	public int addCamera(String name, PvCamera camera) {
		if ((name == null) || (camera == null)) {
			PsDebug.warning("missing arguments");
			return -1;
		}

		// search camera with given name
		int nameidx = -1;
		// Only names listed in PvCameraIf.CAMERA_NAME are accepted. The return value is the index
		// in that list, not a count of cameras.
		for(int i=0; i< PvCameraIf.CAMERA_NAME.length; i++)
			if(PvCameraIf.CAMERA_NAME[i].equals(name)) {
				nameidx = i;
				break;
			}
		if(nameidx == -1)
			return -1;

		// A camera already stored under the same name is replaced.
		m_camera.put(name, camera);
		camera.setParent(this);
        camera.setName(name);

		return(nameidx);
	}

	private void glowBndbox(boolean bStart) {
		// The state saved at start decides both directions. If the box was already shown
		// permanently, the glow neither shows nor hides it. Otherwise the box is shown for the
		// glow and hidden when it ends.
		if(m_bIsGlowingBndbox == bStart)
			return;
		if(bStart)
			// save state:
			m_bSaveShowingBndbox = isShowingBndBox();
		m_bIsGlowingBndbox = bStart;
			if(m_bSaveShowingBndbox == true)	// was on permanently
				return;
			// turn bnd box on:
		showBndBox(bStart);
		repaint();
	}

	/**
	 * Determines if a dragging of the mouse moves only the camera,
	 * only the current object or the world.
	 * @return transformation mode.
	 */
	public int getTransformationMode() {
		return(m_transformationMode);
	}

	/**
	 * Sets if a dragging of the mouse moves only the camera,
	 * only the current object or the world.
	 * @param transmode transformation mode.
	 */
	public void setTransformationMode(int transmode) {
		m_transformationMode = transmode;
		// Mode 0 discards the model camera. Other modes copy projection, mode, image sizes and
		// view from m_currentCamera, which must be set.
		if (m_transformationMode == 0)
			m_modelCamera = null;
		else {
			if (m_modelCamera == null)
				m_modelCamera = new PvModelCamera(this);
			m_modelCamera.setProjectionMode(m_currentCamera.getProjectionMode());
			m_modelCamera.setMode(m_mode);
			m_modelCamera.setTransformationMode(m_transformationMode);
			m_modelCamera.resizeImage(m_nWidth, m_nHeight);
			m_modelCamera.resizeImagePick(m_widthPick,m_heightPick);
			m_modelCamera.setCurrentView(m_currentCamera.m_view,m_currentCamera.m_viewInv);

			// Without a current geometry the method returns here, so axes, bounding box and frame
			// are not recomputed.
			if (m_currentGeom==null) return;
			if (m_transformationMode != 0)
				m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
			if (m_transformationMode == 2)
				m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),
														 m_currentGeom.getAmbientInvMatrix() );
		}
		if (isShowingAxes())
			recomputeAxes();
		if (isShowingBndBox())
			recomputeBndBox();
		if (isShowingFrame()) {

			if( m_coordFrame != null)
				if(m_ambientDim != m_coordFrame.getDimOfVertices()) {
					updateCoordFrame(m_ambientDim,m_ambientSpace,m_ambientProj);
					update(m_coordFrame);
				}
		}
	}

	/**
	 * Sets the major mode for mouse dragging.
	 */
	public void setMajorMode(int modeMajor) {
		m_defModeMajor=modeMajor;
		setCurrentMajorMode(m_defModeMajor);
	}

	/**
	 * Return the current major mode for mouse dragging.
	 * @see #setMajorMode
	 */
	public int getMajorMode() {
		return m_mode;
	}

	public void setEnabledDoubleBuffer(boolean enabled){
		setPaintTag(16777216L, enabled);
		if (isEnabledAntiAlias()) {
		}
	}

	public void setEnabledZBuffer(boolean enabled){
		// Nothing happens if the state is unchanged. Disabling frees the buffer and resets the
		// scene's image source.
		if(isEnabledZBuffer() == enabled)
			return;

		setPaintTag(131072L,enabled);
		m_bSaveEnableZBuffer=enabled;
		if(enabled)
			assureZBuffer(m_widthOff, m_heightOff);
		else {
			m_zBuffer = null;
			if(m_scene != null)
				m_scene.resetMIS();
		}
	}

	protected int[][] getZBuffer() {
		return m_zBuffer;
	}

	public void setEnabledFastZBuffer(boolean enabled){
		m_bEnableFastZBuffer=enabled;
	}

	protected void resetZBuffer() {
		assureZBuffer(m_widthOff, m_heightOff);
		// Each row is reset by copying the background row. This needs a positive offscreen size;
		// otherwise assureZBuffer allocates nothing.
		for(int i=0; i<m_heightOff; i++)
			java.lang.System.arraycopy(m_zBuffer[m_heightOff],0,m_zBuffer[i],0,m_widthOff);
	}


	private void assureZBuffer(int nWidth, int nHeight) {
		if(nWidth <= 0 || nHeight <= 0)
			return;

		// The buffer is reallocated only when its dimensions change. A 200x100 image uses
		// int[101][200].
		if(m_zBuffer != null && m_zBuffer.length == nHeight+1 && m_zBuffer[0].length == nWidth)
			return;

		// Integer.MIN_VALUE in the extra row is smaller than any stored depth, so any drawn pixel
		// replaces the background.
		m_zBuffer = new int[nHeight+1][nWidth];
		// last row holds the background value
		for(int i=0; i<nWidth; i++)
			m_zBuffer[nHeight][i] = Integer.MIN_VALUE;
	}

	/**
	 * Get minimum size of applet..
	 * @return the mininmum size of this display
	 */
	public Dimension getMinimumSize() {
		Dimension saveSize = super.getPreferredSize(); // Get normal preferred size
		saveSize.width = 350; // Modify width
		saveSize.height = 350; // Modify height;
		return saveSize; // Return new size
	}


	/**
	 * Get preferred size of applet.
	 * @return the preffered size of this display
	 */
	public Dimension getPreferredSize() {
		Dimension saveSize = super.getPreferredSize(); // Get normal preferred size
		saveSize.width = 350; // Modify width
		saveSize.height = 350; // Modify height
		return saveSize; // Return it back to who asked
	}


	/**
	 * Returns an array of all top geometries regardless of their visibility.
	 * Special geometries are left out of the array.
	 */
	protected PvGeometry[] getGeometryContainers() {
		PvGeometry[] geomcont = getAllGeometryContainers();
		if(geomcont == null)
			return(null);
		// This assumes every special geometry is registered as a container. For example, 5
		// containers with 2 special ones give 3. Zero yields null rather than an empty array, and
		// a negative count means a special geometry is still registered.
		int leng = geomcont.length-m_specialGeom.size();
		if(leng == 0)
			return null;
		if(leng < 0) {
			PsDebug.warning("special geometries not unregistered.");
			return(null);
		}
		PvGeometry[] cont = new PvGeometry[leng];
		leng = 0;
		for(int i=0; i<geomcont.length; i++)
			if(!m_specialGeom.contains(geomcont[i].getGeometry()))
				cont[leng++] = geomcont[i];
		return(cont);
	}

	private void resizeImageAA() {
        if(!isEnabledAntiAlias() || hasPaintTag(8L)) {
            // Without anti-aliasing, or with paint tag 8, the offscreen image is shown directly
            // and no pixel array is kept.
            if(m_image != m_imageOff)
                m_image = m_imageOff;
            return;
        }

        if(m_nWidth < 0 || m_nHeight < 0)
            return;

        // The pixel array is reallocated only when the pixel count changes.
        if(m_pixAA != null && m_pixAA.getSize() == m_nWidth*m_nHeight)
            return;

        m_pixAA = new PiVector(m_nWidth*m_nHeight);

        m_misAA = new MemoryImageSource(m_nWidth, m_nHeight, m_pixAA.m_data, 0, m_nWidth);
        // An animated source lets later pixel changes be sent to the image without creating a new
        // one.
        m_misAA.setAnimated(true);
        m_image = createImage(m_misAA);

        if(isEnabledAntiAlias() && !hasPaintTag(8L))
            updateMIS_aa(m_gOff);
    }

	/**
	 * Returns the title of the current scene.
	 */
	public String getSceneTitle() {
		return(m_scene.getName());
	}

	/**
	 * Set title of the current scene. Only the current scene's
	 * title is set.
	 * @param title new tilte of the active scene.
	 */
	public void setSceneTitle(String title) {
		m_scene.setName(title);
	}

	/**
	 * Same as isShowingBackgroundImage.
	 */
	public boolean isShowingBackImage() {
		return isShowingBackgroundImage();
	}

	/**
	 * Get the state of background image display.
	 */
	public boolean isShowingBackgroundImage() {
		return(hasPaintTag(32L));
	}

	/**
	 * Set the state of background image display.
	 */
	public void showBackgroundImage(boolean bOnOff) {
        if(bOnOff == isShowingBackgroundImage())
            return;
		setPaintTag(32L, bOnOff);

		if(bOnOff) {
			//initialize background image from file if not loaded
            if(m_backgroundImage != null) {
                return;
            }

            // With no file chosen, the default file is used and loading is left to
            // setBackgroundImageFile.
            if(m_backgroundImageFile == null) {
                setBackgroundImageFile(m_defBackgroundImageFile);
                return;
            }
            if(m_backgroundImage == null) {
                Image img = loadImage(this, m_backgroundImageFile);
                // If loading fails, the flag stays set but no image is shown.
                if(img == null)
                    return;
                setBackgroundImage(img);
            }
        }
    }

	/**
	 * Get the image used as background image.
	 * @see #showBackgroundImage
	 */
	public Image getBackgroundImage() {
		return(m_backgroundImage);
	}

	/**
	 * Set an image to be used as background image.
	 * @see #showBackgroundImage
	 */
	public void setBackgroundImage(Image image) {
		m_backgroundImage = image;
	}

	/**
	 * Reposition all camera to fit all geometries in their world.
	 */
	public boolean fit() {
		// check if no geometry is present.
		if(m_scene == null)
			return false;
		// check if display is initialized
		if(m_heightOff <= 0)
			return false;

		PdVector[] pvBound = m_scene.getBounds();


		if (pvBound == null)
			return false;

		if(isEnabledClipBounds()) {
			// Only the first three coordinates are clamped to the clip box.
			for(int i = 0; i < 3; i++) {
				if(pvBound[0].getEntry(i) < m_clipBoundMin[i].getValue())
					pvBound[0].setEntry(i, m_clipBoundMin[i].getValue());
				if(pvBound[1].getEntry(i) > m_clipBoundMax[i].getValue())
					pvBound[1].setEntry(i, m_clipBoundMax[i].getValue());
			}
		}

		// The diameter is the distance between the corners. Bounds (0,0,0) and (2,2,1) give
		// diameter 3 and interest (1,1,0.5).
		double diameter = PdVector.dist(pvBound[0], pvBound[1]);

		m_currentCamera.fit(diameter);

		PdVector  interest = new PdVector(3);
		interest.blend(0.5, pvBound[0], 0.5, pvBound[1]);
		m_currentCamera.setInterest(interest);
		m_currentCamera.updatePanels(m_currentCamera);

		if(getTransformationMode() != 0)
			m_modelCamera.setCurrentView(m_currentCamera.m_view,m_currentCamera.m_viewInv);

		updateCameraListener(101);

		return true;

	}

	/**
	 * Determines if the depth cue mode is activated.
	 * @return false if depth cueing is switched off.
	 * @see #showDepthcue
	 */
	public boolean isShowingDepthcue() {
		// Depth cueing is reported only in projection mode 0, whatever the flag says.
		if(m_currentCamera.getProjectionMode() == 0)
			return(hasPaintTag(4194304L));
		else
			return false;
	}

	/**
	 * Activate or deactivate the depth cue mode.
	 * @param bOnOff Turn fading of back objects on or off.
	 * @see #isShowingDepthcue
	 */
	public void showDepthcue(boolean bOnOff) {
		setPaintTag(4194304L, bOnOff);
	}

	/**
	 * Same as showBackgroundImage.
	 * @param bOnOff Turn background image on or off.
	 */
	public void showBackImage(boolean bOnOff) {
		showBackgroundImage(bOnOff);
	}

	/**
	 * Set an image file to be used as background image.
	 * @see #showBackgroundImage
	 */
	public void setBackgroundImage(String file) {
		setBackgroundImageFile(file);
	}


	/** Get tag defining part of display. */
	public boolean hasPaintTag(long paintTag){
        // For a mask with several bits, any one set bit counts as true.
        if ((m_sceneFlags & paintTag) == 0)
            return false;
        else
            return true;
    }

	/**
	 * Get display state of axes
	 */
	public boolean isShowingAxes() {
		return hasPaintTag(1024L);
	}


}
