/*
 * Holds every setting of one display in plain fields, so they can be stored and restored apart
 * from the display. setOptions fills the fields from a live display, with setCameraOptions,
 * setLightOptions and setAxesOptions doing the parts. configure pushes the fields back through
 * configureCameras, configureLights and configureAxes. Camera, light and ruler settings live in
 * private arrays sized by setNumCameras, setNumLights and setNumRulers, which must be called
 * before the indexed setters. getRefUp, getRoll and getUpVector convert between a camera's up
 * vector and a roll angle, and for a given view direction getRoll and getUpVector invert each
 * other.
 */
package jv.loader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;

import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.rsrc.PsAuthorInfo;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdVector;
import jv.viewer.PvCamera;
import jv.viewer.PvDisplay;
import jv.viewer.PvLight;

/**
 * Settings of one display as held by a display file (jvd): on/off options, name and title,
 * version, window, background and foreground, bounding box, clipping, modes, cameras, lights
 * and axes with their rulers.
 * <p>
 * setOptions takes all settings from a display, configure applies them to a display. Values
 * which were never set (a null color, file or vector, a zero size or clipping distance) are left
 * as the display has them.
 * <p>
 * On/off options are addressed by the ids PvDisplayLoader reads and writes: 1 antiAlias,
 * 4 autoRotate, 5 axes, 6 axesLabel, 10 background image, 11 border, 12 boundingBox, 13 center,
 * 14 cross, 15 depthcue, 16 doubleBuffer, 17 drawing, 18 edgeAura, 19 foreground image, 20 frame,
 * 21 info, 23 magnet, 24 single (edges once), 25 sorting, 26 visible, 27 xyGrid, 28 xzGrid,
 * 29 yzGrid, 30 zBuffer, 31 localTransform, 32 directSelect, 33 title, 34 copyright,
 * 36 clip bounds, 41 axes auto configure.
 * @see PvDisplayLoader
 */
public class PvDisplayOption {
	/** Number of option ids. */
	public static final int NUM_OPTIONS = 42;
	/** Options which are on unless a file says "hide". */
	private static final int[] DEFAULT_ON = { 11, 15, 16, 17, 25, 26, 41 };
	/** Paint tags of PvDisplay for options without own methods: drawing, border, cross, info. */
	private static final int[] TAG_OPTION = { 17, 11, 14, 21 };
	/**
	 * Paired by index with TAG_OPTION, so TAG[i] is the paint tag read into and written from
	 * option TAG_OPTION[i]. Both arrays must keep the same length and order.
	 */
	private static final long[] TAG = { 1L, 4L, 16L, 256L };

	/** Settings of one camera. */
	private static final class Camera {
		String		name;
		/**
		 * Index into PvCameraIf.CAMERA_NAME; configureCameras uses it as the key to find or create
		 * the camera.
		 */
		int			projection;
		PdVector	position;
		PdVector	interest;
		/**
		 * Zero means the camera's own field of view is kept.
		 */
		double		fieldOfView;
		/**
		 * Degrees about the view direction, measured from the vector of getRefUp.
		 */
		double		roll;
		boolean		bClip;
		/**
		 * Zero leaves the camera's near clip unchanged in configure, and the same holds for
		 * farClip.
		 */
		double		nearClip;
		double		farClip;
	}
	/** Settings of one light. */
	private static final class Light {
		String		name;
		/**
		 * Lights added by setNumLights start from these defaults: type 1, intensity 0.8, exponent
		 * 10, switched on and not visible.
		 */
		int			type		= 1;
		Color		color;
		double		intensity	= 0.8;
		double		exponent	= 10.;
		PdVector	position;
		PdVector	interest;
		boolean		bOn			= true;
		boolean		bVisible;
	}
	/** Settings of one ruler of the axes. */
	private static final class Ruler {
		String		name;
		int			mode;
		Color		color;
		double		size;
		/**
		 * Numbers, ticks and the ruler itself are shown by default, while the name and the long
		 * hashings are not.
		 */
		boolean		bName;
		boolean		bNumbers	= true;
		boolean		bHashNormal;
		boolean		bHashUp;
		boolean		bTicksMajor	= true;
		boolean		bTicksMinor	= true;
		boolean		bVisible	= true;
	}

