package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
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
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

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
	/** Current clipping bounds type. */
	protected int m_clipBoundsType;

	/** Clipping bounds minimum values.*/
	protected PuDouble m_clipBoundMin[];
	/** Clipping bounds maximum values.*/
	protected PuDouble m_clipBoundMax[];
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
		// cleared. The test reads xUp and yUp before the current release position is stored just
		// below. Example: press at (10,10), release at (50,11) gives a y distance of 1, so this is
		// not a drag.
		if ( Math.abs(xUp - xDown) <= 2 ||  Math.abs(yUp - yDown) <= 2 )
			bDrag = false;
		xUp = x; yUp = y;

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
}
