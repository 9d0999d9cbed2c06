package jv.thirdParty.ruler;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
* PgAxes is a geometry class for drawing axes with ruler markings.
*/
public final class PgAxes extends PgGeometry
	implements PvCameraListenerIf {

	/** Mode constants indicate whether and how axes are drawn.
	  * Following axes drawing modes are defined:
	 * <ul>
	 * <li> AXES_NONE: No axes mode selected.
	 * <li> AXES_3DCENTRAL: Axes are drawn three-dimensionally centered at origin.
	 * <li> AXES_3DCORNER: Axes are drawn three-dimensionally at bounding box corner according to view direction.
	 * <li> AXES_3DBOUNDINGBOX: Axes are drawn three-dimensionally along the bounding box according to view direction.
	 * <li> AXES_2DXY_CENTER: Axes are drawn two-dimensionally centered at origin in x-y plane.
	 * <li> AXES_2DYZ_CENTER: Axes are drawn two-dimensionally centered at origin in y-z plane.
	 * <li> AXES_2DZX_CENTER: Axes are drawn two-dimensionally centered at origin in z-x plane.
	 * <li> AXES_2DXY_CORNER: Axes are drawn two-dimensionally at bounding box corner in x-y plane.
	 * <li> AXES_2DYZ_CORNER: Axes are drawn two-dimensionally at bounding box corner in y-z plane.
	 * <li> AXES_2DZX_CORNER: Axes are drawn two-dimensionally at bounding box corner in z-x plane.
	 * <li> AXES_2DBOUNDINGBOX: Two-dimensional bounding box mode.
	 * </ul>
  	  */
	public static final int AXES_NONE = -1;
	/**
	 * setMode treats values 0 to 2 as 3D modes and all others as 2D.
	 */
	public static final int AXES_3DCENTRAL = 0;
	public static final int AXES_3DCORNER = 1;
	public static final int AXES_3DBOUNDINGBOX = 2;
	public static final int AXES_2DXY_CENTER = 3;
	public static final int AXES_2DYZ_CENTER = 4;
	public static final int AXES_2DZX_CENTER = 5;
	public static final int AXES_2DXY_CORNER = 6;
	public static final int AXES_2DYZ_CORNER = 7;
	public static final int AXES_2DZX_CORNER = 8;
	public static final int AXES_2DBOUNDINGBOX = 9;
	
	/** Hashing index for switching on/off hashings for x-normal. */
	protected final int XN = 0;
	/** Hashing indices for switching on/off hashings for x-up. */
	protected final int XUP = 1;
	/** Hashing indices for switching on/off hashings for y-normal. */
	protected final int YN = 2;
	/** Hashing indices for switching on/off hashings for y-up. */
	protected final int YUP = 3;
	/** Hashing indices for switching on/off hashings for z-normal. */
	protected final int ZN = 4;
	/** Hashing indices for switching on/off hashings for z-up. */
	protected final int ZUP = 5;
	/** Hashing index for minima along axis. */
	protected final int MIN = 0;
	/** Hashing index for maxima along axis. */
	protected final int MAX = 1;
	/** Axes indices. */
	protected static final int X = 0, Y = 1, Z = 2;

	/** Axes labeling modes. */
	protected final int N 			= 0; /* along the axes normal. */
	/**
	 * The negative values select the opposite side in setHashingsForUninvolvedAxes.
	 */
	protected final int U 			= 1; /* along the axes up direction */
	protected final int NEGN		= -1; /* along the axes negative normal. */
	protected final int NEGU 		= -2; /* along the axes down direction */
		
	/** Default config scale. */
	protected final double defScale 	= 1.0;
	/** Default config offsets. */
	protected final int xoff = 7;
	protected final int yoff = 3;
	/** Default config alignments. */
	protected final int[] STD_ALIGN =  new int[] {1, 0, xoff, yoff};

	/** Type of camera being used by application. */
	protected int m_cameraType;
	
	/** Display the axes are added to. */
	protected PvDisplayIf m_display;
	/** Hashing flags for controlling drawn hashings, i.e. x-normal, x-up, i.e. by up direction. */
	protected boolean[] m_showHashingFlags;

	/** Flag indicating whether rulers are shown in fixed mode. */
	protected boolean m_bFixedMode;
	/** Flag indicating whether all major hashings shall be shown. */
	protected boolean m_bShowAllMajors;
	/** Flag indicating whether all minor hashings shall be shown. */
	protected boolean m_bShowAllMinors;
	/** Flag indicating whether labels shall be shown. */
	protected boolean m_bShowLabels;
	/** Flag indicating whether title for axis shall be shown. */
	protected boolean m_bShowRulerNames;
	/** Number of partitions for major hashes. */
	protected PuInteger m_numMajorHashings;
	/** Number of partitions for minor hashes. */
	protected PuInteger m_numMinorHashings;
	/** Size of major partitions for axes. */
	protected PuDouble m_majorHashUnits;
	/** Size of minor hashing partitions for axes. */
	protected PuDouble m_minorHashUnits;

	/** Bounding box around axes. */
	protected PdVector[] m_bndbox;
	/** View vector as set by listening camera. */ 
	protected PdVector m_viewVect;
	/** Rulers which form the axes. */
	protected PgRuler[] m_axis;
	/** Number of rulers. */
	protected int m_numAxis;
	
	/**
	 * These are the same objects as m_axis[0], m_axis[1] and m_axis[2].
	 */
	protected PgRuler m_xaxis;
	protected PgRuler m_yaxis;
	protected PgRuler m_zaxis;

	/** Selected mode for drawing axes. */
	protected int m_mode;
	/** Axes configuration specifies whether 2D or 3D axes are used. */
	protected int m_dimMode;
	/** Scaling factor for axes. */
	protected double m_scale;
	/** Flag indicating whether hashings are configured automatically from the bounding box. */
	protected boolean m_bAutoConfigure;
	/** Default labels for axes. */
	private String[] m_defAxisLabel = new String[]{"x","y","z"};

/**
* Constructor. Initializes three rulers along the x,y,z axes directions.
*/
public PgAxes(int type) {
	super(type);
    setTag(HAS_CONFIG_PANEL);
	setName(PsConfig.getMessage(15019));
	m_cameraType = 0;
	m_showHashingFlags = new boolean[6];
	m_dimMode = 2;

	// Define bounding box.
	m_viewVect = new PdVector(0, 0, -1);
	// Entry 0 is the min corner and entry 1 the max corner; every mode reads the box this way.
	m_bndbox = PdVector.realloc(null, 2, 3);
		
	PdVector vecx = new PdVector(1, 0, 0);
	PdVector vecy = new PdVector(0, 1, 0);
	PdVector vecz = new PdVector(0, 0, 1);

	// The grid pairs XN/YUP, YN/ZUP and ZN/XUP follow this cyclic pairing of x with y, y with z
	// and z with x.
	m_xaxis = new PgRuler(vecx, vecy);
	m_yaxis = new PgRuler(vecy, vecz);
	m_zaxis = new PgRuler(vecz, vecx);

	m_numAxis = 3;
	m_axis = new PgRuler[] { m_xaxis, m_yaxis, m_zaxis };

    m_majorHashUnits = new PuDouble(PsConfig.getMessage(24191), this);
    m_minorHashUnits = new PuDouble(PsConfig.getMessage(24192), this);
    m_numMajorHashings = new PuInteger(PsConfig.getMessage(24193), this);
    m_numMinorHashings = new PuInteger(PsConfig.getMessage(24194), this);
    // init() needs the rulers and parameters created above.
    init();
}

/**
* Force new configuration for automatical axes configuration.
* @param bndbox current bounding box.
* @param viewDir current view direction, may be null.
*/
public void configure(PdVector[] bndbox, PdVector viewDir) {
	// Copy bounding box into axes description.
	
	PdVector.copy(m_bndbox, 0, bndbox, 0, 2);

	// A null viewDir keeps the previous view vector.
	if (viewDir != null)
		m_viewVect.copy(viewDir);

	// Check if auto configuration is used, if not stop here.
	if (m_bAutoConfigure == false)
		return;
	// Get current max bounds of bounding box.
	double curMax = nonZeroMax(m_bndbox[1].getEntry(0)-m_bndbox[0].getEntry(0),
		m_bndbox[1].getEntry(1)-m_bndbox[0].getEntry(1),
		m_bndbox[1].getEntry(2)-m_bndbox[0].getEntry(2));

	// Check if degenerated.
	if (curMax < 0.0000001)
		return;

	// Determine new hashing distance:
	// multiply or divide the scale by 2 until the max size of the
	// bounding box lies between num/2 and num*2 hash distances.
	double num=8;		// Variable controlling how many hashings to view.
	// Doubling or halving a zero scale never changes it, so the loops below would not end without
	// this reset.
	if (m_scale == 0.0)		// No scale set yet. Initialize to 1.
		m_scale = 1;
	// Worked example with num = 8: the target window is 4*scale to 16*scale. For curMax = 100 and
	// scale = 1, the scale doubles to 2, 4 and 8, and stops because 100 < 128. The snapping below
	// then turns 8 into 10, giving a major unit of 10 and a minor unit of 2.5.
	if (curMax > 2.0*num*m_scale)
	{
		// The cap of 1000000 ends the loop even for a very large or infinite curMax.
		while (curMax > 2.0*num*m_scale && m_scale<1000000)
			m_scale *= 2;
	}
	else if (curMax < num/2.0*m_scale)
	{
		// The floor of 0.0001 ends the loop for a tiny curMax that passed the degenerate check.
		while (curMax < num/2.0*m_scale && m_scale>0.0001)
			m_scale /= 2;
	}
	else		// current scale did not change;
		return;
		
	// Set scale into more reasonable units.
	if (1 < m_scale && m_scale < 10)
		m_scale = (int)m_scale;
	else if (10 < m_scale && m_scale < 100)
		m_scale -= (int)m_scale%10;
	else if (100 < m_scale && m_scale < 1000)
		m_scale -= (int)m_scale%100;
	else if (1000 < m_scale && m_scale < 10000)
		m_scale -= (int)m_scale%1000;
	else if (10000 < m_scale && m_scale < 100000)
		m_scale -= (int)m_scale%10000;
	else if (1/10. < m_scale && m_scale < 1/1.)
		m_scale = ((int)(10*m_scale))/10.;
	else if (1/100. < m_scale && m_scale < 1/10.)
		m_scale = ((int)(100*m_scale))/100.;
	else if (1/1000. < m_scale && m_scale < 1/100.)
		m_scale = ((int)(1000*m_scale))/1000.;
	// The truncation above uses strict bounds, so exact values such as 1, 10 or 100 pass
	// unchanged. These snaps then map, for example, 8 to 10 and 40 to 50. Boundary values such as
	// 7, 15 or 70 are left as they are.
	if (3.0 < m_scale && m_scale < 7.0)
		m_scale = 5.0;
	else if (7.0 < m_scale && m_scale < 15)
		m_scale = 10.0;
	else if (30 < m_scale && m_scale < 70)
		m_scale = 50.0;
	else if (80 < m_scale && m_scale < 120)
		m_scale = 100.0;
		
	// These bounds follow the new scale. For scale 10 the major unit ranges over 0 to 100 and the
	// minor over 0 to 20.
	m_majorHashUnits.setBounds(0., 10*m_scale);
	m_minorHashUnits.setBounds(0., 2*m_scale);
	// The minor unit is a quarter of the major one here, while init() uses a half.
	// setFixedHashings may widen the bounds set just above.
	setFixedHashings(m_scale, m_scale/4);
}
/**
* Construct axes.
*/
protected void constructAxes()
{
	// Offsets are set only in some quadrants of the mode methods. They are cleared first so that
	// offsets from the previous view direction do not remain.
	m_xaxis.setHashOffsetInNormalDir(0., 0., 0.);
	m_xaxis.setHashOffsetInUpDir(0., 0., 0.);
	m_yaxis.setHashOffsetInNormalDir(0., 0., 0.);
	m_yaxis.setHashOffsetInUpDir(0., 0., 0.);
	m_zaxis.setHashOffsetInNormalDir(0., 0., 0.);
	m_zaxis.setHashOffsetInUpDir(0., 0., 0.);
	
	// Initialize flags in ruler axes.
	m_xaxis.showHashingsInUpDir(m_showHashingFlags[XUP]);
	// The grid flags are pushed to the rulers before the mode switch. setHashingsForUninvolvedAxes
	// can then switch on short hashings only for axes that have no grid.
	m_yaxis.showHashingsInUpDir(m_showHashingFlags[YUP]);
	m_zaxis.showHashingsInUpDir(m_showHashingFlags[ZUP]);
	m_xaxis.showHashingsInNormalDir(m_showHashingFlags[XN]);
	m_yaxis.showHashingsInNormalDir(m_showHashingFlags[YN]);
	m_zaxis.showHashingsInNormalDir(m_showHashingFlags[ZN]);
	
	// Switch to correct mode.
	switch(m_mode)
	{
		case AXES_2DXY_CENTER:
			setVisibleAxes(true, true, false);
			modeCentral();
			// This runs after the mode method, so the standard alignment replaces the
			// quadrant-dependent one.
			setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN);
			break;
		// modeCentral already called setHashingsForUninvolvedAxes(N, U, N). This second call sets
		// the sizes again for axes without a grid. Direction flags that the first call switched on
		// stay on.
		case AXES_2DYZ_CENTER:
			setVisibleAxes(false, true, true);
			modeCentral();
			setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN);
			setHashingsForUninvolvedAxes(N, N, U);
			break;
		case AXES_2DZX_CENTER:
			setVisibleAxes(true, false, true);
			modeCentral();
			setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN);
			setHashingsForUninvolvedAxes(U, N, N);
			break;
		case AXES_2DXY_CORNER:
			setVisibleAxes(true, true, false);
			modeCorner();
			setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN);
			break;
		case AXES_2DYZ_CORNER:
			setVisibleAxes(false, true, true);
			modeCorner();
			setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN);
			setHashingsForUninvolvedAxes(N, N, U);
			break;
		case AXES_2DZX_CORNER:
			setVisibleAxes(true, false, true);
			modeCorner();
			setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN);
			setHashingsForUninvolvedAxes(U, N, N);
			break;
		case AXES_3DCENTRAL:
			setVisibleAxes(true, true, true);
			modeCentral();
			break;
		case AXES_3DCORNER:
			setVisibleAxes(true, true, true);
			modeCorner();
			break;
		case AXES_3DBOUNDINGBOX:
			setVisibleAxes(true, true, true);
			modeBoundingBox();
			break;
		// AXES_NONE and any unknown mode are drawn like AXES_3DCENTRAL.
		default:
			setVisibleAxes(true, true, true);
			modeCentral();
			break;
	}
}
/**
* Compute axes scene mode for drawing with origin at bounding box corner.
*/
protected void modeBoundingBox()
{
	for (int i=0; i<m_numAxis; i++)
	{	
		m_axis[i].setMinMax(m_bndbox[0].getEntry(i),
			   			m_bndbox[1].getEntry(i));
	}

	// These extents rely on setMinMax above having stored the box range as the ruler parameters.
	double xint = m_xaxis.getMaxParameter()-m_xaxis.getMinParameter();
	double yint = m_yaxis.getMaxParameter()-m_yaxis.getMinParameter();
	double zint = m_zaxis.getMaxParameter()-m_zaxis.getMinParameter();
	
	// Grid hashes span the full extent of the partner axis. For x in [0,4] and y in [0,2], the x
	// normal hashes have length 2 and the y up hashes length 4.
	if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
	{
		m_xaxis.setMinorHashSize(0., yint, N);
		m_yaxis.setMinorHashSize(0., xint, U);
		m_xaxis.setMajorHashSize(0., yint, N);
		m_yaxis.setMajorHashSize(0., xint, U);
	}
	if (m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
	{
		m_yaxis.setMinorHashSize(0., zint, N);
		m_zaxis.setMinorHashSize(0., yint, U);
		m_yaxis.setMajorHashSize(0., zint, N);
		m_zaxis.setMajorHashSize(0., yint, U);
	}
	if (m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
	{
		m_zaxis.setMinorHashSize(0., xint, N);
		m_xaxis.setMinorHashSize(0., zint, U);
		m_zaxis.setMajorHashSize(0., xint, N);
		m_xaxis.setMajorHashSize(0., zint, U);
	}
	
	// Determine alignment and position of labels.
	int offset = 2*(int)Math.ceil(5);

	// Check viewing direction according to its projection in the x-y plane, i.e. quadrant.
	double x = m_viewVect.getEntry(0);
	double y = m_viewVect.getEntry(1);

	// A view vector with zero x or y counts as non-positive. The default (0,0,-1) therefore always
	// takes this first branch.
	if (x <= 0  && y <= 0 )
	{	// z-axis at maxx,miny.
		// The coordinate along the ruler's own direction is 0, and setMinMax above places the
		// ruler along it.
		m_xaxis.setOrigin(0.0, m_bndbox[1].getEntry(1), m_bndbox[0].getEntry(2));
		m_yaxis.setOrigin(m_bndbox[1].getEntry(0), 0.0, m_bndbox[0].getEntry(2));
		m_zaxis.setOrigin(m_bndbox[1].getEntry(0), m_bndbox[0].getEntry(1), 0.0);

		// offset evaluates to 10 here.
		int[] xAlign = new int[]{2, 0, offset, offset};
		int[] yAlign = new int[]{2, 2, -offset, offset};
		int[] zAlign = new int[]{2, 2, -offset, offset};
		setNameAlignments(xAlign, yAlign, zAlign);
		
		if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
		{
			// The x-axis sits at max y, so normal hashes of length yint are shifted by -yint. For
			// y in [0,2] they then cover 0 to 2 inside the box.
			m_xaxis.setHashOffsetInNormalDir(0., -yint, 0.);
			m_yaxis.setHashOffsetInUpDir(-xint, 0., 0.);
		}
		if (m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
		{
			m_zaxis.setHashOffsetInNormalDir(-xint, yint, 0.);
		}

		// Set hashings accordingly.
		setHashingsForUninvolvedAxes(NEGN, NEGU, U);
	}
	else if (x <= 0  && y > 0 )
	{	// z-axis at minx,miny.
		m_xaxis.setOrigin(0.0, m_bndbox[0].getEntry(1), m_bndbox[0].getEntry(2));
		m_yaxis.setOrigin(m_bndbox[1].getEntry(0), 0.0, m_bndbox[0].getEntry(2));
		m_zaxis.setOrigin(m_bndbox[0].getEntry(0), m_bndbox[0].getEntry(1), 0.0);
		
		int[] xAlign = new int[]{2, 2, -offset, offset};
		int[] yAlign = new int[]{2, 0, offset, offset};
		int[] zAlign = new int[]{2, 2, -offset, offset};
		setNameAlignments(xAlign, yAlign, zAlign);
		
		if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
			m_yaxis.setHashOffsetInUpDir(-xint, 0., 0.);
		if (m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
			m_zaxis.setHashOffsetInUpDir(xint, 0., 0.);
		
		// Set hashings accordingly.
		setHashingsForUninvolvedAxes(N, NEGU, N);
	}
	else if (x > 0  && y <= 0 )
	{	// z-axis at maxx,maxy.
		m_xaxis.setOrigin(0.0, m_bndbox[1].getEntry(1), m_bndbox[0].getEntry(2));
		m_yaxis.setOrigin(m_bndbox[0].getEntry(0), 0.0, m_bndbox[0].getEntry(2));
		m_zaxis.setOrigin(m_bndbox[1].getEntry(0), m_bndbox[1].getEntry(1), 0.0);
		
		int[] xAlign = new int[]{2, 2, -offset, offset};
		int[] yAlign = new int[]{2, 0, offset, offset};
		int[] zAlign = new int[]{2, 2, -offset, offset};
		setNameAlignments(xAlign, yAlign, zAlign);
		
		if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
			m_xaxis.setHashOffsetInNormalDir(0., -yint, 0.);
		if (m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
			m_zaxis.setHashOffsetInNormalDir(-xint, 0., 0.);
		if (m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
			m_zaxis.setHashOffsetInUpDir(-xint, -yint, 0.);
		
		// Set hashings accordingly.
		setHashingsForUninvolvedAxes(NEGN, U, NEGN);
	}
	else
	{	// z-axis at minx,maxy.
		m_xaxis.setOrigin(0.0, m_bndbox[0].getEntry(1), m_bndbox[0].getEntry(2));
		m_yaxis.setOrigin(m_bndbox[0].getEntry(0), 0.0, m_bndbox[0].getEntry(2));
		m_zaxis.setOrigin(m_bndbox[0].getEntry(0), m_bndbox[1].getEntry(1), 0.0);
		
		int[] xAlign = new int[]{2, 0, offset, offset};
		int[] yAlign = new int[]{2, 2, -offset, offset};
		int[] zAlign = new int[]{2, 2, -offset, offset};
		setNameAlignments(xAlign, yAlign, zAlign);
		
		if (m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
			m_zaxis.setHashOffsetInNormalDir(0., -yint, 0.);
		if (m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
			m_zaxis.setHashOffsetInUpDir(0., -yint, 0.);
		
		// Set hashings accordingly.
		setHashingsForUninvolvedAxes(N, U, NEGU);
	}
}
/**
* Compute axes for scene mode centered at coordinate origin.
*/
protected void modeCentral()
{
	// Determine origin of axes.
	PdVector origin = new PdVector(0, 0, 0);
	// Initialize origin to bounding box position which is nearest to zero.
	for (int i=0; i<3; i++)
	{
		// Each coordinate of the origin is the box value nearest zero. For x in [2,5] it is 2, for
		// x in [-5,-2] it is -2, and a range containing 0 keeps 0.
		double min = m_bndbox[0].getEntry(i);
		double max = m_bndbox[1].getEntry(i);
		if (min < 0 && 0 < max)
			continue;
		if (max < 0)
			origin.setEntry(i, max);
		else if (min > 0)
			origin.setEntry(i, min);
	}

	for (int i=0; i<m_numAxis;i++)
	{	
		// Each ruler's own coordinate is zeroed, so its position along its direction comes only
		// from setMinMax.
		m_axis[i].setOrigin(origin);	// Move origin not dynamically to
		m_axis[i].m_origin.setEntry(i, 0);  // axis  direction.
		m_axis[i].setMinMax(m_bndbox[0].getEntry(i),
			   			m_bndbox[1].getEntry(i));
	}
	
	if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
	{
		// Grid hash sizes are the signed distances from the origin to the other axis's ends. For y
		// in [-1,3] with origin y 0, the x normal hashes reach from 3 down to -1.
		m_xaxis.setMinorHashSize(m_yaxis.getMaxParameter()-origin.getEntry(1),
		   					 m_yaxis.getMinParameter()-origin.getEntry(1), N);
		m_yaxis.setMinorHashSize(m_xaxis.getMaxParameter()-origin.getEntry(0),
		   					 m_xaxis.getMinParameter()-origin.getEntry(0), U);
		m_xaxis.setMajorHashSize(m_yaxis.getMaxParameter()-origin.getEntry(1),
		   					 m_yaxis.getMinParameter()-origin.getEntry(1), N);
		m_yaxis.setMajorHashSize(m_xaxis.getMaxParameter()-origin.getEntry(0),
		   					 m_xaxis.getMinParameter()-origin.getEntry(0), U);
	}
	if (m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
	{
		m_yaxis.setMinorHashSize(m_zaxis.getMaxParameter()-origin.getEntry(2),
		   					 m_zaxis.getMinParameter()-origin.getEntry(2), N);
		m_zaxis.setMinorHashSize(m_yaxis.getMaxParameter()-origin.getEntry(1),
		   					 m_yaxis.getMinParameter()-origin.getEntry(1), U);
		m_yaxis.setMajorHashSize(m_zaxis.getMaxParameter()-origin.getEntry(2),
		   					 m_zaxis.getMinParameter()-origin.getEntry(2), N);
		m_zaxis.setMajorHashSize(m_yaxis.getMaxParameter()-origin.getEntry(1),
		   					 m_yaxis.getMinParameter()-origin.getEntry(1), U);
	}
	if (m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
	{
		m_zaxis.setMinorHashSize(m_xaxis.getMaxParameter()-origin.getEntry(0),
		   					 m_xaxis.getMinParameter()-origin.getEntry(0), N);
		m_xaxis.setMinorHashSize(m_zaxis.getMaxParameter()-origin.getEntry(2),
		   					 m_zaxis.getMinParameter()-origin.getEntry(2), U);
		m_zaxis.setMajorHashSize(m_xaxis.getMaxParameter()-origin.getEntry(0),
		   					 m_xaxis.getMinParameter()-origin.getEntry(0), N);
		m_xaxis.setMajorHashSize(m_zaxis.getMaxParameter()-origin.getEntry(2),
		   					 m_zaxis.getMinParameter()-origin.getEntry(2), U);
	}
	
	// Determine alignment and position of labels.
	int[] xAlign = null;
	int[] yAlign = null;
	int[] zAlign = null;

	// Check viewing direction according to its projection in the x-y plane, i.e. quadrant.
	double x = m_viewVect.getEntry(0);
	double y = m_viewVect.getEntry(1);
	double z = m_viewVect.getEntry(2);

	if (x <= 0  && y <= 0 )
	{
		// x-negative y-negative quadrant.
		xAlign = new int[]{1, 2, -7, 3};
		yAlign = new int[]{1, 0, 7, 3};
		zAlign = new int[]{1, 0, -3, -7};
		if (z > 0)		// Flip align for z.
		{
			// 7+7 is the same 14 used by the other quadrants when z > 0.
			zAlign[0] = 0; zAlign[3] = 7+7;
		}
			setNameAlignments(xAlign, yAlign, zAlign);
	}
	else if (x <= 0  && y > 0 )
	{
		// x-negative y-positive quadrant.
		xAlign = new int[]{1, 0, 7, 3};
		yAlign = new int[]{0, 2, -7, 3};
		zAlign = new int[]{1, 0, -3, -7};
		if (z > 0)		// Flip align for z.
		{
			zAlign[0] = 0; zAlign[3] = 14;
		}
		setNameAlignments(xAlign, yAlign, zAlign);
	}
	else if (x > 0  && y <= 0 )
	{	// x-positive y-negative quadrant.
		xAlign = new int[]{0, 0, 7, 3};
		yAlign = new int[]{1, 2, -7, 3};
		zAlign = new int[]{1, 0, -3, -7};
		if (z > 0)		// Flip align for z.
		{
			zAlign[0] = 0; zAlign[3] = 14;
		}
		setNameAlignments(xAlign, yAlign, zAlign);
	}
	else
	{	// x-positive y-positive quadrant.
		xAlign = new int[]{0, 2, -7, 3};
		yAlign = new int[]{0, 0, 7, 3};
		zAlign = new int[]{1, 0, -3, -7};
		if (z > 0)		// Flip align for z.
		{
			zAlign[0] = 0; zAlign[3] = 14;
		}
		setNameAlignments(xAlign, yAlign, zAlign);
	}
	// Set non full hashings.
	setHashingsForUninvolvedAxes(N, U, N);
}

/**
* Compute axes for scene mode placed at a bounding box corner.
*/
protected void modeCorner()
{	
	for (int i=0; i<m_numAxis;i++)
	{	
		m_axis[i].setMinMax(m_bndbox[0].getEntry(i),
			   			m_bndbox[1].getEntry(i));
	}
	
	double xint = m_xaxis.getMaxParameter()-m_xaxis.getMinParameter();
	double yint = m_yaxis.getMaxParameter()-m_yaxis.getMinParameter();
	double zint = m_zaxis.getMaxParameter()-m_zaxis.getMinParameter();
	
	if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
	{
		m_xaxis.setMinorHashSize(0., yint, N);
		m_yaxis.setMinorHashSize(0., xint, U);
		m_xaxis.setMajorHashSize(0., yint, N);
		m_yaxis.setMajorHashSize(0., xint, U);
	}
	if (m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
	{
		m_yaxis.setMinorHashSize(0., zint, N);
		m_zaxis.setMinorHashSize(0., yint, U);
		m_yaxis.setMajorHashSize(0., zint, N);
		m_zaxis.setMajorHashSize(0., yint, U);
	}
	if (m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
	{
		m_zaxis.setMinorHashSize(0., xint, N);
		m_xaxis.setMinorHashSize(0., zint, U);
		m_zaxis.setMajorHashSize(0., xint, N);
		m_xaxis.setMajorHashSize(0., zint, U);
	}
	// Check viewing direction according to its projection in the x-y plane, i.e. quadrant.
	// Determine origin of axes.
	double x = m_viewVect.getEntry(0);
	double y = m_viewVect.getEntry(1);
	// The corner is chosen from the signs of the view's x and y. The z position is always min z.
	if (x <= 0  && y <= 0 )
	{	// Place axes into minx,miny. Over, Left.
		m_xaxis.setOrigin(0.0, m_bndbox[0].getEntry(1), m_bndbox[0].getEntry(2));
		m_yaxis.setOrigin(m_bndbox[0].getEntry(0), 0.0, m_bndbox[0].getEntry(2));
		m_zaxis.setOrigin(m_bndbox[0].getEntry(0), m_bndbox[0].getEntry(1), 0.0);
		
		int[] xAlign = new int[]{1, 1, -7, 3};
		int[] yAlign = new int[]{1, 0, 7, 3};
		int[] zAlign = new int[]{1, 0, -3, -7};
		setNameAlignments(xAlign, yAlign, zAlign);
		// Set hashings accordingly.
		setHashingsForUninvolvedAxes(N, U, U);
	}
	else if (x <= 0  && y > 0 )
	{	// Place axes into minx,maxy. Down, Left.
		m_xaxis.setOrigin(0.0, m_bndbox[1].getEntry(1), m_bndbox[0].getEntry(2));
		m_yaxis.setOrigin(m_bndbox[0].getEntry(0), 0.0, m_bndbox[0].getEntry(2));
		m_zaxis.setOrigin(m_bndbox[0].getEntry(0), m_bndbox[1].getEntry(1), 0.0);
		
		int[] xAlign = new int[]{1, 0, 7, 3};
		int[] yAlign = new int[]{0, 1, -7, 3};
		int[] zAlign = new int[]{1, 0, -3, -7};
		setNameAlignments(xAlign, yAlign, zAlign);
		
		if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
		{
			 // The x-axis lies at max y, so its grid is moved back by yint into the box.
			 m_xaxis.setHashOffsetInNormalDir(0., -yint, 0.);
		}
		if (m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
		{
			 m_zaxis.setHashOffsetInUpDir(0., -yint, 0.);
		}
		// Set hashings accordingly.
		setHashingsForUninvolvedAxes(NEGN, U, N);
	}
	else if (x > 0  && y <= 0 )
	{	// Place axes into maxx,miny. Over, Right.
		m_xaxis.setOrigin(0.0, m_bndbox[0].getEntry(1), m_bndbox[0].getEntry(2));
		m_yaxis.setOrigin(m_bndbox[1].getEntry(0), 0.0, m_bndbox[0].getEntry(2));
		m_zaxis.setOrigin(m_bndbox[1].getEntry(0), m_bndbox[0].getEntry(1), 0.0);
		
		int[] xAlign = new int[]{0, 0, 7, 3};
		int[] yAlign = new int[]{1, 1, -7, 3};
		int[] zAlign = new int[]{1, 0, -3, -7};
		setNameAlignments(xAlign, yAlign, zAlign);
		
		if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
		{
			 m_yaxis.setHashOffsetInUpDir(-xint, 0., 0.);
		}
		if (m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
		{
			 m_zaxis.setHashOffsetInNormalDir(-xint, 0., 0.);
		}
		// Set hashings accordingly.
		setHashingsForUninvolvedAxes(N, NEGU, NEGN);
	}
	else
	{	// Place axes into maxx,maxy. Down, Right.
		m_xaxis.setOrigin(0.0, m_bndbox[1].getEntry(1), m_bndbox[0].getEntry(2));
		m_yaxis.setOrigin(m_bndbox[1].getEntry(0), 0.0, m_bndbox[0].getEntry(2));
		m_zaxis.setOrigin(m_bndbox[1].getEntry(0), m_bndbox[1].getEntry(1), 0.0);
		
		int[] xAlign = new int[]{0, 1, -7, 3};
		int[] yAlign = new int[]{0, 0, 7, 3};
		int[] zAlign = new int[]{1, 0, -3, -7};
		setNameAlignments(xAlign, yAlign, zAlign);
		
		if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
		{
			m_xaxis.setHashOffsetInNormalDir(0., -yint, 0.);
			m_yaxis.setHashOffsetInUpDir(-xint, 0., 0.);
		}
		 if (m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
		{
			 m_zaxis.setHashOffsetInNormalDir(-xint, 0., 0.);
		}
		if (m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
		{
			 m_zaxis.setHashOffsetInUpDir(0., -yint, 0.);
		}
		// Set hashings accordingly.
		setHashingsForUninvolvedAxes(NEGN, NEGU, NEGU);
	}
}
/**
* Update geometry after a parameter has changed. This methods is
* called automatically when a parameter has changed, which occurs mostly
* by user interactively modifying a parameter. This method is overloaded
* for different actions if a given parameter has been changed.
* @param  source  object which has changed.
* @return flag indicating whether update has been done.
*/
public boolean update(Object source) {
	// The axes are rebuilt before each ruler updates, so rulers see the new sizes and offsets.
	if (source == this) {
		constructAxes();
		m_xaxis.update(m_xaxis);
		m_yaxis.update(m_yaxis);
		m_zaxis.update(m_zaxis);
		return super.update(this);
	} else if (source == m_majorHashUnits || source == m_minorHashUnits) {
		// A unit change is applied to all rulers, then the whole axes are rebuilt through
		// update(this).
		setFixedHashings(m_majorHashUnits.getValue(), m_minorHashUnits.getValue());
		return update(this);
	} else if (source == m_numMajorHashings || source == m_numMinorHashings) {
		setPartitionedHashing(m_numMajorHashings.getValue(), m_numMinorHashings.getValue());
		return update(this);
	} else
		return super.update(source);
}

/**
* Change camera. This method is triggered by camera notification.
*@param ce camera event
* @see jv.project.PvCameraListenerIf
*/
public void pickCamera(PvCameraEvent ce) {
	// Get camera direction.
	m_viewVect.copy(ce.getViewDir());
	// The view vector is already stored, so configure copies it onto itself. The box is re-read
	// and the scale may change.
	configure(m_bndbox, m_viewVect);
	update(this);
}

/**
* Drag camera. Handled the same way as picking the camera.
* @see jv.project.PvCameraListenerIf
*/
public void dragCamera(PvCameraEvent ce) {
	// Every drag step reconfigures and rebuilds the axes.
	pickCamera(ce);
}


/** 
* Set default values to ALL attributes of this object.
*/
public void init() {
	super.init();
	
	for (int i=0; i<m_showHashingFlags.length; i++)
		m_showHashingFlags[i] = false;

	// During construction m_display is still null, so no drawing order is applied yet.
	setMode(AXES_3DBOUNDINGBOX);
	// Auto configuration starts again from scale 1.
	m_scale = defScale;
	m_bAutoConfigure = true;

	// Initialize rulers.
	m_xaxis.init();
	m_yaxis.init();
	m_zaxis.init();
	// Initialize placement of hash labels.
	m_xaxis.setHashLabel(0, 3, 1, 2);
	m_yaxis.setHashLabel(0, 3, 1, 2);
	m_zaxis.setHashLabel(-5, 0, 2, 1);
	
	setFixedHashings(m_scale, m_scale/2);
	setNames(m_defAxisLabel);
	showNames(true);

    // The parameters are reset, then filled from the x ruler, which serves as the reference for
    // all three.
    m_majorHashUnits.init();
    m_minorHashUnits.init();
    m_numMajorHashings.init();
    m_numMinorHashings.init();

    m_majorHashUnits.setValue(m_xaxis.getMajorUnit());
    m_minorHashUnits.setValue(m_xaxis.getMinorUnit());
    m_numMajorHashings.setValue(m_xaxis.getNumMajorPartitions());
    m_numMinorHashings.setValue(m_xaxis.getNumMinorPartitions());
    m_majorHashUnits.setBounds(0.1, 60, 0.1, 1);
    m_minorHashUnits.setBounds(0.1, 30, 0.1, 1);
    m_numMajorHashings.setBounds(0, 60, 1, 2);
    m_numMinorHashings.setBounds(0, 30, 1, 2);

    m_bFixedMode = m_xaxis.isShowingFixedMode();
    m_bShowAllMajors = m_xaxis.isShowingMajorHashings();
    m_bShowAllMinors = m_xaxis.isShowingMinorHashings();
    m_bShowLabels = m_xaxis.isShowingLabels();
}

/** Reset the axes to their default state and recompute the hashings.
 */
public void reset() {
	// Unlike update(this), this runs no ruler or geometry update, so the hashings are computed
	// here directly.
	init();
	constructAxes();
	m_xaxis.computeHashings();
	m_yaxis.computeHashings();
	m_zaxis.computeHashings();
}

public int getMode() {
	return m_mode;
}
//Set the mode by an int constant
public void setMode(int mode) {
	m_mode = mode;
	switch (m_mode) {
		case AXES_3DCENTRAL:
		case AXES_3DCORNER:
		case AXES_3DBOUNDINGBOX:
			m_dimMode = 3;
			break;
		default:
			m_dimMode = 2;
			break;
	}
	// Only the 3D corner mode uses drawing order 2. It applies only to rulers already in a
	// display, so calling setMode before setDisplay leaves the order untouched.
	int axisDrawOrder = 1;
	if (m_mode == AXES_3DCORNER)
		axisDrawOrder = 2;
    if(m_display != null) {
        for(int i = 0; i < m_numAxis; i++) {
        	if(m_display.containsGeometry(m_axis[i]))
        		m_display.setDrawingOrder(axisDrawOrder, m_axis[i]);
        }
	}
}

/** Set flags controlling which hashings are drawn. */
public void setHashingsFlags(boolean[] flags) {
	// At least six entries are required. Extra entries are ignored, and the values are copied.
	if (flags == null || flags.length < 6) {
		PsDebug.warning("flags array to small");
		return;
	}
	for (int i=0; i<6; i++)	{
		m_showHashingFlags[i] = flags[i];
	}
}
/**
 * This returns the live array. Writing to it changes the flags without any update.
 */
public boolean[] getHashingFlags() {
	return m_showHashingFlags;
}

/**
 * The array always holds three rulers, whatever m_numAxis is.
 */
public PgRuler[] getAxes() {
	return m_axis;
}

public boolean isShowing() {
	if (m_display == null)
		return false;
	else
		return m_display.isShowingAxes();
}
public void setShowing(boolean b) {
	// Nothing happens when the state is unchanged or no display is set.
	if (b == isShowing())
		return;
	if (m_display != null) {
		m_display.showAxes(b);
	}
}
/** Check whether all major hashings are shown.
  */
public boolean isShowingMajorHashings() {
	return m_bShowAllMajors;
}
/** Show all major hashings.
  * @param  flag	flag indicating whether all class respecting hashings shall be shown.
  */
public void showMajorHashings(boolean flag) {
	for (int i=0; i<m_numAxis; i++)
		m_axis[i].showMajorHashings(flag);
	m_bShowAllMajors = flag;
}
/** Check whether all minor hashings are shown.
  */
public boolean isShowingMinorHashings() {
	return m_bShowAllMinors;
}

/** Show all minor hashings.
  * @param  flag	flag indicating whether all class respecting hashings shall be shown.
  */
public void showMinorHashings(boolean flag) {
	for (int i=0; i<m_numAxis; i++)
		m_axis[i].showMinorHashings(flag);
	m_bShowAllMinors = flag;
}
public boolean isShowingLabels() {
	return m_bShowLabels;
}
/** Show labels.
  * @param  flag	flag indicating whether labels shall be shown.
  */
public void showLabels(boolean flag) {
	for (int i=0; i<m_numAxis; i++)
		m_axis[i].showLabels(flag);
	m_bShowLabels = flag;
}
public boolean isEnabledAutoConfigure() {
	return m_bAutoConfigure;
}
/** Switch on/off auto-configuration.
  * @param  flag  boolean switch for automatically configure after change of bounding box.
  */
public void setEnabledAutoConfigure(boolean flag) {
	m_bAutoConfigure = flag;
}

/**
 * Same effect as setEnabledAutoConfigure.
 */
public void setAutoConfigure(boolean flag) {
	m_bAutoConfigure = flag;
}

/**
 * Labels and titles both map to the ruler names.
 */
public String[] getLabels() {
	return getNames();
}

public void setLabels(String[] axesLabels) {
	setNames(axesLabels);
}
public String[] getTitles() {
	return getNames();
}

public void setTitles(String[] axesTitles) {
	setNames(axesTitles);
}

public void showTitles(boolean flag) {
	showNames(flag);
}

public int getNumRulers() {
	return m_numAxis;
}

/** Set number of rulers of axes. Lets only a subset of the three rulers work with axes drawing.
  * @param  num  - number of defined rulers in this axes.
  */
public void setNumRulers(int num) {
	// Loops over m_axis use this count, and the array holds three rulers, so meaningful values are
	// 0 to 3. constructAxes and setNameAlignments still touch all three rulers.
	m_numAxis = num;
}

/** Set display to be used by axes geometry.
  * @param  v  new display to be used by the axes.
  */
public void setDisplay(PvDisplayIf v) {
	m_display = v;
}

/** Switch fixed mode of all rulers on or off.
* @see PgRuler
*/
public void showFixedMode(boolean flag) {
	for (int i=0; i<m_numAxis; i++)
		m_axis[i].showFixedMode(flag);
	m_bFixedMode = flag;
}

/** Get mode for drawing hashings.
* @see PgRuler
*/
public boolean isShowingFixedMode() {
	return m_bFixedMode;
}

/** Set fixed hashing units for all rulers.
* @see PgRuler
*/
public void setFixedHashings(double major, double minor) {
	for (int i=0; i<m_numAxis; i++)
		m_axis[i].setFixedHashing(major, minor);
	
	// The parameter range is widened when a value comes within 0.5 of its maximum. A maximum of 60
	// with major 59.6 becomes bounds 0.1 to 119.2.
	if (major >= m_majorHashUnits.getMax() - 0.5)
		m_majorHashUnits.setBounds(0.1, 2*major);

	if (minor >= m_minorHashUnits.getMax() - 0.5)
		m_minorHashUnits.setBounds(0.1, 2*minor);

	m_majorHashUnits.setValue(major);
	m_minorHashUnits.setValue(minor);
}

/** Set mode for drawing hashings as fixed partitions.
* @see PgRuler
*/
public void setPartitionedHashing(int major, int minor) {
	for (int i=0; i<m_numAxis; i++)
		m_axis[i].setPartitionedHashing(major, minor);
	m_numMajorHashings.setValue(major);
	m_numMinorHashings.setValue(minor);
}

/**
* Set the labels for all axes.
* @param names names for axes.
*/
public void setNames(String[] names) {
	// Null or empty names keep the ruler's current name.
	if (names == null || names.length < m_numAxis) {
		PsDebug.warning("missing array or too few entries axis names.");
		return;
	}
	for (int i=0; i<m_numAxis; i++) {
		if (names[i] != null && !"".equals(names[i]))
			m_axis[i].setRulerName(names[i]);
	}
}

/**
* Query names of all axes.
* @return names of axes.
*/
public String[] getNames() {
	String[] names = new String[m_numAxis];
	for (int i=0; i<m_numAxis; i++)
		names[i] = m_axis[i].getRulerName();
	return names;
}

/** Switch on/off show name of axis.
* @param  flag  boolean switch for showing the axis names.
*/
public void showNames(boolean flag) {
	for (int i=0; i<m_numAxis; i++)
		m_axis[i].showRulerName(flag);
	m_bShowRulerNames = flag;
}

public boolean isShowingNames() {
	return m_bShowRulerNames;
}

/**
* Set name alignments for all ruler positions.
* @param x  array of four alignment values for x-axis.
* @param y  array of four alignment values for y-axis.
* @param z  array of four alignment values for z-axis.
*/
public void setNameAlignments(int[] x, int[] y, int[] z) {
	// Each array needs at least four entries.
	m_xaxis.setNameAlignment(x[0], x[1], x[2], x[3]);
	m_yaxis.setNameAlignment(y[0], y[1], y[2], y[3]);
	m_zaxis.setNameAlignment(z[0], z[1], z[2], z[3]);
}

/** Show/hide xy grid.
* @param  flag  - true: switch on - false: switch off.
*/
public void showXYGrid(boolean flag) {
	m_showHashingFlags[XN] = flag;
	m_showHashingFlags[YUP] = flag;
}
/** Check whether xy grid is shown.
*/
public boolean isShowingXYGrid() {
	if (m_showHashingFlags[XN]==true && m_showHashingFlags[YUP]==true)
		return true;
	else
		return false;
}
/** Show/hide yz grid.
* @param  flag  - true: switch on - false: switch off.
*/
public void showYZGrid(boolean flag) {
	m_showHashingFlags[YN] = flag;
	m_showHashingFlags[ZUP] = flag;
}
public boolean isShowingYZGrid() {
	if (m_showHashingFlags[YN]==true && m_showHashingFlags[ZUP]==true)
		return true;
	else
		return false;
}

/** Show/hide zx grid.
* @param  flag  - true: switch on - false: switch off.
*/
public void showZXGrid(boolean flag) {
	m_showHashingFlags[ZN] = flag;
	m_showHashingFlags[XUP] = flag;
}
/** Check whether zx grid is shown.
*/
public boolean isShowingZXGrid() {
	if (m_showHashingFlags[ZN]==true && m_showHashingFlags[XUP]==true)
		return true;
	else
		return false;
}

/** Set type of camera used by application.
  * @param  type  camera type.
  */
public void setCameraType(int type) {
	m_cameraType = type;
}

/** Hide one axis.
* @param xVisible  true if axis is shown, false if hidden.
* @param yVisible  true if axis is shown, false if hidden.
* @param zVisible  true if axis is shown, false if hidden.
*/
protected void setVisibleAxes(boolean xVisible, boolean yVisible, boolean zVisible) {
	// Some camera types hide one of the axes.
	switch (m_cameraType) {
		// A camera type of 1, 2 or 3 hides z, y or x respectively, whatever the mode asked for.
		case 1 :
			zVisible = false;
			break;
		case 2 :
			yVisible = false;
			break;
		case 3 :
			xVisible = false;
			break;
		default:
			break;
	}

	// Clearing is written to m_showHashingFlags, so the grids stay off after a later mode makes
	// the axis visible again. The rulers already got their flags earlier in constructAxes, so a
	// cleared flag reaches them only on the next constructAxes.
	if (!xVisible) {
		showXYGrid(xVisible);
		showZXGrid(xVisible);
	}
	if (!yVisible) {
		showXYGrid(yVisible);
		showYZGrid(yVisible);
	}
	if (!zVisible) {
		showYZGrid(zVisible);
		showZXGrid(zVisible);
	}

	m_xaxis.setVisible(xVisible);
	m_yaxis.setVisible(yVisible);
	m_zaxis.setVisible(zVisible);
}

/**
* Set hashings for uninvolved axes. This function must be called as last function for configuration.
* @param xmode negative or positive for x-axis.
* @param ymode negative or positive for y-axis.
* @param zmode negative or positive for z-axis.
*/
protected void setHashingsForUninvolvedAxes(int xmode, int ymode, int zmode) {
	// Hash length follows the smallest positive box extent. For extents 4, 2 and 0, size is 2,
	// giving major 0.1 and minor 0.05 in 3D, or 0.05 and 0.02 in 2D. If no extent is positive,
	// size is the z extent, which is zero or negative.
	double size = nonZeroMin(m_bndbox[1].getEntry(0)-m_bndbox[0].getEntry(0),
					 	m_bndbox[1].getEntry(1)-m_bndbox[0].getEntry(1),
					 	m_bndbox[1].getEntry(2)-m_bndbox[0].getEntry(2));
	// Hash sizes are relative to the smallest nonzero extent of the bounding box.
	double major;
	double minor;
	// m_dimMode comes from setMode, and 2D modes get shorter hashings.
	if (m_dimMode < 3) {
		major = 0.025*size;
		minor = 0.01*size;
	} else {
		major = 0.05*size;
		minor = 0.025*size;
	}

	// Only an axis with neither grid flag gets short hashings. The sign of the mode picks the
	// side, and a mode other than these four leaves the axis unchanged.
	if (!m_showHashingFlags[XUP] && !m_showHashingFlags[XN]) {
		switch (xmode) {
			case NEGN: m_xaxis.setMajorHashSize(0, -major, N); m_xaxis.setMinorHashSize(0, -minor, N); m_xaxis.showHashingsInNormalDir(true); break;
			case N   : m_xaxis.setMajorHashSize(0,  major, N); m_xaxis.setMinorHashSize(0,  minor, N); m_xaxis.showHashingsInNormalDir(true); break;
			case NEGU: m_xaxis.setMajorHashSize(0, -major, U); m_xaxis.setMinorHashSize(0, -minor, U); m_xaxis.showHashingsInUpDir(true); break;
			case U   : m_xaxis.setMajorHashSize(0,  major, U); m_xaxis.setMinorHashSize(0,  minor, U); m_xaxis.showHashingsInUpDir(true); break;
		}
	}
	if (!m_showHashingFlags[YUP] && !m_showHashingFlags[YN]) {
		switch (ymode) {
			case NEGN: m_yaxis.setMajorHashSize(0, -major, N); m_yaxis.setMinorHashSize(0, -minor, N); m_yaxis.showHashingsInNormalDir(true); break;
			case N   : m_yaxis.setMajorHashSize(0,  major, N); m_yaxis.setMinorHashSize(0,  minor, N); m_yaxis.showHashingsInNormalDir(true); break;
			case NEGU: m_yaxis.setMajorHashSize(0, -major, U); m_yaxis.setMinorHashSize(0, -minor, U); m_yaxis.showHashingsInUpDir(true); break;
			case U   : m_yaxis.setMajorHashSize(0,  major, U); m_yaxis.setMinorHashSize(0,  minor, U); m_yaxis.showHashingsInUpDir(true); break;
		}
	}
	if (!m_showHashingFlags[ZUP] && !m_showHashingFlags[ZN]) {
		switch (zmode) {
			case NEGN: m_zaxis.setMajorHashSize(0, -major, N); m_zaxis.setMinorHashSize(0, -minor, N); m_zaxis.showHashingsInNormalDir(true); break;
			case N   : m_zaxis.setMajorHashSize(0,  major, N); m_zaxis.setMinorHashSize(0,  minor, N); m_zaxis.showHashingsInNormalDir(true); break;
			case NEGU: m_zaxis.setMajorHashSize(0, -major, U); m_zaxis.setMinorHashSize(0, -minor, U); m_zaxis.showHashingsInUpDir(true); break;
			case U   : m_zaxis.setMajorHashSize(0,  major, U); m_zaxis.setMinorHashSize(0,  minor, U); m_zaxis.showHashingsInUpDir(true); break;
		}
	}
}

/**
* Determine minimum real number of three which is positive.
* @param a  first number.
* @param b  second number.
* @param c  third number.
* @return minimum positive number, or c if none is positive.
*/
private double nonZeroMin(double a, double b, double c) {
	double minval = Double.MAX_VALUE;
	if (a > 0 && a < minval)
		minval = a;
	if (b > 0 && b < minval)
		minval = b;
	if (c > 0 && c < minval)
		minval = c;
		
	// Handle special cases.
	if (minval == Double.MAX_VALUE)		// No value is positive, use the third one.
		minval = c;
	return minval;
}
/**
* Determine maximum real number of three.
* @param a  first number.
* @param b  second number.
* @param c  third number.
* @return maximum number.
*/
private double nonZeroMax(double a, double b, double c) {
	// This is a plain maximum; zero and negative values are not skipped. configure stops when the
	// result is below 1e-7.
	return Math.max(Math.max(a,b),c);
}
}