	/** On/off options by id. */
	protected boolean[]		m_option;
	/** Name of the scene, written as document title. */
	protected String		m_name;
	/** Title of the display, the name shown in its title. */
	protected String		m_title;
	/**
	 * The constructor sets "0.0", with version type "dump".
	 */
	protected String		m_version;
	protected String		m_versionType;
	protected String		m_abstract;
	protected PsAuthorInfo	m_authorInfo;
	protected Point			m_windowPosition;
	protected Dimension		m_windowSize;
	protected Color			m_backgroundColor;
	protected String		m_backgroundImageFile;
	protected int			m_backgroundImageFit;
	protected Color			m_foregroundColor;
	protected String		m_foregroundImageFile;
	protected int			m_foregroundImageFit;
	protected Color			m_bndBoxColor;
	protected double		m_bndBoxSize;
	/** Minimum and maximum of clipping in x, y and z. */
	protected double[][]	m_clipBounds;
	protected int			m_clipBoundsType;
	protected int			m_majorMode;
	protected int			m_transformMode;
	/** Projection type of the current camera, index into PvCameraIf.CAMERA_NAME. */
	protected int			m_currentCamera;
	/**
	 * Never null. When filled by setOptions, entries are in increasing projection order and are
	 * owned by these options.
	 */
	private Camera[]		m_camera;
	protected String		m_lightingModel;
	/** Index of the selected light. */
	protected int			m_selectedLight;
	/**
	 * Never null. When filled by setOptions, indices follow the order of the display's getLights.
	 */
	private Light[]			m_light;
	/** Axes described by these options, null without axes. */
	protected PgAxes		m_axes;
	/**
	 * Defaults to AXES_3DBOUNDINGBOX and is kept even while m_axes is null.
	 */
	protected int			m_axesType;
	/**
	 * Null until set, and configureAxes then takes the long hashings from the rulers. Entry 2i is
	 * the normal flag and 2i+1 the up flag of ruler i.
	 */
	protected boolean[]		m_axesHash;
	/**
	 * Never null.
	 */
	private Ruler[]			m_ruler;

	/** Options with defaults: no cameras, lights or axes, and nothing that overrides a display. */
	public PvDisplayOption() {
		// Ids 0 to 41 are valid. Every id not listed in DEFAULT_ON starts false.
		m_option = new boolean[NUM_OPTIONS];
		for (int i=0; i<DEFAULT_ON.length; i++)
			m_option[DEFAULT_ON[i]] = true;
		m_version = "0.0";
		m_versionType = "dump";
		m_clipBounds = new double[3][];
		for (int i=0; i<3; i++)
			m_clipBounds[i] = new double[] { Double.NEGATIVE_INFINITY, Double.MAX_VALUE };
		// Uses the string of lighting model 0, so the field is never null after construction.
		m_lightingModel = PvLight.getLightingModelAsString(0);
		m_axesType = PgAxes.AXES_3DBOUNDINGBOX;
		// Empty arrays rather than null, so the counts are 0 and configure applies no cameras,
		// lights or rulers.
		m_camera = new Camera[0];
		m_light = new Light[0];
		m_ruler = new Ruler[0];
	}

	/** Get on/off option of given id. */
	public boolean getOption(int id) { return m_option[id]; }
	/** Set on/off option of given id. */
	public void setOption(int id, boolean flag) { m_option[id] = flag; }

	/** Get name of the scene. */
	public String getName() { return m_name; }
	/** Get title of the display. */
	public String getTitle() { return m_title; }
	/** Set title of the display. */
	public void setTitle(String title) { m_title = title; }
	/** Get version. */
	public String getVersion() { return m_version; }
	/** Set version. */
	public void setVersion(String version) { m_version = version; }
	/** Get version type. */
	public String getVersionType() { return m_versionType; }
	/** Set version type. */
	public void setVersionType(String type) { m_versionType = type; }
	/** Get abstract. */
	public String getAbstract() { return m_abstract; }
	/** Set abstract. */
	public void setAbstract(String text) { m_abstract = text; }
	/** Get authors, null if none are known. */
	public PsAuthorInfo getAuthorInfo() { return m_authorInfo; }

	/** Get position of the display window, null to keep the window where it is. */
	public Point getWindowPosition() { return m_windowPosition; }
	/** Set window position. */
	public void setWindowPosition(Point pos) { m_windowPosition = pos; }
	/** Get size of the display window, null or empty to keep its size. */
	public Dimension getWindowSize() { return m_windowSize; }
	/** Set window size. */
	public void setWindowSize(Dimension size) { m_windowSize = size; }

	/** Get background color. */
	public Color getBackgroundColor() { return m_backgroundColor; }
	/** Set background color. */
	public void setBackgroundColor(Color color) { m_backgroundColor = color; }
	/** Get background image file. */
	public String getBackgroundImageFile() { return m_backgroundImageFile; }
	/** Set background image file. */
	public void setBackgroundImageFile(String file) { m_backgroundImageFile = file; }
	/** Get fit of background image: 0 center, 1 fit, 2 resize, 3 tile. */
	public int getBackgroundImageFit() { return m_backgroundImageFit; }
	/** Set background image fit. */
	public void setBackgroundImageFit(int fit) { m_backgroundImageFit = fit; }
	/** Get foreground color. */
	public Color getForegroundColor() { return m_foregroundColor; }
	/** Set foreground color. */
	public void setForegroundColor(Color color) { m_foregroundColor = color; }
	/** Get foreground image file. */
	public String getForegroundImageFile() { return m_foregroundImageFile; }
	/** Set foreground image file. */
	public void setForegroundImageFile(String file) { m_foregroundImageFile = file; }
	/** Get fit of foreground image: 0 center, 1 fit, 2 resize, 3 tile. */
	public int getForegroundImageFit() { return m_foregroundImageFit; }
	/** Set foreground image fit. */
	public void setForegroundImageFit(int fit) { m_foregroundImageFit = fit; }

	/** Get color of bounding box, null if not set. */
	public Color getBndBoxColor() { return m_bndBoxColor; }
	/** Set bnd box color. */
	public void setBndBoxColor(Color color) { m_bndBoxColor = color; }
	/** Get line size of bounding box, 0 if not set. */
	public double getBndBoxSize() { return m_bndBoxSize; }
	/** Set bnd box size. */
	public void setBndBoxSize(double size) { m_bndBoxSize = size; }

