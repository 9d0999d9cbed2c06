package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * Canvas that shows a scene through a camera and handles mouse and key input. Each display keeps
 * its own scene, so a geometry must be added to every display that should show it.
 */
public final class PvDisplay
    extends Canvas
    implements PvDisplayIf, Runnable, KeyListener, MouseListener, MouseMotionListener,
    ActionListener, Serializable {

        /** Boolean flag indicating that the mouse cursor is located inside this
         * display. */
        protected boolean m_bMouseInside = false;

        /** Boolean flag indicating that the mouse button is pressed and not yet
         * released. */
        protected boolean m_bMouseDown = false;


        /** Optional viewer owning this display. */
        protected transient PvViewerIf m_viewer;


        /** Optional light panel to set and modify your lights. */
        protected transient PsPanel m_lightPanel = null;


        /** current camera */
        protected PvCamera m_currentCamera;

        /** viewer's scene container */
        protected PvScene m_scene;

        /** current geometry */
        protected PvGeometry m_currentGeom;

        /** Name of the frame displayed in the title bar; */
        private String m_currentFrameName;

        /** current geometry object */
        protected PgGeometryIf m_geomIf;
    
        /** is current geometry centered or not? */
        protected boolean m_bCentered;

        /** table of special geometries */
        protected Hashtable m_specialGeom;

        /** current mouse mode */
        protected int m_mode = 0;


        /** camera for setting the geometry model matrix in model transformation mode */
        protected PvModelCamera m_modelCamera;

        /** ambient projection preference. */
        protected int m_ambientProj = 0;
        
        /**
         * Created on demand. While it is null, the has and remove methods report false.
         */
        protected transient Vector m_cameraListener;
        
        /**
         * Created on the first addGeometryListener call. Null means no listener is notified.
         */
        protected transient Vector m_geometryListener;

        
        /** List of potential pick listeners. */
        protected transient Vector m_pickListener;

        /** Registered pick listener which should receive pick events.
         * null signals that no special picklistener is registered. */
        protected transient PvPickListenerIf m_pickFocus;

        /** picked vertex to be translated by mouse transformation */
        protected int m_pickedVertex;

        /** transformed position of the picked vertex */
        protected PiVector m_pick = new PiVector(3);

        /** box to draw the rubber band
         *  m_markBox[0],m_markBox[1] is the first, 
         *  m_markBox[2],m_markBox[3] is the second corner point. */
        protected PiVector m_markBox = new PiVector(4);

        /** current mouse position */
        protected Point m_mousePos = new Point();

        /** height of pick method input draw image */
        protected int m_nHeight = -1;

        /** width of pick method input draw image */
        protected int m_nWidth = -1;

        /** height of the picking buffer */
        protected int m_heightPick;

        /** width of the picking buffer */
        protected int m_widthPick;
        
        /** flag for drawing tagged objects. @see #isEnabledTags */
        protected boolean m_bEnableTag;
        
        /** flag for antialias saving mechanism. */
        private boolean    m_bSaveEnableAntiAlias;

        /** flag to switch off antialiasing while the mouse is pressed. */
        protected boolean m_bEnableFastZBuffer;


        /**
         * While this is non-null, a mouse press stops it unless the major mode is 18.
         */
        protected transient Thread m_thread;

        /** flag to treat shift mouse action. True for fitting the mouse interaction
         * to shift mode keeping the major mode. */
        protected boolean m_bMouseShiftConstraint = false;


        /**
         * Mouse position when the button was pressed, and flag if the mouse is dragged.
         */
        private int xDown;
        private int yDown;
        private boolean bDrag = false;

        /** Pointer to the array of all displays of this application. Used to
         * synchronize adding of geometries. */
        protected transient PvDisplay[] m_allDisp;    
        
        /**
         * Nearest geometry hit found during selection on a mouse press. It is reset to null at the
         * start of every press.
         */
        private PvPickEvent m_currentPick;

        /** Flag to check the first moving after pick only. */
        private boolean m_bFirstAfterPick                 = true;        

        /** Previous steering direction during steering mode. */
        private PdVector m_prevSteer = new PdVector(3); 

        /** Temporary flag for the magnet mode. */
        private boolean m_bIsShowingMagnetTmp = false;
        
        /** last element selected */
        private PiVector m_newElement;

    private void setFrameTitle(String name) {
        // Returns early only when the name is non-null and unchanged. A null name always falls
        // through, clears the stored name and leaves the title ending in ": ".
        if (name!=null && m_currentFrameName!=null &&
                m_currentFrameName.equals(name)) {
                return;
            }
            // The name is stored before the frame lookup. A repeat call with the same name
            // therefore returns early even if no frame existed the first time.
            m_currentFrameName = name;
        Frame frm = hasParentFrame();
        if (frm == null) return;
        if (m_currentFrameName != null) {
            frm.setTitle(PsConfig.getProgram()+" v"+PsConfig.getVersion()+
                ": "+m_currentFrameName);
        } else {
            frm.setTitle(PsConfig.getProgram()+" v"+PsConfig.getVersion()+": ");
        }
    }

    public boolean hasCameraListener(PvCameraListenerIf pcli) {
        if (m_cameraListener == null)
            return false;
        return m_cameraListener.contains(pcli);
    }

    public boolean removeCameraListener(PvCameraListenerIf pcli) {
        if (m_cameraListener == null)
            return false;
        return m_cameraListener.removeElement(pcli);
    }    

    /**********************************************************************************
    * Adds a geometry listener. This geometry listener will be informed about the
    * modifications in display geometries.
    * @param pgli listener for getting notified as soon as a new geometry has been added
    * to the viewer.
    */
    public void addGeometryListener(PvGeometryListenerIf pgli) {
          // A new vector cannot hold the listener yet, so the duplicate check only runs on later
          // calls. A duplicate is warned about and not added twice.
          if (m_geometryListener==null) {
            m_geometryListener = new Vector();
          } else
          if (hasGeometryListener(pgli)) {
            PsDebug.warning("listener = "+pgli.getName()+" of listener already used.");
            return;
          }
          m_geometryListener.addElement(pgli);
        }

        /**************************************************************************
         * Sets the model transformation of a special geometry enabled or not in
         * this display. If enabled its geometry gets the same model matrix and,
         * in model transformation mode, the same ambient transformation as the
         * active geometry.
         * For disabling the model and ambient matrices are reset.
         * @param pgi geometry object to be enabled or disabled
         * @param bState true for enabling, false for disabling
         */
        private void setEnabledModelOfSpecial(PgGeometryIf pgi, boolean bState) {

          // Disabling clears the matrices of both the container and its geometry. Enabling copies
          // them from the current geometry, or else from the model camera. If neither exists,
          // nothing changes.
          if (pgi == null) return;
          
          // Get container.
          PvGeometry geom = m_scene.getGeometry(pgi);
          if (geom == null) return;

          PgGeometryIf special;
          PdMatrix viewMatrix	= null;
          PdMatrix viewInvMatrix	= null;
          PdMatrix modelMatrix	= null;
            
          // Disable geometry.
          if (bState == false) {
            geom.setModelMatrix(null);
            geom.setAmbientMatrix(null, null);
            special = geom.getGeometry();
            if (special == null) return;
            special.setModelMatrix(null);
            special.setAmbientMatrix(null, null);
            return;
          }
                  
          // Set active geometry transformation, including ambient projection.
          if (m_currentGeom != null) {
            // Ambient matrices are taken only in transformation mode 2. In any other mode they
            // stay null and are cleared below.
            if (getTransformationMode() == 2) {
              viewMatrix    = m_currentGeom.getAmbientMatrix();
              viewInvMatrix = m_currentGeom.getAmbientInvMatrix();
            }
            modelMatrix = m_currentGeom.getModelMatrix();
            
          } else if (m_modelCamera != null) {
            if (getTransformationMode() == 2) {
              viewMatrix    = m_modelCamera.getAmbientMatrix();
              viewInvMatrix = m_modelCamera.getAmbientInvMatrix();
            }
            modelMatrix = m_modelCamera.getModelMatrix();
          } else {
            return;
          }
          
          geom.setModelMatrix(modelMatrix);
          
          if (getTransformationMode() == 2) {
            geom.setAmbientMatrix(viewMatrix, viewInvMatrix);
            geom.setAmbientProjection(m_ambientProj);
          } else {
            geom.setAmbientMatrix(null, null);
          }
          
          special = geom.getGeometry();
          
          // A container without a geometry keeps the matrices set above, and no geometry matrices
          // are changed.
          if (special == null) {
            return;
          }
          special.setModelMatrix(modelMatrix);
          if (getTransformationMode() == 2) {
            special.setAmbientMatrix(viewMatrix, viewInvMatrix);
            special.setAmbientProjection(m_ambientProj);
          } else {
            special.setAmbientMatrix(null, null);
          }

        } // setEnabledModelOfSpecial().

        /*****************************************************************************
        * Adds the given pointset if not present already. This is also done for all
        * displays of this application.
        * @param pgi geometry object which is to be added.
        * @return false if pgi==null
        */
        public boolean addGeometry(PgGeometryIf pgi) {
          // In all-views mode each of the first four displays in m_allDisp gets the geometry and
          // is updated before this display. This display is skipped in the loop because it is
          // added by the return statement. m_allDisp must hold at least four entries here.
          if (isShowingAllViews()) {
            for (int i=0; i<4; i++) {
              if (m_allDisp[i] != this) {
                m_allDisp[i].addGeometry(pgi, 0, false);
                m_allDisp[i].update(m_allDisp[i]);
              }
                }
          }
      // Only this display's result is returned, not the results of the other views.
      return addGeometry(pgi, 0, false);
        }

        /*****************************************************************************
        * Adds the given pointset to this display if not present already.
        * @param pgi pointset object which is to be added.
        * @param nOrder Drawing order of the added geometry.
        * @param bSpecial true if the geometry is a special geometry.
        * @return false if pgi==null
        */
        private boolean addGeometry(PgGeometryIf pgi, int nOrder, boolean bSpecial) {
          if (pgi==null) {
            PsDebug.warning("missing geometry.");
            return false;
      }
          // A geometry that is already present returns true without registering again and without
          // notifying the listeners.
          if (containsGeometry(pgi)) return true;

      pgi.addDisplay(this);

      PvGeometry geom = new PvGeometry(pgi.getDimOfVertices());
      geom.setDrawingOrder(nOrder);
      geom.setDisplay(this);
          geom.setGeometry(pgi);
      geom.setSpecial(bSpecial);
          m_scene.addGeometry(geom);

      // Both counts are tested after the scene add, so they include the new geometry wherever the
      // scene counts it.
      if ((m_scene.m_numGeometries == 0) && bSpecial) {
        // Make first special geometry active.
        setCurrentGeometry(geom);
          }
          if ((m_scene.m_numGeometries == 1) && !bSpecial) {
        // Make first geometry active.
        setCurrentGeometry(geom);
        
        // The fit runs only until the first success. Camera defaults are saved only after a
        // successful fit, so a camera reset returns to the fitted view.
        if (!m_bCentered) {
              // Fit geometry into viewing frustum only if fit of viewer camera was possible.
            if (fit()) {
                m_bCentered = true;
                saveCameraDefaults();
              }
        }
          }
          // Notify the geometry listeners, but only for non-special geometries.
          if (m_geometryListener != null && !m_specialGeom.contains(pgi)) {
            for (Enumeration enumeration = m_geometryListener.elements();
            enumeration.hasMoreElements(); )
            ((PvGeometryListenerIf)enumeration.nextElement()).addGeometry(pgi);
          }                 
          
          // Check if z buffer is required for correct display.
          checkIfZBufferIsRequired();
          
          // We have added a new geometry object.
          return true;
        }

        /**************************************************************************
         * Returns if tagged geometries are displayed.
         */
        public boolean isEnabledTags() {
          if (m_bEnableTag) return true;
          else return false;
        }

        //////////////////////////////////////////////////////////////////
        // AUTOMATIC ROTATION
        //////////////////////////////////////////////////////////////////

        /**************************************************************************
         * Creates a rotation matrix from axis and angle.
         * @param axis rotation axis.
         * @param angle rotation angle.
         * @overwrites m_incrView and its inverse
         */
        public void setAutoRotation(PdVector axis, double angle) {
          // If no rotation can be built from axis and angle, both matrices keep their previous
          // values.
          if (!PuReflect.makeRotation(m_currentCamera.m_incrView, axis, angle))
              return;
              
            // The inverse is the transpose because a rotation matrix is orthogonal. In mode 0 the
            // camera's inverse is set; otherwise the model camera's inverse is set from the same
            // camera matrix.
            if (getTransformationMode()==0) {
                m_currentCamera.m_incrViewInv.transpose(m_currentCamera.m_incrView);
            } else {
                m_modelCamera.m_incrModelInv.transpose(m_currentCamera.m_incrView);
            }
        }

        /**********************************************************************************
        * Indicates if outside position is different to previous position.
        * @param x x coordinate at image plane.
        * @param y y coordinate at image plane.
        */
        protected boolean updatePosition(int x, int y) {
            // Reports false while the pick buffer has zero size or the position is unchanged.
            // m_mousePos is not updated here.
            if (m_widthPick == 0 || m_heightPick == 0)
                return (false);
            if (m_mousePos.x == x && m_mousePos.y == y)
                return (false);
            else
                return (true);
        }    
        
        /**
         * Invoked when a mouse button has been pressed on a component.
         */
        public void mousePressed(MouseEvent e) {
            // A vertex that the magnet still holds with tag 11 from the previous interaction is
            // released first.
            if (m_currentGeom != null && (isShowingMagnet() || m_bIsShowingMagnetTmp) 
              && m_pickedVertex > -1 && m_currentGeom.hasTagVertex(m_pickedVertex, 11)) {
            m_currentGeom.releaseVertex(m_pickedVertex, 11);
            repaint();
        }
            
            
        // Cleared on every press so that only a pick from this press remains.
        m_currentPick = null;
        
        // The popup trigger ends handling before antialiasing, pick state or cameras are touched.
        if (e.isPopupTrigger()) {
            showPopupMenu(e);
            return;
        }

        // With fast z-buffer, antialiasing is switched off while the button is down. The saved
        // flag is written only when antialiasing was on.
        if (m_bEnableFastZBuffer && (isEnabledZBuffer() || isEnabledAntiAlias())) {
            boolean bAnti = isEnabledAntiAlias();
             if (bAnti) {
                setEnabledAntiAlias(false);
                m_bSaveEnableAntiAlias = bAnti;
            }       
        }
        
        m_bFirstAfterPick = true;
            
        m_bMouseShiftConstraint   = false;
        m_pickedVertex   = -1;
        bDrag         = false;

        int x, y;

        // The viewer is pointed at this display before the press is processed.
        if ((m_viewer != null) && (m_viewer.getDisplay() != this))
            m_viewer.selectDisplay(this);

        x = e.getX();
        y = e.getY();  

        // Only presses inside the pick buffer, 0 <= x < width and 0 <= y < height, are handled.
        // Outside it m_bMouseDown stays false.
        if (m_bMouseInside && m_widthPick != 0 && m_heightPick != 0 &&
            x >= 0  && y >= 0 && m_widthPick > x && m_heightPick > y) {
            m_mousePos.x = x;
            m_mousePos.y = y;

            //////////////////////////
            //INITIALISATION
            //////////////////////////
            m_bMouseDown = true;
            xDown = x;
            yDown = y;
            // The rubber band starts as a zero-size box at the press point.
            m_markBox.m_data[0] = x;
            m_markBox.m_data[1] = y;
            m_markBox.m_data[2] = x;
            m_markBox.m_data[3] = y;
            
            
            // A press stops the running thread unless the major mode is 18.
            if (m_thread != null && getMajorMode() != 18) {
                stop();
            }


            //////////////////////////
            //geometry selection
            //////////////////////////
            if (e.isControlDown() || isEnabledDirectSelect() || m_mode==2) {
                PvGeometry[] pode = getAllGeometryContainers();
                if(pode == null || pode.length==0) {
                    return;
                }
                //search for nearest geometry...
                double dist;
                // Double.MAX_VALUE marks no hit, so invisible or missed geometries never win the
                // search below.
                PdVector distv = new PdVector(pode.length);
                distv.setConstant(Double.MAX_VALUE);
                for (int i=0; i<pode.length; i++) {
                    if (pode[i].isVisible() == true) {
                        // Get ray at click position.
                        PdVector[] ray = getWorldFromPickPos(x, y, (int)(PvCamera.SIZE*PvCamera.Z_STRETCH));
                        getModelFromWorld(pode[i], ray[0], ray[1]);
                        // Only x, y and z are kept before normalizing, so the homogeneous entry
                        // does not affect the direction.
                        ray[0].setSize(3); //use only x, y, z components
                        ray[1].setSize(3);
                        ray[1].normalize();
                        
                        PvPickEvent pe = pode[i].getGeometry().intersectionWithLine(ray[0], ray[1]);
                        if (pe != null) {
                            dist = pe.getDistance();
                            // Compared before the entry is stored, so m_currentPick holds the
                            // nearest hit so far. With a strict <, the earlier geometry wins a
                            // tie.
                            if (dist < distv.min())
                                m_currentPick = pe;

                            distv.setEntry(i, dist);
                        }
                    }
                }
                // Mode 2 only records the nearest pick. Selection, camera updates and the
                // remaining press handling are skipped.
                if (m_mode==2) {
                    return;
                }
                int indNear = distv.indexOfMin();
                // Without direct select, a miss leaves the selection unchanged. With direct
                // select, a hit switches to transformation mode 1 and selects the geometry, and a
                // miss switches back to mode 0.
                if (!isEnabledDirectSelect()) {
                    if ((distv.getEntry(indNear) != Double.MAX_VALUE) && 
                         selectGeometry(pode[indNear].getGeometry())){
                        update(this);
                    }
                } else {
                    if (distv.getEntry(indNear) != Double.MAX_VALUE) {
                        if (getTransformationMode()!=1) 
                            setTransformationMode(1);
                        if (selectGeometry(pode[indNear].getGeometry()))
                            update(this);
                    } else {
                        if (getTransformationMode()!=0) {
                            setTransformationMode(0);
                                update(this);
                        }
                    }
                } 
            }
            


            m_currentCamera.mousePressed(x, y);


            //for rotation,scaling,translation, referencing
            if (getTransformationMode() != 0) {
                                    
                // Get the reference center of the model transformation.
                if (m_mode == 0) {
                    // The model transformation pivots on the transformed center of the current
                    // geometry with direct select. Otherwise it pivots on the buffer center.
                    if (isEnabledDirectSelect() && m_currentGeom!=null) {
                        m_modelCamera.m_xGeometryCenter = m_currentGeom.m_centerTrans.m_data[0];
                        m_modelCamera.m_yGeometryCenter = m_currentGeom.m_centerTrans.m_data[1];
                    }
                    else {
                        // Integer division runs before adding 0.5, so a width of 301 gives 150,
                        // not 151.
                        m_modelCamera.m_xGeometryCenter = (int) (m_widthPick/2 + 0.5);
                        m_modelCamera.m_yGeometryCenter = (int) (m_heightPick/2 + 0.5);
                    }

                }
                     
                m_modelCamera.mousePressed(x, y);

            }

            updateCameraListener(101);

            if (m_mode == 18) {
                // Reset the steering direction.
                m_prevSteer.setConstant(0.0);

            } else if (m_mode == 13 ||  m_mode == 16) {
                if (m_currentGeom == null) 
                    return;
                
                // If no vertex is near the click, a new vertex is added on the click ray. For a 2D
                // geometry it is first projected onto the geometry plane.
                m_pickedVertex = m_currentGeom.pickVertex(pick2Offscreen(x, y), 1);      

                //not near to an existing point            
                if (m_pickedVertex == -1) {
                    PdVector[] axis = getWorldFromPickPos(x, y, 0);
                    getModelFromWorld(m_currentGeom, axis[0], axis[1]);                                
                    
                    if (m_currentGeom.getDimOfVertices() == 2) {
                        //projects axis to geometry plane
                        projectBaseToGeometry(axis[0], axis[1]);
                    }
                    
                    //adds a new vertex
                    m_pickedVertex = m_currentGeom.addGeometryVertex(axis[0]);
                    // Mode 16 tags each newly added vertex with tag 1. Mode 13 adds it untagged.
                    if (m_mode == 16) {
                        m_currentGeom.setTagVertex(m_pickedVertex, 1);
                    }
                    
                    // Four components of the ray base are printed, so axis[0] is expected to have
                    // at least four entries.
                    PsDebug.showStatus(PsConfig.getMessage(31022)+"["+m_pickedVertex+"] = ("+
                                                axis[0].m_data[0]+","+
                                                axis[0].m_data[1]+","+
                                                axis[0].m_data[2]+","+
                                                axis[0].m_data[3]);

                } else {
                    m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
                }

                // Picked or added vertex indices are appended while an element is being built.
                if (m_newElement != null) {
                    m_newElement.addEntry(m_pickedVertex);
                }

                if (m_geomIf != null) {
                    m_geomIf.update(m_geomIf);
                }

                if (isShowingAxes()) {
                    recomputeAxes(); 
                }
                repaint();

            } else if (m_mode == 6) {
                // Without pick listeners nothing happens. A pick focus receives the event alone;
                // otherwise every listener receives it.
                if (m_pickListener == null || m_pickListener.size() == 0) return;
                PvPickEvent pre = getPickEvent(x, y);
                if (m_pickFocus != null) {
                    m_pickFocus.pickInitial(pre);
                } else if (m_pickListener != null) {
                    for (Enumeration enumeration = m_pickListener.elements();
                         enumeration.hasMoreElements();)
                        ((PvPickListenerIf)enumeration.nextElement()).pickInitial(pre);
                }
                return;

            } else if (m_mode == 8) {
                if (m_pickListener == null || m_pickListener.size() == 0) return;
                PvPickEvent pre = getPickEvent(x, y);
                if (m_pickFocus != null) {
                    m_pickFocus.pickDisplay(pre);
                } else if (m_pickListener != null) {
                    for (Enumeration enumeration = m_pickListener.elements();
                         enumeration.hasMoreElements();)
                        ((PvPickListenerIf)enumeration.nextElement()).pickDisplay(pre);
                }
                return;

            } else if (m_mode == 10 || m_mode == 11) {

                if (m_currentGeom == null) 
                    return;
                // An element index of -1 means nothing was picked. Tag 1 is toggled on the picked
                // element.
                int indTag = getPickEvent(x, y).getElementInd();
                if (indTag == -1) 
                    return;
            
                //toggle the tag of the picked element
                P_Vector element = m_geomIf.getElement(indTag);
                if (element == null)
                    return;
                if (element.hasTag(1)) {
                    element.clearTag(1);
                } else {
                    element.setTag(1);
                }
                m_geomIf.update(m_geomIf);
                bDrag = false;
                repaint();
                return;

            } else if (m_mode == 5) {
                if (m_currentGeom == null) 
                    return;
                m_pickedVertex = m_currentGeom.pickVertex(pick2Offscreen(x, y), 10);
                // A press that finds no vertex ends here with nothing sent to the listeners.
                if (m_pickedVertex == -1) 
                    return;
                else
                    m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
                
                
                PdVector vp = m_currentGeom.getVertex(m_pickedVertex);
                if (m_pickFocus != null) {
                    m_pickFocus.pickVertex(m_geomIf, m_pickedVertex, vp);
                } else if (m_pickListener != null) {
                    for (Enumeration enumeration = m_pickListener.elements();
                        enumeration.hasMoreElements();)
                        ((PvPickListenerIf)enumeration.nextElement()).pickVertex(m_geomIf, m_pickedVertex, vp);
                }
                repaint();
                return;

            }
        }
           
        
    }
    
        public void saveCameraDefaults() {
          if (m_currentCamera == null) return;
          m_currentCamera.saveAsDefault();
        }

    
        private void resizeImagePick() {
        // A negative size means it is not known yet. An unchanged size avoids resizing the cameras
        // again.
        if (m_nWidth < 0 || m_nHeight < 0)
            return;
        if (m_widthPick == m_nWidth && m_heightPick == m_nHeight)
            return;

        m_widthPick  = m_nWidth;
        m_heightPick = m_nHeight;

        m_currentCamera.resizeImagePick(m_widthPick, m_heightPick);
        // The model camera is resized only while a model transformation mode is active.
        if (getTransformationMode() != 0)
            m_modelCamera.resizeImagePick(m_widthPick, m_heightPick);
        }

        /**************************************************************************
        * Removes all lights from this display.
        */
        public void removeLights() {
            PvLightIf[] lights;
        lights = getLights();
        if (lights == null || lights.length == 0) return;
        for (int i=0; i<lights.length; i++) {
                    removeLight(lights[i]);
        }
      }

        /**************************************************************************
        * Removes all lights from this display and creates new ones.
        */
        protected void createDefaultLights() {
            
        // Remove all lights.
          removeLights();
          
        // Create 3 default lights.
          PvLight li = new PvLight(this, 1);
          li.setName(PsConfig.getMessage(24258));
          li.setColor(Color.red);
          li.setPosition(2.0, -1.0, 2.0);
          li.setInterest(0.0, 0.0, 0.0);
          // Three colored lights are placed above the origin and aimed at it. Only the last one is
          // made visible explicitly.
          addLight(li);

          li = new PvLight(this, 1);
          li.setName(PsConfig.getMessage(24259));
          li.setColor(Color.green);
          li.setPosition(-2.0, -2.0, 2.0);
          li.setInterest(0.0, 0.0, 0.0);
          addLight(li);

          li = new PvLight(this, 1);
          li.setName(PsConfig.getMessage(24260));
          li.setColor(Color.blue);
          li.setPosition(-1.0, 2.0, 2.0);
          li.setInterest(0.0, 0.0, 0.0);
          addLight(li);
          li.setVisible(true);

        if (m_lightPanel != null)
            m_lightPanel.update(this);
        li.update(li);
        
        }

    /**
     * Maps a world point to integer offscreen coordinates through the current camera's transform.
     * A 3-component input (1,2,3) becomes (1,2,3,1) before the multiplication.
     */
    private int[] getOffscreenFromWorld(PdVector vin) {
        PdVector vout = PdVector.copyNew(vin);
        int nvin = vout.getSize();
        // Missing components are zero-filled and the last one is set to 1, so a 2D point is placed
        // in the z=0 plane.
        if (nvin != 4) {
            // Extend to homogeneous coordinates.
            vout.setSize(4);
            for (int i=nvin; i<4; i++)
                vout.setEntry(i,0.);
            vout.setEntry(3,1.);
        }
        vout.leftMultMatrix(m_currentCamera.m_trans);
        // Index 3 is divided last, so entries 0 to 2 use the original w before it turns into 1.
        // The division is skipped when w is already exactly 1.
        if (vout.m_data[3] != 1.) { //homogeneous division
            for (int i = 0; i<4; i++) {
                vout.m_data[i] /= vout.m_data[3];
            }
        }
        int[] offscreen = new int[3];
        // The int cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
        offscreen[0] = (int)vout.getEntry(0);
        offscreen[1] = (int)vout.getEntry(1);
        offscreen[2] = (int)vout.getEntry(2);
        return offscreen;

    }
    
}
