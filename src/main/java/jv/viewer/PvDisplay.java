package jv.viewer;

import java.applet.Applet;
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
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraEvent;
import jv.project.PvCameraIf;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

/**
 * Display canvas of the viewer.
 */
///////////////////////////////////////////////////////////////////////////////
public final class PvDisplay extends Canvas implements PvDisplayIf,
	Runnable, KeyListener, MouseListener, MouseMotionListener, ActionListener,
	Serializable {

	static protected String m_license = null;

	/**
	 * Event id sent when something was picked.
	 */
	protected static final int MOUSE_PICKED = 101;

	/**
	 * Event id for mouse dragging.
	 */
	private static final int MOUSE_DRAGGED = 102;

	/**
	 * Event id for mouse release, sent to camera listeners in mouseReleased().
	 */
	private static final int MOUSE_RELEASED = 103;

	// commands for setMajorMode:
	/**
	 * possible major mode :
	 * In this mode the object gets rotated.
	 */
	public static final int M_MODE_ORBIT		=	0;
	/**
	 * possible major mode :
	 * In this mode the object gets zoomed.
	 */
	public static final int M_MODE_SCALE		=	1;
	/**
	 * additional major mode :
	 * In this mode a rectangle can be drawn to zoom to fit it.
	 */
	public static final int M_MODE_SCALE_RECT	=	2;
	/**
	 * possible major mode :
	 * In this mode the object gets translated.
	 */
	public static final int M_MODE_TRANS		=	3;
	/**
	 * possible major mode :
	 * In this mode the object gets translated in z-direction.
	 */
	public static final int M_MODE_TRANS_Z		=	4;
	/**
	 * possible major mode :
	 * In this mode a vertex of the currently chosen geometry gets picked
	 * and may be moved around.
	 */
	public static final int M_MODE_PICK		=	5;
	/**
	 * additional major mode :
	 * Picking used for an initial camera setup.
	 */
	public static final int M_MODE_INITIAL_PICK	=	6;
	/**
	 * possible major mode :
	 * Highlight mode.
	 */
	public static final int M_MODE_HIGHLIGHT	=	7;
	/**
	 * a separate major mode :
	 * In this mode a vertex of any geometry gets picked
	 * and will fire an event in case a vertex could be picked.
	 */
	public static final int M_MODE_DISPLAY_PICK	=	8;
	/**
	 * possible major mode :
	 * In this mode vertices of the currently chosen geometry can be marked,
	 * either a single clicked vertex or all vertices within a mark box.
	 */
	public static final int M_MODE_MARK		=	9;
	/**
	 * additional major mode :
	 * In this mode a set of elements is marked within a mark box.
	 */
	public static final int M_MODE_MARK_ELEMENTS	=	10;
	/**
	 * additional major mode :
	 * In this mode a set of elements is unmarked within a mark box.
	 */
	public static final int M_MODE_UNMARK_ELEMENTS	=	11;
	/**
	 * possible major mode :
	 * In this mode a set of marked vertices
	 * of this geometry is unmarked within a mark box.
	 */
	public static final int M_MODE_UNMARK		=	12;
	/**
	 * possible major mode :
	 * In this mode a vertex is added to the geometry.
	 */
	public static final int M_MODE_ADD			=	13;
	/**
	 * possible major mode :
	 * In this mode a picked geometry is removed from the display.
	 */
	public static final int M_MODE_DELETE		=	14;
	/**
	 * possible major mode :
	 * In this mode a vertex is duplicated.
	 */
	public static final int M_MODE_DUPLICATE	=	15;

	/**
	 * possible major mode :
	 * picking an element adds this element.
	 */
	private static final int M_MODE_ADD_ELEMENT	=	16;
	/**
	 * possible major mode :
	 * Sets viewer into a vertical mouse motion.
	 */
	private static final int M_MODE_VERTICAL	=	17;
	/**
	 * possible major mode :
	 * In this mode the object gets steered like in a flight simulator.
	 */
	private static final int M_MODE_FLY			=	18;

	/**
	 * Default file name of the background image.
	 */
	public String m_defBackgroundImageFile = PsConfig.getJavaViewLogo();
	/**
	 * File name of the background image.
	 */
	public String m_backgroundImageFile;
	/**
	 * Default file name of the foreground image.
	 */
	public String m_defForegroundImageFile = "images/jvFrameDefault_sgl.gif";
	/**
	 * File name of the foreground image.
	 */
	public String m_foregroundImageFile;
	//////////// render flags /////////////////////////////////////////////
	/** Complete display update with background etc... */
	protected static final long PAINT_ALL		= 1; // paint all
	/** All views in viewer */
	protected static final long PAINT_ALL_VIEWS= 1 << 27;
	/** Turn on anti-aliasing */
	protected static final long PAINT_ANTIALIAS	= 1 << 6; // paint antialiase
	/** Enable animation */
	protected static final long PAINT_ANIMATION	= 1 << 18; // paint animation
	/** Focus enabled */
	protected static final long PAINT_FOCUS_ENABLED= 1 << 28; // focus enabled
	/** Paint focus */
	protected static final long PAINT_FOCUS	= 1 << 29; // paint focus
	/**  Enable interactive picking mode drawing of integer vertex numbers */
	protected static final long PAINT_PICK_INTEGER=1 << 30; // paint interactive pick
	/** Draw the x,y,z axes */
	protected static final long PAINT_AXES		= 1 << 10; // paint axes
	/** Draw background */
	protected static final long PAINT_BACKGROUND	= 1 << 1; // paint background
	/** Draw background image */
	protected static final long PAINT_BACKGROUND_IMAGE= 1 << 5;
	/** Draw foreground image */
	protected static final long PAINT_FOREGROUND_IMAGE= 1 << 26;
	/** Draw bounding box */
	protected static final long PAINT_BNDBOX		= 1 << 7; // paint bndbox
	/** Draw borders of the geometry. */
	protected static final long PAINT_BORDER		= 1 << 2; // paint border
	/** Draw cross at center of the geometry */
	protected static final long PAINT_CENTER		= 1 << 14; // paint center
	/** Clear display */
	protected static final long PAINT_CLEAR_SCREEN= 1 << 13; // clear whole screen
	/** Draw version and copyright message */
	protected static final long PAINT_COPYRIGHT	= 1 << 19; // paint copyright
	/** Draw cross at origin */
	protected static final long PAINT_CROSS		= 1 << 4; // paint cross
	/** Turn on depth cueing */
	protected static final long PAINT_DEPTHCUE	= 1 << 22; // paint depthcueing
	/** Turn on double buffering */
	protected static final long PAINT_DOUBLE_BUFFER=1 << 24; // paint double-buffered
	/** Turn on edge aura */
	protected static final long PAINT_EDGE_AURA	= 1 << 21; // paint edge aura
	/** Draw edges only once */
	protected static final long PAINT_EDGES_ONCE	= 1 << 20; // draw surface edges once
	/** Draw frame around geometry */
	protected static final long PAINT_FRAME		= 1 << 9;
	/** Draw grid */
	protected static final long PAINT_GRID		= 1 << 15; // paint grid
	/** Paint camera position. */
	protected static final long PAINT_CAMERA		= 1L << 35; // paint camera pos
	/** Paint camera interest position. */
	protected static final long PAINT_INTEREST	= 1L << 36; // paint interest pos
	/** Draw information text */
	protected static final long PAINT_INFO		= 1 << 8; // paint info line
	/** Turn on lighting */
	protected static final long PAINT_LIGHT		= 1 << 23;
	/** Turn on magnet */
	protected static final long PAINT_MAGNET		= 1 << 12;
	/** Turn on painters algorithm */
	protected static final long PAINT_PAINTERS	= 1 << 16; // paint painter's alg.
	/** Turn on clipping */
	protected static final long PAINT_CLIP		= 1L << 34; // paint with clip
	/** Turn on clipping via bounds */
	protected static final long PAINT_CLIP_BOUNDS	= 1L << 32; // paint with clip by bounds
	/** Turn on box ratio */
	protected static final long PAINT_BOX_RATIO	= 1L << 33; // paint with adjusted box
	/** Use external rendering method */
	protected static final long PAINT_EXT_RENDER	= 1 << 25; // Use external rendering method
	/** Draw geometry in single color */
	protected static final long PAINT_SINGLE		= 1 << 11; // paint single
	/** Draw title */
	protected static final long PAINT_TITLE		= 1L << 31; // paint title
 	/** Turn on z buffering */
	protected static final long PAINT_ZBUFFER		= 1 << 17; // paint with z buffer
	/** Draw zoom factor */
	protected static final long PAINT_ZOOM		= 1 << 3; // paint zoom
	//////////////////////////////////////////////////////////////
	/** Reset all values of markbox */
	protected static final int M_MODE_RESET		= 0;
	/** Set centre of markbox */
	protected static final int M_MODE_CENTER		= 1;
	/** Set focus of markbox */
	protected static final int M_MODE_FOCUS		= 2;
	/** Set start of markbox */
	protected static final int M_MODE_START		= 3;
	/** Set end of markbox */
	protected static final int M_MODE_STOP		= 4;

	protected boolean m_bDirectSelect=false;
	/** flag if mouse cursor is over the scene panel. */
	protected boolean m_bMouseInside=false;
	/** flag if mouse button is pressed. */
	protected boolean m_bMouseDown=false;
	/** Name of the scene */
	protected String m_name;
	/** Length of name */
	private int m_nameLength;
	/** Font for name */
	private Font m_nameFont;
	/** flag if viewer should be updated when scene changes */
	protected boolean m_bIsEnabledUpdate=true;
	//--------------------------  Pointers  ----------------------------------
	/** applet in which the scene is defined. */
	private transient Applet m_applet;
	/** frame that contains the gui. */
	protected transient Frame m_frame;
	/** Update interface */
	protected transient PsUpdateIf  m_parent;
	/** the parent viewer. */
	protected transient PvViewerIf  m_viewer;
	/** lighting model */
	protected  int LIGHTING_MODEL=0;
	/** Table of all lights attached to the scene. */
	protected  Hashtable m_light;
	/** Current global light. */
	protected  PvLight m_currentLight;
	/** Lighting panel. */
	protected transient PsPanel m_lightPanel=null;
	/** Table of all the cameras associated to the scene. */
	protected  Hashtable m_camera;
	/** The current camera. */
	protected  PvCamera m_currentCamera;
	/** the camera panel. */
	protected transient PsPanel m_cameraPanel=null;
	/** the info panel to display informations about the scene. */
	protected transient  PsPanel m_infoPanel=null;
	/** the associated scene. */
	protected  PvScene m_scene;
	/** the current geometry of the scene. */
	protected  PvGeometry m_currentGeom;
	/** Current frame name. */
	private String m_currentFrameName;
	/** Interface of the current geometry. */
	protected  PgGeometryIf m_geomIf;
	/** flag if this display is the centered display. */
	protected  boolean m_bCentered;
	/** special geometry */
	protected static final String GEOM_AXES="axes frame";
	protected static final String GEOM_AXES_0="x-axis";
	protected static final String GEOM_AXES_1="y-axis";
	protected static final String GEOM_AXES_2="z-axis";
	protected static final String GEOM_BNDBOX="bndbox";
	protected static final String GEOM_FRAME="frame";
	protected static final String GEOM_XY_GRID="xy-grid";
	protected static final String GEOM_CAMERA="camera position";
	protected static final String GEOM_INTEREST="camera interes";
	protected Hashtable m_specialGeom;
	protected PgJvxSrc m_coordFrame;
	protected String[] m_coordFrameLabels={"X","Y","Z","T","U","V","W"};

	//--------------------------  Modes  -------------------------------------
	/** The current mode. */
	protected int m_mode=M_MODE_ORBIT;
	/** This is what the mouse buttons are set to currently. */
	protected int m_modeMajor=0;
	/** This is what the mouse buttons are set to by default. */
	protected int m_defModeMajor=M_MODE_ORBIT;
	/** if transformations occur locally.
	        True means local coordinate system transformations; false means global (absolute)*/
	protected boolean m_bLocalTransform;
	/** The model view camera of the scene. */
	protected PvModelCamera m_modelCamera;
	/** The transformation mode. */
	protected int m_transformationMode;
	/** the space dimension */
	protected int m_ambientDim;
	/** the ambient space */
	protected int m_ambientSpace=3;
	/** the ambient projection */
	protected int m_ambientProj=0;

	/** List of camera listeners. */
	protected transient Vector m_cameraListener;
	/** List of Geometry listeners. */
	protected transient Vector m_geometryListener;
	/** List of pick listeners. */
	protected transient Vector m_pickListener;
	/** Single Pick Listener to focus for picking. */
	protected transient PvPickListenerIf m_pickFocus;
	/** Picked vertex index. */
	protected int m_pickedVertex;
	/** Offscreen pick coordinates. */
	protected PiVector m_pick = new PiVector(3);
	/** Offscreen mark box corners. */
	protected PiVector m_markBox= new PiVector(4);
	/** World coordinates of picked position if it could be determined. */
	protected PdVector worldPick=new PdVector(4);
	/** Current mouse position in pixel coordinates.*/
	protected Point m_mousePos = new Point();
	/** Current mouse position normalized.*/
	protected double m_mouseNormPos[] = new double[2];
	/** Background image options. */
	protected int m_backgroundImageFit;
	/** Background image. */
	protected transient Image  m_backgroundImage;
	/** Foreground image options. */
	protected int m_foregroundImageFit;
	/** Foreground image. */
	protected transient Image  m_foregroundImage;
	/** Off screen image. */
	protected transient Image  m_imageOff;
	/**  Zbuffer. */
	private transient int[][] m_zBuffer;
	/** Height of display. */
	protected int m_nHeight = -1;
	/** Width of display. */
	protected int m_nWidth = -1;
 	/** default size of 3d frame. */
	protected static Dimension m_defSize = new Dimension( 300, 300 );
	/** Height of display. */
	protected PuInteger m_height;
	/** Width of display. */
	protected PuInteger m_width;
	/** Height of invisible copy of display. */
	protected int m_heightOff	= -1;
	/** Width of invisible copy of display. */
	protected int m_widthOff	= -1;
	/** Height of display for zbuffer pick operation. */
	protected int m_heightPick;
	/** Width of display for zbuffer pick operation. */
	protected int m_widthPick;
 	/** Bitwise flags to control rendering. */
	protected long m_sceneFlags;
 	/** Default rendering flags. */
	protected long m_sceneDefaults;
	protected int m_cameraDefault;
	protected static  float PS_ZOOM  =1000.0f ;
	/** Foreground color.  */
	protected PdColor m_foregroundColor;
	/** Background color.  */
	protected PdColor m_backgroundColor;
	/** Default foreground color.  */
	protected Color m_foregroundColorDefault;
	/** Default background color.  */
	protected Color m_backgroundColorDefault;
	/**  Render the backface of the polygons  */
	protected boolean m_bShowBackface;
	protected boolean m_bEnableTag;
	private boolean m_bSaveEnableZBuffer;
	protected boolean m_bRequiresZBuffer;
	private boolean m_bSaveEnableAntiAlias;

	private boolean m_bShowTransparency = false;
	private boolean m_bShowGouraud = false;

	private boolean m_bZBufferWasRequired= false;
	protected boolean m_bEnableFastZBuffer;
	protected transient  Thread m_thread;
	protected boolean m_bDrawing=false;

	/** Drag modes for mouse only (constraints on axes). */
	private final static int	MOUSE_X_CONSTRAINT = 1;
	/** Drag modes for mouse only (constraints on axes). */
	private final static int	MOUSE_Y_CONSTRAINT = 2;
	/** Drag modes for mouse only (constraints on axes). */
	private int m_mouseShiftConstraint;
	/** Flag if mouse shift is constraint to some axis (default is false) */
	protected boolean m_bMouseShiftConstraint = false;

	/** Mouse coordinate x after mouse button was released */
	private int xUp;
	private int yUp;
	/** Mouse coordinate x after mouse button was pressed */
	private int xDown;
	private int yDown;
	/** Flag for mouse drag */
	private boolean bDrag = false;

	/** Sleep time in ms. */
	protected PuInteger m_sleep;
	/** Flag if frame count is enabled */
	protected boolean m_bFpsEnabled = false;
	/** Period for frame count. */
	private long m_period = 2;
	/** Counter for fps count. */
	private int m_pCount;

	/** The popup menu. */
	protected transient PopupMenu m_popup;
	/** The menu items. */
	protected transient MenuItem[] m_menuItem;

	/** Previous key pressed and released. */
	private int m_prevKeyPress = -1;
	private int m_prevKeyRelease = -1;
	/** Copyright message. */
	private String m_copyright;
	/** Length of copyright message. */
	private int m_copyrightLength;
	/** Font. */
	private Font m_copyrightFont;
	/**  Font used to display pick information e.g. for picked point or index.  */
	private Font m_infoFont;

	/** Field to write AA data.*/
	private transient PiVector m_pixAA;
	/** Image source to create image. */
	private transient MemoryImageSource m_misAA;
	/** Image to display AA data. */
	private transient Image m_image;
	/** Size factor for off-screen image.  */
	protected int m_offFac=1;

 	/** Screen pixel buffer for anti aliasing. */
	protected transient int[] m_antiAliasPixels=null;
	/** Graphics off-line. */
	private transient Graphics m_gOff;

	/** The X, Y, Z axes from which border should be drawn.*/
	protected  PiVector m_axesEdge;
	/** The X, Y, Z axis colors.*/
	protected  Color m_axesColor[];
	/** The lengths of the X, Y, Z axis lengths in world space.*/
	protected  PdVector m_axesSize;
	/** color of bounding box. */
	protected Color m_bndBoxColor;
	/** size of bounding box. */
	protected double m_bndBoxSize;
	/** Box ratio. */
	protected  PdVector m_boxRatio;

	/** Default clipping bounds type. */
	protected int m_defClipBoundsType=0;
	protected int						m_clipBoundsType 					= 0;
	protected PuDouble                  m_clipBoundMin[]					= null;
	protected PuDouble                  m_clipBoundMax[]					= null;
	PgJvxSrc m_cam;
	PgJvxSrc m_int;
	PdVector vTmp=new PdVector(3);

	/**
	 * Graphics object representing the coordinate axes
	 */
	protected PgAxes m_axes;

	protected transient PvDisplay m_allParentDisp;
	protected transient PvDisplay[] m_allDisp;

	/** Store the origin of MarkBox. */
	protected transient Rectangle m_origBnd;
	/** store last PickEvent */
	private PvPickEvent m_currentPick;
	private boolean m_bFirstAfterPick=true;
	private PdVector m_prevSteer=new PdVector(3);

	private boolean m_bShowingMagnetSave	 		= false;
	private boolean m_bIsShowingMagnetTmp 			= false;
	private boolean m_bSaveShowingVertices	 		= false;
	private boolean m_bIsGlowingVertices 			= false;
	private boolean m_bSaveShowingBndbox			= false;
	private boolean m_bIsGlowingBndbox				= false;
	private PiVector m_newElement;

	double speed=.01;
	/**
	 * names of the major modes
	 */
	protected static final String[] m_majorModeMessage =
	{PsConfig.getMessage(31000),
	PsConfig.getMessage(31001),
	PsConfig.getMessage(31002),
	PsConfig.getMessage(31003),
	PsConfig.getMessage(31004),
	PsConfig.getMessage(31005),
	PsConfig.getMessage(31006),
	PsConfig.getMessage(31007),
	PsConfig.getMessage(31008),
	PsConfig.getMessage(31009),
	PsConfig.getMessage(31010),
	PsConfig.getMessage(31011),
	PsConfig.getMessage(31012),
	PsConfig.getMessage(31013),
	PsConfig.getMessage(31014),
	PsConfig.getMessage(31015),
	PsConfig.getMessage(31016)};

	/**
	 * names of the minor modes
	 */
	protected static final String[] m_minorModeMessage =
	{PsConfig.getMessage(31017),
	PsConfig.getMessage(31018),
	PsConfig.getMessage(31019),
	PsConfig.getMessage(31020),
	PsConfig.getMessage(31021)};


    
	/**
     * Determine if clipping is enabled in the current camera.
     * @return true if clipping is enabled, false otherwise.
	 */
	public boolean isEnabledClip() {
		// Requires a current camera; it is not checked for null here.
		return m_currentCamera.m_bEnableClip;
	}

	/**
	 * Determine if clipping is enabled in the current camera.
	 * @return true if clipping is enabled, false otherwise.
	 */
	public boolean isClip() {
		// Same result as isEnabledClip().
		return isEnabledClip();
	}

    /**
     * This static method draws the 4 sides of the pick box in the given graphics
     * @param g java.awt.Graphics object to draw the pick box in
     * @param r the pick box corners
     */
	private static void drawPickBox(Graphics g, Rectangle r) {
		// A missing box only logs a warning, so callers may pass null without a check.
		if (r==null) {
			PsDebug.warning("missing mark box.");
			return;
		}
		// Opposite corner of the box. Example: x=10, y=20, width=30, height=40 give the corner
		// (40,60).
		int x1=r.x+r.width;
		int y1=r.y+r.height;
		// Four lines, top, right, bottom and left, close the outline. drawLine includes both end
		// points, so the outline spans width+1 by height+1 pixels.
		g.drawLine(r.x,r.y,x1,r.y);
		g.drawLine(x1,r.y,x1,y1);
		g.drawLine(x1,y1,r.x,y1);
		g.drawLine(r.x,y1,r.x,r.y);
	}


  	/**
 	 * MouseListener interface.
 	 * mouseReleased processing
 	 * @param event java.awt.MouseEvent
 	 */
	public void mouseReleased(MouseEvent event) {
		// Cleared first so that the popup and early-return paths also end the pressed state.
		m_bMouseDown=false;

		// With the fast z-buffer option, dragging may run with z-buffer or anti-aliasing switched
		// off. When either differs from its saved value, saved anti-aliasing is switched back on
		// and the scene is repainted at full quality.
		if (m_bEnableFastZBuffer){
			if (isEnabledZBuffer() != m_bSaveEnableZBuffer ||
					isEnabledAntiAlias() != m_bSaveEnableAntiAlias) {

				// Put back correct settings (ZBuffer and AA)
				if (m_bSaveEnableAntiAlias) setEnabledAntiAlias(true);
				repaint();
			}
		}

		// Some platforms report the popup trigger on release rather than on press. The mark box
		// and mouse position are then left untouched and no mode handling runs.
		if (event.isPopupTrigger()) {
			showPopupMenu(event);
			return;
		}

		int 		 i;
		final int x=event.getX();
		final int y=event.getY();

		// Entries 2 and 3 hold the box end corner; entries 0 and 1 hold the start corner that the
		// mode branches compare against.
		m_markBox.m_data[2]=x;
		m_markBox.m_data[3]=y;
		m_mousePos.x=x;
		m_mousePos.y=y;
		// A release that moved at most 2 pixels along either axis counts as a click, so bDrag is
		// cleared. Example: press at (10,10), release at (50,11) gives a y distance of 1, so this
		// is not a drag.
		xUp = x; yUp = y;
		if ( Math.abs(xUp - xDown) <= 2 ||  Math.abs(yUp - yDown) <= 2 )
			bDrag = false;

		// Nothing is done on release in this mode; the box end corner is stored but not reset.
		if (m_mode==M_MODE_INITIAL_PICK){
			bDrag = false;
			return;
		}

		if (m_mode==M_MODE_DISPLAY_PICK){
			bDrag = false;
			return;
		}
		
		if (m_mode==M_MODE_PICK) {
			 // release selected vertex
			if ((m_currentGeom!=null)&& (m_pickedVertex>-1)) {
				// m_pickedVertex is -1 when no vertex is held, so nothing is released then.
				m_currentGeom.releaseVertex(m_pickedVertex,10);
				if (m_geomIf!=null)
					m_geomIf.update(m_geomIf);
			}

			bDrag = false;
			return;
		}
		if (m_mode==M_MODE_DELETE) {
			PvPickEvent pe;
			pe=getPickEvent(x,y);
			// A release over empty space, or over a pick without a geometry, deletes nothing.
			if (pe==null) return;
			PgGeometryIf g=pe.getGeometry();
			if (g==null) return;
			removeGeometry(g);
			update(this);
			return;
		}
		if (m_mode==M_MODE_MARK) {
			// Select or mark the picked vertex.
			if (m_currentGeom != null) {
				// Equal start and end corners mean a plain click with no box. Only the vertex
				// under the cursor is picked; otherwise every vertex inside the box is tagged.
				if ((m_markBox.m_data[0]==m_markBox.m_data[2])&&
				    (m_markBox.m_data[1]==m_markBox.m_data[3]))
					m_currentGeom.pickVertex(pick2Offscreen(x,y),1);
				else
					m_currentGeom.tagVertices(markBox2Offscreen(m_markBox.m_data),1);
			}
			if (m_geomIf!=null){
				m_geomIf.update(m_geomIf);
			}

			bDrag = false;											

			repaint();
			//  send pick event.
			PvPickEvent pe=new PvPickEvent(3);
			pe.setGeometry(m_geomIf);
			pe.setMarkBox(m_markBox);
			pe.setMarkBoxWorld(markBox2World(m_markBox));
			// A pick focus listener takes the event exclusively; the listener list is notified
			// only when no focus is set.
			if (m_pickFocus!=null)
				m_pickFocus.markVertices(pe);						
			else if (m_pickListener!=null)
				for ( Enumeration e = m_pickListener.elements() ; e.hasMoreElements() ;)
					((PvPickListenerIf)e.nextElement()).markVertices(pe);


			// All four corners are reset to 0, so the next release starts without a stale box.
			m_markBox.setConstant(0);										
			return;
		}
		if( m_mode == M_MODE_MARK_ELEMENTS) {
			// Tag the elements of the current geometry inside the mark box,
            // or pick the clicked vertex
			if (m_currentGeom != null) {
				if ((m_markBox.m_data[0]==m_markBox.m_data[2])&&
				    (m_markBox.m_data[1]==m_markBox.m_data[3]))
					m_currentGeom.pickVertex(pick2Offscreen(x,y),1);
				else
					m_currentGeom.tagElements(markBox2Offscreen(m_markBox.m_data));
			}
			if (m_geomIf!=null)
				m_geomIf.update(m_geomIf);

			bDrag = false;

			repaint();
			//  send  PvPickEvent
			PvPickEvent pe=new PvPickEvent(3);
			pe.setGeometry(m_geomIf);
			pe.setMarkBox(m_markBox);
			pe.setMarkBoxWorld(markBox2World(m_markBox));
			if (m_pickFocus!=null)
				m_pickFocus.markVertices(pe);
			else if (m_pickListener!=null)
				for ( Enumeration e = m_pickListener.elements() ; e.hasMoreElements() ;)
					((PvPickListenerIf)e.nextElement()).markVertices(pe);


			m_markBox.setConstant(0);
			return;
		}
		if( m_mode == M_MODE_UNMARK_ELEMENTS) {
			// Untag the elements of the current geometry inside the mark box
			if (m_currentGeom != null) {
				// Unlike the vertex modes, there is no single-click branch here; the box is always
				// used, even when it has no extent.
				m_currentGeom.untagElements(markBox2Offscreen(m_markBox.m_data));
			}
			if (m_geomIf!=null)
				m_geomIf.update(m_geomIf);

			bDrag = false;							
			repaint();
			//  send  PvPickEvent
			PvPickEvent pe=new PvPickEvent(3);
			pe.setGeometry(m_geomIf);
			pe.setMarkBox(m_markBox);
			pe.setMarkBoxWorld(markBox2World(m_markBox));
			if (m_pickFocus!=null)
				m_pickFocus.unmarkVertices(pe);
			else if (m_pickListener!=null)
				for ( Enumeration e = m_pickListener.elements() ; e.hasMoreElements() ;)
					((PvPickListenerIf)e.nextElement()).unmarkVertices(pe);


			m_markBox.setConstant(0);
			return;
		}

		if (m_mode==M_MODE_SCALE_RECT) {

			bDrag = false;

			// zoom to fit
			PdVector [] bnd=markBox2World(m_markBox);
			// The box centre is the midpoint of corners 0 and 2. Example: (0,0,0) and (2,4,0) give
			// cen=(1,2,0) and dist=sqrt(20), about 4.47.
			PdVector cen=PdVector.blendNew(0.5,bnd[0],0.5,bnd[2]);
			final double dist=PdVector.dist(bnd[0],bnd[2]);

			// A box smaller than 0.0001 world units is treated as a click. The camera recentres on
			// the last picked vertex if there is one, else on the box centre, and does not zoom.
			if (dist<0.0001) {
				if (m_currentPick!=null)
					cen.copy(m_currentPick.getVertex());
				m_currentCamera.setInterest(cen);
				m_currentCamera.update(m_currentCamera);
				repaint();
				return;
			}
			else {
				m_currentCamera.setInterest(bnd[5]);
				// A non-zero field of view means a perspective camera. It is aimed along bnd[4]
				// and fitted to twice the diagonal; otherwise it is fitted to the diagonal itself.
				if (m_currentCamera.getFieldOfView()!=0){
					m_currentCamera.setViewDir(bnd[4]);
					m_currentCamera.fit(2.*dist);
				} else{
					m_currentCamera.fit(dist);
				}
				// In a non-zero transformation mode the model camera keeps its own view matrices,
				// so it must be given the new view and its inverse.
				if(getTransformationMode()!=0){
					m_modelCamera.setCurrentView(m_currentCamera.m_view,m_currentCamera.m_viewInv);

				}
				m_currentCamera.update(m_currentCamera);
				// Only this zoom-to-rectangle branch notifies camera listeners on release.
				updateCameraListener(MOUSE_RELEASED);
				repaint();
			}

			m_markBox.setConstant(0);									
			return;
		}

		if (m_mode==M_MODE_UNMARK) {
			// Untag the vertices of the current geometry inside the mark box,
			// or release the clicked vertex.
			if (m_currentGeom!=null) {
				if ((m_markBox.m_data[0]==m_markBox.m_data[2])&&
				        (m_markBox.m_data[1]==m_markBox.m_data[3])) {
					// pickVertex returns -1 when no vertex lies under the cursor; only a found
					// vertex is released.
					i=m_currentGeom.pickVertex(pick2Offscreen(x,y),1);
					if (i!=-1) {
						m_currentGeom.releaseVertex(i,1);
						m_currentGeom.releaseVertex(i,11);
						m_currentGeom.releaseVertex(i,10);
					}
				}	else {
					m_currentGeom.untagVertices(markBox2Offscreen(m_markBox.m_data));
				}
			}

			if (m_geomIf!=null)
				m_geomIf.update(m_geomIf);

			bDrag = false;

			repaint();
			//  send pick event.
			PvPickEvent pe=new PvPickEvent(3);
			pe.setGeometry(m_geomIf);
			pe.setMarkBox(m_markBox);
			pe.setMarkBoxWorld(markBox2World(m_markBox));
			if (m_pickFocus!=null)
				m_pickFocus.unmarkVertices(pe);
			else if (m_pickListener!=null)
				for ( Enumeration e = m_pickListener.elements() ; e.hasMoreElements() ;)
					((PvPickListenerIf)e.nextElement()).unmarkVertices(pe);

			// Modes not handled above, such as orbit or scale, only store the mouse position and
			// box end on release.
			m_markBox.setConstant(0);									
		}
	}

	/**
	 * This method will resize the display and the frame so that the display
	 * will give the requested width and height.
	 */
	public void setSizeWithinFrame(int newWidth, int newHeight){
		// Only negative sizes are rejected; a zero width or height passes.
		if( (newHeight < 0) || (newWidth < 0) )
		{
			PsDebug.warning("value <= 0");
			return;
		}
		Frame frame = hasParentFrame();
		// Without an enclosing frame the call does nothing, so the canvas itself is not resized.
		if(frame == null)
			return;
		Dimension oldFrameSize = frame.getSize();
		int borderX, borderY;
		// Once the canvas size is known, the border is the real difference between the frame and
		// canvas sizes. Example: frame 320x340 around a 300x300 canvas gives borders 20 and 40, so
		// a request for 400x300 sets the frame to 420x340.
		if( m_nWidth >= 0 && m_nHeight >= 0){
			//compute borders from difference of frame and canvas size
			borderX = oldFrameSize.width - m_nWidth;
			borderY = oldFrameSize.height - m_nHeight;
		} else {
			//fall back borders from insets
			Insets boundary = frame.getInsets();
			borderX = boundary.left + boundary.right;
			borderY = boundary.top + boundary.bottom;
		}
		//set new size
		frame.setSize(borderX+newWidth, borderY+newHeight);
		// The offscreen image is rebuilt after the frame size changes, before the frame lays out
		// its children.
		resizeImage();
		//make sure frame knows about the size
		frame.validate();
	}


	public PvLightIf getLight() {
		return m_currentLight;
	}

	/**
	* Set a light.
	* @param light the light to be set.
	*/
	public boolean selectLight(PvLightIf light) {
		// Check if light is in scene.
		if (light==null || this.hasLight(light)) {
			m_currentLight=(PvLight) light;
		}
		else
			return false;
		
		//null is valid entry
		if (m_currentLight==null) {
			// The panel is detached so it no longer follows the previously selected light.
			if (m_lightPanel!=null)
				m_lightPanel.setParent(null);
		}
		else {
			// Enable updates of light panel.
			if (m_lightPanel!=null) {
				// The first time a light is selected with a panel present, the panel is attached
				// as its "Info" inspector. Later selections rebind and refresh the existing panel
				// instead.
				if (!m_currentLight.hasInspector("Info"))
					m_currentLight.addInspector("Info",m_lightPanel);
				else {
					m_lightPanel.setParent(m_currentLight);
					m_lightPanel.update(m_currentLight);
				}
			}
		}
		return true;

	}

	/**
	 * Get the background color.
	 * @return the background color.
	 */
	public Color getBackgroundColor() {
		// Requires m_backgroundColor to be set; it is not checked for null here.
		return m_backgroundColor.getColor();
	}

	/**
	 * Set the background color.
	 * @param backgroundColor the new background color.
	 */
	public void setBackgroundColor(Color backgroundColor) {
		// The default, the current PdColor and the AWT background are all set, so a cleared canvas
		// shows the same color as a painted background.
		m_backgroundColorDefault=backgroundColor;
		m_backgroundColor.setColor(backgroundColor);
		super.setBackground(backgroundColor);
	}



    /**
     * Paint all geometries of the display together with background,
     * foreground, title, copyright and border into the given graphics.
     */
    protected void paintGeom(Graphics g) {
        // The counter is incremented before the paint tag is checked, so it also counts calls that
        // draw nothing.
        m_pCount++;
        if (!hasPaintTag(PAINT_ALL)) {
            return;
        }

        // Indicate whether all sizes are increased by a factor.
        boolean bFactor= hasPaintTag(PAINT_ZOOM);
        int factor= 1;
        if (bFactor) {
            // In enlarged mode, text positions are multiplied by this integer factor. The
            // full-area clear, info panel, cross and borders are skipped in that mode.
            factor= (int)PS_ZOOM;
        }

        // Erase background if desired.
        if (hasPaintTag(PAINT_CLEAR_SCREEN)) {
            // Clear full area with background color if not enlarged.
            if (hasPaintTag(PAINT_BACKGROUND) && !bFactor) {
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
        if (hasPaintTag(PAINT_INFO) && !bFactor) {
            // Mouse positions are in window pixels and are scaled by m_offFac into offscreen
            // pixels.
            drawInfo(g, m_mousePos.x*m_offFac, m_mousePos.y*m_offFac);
        }

        // Switch to foreground color.
        g.setColor(m_foregroundColor.getColor());

        // Draw markbox when markbox mode is activated.
        if ((m_mode==M_MODE_MARK ||
             m_mode==M_MODE_UNMARK ||
             m_mode==M_MODE_MARK_ELEMENTS ||
             m_mode==M_MODE_UNMARK_ELEMENTS ||
             m_mode==M_MODE_SCALE_RECT) &&
               m_bMouseDown) {
            // The mark box is drawn only in the listed modes and only while a mouse button is
            // held.
            drawPickBox(g, markBox2Offscreen(m_markBox.m_data));
        }

        // Draw pick cross if desired.
        if (hasPaintTag(PAINT_CROSS) && !bFactor) {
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
        if (hasPaintTag(PAINT_BORDER) && !bFactor) {
            // Borders are drawn last, so they sit on top of the images and text.
            PsPanel.drawBorder(g, 2,
                new Rectangle(0, 0, m_widthOff, m_heightOff));
        }

        // Show debugging rectangle if desired.
        if (hasPaintTag(PAINT_FOCUS) && !bFactor) {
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
        data[0]= 2./(min-1.)*x0 - (width-1.)/min;
        data[1]= 2./(min-1.)*y0 - (height-1.)/min;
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
        if (PsConfig.getOSId() != PsConfig.OS_WIN){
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
        return hasPaintTag(PAINT_FRAME);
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
        setPaintTag(PAINT_FRAME, bState);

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
		this.setEnabledClip((tags & PAINT_CLIP) != 0L);
		this.setEnabledClipBounds((tags & PAINT_CLIP_BOUNDS) != 0L);

        // Select default camera.
        this.selectCamera(m_cameraDefault);
        // Apply general flags from reader.
		setPaintTag(PAINT_ALL, (tags & PAINT_ALL) != 0L);
		// These paint tags use the same bit values as the incoming tags and are copied bit for
		// bit.
		setPaintTag(PAINT_BACKGROUND, (tags & PAINT_BACKGROUND) != 0L);
		setPaintTag(PAINT_BORDER, (tags & PAINT_BORDER) != 0L);
		setPaintTag(PAINT_CLEAR_SCREEN, (tags & PAINT_CLEAR_SCREEN) != 0L);
		setPaintTag(PAINT_CROSS, (tags & PAINT_CROSS) != 0L);
		setPaintTag(PAINT_INFO, (tags & PAINT_INFO) != 0L);
        setPaintTag(PAINT_PICK_INTEGER, (tags & PAINT_PICK_INTEGER) != 0L);
        setEnabledAnimation((tags & PAINT_ANIMATION) != 0L);
        this.setEnabledAntiAlias((tags & PAINT_ANTIALIAS) != 0L);
		this.showAxes((tags & PAINT_AXES) != 0L);
		// Hiding the axes also discards the axes object.
		if ((tags & PAINT_AXES) == 0L) {
            this.setAxes(null);
        }
        this.showBndBox((tags & PAINT_BNDBOX) != 0L);
        this.setEnabledBoxRatio((tags & PAINT_BOX_RATIO) != 0L);
        this.showBackgroundImage((tags & PAINT_BACKGROUND_IMAGE) != 0L);
        this.showForegroundImage((tags & PAINT_FOREGROUND_IMAGE) != 0L);
        this.showCamera((tags & PAINT_CAMERA) != 0L);
		this.showCopyright((tags & PAINT_COPYRIGHT) != 0L);
		this.showDepthcue((tags & PAINT_DEPTHCUE) != 0L);
		this.setEnabledDoubleBuffer((tags & PAINT_DOUBLE_BUFFER) != 0L);
 		this.showEdgeAura((tags & PAINT_EDGE_AURA) != 0L);
		this.showEdgesOnce((tags & PAINT_EDGES_ONCE) != 0L);
        this.showFrame((tags & PAINT_FRAME) != 0L);
		this.showGrid((tags & PAINT_GRID) != 0L);
        this.showInterest((tags & PAINT_INTEREST) != 0L);

		this.showMagnet((tags & PAINT_MAGNET) != 0L);
		// Overlays magnet only temporarily.
		this.setEnabledMagnetTmp(false);

        this.setEnabledPainters((tags & PAINT_PAINTERS) != 0L);
        this.showTitle((tags & PAINT_TITLE) != 0L);
        this.setEnabledZBuffer((tags & PAINT_ZBUFFER) != 0L);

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
        return hasPaintTag(PAINT_PAINTERS);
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
        return hasPaintTag(PAINT_FOREGROUND_IMAGE);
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
        setPaintTag(PAINT_FOREGROUND_IMAGE, bState);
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
        font= PsConfig.getFont(PsConfig.FONT_TEXT);
        m_copyrightFont= new Font(font.getName(), font.getStyle(),
            font.getSize()*m_offFac);
        // String widths are measured with the scaled fonts, so centering in paintGeom uses
        // offscreen pixels.
        FontMetrics fm= this.getFontMetrics(m_copyrightFont);
        m_copyrightLength= fm.stringWidth(m_copyright);

        // Set font for the name.
        if (m_name != null) {
            font= PsConfig.getFont(PsConfig.FONT_HEADER4);
            m_nameFont= new Font(font.getName(), font.getStyle(),
                                 font.getSize()*m_offFac);
            fm= this.getFontMetrics(m_nameFont);
            m_nameLength= fm.stringWidth(m_name);
        }

        font= PsConfig.getFont(PsConfig.FONT_FIXED);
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
			if((tag & PAINT_ZOOM)!=0){ // scale scene by PS_ZOOM for bigger models.
				if(m_currentCamera != null)
					m_currentCamera.m_trans.multScalar(PS_ZOOM); // assuming normed camera positions
				PvGeometry.PS_ZOOM = (int)PS_ZOOM;
			}else if((tag & PAINT_ALL)==0 && (tag & PAINT_SINGLE)!=0){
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
			// Scaling back happens only while PAINT_ZOOM is set, so repeated disabling divides
			// once. Enabling multiplies on every call, e.g. two enables give a factor of
			// 1000*1000.
			if(hasPaintTag(PAINT_ZOOM) && (tag & PAINT_ZOOM)!=0){ // scale scene down by 1/PS_ZOOM.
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
		m_copyrightFont = PsConfig.getFont(PsConfig.FONT_TEXT);
		m_copyrightLength = getFontMetrics(m_copyrightFont).stringWidth(m_copyright);		

		// info font
		m_infoFont = PsConfig.getFont(PsConfig.FONT_FIXED);
		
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
		// If it includes PAINT_ZOOM, the camera chosen by selectCamera(0) above is the one scaled.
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
		setPaintTag(PAINT_EXT_RENDER, false);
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
						// Among the other geometries, the nearest hit along the ray is kept.
						if(pickE==null || pickRef.getDistance()<pickE.getDistance()){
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
		return hasPaintTag(PAINT_ANTIALIAS);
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
		setPaintTag(PAINT_CLIP_BOUNDS, bEnable);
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
						if(next.isVisible() || hasPaintTag(PAINT_SINGLE)) {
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
					setPaintTag(PAINT_CROSS, !hasPaintTag(PAINT_CROSS));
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
					if  (hasPaintTag(PAINT_INFO)) {
						PsDebug.showStatus(
							getModeMessage(m_majorModeMessage,
							getMajorMode()));
						setPaintTag(PAINT_INFO, false);
					}	else {
						PsDebug.showStatus(
							getModeMessage(m_majorModeMessage,
							7));
						setPaintTag(PAINT_INFO, true);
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
					setPaintTag(PAINT_BORDER, !hasPaintTag(PAINT_BORDER));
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
					setMinorMode(M_MODE_UNMARK_ELEMENTS);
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
					setMinorMode(M_MODE_DELETE);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,M_MODE_DELETE));
					return;
				case KeyEvent.VK_A:
					setMinorMode(M_MODE_ADD);
					glowVertices(true);
					setEnabledMagnetTmp(true);
					bAgain = true;
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_B: // bouncing
					setMajorMode(M_MODE_FLY);	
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
					setMinorMode(M_MODE_DUPLICATE);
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
					setMinorMode(M_MODE_ADD_ELEMENT);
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
					if  (hasPaintTag(PAINT_INFO)) {
						PsDebug.showStatus(
							getModeMessage(m_majorModeMessage,
							getMajorMode()));
						setPaintTag(PAINT_INFO, false);
					}	else {
						PsDebug.showStatus(
							getModeMessage(m_majorModeMessage,
							7));
						setPaintTag(PAINT_INFO, true);
					}
					bAgain = true;
					break;			
				case KeyEvent.VK_I:
					setMinorMode(M_MODE_INITIAL_PICK);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					return;
				case KeyEvent.VK_M:
					setMinorMode(M_MODE_MARK);
					setEnabledMagnetTmp(true);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_N:
					setMinorMode(M_MODE_MARK_ELEMENTS);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_O:
					setMinorMode(M_MODE_ORBIT);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;				
				case KeyEvent.VK_P:
					setMinorMode(M_MODE_PICK);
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
					setMinorMode(M_MODE_SCALE);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_T:
					setMinorMode(M_MODE_TRANS);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;	
				case KeyEvent.VK_U:
					setMinorMode(M_MODE_UNMARK);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;	
				case KeyEvent.VK_V:
					setMinorMode(M_MODE_VERTICAL);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_W: // start animation
					PsDebug.showStatus(getModeMessage(m_minorModeMessage,3));
					setEnabledAnimation(true);
					update(this);
					bAgain = true;
					break;
				case KeyEvent.VK_X:
					setMinorMode(M_MODE_SCALE_RECT);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_Y: // bouncing
					setMajorMode(M_MODE_FLY);	
					// The first Y starts the animation thread. Later presses, which pass the
					// repeat filter, raise the speed by 0.002 each.
					if(m_thread == null)
						start();
					else
						speed += 0.002;
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;	
				case KeyEvent.VK_Z:
					setMinorMode(M_MODE_TRANS_Z);
					bAgain = true;
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,m_mode));
					break;
				case KeyEvent.VK_DELETE:
					setMinorMode(M_MODE_DELETE);
					PsDebug.showStatus(getModeMessage(m_majorModeMessage,M_MODE_DELETE));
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
				if(hasPaintTag(PAINT_SINGLE) && m_currentGeom != null && m_currentGeom != gstk) {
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
		setPaintTag(PAINT_ANIMATION, bStart);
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
		setPaintTag(PAINT_CLEAR_SCREEN, bClear);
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
			    if (bds[0].getEntry(i)< getClipBounds(i)[0])
				    bds[0].setEntry(i,  getClipBounds(i)[0]);
			    if (bds[1].getEntry(i)> getClipBounds(i)[1])
				    bds[1].setEntry(i,  getClipBounds(i)[1]);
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
		
		if  (hasPaintTag(PAINT_INFO))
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
			    if (bds[0].getEntry(i)< getClipBounds(i)[0])
				    bds[0].setEntry(i,  getClipBounds(i)[0]);
			    if (bds[1].getEntry(i)> getClipBounds(i)[1])
				    bds[1].setEntry(i,  getClipBounds(i)[1]);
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
		return hasPaintTag(PAINT_ANIMATION);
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
		setPaintTag(PAINT_EXT_RENDER, bState);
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
		return hasPaintTag(PAINT_INTEREST);
	}
	/**
	 * Show or hide the camera interest marker.
	 */ 
	public void showInterest(boolean bState) {
		if (bState == isShowingInterest())
			return;
		setPaintTag(PAINT_INTEREST, bState);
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
				if (bounds[0].getEntry(i)<getClipBounds(i)[0]){
					bounds[0].setEntry(i, getClipBounds(i)[0]);
				}
				if (bounds[1].getEntry(i)>getClipBounds(i)[1]){
					bounds[1].setEntry(i, getClipBounds(i)[1]);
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
		if(e.isShiftDown() || m_mode == M_MODE_VERTICAL){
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
				 && (m_mode != M_MODE_MARK)
				 && (m_mode != M_MODE_UNMARK)
				 && (m_mode != M_MODE_MARK_ELEMENTS)
				 && (m_mode != M_MODE_UNMARK_ELEMENTS)
				 && (m_mode != M_MODE_SCALE_RECT) ) {
				// Value 2 locks y (horizontal movement) and 1 locks x. The listed modes keep the
				// raw mouse position.
				if(m_mouseShiftConstraint == 2) {
					nY = yDown;
				 } else
				 	nX = xDown;

			}
		}
		if(m_mode == M_MODE_SCALE_RECT) {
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

		if( (m_mode == M_MODE_ADD)
		    ||(m_mode == M_MODE_ADD_ELEMENT) ) {
			// add a new vertex at the mouse position
			if (m_currentGeom == null)
				return;
			PdVector[] wfp = getWorldFromPickPos(nX, nY, 0);
			getModelFromWorld(m_currentGeom, wfp[0], wfp[1]);
			m_pickedVertex = m_currentGeom.addGeometryVertex(wfp[0]);
			if(m_mode == M_MODE_ADD_ELEMENT)
				m_currentGeom.setTagVertex(m_pickedVertex, 1);
			PsDebug.showStatus(PsConfig.getMessage(31022)+"["+m_pickedVertex+"] = ("+wfp[0].m_data[0]+","
					+wfp[0].m_data[1]+","+wfp[0].m_data[2]+","+wfp[0].m_data[3]);
			if(m_newElement != null)
				m_newElement.addEntry(m_pickedVertex);
			if(m_geomIf!=null)
				m_geomIf.update(m_geomIf);
			if(isShowingAxes())
				recomputeAxes();
		} else if(m_mode == M_MODE_FLY) {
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
		} else if(m_mode == M_MODE_INITIAL_PICK) {
			// dragging of objects but now mouse drive pick controller.
            if(m_bDrawing)
                return;
			// This runs only when no paint is in progress (checked above). The focused pick
			// listener gets the event exclusively; otherwise every registered listener does. The
			// mode returns early and repaints only if PAINT_CROSS or PAINT_INFO is set.
			if(m_pickListener != null && m_pickListener.size() > 0) {
                PvPickEvent pe = getPickEvent(nX, nY);
                if(m_pickFocus != null)
                    m_pickFocus.dragInitial(pe);
                else
                    if (m_pickListener != null)
    					for (Enumeration entry = m_pickListener.elements(); entry.hasMoreElements();)
                            ((PvPickListenerIf)entry.nextElement()).dragInitial(pe);
            }
			if(hasPaintTag(PAINT_CROSS) || hasPaintTag(PAINT_INFO))
    			repaint();
			return;
		} else if(m_mode == M_MODE_DISPLAY_PICK) {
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
            if(hasPaintTag(PAINT_CROSS) || hasPaintTag(PAINT_INFO))
    			repaint();
            return;
        } else if(m_mode == M_MODE_PICK) {
			//drag(pickedVertex)
			if(m_pickedVertex == -1) return;
			if (m_currentGeom == null)
			return;
			if(!m_currentGeom.isVisible())
				return;

			// The z-buffer depth of the original pick is reused, so the vertex moves within that
			// depth.
			PdVector[] vx = getWorldFromPickPos(nX, nY, m_pick.getEntry(2));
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
		} else if ((m_mode == M_MODE_MARK)
		        || (m_mode == M_MODE_MARK_ELEMENTS)
		        || (m_mode == M_MODE_SCALE_RECT)
		        || (m_mode == M_MODE_UNMARK)
		        || (m_mode == M_MODE_UNMARK_ELEMENTS)) {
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
        return hasPaintTag(PAINT_MAGNET);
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

        setPaintTag(PAINT_MAGNET, show);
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
		setPaintTag(PAINT_DOUBLE_BUFFER, enabled);
		if (isEnabledAntiAlias()) {
		}
	}

	public void setEnabledZBuffer(boolean enabled){
		// Nothing happens if the state is unchanged. Disabling frees the buffer and resets the
		// scene's image source.
		if(isEnabledZBuffer() == enabled)
			return;

		setPaintTag(PAINT_ZBUFFER,enabled);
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
        if(!isEnabledAntiAlias() || hasPaintTag(PAINT_ZOOM)) {
            // Without anti-aliasing, or with PAINT_ZOOM, the offscreen image is shown directly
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

        if(isEnabledAntiAlias() && !hasPaintTag(PAINT_ZOOM))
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
		return(hasPaintTag(PAINT_BACKGROUND_IMAGE));
	}

	/**
	 * Set the state of background image display.
	 */
	public void showBackgroundImage(boolean bOnOff) {
        if(bOnOff == isShowingBackgroundImage())
            return;
		setPaintTag(PAINT_BACKGROUND_IMAGE, bOnOff);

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
				if(pvBound[0].getEntry(i) < getClipBounds(i)[0])
					pvBound[0].setEntry(i, getClipBounds(i)[0]);
				if(pvBound[1].getEntry(i) > getClipBounds(i)[1])
					pvBound[1].setEntry(i, getClipBounds(i)[1]);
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
			return(hasPaintTag(PAINT_DEPTHCUE));
		else
			return false;
	}

	/**
	 * Activate or deactivate the depth cue mode.
	 * @param bOnOff Turn fading of back objects on or off.
	 * @see #isShowingDepthcue
	 */
	public void showDepthcue(boolean bOnOff) {
		setPaintTag(PAINT_DEPTHCUE, bOnOff);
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
		return hasPaintTag(PAINT_AXES);
	}
	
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
		setPaintTag(PAINT_AXES,show);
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
 		if (hasPaintTag(PAINT_PICK_INTEGER) == true) {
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
		return hasPaintTag(PAINT_CLIP_BOUNDS);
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
		return hasPaintTag(PAINT_COPYRIGHT);
	}
	
	public void showCopyright(boolean show) {
		setPaintTag(PAINT_COPYRIGHT,show);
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
		setPaintTag(PAINT_BOX_RATIO,state);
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
					boolean bPaintTag = hasPaintTag(PAINT_ALL);
					setPaintTag(PAINT_ALL,false);
					updateCameraListener(101);
					setPaintTag(PAINT_ALL,bPaintTag);
					repaint();
				} else if (getMajorMode() == M_MODE_FLY) {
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
		return hasPaintTag(PAINT_CLEAR_SCREEN);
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
		if (hasPaintTag(PAINT_FOCUS_ENABLED)) {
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
		if (comp == m_menuItem[0])	{setCurrentMajorMode(M_MODE_ORBIT ); return;}	
		if (comp == m_menuItem[1])	{setCurrentMajorMode(M_MODE_VERTICAL);	return;}	
		if (comp == m_menuItem[2])	{setCurrentMajorMode(M_MODE_SCALE );return;}		
		if (comp == m_menuItem[3])	{setCurrentMajorMode(M_MODE_TRANS );return;}		
		if (comp == m_menuItem[4])	{setCurrentMajorMode(M_MODE_PICK );	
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
			}
			Frame parentFrame = hasParentFrame();
			if (parentFrame != null) parentFrame.dispose();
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
			m_nameFont   = PsConfig.getFont(PsConfig.FONT_TEXT);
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
		setPaintTag(PAINT_CLIP,state);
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
        if (!hasPaintTag(PAINT_ALL))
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
        return hasPaintTag(PAINT_EXT_RENDER);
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
            // Looks for a vertex of the current geometry in the pick box at the mouse, as the
            // magnet pointer does with tag 11. A hit here overrides the coordinate from the pick
            // event; a copy is taken since it is transformed below.
            vertInd = m_currentGeom.pickVertex(pick2Offscreen(m_mousePos.x, m_mousePos.y), 11);
        }
        if (vertInd > -1) {
            geom = m_geomIf;
            coord = (PdVector)geom.getVertex(vertInd).clone();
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
        return hasPaintTag(PAINT_EDGES_ONCE);
    }

    /** Show edges only once. */
    public void showEdgesOnce(boolean state) {
        setPaintTag(PAINT_EDGES_ONCE, state);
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
        return hasPaintTag(PAINT_BNDBOX);
    }

    /** Show the bounding box of the scene. */
    public void showBndBox(boolean state) {
        // The early return stops repeated calls, including ones from update, from adding the box
        // twice.
        if (state == isShowingBndBox())
            return;
        setPaintTag(PAINT_BNDBOX, state);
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
        return hasPaintTag(PAINT_EDGE_AURA);
    }

    /** Show an aura effect around edges. */
    public void showEdgeAura(boolean state) {
        setPaintTag(PAINT_EDGE_AURA, state);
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
        return hasPaintTag(PAINT_DOUBLE_BUFFER);
    }

    /**
     * Check if zBuffer should be used.
     * */
    public boolean isEnabledZBuffer() {
        return hasPaintTag(PAINT_ZBUFFER);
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
        setPaintTag(PAINT_PAINTERS, enable);
    }

    /** Sets minor mode. */
    private void setMinorMode(int mode) {
        // Setting the current mode again returns early, so the cursor and cameras are not touched.
        if (m_mode==mode)
            return;

        m_mode = mode;
        switch(m_mode) {
            case M_MODE_ORBIT:
            case M_MODE_VERTICAL:
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                break;
            case M_MODE_SCALE:
                setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                break;
            case M_MODE_TRANS:
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                break;
            case M_MODE_TRANS_Z:
                setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                break;
            case M_MODE_SCALE_RECT:
            case M_MODE_PICK:
            case M_MODE_INITIAL_PICK:
            case M_MODE_DISPLAY_PICK:
            case M_MODE_MARK:
            case M_MODE_UNMARK:
            case M_MODE_ADD:
            case M_MODE_ADD_ELEMENT:
            case M_MODE_FLY:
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
        return hasPaintTag(PAINT_GRID);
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
        setPaintTag(PAINT_GRID, state);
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
        return hasPaintTag(PAINT_ALL_VIEWS);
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
            m_allDisp[0].setPaintTag(PAINT_FOCUS_ENABLED, false);
            m_allDisp[0].setPaintTag(PAINT_FOCUS, true);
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
                m_allDisp[i].setPaintTag(PAINT_FOCUS_ENABLED, false);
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
                m_allDisp[i].setPaintTag(PAINT_ALL_VIEWS, true);
                m_allDisp[i].m_allParentDisp = this;
                m_allDisp[i].m_allDisp = m_allDisp;
            }
        } else {
            // remove all frames and close them.
            for (int i = 1; i < 4; i++)
                m_allDisp[i].setPaintTag(PAINT_ALL_VIEWS, false);
            // A slave only delegates: the parent, whose tag is still set, closes the extra frames
            // and restores its own bounds.
            if (m_allParentDisp != null) {
                // This is a slave display, let the main display switch off all views.
                m_allParentDisp.showAllViews(false);
            } else {
                setPaintTag(PAINT_ALL_VIEWS, false);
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
        setPaintTag(PAINT_ALL_VIEWS, state);
    }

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
	return hasPaintTag(PAINT_CAMERA);
}
/** Show the camera position as a mini viewport.
 */
public void showCamera(boolean bShow)	{
	// The early return keeps repeated calls from adding the camera geometry twice.
	if (bShow == isShowingCamera())
		return;
	setPaintTag(PAINT_CAMERA, bShow);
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
	geom = getGeometries();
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
	return hasPaintTag(PAINT_BOX_RATIO);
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
	PvLightIf[]	lights = new PvLight[m_light.size()];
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
	// paint only if PAINT_ALL is set
	if (!hasPaintTag(PAINT_ALL))
		return;
	
	// m_bDrawing is set only while painting, so other code can tell whether a paint is in
	// progress.
	m_bDrawing = true;
	if (resizeImage() == true)   {
	    if (isEnabledDoubleBuffer() || isEnabledAntiAlias())   {
			paintGeom(m_gOff);									// Paint geometry to off screen.
			// draw the result to the screen
			// MIS instead of off screen will produce anti aliased view.
			if (isEnabledAntiAlias() && !hasPaintTag(PAINT_ZOOM))
				updateMIS_aa(g);
			if (m_image != null && !isEnabledExternalRendering())
				g.drawImage(m_image, 0, 0, null);
			// draw a border if anti aliasing is on
			if (isEnabledAntiAlias() && !hasPaintTag(PAINT_ZOOM) && 
								hasPaintTag(PAINT_BORDER))   {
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
	return hasPaintTag(PAINT_TITLE);
}
/** Set flag if window titel is shown.
 */
public void showTitle(boolean bShow)	{
	setPaintTag(PAINT_TITLE, bShow);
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
	setPaintTag(PAINT_ANTIALIAS, bOn);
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
            if (m_thread != null && getMajorMode() != M_MODE_FLY) {
                stop();
            }


            //////////////////////////
            //geometry selection
            //////////////////////////
            if (e.isControlDown() || isEnabledDirectSelect() || m_mode==M_MODE_SCALE_RECT) {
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
                if (m_mode==M_MODE_SCALE_RECT) {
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
                if (m_mode == M_MODE_ORBIT) {
                    // The model transformation pivots on the transformed center of the current
                    // geometry with direct select. Otherwise it pivots on the buffer center.
                    if (isEnabledDirectSelect() && m_currentGeom!=null) {
                        m_modelCamera.m_xGeometryCenter = m_currentGeom.m_centerTrans.m_data[0]/m_offFac;
                        m_modelCamera.m_yGeometryCenter = m_currentGeom.m_centerTrans.m_data[1]/m_offFac;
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

            if (m_mode == M_MODE_FLY) {
                // Reset the steering direction.
                m_prevSteer.setConstant(0.0);

            } else if (m_mode == M_MODE_ADD ||  m_mode == M_MODE_ADD_ELEMENT) {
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
                    if (m_mode == M_MODE_ADD_ELEMENT) {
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

            } else if (m_mode == M_MODE_INITIAL_PICK) {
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

            } else if (m_mode == M_MODE_DISPLAY_PICK) {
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

            } else if (m_mode == M_MODE_MARK_ELEMENTS || m_mode == M_MODE_UNMARK_ELEMENTS) {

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

            } else if (m_mode == M_MODE_PICK) {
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