	/** Get minimum and maximum of clipping in direction 0, 1 or 2; infinite when unbounded. */
	public double[] getClipBounds(int dir) { return m_clipBounds[dir]; }
	/** Set clip bounds. */
	public void setClipBounds(int dir, double[] bounds) {
		// Copies the first two entries, so later changes to the caller's array do not reach these
		// options. bounds needs at least two entries.
		m_clipBounds[dir] = new double[] { bounds[0], bounds[1] };
	}
	/** Get clip bounds type. */
	public int getClipBoundsType() { return m_clipBoundsType; }
	/** Set clip bounds type. */
	public void setClipBoundsType(int type) { m_clipBoundsType = type; }

	/** Get major mode of mouse dragging, e.g. 0 rotate, 1 scale, 3 translate. */
	public int getMajorMode() { return m_majorMode; }
	/** Set major mode. */
	public void setMajorMode(int mode) { m_majorMode = mode; }
	/** Get transformation mode: 0 camera, 1 model, 2 ambient. */
	public int getTransformMode() { return m_transformMode; }
	/** Set transform mode. */
	public void setTransformMode(int mode) { m_transformMode = mode; }

	/** Get projection type of the current camera. */
	public int getCurrentCamera() { return m_currentCamera; }
	/** Set current camera. */
	public void setCurrentCamera(int type) { m_currentCamera = type; }
	/** Get number of cameras. */
	public int getNumCameras() { return m_camera.length; }
	/** Set number of cameras, keeping the settings of the first ones. */
	public void setNumCameras(int num) {
		// Existing entries are reused, and new ones get the defaults of Camera. A smaller num
		// drops the last entries, and a negative num throws NegativeArraySizeException.
		Camera[] camera = new Camera[num];
		for (int i=0; i<num; i++)
			camera[i] = i<m_camera.length ? m_camera[i] : new Camera();
		m_camera = camera;
	}
	/** Set name of camera ind. */
	public void setCameraName(int ind, String name) { m_camera[ind].name = name; }
	/** Get projection type of camera, index into PvCameraIf.CAMERA_NAME. */
	public int getCameraProjection(int ind) { return m_camera[ind].projection; }
	/** Set projection of camera ind. */
	public void setCameraProjection(int ind, int type) { m_camera[ind].projection = type; }
	/** Get position of camera ind. */
	public PdVector getCameraPosition(int ind) { return m_camera[ind].position; }
	/** Set position of camera ind. */
	public void setCameraPosition(int ind, PdVector pos) { m_camera[ind].position = pos; }
	/** Get interest of camera ind. */
	public PdVector getCameraInterest(int ind) { return m_camera[ind].interest; }
	/** Set interest of camera ind. */
	public void setCameraInterest(int ind, PdVector interest) { m_camera[ind].interest = interest; }
	/** Get field of view of camera, 0 for the camera's default. */
	public double getCameraAngle(int ind) { return m_camera[ind].fieldOfView; }
	/** Set field of view of camera ind. */
	public void setCameraFieldOfView(int ind, double angle) { m_camera[ind].fieldOfView = angle; }
	/** Get roll of camera in degrees, see configure. */
	public double getCameraRoll(int ind) { return m_camera[ind].roll; }
	/** Set roll of camera ind. */
	public void setCameraRoll(int ind, double roll) { m_camera[ind].roll = roll; }
	/** Check whether clipping of camera ind is enabled. */
	public boolean isEnabledCameraClip(int ind) { return m_camera[ind].bClip; }
	/** Enable or disable clipping of camera ind. */
	public void setEnabledCameraClip(int ind, boolean flag) { m_camera[ind].bClip = flag; }
	/** Get near clip of camera ind. */
	public double getCameraNearClip(int ind) { return m_camera[ind].nearClip; }
	/** Set near clip of camera ind. */
	public void setCameraNearClip(int ind, double near) { m_camera[ind].nearClip = near; }
	/** Get far clip of camera ind. */
	public double getCameraFarClip(int ind) { return m_camera[ind].farClip; }
	/** Set far clip of camera ind. */
	public void setCameraFarClip(int ind, double far) { m_camera[ind].farClip = far; }

