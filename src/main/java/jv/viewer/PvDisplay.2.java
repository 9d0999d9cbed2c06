package jv.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Canvas displaying geometries together with cameras, lights and images.
 */
public final class PvDisplay extends Canvas implements PvDisplayIf,
        Runnable, KeyListener, MouseListener, MouseMotionListener, ActionListener, Serializable {

    /** Licence String. null if unregistered  */
    protected static String m_license= null;


    /** Default String for the name of the image file for the foreground image */
    public String m_defForegroundImageFile= "images/jvFrameDefault_sgl.gif";

    /** Current String for the name of the image file for the foreground image */
    public String m_foregroundImageFile;


    /** Flag if only one object is transformed directly */
    protected boolean m_bDirectSelect= false;

    /** Flag if mouse button is currently down */
    protected boolean m_bMouseDown= false;

    /** Name of the display */
    protected String m_name;
    /** String length of the name (required for window title) */
    private int m_nameLength;
    /** Font for display of title */
    private Font m_nameFont;


    /** Registered parent frame. */
    protected transient Frame m_frame;


    /**
     * The current light source within the camera's coordinate system.
     */
    protected PvLight m_currentLight;

    /** Panel for editing light source properties. */
    protected transient PsPanel m_lightPanel= null;


    /**
     * Available camera objects, keyed by camera name.
     */
    protected Hashtable m_camera;

    /**
     * Current camera object from the above camera list.
     */
    protected PvCamera m_currentCamera;

    /** Panel for editing camera properties. */
    protected transient PsPanel m_cameraPanel= null;

    /** Panel for displaying display infos. */
    protected transient PsPanel m_infoPanel= null;


    /**
     * Generic geometry dependent scene (without lights and camera)
     * which keeps together geometry and camera information.
     */
    protected PvScene m_scene;

    /**
     * Current geometry of this display.
     */
    protected PvGeometry m_currentGeom;

    /** List of special geometries, such as the coordinate frame. */
	protected Hashtable m_specialGeom;

    /** Optional coordinate frame which can be added to a display. */
    protected PgJvxSrc m_coordFrame;


    /** Transformation mode of the display. Modes  see PvDisplayIf. */
    protected int m_mode= 0;

    /** Default major mode of the display. */
    protected int m_defModeMajor= 0;

    /**
     * Flag for local transformation of the scene.
     * otherwise global transformation in world coordinates will be applied.
     */
    protected boolean m_bLocalTransform;


    /** Dimension for the ambient space of the current geometry. */
    protected int m_ambientDim;

    /** Dimension of the ambient space of the current geometry. */
    protected int m_ambientSpace= 3;

    /** Dimension of the projection within the ambient space of the display. */
    protected int m_ambientProj= 0;


    /** List of geometry listeners informed about geometry removal. */
    protected transient Vector m_geometryListener;

    /**
     * Handle to picking object which is supplied with
     * picked vertices or positions.
     */
    protected transient PvPickListenerIf m_pickFocus;

    /**
     * Store currently picked vertex in order to allow incremental updates.
     */
    protected int m_pickedVertex;

    /** Pick position as picked/unprojected from display coordinates. */
    protected PiVector m_pick= new PiVector(3);

    /** Box of mouse corners markbox while dragging with mouse down. */
    protected PiVector m_markBox= new PiVector(4);

    /** Position of the mouse within the display. */
    protected Point m_mousePos= new Point();


    /** Fitting style of background image with window. See constants. */
    protected int m_backgroundImageFit;

    /** Background image of display used as texture map for entire window. */
    protected transient Image m_backgroundImage;

    /** Fitting style of foreground image with window. See constants. */
    protected int m_foregroundImageFit;

    /** Foreground image of display used on top of the scene. */
    protected transient Image m_foregroundImage;

    /**
     * Internal offscreen image for performing double buffering
     * or for storing background image.
     */
    protected transient Image m_imageOff;

    /** Height of the graphics window (if enabled). */
    protected int m_nHeight= -1;

    /** Width of the graphics window (if enabled). */
    protected int m_nWidth= -1;

    /**
     * Default size, taken from the first non-empty size of the canvas.
     */
    protected static Dimension m_defSize= new Dimension(300, 300);

    /** Height of the panel for editing. */
    protected PuInteger m_height;

    /** Width of the panel for editing. */
    protected PuInteger m_width;

    /** Height of the offscreen image (if enabled). */
    protected int m_heightOff= -1;

    /** Width of the offscreen image (if enabled). */
    protected int m_widthOff= -1;


    /** Default camera view direction. */
    protected int m_cameraDefault;

    /** Zoom factor applied to text positions when painting with enlarged sizes. */
    protected static float PS_ZOOM= 1000.0f;

    /** Current foreground color of the display. */
    protected PdColor m_foregroundColor;

    /** Current background color of the display. */
    protected PdColor m_backgroundColor;

    /** Default foreground color of the display. */
    protected Color m_foregroundColorDefault;

    /** Default background color of the display. */
    protected Color m_backgroundColorDefault;


    /** EnableZBuffer flag to save state while animation is running. */
    private boolean m_bSaveEnableZBuffer;

    /** Show transparency flag passed to the scene when using the z buffer. */
    private boolean m_bShowTransparency= false;

    /**
     * Enable ZBuffer even for multiple transparent geometries (in conjunction with animation).
     */
    protected boolean m_bEnableFastZBuffer;


    /** Current animation thread. */
    protected transient Thread m_thread;
    /** Constraints of mouse translation while mouse shift is pressed. */
    protected boolean m_bMouseShiftConstraint= false;

    /**
     * Speed for running animation.
     * Sleep is measured in ms between cycles, thus small values are faster.
     */
    protected PuInteger m_sleep;

    /** Flag if Fps display is enabled. */
    protected boolean m_bFpsEnabled= false;
    /**
	 * Count number of times paintGeom() is called, initially set to 0.
	 */
	private int m_pCount;

    /** Projectspecific string shown in paint(). */
	private String m_copyright;
	/** String length of the copyright line. */
	private int m_copyrightLength;
	/** Font for display of copyright info. */
	private Font m_copyrightFont;
	/** Font for display of info inside window. */
	private Font m_infoFont;

    /**
     * Offscreen image for double buffering or drawing image texture.
     * @see #m_backgroundImage
     */
    private transient Image m_image;

	/** Offscreen scaling of graphics. */
    protected int m_offFac = 1;

    /** Default polygon type for clipping boundaries. */
    protected int m_defClipBoundsType= 0;
    /** Current polygon type for clipping boundaries. */
    protected int m_clipBoundsType;
    /** Geometry marking the interest point of the camera. */
    PgJvxSrc m_int;

	/** Flag for temporary magnet display. */
	private boolean m_bIsShowingMagnetTmp = false;
	/** Flag to indicate that the bounding box is currently shown glowing. */
	private boolean m_bIsGlowingBndbox = false;



    /**
     * Paint all geometries of the display together with background,
     * foreground, title, copyright and border into the given graphics.
     */
    protected void paintGeom(Graphics g) {
        // The counter is incremented before the paint tag is checked, so it also counts calls that
        // draw nothing.
        m_pCount++;
        if (!hasPaintTag(1L)) {
            return;
        }

        // Indicate whether all sizes are increased by a factor.
        boolean bFactor= hasPaintTag(8L);
        int factor= 1;
        if (bFactor) {
            // In enlarged mode, text positions are multiplied by this integer factor. The
            // full-area clear, info panel, cross and borders are skipped in that mode.
            factor= (int)PS_ZOOM;
        }

        // Erase background if desired.
        if (hasPaintTag(8192L)) {
            // Clear full area with background color if not enlarged.
            if (hasPaintTag(2L) && !bFactor) {
                g.setColor(m_backgroundColor.getColor());
                g.fillRect(0, 0, m_widthOff, m_heightOff);
                g.setColor(m_foregroundColor.getColor());
            }
            // Draw background image if desired.
            if (this.isShowingBackgroundImage() && m_backgroundImage != null) {
                drawImage(g, m_backgroundImage, m_backgroundImageFit, m_nWidth, m_nHeight, m_offFac);
            }
        }

        // Create resources necessary for Z-Buffer or MIS
        if (isEnabledZBuffer() ||
           (m_bEnableFastZBuffer && m_bSaveEnableZBuffer)){
            // Adjust size of offsreen image for using z-buffer.
            resetZBuffer();
            // The scene's buffers are sized to the offscreen image before the scene paints into
            // them. The same condition guards drawMIS_new below, so the two tests must stay
            // identical.
            m_scene.assureMIS_new(m_widthOff, m_heightOff, this, m_bShowTransparency);
        }

        // Show all registered geometries on screen.
        PvScene s;
        // Painting holds the scene's monitor, so it does not interleave with other code that locks
        // the same scene instance.
        synchronized (s= m_scene) {
            if (m_scene != null && m_currentGeom != null) {
                m_scene.paint(g, this);
            }
        }

        if (isEnabledZBuffer() ||
            (m_bEnableFastZBuffer && m_bSaveEnableZBuffer)){
            // The buffered result is drawn after all geometries have been painted, and before the
            // overlays that follow.
            m_scene.drawMIS_new(g, this);
        }

        // Draw information panel with mouse coordinates if desired.
        if (hasPaintTag(256L) && !bFactor) {
            // Mouse positions are in window pixels and are scaled by m_offFac into offscreen
            // pixels.
            drawInfo(g, m_mousePos.x*m_offFac, m_mousePos.y*m_offFac);
        }

        // Switch to foreground color.
        g.setColor(m_foregroundColor.getColor());

        // Draw markbox when markbox mode is activated.
        if ((m_mode==9 ||
             m_mode==12 ||
             m_mode==10 ||
             m_mode==11 ||
             m_mode==2) &&
               m_bMouseDown) {
            // The mark box is drawn only in the listed modes and only while a mouse button is
            // held.
            drawPickBox(g, markBox2Offscreen(m_markBox.m_data));
        }

        // Draw pick cross if desired.
        if (hasPaintTag(16L) && !bFactor) {
            drawCross(g, 2*m_offFac, m_mousePos.x*m_offFac,
                        m_mousePos.y*m_offFac);
        }

        // Draw foreground image if desired.
        if (this.isShowingForegroundImage() && m_foregroundImage != null) {
            drawImage(g, m_foregroundImage, m_foregroundImageFit, m_nWidth, m_nHeight, m_offFac);
        }

        // Switch off glowing bounding box.
        if (m_bIsGlowingBndbox) {
            // The glow is reset after every paint, so a glowing bounding box lasts for one frame
            // only.
            glowBndbox(false);
        }

        // Draw title
        if (isShowingTitle()) {
            g.setFont(this.m_copyrightFont);
            g.setColor(Color.black);
            // The text is centered using the stored width. For example, m_widthOff 300 and
            // m_nameLength 100 give x = 100 when factor is 1.
            g.drawString(getName(),
                factor*(m_widthOff - m_nameLength)/2,
                factor*(15*m_offFac));
        }


        // Show copyright message if desired.
        if (isShowingCopyright()) {
            g.setFont(this.m_copyrightFont);
            g.setColor(Color.black);
            g.drawString(m_copyright,
                factor*(m_widthOff - m_copyrightLength)/2,
                factor*(m_heightOff - 10*m_offFac));
        }

        // Show register message if unregistered.
        if(m_license != null){
            g.setFont(this.m_copyrightFont);
            g.setColor(Color.red);
            g.drawString(m_license,
                factor*(15*m_offFac),
                factor*(30*m_offFac));
            g.drawString("register at www.registry.example",
                factor*(15*m_offFac),
                factor*(45*m_offFac));
        }

        // Show frame as rectangle if desired.
        if (hasPaintTag(4L) && !bFactor) {
            // Borders are drawn last, so they sit on top of the images and text.
            PsPanel.drawBorder(g, 2,
                new Rectangle(0, 0, m_widthOff, m_heightOff));
        }

        // Show debugging rectangle if desired.
        if (hasPaintTag(536870912L) && !bFactor) {
            PsPanel.drawBorder(g, 1,
                new Rectangle(0, 0, m_widthOff, m_heightOff), Color.red);
        }
    }

    /**
     * Translate normalized coordinate dependent on ratio of width and height of a frame.
     * Dependent on the ratio of width and height use a different normalized coordinate
     * system.
     * @param data given coordinate
     * @param x x-coordinate
     * @param y y-coordinate
     * @param width actual wdith
     * @param height actual height
     */
    protected static void normalizedCoords(double[] data, int x, int y, int width, int height){
        double x0= x+0.5;
        // Screen y grows downward, so it is flipped here so that normalized y grows upward. The
        // 0.5 shifts the value to the pixel center.
        double y0= height-1.-y-0.5;
        double min= Math.min(width, height);
        // A zero-sized window would make the scale undefined, so both coordinates are set to zero
        // instead.
        if(min < 1e-10){
            data[1]= 0.;
            data[0]= 0.;
            return;
        }
        // Maps the pixel center to coordinates where the shorter window side spans about -1 to 1
        // and the longer side extends proportionally. For example, with width 300 and height 200,
        // min is 200 and x=0 gives 2/199*0.5-299/200, about -1.49.
        data[0]= 2./(min-1.)*x0 - (double)(width-1.)/min;
        data[1]= 2./(min-1.)*y0 - (double)(height-1.)/min;
    }

    /**
     * Set temporary flag for magnet display.
     * The flag is only changed on the operating system with id 0.
     */
    private void setEnabledMagnetTmp(boolean bEnabled){
        // Ignore if not changed.
        if (m_bIsShowingMagnetTmp == bEnabled){
            return;
        }
        // Ignore on other operating systems.
        if (PsConfig.getOSId() != 0){
            return;
        }

        m_bIsShowingMagnetTmp = bEnabled;
    }


    /**
     * Check whether local transformation is enabled.
     * @return true if local transformation is enabled
     */
    public boolean isEnabledLocalTransform() {
        return m_bLocalTransform;
    }


	/**
     * Check whether a coordinate frame is shown.
     * @see #showFrame(boolean)
     * @return true if frame is shown
     */
    public boolean isShowingFrame() {
        return hasPaintTag(512L);
    }

    /**
     * Show geometry in a coordinate frame.
     * @param bState coordiante frame flag
     * @see #isShowingFrame()
     */
    public void showFrame(boolean bState) {
        // Check if new status differs from current.
        if(bState == this.isShowingFrame()) {
            // This early return prevents a second frame geometry from being built when the state
            // is unchanged.
            return;
        }

        // Toggle flag for showing coordinate frame.
        setPaintTag(512L, bState);

        // If frame shall be shown..
        if (bState) {
            // If no frame is existing ..
            if (!m_specialGeom.containsKey("frame")) {
                // Construct geometry for coordinate frame.
                m_coordFrame= new PgJvxSrc();
                m_coordFrame.setName(PsConfig.getMessage(15022));
                m_coordFrame.showVertices(true);
                m_coordFrame.showPolygons(true);
                m_coordFrame.showPolygonEndArrow(true);
                m_coordFrame.setDefaultLabelEnabled(false);
                m_coordFrame.showIndices(true);
                m_coordFrame.setGlobalPolygonSize(1.0);
                m_coordFrame.setGlobalPolygonColor(Color.black);

                // Initial update of coordinate frame.
                this.updateCoordFrame(m_ambientDim, m_ambientSpace, m_ambientProj);

                // Register geometry with display.
                m_specialGeom.put("frame", m_coordFrame);
                addGeometry(m_coordFrame, 1, true);
                PvGeometry pvGeom= m_scene.getGeometry(m_coordFrame);
                // This keeps the coordinate frame visible when clipping is enabled.
                pvGeom.m_bIsClippable= false;
                pvGeom.setPosition(100, 100);
                this.updateTransMatrix(true);

            }
        } else {
            // If a frame is registered, remove it.
            if(m_specialGeom.containsKey( "frame" ) ) {
                // The frame is removed while it is still listed in m_specialGeom. This keeps
                // geometry listeners from being told about its removal, because the removal code
                // skips special geometries.
                removeGeometry((PgGeometryIf)m_specialGeom.get("frame"));
                m_specialGeom.remove("frame");
                m_coordFrame= null;
            }
        }
        // The display is repainted in both branches, including when a frame was already present.
        this.update(this);
    }



    /**
     * Get the registered parent frame.
     * @return registered frame, otherwise null
     */
    public Frame getFrame(){
		return m_frame;
    }


     /**
     * Register parent frame.
     * @param frame frame to register
     */
    public void setFrame(Frame frame) {
        m_frame= frame;
    }


    /**
     * Regenerate the interest point geometry m_int
     * from the interest of the current camera.
     */
    protected void recomputeInterest(){
        if(m_currentCamera == null) {
            return;
        }
        PgJvxSrc p_int = m_int;
        if (p_int==null) {
            return;
        }
        // Half-length of each axis segment of the interest marker, equal to PvCamera.SIZE/20.
        double size = 0.5*(PvCamera.SIZE/10.);
        PdVector p_int0= m_currentCamera.getInterest();
        // Vertex 0 is the interest point. Vertices 1 to 6 lie at plus and minus size along x, y
        // and z, so m_int needs at least seven vertices.
        p_int.setVertex(0, p_int0);
        p_int.getVertex(1).add(p_int0,new PdVector( -size,0.,0.));
        p_int.getVertex(2).add(p_int0,new PdVector( size,0.,0.));
        p_int.getVertex(3).add(p_int0,new PdVector( 0.,-size,0.));
        p_int.getVertex(4).add(p_int0,new PdVector( 0.,size,0.));
        p_int.getVertex(5).add(p_int0,new PdVector( 0.,0.,-size));
        p_int.getVertex(6).add(p_int0,new PdVector( 0.,0.,size));

        if(m_scene == null) {
            return;
        }
        PvGeometry pgeom = m_scene.getGeometry(p_int);
        if(pgeom == null) {
            return;
        }
        // The update is sent to the scene's container for m_int, unless all views are shown, in
        // which case it goes to the geometry itself.
        if(!isShowingAllViews()){
            pgeom.update(p_int);
        } else {
            p_int.update(p_int);
        }
    }


    /**
     * Load and return image from given filename.
     * @param component parent component
     * @param imageFile file name of image
     * @return loaded image
     */
    protected static Image loadImage(Component component, String imageFile) {
        if (imageFile == null) {
            return null;
        }
        // See if image is in current directory.
        Image image= PsImage.getImage(imageFile);
        // The file name is tried first exactly as given.
        boolean bFound= PsImage.loadImage(component, image);
        // Only applications retry with the name prefixed by the code base.
        if (!bFound && PsConfig.isApplication()) {
            image= PsImage.getImage(PsConfig.getCodeBase()+imageFile);
            bFound= PsImage.loadImage(component, image);
        }
        if (!bFound) {
            PsDebug.warning("failed loading image = "+imageFile);
            // On failure a warning is logged and null is returned, so callers must handle a
            // missing image.
            return null;
        }
        return image;
    }

	/**
     * Set flag if selected single object ist transformed directly
     * if transformation mode is restricted to single object by calling
     * selectObject first.
     * @param bState Flag
     */
    public void setEnabledDirectSelect(boolean bState) {
        // Set flag for direct selection.
        m_bDirectSelect= bState;
        // Switch transformation mode accordingly.
        if (m_bDirectSelect) {
            // Direct selection uses transformation mode 1; otherwise mode 0 is used.
            setTransformationMode(1);
        } else {
            setTransformationMode(0);
        }
        if (m_currentCamera != null) {
            // The camera update lets dependent views and panels see the changed mode.
            m_currentCamera.update(m_currentCamera);
        }
    }


    /**
     * Initialize display flags, pick state and animation delay.
     */
    public void init(){
        m_bLocalTransform= false;
        m_bMouseShiftConstraint= false;
        setEnabledUpdate(true);
        setTransformationMode(0);
		// The value -1 marks that no vertex is picked.
		m_pickedVertex= -1;
		m_pick.set(0, 0, 0);


		m_sleep.setDefBounds(0,100,1,5);
		// Animation delay of 40 ms between cycles. Smaller values run faster.
		m_sleep.setDefValue(40); //40 ms
		m_sleep.setEnabled(false);
		m_sleep.init();

		this.setBackgroundImageFit(3);
		this.setForegroundImageFit(2);

    }

    /**
     * Initialize display with tags from given flags
     */
    protected void init(long tags){
        // Stop animation thread and reset fps information.
        stop();

		setForegroundColor(m_foregroundColorDefault);
		setBackgroundColor(m_backgroundColorDefault);
		m_clipBoundsType = m_defClipBoundsType;
		this.setEnabledClip((tags & 0x400000000L) != 0L);
		this.setEnabledClipBounds((tags & 0x100000000L) != 0L);

        // Select default camera.
        this.selectCamera(m_cameraDefault);
        // Apply general flags from reader.
		setPaintTag(1L, (tags & 1L) != 0L);
		// These paint tags use the same bit values as the incoming tags and are copied bit for
		// bit.
		setPaintTag(2L, (tags & 2L) != 0L);
		setPaintTag(4L, (tags & 4L) != 0L);
		setPaintTag(8192L, (tags & 0x2000L) != 0L);
		setPaintTag(16L, (tags & 0x10L) != 0L);
		setPaintTag(256L, (tags & 0x100L) != 0L);
        // Bit 0x40000000 of the tags is copied to paint tag 1073741824, which is the same value.
        setPaintTag(1073741824L, (tags & 0x40000000L) != 0L);
        setEnabledAnimation((tags & 0x40000L) != 0L);
        this.setEnabledAntiAlias((tags & 0x40L) != 0L);
		this.showAxes((tags & 0x400L) != 0L);
		// Hiding the axes also discards the axes object.
		if ((tags & 0x400L) == 0L) {
            this.setAxes(null);
        }
        this.showBndBox((tags & 0x80L) != 0L);
        this.setEnabledBoxRatio((tags & 0x200000000L) != 0L);
        this.showBackgroundImage((tags & 0x20L) != 0L);
        this.showForegroundImage((tags & 0x4000000L) != 0L);
        this.showCamera((tags & 0x800000000L) != 0L);
		this.showCopyright((tags & 0x80000L) != 0L);
		this.showDepthcue((tags & 0x400000L) != 0L);
		this.setEnabledDoubleBuffer((tags & 0x1000000L) != 0L);
 		this.showEdgeAura((tags & 0x200000L) != 0L);
		this.showEdgesOnce((tags & 0x100000L) != 0L);
        this.showFrame((tags & 0x200L) != 0L);
		this.showGrid((tags & 0x8000L) != 0L);
        this.showInterest((tags & 0x1000000000L) != 0L);

		this.showMagnet((tags & 0x1000L) != 0L);
		// Overlays magnet only temporarily.
		this.setEnabledMagnetTmp(false);

        this.setEnabledPainters((tags & 0x10000L) != 0L);
        this.showTitle((tags & 0x80000000L) != 0L);
        this.setEnabledZBuffer((tags & 0x20000L) != 0L);

        // Set start mode.
		setCurrentMajorMode(m_defModeMajor);

        // Reset current camera.
        m_currentCamera.reset();
        m_currentCamera.update( m_currentCamera );
    }

    /**
     * Default panel for viewing and editing view points.
     * The panel is rebuilt if missing or if the language changed.
     * @return panel for editing displays
     */
    public PsPanel getCameraPanel() {
        // The panel is rebuilt when missing or when the language has changed. Without a camera,
        // the previous panel, possibly null, is returned.
        if ((m_cameraPanel == null ||
            !m_cameraPanel.getLanguage().equals(PsConfig.getLanguage())) &&
             m_currentCamera != null) {
            m_cameraPanel= m_currentCamera.getInfoPanel();
        }
        return m_cameraPanel;
    }




    /**
     * Get inspector panel for light editing.
     * @return panel for editing light source
     */
    public PsPanel getLightPanel() {
        if (m_lightPanel == null) {
            PvLight_IP panel= new PvLight_IP();
            // The panel is attached as the light's "Info" inspector only once. In every other case
            // it is bound directly to this display.
            if (m_currentLight != null && !m_currentLight.hasInspector("Info")) {
                m_currentLight.addInspector("Info", panel);
            } else {
                panel.setDisplay(this);
            }
            m_lightPanel= panel;
        }
        return m_lightPanel;
    }

    /**
     * Check if selected single object ist transformed directly.
     * if transformation mode is restricted to single object by calling
     * selectObject first.
	 * @return true if direct selection is enabled
     * @see #setEnabledDirectSelect(boolean)
     */
    public boolean isEnabledDirectSelect() {
        return m_bDirectSelect;
    }

    /**
     * Stop rotation animation.
     */
    public void stop() {
        // Stop sequences from running.
        if(m_thread != null) {
            // Only the reference is dropped here; the thread itself is not interrupted.
            m_thread= null;
        }
        // Disable fps calculation.
        if(m_bFpsEnabled) {
            m_bFpsEnabled= false;
            // Adjust information panel if still showing.
            if(m_infoPanel != null && m_infoPanel.isShowing()) {
                ((PvDisplay_IP)m_infoPanel).m_cFps.setState(m_bFpsEnabled);
                ((PvDisplay_IP)m_infoPanel).m_lFps.setText(PsConfig.getMessage(24261));
                m_sleep.setEnabled(false);
            }
        }
    }


    /**
     * Check to enable/disable painters
     * @return true if image shall be painted
     */
    public boolean isEnabledPainters() {
        return hasPaintTag(65536L);
    }



    /**
     * Remove all geometries from display.
     */
    protected void removeGeometriesDoIt() {
        PvGeometry[] pvGeom= this.getGeometryContainers();
        if (pvGeom == null) {
            return;
        }
        PgGeometryIf geom;
        for (int i=0; i<pvGeom.length; i++) {
            // Get geometry of current entry.
            geom= pvGeom[i].getGeometry();

            // Remove display from geometry's display list.
            geom.removeDisplay(this);

            // Remove container from scene list.
            m_scene.removeGeometry(pvGeom[i]);

            // Inform geometry listener about geometry removal.
            if(m_geometryListener != null && !m_specialGeom.contains(geom)){
                // Special geometries such as the coordinate frame are not reported to geometry
                // listeners. Hashtable.contains compares against the stored values.
                Enumeration e= m_geometryListener.elements();
                while (e.hasMoreElements()) {
                    // Get current geometry listener.
                    PvGeometryListenerIf listener=
                        ((PvGeometryListenerIf)e.nextElement());
                    // Inform about removal.
                    listener.removeGeometry(geom);
                }
            }
        }
        // Set current geometry to null (scene is already empty).
        setCurrentGeometry(null);
    }



    /**
     * Force display to remove geometry from parent.
     * The geometry <code>geom</code> is the one to be removed.
     * @param geom geometry to be removed
     * @return true if success
     */
    private boolean removeGeometryDoIt(PgGeometryIf geom) {
        // Check for null geometry.
        if(geom == null) {
            // A null geometry counts as already removed and reports success.
            return true;
        }
        // Check if geometry is part of this scene.
        if(!this.containsGeometry(geom)) {
            if(geom != null) {
                PsDebug.message("geometry="+geom.getName()+
                                  " not registered in listener");
            }
            return false;
        }

        // Remove display from geometry's display list.
        geom.removeDisplay(this);

        // Remove container from scene list.
        PvGeometry geomAux= m_scene.getGeometry(geom);
        // The container returned by the scene is used below as the next selection.
        geomAux= m_scene.removeGeometry(geomAux);

        // Inform geometry listener about geometry removal.
        if (m_geometryListener != null && !m_specialGeom.contains(geom)) {
            Enumeration e= m_geometryListener.elements();
            while (e.hasMoreElements()) {
                // Get current geometry listener.
                PvGeometryListenerIf _listener= (PvGeometryListenerIf)e.nextElement();

                // Inform about removal.
                _listener.removeGeometry(geom);
            }
        }
        // Select the container returned by the scene if it differs
        // from the current geometry.
        if (m_currentGeom != geomAux) {
            if (geomAux != null && geomAux.getGeometry() != null) {
                // The geometry of the container returned by the scene becomes the current one. If
                // there is none, the selection is cleared.
                selectGeometry(geomAux.getGeometry());
            } else {
                selectGeometry(null);
            }
        }
        // Removing a geometry may change whether the z-buffer is still needed.
        checkIfZBufferIsRequired();
        return true;
    }

    /**
     * Start rotation animation.
     */
    public void start() {
        // At most one animation thread is started while m_thread is set.
        if (m_thread == null) {
            m_thread= new Thread(this,
                PsConfig.getProgram() + ": " +
                PsConfig.getMessage(12014));
            m_thread.setPriority(Thread.NORM_PRIORITY);
            m_thread.start();
        }
    }

    /**
     * Paint the scene once without graphics while the scene is marked as burning.
     */
    public void burn() {
        if (m_scene == null) {
            return;
        }
        // The scene paints without graphics while the burning flag is set, and the flag is cleared
        // right after.
        m_scene.m_bIsBurning= true;
        m_scene.paint(null, this);
        m_scene.m_bIsBurning= false;
    }


    /**
     * Check whether foreground image is shown .
     * @see #showForegroundImage(boolean)
     * @return true if foreground image is shown
     */
    public boolean isShowingForegroundImage() {
        return hasPaintTag(67108864L);
    }

    /**
     * Enable display of foreground image on top of scene.
     * @param bState image display flag
     * @see #isShowingForegroundImage()
     */
    public void showForegroundImage(boolean bState) {
        if (bState == isShowingForegroundImage()) {
            return;
        }
        setPaintTag(67108864L, bState);
        if(bState) {
            if(m_foregroundImage != null) {
                // An already loaded image is kept, and the file is not read again.
                return;
            }
            if(m_foregroundImageFile == null) {
                setForegroundImageFile(m_defForegroundImageFile);
            } else {
                if(m_foregroundImage == null) {
                    // Read foreground image.
                    Image image= loadImage(this, m_foregroundImageFile);
                    if(image == null) {
                        // If loading fails, the paint tag stays set but no image is drawn, because
                        // paintGeom checks for null.
                        return;
                    } else {
                        setForegroundImage(image);
                    }
                }
            }
        }
    }


  /**
     * Get current foreground image.
     * @see #setForegroundImage(Image)
     * @return foreground image visible on top of display
     */
    public Image getForegroundImage() {
        return m_foregroundImage;
    }

    /**
     * Set current foreground image.
     * @see #getForegroundImage()
     * @see #showForegroundImage(boolean)
     * @param image foreground image to set
     */
    public void setForegroundImage(Image image) {
        m_foregroundImage= image;
    }

    /**
     * Return current image.
     * @return current image
     */
    public Image getImage() {
        return m_image;
    }

    /**
     * Set display fonts to current factor.
     */
    private void resizeFonts() {
        Font font;
        // Set font for the copyright.
        font= PsConfig.getFont(0);
        m_copyrightFont= new Font(font.getName(), font.getStyle(),
            font.getSize()*m_offFac);
        // String widths are measured with the scaled fonts, so centering in paintGeom uses
        // offscreen pixels.
        FontMetrics fm= this.getFontMetrics(m_copyrightFont);
        m_copyrightLength= fm.stringWidth(m_copyright);

        // Set font for the name.
        if (m_name != null) {
            font= PsConfig.getFont(4);
            m_nameFont= new Font(font.getName(), font.getStyle(),
                                 font.getSize()*m_offFac);
            fm= this.getFontMetrics(m_nameFont);
            m_nameLength= fm.stringWidth(m_name);
        }

        font= PsConfig.getFont(1);
        m_infoFont= new Font(font.getName(), font.getStyle(),
            font.getSize()*m_offFac);
    }

    /**
     * Draw image into graphics with given fitting style, scaled by factor.
     * @param fit fitting style: 0 centered, 1 centered and downscaled to fit,
     *            2 stretched to window, 3 tiled
     */
    private static void drawImage(Graphics g, Image image, int fit, int width, int height, double factor) {
        // Sizes are scaled by factor and rounded to the nearest pixel. For example, 1.5*301+0.5
        // gives 452.
        int widthNew= (int)(factor*width+0.5);
        int heightNew= (int)(factor*height+0.5);

        int imageWidthNew= (int)(factor*image.getWidth(null)+0.5);
        int imageHeightNew= (int)(factor*image.getHeight(null)+0.5);

        // Draw image according to fitting mode.
        double fac;
        // Fit values other than 0 to 3 draw nothing.
        switch (fit) {
        case 0:
            // The image is centered; the shift by 1 halves the difference. An image larger than
            // the window gets a negative offset and is cropped on both sides.
            g.drawImage(image,
                (widthNew-imageWidthNew)>>1,
                (heightNew-imageHeightNew)>>1,
                imageWidthNew, imageHeightNew, null);
            break;

        case 1:
            // Downscale image if larger than display.
            fac= Math.max((double)imageWidthNew/(double)widthNew,
                        (double)imageHeightNew/(double)heightNew);
            // Only larger images are shrunk, and the aspect ratio is kept. For example, a 600x300
            // image in a 300x300 window gives fac 2, so it is drawn at 300x150 with offset (0,
            // 75).
            if (fac > 1) {
                imageWidthNew= (int)((double)imageWidthNew/fac);
                imageHeightNew= (int)((double)imageHeightNew/fac);
            }
            g.drawImage(image,
                (widthNew-imageWidthNew)>>1,
                (heightNew-imageHeightNew)>>1,
                imageWidthNew, imageHeightNew, null);
            break;

        case 2:
            g.drawImage(image, 0, 0, widthNew, heightNew, null);
            break;

        case 3:
            // One extra tile per row and column covers the remainder. For example, width 300 with
            // 128-pixel tiles gives 3 columns covering 384 pixels.
            int n= 1+widthNew/imageWidthNew;
            int m= 1+heightNew/imageHeightNew;
            for (int j= 0; j<m; j++) {
                for (int i= 0; i<n; i++) {
                    g.drawImage(image, i*imageWidthNew, j*imageHeightNew,
                        imageWidthNew, imageHeightNew, null);
                }
            }
            break;
        }
    }

    /**
     * Compute image with fitting and select size of offscreen buffer.
     * Prepare double buffer if desired and (re)compute fitting of images.
     */
    private boolean resizeImage() {
        // If external rendering, return immediately.
        if (isEnabledExternalRendering()) {
            // With external rendering, no offscreen buffers are managed here and the call reports
            // success.
            return true;
        }

        // Check if window has non-zero width and height.
        Dimension d= this.getSize();
        if (d.width == 0 || d.height == 0) {
            // A window without area cannot hold an offscreen image. Returning false signals that
            // nothing was sized.
            return false;
        }
        // Generate image of same size as window if not yet existing.
        if (m_imageOff == null || d.width != m_nWidth || d.height != m_nHeight) {
            // m_nHeight is -1 only before the first sizing, so the first non-empty size becomes
            // the default. m_defSize is static and shared by all displays.
            if (m_nHeight == -1) {
                m_defSize= d;
            }
            m_nHeight= d.height;
            m_nWidth= d.width;

            m_height.setValue(d.height);
            m_width.setValue(d.width);

            // Enable size editing only when parent is a frame.
            boolean bParent= this.hasParentFrame() != null;
            // Width and height become editable only when the display sits in a frame.
            m_height.setEnabled(bParent);
            m_width.setEnabled(bParent);

            // All three buffers are rebuilt whenever the window size changes.
            resizeImagePick();
            resizeImageOff();
            resizeImageAA();
        }
        return true;
    }

    /**
     * Get message from selection.
     * @param msg message
     * @param nMode mode within message to be extracted
     * @return string with extracted message
     */
    private String getModeMessage(String[] msg, int nMode) {
        // Returns an empty string when the array is null or too short for the requested mode.
        if(msg != null && msg.length > nMode) {
            return msg[nMode];
        }
        return "";
    }


    /**
     * Release pickfocus.
     */
    public void releasePickFocus() {
        m_pickFocus= null;
    }

    /**
     * Check if some type of a camera is in display's list of cameras.
     * @param type camera type, index into PvCameraIf.CAMERA_NAME
     * @return true if camera of given type exists in camera list
     */
    public boolean hasCamera(int type) {
        // Check if camera type is in range.
        if (type < 0 || PvCameraIf.CAMERA_NAME.length <= type) {
            PsDebug.warning("camera type out of range = "+type);
            return false;
        }
        Object obj= m_camera.get(PvCameraIf.CAMERA_NAME[type]);
        if (obj != null) {
            return true;
        }
        return false;
    }



}
