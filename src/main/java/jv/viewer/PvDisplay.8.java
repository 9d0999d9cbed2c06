package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Hashtable;
import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/** Canvas that shows and edits a 3D scene. */
public final class PvDisplay extends Canvas
        implements PvDisplayIf, Runnable, KeyListener, MouseListener,
        MouseMotionListener, ActionListener, Serializable {

    /** Optional name of foreground image file. */
    public String m_foregroundImageFile;

    /** Field to indicate that the mouse is inside the display. */
    protected boolean m_bMouseInside = false;

    /** Field reference parent frame of this display. */
    protected transient Frame m_frame;

    /** Field pointer to list of viewers and geometries. */
    protected transient PvViewerIf m_viewer;

    protected int LIGHTING_MODEL = 0;

    /** Pointer to current camera projection matrix. */
    protected PvCamera m_currentCamera;

    /** Additional information panel. */
    protected transient PsPanel m_infoPanel = null;

    /** Field to hold to scene specific information. */
    protected PvScene m_scene;

    /** Direct access to current geometry for display local operations. */
    protected PvGeometry m_currentGeom;

    /** Geometries for special treatment, i.e. lights, cameras, etc. */
    protected Hashtable m_specialGeom;

    /** Mode to differentiate operations in a display. */
    protected int m_mode = 0;

    /** Flag to decide whether transformations should be done local in opposite
     * order to the order selected or whether they should be done in the order
     * selected. Default: false (transformations are done in order selected). */
    protected boolean m_bLocalTransform;

    /** Global model camera valid for all geometries displayed in the viewer. */
    protected PvModelCamera m_modelCamera;


    /** Pointer to picking listener, i.e. an object on which to call the
     * pick() function when picking of a vertex, edge or element is done. */
    protected transient PvPickListenerIf m_pickFocus;



    /** Current mouse position. */
    protected Point m_mousePos = new Point();


    /** Height of canvas. */
    protected int m_nHeight = -1;

    /** Width of canvas. */
    protected int m_nWidth = -1;

    /** Default size of frame. */
    protected static Dimension m_defSize = new Dimension(300, 300);


    /** Offscreen height of canvas. */
    protected int m_heightOff = -1;

    /** Offscreen width of canvas. */
    protected int m_widthOff = -1;

    /** Foreground color. */
    protected PdColor m_foregroundColor;

    /** Default color of foreground color. */
    protected Color m_foregroundColorDefault;

    /** Default boolean to store whether fast z buffer should be used. */
    protected boolean m_bEnableFastZBuffer;

    /** Boolean shows display is currently drawing. */
    protected boolean m_bDrawing = false;



    /** Pop up menu. */
    protected transient PopupMenu m_popup;

    /** Popup menu items. */
    protected transient MenuItem[] m_menuItem;

    /** Font for information panel. */
    private Font m_infoFont;

    /** Buffered image. */
    private transient Image m_image;

    /** Factor with which double buffered offscreen image is scaled. */
    protected int m_offFac = 1;

    /** Bounding box color. */
    protected Color m_bndBoxColor;

    /** Bounding box edge size. */
    protected double m_bndBoxSize;

    /** Camera special geometry. */
    PgJvxSrc m_cam;
    /** Temporary vector of dimension 3. */
    PdVector vTmp = new PdVector(3);

    /** Reference to parent display if current display is a camera view creation
     * of a main display. */
    protected transient PvDisplay m_allParentDisp;

    /** References to other display if current display is a camera view creation
     * of a main display. */
    protected transient PvDisplay[] m_allDisp;

    /** Original boundary. */
    protected transient Rectangle m_origBnd;

    private boolean m_bIsShowingMagnetTmp = false;


    /** Select the lighting model. For model 1 the lights are added as special
     * geometries of the display, otherwise they are removed. */
    public void setLightingModel(int model) {
        // Lights are keyed by name in m_specialGeom, so of two lights with the same name only the
        // first is stored.
        LIGHTING_MODEL = model;
        PvLightIf[] lights = getLights();
        if (lights == null)
            return;
        for (int i = 0; i < lights.length; i++) {
            String name = lights[i].getName();
            // Only model 1 keeps lights as geometries. The contains checks make repeated calls
            // with the same model change nothing.
            if (LIGHTING_MODEL == 1) {
                if (!containsGeometry(lights[i]))
                    addGeometry(lights[i], 0, true);
                if (!m_specialGeom.containsKey(name))
                    m_specialGeom.put(name, lights[i]);
            } else {
                if (containsGeometry(lights[i]))
                    removeGeometry(lights[i]);
                if (m_specialGeom.containsKey(name))
                    m_specialGeom.remove(name);
            }
        }
    }

    /** Paints the information or image. */
    public void paint(Graphics g) {
        // Paint tag 1 must be set for any painting to happen.
        if (!hasPaintTag(1L))
            return;

        m_bDrawing = true;

        // When resizeImage() returns false nothing is drawn in this pass, but m_bDrawing is still
        // reset below.
        if (resizeImage()) {
            // Reads as (neither double buffering nor anti aliasing) or no image yet: the scene is
            // then painted directly, otherwise the prepared offscreen image is copied.
            if (!isEnabledDoubleBuffer() && !isEnabledAntiAlias() || m_image == null) {
                paintGeom(g);
            } else {
                g.drawImage(m_image, 0, 0, null);
            }
        }

        m_bDrawing = false;
    }

    /** Repaints the display. */
    public void repaint() {
        super.repaint();
    }

    /** Get the foreground color. */
    public Color getForegroundColor() {
        return m_foregroundColor.getColor();
    }

    /** Set the foreground color. */
    public void setForegroundColor(Color color) {
        // The color is also kept as the default, and the AWT foreground is set to match.
        m_foregroundColorDefault = color;
        m_foregroundColor.setColor(color);
        super.setForeground(color);
    }

    /** Check whether drawing is done externally. */
    public boolean isEnabledExternalRendering() {
        return hasPaintTag(33554432L);
    }


    /** Prints string containing information on picked vertex, edge and element
     * of canvas on top of drawing. */
    private void drawInfo(Graphics g, int xG, int yG) {

        String sMsg = "";
        PvPickEvent evIS = getPickEvent(m_mousePos.x, m_mousePos.y);
        PgGeometryIf geom = evIS.getGeometry();
        PdVector coord = evIS.getVertex();
        int vertInd = -1;

        // search nearest vertex in screen analogously to magnet pointer
        if (isShowingMagnet() || m_bIsShowingMagnetTmp) {
            // Looks for the nearest vertex within an 11 pixel offscreen radius, as the magnet
            // pointer does. A hit here overrides the coordinate from the pick event.
            vertInd = m_currentGeom.pickVertex(pick2Offscreen(xG, yG), 11);
        }
        if (vertInd > -1) {
            coord = geom.getVertex(vertInd);
            sMsg += PsConfig.getMessage(24265) + "[" + vertInd + "] = ";
        } else {
            sMsg += PsConfig.getMessage(24263) + " = ";
        }
        if (coord != null) {
            for (int j = 0; j < coord.getSize(); j++)
                sMsg += "\n  " + (float) coord.getEntry(j);
        } else
            sMsg += PsConfig.getMessage(24264);
        sMsg += "\n" + PsConfig.getMessage(24228) + " = " + evIS.getDistance();
        if (geom != null) {
            sMsg += "\n" + PsConfig.getMessage(24262) + " = " + geom.getName();
            if (evIS.getElementInd() != -1)
                sMsg += "\n" + PsConfig.getMessage(24032) + " = " + evIS.getElementInd();
            // The vertex index from the pick event is listed only when the magnet search found no
            // vertex, so the index is never printed twice.
            if(vertInd== -1 && evIS.getVertexInd() > -1)
               sMsg += "\n"+PsConfig.getMessage(24265)+" = "+evIS.getVertexInd();
        }
        String [] s = PuString.splitString(sMsg, '\n');
        g.setFont(m_infoFont);
        FontMetrics fm = g.getFontMetrics();
        int height = fm.getHeight();
        int width = 20 * fm.charWidth('0');        // leave minimum space
        for (int i = 0; i < s.length; i++)
            width = Math.max(width, fm.stringWidth(s[i]));

        int  hOff = 7 * m_offFac;                       // Display Pixel Y-Offset
        int  wOff = 7 * m_offFac;                       // Display Pixel X-Offset
        int xoff  = 3 * m_offFac;                       // X-Offset inside rectangle
        int yoff  = 3 * m_offFac;                       // Y-Offset inside rectangle
        // Clamps the box so it stays inside the offscreen image, e.g. with m_offFac 1, width 400
        // and text width 150, xG is at most 400-150-6-7-5 = 232.
        xG = Math.min(xG, m_widthOff-width-2*xoff-wOff-5*m_offFac);    // Keep in display
        yG = Math.min(yG, m_heightOff-(s.length*height)-2*yoff-hOff-5*m_offFac);

        // Draw white rectangle.
        g.setColor(Color.white);
        g.fillRect(xG+wOff, yG+hOff, width+2*xoff, s.length*height+2*yoff);

        //Draw text
        g.setColor(Color.black);
        for (int i = 0; i < s.length; i++)
            g.drawString(s[i], xG+wOff+xoff, yG+hOff+yoff+(i+1)*height);
        if (coord != null) {
            // transform to world coordinates
            if (geom != null && geom.hasModelMatrix()) {
                PdMatrix trans = geom.getModelMatrix();
                // Extends the vertex to homogeneous form so the 4x4 model matrix can be applied.
                coord.setSize(4);
                coord.setEntry(3, 1.0);
                coord.leftMultMatrix(trans);
            }
            int [] screenCoord = getOffscreenFromWorld (coord);
            // Draw circle around picked point, drawing takes place bottom up
            g.setColor(Color.red);
            g.drawOval(screenCoord[0]-5*m_offFac, screenCoord[1]-5*m_offFac, 10*m_offFac, 10*m_offFac);
            drawCross (g, 5*m_offFac, screenCoord[0], screenCoord[1]);
        }
    }

    /** Check whether edges are shown only once. */
    public boolean isShowingEdgesOnce() {
        return hasPaintTag(1048576L);
    }

    /** Show edges only once. */
    public void showEdgesOnce(boolean state) {
        setPaintTag(1048576L, state);
    }

    /** Sets transformation mode. Transformation modes are global or local to model.
     * A local transformation works opposite to the order of concatenation of matrices,
     * global in correct order. */
    public void setEnabledLocalTransform(boolean state) {
        m_bLocalTransform = state;
    }

    /** Returns the enclosing PsMainFrame, or null if the display lies in
     * another frame or has no frame. */
    protected Frame hasParentFrame() {
        Component frame = getParent();
        // The search stops at the first Frame. A Frame that is not a PsMainFrame gives null, as
        // does running out of parents.
        while (frame != null) {
            if (frame instanceof PsMainFrame)
                return (Frame)frame;
            else if (frame instanceof Frame)
                return null;
            frame = frame.getParent();
        }
        return (Frame)frame;
    }

    /** Is currently showing a bounding box of the scene. */
    public boolean isShowingBndBox() {
        return hasPaintTag(128L);
    }

    /** Show the bounding box of the scene. */
    public void showBndBox(boolean state) {
        // The early return stops repeated calls, including ones from update, from adding the box
        // twice.
        if (state == isShowingBndBox())
            return;
        setPaintTag(128L, state);
        if (state) {
            if (!m_specialGeom.containsKey("bndbox")) {
                PgJvxSrc bndBox = new PgJvxSrc();
                bndBox.setDimOfVertices(3);
                bndBox.setName(PsConfig.getMessage(15023));
                bndBox.showElements(false);
                bndBox.showEdges(true);
                bndBox.setGlobalEdgeSize(m_bndBoxSize);
                bndBox.setGlobalEdgeColor(m_bndBoxColor);
                bndBox.setDimOfVertices(3);
                // Eight corners: 0 to 3 form one face and 4 to 7 the opposite face, with vertex
                // i+4 across from vertex i. The six quadrilaterals below are the faces.
                bndBox.setNumVertices(8);
                bndBox.setDimOfElements(3);
                bndBox.setNumElements(6);
                bndBox.getElement( 0).set(0, 3, 2, 1);
                bndBox.getElement( 1).set(0, 1, 5, 4);
                bndBox.getElement( 2).set(1, 2, 6, 5);
                bndBox.getElement( 3).set(2, 3, 7, 6);
                bndBox.getElement( 4).set(3, 0, 4, 7);
                bndBox.getElement( 5).set(4, 5, 6, 7);
                m_specialGeom.put("bndbox", bndBox);
                addGeometry(bndBox, 3, true);
            }
            // initialize bounding box
            recomputeBndBox();
            updateTransMatrix(true);
        } else {
            if (m_specialGeom.containsKey("bndbox")) {
                removeGeometry((PgGeometryIf)m_specialGeom.get("bndbox"));
                m_specialGeom.remove("bndbox");
            }
        }
        update(this);
    }

    /** Returns information panel associated with object. The panel is created
     * anew if missing or if the language has changed. */
    public PsPanel getInfoPanel() {
        // The panel is rebuilt when the language changes, so its texts follow the current
        // language.
        if (m_infoPanel==null || !m_infoPanel.getLanguage().equals(PsConfig.getLanguage())) {
            m_infoPanel = new PvDisplay_IP();
            m_infoPanel.setParent(this);
            m_infoPanel.update(this);
        }
        return m_infoPanel;
    }

    /** Register a pick listener as focus listener of display. */
    public void requestPickFocus(PvPickListenerIf listener) {
        m_pickFocus = listener;
    }

    /** Mouse exited.
     * @param event MouseEvent*/
    public void mouseExited (MouseEvent event) {
        m_bMouseInside = false;
    }

    /** Check whether an aura effect should be shown around edges. */
    public boolean isShowingEdgeAura() {
        return hasPaintTag(2097152L);
    }

    /** Show an aura effect around edges. */
    public void showEdgeAura(boolean state) {
        setPaintTag(2097152L, state);
    }


    /** Recompute display specific camera (pointing into display). */
    protected void recomputeCamera() {
        if (m_currentCamera == null)
            return;
        PgJvxSrc cam = m_cam;
        if (cam == null)
            return;
        double scale = m_currentCamera.getScale();
        double scaleS = 0.5 * scale * PvCamera.SIZE / 10.;
        // scaleR is always four times scaleS, so the camera shape keeps its proportions at any
        // scale.
        double scaleR = 2.0 * scale * PvCamera.SIZE / 10.;
        double zC = PvCamera.SIZE;
        // Vertices 0 to 3 form the back square at zC+scaleR, 4 to 7 the front square at zC, 8 and
        // 9 mark the up direction, and 10 is the tip pointing into the scene.
        cam.getVertex( 0).set(-scaleS, -scaleS, zC+scaleR);
        cam.getVertex( 1).set( scaleS, -scaleS, zC+scaleR);
        cam.getVertex( 2).set( scaleS,  scaleS, zC+scaleR);
        cam.getVertex( 3).set(-scaleS,  scaleS, zC+scaleR);
        cam.getVertex( 4).set(-scaleS, -scaleS, zC);
        cam.getVertex( 5).set( scaleS, -scaleS, zC);
        cam.getVertex( 6).set( scaleS,  scaleS, zC);
        cam.getVertex( 7).set(-scaleS,  scaleS, zC);
        cam.getVertex( 8).set( 0.,       0.,      zC);
        cam.getVertex( 9).set( 0.,       2*scaleS, zC);
        cam.getVertex(10).set( 0.,       0.,      zC-scaleR);
        // transform camera geometry into the view
        PdMatrix m = m_currentCamera.m_viewInv;
        PdVector v;
        for (int i = 0; i < 11; i++) {
            v = cam.getVertex(i);
            // The vertex is copied first because it is both the source and the target of the
            // transform.
            vTmp.copyArray(v);
            v.leftMultAffin(m, vTmp, true);
        }
        if (m_scene != null) {
            PvGeometry g = m_scene.getGeometry(cam);
            if (g != null) {
                // In all-views mode the source geometry itself is updated so every display shows
                // this camera; otherwise only this display's copy is.
                if (!isShowingAllViews())
                    g.update(cam);          // update display specific
                else
                    cam.update(cam);        // update others too.
            }
        }
    }

    /** Return size of canvas. */
    public Dimension getSize() {
        return super.getSize();
    }

    /**
     * Check if the double buffer mechanism is set.
     * */
    public boolean isEnabledDoubleBuffer() {
        return hasPaintTag(16777216L);
    }

    /**
     * Check if zBuffer should be used.
     * */
    public boolean isEnabledZBuffer() {
        return hasPaintTag(131072L);
    }

    /** Check whether the fast z-buffer is enabled. */
    public boolean isEnabledFastZBuffer() {
        return m_bEnableFastZBuffer;
    }

    /**
     * Sets the dimension of the default canvas.
     */
    public static void setDefaultSize(Dimension size) {
        // The shared static instance is changed in place, so every holder of m_defSize sees the
        // new size.
        m_defSize.height = size.height;
        m_defSize.width  = size.width;
    }

    /** Set size of offscreen buffer used for double buffering and external rendering. */
    public void setExternalRenderSize(int width, int height) {
        // Negative sizes are rejected and leave both buffers as they were.
        if (height < 0 || width < 0) {
            PsDebug.warning("value <= 0");
            return;
        }
        m_nWidth = width;
        m_nHeight = height;
        // Both the offscreen and the anti-alias buffers are resized to the new size.
        resizeImageOff();
        resizeImageAA();
    }

    /** Enable or disable painters mechanism. */
    public void setEnabledPainters(boolean enable) {
        setPaintTag(65536L, enable);
    }

    /** Sets minor mode. */
    private void setMinorMode(int mode) {
        // Setting the current mode again returns early, so the cursor and cameras are not touched.
        if (m_mode==mode)
            return;

        m_mode = mode;
        switch(m_mode) {
            case 0:
            case 17:
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                break;
            case 1:
                setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                break;
            case 3:
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                break;
            case 4:
                setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                break;
            case 2:
            case 5:
            case 6:
            case 8:
            case 9:
            case 12:
            case 13:
            case 16:
            case 18:
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                break;
            default:
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                break;
        }
        // adapt mode to cameras
        if (m_currentCamera != null)
            m_currentCamera.setMode(m_mode);
        // The model camera follows the mode only when the transformation mode is nonzero.
        if (getTransformationMode() != 0)
            m_modelCamera.setMode(m_mode);
    }

    /** Return world point and view direction of specified pixel and given depth
     * of scene onscreen moving form near plane to far plane. */
    private PdVector [] getWorldFromPickPos(int xG, int yG, int depth) {
        // Returns null instead of a pair when there is no camera, so callers must check the
        // result.
        if(m_currentCamera == null) {
            PsDebug.warning("missing current camera");
            return null;
        }
        double fov = m_currentCamera.getFieldOfView()/PvCamera.SIZE;
        // Maps the pick depth to the camera's stretched z. At zero field of view this reduces to
        // farCoord = depth.
        double farCoord = depth/(1.-fov*depth/PvCamera.Z_STRETCH);
        // Pixel positions are scaled by m_offFac to match the offscreen buffer resolution.
        PdVector corner = new PdVector(xG*m_offFac, yG*m_offFac, farCoord, 1.);
        // A second point one unit farther in z; subtracting the first point gives the view
        // direction at this pixel.
        PdVector view   = new PdVector(xG*m_offFac, yG*m_offFac, farCoord-1., 1.);
        corner.leftMultMatrix(m_currentCamera.m_transInv);
        view.leftMultMatrix(m_currentCamera.m_transInv);
        // transform to non-homogenous coordinates.
        if(fov != 0)
            for(int i = 0; i < 4; i++) {
                corner.m_data[i] /= corner.m_data[3];
                view.m_data[i]   /= view.m_data[3];
            }
        view.sub(corner);
        return new PdVector [] {corner, view};
    }

    // ************************** POPUPMENU METHODS ******************



    /**
     * Callback from a right mouse click shows popup menu.
     */
    private void showPopupMenu(MouseEvent event) {
        // The menu is built fresh on every right click because the reference is cleared after
        // showing.
        if (m_popup == null) {
            m_popup = new PopupMenu(PsConfig.getMessage(21184));
            // The array has room for 20 items but only 0 to 12 are filled; the loop below skips
            // null slots.
            m_menuItem = new MenuItem [20];
            m_menuItem[0] = new MenuItem(PsConfig.getMessage(21185));
            m_menuItem[1] = new MenuItem(PsConfig.getMessage(21226));
            m_menuItem[2] = new MenuItem(PsConfig.getMessage(21186));
            m_menuItem[3] = new MenuItem(PsConfig.getMessage(21187));
            m_menuItem[4] = new MenuItem(PsConfig.getMessage(21188));
            m_menuItem[5] = new MenuItem(PsConfig.getMessage(21189));
            m_menuItem[6] = new MenuItem(PsConfig.getMessage(21190));
            m_menuItem[7] = new MenuItem(PsConfig.getMessage(21167));
            m_menuItem[8] = new MenuItem(PsConfig.getMessage(21191));
            m_menuItem[9] = new MenuItem(PsConfig.getMessage(21192));
            m_menuItem[10]= new MenuItem(PsConfig.getMessage(21183));
            m_menuItem[11]= new MenuItem(PsConfig.getMessage(21103));
            m_menuItem[12]= new MenuItem(PsConfig.getMessage(21153));
            for (int i = 0; i<m_menuItem.length; i++)
                if (m_menuItem[i] != null)
                    m_menuItem[i].addActionListener(this);
            m_popup.add(m_menuItem[0]);
            m_popup.add(m_menuItem[1]);
            m_popup.add(m_menuItem[2]);
            m_popup.add(m_menuItem[3]);
            m_popup.add(m_menuItem[4]);
            m_popup.addSeparator();
            m_popup.add(m_menuItem[5]);
            if (m_viewer != null) {
                m_popup.add(m_menuItem[8]);
            }
            m_popup.addSeparator();
            m_popup.add(m_menuItem[9]);

            if (m_viewer != null) {
            }
            // This item is offered only inside a PsMainFrame, with a viewer, and for a display
            // other than the viewer's main display.
            if (hasParentFrame() != null && m_viewer != null
                    && this != ((PvViewer)m_viewer).m_mainDisplay)
                m_popup.add(m_menuItem[11]);
            if(PsConfig.isApplication())
                m_popup.add(m_menuItem[12]);

            this.add(m_popup);
        }
        m_popup.show(this, event.getX(), event.getY());

        // Clearing the reference makes the next click build a new menu, so item texts follow the
        // current message settings.
        m_popup = null;
    }

    /** Is currently showing an xy grid. */
    public boolean isShowingGrid() {
        return hasPaintTag(32768L);
    }

    /** Show the xy grid. */
    public void showGrid(boolean state) {
        if (state == isShowingGrid())         // dont loop forever
            return;
        if (state) {
            if (!m_specialGeom.containsKey("xy-grid")) {
                PvGrid grid = new PvGrid(3);
                grid.setName(PsConfig.getMessage(15021));
                addGeometry(grid, 2, true);
                m_specialGeom.put("xy-grid", grid);
            }
        } else {
            if (m_specialGeom.containsKey("xy-grid")) {
                removeGeometry((PgGeometryIf)m_specialGeom.get("xy-grid"));
                m_specialGeom.remove("xy-grid");
            }
        }
        // Unlike showBndBox, the tag changes after the geometry is added or removed.
        setPaintTag(32768L, state);
        update(this);
    }

    /** Typing a key with focus on canvas. */
    public void keyTyped(KeyEvent event) {
    }


    /** Get name of foreground image file */
    public String getForegroundImageFile() {
        return m_foregroundImageFile;
    }

    /** Set name of foreground image file
     * @param filename String name of file */
    public void setForegroundImageFile(String filename) {
        if (m_foregroundImageFile == null && filename == null)
            return;
        // Setting the same name again does nothing, so the image is not reloaded.
        if (m_foregroundImageFile != null && filename != null)
            if (m_foregroundImageFile.equals(filename))
                return;

        if (filename == null)
            setForegroundImage(null);
        else {
            Image im = null;
            // The image is loaded only while the foreground image is shown; otherwise the image is
            // cleared but the name is still stored.
            if (this.isShowingForegroundImage()) {
                im = loadImage(this, filename);
                // When loading fails, both the previous image and the previous file name stay in
                // place.
                if (im == null) {
                    return;
                }
            }
            setForegroundImage (im);
        }
        m_foregroundImageFile = filename;
    }

    /** Check if a display filling the frame is used or if
     * all camera views for various directions are shown. */
    public boolean isShowingAllViews() {
        return hasPaintTag(134217728L);
    }

    /** Set a display filling the frame used or show
     * all camera views for various directions. */
    public void showAllViews(boolean state) {
        if (state == isShowingAllViews())      // no need for loop
            return;
        if (state) {
            // show the 4 views in tiled frames
            if (m_viewer == null)
                return;
            // Slot 0 is this display; slots 1 to 3 are new displays created below, so all four
            // share one array and any of them can find the others.
            m_allDisp = new PvDisplay[4];
            m_allDisp[0] = this;
            m_allDisp[0].setPaintTag(268435456L, false);
            m_allDisp[0].setPaintTag(536870912L, true);
            int mode = m_currentCamera.getProjectionMode();
            m_origBnd = m_frame.getBounds();
            // Each tile gets half the original frame size, e.g. an 800x600 frame gives four
            // 400x300 tiles in a two by two grid.
            int w = m_origBnd.width  >>1;
            int h = m_origBnd.height >>1;
            // The original frame shrinks to the top left quadrant; m_origBnd keeps its old bounds
            // so switching off can restore them.
            m_frame.setBounds(new Rectangle(m_origBnd.x, m_origBnd.y, w, h));
            Frame frame;
            for (int i = 1; i < 4; i++) {
                // create 3 more displays with same configuration
                m_allDisp[i] = (PvDisplay)(m_viewer.newDisplay(
                    PsConfig.getMessage(24238)+": "+PvCameraIf.CAMERA_NAME[i], true, false));
                m_allDisp[i].setPaintTag(268435456L, false);
                configure(m_allDisp[i]);
                // Adding i modulo 4 to the current projection mode gives each of the four displays
                // a different camera out of four.
                m_allDisp[i].selectCamera((mode+i)%4);
                frame = m_allDisp[i].getFrame();
                frame.pack();
                switch(i) {
                case 1:
                    frame.setBounds(m_origBnd.x+w, m_origBnd.y, w, h);
                    break;
                case 2:
                    frame.setBounds(m_origBnd.x, m_origBnd.y+h, w, h);
                    break;
                case 3:
                    frame.setBounds(m_origBnd.x+w, m_origBnd.y+h, w, h);
                    break;
                }
                frame.setVisible(true);
            }
            // connect displays to slaves and master and set special paint tags
            for (int i = 1; i < 4; i++) {
                m_allDisp[i].setPaintTag(134217728L, true);
                m_allDisp[i].m_allParentDisp = this;
                m_allDisp[i].m_allDisp = m_allDisp;
            }
        } else {
            // remove all frames and close them.
            for (int i = 1; i < 4; i++)
                m_allDisp[i].setPaintTag(134217728L, false);
            // A slave only delegates: the parent, whose tag is still set, closes the extra frames
            // and restores its own bounds.
            if (m_allParentDisp != null) {
                // This is a slave display, let the main display switch off all views.
                m_allParentDisp.showAllViews(false);
            } else {
                setPaintTag(134217728L, false);
                Frame frame;
                PvViewer viewerTmp;
                for (int i = 1; i < 4; i++) {
                    frame = m_allDisp[i].getFrame();
                    if (frame != null) {
                        viewerTmp = (PvViewer)m_allDisp[i].getViewer();
                        if (viewerTmp != null)
                            viewerTmp.removeFrame(frame);
                        frame.dispose();
                    }
                }
                if (m_origBnd != null && m_frame != null) {
                    m_frame.setBounds(m_origBnd);
                }
                m_allDisp  = null;
                m_origBnd  = null;
            }
            if (m_viewer != null)
                m_viewer.selectDisplay(this);
        }
        // Both branches end here, so the tag matches the requested state. This includes a slave
        // that delegated to its parent.
        setPaintTag(134217728L, state);
    }
}