	/** Get lighting model as string, "Material" or "Light". */
	public String getLightingModelAsString() { return m_lightingModel; }
	/** Set lighting model as string. */
	public void setLightingModelAsString(String model) { m_lightingModel = model; }
	/** Get index of selected light. */
	public int getSelectedLight() { return m_selectedLight; }
	/** Set index of selected light. */
	public void setSelectedLight(int ind) { m_selectedLight = ind; }
	/** Get number of lights. */
	public int getNumLights() { return m_light.length; }
	/** Set number of lights, keeping the settings of the first ones. */
	public void setNumLights(int num) {
		Light[] light = new Light[num];
		for (int i=0; i<num; i++)
			light[i] = i<m_light.length ? m_light[i] : new Light();
		m_light = light;
	}
	/** Get name of light ind. */
	public String getLightName(int ind) { return m_light[ind].name; }
	/** Set name of light ind. */
	public void setLightName(int ind, String name) { m_light[ind].name = name; }
	/** Get type of light: 0 ambient, 1 direction, 2 point, 3 spot, 4 shadow. */
	public int getLightType(int ind) { return m_light[ind].type; }
	/** Set type of light ind. */
	public void setLightType(int ind, int type) { m_light[ind].type = type; }
	/** Get color of light ind. */
	public Color getLightColor(int ind) { return m_light[ind].color; }
	/** Set color of light ind. */
	public void setLightColor(int ind, Color color) { m_light[ind].color = color; }
	/** Get intensity of light ind. */
	public double getLightIntensity(int ind) { return m_light[ind].intensity; }
	/** Set intensity of light ind. */
	public void setLightIntensity(int ind, double intensity) { m_light[ind].intensity = intensity; }
	/** Get exponent of light ind. */
	public double getLightExponent(int ind) { return m_light[ind].exponent; }
	/** Set exponent of light ind. */
	public void setLightExponent(int ind, double exponent) { m_light[ind].exponent = exponent; }
	/** Get position of light ind. */
	public PdVector getLightPosition(int ind) { return m_light[ind].position; }
	/** Set position of light ind. */
	public void setLightPosition(int ind, PdVector pos) { m_light[ind].position = pos; }
	/** Get interest of light ind. */
	public PdVector getLightInterest(int ind) { return m_light[ind].interest; }
	/** Set interest of light ind. */
	public void setLightInterest(int ind, PdVector interest) { m_light[ind].interest = interest; }
	/** Check whether light ind is switched on. */
	public boolean isLightSwitchedOn(int ind) { return m_light[ind].bOn; }
	/** Set switched on of light ind. */
	public void setLightSwitchedOn(int ind, boolean flag) { m_light[ind].bOn = flag; }
	/** Check whether light ind is visible. */
	public boolean isLightVisible(int ind) { return m_light[ind].bVisible; }
	/** Set visible of light ind. */
	public void setLightVisible(int ind, boolean flag) { m_light[ind].bVisible = flag; }

	/**
	 * Get the axes these options describe, null if they hold no axes. Setting axes type, hashings
	 * or rulers creates them.
	 */
	public PgAxes getAxes() { return m_axes; }
	/**
	 * configure uses this object only as a marker that axes were set, and applies the settings to
	 * the display's own axes.
	 */
	private void assureAxes() {
		if (m_axes == null)
			m_axes = new PgAxes(3);
	}
	/** Get type of axes, see PgAxes.AXES_3DCENTRAL and following. */
	public int getAxesType() { return m_axesType; }
	/** Set axes type. */
	public void setAxesType(int type) {
		assureAxes();
		m_axesType = type;
	}
	/** Get dimension of axes, 3 for the types 0 to 2, else 2. */
	public int getDimAxes() {
		// Any type outside the range AXES_3DCENTRAL to AXES_3DBOUNDINGBOX counts as 2D.
		return m_axesType >= PgAxes.AXES_3DCENTRAL && m_axesType <= PgAxes.AXES_3DBOUNDINGBOX ? 3 : 2;
	}
	/** Get flags of long hashings x-normal, x-up, y-normal, y-up, z-normal, z-up, or null. */
	public boolean[] getAxesHash() { return m_axesHash; }
	/** Set axes hash. */
	public void setAxesHash(boolean[] flags) {
		assureAxes();
		// The array is cloned, so the caller may reuse it; null flags throw NullPointerException.
		m_axesHash = flags.clone();
	}
	/** Get number of rulers. */
	public int getNumRulers() { return m_ruler.length; }
	/** Set number of rulers, keeping the settings of the first ones. */
	public void setNumRulers(int num) {
		// Setting rulers implies axes, so configure will apply them.
		assureAxes();
		Ruler[] ruler = new Ruler[num];
		for (int i=0; i<num; i++)
			ruler[i] = i<m_ruler.length ? m_ruler[i] : new Ruler();
		m_ruler = ruler;
	}
	/** Get name of ruler ind. */
	public String getRulerName(int ind) { return m_ruler[ind].name; }
	/** Set name of ruler ind. */
	public void setRulerName(int ind, String name) { m_ruler[ind].name = name; }
	/** Get mode of ruler: 0 fixed units, 1 partitioned. */
	public int getRulerMode(int ind) { return m_ruler[ind].mode; }
	/** Set mode of ruler ind. */
	public void setRulerMode(int ind, int mode) { m_ruler[ind].mode = mode; }
	/** Get color of ruler ind. */
	public Color getRulerColor(int ind) { return m_ruler[ind].color; }
	/** Set color of ruler ind. */
	public void setRulerColor(int ind, Color color) { m_ruler[ind].color = color; }
	/** Get size of ruler ind. */
	public double getRulerSize(int ind) { return m_ruler[ind].size; }
	/** Set size of ruler ind. */
	public void setRulerSize(int ind, double size) { m_ruler[ind].size = size; }
	/** Check whether ruler ind shows name. */
	public boolean isShowingRulerName(int ind) { return m_ruler[ind].bName; }
	/** Show or hide name of ruler ind. */
	public void showRulerName(int ind, boolean flag) { m_ruler[ind].bName = flag; }
	/** Check whether ruler ind shows numbers. */
	public boolean isShowingRulerNumbers(int ind) { return m_ruler[ind].bNumbers; }
	/** Show or hide numbers of ruler ind. */
	public void showRulerNumbers(int ind, boolean flag) { m_ruler[ind].bNumbers = flag; }
	/** Check whether ruler ind shows hashings normal. */
	public boolean isShowingRulerHashingsNormal(int ind) { return m_ruler[ind].bHashNormal; }
	/** Show or hide long hashings in normal direction of ruler ind. */
	public void showRulerHashingsNormal(int ind, boolean flag) { m_ruler[ind].bHashNormal = flag; }
	/** Check whether ruler ind shows hashings up. */
	public boolean isShowingRulerHashingsUp(int ind) { return m_ruler[ind].bHashUp; }
	/** Show or hide long hashings in up direction of ruler ind. */
	public void showRulerHashingsUp(int ind, boolean flag) { m_ruler[ind].bHashUp = flag; }
	/** Check whether ruler ind shows major ticks. */
	public boolean isShowingRulerTicksMajor(int ind) { return m_ruler[ind].bTicksMajor; }
	/** Show or hide major ticks of ruler ind. */
	public void showRulerTicksMajor(int ind, boolean flag) { m_ruler[ind].bTicksMajor = flag; }
	/** Check whether ruler ind shows minor ticks. */
	public boolean isShowingRulerTicksMinor(int ind) { return m_ruler[ind].bTicksMinor; }
	/** Show or hide minor ticks of ruler ind. */
	public void showRulerTicksMinor(int ind, boolean flag) { m_ruler[ind].bTicksMinor = flag; }
	/** Check whether ruler ind is shown. */
	public boolean isShowingRuler(int ind) { return m_ruler[ind].bVisible; }
	/** Show or hide ruler ind. */
	public void showRuler(int ind, boolean flag) { m_ruler[ind].bVisible = flag; }

