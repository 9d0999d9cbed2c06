package jv.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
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
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.project.PvPickListenerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/** 
 * PvDisplay is a Canvas based 3D geometry viewer.
 * <p> 
 * Each geometry is associated with a geometry container (PvGeometry)
 * which handles painting individually. 
 * <p>
 * PvDisplay is mainly involved in handling scenes, cameras, and lights. 
 * It also handles picking, selection and keyboard and mouse interaction.
 */
public final 
class 	PvDisplay
extends	Canvas
implements	PvDisplayIf, Runnable, KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable {
	//-------------------------------------------------------------------------
	// Attributes
	//-------------------------------------------------------------------------

	/** Table of lights. */
	protected Hashtable			m_light;					
	/** Current selected lightsource. */
	protected	PvLight			m_currentLight;
	/** Hashtable of cameras. */
	protected Hashtable			m_camera;
	/** Current selected camera. */
	protected PvCamera		m_currentCamera;
	/** Scene to manage. */
	protected	PvScene			m_scene;							
	/** Current selected geometry container. */
	protected	PvGeometry			m_currentGeom;						
	/** Current selected geometry. */
	protected	PgGeometryIf			m_geomIf;						
	/** Hashtable of abstract geometries. */
	protected	Hashtable			m_specialGeom;						
	/** Current interaction mode. */
	protected int	 			m_mode = 0; 	  
	/** Current model space camera for direct interaction with geometry. */
	protected	PvModelCamera		m_modelCamera;
	/** Parameter for ambient color projection.*/
	protected int				m_ambientProj=0;
	/** List of PvPickListenerIf objects to be notified with pick messages. */
	protected transient Vector	m_pickListener;		
	/** Index of the vertex currently picked under the mouse. */
	protected int				m_pickedVertex;	
	/** Mouse position in coordinates of the canvas. */
	protected	Point			m_mousePos = new Point();
	/** Bitset indicating the scene defaults.*/
	protected long				m_sceneDefaults;
	/** Flag indicating that the z-buffer may not be switched off by key. */
	protected boolean			m_bRequiresZBuffer;
	
	/** Thread for animation. */
	protected transient Thread m_thread;
	private int xUp;  // x-position of a left mouse button up
	private int yUp;  // y-position of a left mouse button up
	/**
	 * When true, the next mouse move compares the pointer with (xUp, yUp). Key presses clear it.
	 */
	private boolean bDrag = false;

	/**
	 * -1 means no key is remembered. The remembered code is used to drop auto-repeated presses.
	 */
	private int m_prevKeyPress = -1;
	private int m_prevKeyRelease = -1;

	/** Scale factor from canvas to offscreen coordinates. */
	protected int				m_offFac = 1;
	
	protected Color				m_bndBoxColor;

	/** Lower bounds for clipping positions. */
	protected PuDouble[] 		m_clipBoundMin;

	/** Upper bounds for clipping positions. */
	protected PuDouble[] 		m_clipBoundMax;
	/** Coordinate axes.*/
	protected PgAxes			m_axes;
	/** Flag indicating current temporary magnet visibility. */
	private boolean m_bIsShowingMagnetTmp=false;
	/** Element under construction. */
	private PiVector m_newElement;
	/** Speed of the bouncing animation. */
	double speed = 0.01;
	/** Messages of the minor modes. */
	protected static final String[] m_minorModeMessage = {
			PsConfig.getMessage(31017),	
			PsConfig.getMessage(31018),	
			PsConfig.getMessage(31019),	
			PsConfig.getMessage(31020),	
			PsConfig.getMessage(31021),	
	};

	/** KeyListener interface method */
	public void keyPressed(KeyEvent evt) {
		int code = evt.getKeyCode();
		
		// Shift or control pressed alone are ignored.
		if(code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL)
			return;
		
		// Control combinations are handled apart from all other keys. Ctrl+Tab selects the next
		// geometry; every other control key only resets the cursor.
		if (evt.isControlDown()) {

			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			switch (code) {
			case KeyEvent.VK_TAB : 
				PgGeometryIf geomSelected = getSelectedGeometry();
				PvGeometry[] geoms = getGeometryContainers();
				if(geoms == null) return;
				
				int nPos=-1;
				for(int i=0; i < geoms.length; i++) {
					if(geomSelected == geoms[i].getGeometry()) {
						nPos=i;
						break;
					}
				}
				if(nPos != -1) {
					//look who's next
					PgGeometryIf firstvisible = null;
					for(int i=0;i<geoms.length;i++) {
						//find next guy in container which isn't geomSelected
						PgGeometryIf next = geoms[(nPos+i+1)%geoms.length].getGeometry();
						if(next == geomSelected)
							continue;
						//check if spec
						if(m_specialGeom.contains(next))
							continue;
						//if everything fine so far check if visible
						if(next.isVisible() || hasPaintTag(2048L)) {
							selectGeometry(next);
							update(this);
							return;
						} else {
							if(firstvisible == null) firstvisible = next;
						}
					}

				}
				// otherwise select the first geometry
				if(geoms.length > 0 && geoms[0] != null) {
					PgGeometryIf next = geoms[0].getGeometry();
					if(next != geomSelected) {
						selectGeometry(next);
						update(this);
						return;						
					}
				}
				break;
			default:
				break;
			}
			return;
		}
		
		// repeated key presses are ignored except for the bouncing speed
		if( code == m_prevKeyPress && code != KeyEvent.VK_Y  ) {
			return;
		}

		m_prevKeyPress = code;
		m_prevKeyRelease = -1;

		// The cameras receive a press at the current pointer position, so a mode chosen by key
		// starts its drag from where the mouse is.
		m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);
		if (getTransformationMode()!= 0)
			m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y);

		// The scene defaults are captured here and written back after the switch, so changes made
		// to m_sceneDefaults during key handling are discarded. Cases that return early skip that
		// write-back.
		long flags = m_sceneDefaults;
		boolean bAgain = false;

		if(evt.isShiftDown()) {
			bAgain = true;

			switch (code) {
				case KeyEvent.VK_A:
					showEdgeAura(!isShowingEdgeAura());
					break;
				case KeyEvent.VK_B:
					showBndBox(!isShowingBndBox());
					break;
				case KeyEvent.VK_C:
					setPaintTag(16L, !hasPaintTag(16L));
					break;
				case KeyEvent.VK_D:
					showDepthcue(!isShowingDepthcue());
					break;
				case KeyEvent.VK_E:
					showEdgeAura(!isShowingEdgeAura());
					break;
				case KeyEvent.VK_F:
					showFrame(!isShowingFrame());
					break;
				case KeyEvent.VK_G:
					showGrid(!isShowingGrid());
					break;
				case KeyEvent.VK_H:
					if  (hasPaintTag(256L)) {
						PsDebug.showStatus(
							getModeMessage(m_majorModeMessage,
							getMajorMode()));
						setPaintTag(256L, false);
					}	else {
						PsDebug.showStatus(
							getModeMessage(m_majorModeMessage,
							7));
						setPaintTag(256L, true);
					}
					break;	
				case KeyEvent.VK_I:
					showBackImage(!isShowingBackImage());
					break;
				case KeyEvent.VK_J:
					// The lighting model cycles through all models and wraps to 0. Model 1 needs
					// light sources, so default lights are created when none exist.
					setLightingModel((getLightingModel()+1) % PvLight.LIGHTING_MODEL.length);
					if (getLightingModel() == 1 && (m_light == null || m_light.size() == 0))
						createDefaultLights();
					break;
				case KeyEvent.VK_L:
					setPaintTag(4L, !hasPaintTag(4L));
					break;
				case KeyEvent.VK_M:
					showMagnet(!isShowingMagnet());
					break;
				case KeyEvent.VK_O:
					setEnabledDirectSelect(!isEnabledDirectSelect());
					if (isEnabledDirectSelect()) {
						PvGeometry[] geometries = m_scene.getGeometries();
						if (geometries != null) {
							for (int i = 0; i < geometries.length; i++)
								geometries[i].getGeometry().getModelMatrix();
						}
					}
					PsDebug.showStatus("Mouse enabled = "+isEnabledDirectSelect());
					break;
				case KeyEvent.VK_P:
					setEnabledPainters(!isEnabledPainters());
					break;
				case KeyEvent.VK_Q:
					showTitle(!isShowingTitle());
					break;
				case KeyEvent.VK_R:
					showCopyright(!isShowingCopyright());
					break;
				case KeyEvent.VK_S:
					setEnabledAntiAlias(!isEnabledAntiAlias());
					break;
				case KeyEvent.VK_T:
					setEnabledTags(!isEnabledTags());
					PsDebug.showStatus(PsConfig.getMessage(31024)+" = "+isEnabledTags());
					break;
				case KeyEvent.VK_U:
					setMinorMode(11);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;	
				case KeyEvent.VK_V:
					setEnabledFastZBuffer(!isEnabledFastZBuffer());
					if (isEnabledFastZBuffer())
						PsDebug.showStatus("Antialias is switched ON during transformations.");
					break;
				case KeyEvent.VK_X:
					showAxes(!isShowingAxes());
					break;
				case KeyEvent.VK_Y: // slow down bouncing
					speed -= 0.004;
					break;
				case KeyEvent.VK_Z:
					// Keeps the z-buffer on when the display requires it. Returning here also
					// skips the update.
					if (m_bRequiresZBuffer)
						return;
					setEnabledZBuffer(!isEnabledZBuffer());
					break;
				default:
					return;
			}
			update(this);
		} else {
			switch (code) {
				// Backspace and Delete both enter minor mode 14. They return before the scene
				// defaults are written back and before bDrag is cleared.
				case KeyEvent.VK_BACK_SPACE:
					setMinorMode(14);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,14));
					return;
				case KeyEvent.VK_A:
					setMinorMode(13);
					glowVertices(true);
					setEnabledMagnetTmp(true);
					bAgain = true;
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_B: // bouncing
					setMajorMode(18);	
					// Without a running thread the speed is reset to its initial 0.01. Otherwise B
					// stops the bouncing.
					if(m_thread == null)
						speed = 0.01;
					else
						stop();
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_C: // center
					PsDebug.showStatus(getModeMessage(m_minorModeMessage,1));
					center();
					bAgain = true;
					break;
				case KeyEvent.VK_D: {
					setMinorMode(15);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					if (m_currentGeom == null) {
						PsDebug.warning("missing selected geometry");
						break;
					}
					PiVector av = m_currentGeom.getTaggedVertices();
					if (av == null || av.getSize() == 0) {
						PsDebug.warning("missing selected vertices");
						break;
					}
					int nver = av.getSize();
					PdVector[] vCenter = new PdVector[nver];
					for (int i=0; i<nver; i++) {
						int index = av.getEntry(i);
						vCenter[i] = m_currentGeom.getVertex(index);
					}
					// Tags are cleared before the reflected copies are added, so the copies never
					// inherit the selection.
					m_currentGeom.untagAllVertices();
					
					// reflect at a point, rotate about a line or reflect at a plane
					PdMatrix matRef = null;
					boolean bReflect = true;
					// The number of tagged vertices picks the transform. One vertex reflects at
					// that point. Two rotate about the line through both. Three reflect at their
					// plane. More vertices give no matrix and no copies.
					switch(nver)	{
						case 1: matRef = PuReflect.pointReflect(vCenter[0]);
							bReflect = true;
							break;
						case 2: PdVector vR = PdVector.subNew(vCenter[1], vCenter[0]);
							matRef = PuReflect.rotateLine(vCenter[0], vR); 
							bReflect = false;
							break;
						case 3: 
							matRef = PuReflect.planeReflect(vCenter[0], vCenter[1], vCenter[2]); 
							bReflect = false;
							break;
						default:
							PsDebug.warning("too many selected vertices");
					} 
					if (matRef != null)	{
						PvGeometry[] stack = getGeometryContainers();
						if (stack != null) {
							for (int i = 0; i < stack.length; i++)		{
								if (stack[i].isVisible()) {
									// A negative determinant of the 3x3 part means the map
									// reverses orientation. Each visible container then gets a
									// mirrored copy added as a new geometry.
									PgGeometryIf refGeom= stack[i].getGeometry().reflect(matRef, bReflect, (matRef.det33() < 0.));
									addGeometry(refGeom);
								}
							}
							update(this);
						}
					}
					bAgain = true;
					break;
				}
				case KeyEvent.VK_E:
					if (m_currentGeom == null) {
						PsDebug.warning("missing selected geometry");
						break;
					}
					setMinorMode(16);
					m_newElement = new PiVector();
					glowVertices(true);
					setEnabledMagnetTmp(true);
					bAgain = true;
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_F: // fit
					PsDebug.showStatus(getModeMessage(m_minorModeMessage,2));
					fit();
					bAgain = true;
					break;
				case KeyEvent.VK_H:
					if  (hasPaintTag(256L)) {
						PsDebug.showStatus(
							getModeMessage(m_majorModeMessage,
							getMajorMode()));
						setPaintTag(256L, false);
					}	else {
						PsDebug.showStatus(
							getModeMessage(m_majorModeMessage,
							7));
						setPaintTag(256L, true);
					}
					bAgain = true;
					break;			
				case KeyEvent.VK_I:
					setMinorMode(6);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					return;
				case KeyEvent.VK_M:
					setMinorMode(9);
					setEnabledMagnetTmp(true);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_N:
					setMinorMode(10);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_O:
					setMinorMode(0);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;				
				case KeyEvent.VK_P:
					setMinorMode(5);
					setEnabledMagnetTmp(true);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_Q: // stop animation
					PsDebug.showStatus(getModeMessage(m_minorModeMessage,4));
					setEnabledAnimation(false);
					update(this);
					break;
				case KeyEvent.VK_R: // reset
					reset();
					update(this);
					PsDebug.showStatus(getModeMessage(m_minorModeMessage,0));
					break;
				case KeyEvent.VK_S:
					setMinorMode(1);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_T:
					setMinorMode(3);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;	
				case KeyEvent.VK_U:
					setMinorMode(12);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;	
				case KeyEvent.VK_V:
					setMinorMode(17);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_W: // start animation
					PsDebug.showStatus(getModeMessage(m_minorModeMessage,3));
					setEnabledAnimation(true);
					update(this);
					bAgain = true;
					break;
				case KeyEvent.VK_X:
					setMinorMode(2);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_Y: // bouncing
					setMajorMode(18);	
					// The first Y starts the animation thread. Later presses, which pass the
					// repeat filter, raise the speed by 0.002 each.
					if(m_thread == null)
						start();
					else
						speed += 0.002;
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;	
				case KeyEvent.VK_Z:
					setMinorMode(4);
					bAgain = true;
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_DELETE:
					setMinorMode(14);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,14));
					return;
				default:
					return;
			}
		}
		// Pairs with the capture of the scene defaults before the switch.
		m_sceneDefaults = flags;

		bDrag = false;
		if (bAgain)
			repaint();
	}

	private synchronized void setCurrentGeometry(PvGeometry gstk) {
			if(gstk == null) {
				m_currentGeom = null;
				m_geomIf = null;
			} else {
				
				// hide the previously selected geometry unless it is a special geometry
				if(hasPaintTag(2048L) && m_currentGeom != null && m_currentGeom != gstk) {
					PgGeometryIf geofrom = m_currentGeom.getGeometry();
					if(!m_specialGeom.contains(geofrom)) {
						if(geofrom.isVisible())
							geofrom.setVisible(false);
						if(m_currentGeom.isVisible())
							m_currentGeom.setVisible(false);
					}
				}
				m_currentGeom = gstk;
				if(!m_currentGeom.isVisible())
					m_currentGeom.setVisible(true);
				m_geomIf = gstk.getGeometry();
			}
			// Axes and bounding box depend on the selection, so they are rebuilt after every
			// change of it.
			if (m_currentGeom!= null && isShowingAxes())	
				recomputeAxes();
			if (m_currentGeom!= null && isShowingBndBox())	
				recomputeBndBox();
			if (gstk== null) {
				setFrameTitle(null);
			} else {
				setFrameTitle(m_geomIf.getName());
			}
		}

  /** Return array of cameras.
	 */
	public PvCameraIf[] getCameras()	{
		PvCameraIf[] cam = new PvCameraIf[m_camera.size()];
		int i = 0;
		// The array order follows Hashtable enumeration, not the order in which cameras were
		// added.
		for (Enumeration f = m_camera.elements(); f.hasMoreElements();)
			cam[i++] = (PvCameraIf)f.nextElement();
		return cam;
	}
	/** Increment automatic rotation of the current camera by one step.
	 */
	public boolean	incrementAutoRotation()	{
		m_currentCamera.mouseAnimateGeometry();
		updateCameraListener(101);
		return true;
	}
	//-------------------------------------------------------------------------
	// Set Methods
	//-------------------------------------------------------------------------
	/** Do start or stop animation.
	* @param bStart flag if start or stop animation should be performed.
	*/
	public void setEnabledAnimation(boolean bStart) {
		// The paint tag is set before the thread is started or stopped, so the tag already
		// reflects the new state.
		setPaintTag(262144L, bStart);
		if(bStart) {
			start();
		} else {
			stop();
		}
	}

	/** Get ambient color projection. */
	public int getAmbientProjection()	{
		// Refreshes the cached value from the current geometry. Without a selection, the last
		// value set is returned.
		if (m_currentGeom != null )
			m_ambientProj = m_currentGeom.getAmbientProjection();
		return m_ambientProj;
	}

	/** Set ambient color projection. */
	public void setAmbientProjection(int projectionMode) {
		// Without a current geometry, only the cached value is stored.
		if (m_currentGeom != null )	{
			m_currentGeom.setAmbientProjection(projectionMode);
			if (m_geomIf != null)
				m_geomIf.setAmbientProjection(projectionMode);
		}
		m_ambientProj = projectionMode;
	}

	/** Set clearing of surface on repaint. */
	public void setEnabledClearScreen(boolean bClear) {
		setPaintTag(8192L, bClear);
		update(this);
	}



	/**	Convert a rectangle given by two diagonal corners to offscreen coordinates.
	 * @param coord array with (x_{1}, y_{1}, x_{2}, y_{2}) coordinates of
	 * 		  two diagonal corner points.              
	 */
	protected Rectangle markBox2Offscreen(int[] coord)	{
		Rectangle selection = new Rectangle();
		// Normalizes the corners so width and height are never negative. With (10,20,4,8) and
		// m_offFac 2 the result is x 8, y 16, width 12, height 24.
		selection.x = Math.min(coord[0], coord[2])*m_offFac;
		selection.y = Math.min(coord[1], coord[3])*m_offFac;
		selection.width= Math.abs(coord[2] - coord[0])*m_offFac;
		selection.height= Math.abs(coord[3] - coord[1])*m_offFac;
		return selection;
	}


	/** Get picking rectangle around a mouse position in offscreen coordinates.
	 * @return	a Rectangle containing picking center.
	 */
	private Rectangle pick2Offscreen(int x, int y)	{
		// The pick area is a square of half-width 3 canvas pixels, scaled to offscreen pixels.
		// With m_offFac 2 and point (10,5) it is (14,4,12,12).
		int size = 3*m_offFac;
		x*=m_offFac;
		y*=m_offFac;
		return new Rectangle(x-size, y-size, 2*size, 2*size);
	}

	/** Return bounding box color. */
	public Color getBndBoxColor() { return m_bndBoxColor; }

	/** Set bounding box color*/
	public void setBndBoxColor(Color col) {
		// A null color is rejected and the previous color is kept.
		if(col == null) {
			PsDebug.warning("missing bounding box color");
			return;
		}
		m_bndBoxColor = col;
		// The color is also pushed to the bounding-box special geometry if it exists.
		PgJvxSrc bndBox = (PgJvxSrc)m_specialGeom.get("bndbox");
		if (bndBox != null)
			bndBox.setGlobalEdgeColor(col);
	}

    /** Recompute axes from the bounds of the scene or of the current geometry. */
    protected void	recomputeAxes()	{
    	if (m_axes== null)
		    return;
    	if (m_currentGeom== null)
    		return;
    	PdVector[] bds = null;
    	// In transformation mode 0 the axes span the whole scene. Otherwise they span only the
    	// current geometry.
    	if (getTransformationMode()== 0) 
    		bds = m_scene.getBounds();	
		else
    		bds = m_currentGeom.getBounds();	
		if (bds == null)
   			return;
		// Clamps the lower corner bds[0] and the upper corner bds[1] to the clip bounds in the
		// first three coordinates only.
		if (isEnabledClipBounds()) {
            int m_bDim= 3;
            for (int i=0; i<m_bDim; i++) {
			    if (bds[0].getEntry(i)< m_clipBoundMin[i].getValue())
				    bds[0].setEntry(i,  m_clipBoundMin[i].getValue());
			    if (bds[1].getEntry(i)> m_clipBoundMax[i].getValue())
				    bds[1].setEntry(i,  m_clipBoundMax[i].getValue());
            }
        }
		m_axes.setBounds(bds);
		m_axes.configure(bds, null);
		m_axes.update(m_axes);
    }
    
	//-------------------------------------------------------------------------
	// Light update
	//-------------------------------------------------------------------------
	/** Test if lightsource is in list. 
	 * @param light lightsource to test for.
	 * @return true if lightsource is a light of this display.
	 */
	public boolean	hasLight(PvLightIf light) {
		if (m_light== null || light == null)
			return false;
		return m_light.contains(light);
	}

	/** Remove lightsource.
	 * @param light lightsource to be removed.
	 */
	public boolean	removeLight(PvLightIf light) {
		// Check if light is scene light.
		if (m_light== null || !hasLight(light))	
			return false;
		// Remove light from light table.
		Enumeration l= m_light.keys();
		// The table is keyed by name, so the light is found by identity over all entries. Only the
		// first match is removed.
		while (l.hasMoreElements()) {
			String name	= (String)l.nextElement();
			Object cand	= m_light.get(name);
			if (light!= cand)
				continue;
			m_light.remove(name);
			// Remove light from scene geometry.
			if (containsGeometry(light))	
				removeGeometry(light);
			if	(m_specialGeom.containsKey(light.getName()))	
				m_specialGeom.remove(light.getName());
			break;
		}
		// Find new current light.
		if (m_currentLight== light)	{
			// An arbitrary remaining light becomes current, because the Hashtable gives no order.
			if (m_light.size() > 0)
				selectLight((PvLight)m_light.elements().nextElement());
			else	selectLight(null);
		}
		// Without lights the lighting model falls back to 0.
		if (m_light!= null && m_light.size()== 0)
			setLightingModel(0);
			
		return true;
	}


	/** Get current selected lightsource. */
	public PvLightIf getSelectedLight() { return m_currentLight; }


	//-------------------------------------------------------------------------
	// Mouse handler
	//-------------------------------------------------------------------------

	/** MouseMotionListener interface method. */
	public void mouseMoved(MouseEvent evt) {

		int x = evt.getX();
		int y = evt.getY();

		// Moves that updatePosition rejects leave the stored mouse position unchanged.
		if(!updatePosition(x,y))
			return;
		m_mousePos.x = x;
		m_mousePos.y = y;
		
		// After a drag has ended, any movement away from the button-up position restarts the
		// animation if animation is enabled. The check runs only once per drag.
		if (bDrag) {
			if (((Math.abs(xUp-x) > 0) || (Math.abs(yUp-y) > 0)) && isEnabledAnimation())
        	start();
			bDrag = false;
		}
		
		if  (hasPaintTag(256L))
			repaint();
		
		if (m_currentGeom == null || !(isShowingMagnet() || m_bIsShowingMagnetTmp) ) 
			return;
		int index = m_currentGeom.pickVertex(pick2Offscreen(x,y), 11);
		// The previously picked vertex is released only when the vertex under the mouse changes,
		// which avoids a repaint on every move.
		if (index != m_pickedVertex) {
			m_currentGeom.releaseVertex(m_pickedVertex, 11);
			m_pickedVertex = index;
			repaint();
		}
	}


	/** Center current scene. */
	public void	center(){
		if (m_scene== null)		return;
        PdVector[] bds= m_scene.getBounds();
	
        if (bds== null) return;

		if (isEnabledClipBounds()) {
            int m_bDim= 3;
            for (int i=0; i<m_bDim; i++) {
			    if (bds[0].getEntry(i)< m_clipBoundMin[i].getValue())
				    bds[0].setEntry(i,  m_clipBoundMin[i].getValue());
			    if (bds[1].getEntry(i)> m_clipBoundMax[i].getValue())
				    bds[1].setEntry(i,  m_clipBoundMax[i].getValue());
            }
        }
		PdVector c = new PdVector(3);
		// The interest point is the midpoint of the bounds. Bounds (0,0,0) and (2,4,6) give
		// (1,2,3).
		c.blend(.5, bds[0], .5, bds[1]);
		m_currentCamera.setInterest(c);
		m_currentCamera.updatePanels(m_currentCamera);
		// The model camera is kept in step with the new view when geometry is transformed
		// directly.
		if (getTransformationMode()!= 0)
		    m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
 		updateCameraListener(101);
	}

	//-------------------------------------------------------------------------
	// Picking
	//-------------------------------------------------------------------------
	/** Test if pick listener is in listener list.
	 *	@param ppl	listener to test for
	 *  @return true if pick listener exists.
	 */
	public boolean  hasPickListener(PvPickListenerIf ppl) {
		if (m_pickListener== null)	
			return false;
		return m_pickListener.contains(ppl);
	}


	/** Remove pick listener from listener list.
	 *	@param pl	listener to be removed
	 */
	public boolean	removePickListener	(PvPickListenerIf pl) {
		if (m_pickListener== null)
			return false;
		return m_pickListener.removeElement(pl);
	}
  }