	/**
	 * Take all settings from the given display. Options that only PvDisplay offers are taken
	 * when the display is one.
	 */
	public void setOptions(PvDisplayIf disp) {
		// d is null for any other PvDisplayIf, and in that case everything after the light
		// settings is skipped.
		PvDisplay d = disp instanceof PvDisplay ? (PvDisplay)disp : null;
		// The display's name becomes m_title, which configure writes back with setName. m_name,
		// the scene title, is taken only from a PvDisplay.
		m_title = disp.getName();
		setOption(1, disp.isEnabledAntiAlias());
		setOption(5, disp.isShowingAxes());
		setOption(10, disp.isShowingBackgroundImage());
		setOption(12, disp.isShowingBndBox());
		setOption(15, disp.isShowingDepthcue());
		setOption(18, disp.isShowingEdgeAura());
		setOption(24, disp.isShowingEdgesOnce());
		setOption(25, disp.isEnabledPainters());
		setOption(30, disp.isEnabledZBuffer());
		setOption(36, disp.isEnabledClipBounds());
		// Four options have no getters of their own and are read as paint tags: for example,
		// option 11 (border) comes from TAG[1].
		for (int i=0; i<TAG.length; i++)
			setOption(TAG_OPTION[i], disp.hasPaintTag(TAG[i]));
		// Visibility is taken only when the display is an AWT component.
		if (disp instanceof Component)
			setOption(26, ((Component)disp).isVisible());
		m_backgroundColor = disp.getBackgroundColor();
		m_majorMode = disp.getMajorMode();
		// Without a frame, the window position and size keep their previous values, possibly null.
		Frame frame = disp.getFrame();
		if (frame != null) {
			m_windowPosition = frame.getLocation();
			m_windowSize = frame.getSize();
		}
		// Lights are taken before the PvDisplay check, so every kind of display records its
		// lighting; d only serves to find the selected light.
		setLightOptions(disp, d);
		if (d == null)
			return;
		m_name = d.getSceneTitle();
		setOption(4, d.isEnabledAnimation());
		setOption(13, d.isShowingInterest());
		setOption(16, d.isEnabledDoubleBuffer());
		setOption(19, d.isShowingForegroundImage());
		setOption(20, d.isShowingFrame());
		setOption(23, d.isShowingMagnet());
		setOption(27, d.isShowingGrid());
		setOption(31, d.isEnabledLocalTransform());
		setOption(32, d.isEnabledDirectSelect());
		setOption(33, d.isShowingTitle());
		setOption(34, d.isShowingCopyright());
		m_backgroundImageFile = d.getBackgroundImageFile();
		m_backgroundImageFit = d.getBackgroundImageFit();
		m_foregroundColor = d.getForegroundColor();
		m_foregroundImageFile = d.getForegroundImageFile();
		m_foregroundImageFit = d.getForegroundImageFit();
		m_bndBoxColor = d.getBndBoxColor();
		m_bndBoxSize = d.getBndBoxSize();
		m_clipBoundsType = d.getClipBoundsType();
		// Goes through setClipBounds, so the display's arrays are copied rather than shared.
		for (int i=0; i<3; i++)
			setClipBounds(i, d.getClipBounds(i));
		m_transformMode = d.getTransformationMode();
		setCameraOptions(d);
		// When the display has no axes, m_axes, the type, the hash flags and the rulers keep their
		// previous values.
		if (d.hasAxes())
			setAxesOptions(d.getAxes());
	}

	/** Take the cameras of the display in the order of their projection type. */
	private void setCameraOptions(PvDisplay d) {
		// The current camera is stored by its projection type, which configureCameras selects at
		// the end.
		m_currentCamera = ((PvCamera)d.getCamera()).getProjectionMode();
		// Two passes are made: the first counts cameras to size the array, and the second fills it
		// in increasing projection order. So m_camera[k] is the k-th camera present, not the
		// camera of projection k.
		int num = 0;
		for (int i=0; i<PvCameraIf.CAMERA_NAME.length; i++)
			if (d.hasCamera(i))
				num++;
		setNumCameras(num);
		num = 0;
		for (int i=0; i<PvCameraIf.CAMERA_NAME.length; i++) {
			if (!d.hasCamera(i))
				continue;
			PvCamera cam = (PvCamera)d.getCamera(i);
			Camera c = m_camera[num++];
			c.name = cam.getName();
			c.projection = cam.getProjectionMode();
			c.position = (PdVector)cam.getPosition().clone();
			c.interest = (PdVector)cam.getInterest().clone();
			c.fieldOfView = cam.getFieldOfView();
			PdVector dir = PdVector.subNew(c.interest, c.position);
			// Roll is measured against getRefUp of the normalized view direction. When position
			// and interest coincide, the direction cannot be normalized and roll is 0.
			c.roll = dir.normalize() ? getRoll(dir, cam.getUpVector()) : 0.;
			// The clip settings are read directly from the camera's fields.
			c.bClip = cam.m_bEnableClip;
			c.nearClip = cam.m_nearClip.getValue();
			c.farClip = cam.m_farClip.getValue();
		}
	}

	/** Take lighting model, lights and the selected light of the display. */
	private void setLightOptions(PvDisplayIf disp, PvDisplay d) {
		m_lightingModel = PvLight.getLightingModelAsString(disp.getLightingModel());
		PvLightIf[] lights = disp.getLights();
		// Reset first, so that a display without lights leaves zero lights and selected light 0
		// instead of the previous ones.
		m_selectedLight = 0;
		setNumLights(0);
		if (lights == null)
			return;
		// Because the array was sized to 0 first, every entry here is a new Light before being
		// overwritten.
		setNumLights(lights.length);
		for (int i=0; i<lights.length; i++) {
			// Every light must be a PvLight, otherwise the cast throws ClassCastException.
			PvLight light = (PvLight)lights[i];
			Light l = m_light[i];
			l.name = light.getName();
			l.type = light.getLightType();
			l.color = light.getColor();
			l.intensity = light.getIntensity();
			l.exponent = light.getExponent();
			l.position = (PdVector)light.getPosition().clone();
			l.interest = (PdVector)light.getInterest().clone();
			l.bOn = light.isSwitchedOn();
			l.bVisible = light.isVisible();
			// The selected light is matched by identity; if none matches, index 0 stays selected.
			if (d != null && d.getSelectedLight() == light)
				m_selectedLight = i;
		}
	}

	/** Take type, hashings and rulers of the given axes. */
	private void setAxesOptions(PgAxes axes) {
		// Stores the display's own axes object, which configure only tests for null.
		m_axes = axes;
		m_axesType = axes.getMode();
		m_axesHash = axes.getHashingFlags().clone();
		setOption(6, axes.isShowingNames());
		setOption(41, axes.isEnabledAutoConfigure());
		PgRuler[] rulers = axes.getAxes();
		// As with lights, clearing first gives new Ruler entries.
		setNumRulers(0);
		setNumRulers(axes.getNumRulers());
		for (int i=0; i<m_ruler.length; i++) {
			Ruler r = m_ruler[i];
			r.name = rulers[i].getRulerName();
			r.mode = rulers[i].isShowingFixedMode() ? 0 : 1;
			// The axes show names for all rulers or for none, so each ruler copies the single axes
			// flag.
			r.bName = axes.isShowingNames();
			r.bNumbers = rulers[i].isShowingLabels();
			// Two flags per ruler: entry 2i is normal and 2i+1 is up, so ruler 1 uses entries 2
			// and 3. The array needs two entries for every ruler.
			r.bHashNormal = m_axesHash[2*i];
			r.bHashUp = m_axesHash[2*i+1];
			r.bTicksMajor = rulers[i].isShowingMajorHashings();
			r.bTicksMinor = rulers[i].isShowingMinorHashings();
			r.bVisible = rulers[i].isVisible();
		}
	}

	/**
	 * Apply all settings to the given display. Cameras, lights, axes and the options that only
	 * PvDisplay offers are applied when the display is one. Lights replace those of the display
	 * only if these options hold lights.
	 */
	public void configure(PvDisplayIf disp) {
		PvDisplay d = disp instanceof PvDisplay ? (PvDisplay)disp : null;
		// A null field leaves the display's value, whereas the image fits, the major mode and the
		// on/off options are always applied.
		if (m_title != null)
			disp.setName(m_title);
		if (m_backgroundColor != null)
			disp.setBackgroundColor(m_backgroundColor);
		if (m_backgroundImageFile != null)
			disp.setBackgroundImageFile(m_backgroundImageFile);
		disp.setBackgroundImageFit(m_backgroundImageFit);
		if (m_foregroundImageFile != null)
			disp.setForegroundImageFile(m_foregroundImageFile);
		disp.setForegroundImageFit(m_foregroundImageFit);
		// These on/off options are applied to every kind of display.
		disp.setEnabledAntiAlias(getOption(1));
		disp.setEnabledAnimation(getOption(4));
		disp.showBackgroundImage(getOption(10));
		disp.showBndBox(getOption(12));
		disp.showDepthcue(getOption(15));
		disp.showEdgeAura(getOption(18));
		disp.showForegroundImage(getOption(19));
		disp.showFrame(getOption(20));
		disp.setEnabledPainters(getOption(25));
		disp.setEnabledZBuffer(getOption(30));
		disp.setEnabledLocalTransform(getOption(31));
		disp.setEnabledDirectSelect(getOption(32));
		disp.showTitle(getOption(33));
		for (int i=0; i<TAG.length; i++)
			disp.setPaintTag(TAG[i], getOption(TAG_OPTION[i]));
		if (disp instanceof Component)
			((Component)disp).setVisible(getOption(26));
		disp.setMajorMode(m_majorMode);
		Frame frame = disp.getFrame();
		if (frame != null) {
			if (m_windowPosition != null)
				frame.setLocation(m_windowPosition);
			// A size is applied only when both sides are positive, so 0 x 400 keeps the current
			// size.
			if (m_windowSize != null && m_windowSize.width > 0 && m_windowSize.height > 0)
				frame.setSize(m_windowSize);
		}
		if (d != null) {
			if (m_name != null)
				d.setSceneTitle(m_name);
			if (m_foregroundColor != null)
				d.setForegroundColor(m_foregroundColor);
			if (m_bndBoxColor != null)
				d.setBndBoxColor(m_bndBoxColor);
			// A line size of 0 marks it as unset, and the display keeps its own.
			if (m_bndBoxSize != 0.)
				d.setBndBoxSize(m_bndBoxSize);
			d.showInterest(getOption(13));
			d.setEnabledDoubleBuffer(getOption(16));
			d.showMagnet(getOption(23));
			d.showEdgesOnce(getOption(24));
			d.showGrid(getOption(27));
			d.showCopyright(getOption(34));
			d.setClipBoundsType(m_clipBoundsType);
			// A direction that still holds the constructor's pair, negative infinity and
			// Double.MAX_VALUE, is passed as null. Any other pair is passed as stored, so {-1, 1}
			// limits that direction.
			for (int i=0; i<3; i++) {
				boolean bUnbounded = Double.isInfinite(m_clipBounds[i][0]) && m_clipBounds[i][1] == Double.MAX_VALUE;
				d.setClipBounds(i, bUnbounded ? null : m_clipBounds[i]);
			}
			// Clip bounds are enabled only after all three directions are set.
			d.setEnabledClipBounds(getOption(36));
			configureCameras(d);
			configureLights(d);
			d.setTransformationMode(m_transformMode);
			// Axes are configured only when these options hold axes, and then on the display's own
			// axes object.
			if (m_axes != null)
				configureAxes(d.getAxes());
		}
		// Showing axes is applied last, for every kind of display, after configureAxes has set up
		// the axes of a PvDisplay.
		disp.showAxes(getOption(5));
	}

	/** Apply the cameras, creating missing ones, and select the current camera. */
	private void configureCameras(PvDisplay d) {
		// Each stored camera is found by its projection type. selectCamera on a missing type
		// creates that camera but also changes the current one, which the final selectCamera sets
		// back.
		for (int i=0; i<m_camera.length; i++) {
			Camera c = m_camera[i];
			if (!d.hasCamera(c.projection))
				d.selectCamera(c.projection);
			PvCamera cam = (PvCamera)d.getCamera(c.projection);
			if (c.interest != null)
				cam.setInterest((PdVector)c.interest.clone());
			if (c.position != null && c.interest != null) {
				// The distance and the view direction both come from interest minus position.
				// Position (0,0,5) with interest at the origin gives direction (0,0,-1) and
				// distance 5, and the up vector then follows from the roll.
				PdVector dir = PdVector.subNew(c.interest, c.position);
				double dist = PdVector.dist(c.interest, c.position);
				// If position and interest coincide, the direction cannot be normalized and the
				// view is left unchanged.
				if (dir.normalize()) {
					cam.setViewDir(dir);
					cam.setDist(dist);
					cam.setUpVector(getUpVector(dir, c.roll));
				}
			}
			if (c.fieldOfView != 0.)
				cam.setFieldOfView(c.fieldOfView);
			// The clip flag is always written, while clip distances of zero are skipped as unset.
			cam.m_bEnableClip = c.bClip;
			if (c.nearClip != 0.)
				cam.m_nearClip.setValue(c.nearClip);
			if (c.farClip != 0.)
				cam.m_farClip.setValue(c.farClip);
			cam.update(cam);
		}
		// With no stored cameras, the display's current camera is left alone.
		if (m_camera.length > 0)
			d.selectCamera(m_currentCamera);
	}

	/** Replace the lights of the display if these options hold lights, and set the lighting model. */
	private void configureLights(PvDisplay d) {
		// Without stored lights the display keeps its own. Otherwise all of its lights are removed
		// and rebuilt in stored order.
		if (m_light.length > 0) {
			d.removeLights();
			PvLight selected = null;
			for (int i=0; i<m_light.length; i++) {
				Light l = m_light[i];
				// Each light is new and created with its type; a missing name, color, position or
				// interest keeps what PvLight gives it.
				PvLight light = new PvLight(d, l.type);
				if (l.name != null && l.name.length() > 0)
					light.setName(l.name);
				if (l.color != null)
					light.setColor(l.color);
				light.setIntensity(l.intensity);
				light.setExponent(l.exponent);
				if (l.position != null)
					light.setPosition((PdVector)l.position.clone());
				if (l.interest != null)
					light.setInterest((PdVector)l.interest.clone());
				light.setSwitchedOn(l.bOn);
				light.setVisible(l.bVisible);
				d.addLight(light);
				// Selection is by index, so an out-of-range m_selectedLight selects nothing.
				if (i == m_selectedLight)
					selected = light;
			}
			if (selected != null)
				d.selectLight(selected);
		}
		// A negative result of getLightingModelAsInt is skipped, and the display then keeps its
		// lighting model.
		if (m_lightingModel != null) {
			int model = PvLight.getLightingModelAsInt(m_lightingModel);
			if (model >= 0)
				d.setLightingModel(model);
		}
	}

	/**
	 * Apply type, hashings and rulers to the axes. Without long hash flags, those of the rulers
	 * are used. Names of rulers are shown if option 6 (axesLabel) or the ruler says so.
	 */
	private void configureAxes(PgAxes axes) {
		axes.setMode(m_axesType);
		axes.setEnabledAutoConfigure(getOption(41));
		// The axes show names if option 6 or any single ruler asks for them.
		boolean bNames = getOption(6);
		for (int i=0; i<m_ruler.length; i++)
			bNames |= m_ruler[i].bName;
		axes.showNames(bNames);
		// Six flags, two for each of three rulers. Stored flags take precedence over the rulers'
		// own when present, and must then have at least six entries.
		boolean[] flags = new boolean[6];
		if (m_axesHash != null)
			System.arraycopy(m_axesHash, 0, flags, 0, 6);
		PgRuler[] rulers = axes.getAxes();
		// Only rulers present both in these options and in the axes are set.
		for (int i=0; i<m_ruler.length && i<rulers.length; i++) {
			Ruler r = m_ruler[i];
			if (r.name != null)
				rulers[i].setRulerName(r.name);
			rulers[i].showFixedMode(r.mode == 0);
			rulers[i].showRulerName(r.bName || getOption(6));
			rulers[i].showLabels(r.bNumbers);
			rulers[i].showMajorHashings(r.bTicksMajor);
			rulers[i].showMinorHashings(r.bTicksMinor);
			rulers[i].setVisible(r.bVisible);
			// Without stored flags, ruler 1 with bHashNormal true sets flags[2].
			if (m_axesHash == null) {
				flags[2*i] = r.bHashNormal;
				flags[2*i+1] = r.bHashUp;
			}
		}
		// The flags are set once after the loop, and then the axes are updated.
		axes.setHashingsFlags(flags);
		axes.update(axes);
	}

	/**
	 * Reference up vector of a view direction: the z-axis projected into the view plane, or the
	 * y-axis when looking almost along z.
	 */
	private static PdVector getRefUp(PdVector dir) {
		// When dir is almost along z, the z-axis would project to nearly zero, so the y-axis is
		// used instead once the absolute z entry exceeds 0.99.
		PdVector up = Math.abs(dir.getEntry(2)) > 0.99 ? new PdVector(0., 1., 0.) : new PdVector(0., 0., 1.);
		// Removes the component along dir. For example, dir (1,0,0) leaves (0,0,1) unchanged,
		// while dir (0,0,1) has picked (0,1,0), which stays as it is.
		up.blendBase(up, -PdVector.dot(up, dir), dir);
		up.normalize();
		return up;
	}
	/** Roll in degrees: signed angle about the view direction from the reference up vector to up. */
	private static double getRoll(PdVector dir, PdVector up) {
		PdVector ref = getRefUp(dir);
		PdVector cross = PdVector.crossNew(ref, up);
		// With dir (1,0,0), ref is (0,0,1). Up (0,-1,0) gives ref x up = (1,0,0), so the result is
		// atan2(1, 0) = 90 degrees, while up equal to ref gives 0.
		return Math.toDegrees(Math.atan2(PdVector.dot(cross, dir), PdVector.dot(ref, up)));
	}
	/** Up vector which is the reference up vector rotated about the view direction by roll degrees. */
	private static PdVector getUpVector(PdVector dir, double roll) {
		PdVector ref = getRefUp(dir);
		// side completes ref and dir to a frame; dir (1,0,0) with ref (0,0,1) gives side (0,-1,0).
		PdVector side = PdVector.crossNew(dir, ref);
		double a = Math.toRadians(roll);
		PdVector up = new PdVector(3);
		// Blending ref and side by the cosine and sine of the roll inverts getRoll: roll 90 in the
		// example above gives (0,-1,0), and roll 0 gives ref.
		up.blend(Math.cos(a), ref, Math.sin(a), side);
		return up;
	}
}
