package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.objectGui.PsImage;
import jv.objectGui.PsScanline;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuProj;

/**
 * Implementation of the static geometry of a viewer.
 */
final class PvGeometry extends PgJvxSrc
	implements 	PvGeometryIf {

	/**
	 * Display of this geometry.
	 */
	protected PvDisplayIf			 m_display;

	/**
	 * Static geometry. 
	 */
	protected PgGeometryIf			 m_geometry;

	/**
	 * Zoom factor of line widths. A line of exactly this width is drawn as a plain line.
	 */
	protected static int				 PS_ZOOM = 1;

	/**
	 * Factor for the width above which thick lines get round ends.
	 */
	private int			 m_offFac = 1;

	/** 
	 * Flag showing that geometry is used for special element shapes.
	 */
	protected boolean			 m_bSpecial = false;

	/**
	 * Background color of the scene
	 */
	protected Color			 	 m_backColor;

	/**
	 * Flag for drawing an aura around edges.
	 */
	protected boolean		 	 m_bShowEdgeAura;

	/**
	 * Order in which items are drawn.
	 */
	protected int				 m_drawingOrder = 0;

	/**
	 * Bounding box of geometry
	 */
	protected PdVector[]		 m_bndBox;
	protected PiVector[]		 m_bndBoxTrans;

	/**
	 * Color of bounding box.
	 */
	protected Color				 m_globalBndboxColor;

	/**
	 * Transformed center of geometry
	 */
	protected PiVector			 m_centerTrans;

	/**
	 * Dimension of vectors in which vertices etc are transformed.
	 */
	private int					 m_dimTrans;
	protected int				 m_dimOfColors;
	protected int				 m_pickedVertex;
	protected int[]				 m_texturePix;
	protected int				 m_textureWidth;
	protected int				 m_textureHeight;
	protected int				 m_textureDepth = 256;
	protected boolean			 m_bEnableZBuffer = false;
	protected PdVector[]		 m_faceTextureBnd;
	protected PiVector[]		 m_faceDestBnd;
	protected float[][]			 m_colDestBnd;
	protected PiVector			 m_bndIdentifier;
	private int					 imgHeight;
	private int					 imgWidth;
	protected int				 m_alpha;
	protected float				 m_transparency;
	protected boolean			 m_bShowTransparency;
	protected boolean			 m_bShowVectors;
	private boolean				 m_bHasTaggedVertices;
	protected int				 m_numPolygonEdges;
	protected boolean			 m_bHasTaggedPolygons;
	protected boolean			 m_bHasTaggedEdges;
	protected boolean			 m_bHasTaggedBoundaries;
	protected boolean			 m_bHasTaggedElements;
	private boolean				 m_bHasNeighbours;
	protected PiVector[]		 m_vertexTrans;
	protected PiVector[]		 m_vertexNormalTrans;
	protected PiVector[]		 m_elementNormalTrans;
	protected PiVector[][]		 m_vectorTrans;
	protected boolean			 m_useVertices;
	protected boolean			 m_useUnusedVertices;
	protected boolean			 m_useElements;
	protected boolean			 m_usePolygons;
	private Color[]				 m_vertexColorFromElement;
	/**
	 * These arrays are sized from m_maxDimOfElements when the object is built and do not grow if
	 * it changes later.
	 */
	private int[] 				 xv = new int[m_maxDimOfElements];
	private int[] 				 yv = new int[m_maxDimOfElements];
	private int[] 				 zv = new int[m_maxDimOfElements];


	protected PdVector[] 		 m_clipBounds;
	private PdVector[]			 m_vd;
	private PdVector[]			 m_vdClip;
	private int[][]				 m_cv; 
	private int[][]				 m_cvClip; 
	private int[]				 m_origInd;
	private int[]				 m_origIndClip;
	private PdVector[]			 m_tex;
	private PdVector[]			 m_texClip;
	private double[] 			 m_tPos;

	private float[] 			 cd = new float[3];
	private float[] 			 cd_inc = new float[3];
	private boolean				 m_bShowSmoothShading;		// flag for smoothInterpolation
	private boolean				 m_bShowSmoothLighting;		// flag for gouraud shading
	private boolean				 m_bShowSmoothElementColors;// flag for smooth coloring of 2d flat elements
	private boolean				 m_bInduceElementFromVertexColors;
	private double 				 m_grey = 200;
	private double				 m_greyElem = 30;
	private boolean				 m_bElemIsClipped;
	private int 				 m_pixData[];
	protected boolean			 m_bShowDepthcue;
	protected boolean			 m_bShowEdgeOnce;
	
	/**
	 * Is the geometry clippable.
	 */
	protected boolean	m_bIsClippable    = false;
	
	/**
	 * Is clipping enabled. 
	 */
	protected boolean	m_bEnableClip     = false;
	
	/**
	 * Far clipping plane.
	 */
	protected double	m_clipFar		  = 0;
	
	/**
	 * Near clipping plane.
	 */
	protected double	m_clipNear        = 0;
	protected PvScene			 m_scene;
	protected Dimension			 m_dispSize;
	private float				 m_heightFac;
	private float				 m_itemHeight;
	private PdVector			 m_vt;
	private PdVector			 m_vtSrc;
	private PdVector			 m_vtMod;
	private PdVector			 m_vtTipMod;
	private PdVector			 vtMod1;
	private PdVector			 vtSrc1;
	private PdVector			 vtSrc;
	private PdVector			 m_elemCenter;
	private PiVector			 m_elemCenterTrans;
	private static final int	 outCol = Color.black.getRGB();
	private static final int	 m_colorWhite = Color.white.getRGB();
	private static final int	 m_numFonts = 5;
	private Font[]				 m_font = null;
	private transient Image		 m_imageString;
	private transient Graphics	 m_gImageString;
	private int					 m_defWidthString = 50;
	private int					 m_defHeightString = 20;
	private int					 m_widthString = m_defWidthString;
	private int					 m_heightString = m_defHeightString;
	private transient PixelGrabber m_pgString;
	private transient int[]		 m_pixString;
	private boolean				 m_bShowCurrElement = false;
	private boolean				 m_bShowCurrEdge = false;
	private boolean				 m_bDrawingEdge = false;
	private boolean				 m_bDepthcueEdge = false;
	private boolean				 m_bUse_m_heightFac = false;
	private PdVector[]			 m_texCoord = null;
	protected boolean			 m_bAutoClip = true;
	protected int				 m_autoClip = 0;
	double[]					 bary = new double[3];
	double[]					 baryDelta = new double[3];
	private int[]				 xvSub = new int[3];
	private int[]				 yvSub = new int[3];
	private int[]				 zvSub = new int[3];
	private int[][]				 cvSub = new int[3][];
	private PdVector[]			 texSub = new PdVector[3];
	private int[][]				 elemSub = new int[m_maxDimOfElements][3];
	private int[]				 indVec = new int[m_maxDimOfElements];
	private PdVector[]			 currVertex = null;
	private double[]			 angle = new double[m_maxDimOfElements];
	protected PvLight[]			 m_light = null;
	protected PvCameraIf		 m_camera = null;
	protected float[]			 m_ambient = new float[3];
	protected float[]			 m_diffuse = new float[3];
	protected float[]			 m_specular = new float[3];
	protected float[]			 m_color = new float[3];
	protected float[]			 m_matCol = new float[3];
	protected float				 m_attenuation = 1.0F;
	protected float				 diffuseFac = 0.0F;
	protected float				 intensity = 0.0F;
	private PdVector			 m_vertexLight = new PdVector(3);
	private PdVector			 m_vertexEye = new PdVector(3);
	private PdVector			 m_halfVector = new PdVector(3);
	private int[]				 m_elemMin = new int[2];
	private int[]				 m_elemMax = new int[2];
	private int					 m_elemWidth = 0;
	private int					 m_elemHeight = 0;
	protected int[][]			 m_zBuffer = null;
	private int[][]				 cvTmp = new int[m_maxDimOfElements][];
	private int[]				 cvTmpOne = new int[3];
	/**
	 * -16777216 is 0xFF000000, opaque black in ARGB.
	 */
	private int					 m_currElementCol = -16777216;
	private int					 m_currEdgeCol = -16777216;
	private int					 m_currVertexCol = -16777216;
	private static int			 m_colMark = 254;
	private static int			 NNW = 1;
	private static int			 NWW = 2;
	private static int			 SWW = 3;
	private static int			 SSW = 4;
	private static int			 SSE = 5;
	private static int			 SEE = 6;
	private static int			 NEE = 7;
	private static int			 NNE = 8;
	/**
	 * The depth tolerances are multiples of PvCamera.Z_STRETCH_FAC, so they change with it.
	 */
	private int					 m_zTol = 5 * PvCamera.Z_STRETCH_FAC;
	private int					 m_zTolLine = -30 * PvCamera.Z_STRETCH_FAC;
	private int					 m_zTolVertex = -60 * PvCamera.Z_STRETCH_FAC;
	private int[]				 rgb = new int[3];
	private int[]				 poss = new int[8];
	private float[]				 c1d = new float[3];
	private float[]				 c2d = new float[3];
	private PiVector			 m_unusedVertex = new PiVector();
	private int					 m_numUnusedVertices = 0;
	private PdMatrix			 m_projMat;
	private PdMatrix			 m_viewMat;
	private static final double	 ROUND = 0.3;
	private int[]				 m_position = null;
	/**
	 * Both start at the opposite extreme so that the first depth seen replaces them.
	 */
	protected int				 m_zMin = Integer.MAX_VALUE;
	protected int				 m_zMax = Integer.MIN_VALUE;
	protected boolean			 m_bPerspectivity = false;
	protected PdVector			 m_cameraPos = new PdVector(3);
	protected PdVector			 m_cameraDir = new PdVector(3);
	private PiVector			 m_edgePolygon = new PiVector();
	private PiVector			 m_edgeOffset = new PiVector();
	private static PiVector		 xCorners = new PiVector(4);
	private static PiVector		 yCorners = new PiVector(4);

/**
 * Create the fonts of the configuration scaled by the given factor.
 */
	private void createFonts(int scale) {
		// The array is created once and refilled on every call. Each size is the configured size
		// times scale.
		if(m_font == null)
			m_font = new Font[m_numFonts];
		for(int i=0; i<m_numFonts; i++) {
			Font font = PsConfig.getFont(i);
			m_font[i] = new Font(font.getName(), font.getStyle(), font.getSize()*scale);
		}
	}

/**
 * Set state flags.
 * @param state     input state to set.
 * @param bState    new state value.
 */
	public void setState(int state, boolean bState) {
	switch (state) {
		case 50:   // Show unmarked vertices in this geometry.
			m_bShowVertices = bState;
			return;
		case 51:   // Show marked vertices in this geometry.
			m_bShowTaggedVertices = bState;
			return;
		case 52:   // Show unmarked edges in geometry.
			m_bShowEdges = bState;
			return;
		case 53:   // Show marked edges in geometry.
			m_bShowTaggedEdges = bState;
			return;
		case 54:   // Show unmarked polygons in geometry.
			m_bShowPolygons = bState;
			return;
		case 55:   // Show marked polygons in geometry.
			m_bShowTaggedPolygons = bState;
			return;
		case 56:   // Show unmarked elements in this geometry.
			m_bShowElements = bState;
			return;
		case 57:   // Show marked elements in this geometry.
			m_bShowTaggedElements = bState;
			return;
		case 58:   // Show unmarked boundaries in geometry.
			m_bShowBoundaries = bState;
			return;
		case 59:   // Show marked boundaries in geometry.
			m_bShowTaggedBoundaries = bState;
			return;
		case 60:   // Show normals in geometry.
			m_bShowVertexNormals = bState;
			return;
		case 61:   // Also show arrow of vertex normals.
			m_bShowVertexNormalArrow = bState;
			return;
		case 62:	    // Show element normals in geometry.
			m_bShowElementNormals = bState;
			return;
		case 63:   // Also show arrow of element normals.
			m_bShowElementNormalArrow = bState;
			return;
		case 64:	    // Show polygon normals in geometry.
			m_bShowPolygonNormals = bState;
			return;
		case 65:   // Also show arrow of polygon normals.
			m_bShowPolygonNormalArrow = bState;
			return;
		case 74:   // Show sized vertices according to user's size defs.
			m_bShowVertexSizes = bState;
			return;		
		case 80:   // Show indices of items in geometry.
			m_bShowIndices = bState;
			return;
		case 81:   // Show labels of vertices in geometry.
			m_bShowVertexLabels = bState;
			return;
		case 82:   // Show labels of polygons in geometry.
			m_bShowPolygonLabels = bState;
			return;
		case 83:   // Show labels of edges in geometry.
			m_bShowEdgeLabels = bState;
			return;
		case 84:   // Show labels of elements in geometry.
			m_bShowElementLabels = bState;
			return;
		case 85: 	// Enable default labels.
			m_bDefaultLabelEnabled = bState;
			return;
		case 69:   // Show the boundebox of this geometry.
			m_bShowBndBox = bState;
			return;
		case 70:   // Show the center of this geometry.
			m_bShowCenter = bState;
			return;
		case 86:   // Show the name of this geometry.
			m_bShowName = bState;
			return;
		case 87:   // Show the title of this geometry.
			m_bShowTitle = bState;
			return;

		case 71:   // Show texture on vertices
			m_bShowVertexTexture = bState;
			return;
		case 72:   // Show texture on elements
			m_bShowElementTexture = bState;
			return;
		case 73:   // Show 2D geometry slightly transparent. 
			m_bShowTransparency = bState;
			return;
		case 68:   // Show the backface with different colors.
			m_bShowBackface = bState;
			return;
		case 88:   // Show the silhouette with different colors.
			m_bShowSilhouette = bState;
			return;

		case 89:    // Show arrow at start of polygons.
			m_bShowPolygonStartArrow = bState;
			return;
		case 90:   // Show arrow at end of polygons.
			m_bShowPolygonEndArrow = bState;
			return;
		case 91:   // Show color of vertex and color interpolate in edges and elements.
			m_bShowVertexColors = bState;
			return;
		case 93:   // Show color of polygon and color interpolate in polygons and elements.
			m_bShowPolygonColors = bState;
			return;
		case 94:   // Show color of edge and color interpolate in edges.
			m_bShowEdgeColors = bState;
			return;
		case 95:   // Show edge color from adjacent elements.
			m_bShowEdgeColorFromElements = bState;
			return;
		case 96:   // Show color of element and color interpolate in elements.
			m_bShowElementColors = bState;
			return;
		case 99:   // Show background color on the element
			m_bShowElementBackColor = bState;
			return;

		case 100:   // Show background colors of elements.
			m_bShowElementBackColors = bState;
			return;
		case 101:   // Smooth lighting in case of gouraud shading
			m_bShowSmoothLighting = bState;
			return;
		case 102:    // Smooth surface element colors if only vertex colors are given.
			m_bShowSmoothElementColors = bState;
			return;
		case 103:    // Compute element colors from vertex colors.
			m_bInduceElementFromVertexColors = bState;
			return;
		case 104:    // Geometry has neighbours.
			m_bHasNeighbours = bState;
			return;

		case 97:   // Show vertex outline.
			m_bShowVertexOutline = bState;
			return;

		default :
			// Codes not handled here go to the superclass.
			super.setState(state, bState);
	}
}

/**
 * Get state flags.
 * @param state    input state to get.
 */
	public boolean getState(int state) {
	switch (state) {
		case 50:   // Show unmarked vertices in this geometry.
			return m_bShowVertices;
		case 69:   // Show the boundebox of this geometry.
			return m_bShowBndBox;
		case 73:   // Show 2D geometry slightly transparent. 
			return m_bShowTransparency;
		case 98:   // Smooth shading
			return m_bShowSmoothShading;

		default :
			// Only these codes are answered here. All others come from the superclass.
			return super.getState(state);
	}
}

/**
 * Split a polygon into triangles by repeatedly cutting off the vertex with the largest angle.
 * Returns the vertex indices of the triangles.
 */
private int[][] triangulate(int xp[], int yp[], int zp[], int numv) {
	// Results go into the field elemSub, so the returned array is overwritten by the next call. A
	// polygon of numv vertices yields numv-2 triangles, e.g. 5 vertices give 3. numv must not
	// exceed m_maxDimOfElements, the length of indVec, angle and elemSub.
	int i,j;
	
	for(i=0; i<numv; i++)
		indVec[i] = (i+1)%numv;
	int prev = -1;

	{
		// predecessor of the currently visited vertex
		int pred = numv-1;
		int start = 0;
				int m = numv;
				int act;
				i=0;
				if(currVertex == null || currVertex.length < numv)
					currVertex = PdVector.realloc(currVertex, 2*numv, 3);
				// Each pass cuts off one vertex. The last three remaining vertices form the final
				// triangle after the loop, so for numv=3 the loop is skipped.
				while(i < numv-3) {
					act = start;
					for (j = 0; j < m; j++) {
						// Only x and y enter the angles and z is set to 0, so the choice is made
						// on the screen polygon.
						currVertex[j].set(xp[act],yp[act],0.0);
						act = indVec[act];
					}
					// get angle with sign
					PdVector.angleWithOrientation(angle, currVertex, m);
					// find maximal angle
					double angmax = Double.NEGATIVE_INFINITY;
					int indmax=-1, ind=start;
					for(j=0; j<m; j++, ind=indVec[ind]) {
						if (angle[j] > angmax) {
							angmax = angle[j];
							indmax = ind;
							// prev holds the predecessor of the current maximum, needed to relink
							// the ring around it.
							prev = pred;
						}
						pred = ind;		 
					}
					// Only reached when no angle exceeds negative infinity, e.g. when all angles
					// are NaN.
					if (indmax == -1) {
						PsDebug.error("missing max angle");
						return null;
					}
					elemSub[i][0] = prev;
					elemSub[i][1] = indmax;
					elemSub[i][2] = indVec[indmax];
					// Removes indmax from the ring by linking its predecessor to its successor.
					indVec[prev] = indVec[indmax];
					// After the cut, prev precedes the new start, which keeps pred correct for the
					// next scan.
					pred = prev;
					m--;
					start = indVec[indmax];
					i++;
				}
			elemSub[i][0] = start;
			elemSub[i][1] = indVec[start];
			elemSub[i][2] = indVec[indVec[start]];
		}
	return elemSub;
}

private void drawLine(Graphics g, int w, int x1, int y1, int z1, int x2, int y2, int z2, Color col)  {
	// Round end caps are added only for widths above 3*m_offFac, i.e. 4 and up while m_offFac is
	// 1.
	drawLine(g, w, x1, y1, z1, x2, y2, z2, col, (w>3*m_offFac));
}

private void drawLine(Graphics g, int w, int x1, int y1, int z1, int x2, int y2, int z2, Color col, boolean bBalls)  {
	// With the z-buffer on, the Graphics color is left unchanged and pixels go through the
	// z-buffer routines. Widths below 3 use the thin variant.
	if(m_bEnableZBuffer) {
		if(w<3)
			drawLineZBuffer(g, new int[] {x1, x2}, new int[] {y1, y2}, new int[] {z1, z2}, 2, col);
		else
			drawLineZBuffer(g, w, new int[] {x1, x2}, new int[] {y1, y2}, new int[] {z1, z2}, 2, col);
		return;
	}

	// A null color keeps the current Graphics color.
	if(col != null)
		g.setColor(col);
	if(w < 3)
		g.drawLine(x1, y1, x2, y2);
	else
		drawLine(g, w, x1, y1, x2, y2, bBalls);
}

/**
 * Draw line with thick width using polygon.
 */
protected static void drawLine(Graphics g, int w, int x1, int y1, int x2, int y2, boolean bBalls) {
	// A width equal to PS_ZOOM is drawn as a plain line.
	if(w == PS_ZOOM) {
		g.drawLine(x1, y1, x2, y2);
		return;
	}
	double  w2      = w/2.0;
	double dx      =  x2 - x1;
	// Screen y grows downward, so dy is taken as y1-y2 to get the mathematical slope.
	double dy      =  y1 - y2;
	// teta points perpendicular to the line. A vertical line would divide by zero in the slope, so
	// teta is 0 there and the band extends by w/2 along x.
	double teta     = x1 == x2 ? 0 : (Math.atan(dy/dx) - Math.PI/2);

	// Example: the horizontal line (0,0)-(10,0) with w=4 gives teta=-pi/2, xt=0, yt=-2, so the
	// quad spans y from -2 to 2. The casts truncate toward zero, so odd widths lose half a pixel.
	int xt   = (int) (w2 * Math.cos(teta));
	int yt   = (int) (w2 * Math.sin(teta));

	int xp[] = new int[] {x1+xt, x2+xt,  x2-xt, x1-xt};
	int yp[] = new int[] {y1-yt, y2-yt,  y2+yt, y1+yt};
	int num = 4;
	g.fillPolygon(xp,yp,num);
	if(bBalls) {
		int ww2			= (int) w2;
		// The caps have diameter w-PS_ZOOM and are centred on the endpoints up to the truncation
		// of w2.
		g.fillOval(x1-ww2, y1-ww2, w-PS_ZOOM, w-PS_ZOOM);
		g.fillOval(x2-ww2, y2-ww2, w-PS_ZOOM, w-PS_ZOOM);
	}

}




protected int getNumItems() {
	int nump = 0;
	// Counts either all vertices or only the unused ones, never both. Polygons are counted by
	// their edges.
	if(m_useVertices)
		nump += m_numVertices;
	else if(m_useUnusedVertices)
		nump += m_numUnusedVertices;
	if(m_useElements)
		nump += m_numElements;
	if(m_usePolygons)
		nump += m_numPolygonEdges;
	return nump;
}

public boolean setPolygonColor(int idx, Color color)	{
	if(idx < 0) {
		PsDebug.error("index="+idx+" out of range", this);
		return false;
	}
	if(color == null)	{
		PsDebug.warning("missing argument", this);
		return false;
	}
	// An index past the end grows the polygon count instead of failing. Colors are assured
	// afterwards so that the new slot exists.
	if(idx >= m_numPolygons)
		setNumPolygons(idx+1);
	assurePolygonColors();
	m_polygonColor[idx] = color;
	return true;
}

/**
 * Average color of the given vertices.
 */
private Color getElementCenterColor(int elems[]) {
	int len = elems.length;
	// An empty index list yields black and avoids dividing by zero.
	if(len == 0)
		return Color.black;
	float r,g,b;
	r=g=b=0;
	int col;
	for(int i=0; i<len; i++) {
		// Alpha is ignored. Each channel is averaged and truncated, e.g. red (255,0,0) and blue
		// (0,0,255) give (127,0,127).
		col = m_vertexColor[elems[i]].getRGB();
		r += ((col >> 16) & 0xFF);
		g += ((col >> 8) & 0xFF);
		b += (col & 0xFF);
	}

	return new Color((int) (r/len), (int) (g/len), (int) (b/len));
}

public boolean setPolygonTag(int idx, int tag)	{
	// Unlike setPolygonColor, the index must name an existing polygon.
	if(idx < 0 || idx > m_numPolygons-1) {
		PsDebug.error("index="+idx+" out of range", this);
		return false;
	}
	// Valid tags are 0 to 31.
	if(tag < 0 || tag >= 32)	{
		PsDebug.warning("tag="+tag+" out of range", this);
		return false;
	}
	m_polygon[idx].setTag(tag);
	return true;
}
public boolean hasTagVertex(int idx, int tag) {
 	// No range check here, so idx must be a valid vertex index.
 	return m_vertex[idx].hasTag(tag);
}


public int addVertex(PdVector vert){
	// The new vertex takes the last slot, and its index is returned.
	setNumVertices(m_numVertices + 1);
	m_vertex[m_numVertices - 1].copy(vert);
	return m_numVertices - 1;
}


/**
 * Write the eight pixels symmetric to (x,y) around the center (cx,cy).
 */
private void write8Pixel (int cx, int cy, int x, int y, int z, int tag, int col) {
	// The eight writes use the symmetry of a circle across both axes and both diagonals, so
	// offsets from one octant fill the whole circle. When x equals y or one of them is 0, some
	// pixels are written twice.
	writePixel(cx+x,cy+y, z, tag, col);
	writePixel(cx+x,cy-y, z, tag, col);
	writePixel(cx-x,cy-y, z, tag, col);
	writePixel(cx-x,cy+y, z, tag, col);

	writePixel(cx+y,cy+x, z, tag, col);
	writePixel(cx+y,cy-x, z, tag, col);
	writePixel(cx-y,cy-x, z, tag, col);
	writePixel(cx-y,cy+x, z, tag, col);
}

/**
 * Put two colors together according to ratio f
 */
private static int drawPixel(int col1, int col2, float f, int alfa) {
	int r1 = (col1 >> 16) & 0xFF;
	int g1 = (col1 >> 8) & 0xFF;
	int b1 = col1 & 0xFF;

	int r2 = (col2 >> 16) & 0xFF;
	int g2 = (col2 >> 8) & 0xFF;
	int b2 = col2 & 0xFF;
	// alfa is ORed in unchanged, so it must already sit in the top byte. Each channel is f*c1 +
	// (1-f)*c2 with each term truncated, e.g. f=0.25 with 200 and 100 gives 50+75=125. An f
	// outside 0..1 can push a channel past 255 into the next byte.
	return (alfa |
		(
		(((int) (f * r1)) +((int) ((1 - f) * r2))) << 16 |
		(((int) (f * g1)) +((int) ((1 - f) * g2))) << 8  |
		(((int) (f * b1)) +((int) ((1 - f) * b2)))
		));
}

/**
 * Indices of all vertices with tag 1, or null if there are none.
 */
protected PiVector getTaggedVertices() {
	// The vector is sized by getNumTaggedVertices, so that count has to agree with the tag 1 test
	// below, or setEntry runs past the end.
	int nump = getNumTaggedVertices();
	if(nump == 0)
		return null;
	PiVector tagVec = new PiVector(nump);
	int k = 0;
	for(int i=0; i<m_numVertices; i++) {
		if (m_vertex[i].hasTag(1)) 
			tagVec.setEntry(k++,i);
	}
	return tagVec;
}
 
 	// --------------------- Methods --------------------------- 	
	protected boolean untagVertices(Rectangle rect) {
	
		// Loop over all vertices and check if they are inside rectangle.
  		for(int i=0; i< m_numVertices; i++) {
			// The test uses projected screen coordinates, so m_vertexTrans must come from the
			// latest projection. The tags are cleared both on this copy and on the geometry, which
			// keeps the two in step.
			if( rect.contains( m_vertexTrans[i].m_data[0],
							   m_vertexTrans[i].m_data[1])) {
				m_vertex[i].clearTag(1);
				m_geometry.clearTagVertex(i, 1);
 				m_vertex[i].clearTag(11);
				m_geometry.clearTagVertex(i, 11);
 				m_vertex[i].clearTag(10);
				m_geometry.clearTagVertex(i, 10);
			}
		}
		// This always returns true, even when no vertex lies inside the rectangle.
		return true;
	}
	
	protected void setDisplay(PvDisplayIf display) {
		m_display = display;
	}
	
	protected int[] getUnusedVertices() {
		return m_unusedVertex.m_data;
	}

// compute number of polygon edges.
protected int computeNumPolygonEdges() {
	m_numPolygonEdges = 0;
	for(int i=0;i<m_numPolygons;i++) {
		if(m_polygon[i] != null) {
			m_numPolygonEdges += Math.max(m_polygon[i].getSize()-1,0);
		}
	}
	m_edgeOffset.setSize(m_numPolygonEdges);
	m_edgePolygon.setSize(m_numPolygonEdges);
	// For each global edge j, this records its polygon and the index of that polygon's first edge.
	// For {3, null, 4} it gives edgePolygon [0,0,2,2,2] and edgeOffset [0,0,2,2,2].
	for(int j=0,i=0,k,l,off=0;i<m_numPolygons;i++) {
		if(m_polygon[i] != null) {
			l = Math.max(m_polygon[i].getSize()-1,0);
			for(k=0;k<l;k++,j++) {
				m_edgePolygon.m_data[j] = i;
				m_edgeOffset.m_data[j]  = off;
			}
			off += l;
		}
	}
  	return m_numPolygonEdges; 
}

// Draw an item. Vertices (or unused vertices) come first,
// thereafter elements, thereafter polygon edges.
protected void drawItem(Graphics g, int itemInd, double boxSize, double size) {

	// For boxSize in [0,1] this maps to [0.2,1.0], so items never shrink below a fifth.
	m_heightFac = 0.2f + 0.8f*(float)boxSize;
	m_itemHeight = (float)size;
	
    int elemInd = 0;
	
	// Draw either the vertices or the unused vertices.
    if ( m_useVertices) {
    	if( itemInd < m_numVertices) {
    		m_bShowCurrElement = true;
    		drawVertex(g, itemInd);
    		return;
    	} else {
    		elemInd = m_numVertices;
    	}
    }  else if ( m_useUnusedVertices) {
    	if( itemInd < m_numUnusedVertices) {
    		m_bShowCurrElement = true;
      		drawVertex(g, m_unusedVertex.getEntry(itemInd));
    		return;
    	} else {
    		elemInd = m_numUnusedVertices;
    	}
    }

	if ( m_useElements) {
    	if( (itemInd-elemInd) < m_numElements) {
    		drawElement(g, itemInd-elemInd);	         
    		return;
    	} else {
    		elemInd += m_numElements;
    	}
    }

	if ( m_usePolygons) {
    	if( (itemInd-elemInd) < m_numPolygonEdges) {
    			m_bShowCurrEdge = false;
    			m_bShowCurrElement = true;
     			m_bDrawingEdge = true;
     			drawPolygon(g, itemInd-elemInd);

				// Draw the end points of the edge.
				if( !m_useVertices) {
    				for(int i=0; i<2; i++) {
						if( m_bShowVertices 
 						|| (m_bShowTaggedVertices && m_bHasTaggedVertices)
						|| m_bShowVertexNormals	|| m_bShowVectors) {
      						// An end point stored as -1 is skipped rather than drawn.
      						if( m_origInd[i]==-1) continue;
  							drawVertex(g, m_origInd[i]);
						}
					}
				}
    			return;
    	} else {
    		// An index past every enabled range only reports an error and draws nothing. If
    		// polygons are off, it does neither.
    		PsDebug.error("itemInd out of range, index = "+itemInd, this);
    	}
    }

}

/**
 * Get average over the texture pixel values around a position.
 * 
 * @param pos
 *            index of the central pixel in m_texturePix
 * @param dwidth
 *            horizontal texture coordinate
 * @param dheight
 *            vertical texture coordinate
 * @return averaged color (a,r,g,b)
 */
private int getTexStencil(int[] pixels, int pos, float dwidth, float dheight,
                          float xOffs, float yOffs, float xeOffs, float yeOffs) {
	float fx = dwidth;
	float fy = dheight;
	// Store central value.
	int pix = m_texturePix[pos];
	// Alpha is averaged together with the colour channels.
	int a = (pix >> 24) & 0xff;//ret value
	rgb[0] = (pix >> 16) & 0xff;
	rgb[1] = (pix >>  8) & 0xff;
	rgb[2] = (pix      ) & 0xff;
	// Compute the coordinates to be sampled, depending on the filter type.
	if( m_filterType == 1) {
		final float fd = 1f;
		poss[0] = pos;
		// Texture rows are stored top-down, so the vertical coordinate is flipped. With height 64
		// and fy=10, the row is 53.
		poss[1] = (m_textureHeight - (int)(fy) -1)*m_textureWidth  + (int)(fx+fd);
		poss[2] = (m_textureHeight - (int)(fy+fd) -1) * m_textureWidth + (int)fx;
		poss[3] = (m_textureHeight - (int)(fy+fd)-1)*m_textureWidth + (int)(fx+fd);

		for(int i=1; i<4; i++) {
			// Samples outside the pixel array fall back to the central pixel.
			if( (poss[i]>=0) && (poss[i] < m_texturePix.length)) {
				pix =  m_texturePix[poss[i]];
			} else {
				pix =  m_texturePix[pos];
			}
			a += (pix >> 24) & 0xff;
			rgb[0] += (pix >> 16) & 0xff;
			rgb[1] += (pix >>  8) & 0xff;
			rgb[2] += (pix      ) & 0xff;
		}
	
		// Filter 1 is a plain average of the centre, right, lower and lower-right pixels, with
		// weight 1 each, divided by 4.
		a   >>= 2;
		for(int i=0;i<3;i++) rgb[i] >>= 2;
	} else {
		final float fd = 1f;
		// The centre is doubled here and again after the cross terms. The result is weight 4 for
		// the centre, 2 for the edge neighbours and 1 for the corners, a total of 16.
		a <<= 1;
		for(int i=0; i<3; i++) rgb[i] <<= 1;
		poss[0] = (m_textureHeight - (int)(fy-fd)-1)*m_textureWidth + (int)(fx-fd);
		poss[1] = (m_textureHeight - (int)(fy-fd)-1)*m_textureWidth + (int)(fx+fd);
		poss[2] = (m_textureHeight - (int)(fy+fd)-1)*m_textureWidth + (int)(fx-fd);
		poss[3] = (m_textureHeight - (int)(fy+fd)-1)*m_textureWidth + (int)(fx+fd);
		// Cross terms
		poss[4] = (m_textureHeight - (int)(fy-fd)-1)*m_textureWidth + (int)(fx);
		poss[5] = (m_textureHeight - (int)(fy)-1)*m_textureWidth + (int)(fx+fd);
		poss[6] = (m_textureHeight - (int)(fy)-1)*m_textureWidth + (int)(fx-fd);
		poss[7] = (m_textureHeight - (int)(fy+fd)-1)*m_textureWidth + (int)(fx);
	 
		for(int i=4; i<8; i++) {
			if( (poss[i]>=0) && (poss[i] < m_texturePix.length)) {
				pix =  m_texturePix[poss[i]];
			} else {
				pix =  m_texturePix[pos];
			}
			a += (pix >> 24) & 0xff;
			rgb[0] += (pix >> 16) & 0xff;
			rgb[1] += (pix >>  8) & 0xff;
			rgb[2] += (pix      ) & 0xff;
		}
	
		a <<= 1;
		for(int i=0;i<3;i++) rgb[i] <<= 1;

		for(int i=0; i<4; i++) {
			if( (poss[i]>=0) && (poss[i] < m_texturePix.length)) {
				pix =  m_texturePix[poss[i]];
			} else {
				pix =  m_texturePix[pos];
			}
			a += (pix >> 24) & 0xff;
			rgb[0] += (pix >> 16) & 0xff;
			rgb[1] += (pix >>  8) & 0xff;
			rgb[2] += (pix      ) & 0xff;
		}
	
		// Dividing by the weight sum 16 keeps each channel within 0..255, so the channels don't
		// overlap when packed.
		a   >>= 4;
		for(int i=0;i<3;i++) rgb[i] >>= 4;
	}
	 
	pix = (a << 24) | (rgb[0]<<16) | (rgb[1] << 8) | rgb[2];
	return pix;
}

	// Multiply the first three rows of a 4x4 matrix by a vector of size 4
	// and store the rounded result in an int vector.
	private void leftMult34 (PdMatrix A,PdVector v,PiVector pv) {
		double d;
		for(int i=0;i<3;i++) {
			d = 0.;
			for(int j=0;j<4;j++) d += A.m_data[i][j] * v.m_data[j];
			// Adding 0.5 before the cast rounds non-negative values to nearest, e.g. 3.6 gives 4.
			pv.m_data[i] = (int)( d+0.5 );
		}
	}

	protected void setMIS(int w ,int h, int[] imgGrfixData) {
		imgWidth = w;
		imgHeight = h;
		m_pixData = imgGrfixData;
	}
	
protected void projectItems(PdMatrix modelMatrix, PdMatrix pMat, PdMatrix vMat, PdMatrix ambientMatrix) {

	// Resize temporary vectors for projection.
	if( m_dim != vtSrc.getSize()) {
		vtSrc.setSize(m_dim);
		vtSrc1.setSize(m_dim+1);
	}
	m_projMat = pMat;
	m_viewMat = vMat;

	projectVertices(modelMatrix, ambientMatrix);
	// Screen position of the center, the pivot of direct model transformations.
	m_vt.copyArray(getCenter());
	project(m_centerTrans, m_vt, modelMatrix);

	if( m_bShowName || m_bShowTitle) {
		// The bounding box is projected with m_ambientProj set to 0. The old value is restored
		// afterwards.
		int temp = m_ambientProj;
		m_ambientProj = 0;
		for(int i=0;i<2;i++) {
			m_vt.copyArray(m_bndBox[i]);
			project(m_bndBoxTrans[i], m_vt, modelMatrix);
		}
		m_ambientProj = temp;
	}

	// Vertex sizes stay switched off from here on if no sizes exist.
	if( m_bShowVertexSizes && m_vertexSize == null) m_bShowVertexSizes = false;
	
	// Aura, silhouette, backface hiding and back colour all need normals, not only their display.
	if( m_bShowVertexNormals || m_bShowEdgeAura
			|| m_bShowSilhouette || !m_bShowBackface
			|| m_bShowElementBackColor) {
		projectVertexNormals(modelMatrix, ambientMatrix);
	} 

	if( m_bShowElementNormals || m_bShowEdgeAura
			|| m_bShowSilhouette || !m_bShowBackface
			|| m_bShowElementBackColor	|| m_bShowElementBackColors) {
		projectElementNormals(modelMatrix, ambientMatrix);
	}

 	if( m_bShowVectors) {
		projectVectors(modelMatrix, ambientMatrix);
	} 
}

private Color renderLight(PdVector vl, Color baseColor, PdVector normal,
                          PvLight[] light) {
 	
	int colInt;
    // With no lights, the base colour is returned unlit.
    if( light==null || light.length == 0) return baseColor; 
    colInt=baseColor.getRGB();   
    m_matCol[0] = ((colInt>>16) & 0xff) / 255f;
	m_matCol[1] = ((colInt>>8)  & 0xff) / 255f;
	m_matCol[2] = ((colInt)     & 0xff) / 255f;

	// Split material color into an ambient part and the remaining part.
	m_ambient[0] = 0.15f * m_matCol[0];
	m_ambient[1] = 0.15f * m_matCol[1];
	m_ambient[2] = 0.15f * m_matCol[2];

   	m_matCol[0] *= 0.85f;
	m_matCol[1] *= 0.85f;
	m_matCol[2] *= 0.85f;

	for(int j=0;j<3;j++) {
		m_color[j] = 0f;
		m_diffuse[j] = 0f;
		m_specular[j] = 0f;
	}
	// Transform the vertex if any switched on light is specular.
	for(int i=0; i<light.length; i++) {
		if( light[i].m_bSwitchedOn && ( light[i].m_lightType == 2 || light[i].m_lightType == 3)) {
			project(m_vtMod,vl, m_modelMatrix, m_ambientMatrix);
			break;
		}
	}

	for(int i=0; i<light.length; i++) {
		if( !light[i].m_bSwitchedOn) continue;
		float[] colVal = light[i].getColorAsFloat();
		intensity = (float)light[i].getIntensity();
		for( int j=0; j<3; j++) {
			m_color[j] += intensity * m_ambient[j] * colVal[j];
		}
		// Type 0 lights add the full material colour with no direction.
		if( light[i].m_lightType == 0) {	
			for( int j=0; j<3; j++) {
				m_color[j] += intensity * colVal[j] * m_matCol[j];
			}
		} else {
			// Calculate diffuse component of light
			m_vtMod.copyArray(normal);
			// The absolute value lights both sides of a face equally.
			diffuseFac = (float)Math.abs(PdVector.dot(m_vtMod,light[i].m_direction));
			if( diffuseFac > 0) {
				for( int j=0; j<3; j++) {
					m_diffuse[j] = diffuseFac * colVal[j] * m_matCol[j];
				}
			} else {
				for( int j=0; j<3; j++)
					m_diffuse[j] = 0f;
			}
			// Specular lighting. 
			if( light[i].m_lightType == 2 || light[i].m_lightType == 3) {
				m_vertexEye.sub( m_camera.getPosition(), vl);
				m_vertexEye.normalize();
				m_halfVector.sub(m_vertexEye, light[i].m_direction);
				if( m_halfVector.normalize()) {
					float spec;
					float temp = (float) Math.abs( PdVector.dot( normal, m_halfVector));
					spec = diffuseFac * 
							(float)Math.pow( temp, light[i].getExponent());
					// Weak highlights at or below 0.3 are dropped.
					if(spec > 0.3f) {
						for( int j=0; j<3; j++) m_specular[j] = spec * colVal[j];	
					}
				}
			}
			for(int j=0; j<3; j++) {
				m_color[j] += intensity * (m_diffuse[j] + m_specular[j]);
			}
			// The specular term is reset so it does not carry into the next light. The diffuse
			// term is overwritten for every light.
			if(light[i].m_lightType == 2 || light[i].m_lightType == 3) 
			for(int j=0; j<3; j++) m_specular[j] = 0f;
		}
	} 

	// The clamp is needed because Color(float,float,float) throws for components outside [0,1].
	for(int j=0; j<3; j++) {
		if(m_color[j]>1f) m_color[j]=1f;
		else if(m_color[j]<0f) m_color[j]=0f;
	}
	return new Color(m_color[0], m_color[1], m_color[2]);
 }

/**
 * Each vertex gets the average of the colours of the elements containing it, and alpha is dropped.
 * A vertex in one red and one blue element gets (127,0,127).
 */
private boolean makeInducedVertexColorsFromElementColors(int num,
														 PiVector[] v, Color[] c) {
	// Null input clears the result and returns false. Zero vertices or elements clear it but
	// return true.
	if( v== null || c== null) {
		PsDebug.warning("missing element colors");
		m_vertexColorFromElement = null;
		return false;
	}

	if( m_numVertices == 0 || num ==0 ) {
		m_vertexColorFromElement = null;
		return true;
	}
	
	int[][] rgb = new int[m_numVertices][3];
	int[] divide = new int[m_numVertices];

	for(int elem=0; elem<num; elem++) {
		int size = v[elem].getSize();
		int temp = c[elem].getRGB();
		for(int i=0; i<size; i++) {
			int vInd = v[elem].m_data[i];
			rgb[vInd][0] +=  (temp >> 16) & 0xff;
			rgb[vInd][1] +=  (temp >>  8) & 0xff;
			rgb[vInd][2] +=  (temp      ) & 0xff;
			divide[vInd] ++;
		}
	}
	m_vertexColorFromElement = PdColor.realloc(m_vertexColorFromElement, m_numVertices);
	for(int i=0; i<m_numVertices; i++) {
		if( divide[i] > 0) {
			m_vertexColorFromElement[i] = new Color(
				(int)((float)rgb[i][0] / ((float)divide[i])),
				(int)((float)rgb[i][1] / ((float)divide[i])),
				(int)((float)rgb[i][2] / ((float)divide[i])));
		} else {
			// Vertices in no element become black.
			m_vertexColorFromElement[i] = Color.black;
		}
	}
	return true;
}

public void init() {
	super.init();
	m_useVertices			= true;
	m_useElements 			= true;
	
	m_bHasNeighbours		= false;
	m_bShowTransparency		= false;
	// This alpha value is fully opaque.
	m_alpha					= 0xff000000;
	m_transparency			= 0;
	m_bHasTaggedVertices	= false;
	m_bHasTaggedPolygons	= false;
	m_bHasTaggedEdges		= false;
	m_bHasTaggedBoundaries	= false;
	m_bHasTaggedElements	= false;
	
	m_vertexTrans			= null;
	m_vertexNormalTrans		= null;
	m_elementNormalTrans	= null;
	m_vectorTrans			= null;
	
	m_globalBndboxColor		= Color.magenta;
	m_bndBox				= PdVector.realloc(m_bndBox, 2, m_dim);
	// The default bounding box is the cube [-1,1] in every dimension.
	m_bndBox[0].setConstant(-1);
	m_bndBox[1].setConstant( 1);
	m_bndBoxTrans			= PiVector.realloc(m_bndBoxTrans, 2, m_dimTrans);
	m_center				= getCenter();
	m_center.setConstant(0.);

	m_centerTrans			= new PiVector(m_dimTrans);
	m_elemCenter			= new PdVector(m_dim);
	m_elemCenterTrans		= new PiVector(m_dimTrans);
}

	/**
	 *  Internal function to draw the element based vectors of an element.
	 */
	private void drawElementVectors( Graphics g, int iE, int iV, int[] z, int[] params, 
										int[] paramsF, int[] paramsB)
	{	
		Color col; 
		for( int i=0; i < m_numVectorFields; i++ )	{
			if( ! m_bShowVectorField[i] || ! m_vectorIsElementBased[i] )
				continue;
			// Tag 1 on the vector overrides all colors. Otherwise per-vector colors, when enabled,
			// override the field's global color.
			if( m_vector[i][iE].hasTag(1) )
				col = m_globalElementTagColor;
			else {
				col = m_globalVectorColor[i];
				if( m_bShowVectorColors[i] )
					col = m_vectorColor[i][iE];
			}
			// The center is taken from projected vertices, so both vertices and vectors must be
			// projected before drawing.
			getElementCenter(m_elemCenterTrans, m_element[iE].m_data, m_vertexTrans, m_dimTrans);
			// The drawn size is scaled by m_offFac.
			drawVector_( g, m_offFac*(int) m_globalVectorSize[i], m_elemCenterTrans.m_data[0],
				m_elemCenterTrans.m_data[1], m_elemCenterTrans.m_data[2], 
				m_vectorTrans[i][iE].m_data[0], m_vectorTrans[i][iE].m_data[1],
				m_vectorTrans[i][iE].m_data[2], m_bShowVectorArrow[i], col ); 
		}
	}

	/**
     *  This routine applies the projection associated to the viewer
	 *	to the vectors.
	 */
	protected void projectVectors( PdMatrix screenMatrix, PdMatrix modelMatrix ) {
		// For performance enhancement filter out non necessary calls.
		if( m_numVertices == 0 || m_numVectorFields == 0 ) {
			// Clearing the flag also stops drawing when there is nothing to project.
			m_bShowVectors = false; 
			return;
		}
		// First disable clipping.
		boolean enabledClip	= m_bEnableClip;	m_bEnableClip	= false;
		PdVector[] clipBounds= m_clipBounds;	m_clipBounds	= null;

		// Cycle over vector fields and project those that should be shown and vertices.
		for( int i=0; i < m_numVectorFields; i++ ) {
			// m_vectorTrans[i] is indexed by vertex or by element depending on the field kind, so
			// its length must match that kind.
			if( !m_vectorIsElementBased[i] ) {
				for( int j=0; j < m_numVertices; j++ ) {
					// Item 1: construct one pseudo vertex representing the exact vector 
					// end of the vector in world coordinates. Needs add operation.
					m_vtSrc.blendBase( 
						m_vertex  [j], m_globalVectorLength[i],
						m_vector  [i][j] );
					// Item 2: projection depending on viewer type.
					project( m_vtMod, m_vtSrc, modelMatrix, m_ambientMatrix);
					project( m_vectorTrans[i][j], m_vtMod, screenMatrix );
				}
			} else { // vector are element attached.
				for( int j=0; j<m_numElements; j++ ) {
					// Element vectors start at the element center computed from untransformed
					// vertices.
					getElementCenter( m_elemCenter, m_element[j].m_data, m_vertex,
								m_dim);
					m_vtSrc.blendBase(m_elemCenter, m_globalVectorLength[i], m_vector[i][j]);
					project( m_vtMod, m_vtSrc, modelMatrix,m_ambientMatrix);
					project( m_vectorTrans[i][j], m_vtMod, screenMatrix );
				}
			}
		}
		
		// Restore previous clipping.
		m_bEnableClip	= enabledClip;
		m_clipBounds	= clipBounds;
	}

	/**
	 *  Set an element from polyhedron or polygon via vector with indices.
	 */
	protected boolean setGeometryElement( int ind, PiVector element )
	{
		int size = element.getSize();

		switch ( getType() ) {
			// Type 32 is polygons and 33 is elements. Any other type returns false without
			// changing anything.
			case 32:
				// Polygons must have at least 2 vertices.
				if ( size < 2 ) {
					return false;
				}
				// Both this viewer copy and m_geometry are updated. The index list is copied into
				// the geometry's existing vector, which is then set back.
				setPolygon( ind, element );
				PiVector polygon = m_geometry.getPolygon( ind );
				polygon.copyArray( element );
				return m_geometry.setPolygon( ind, polygon );

			case 33:
				// Elements must have at least 3 vertices.
				if ( size < 3 ) {
					return false;
				}
				setElement( ind, element );
				PiVector geomElement = m_geometry.getElement( ind );
				geomElement.copyArray( element );
				return m_geometry.setElement( ind, geomElement );
		} 
		return false;
	}

	/**
	 *  Set the texture of the polyhedron.
	 */
	public void setTexture( int[] texturePix, int textureWidth, int textureHeight, int blendingMode, int filterType )
	{
		m_texturePix	= texturePix;
		m_textureWidth	= textureWidth;
		m_textureHeight	= textureHeight;
		// Without pixels, states 71 and 72 are switched off. The width, height and modes are
		// stored regardless.
		if( texturePix == null ) {
			setState( 71, false );
			setState( 72, false );
		}
		m_blendingMode	= blendingMode;
		m_filterType	= filterType;
	}

	/**
	 *  Set the texture coordinates for a specific element (vector).
	 */
	public boolean setElementTexture( int ind, PdVector[] texture )
	{
		// Valid indices are 0..m_numElements-1.
		if( ind < 0 || ind > m_numElements-1 ) {
			PsDebug.error("index="+ind+" out of range", this );
			return false;
		}
		if( texture == null ) {
			PsDebug.warning("missing argument", this );
			return false;
		}
		assureElementTextures();
		m_elementTexture[ind] = PdVector.copyNew( texture, texture.length );
		return true;
	}

	/**
	 *  Set the texture coordinates for a specific vertex.
	 */
	public boolean setVertexTexture( int ind, PdVector texture )
	{
		if( ind < 0 || ind > m_numVertices-1 ) {
			PsDebug.error("index="+ind+" out of range", this );
			return false;
		}
		if( texture == null ) {
			PsDebug.warning("missing argument", this );
			return false;
		}
		assureVertexTextures();
		// Values are written into the slot that assureVertexTextures provides, not stored as a
		// reference.
		m_vertexTexture[ind].copy( texture );
		return true;
	}

	/**
	 *  Plot a circle with center (px,py) and radius 'r' in color 'color'.
	 */
	private void writeCircle( int px, int py, int r, int[] z, int howToWrite, 
								int[][] cv, int color, int origInd)
	{
		// Quadrats or less simple draw.
		if( r == 1 )  {	
			writePixel( px, py, howToWrite, origInd, color );
			return;
		} 
		if( r == 2 )  {
			r--;
			for( int y=py-r; y<= py+r; y++ ) {
				// Draw outline for quad.
				if( m_bShowVertexOutline ) {
					writePixel( px-r-1, y, howToWrite, origInd, outCol);
					writePixel( px+r+1, y, howToWrite, origInd, outCol);
					writePixel( px+y-py, py-r-1, howToWrite, origInd, outCol );
					writePixel( px+y-py, py+r+1, howToWrite, origInd, outCol );
				}
				for( int x=px-r; x<= px+r; x++ )  {	
					writePixel( x, y, howToWrite, origInd, color );
				}
			}
		return;
		}
	
		// Regular circle.
		int x = 0;
		int ret = r;
		// Decision variable. Example: r=5 starts at -4, and the first step gives -4+0+3 = -1 with
		// x=1.
		int cross = 1-ret; 
		if( m_bShowVertexOutline ) {
			write8Pixel( px, py, x, ret, howToWrite, origInd, outCol );
		}
		// First line through center.
		writeLine( px-ret+1, px+ret-1, py, howToWrite, origInd, color );

		while( ret > x ) {
			if( cross < 0 ) {
				// Next pixel not in between?
				cross = cross + 2*x + 3;
				x++;
				writeLine( px-ret+1, px+ret-1, py+x, howToWrite, origInd, color );
				writeLine( px-ret+1, px+ret-1, py-x, howToWrite, origInd, color );
			} else {
				// Next pixel is in between, i.e. not on grid.
				cross = cross + 2*(x-ret)+5;
				x++;
				ret--;		
				writeLine( px-ret+1, px+ret-1, py+x, howToWrite, origInd, color );
				writeLine( px-ret+1, px+ret-1, py-x, howToWrite, origInd, color );
			
				// Not over first line through mid point.
				if( x != ret ) {
					writeLine( px-x+1, px+x-1, py+ret, howToWrite,origInd, color);
					writeLine( px-x+1, px+x-1, py-ret, howToWrite,origInd, color);
				}
			}
			if( m_bShowVertexOutline ) {
				write8Pixel( px, py, x, ret, howToWrite, origInd, outCol );
			}
		} // while.
	}

	/**
	 *  Subroutine to paint a line in z-buffer.
	 */
	private void writeLine( int fromX, int toX, int y, int howToWrite, 
						    int iVertex, int color )
	{
		for( int i= fromX; i<=toX; i++ )
			writePixel( i, y, howToWrite, iVertex, color );
	}

	/**
	 *  Mark the geometry as special.
	 *  @param bSpecial if true geometry is marked as special.
	 */
	public void setSpecial( boolean bSpecial) {
		m_bSpecial = bSpecial;
	}

	/**
	 *  Get the internal maximum depth.
	 */
	protected int getZMax() {
		return m_zMax;
	}
	/**
	 * Assure space for clipping routines
	 * @param arg true/false
	 */
	protected void assureClip( boolean arg) {
		// Release arrays if no clipping requested.
		if( !arg ) {
			m_vdClip	= null;
			m_cvClip	= null;
			m_origIndClip= null;
			m_texClip	= null;
			return;
		}	
		// Buffers are allocated anew on each call and sized by the current m_maxDimOfElements, so
		// call again after that grows.
		m_vdClip	= PdVector.realloc( null,  m_maxDimOfElements, m_dimTrans);
		m_cvClip	= new int[m_maxDimOfElements][3];
		m_origIndClip= new int[m_maxDimOfElements];
		m_texClip	= PdVector.realloc( null,  m_maxDimOfElements, 2);
	}
	
	
	/**
	 * Set Clipping enabled
	 * @param arg enable clipping yes/no
	 */
	protected void setEnabledClip( boolean arg) {
		m_bEnableClip = arg;
	}

	// *********************************
	// Normal fields section.
	// *********************************	

	/**
     *  This routine applies the projection associated to the viewer
	 *	to the vertex normals.
	 */
	protected void projectVertexNormals( PdMatrix screenMatrix, PdMatrix modelMatrix ) {
		// For performance enhancement filter out non necessary calls.
		if( m_numVertices == 0 || m_vertexNormal==null 
			|| m_vertexNormal.length < m_numVertices ) 
		{
			m_bShowVertexNormals = false; 
			return;
		}
		// First disable clipping.
		boolean enabledClip	= m_bEnableClip;	m_bEnableClip	= false;
		PdVector[] clipBounds= m_clipBounds;	m_clipBounds	= null;
	
		for( int j=0; j < m_numVertices; j++ ) {
			// Item 1: construct one pseudo vertex representing the exact vector 
			// end of the vector in world coordinates. Needs add operation.
			m_vtSrc.blendBase( 
				m_vertex  [j], m_globalVertexNormalLength,
				m_vertexNormal  [j] );
			// Item 2: projection depending on viewer type.
			project( m_vtMod, m_vtSrc, modelMatrix, m_ambientMatrix);
			project( m_vertexNormalTrans[j], m_vtMod, screenMatrix );
		}
		// Restore previous clipping.
		m_bEnableClip	= enabledClip;
		m_clipBounds	= clipBounds;
	}
	
	
	/**
     *  This routine applies the projection associated to the viewer
	 *	to the element normals and marks back facing elements.
	 */
	protected void projectElementNormals( PdMatrix screenMatrix, PdMatrix modelMatrix ) {
		if( m_numElements == 0 || m_elementNormal==null 
			|| m_elementNormal.length < m_numElements ) 
		{
			m_bShowElementNormals = false; 
			return;
		}
		// First disable clipping.
		boolean enabledClip	= m_bEnableClip;	m_bEnableClip	= false;
		PdVector[] clipBounds= m_clipBounds;	m_clipBounds	= null;

		for( int j=0; j<m_numElements; j++ ) {
			getElementCenter( m_elemCenter, m_element[j].m_data, m_vertex,
						m_dim);
			m_vtSrc.blendBase(m_elemCenter, m_globalElementNormalLength, 
										m_elementNormal[j]);
			// Item 2: projection depending on viewer type.
			project( m_vtTipMod, m_vtSrc, modelMatrix, m_ambientMatrix);
			// Item 3: project to screen coordinates.
			project( m_elementNormalTrans[j], m_vtTipMod, screenMatrix );
			// Item 4: Lie vector front or back.
			// Only needed if front and back sides are treated differently.
			if( !(m_bShowSilhouette || (!m_bShowBackface) || m_bShowElementBackColor
						|| m_bShowElementBackColors || m_bShowEdgeAura 
							|| (m_dim < 3) )) {
				continue;
			}
			
			// Tag 14 marks the element as back facing. When the check above skips an element, the
			// tag keeps its previous value.
			boolean bBack = false;
			if( !m_bPerspectivity ) {
				int numVert = m_element[j].m_data.length;
				// Orthographic case: the normal tip is compared with the average screen z of the
				// element's vertices. This reads m_vertexTrans, so the vertices must be projected
				// first. A tip below the average counts as back.
				double zFront = m_vertexTrans[m_element[j].m_data[0]].m_data[2];
				for( int iV= 1; iV< numVert; iV++) {
					zFront += m_vertexTrans[m_element[j].m_data[iV]].m_data[2];
				}
				zFront /= numVert;
				bBack	= (m_elementNormalTrans[j].m_data[2] - (int)zFront) >=0 ? false : true;
			} else {
				// Perspective case: after the subtraction m_vtTipMod holds the normal direction,
				// and m_vertexEye points from the camera to the center. A positive dot product
				// means the normal points away from the camera.
				project( m_vtMod, m_elemCenter, modelMatrix, m_ambientMatrix);
				m_vtTipMod.sub( m_vtMod );
				m_vertexEye.sub( m_vtMod, m_cameraPos );
				bBack = (PdVector.dot( m_vtTipMod, m_vertexEye ) > 0 ) ? true : false; 
			}
			if( bBack ) {
				m_elementNormalTrans[j].setTag( 14 );
			} else {
				m_elementNormalTrans[j].clearTag( 14 );
			}
		}
		// Restore previous clipping.
		m_bEnableClip	= enabledClip;
		m_clipBounds	= clipBounds;
	}
	
	
	public void assureVertexNormals() {
		super.assureVertexNormals();
		if( m_vertexNormalTrans == null 
			|| m_vertexNormalTrans.length != m_maxNumVertices )
		{
			// Reallocation happens only when the length differs from m_maxNumVertices. Each row
			// holds m_dimTrans ints.
			m_vertexNormalTrans	= PiVector.realloc( m_vertexNormalTrans,	m_maxNumVertices, m_dimTrans);
		}
	}

	public void assureElementNormals() {
		super.assureElementNormals();
		if( m_elementNormalTrans == null 
			|| m_elementNormalTrans.length != m_maxNumElements )
		{
			// The same rule applies per element, sized by m_maxNumElements.
			m_elementNormalTrans	= PiVector.realloc( m_elementNormalTrans,	m_maxNumElements, m_dimTrans);
		}
	}
	// *********************************
	// Normal fields section end.
	// ********************************		

	/**
	 * Marks a polygon as free.
	 * @return always null
	 */
	public int[] removePolygon(int polygonNo) 
	{
		if (polygonNo<0 || polygonNo>m_numPolygons-1) 
		{
			PsDebug.error ("index="+polygonNo+" out of range", this);
			return null;
		}
	
		// Tag 2 only marks the polygon. Counts and arrays stay unchanged, and the result is always
		// null.
		m_polygon[polygonNo].setTag (2);
		return null;
	} 

	/**
	 * Set polygon state for group of selected polygons. 
	 */
	public void setTagPolygon ( int polygonNo, int tag)
	{
		// No range check is made here. The tag is mirrored into m_geometry.
		m_polygon[polygonNo].setTag( tag);
    	m_geometry.setTagPolygon( polygonNo, tag);
	}

	/**
 	 * Clamps the polygon coordinates by the clipping planes
	 * @param polygonNo Id of the geometry entity 
	 * @param outOff	Offset of the first point to form an egde
	 * @param x Array for resulting x coordinates of clamped polygon
	 * @param y Array for resulting y coordinates of clamped polygon
	 * @param z Array for resulting z coordinates of clamped polygon
	 * @param ind Array with vertex indices 
	 * @return returns the number of points in the clamped polygon
	 */
	private int clipPolygon( int polygonNo, int outOff, int[] x, int[] y, int[] z, int[] ind)
	{
		// Clips one edge, the two polygon vertices starting at outOff, against the depth slab
		// m_clipFar <= z <= m_clipNear. A vertex lying exactly on a plane counts as inside. Up to
		// 2 points are written, and 0 when both ends are outside.
		double x2=0., y2=0., z2=0., x1=0., y1=0., z1=0.; 
		int cnt= 0;  // Number of points on this polygon.
		// Starts at 0 so that an outside first vertex emits no crossing point, since there is no
		// earlier inside point to interpolate from.
		int dot= 0;  // Last indicates if in (>0) or out (<0).
		double tspec= 0.; // Holds the next result on t of splitting.
		int ip= 0;
		
		do {
			int iv = m_polygon[polygonNo].m_data[outOff+ip];

			if( m_vertexTrans[iv].m_data[2]<m_clipFar || m_vertexTrans[iv].m_data[2]>m_clipNear ) {
				m_bElemIsClipped = true;
				// Update previous outside value
				x2= m_vertexTrans[iv].m_data[0];
				y2= m_vertexTrans[iv].m_data[1];
				z2= m_vertexTrans[iv].m_data[2];	
				if( dot==1 ) {
					// Switch from inside to outside.
					if( z2<m_clipFar )  tspec = (z1-m_clipFar)/(z1-z2);
					else				tspec = (z1-m_clipNear)/(z1-z2);

					x[cnt] = (int) (tspec*x2+(1.-tspec)*x1);
					y[cnt] = (int) (tspec*y2+(1.-tspec)*y1);
					z[cnt] = (int) (tspec*z2+(1.-tspec)*z1);
					// Crossing points get index -1 because they are not original vertices. Their
					// coordinates are truncated to int.
					ind[cnt] = -1;
					cnt++;
				}
				dot = -1;
			} else {
				// Update previous inside value
				x1= m_vertexTrans[iv].m_data[0];
				y1= m_vertexTrans[iv].m_data[1];
				z1= m_vertexTrans[iv].m_data[2];	

				if( dot==-1 ) {
					// Switch from outide to inside.
					if( z2<m_clipFar )  tspec = (z1-m_clipFar)/(z1-z2);
					else				tspec = (z1-m_clipNear)/(z1-z2);

					x[cnt] = (int) (tspec*x2+(1.-tspec)*x1);
					y[cnt] = (int) (tspec*y2+(1.-tspec)*y1);
					z[cnt] = (int) (tspec*z2+(1.-tspec)*z1);
					ind[cnt] = -1;
					cnt++;
				}

				x[cnt] = m_vertexTrans[iv].m_data[0]; 
				y[cnt] = m_vertexTrans[iv].m_data[1];
				z[cnt] = m_vertexTrans[iv].m_data[2];
				ind[cnt] = iv;
				cnt++;
				dot = 1;
			}
		} while( (++ip<2) );
		return cnt;
	}
	
	/**
	* Internal routine to clip a Primitive to an inside box.
	* @param vd vector with all vertices from prim.
	*/
	private boolean clipPolygon3D( PdVector[] vd, double[] rTeiler, int coord, double n, double f)
	{
		// This is parametric clipping along one coordinate. t solves v0 + t*(v1-v0) = plane, so t
		// = (v0-plane)/(v0-v1). Example: v0=5, v1=-5, n=0 gives t=0.5.
		double teiler = vd[0].m_data[coord] - vd[1].m_data[coord];
		// An edge parallel to the planes leaves rTeiler untouched and returns false.
		if( Math.abs(teiler)<1.e-10 ) {
			return false;
		}
		double tau1= (vd[0].m_data[coord] - n) / teiler;
		double tau2= (vd[0].m_data[coord] - f) / teiler;
		double t;
		if( tau1 > tau2) {
			t = tau1;
			tau1 = tau2;
			tau2 = t;
		}	  
		
		// rTeiler holds [tMin, tMax] and is only ever narrowed, so it can be passed through
		// several coordinates in turn.
		if( tau1> rTeiler[0] ) {
			m_bElemIsClipped = true;
			rTeiler[0] = tau1;
		}
		if( tau2< rTeiler[1] ) { 
			m_bElemIsClipped = true;
			rTeiler[1] = tau2;
		}
		// The flag is only set here, never cleared, so the result also reflects earlier calls
		// until the caller resets it.
		return m_bElemIsClipped;
	}

	//************************************************************************************/
	//***							Constructors								****/
	//***************************************************************			****/

	/**
 	 *	Creates an empty geometry.
	 *	@param dim the dimension.
 	 */
	public PvGeometry( int dim) {
		super( dim);
		// Translated data is always 3D screen coordinates, whatever m_dim is.
		m_dimTrans			= 3;	// Handle arrays for translated data.
		m_dimOfColors		= 3;	// Colors are always 3D for RGB components.
		vtSrc1		= new PdVector( m_dim+1);
		vtSrc		= new PdVector( m_dim);
		vtMod1		= new PdVector( m_dimTrans+1);
		m_vtSrc			= new PdVector( m_dim);
		m_vtMod		= new PdVector( m_dimTrans);
		m_vtTipMod	= new PdVector( m_dimTrans);
		m_vt		= new PdVector( m_dimTrans+1);

		// Set some initial values.
		m_bShowBackface = true;
		m_bShowDepthcue	= true;
		m_bShowEdgeOnce	= true;
		m_bIsClippable	= true;
		// With these bounds no finite z is ever outside, so nothing is clipped until both planes
		// are set.
		m_clipFar		= Double.NEGATIVE_INFINITY; 	// Invalid initial clip planes.
		m_clipNear		= Double.MAX_VALUE; 			// Invalid initial clip planes.

		// Allocate temp fields.
		m_vd			= PdVector.realloc( null,  m_maxDimOfElements,m_dimTrans);
		m_cv			= new int[m_maxDimOfElements][3];
		m_origInd		= new int[m_maxDimOfElements];
		m_tex			= PdVector.realloc( null,  m_maxDimOfElements, 2);

		init();
	}


	/**
	 * Marks an element as free.
	 * @param elemNo Number of element which has to be removed.
	 * @return always null
	 */
	public int[] removeElement( int elemNo)
	{
		if (elemNo < 0 || elemNo > m_numElements-1) {
		PsDebug.error ("index="+elemNo+" out of range", this);
		return null;
		}	
		// Tag 2 only marks the element. The result is always null.
		m_element[elemNo].setTag(2);
		return null;
	} 

	/**
	 * Assigns a color to a certain vertex.
	 * @param vertexNo number of vertex which gets a color.
	 * @param col Pointer to color to be assigned.
	 */
	public boolean setVertexColor( int vertexNo, Color col)
	{
		if( vertexNo<0 || vertexNo>m_numVertices-1 ) {
			PsDebug.error ("index="+vertexNo+" out of range", this);
			return false;
		}
	
		if( col == null ) {
		PsDebug.warning ("missing argument", this);
		return false;
		}
		assureVertexColors();
		m_vertexColor[vertexNo] = col;
		return true;
	} 
	
	/**
	 * Assigns a color to a certain element.
	 * @param elementNo number of element which gets a color.
	 * @param col Pointer to color to be assigned.
	 */
	public boolean setElementColor( int elementNo, Color col)
	{
		if( elementNo<0 || elementNo>m_numElements-1 ) {
			PsDebug.error("index="+elementNo+" out of range", this);
			return false;
		}
				
		if( col == null ) {
			PsDebug.warning ("missing argument", this);
			return false;
		}
		assureElementColors();
		// !!! only holding references assumed !!!
		m_elementColor[elementNo] = col;
		return true;
	} 
	   
	/**
	 * Set colorizing state for group of selected vertices (markes), edges or polygons.
	 * @param vertexNo number of vertex which gets a tag or color and can be controlled
	 * by color menu.
	 * @param tag any possible tag.
	 */
	public boolean setVertexTag( int vertexNo, int tag)
	{
		if( vertexNo<0 || vertexNo>m_numVertices-1 ) {
			PsDebug.error("index="+vertexNo+" out of range", this);
    		return false;
    	}
    	// Tags are limited to 0..31. Unlike setTagPolygon, this one is not forwarded to
    	// m_geometry.
    	if( tag<0 || tag>31) {
    		PsDebug.warning("tag="+tag+" out of range", this);
    		return false;
    	}
		m_vertex[vertexNo].setTag( tag);
		return true;
   	}

    /**
     * Set tag to a element.
     * @param index element index
     * @param tag tag value
     * @return boolean true if operation successful
     */
    public boolean setElementTag(int index, int tag) {
        // Consistency checks.
        if(index < 0 || index > m_numElements-1) {
            PsDebug.error("index="+index+" out of range", this);
            return false;
        }
        // Valid tags are 0 to 31.
        if(tag < 0 || tag >= 32) {
            PsDebug.warning("tag="+tag+" out of range", this);
            return false;
        }
        m_element[index].setTag(tag);
        return true;
    }
    
    /**
     * Set transparency value of geometry.
     * @param alpha transparency value in [0,1], where 1 means opaque
     */
    public void setTransparency(double alpha) {
        // Values within 0.02 of 1 give no alpha bits, and values within 0.02 of 0 give full alpha
        // bits.
        if (Math.abs(1-alpha) < 0.02) m_alpha = 0;
        else if (Math.abs(alpha) < 0.02) m_alpha = 0xff000000;
        else {
            // Example: alpha 0.5 gives 255-127=128, so the high byte is 0x80.
            m_alpha = ((0xff - ((int) (alpha * 255))) & 0xff) << 24;
        }
        m_transparency = (float) alpha;
        
        m_alpha= 0xff000000;
    }
    
    /**
     * Add a vector field, or remove all vector fields if the argument is null.
     * @param userData   object identifying the vector field, null removes all vector fields
     * @return int number of vector fields
     */
    public int setVectorField(Object userData) {
    	int numVecFields= getNumVectorFields();
    	if(userData == null) {
    		setNumVectorFields(0);
    		return 0;
    	}
    	else {
    		// Any non-null argument adds one field; the argument itself is not kept.
    		setNumVectorFields(numVecFields+1);
    	}
        return m_numVectorFields;
    }

    /**
     * Whether to display a vector field.
     * @param fieldIndex index of vector field
     * @param bShow boolean true, if field should be drawn
     */
    public void showVectorField(int fieldIndex, boolean bShow) {
    	super.showVectorField(fieldIndex, bShow);
		// m_bShowVectors is only switched on here. Hiding a field leaves it set, and drawVertex
		// still checks each field's own flag.
		if(bShow) {
			m_bShowVectors= bShow;
		}
    }
    
    /**
     * Set geometry visible or invisible.
     * @param bIsVisible boolean visibility flag (true means visible)
     */
    public void setVisible(boolean bIsVisible) {
        super.setVisible(bIsVisible);
        // The call is forwarded only when the states differ, so the attached geometry is not asked
        // to repeat its current state.
        if(m_geometry != null && m_geometry.isVisible() != bIsVisible)
        	m_geometry.setVisible(bIsVisible);
    }
    
    /**
     * Clear vertex tag in this geometry and in the attached geometry.
     * @param index vertex index
     * @param tag tag value
     */
    public void clearTagVertex(int index, int tag) {
		// Unlike setVisible, this requires m_geometry to be non-null.
		m_vertex[index].clearTag(tag);
		m_geometry.clearTagVertex(index, tag);
    }

    /**
     * Set element tag in this geometry and in the attached geometry.
     * @param index element index
     * @param tag tag value
     */
    public void setTagElement(int index, int tag) {
		// Unlike setElementTag, there is no range check; the index must be valid in both
		// geometries.
		m_element[index].setTag(tag);
		m_geometry.setTagElement(index, tag);
    }

	/**
	 * Draw a vertex onto a 2D graphics context.
	 */
	private void drawVertex(
		Graphics	g,
		int			v
	) 	{
    	// Skip vertices tagged by the visibility test.
    	if(m_vertex[v].hasTag(2)) return;
    	
    	
		// Autoclip drops vertices whose depth exceeds m_autoClip, before any other clipping.
		if(m_bAutoClip && m_vertexTrans[v].m_data[2] > m_autoClip) return;
	
		if(m_bIsClippable) {
			if(m_bEnableClip)
			if(m_vertexTrans[v].m_data[2] < m_clipFar || m_vertexTrans[v].m_data[2] > m_clipNear) return;
			if(m_clipBounds != null) {
				// clip against the bounds of the active subrange in model coordinates
				project(m_vtMod, m_vertex[v], m_modelMatrix, m_ambientMatrix);
				for(int i=0; i < 3; i++) {
					// The 1e-10 tolerance keeps vertices lying exactly on the subrange bounds.
					if(m_vtMod.m_data[i] < m_clipBounds[0].m_data[i] - 1e-10) return;
					if(m_vtMod.m_data[i] > m_clipBounds[1].m_data[i] + 1e-10) return;
				}
			}
		}
		
		if(m_bShowVertexNormals) {
			Color col;
			if(m_bShowDepthcue) col= PdColor.getDimmedColor(m_globalVertexNormalColor, m_heightFac);
			else				col= m_globalVertexNormalColor;
			drawVector_(g, (int)(m_globalVertexNormalSize)*m_offFac,
						   m_vertexTrans[v].m_data[0], m_vertexTrans[v].m_data[1],
						   m_vertexTrans[v].m_data[2], 
					 	   m_vertexNormalTrans[v].m_data[0], m_vertexNormalTrans[v].m_data[1],
					 	   m_vertexNormalTrans[v].m_data[2],
						   m_bShowVertexNormalArrow, col
					  );
		}
		if(m_bShowVectors) {
			for(int i= 0; i < m_numVectorFields; i++) {
				if(!m_bShowVectorField[i] || m_vectorIsElementBased[i]) continue;
					Color col;
					if(m_vector[i][v].hasTag(1)) col= m_globalVertexTagColor;
					else {
						col= m_globalVectorColor[i];
						if(m_bShowVectorColors[i])
							col= m_vectorColor[i][v];
					}

				drawVector_(g, (int)(m_globalVectorSize[i])*m_offFac,
							 m_vertexTrans[v].m_data[0], m_vertexTrans[v].m_data[1],
							 m_vertexTrans[v].m_data[2], 
							 m_vectorTrans[i][v].m_data[0], m_vectorTrans[i][v].m_data[1],
							 m_vectorTrans[i][v].m_data[2], 
							 m_bShowVectorArrow[i], col
					);
		
			}
		}
		
		Color vtxCol  = m_globalVertexColor;
		int   vtxSize;
		if(m_bShowVertexSizes) vtxSize= (int)(m_vertexSize.getEntry(v) * m_offFac);
		else				   vtxSize= (int)(m_globalVertexSize * m_offFac);

		boolean  bExtraVertex= m_bShowTaggedVertices && m_bHasTaggedVertices
							  && m_vertex[v].hasTag(11);
		boolean bMiddledVertex= m_bShowTaggedVertices && m_bHasTaggedVertices
							   && m_vertex[v].hasTag(10);
		boolean bDegeneratedVertex= m_bShowTaggedVertices && m_bHasTaggedVertices
						&& m_vertex[v].hasTag(1);
		// Tagged vertices are drawn even when vertex display is off, enlarged three or two times
		// in the tag color and without depth cueing. Lighting is still applied below.
		if(bExtraVertex || bMiddledVertex) {
			vtxSize *= 3;
			vtxCol   = m_globalVertexTagColor;
		}
		else if(bDegeneratedVertex) {
			vtxSize *= 2;
			vtxCol   = m_globalVertexTagColor;
		}
		else {
			// Only untagged vertices obey m_bShowVertices.
			if(!m_bShowVertices) return;
			if(m_bShowVertexColors && m_vertexColor != null) vtxCol= m_vertexColor[v];
			if(m_bShowDepthcue) vtxCol= PdColor.getDimmedColor(vtxCol, m_heightFac);
		}
		
		// Render the vertex with light.
		if(m_light != null && m_light.length > 0 && m_vertexNormal != null) {
			vtxCol= renderLight(m_vertex[v], vtxCol, m_vertexNormal[v], m_light);
		}

		
		int vx   = m_vertexTrans[v].m_data[0];
		int vy 	 = m_vertexTrans[v].m_data[1];
		// With the z-buffer, a vertex whose center lies a radius or more outside the buffer is
		// skipped. Rows of m_zBuffer are indexed by y.
		if(m_bEnableZBuffer) if(vy <= -vtxSize || vy >= m_zBuffer.length + vtxSize
							|| vx <= -vtxSize || vx >= m_zBuffer[0].length + vtxSize) return;

			if(vtxSize > 0) {
				if(m_bEnableZBuffer) {
					writeCircle(vx, vy, vtxSize, m_pixData, imgWidth, 
								m_zBuffer, vtxCol.getRGB(), m_vertexTrans[v].m_data[2]);
				}
				else {
					g.setColor(vtxCol);
					g.fillOval(vx - vtxSize, vy - vtxSize, 2*vtxSize, 2*vtxSize);
					if(m_bShowVertexOutline) {
						g.setColor(Color.black);
						g.drawOval(vx - vtxSize, vy - vtxSize, 2*vtxSize, 2*vtxSize);
					}
				}
			}
		// Tag 11 vertices are always labelled with their name, or their index if unnamed, even
		// when default labels are off.
		if(bExtraVertex || m_bShowIndices || m_bShowVertexLabels) {
	        String text= m_vertex[v].getName();
	        if(text == null && (bExtraVertex || m_bDefaultLabelEnabled)) text= String.valueOf(v);
			if(text != null) {
					g.setColor(Color.black);	
					drawString(g, text, vx, vy, vtxSize, m_labelAttribute[0].m_data);
			}
		}
	}


	// Clip an element against the near and far planes, returns the number of resulting vertices.
	private int clipElement(
		int			j,
		int			numV,
		int    	[]	px,
		int    	[]	py,
		int    	[]	pz,
		int    	[]	pv,
		PdVector[]	pvt,
		PdVector[]	v,
		int    [][]	p,
		int    [][]	q)
	{
		// Each endpoint is classified by depth: z below m_clipFar is FAR and z above m_clipNear is
		// NEAR, so larger z counts as nearer. Output arrays need room for 2*numV points, since one
		// edge can add two points.
		final int FAR = -2, NEAR = -1, INSIDE = 1;
		int 	status1, status2;
		double  t[]= null;
		int pn= 0;
		int k1, k2, vi1, vi2;
		int [] val;
		double x1,y1,z1,x2,y2,z2;
		double ks1, ks2;
		int 	[]	iar1=null, iar2=null;
		PdVector par1=null, par2=null;
		int nt = 1;
		for(k1=0; k1<numV; k1++) {
			// Edges wrap around, so the last vertex is joined back to the first.
			k2 = (k1+1)%numV;
			vi1 = m_element[j].m_data[k1];
			vi2 = m_element[j].m_data[k2];
			val = m_vertexTrans[vi1].m_data;
			status1 = INSIDE;
			status2 = INSIDE;
			if(val[2] < m_clipFar) status1 = FAR;
			if(val[2] > m_clipNear) status1 = NEAR;
			val = m_vertexTrans[vi2].m_data;
			if(val[2] < m_clipFar) status2 = FAR;
			if(val[2] > m_clipNear) status2 = NEAR;

			// This flag is only ever set here, never cleared.
			if(status1 != INSIDE || status2 != INSIDE) m_bElemIsClipped = true;
			// An edge lying wholly beyond the same plane adds no points.
			if((status1 == FAR && status2 == FAR)
			 ||(status1 == NEAR && status2 == NEAR)) continue;
			// An inside vertex is emitted only as the start of its edge; as the end of an edge it
			// is emitted by the next edge.
			if(status1 == INSIDE) {

				if(k1 < numV) {//only if new vertex is not the one on border
					px[pn] = m_vertexTrans[vi1].m_data[0];
					py[pn] = m_vertexTrans[vi1].m_data[1];
					pz[pn] = m_vertexTrans[vi1].m_data[2];
					if(v != null) pvt[pn].copyArray(v[k1]);
					if(q != null) { 
						for(int k=0; k<3; k++) p[pn][k] = q[k1][k];
					}
					pv[pn++] = vi1;
				}
				if(status2 == INSIDE) continue;
			}
			if(t== null) t = new double[2];
			x1 = m_vertexTrans[vi1].m_data[0];
			y1 = m_vertexTrans[vi1].m_data[1];
			z1 = m_vertexTrans[vi1].m_data[2];
			x2 = m_vertexTrans[vi2].m_data[0];
			y2 = m_vertexTrans[vi2].m_data[1];
			z2 = m_vertexTrans[vi2].m_data[2];
			if(v != null) { par1 = v[k1];
							par2 = v[k2];
			}
			if(q != null) { iar1 = q[k1];
							iar2 = q[k2];
			}

			if((status1 == INSIDE && status2 == FAR) || (status1 == FAR && status2 == INSIDE)) {
				// Parameter along the edge from vertex 1 to vertex 2 where z meets the plane.
				// Example: z1=10, z2=-10, m_clipFar=-5 gives t=0.75, and the new point has z=-5.
				t[0] = (z1 - m_clipFar)/(z1 - z2);//t in (0,1)
				nt = 1;
			}
			else if((status1 == INSIDE && status2 == NEAR) || (status1 == NEAR && status2 == INSIDE)) {
				t[0] = (z1 - m_clipNear)/(z1 - z2);//t in (0,1)
				nt = 1;
			}
			else if(status1 == FAR && status2 == NEAR) {
				t[0] = (z1 - m_clipFar)/(z1 - z2);//t in (0,1)
				t[1] = (z1 - m_clipNear)/(z1 - z2);//t in (0,1)
				nt = 2;
			}
			else if(status1 == NEAR && status2 == FAR) {
				t[0] = (z1 - m_clipNear)/(z1 - z2);//t in (0,1)
				t[1] = (z1 - m_clipFar)/(z1 - z2);//t in (0,1)
				nt = 2;
			}
			for(int it=0; it<nt; it++) {
				ks1 = 1 - t[it];//  ks1 + ks2 = 1
				ks2 = t[it];
				// The int casts truncate toward zero, so points may land one unit inside the exact
				// crossing.
				px[pn] = (int)(ks1 * x1 + ks2 * x2);
				py[pn] = (int)(ks1 * y1 + ks2 * y2);
				pz[pn] = (int)(ks1 * z1 + ks2 * z2);
				if(v != null) {
					pvt[pn].m_data[0] = ks1 * par1.m_data[0] + ks2 * par2.m_data[0];
					pvt[pn].m_data[1] = ks1 * par1.m_data[1] + ks2 * par2.m_data[1];
					if(par1.m_data.length > 2) 
						pvt[pn].m_data[2] = ks1 * par1.m_data[2] + ks2 * par2.m_data[2];
				}
				if(q != null) { 
					for(int k=0; k<3; k++) p[pn][k] = (int) (ks1 * iar1[k] + ks2 * iar2[k]);
				}
				// -1 marks a point created by clipping that has no vertex index of its own.
				pv[pn++] = -1;
			}
		}
		return pn;
	}
	
	
	
	/**
	 * Remove vertex from this geometry and from the attached geometry.
	 */
	protected boolean removeGeometryVertex(int idx) {
		removeVertex(idx);
		m_geometry.removeVertex(idx);
		return true;
	}
	
	/**
	 * Add element with a given vertex index list to this geometry and to the attached geometry.
	 */
	protected int addGeometryElement(PiVector index) {
		int idx;
		int size= index.getSize();
		int type= getType();
		switch(type) {
		// Type 32 accepts polygons of at least 2 vertices and type 33 elements of at least 3. The
		// returned index is the one from the attached geometry.
		case 32:
			if(size < 2) return -1;
			idx= addPolygon(index);
			idx= m_geometry.addPolygon(index);
			break;
		case 33:
			if(size < 3) return -1;
			idx= addElement(index);
			idx= m_geometry.addElement(index);
			break;
		default:
			return -1;
		}
		return idx;
	}
	
	/**
	 * Set vertex normal of given vertex index the coordinates of a given vector.
	 */
	public boolean setVertexNormal(int j, PdVector normal) {
		if(j < 0 || j > m_numVertices-1) {
			PsDebug.error("index="+j+" out of range", this);
			return false;
		}
		if(normal == null) {
			PsDebug.warning("missing argument", this);
			return false;
		}
		// Normals are allocated first so that index j exists before copying.
		assureVertexNormals();
		m_vertexNormal[j].copy(normal);
		return true;
	}
	
	/**
	 * Set element normal of given element index the coordinates of a given vector.
	 */
	public boolean setElementNormal(int j, PdVector normal) {
		if(j < 0 || j > m_numElements-1) {
			PsDebug.error("index="+j+" out of range", this);
			return false;
		}
		if(normal == null) {
			PsDebug.warning("missing argument", this);
			return false;
		}
		// Normals are allocated first so that index j exists before copying.
		assureElementNormals();
		m_elementNormal[j].copy(normal);
		return true;
	}

	/**
	 * Write a pixel without edges included from z-buffer to PixelArray
	 */
	private void writePixel(
		int			x, 
		int			y,
		int			w,
		int			z,
		int 		col
		) {

		int hgt= m_zBuffer.length;
		if(x >= 0 && x < w && y >= 0 && y < hgt-1) {
			int off = x+y*w;
			// A hidden pixel is still blended into the existing one when transparency is on, but
			// the stored depth is left unchanged.
			if(m_zBuffer[y][x] > z - m_zTolVertex) {
				if(m_bShowTransparency) m_pixData[off]= drawPixel(m_pixData[off], col, m_transparency, m_alpha);
				return;
			}
			if(m_bShowTransparency) col= drawPixel(m_pixData[off], col, m_transparency, m_alpha);
			m_pixData[off]= col;
			// The stored depth carries the same m_zTolVertex shift as the test above.
			m_zBuffer[y][x]= z - m_zTolVertex;
		}
	}
	
	// - - - - - - - - - - - - - - - - -  
	/**
	 * Clear Image to draw Strings on it.
	 */
	protected void clearImageString(Color c) {

		// Does nothing until the string image graphics exists.
		if(m_gImageString == null) return;
		
		m_gImageString.setColor(Color.white);
		m_gImageString.fillRect(0, 0, m_widthString, m_heightString);
		m_gImageString.setColor(c);
	}

	/**
	 * Draw an Element normal onto a 2D graphics context.
	 */
	private void drawElementNormal(
		Graphics	g,
		int			j,
		int			numV,
		int []		vi,
		int []		px,
		int []		py) {


		// The center is computed in transformed coordinates into a reused buffer.
		getElementCenter(m_elemCenterTrans, m_element[j].m_data, m_vertexTrans, m_dimTrans);

		Color col;
		if(m_bShowDepthcue) col= PdColor.getDimmedColor(m_globalElementNormalColor, m_heightFac);
		else				col= m_globalElementNormalColor;

		drawVector_(g, (int)(m_globalElementNormalSize)*m_offFac,
					m_elemCenterTrans.m_data[0], m_elemCenterTrans.m_data[1],
					m_elemCenterTrans.m_data[2],
					m_elementNormalTrans[j].m_data[0], m_elementNormalTrans[j].m_data[1],
					m_elementNormalTrans[j].m_data[2],
					m_bShowElementNormalArrow, col
		);
	}

    /**
     * Write a pixel with edges included from z-buffer to PixelArray
     */
    private void writePixel( 
    	int 		x,
        int 		y,
        int 		[]pixData,
        int			w,
        int 		[][]zBuffer,
       	int 		pixelIn,
        float 		z) {
 
		// The last row is never written, so valid rows run from 0 to length-2.
		if(y < 0 || y >= zBuffer.length-1) return;//-1 for painting with zbuffer
		if(x < 0 || x >= zBuffer[0].length) return;
		// Depth test: the pixel is skipped when z minus m_zTol is below the stored depth. The same
		// shift is stored below, so both sides of the test are shifted depths.
		if((int)z - m_zTol < zBuffer[y][x]) return;//set no element if a vertex is in front
		    	
		int pixel= pixelIn;
		if(m_bShowDepthcue && m_bDepthcueEdge) {
			float factor= m_heightFac;
			if(!m_bUse_m_heightFac) {// then z must not be the propper model Range.
				// Without the precalculated factor, depth is scaled to the scene z range and
				// clamped to [0,1]. Example: zMin=0, zMax=1000, z=250 gives 0.25, and a red value
				// of 255 becomes 63+150=213 with m_grey at 200.
				factor = z - m_scene.m_zMin;
				int rng= m_scene.m_zMax - m_scene.m_zMin;
				if(rng != 0) factor /= rng;
				if(factor < 0) factor = 0;
				else if(factor > 1) factor = 1;
			}
			int gr,gg,gb;
			gr= (int) (((pixel >> 16) & 0xff) * factor) ;
			gg= (int) (((pixel >> 8) & 0xff) * factor) ;
			gb= (int) ((pixel & 0xff) * factor) ;
			int dr= (int) (m_grey * (1-factor));
			// The channels are rebuilt without alpha bits, which the OR below restores. Each
			// channel is at most 255*f+200*(1-f), so it never exceeds 255.
			pixel = ((gr+dr)<<16) | ((gg+dr)<<8) | (gb+dr);
		}
		pixel |= m_alpha;
		if(m_bShowTransparency) {
			int off = x + y*w;
			pixel= drawPixel(pixData[off], pixel, m_transparency, m_alpha);
		}
		pixData[x + y*w] = pixel;
		zBuffer[y][x] = (int) z - m_zTol;
	}
	
	/**
	 * Update list of unused vertices and return number of unused vertices.
	 * @return int number of unused vertices
	 */
	protected int updateUnusedVertices() {
		// Referenced vertices get this marker; unreferenced ones keep 0.
		int used= -1;
		// The list is resized and zeroed on every call, so only the first m_numUnusedVertices
		// entries are meaningful afterwards.
		m_unusedVertex.setSize(m_numVertices);
		m_unusedVertex.setConstant(0);

		int [] vi= m_unusedVertex.m_data;
		for(int j=0; j<m_numElements; j++) {
			for(int i= m_element[j].m_data.length-1; i>=0; i--)
				vi[m_element[j].m_data[i]]= used;
		}
		for(int j=0; j<m_numPolygons; j++) {
			for(int i= m_polygon[j].m_data.length-1; i>=0; i--)
				vi[m_polygon[j].m_data[i]]= used;
		}
		// Collect vertices not used.
		int num= 0;
		for(int i=0; i<m_numVertices; i++) {
			// Compaction runs in place: num never exceeds i, so only entries already read are
			// overwritten. Example: 4 vertices with only 1 and 3 used leaves 0,2 at the front and
			// returns 2.
			if(vi[i] != used) vi[num++]= i;
		}
		m_numUnusedVertices= num;
		return m_numUnusedVertices;
	}


	/**
	 * Update temporary that depend on zoom factor.
	 * @param	factor	new zoom factor.
	 */
	protected void setOffFac(int factor){
		// Fonts are rebuilt only when the effective factor (factor*PS_ZOOM) changes. String sizes
		// scale by factor alone, so factor 2 gives a 100x40 string.
		if(m_offFac != factor*PS_ZOOM) createFonts(factor);
		m_offFac 		= factor*PS_ZOOM;
		m_widthString   = factor*m_defWidthString;
		m_heightString  = factor*m_defHeightString;
		createImageString();
	}
	
	/**
	 * Set quality/property in this geometry and in the original geometry.
	 * Unknown keys issue a warning.
	 * @param key		quality/property key that changed.
	 * @param value		new value of flag.
	 */
	public void setStateFromDisplay(int key, boolean value){
		if (m_geometry == null) return;
		switch(key){
		// Only key 50 passes silently. Every other key logs a warning but is still applied to both
		// geometries.
		case 50: break;
		default: PsDebug.warning("invalid key = "+key);
		}
		// set state in this geometry.
		setState(key, value);
		// set state in original geometry.
		m_geometry.setState(key, value);
	}

	/**
	 * Draw a z-Buffered scanline.
	 * @param pix_data		array of pixels to be filled.
	 * @param offset		width of a pixel row in the pixel buffer.
	 * @param loc_x2		x coordinate of first end point.
	 * @param curr_y		y coordinate of current scanline.
	 * @param z2			z-value of first end point.
	 * @param loc_x1		x coordinate of second end point.
	 * @param y1			y coordinate of second end point.
	 * @param z1			z-value of second end point.
	 * @param cd1			color of first end point.
	 * @param cd2			color of second end point.
	 * @param pos2			texture position of first end point.
	 * @param pos1			texture position of second end point.
	 * @param zbuf			depth buffer map
	 * @param dx2			offset at start	(for clipping segments)
	 * @param dx1			offset at end	(for clipping segments)
	 */

	private void drawScanLine(
		int[]			pix_data,
		int				offset,
		int				loc_x2,
		int		 		curr_y, 
		int				z2,
		int				loc_x1, 
		int				y1, 
		int				z1,
		float[]		cd1,
		float[]		cd2,
		double[]	pos2,
		double[]	pos1,
		int[][]		zbuf,
		int				dx2,
		int				dx1)
	{
		int				temp;
		int				x_diff, i;
		int				x_end;
		float   	z_diff, du_f,dv_f,dw_f;
		int				riF=0, giF=0, biF=0;	
		int 			stencil=0;
		float u = 0.f;
		float v = 0.f;
		float w = 0.f;
		float du = 0.f;
		float dv = 0.f;
		float dw = 0.f;
		float	zCurr;
		int	xCurr;
		int indCurr;
		// Check whether it is within current bounds.

		if( curr_y < 0 || curr_y >= m_dispSize.height) return;
		// Index of the first pixel of this row; offset is the row width, so row 3 of a 640-wide
		// buffer starts at 1920.
		int off = curr_y*offset;
		
		x_diff = loc_x1 - loc_x2;
		// The span is always walked left to right. Starting from loc_x1 swaps dx2 and dx1 so the
		// start and end trims stay attached to the correct screen side.
		if( x_diff >= 0 )		// start at loc_x2
		{
			indCurr = off+loc_x2;
			u = (float)pos2[0]; v = (float)pos2[1];
			w = (float)pos2[2]; zCurr = z2+0.5F; xCurr = loc_x2;
		   if(m_bShowSmoothShading) for ( i = 0; i<3;i++)  cd[i] = cd1[i];
		}
		else						 // start at loc_x1
		{
			indCurr = off+loc_x1;
			u = (float)pos1[0]; v = (float)pos1[1];
			w = (float)pos1[2]; zCurr = z1+0.5F; xCurr = loc_x1;
			temp = dx2; dx2 = dx1; dx1 = temp;
		   if(m_bShowSmoothShading) for ( i = 0; i<3;i++) cd[i] = cd2[i];
		}

		// compute difference
		if ( x_diff != 0)
		{
			// Dividing by the signed x_diff makes the step point from the chosen start towards the
			// other end in both directions. For example, pos2[0]=10 at x=8 and pos1[0]=4 at x=2
			// gives x_diff=-6 and du=+1 while walking right from x=2.
			du = (float)( pos1[0] - pos2[0]) / x_diff;
			dv = (float)( pos1[1] - pos2[1]) / x_diff;
			dw = (float)( pos1[2] - pos2[2]) / x_diff;
			z_diff = (float)(z1 - z2) / x_diff;
		   if(m_bShowSmoothShading) for ( i = 0; i<3;i++) {
		                            cd_inc[i] = (cd2[i]-cd1[i])/ x_diff;
		                        		}
			// From here on x_diff is the pixel count minus one.
			if( x_diff < 0 ) x_diff = -x_diff;
		}
		else { 
				z_diff = 0;
				if(m_bShowSmoothShading) for ( i = 0; i<3; i++) cd_inc[i] = 0;
				du = dv = dw = 0;
		}

		// The loop runs x_end+1 times. A span from x=3 to x=7 with dx1=0 fills 5 pixels. dx1
		// lengthens or shortens the end, and dx2 drops leading pixels below.
		x_end = x_diff+dx1;
		// Half steps are passed to the texture filter as the footprint of one pixel.
		du_f = du/2; dv_f = dv/2; dw_f = dw/2;
		if(dx2 > 0) {
			// Skipped leading pixels still advance every interpolant, so the first drawn pixel
			// gets its true depth, texture and color.
			for(i=0;i<dx2;i++) {
				++indCurr; ++xCurr;
				u += du; v+= dv; w += dw; zCurr += z_diff;
				if(m_bShowSmoothShading) for(int ii = 0; ii<3; ii++)
															cd[ii] += cd_inc[ii];
			}
			x_end = x_end-dx2;
		}
		 
		while( x_end >= 0 )
		{ --x_end;
			// Off-screen pixels are not written but still advance the interpolants for the same
			// reason.
			if( xCurr < 0 || xCurr >= m_dispSize.width ) { 
										++indCurr;
										u += du; v+= dv;w += dw; zCurr += z_diff;
								     ++xCurr;
										if(m_bShowSmoothShading) 
												for(i=0;i<3;i++)  cd[i] += cd_inc[i];
										 continue;
								}	

			if( zbuf != null)
			{
				
				// A larger z counts as nearer. A pixel within m_zTol of the stored depth is
				// treated as covered. A covered pixel whose alpha byte equals m_colMark belongs to
				// an already drawn edge, and only its alpha is restored or blended.
				if( zbuf[curr_y][xCurr] >= (int)zCurr-m_zTol) { // covered by previously drawn pixel
					if( ( (pix_data[indCurr]>>24) & 0xff) == m_colMark)
					{		// overdraw previous drawn line
						if( m_bShowCurrEdge && m_bShowTransparency &&
							zbuf[curr_y][xCurr] < (int)zCurr+m_zTol)// edge in transparent surface
							pix_data[indCurr] = drawPixel(pix_data[indCurr],
										m_currEdgeCol,m_transparency,m_alpha);
						else	pix_data[indCurr] = m_alpha | (0xffffff & pix_data[indCurr]); 
					}
					++indCurr; ++xCurr;
					u += du; v+= dv; w += dw; zCurr += z_diff;
					if(m_bShowSmoothShading) { 
					for( i = 0; i<3; i++) cd[i] += cd_inc[i];
				}
					 continue;
						
				}

				// Depth is stored only for pixels that pass the test.
				zbuf[curr_y][xCurr] = (int)zCurr;
			}

			if( m_bShowCurrEdge && ( (pix_data[indCurr]>>24) & 0xff) == m_colMark) {		// overdraw previous drawn line with edge
				if(m_bShowTransparency) 	pix_data[indCurr] = 
				  	drawPixel(pix_data[indCurr],m_currEdgeCol,m_transparency, m_alpha);
				else pix_data[indCurr] = (m_currEdgeCol);
			}  // end drawing edges
			else 
			if( m_bShowCurrElement) {		// element
				if( ( m_texturePix != null &&  (m_bShowVertexTexture || m_bShowElementTexture) && 
					 !m_bDrawingEdge) )
				{
					// Wraps texture coordinates into 0..size-1. For example, u=-3 with width 64
					// becomes 61. The size>0 guard keeps the loop from running forever.
					if (u    < 0 && m_textureWidth > 0) while (u    < 0){u   += m_textureWidth;};
					if (u   >= m_textureWidth)		u   %= m_textureWidth;
					if (v    < 0 && m_textureHeight > 0) while (v    < 0){v   += m_textureHeight;};
					if (v   >= m_textureHeight)		v   %= m_textureHeight;
					// Texture rows are stored top-down, so v=0 addresses the last row. With width
					// 8 and height 4, u=2 and v=0 give index 3*8+2=26.
					int index = ((m_textureHeight -(int)v -1)*m_textureWidth + (int)u);
					if(index >= 0 && index < m_texturePix.length) {

				 	  if( m_filterType != 0)
				  	  stencil = getTexStencil(m_texturePix, index, u, v, w,
										du_f, dv_f, dw_f);
						 else stencil = m_texturePix[index];
						// In blending mode 1, a texel with alpha below 255 is mixed with the
						// shaded or element color, weighted by (255-alpha)/255.
						if(m_blendingMode == 1) {  
						int alpha = (stencil>>24)&0xff;
						if(alpha != 255) { 
						int dc;
						if(m_bShowSmoothShading) {
							riF = (int) cd[0];
							giF = (int) cd[1];
							biF = (int) cd[2];
							dc = riF << 16 | giF << 8 | biF;
						}  else dc = m_currElementCol;
						  stencil =
							drawPixel(dc,stencil,(255.f-alpha)/255.f,m_alpha);
											}
										 }

					}
					else stencil = m_currElementCol;
			} else 
			if(m_bShowSmoothShading) {
				riF = (int) cd[0];
				giF = (int) cd[1];
				biF = (int) cd[2];
				stencil = (255 << 24) | riF << 16 | giF << 8 | biF;
										} else stencil = m_currElementCol;

		// Only a stencil with alpha 0xff is written to the pixel buffer. The depth value above has
		// already been stored either way.
		int alpha = (stencil>>24)&0xff;
		if(m_bShowDepthcue) {   
			if(!m_bDrawingEdge || (m_bDrawingEdge && m_bDepthcueEdge)) {
			  // The interpolated third texture coordinate serves as the depth-cue factor, clamped
			  // to 0..1.
			  float zz = w;		// from triangle interpolation
				if(zz < 0) zz = 0;
				else if(zz > 1) zz = 1;
				riF = (int) (zz * (stencil>>16& 0xff));
				giF = (int) (zz * ((stencil>>8) &0xff));
				biF = (int) (zz * ( stencil&0xff));
				if(m_bDrawingEdge && m_bDepthcueEdge) { 
					// Depth-cued edges fade towards grey. With zz=0.5 and m_grey=200, each channel
					// is halved and then raised by 100.
					int grD = (int)(m_grey*(1.f-zz));
					riF += grD;
					giF += grD; 
					biF += grD; 
				}
				stencil = alpha<<24|(riF<<16)|(giF<<8)|biF;
			}  // end !EdgeDraw || (EdgeDraw && EdgeDepthcue)
		} // end ShowDepthcue
		if( alpha == 0xff) {
			if(m_bShowTransparency)
				stencil =
					drawPixel(pix_data[indCurr],stencil,m_transparency, m_alpha);
			pix_data[indCurr] = stencil;
		}
		} // end drawing element
		else if( ( (pix_data[indCurr]>>24) & 0xff) == m_colMark) {
			pix_data[indCurr] = m_alpha | (0xffffff & pix_data[indCurr]); 
		}
		   ++indCurr;
		   ++xCurr;
		  u += du; v+= dv; w += dw; zCurr += z_diff;
		  if(m_bShowSmoothShading) {
			  for ( i = 0; i<3; i++) cd[i] += cd_inc[i];
													 }
		} // end while
	}	// end method drawScanLine

	private void drawVector_(Graphics g, int rad,
									int xa, int ya, int za, int xb, int yb, int zb, 
									boolean bTip, Color col)
	{
		drawVector_(g,rad,xa,ya,za,xb,yb,zb,true,bTip,col); 
	}

	private void drawVector_(Graphics g, int rad,
									int xa, int ya, int za, int xb, int yb, int zb, 
									boolean nz,  boolean bTip, Color col)
	{
		// Vectors are drawn without smooth shading or depth cue. These flags and m_zTolLine are
		// restored afterwards so element drawing is unaffected.
		int tem = m_zTolLine;
		boolean sm = m_bShowSmoothShading;
		boolean dc = m_bShowDepthcue;
		m_bShowSmoothShading = false;
		m_bShowDepthcue = false;
		drawLine(g,rad,xa,ya,za,xb,yb,zb,col);
		if( bTip ) drawVectorTip(g,rad, xa,ya,za,xb,yb,zb,nz,col);
		else {
				// Without a tip, the end is marked by a filled circle of half the radius, drawn
				// with the vertex outline suppressed.
				boolean os = m_bShowVertexOutline;
				m_bShowVertexOutline = false;
				int d;
				d = col.getRGB();
				writeCircle (xb, yb, rad>>1, m_pixData, imgWidth,
                                    m_zBuffer, d,zb);
				m_bShowVertexOutline = os;
				}
		m_zTolLine = tem;
		m_bShowDepthcue = dc;
		m_bShowSmoothShading = sm;
	}
	private Color getEdgeColor_(int index){

		Color tempColor;
		// compute the edge color.
		if( m_bShowTaggedEdges && m_bHasTaggedEdges && m_element[index].hasTag(1) ){
			tempColor = m_globalEdgeTagColor;
		}
		else{
			if ( m_bShowEdgeColors){
			if( m_bShowEdgeColorFromElements && m_elementColor != null){
				tempColor = m_elementColor[index];
			}
			else if ( !m_bShowEdgeColorFromElements && m_vertexColor != null){
				tempColor = m_vertexColor[m_element[index].m_data[0]];
			}
			else tempColor = m_globalEdgeColor;
			}
			else  tempColor = m_globalEdgeColor;
			// Dimming is applied only when elements are hidden and no z-buffer is used.
			if( m_bShowDepthcue && !m_bShowElements && (!m_bEnableZBuffer)) 
					tempColor = PdColor.getDimmedColor(tempColor,m_heightFac,m_grey*(1.-m_heightFac));
		}
		return tempColor;
	}
	/**
	 * Untag all elements that have at least one vertex in given area, default is tag 1.
	 * @param bounds  	bounds of area to be picked.
	 */
	protected void untagElements(Rectangle bounds){

		int numEl	= getNumElements();
		int size;
		if (numEl == 0) return;

		// loop through all elements and search for tag.
		for (int i=0; i<numEl; i++){
			if ( m_element[i].hasTag(1) ){
				// loop vertices and check position. If one vertex position matches, untag the element.
				size = m_element[i].getSize();
				for (int k=0; k<size; k++){
					int index = m_element[i].m_data[k];
					// Relies on m_vertexTrans holding the current screen positions. One vertex
					// inside bounds is enough to clear tag 1 here and in m_geometry.
					if ( bounds.contains( m_vertexTrans[index].m_data[0],
										  m_vertexTrans[index].m_data[1]) ){
						m_element[i].clearTag(1);
						m_geometry.clearTagElement(i,1);
						break;
					}
				}
			}
		}
	}

	public boolean setVectorList( int index, PdVector vecList[] ) {
	  setVectors( index,vecList );
	  return ( true );
	}
	public boolean	hasTagPolygon( int index, int tag){

		return m_polygon[index].hasTag(tag);
	}
	
	/**
	 * add polygon vertices to this geometry.
	 * @param vertices	vertex indices of the polygon.
	 * @return index of added polygon in list.
	 */
	public int addPolygon(PiVector vertices){

		// Increase polygon list.
		setNumPolygons(m_numPolygons+1);
		
		// Copy new polygon to private polygon list.
		m_polygon[m_numPolygons-1].setSize( vertices.getSize());
		m_polygon[m_numPolygons-1].copy( vertices);
		// Compute number of polygon edges.
		computeNumPolygonEdges();

		// return index position of new polygon.
		return m_numPolygons-1;
	}
	/**
	 * Enable or disable clip bounds.
	 */
	protected void setEnabledClipBounds(boolean bFlag) {
		if(!bFlag) {
			 		m_clipBounds = null;
					m_tPos = null;
			return;
		}
		// Slot 0 holds the lower and slot 1 the upper clip corner, as used by project.
		m_clipBounds = PdVector.realloc(null,2,m_dimTrans);
				m_tPos = new double[2];
	}

	protected int getZMin() { return m_zMin; }
														
	private void drawElementBnd(Graphics g, int index, int size, int[] xp, int[] yp, int[] zp) {
			// Boundary drawing needs a neighbour for every side of the element.
			if(!m_bHasNeighbours || 
				 m_neighbour[index].m_data.length < size) return;
			if( m_bEnableClip && m_bElemIsClipped) return;
			Color col;
			if( m_bShowSmoothShading)  {
				// The per-vertex colors are saved so they can be replaced by the boundary color
				// and restored at the end. cvTmp holds m_maxDimOfElements slots.
				for (int i = 0; i< size; i++) cvTmp[i] = m_cv[i];
			}
			for (int i = 0; i<size; i++) {
					// A neighbour of -1 marks a boundary side. Slot i is the side from vertex i+1
					// to i+2, so a triangle with neighbour[0]==-1 draws vertex 1 to 2.
					if( m_neighbour[index].m_data[i] == -1) {
						int i_next = (i+1)%size;
				int i_nxt = (i_next+1)%size;
				col = m_globalBndColor; 
				if( m_bDepthcueEdge) col = PdColor.getDimmedColor(col,m_heightFac,m_grey*(1.-m_heightFac));
				if( m_bShowSmoothShading)  {
																		int d;
																		d = col.getRGB();
																		cvTmpOne[0] = (d >> 16) & 0xff;
																		cvTmpOne[1] = (d >>  8) & 0xff;
																		cvTmpOne[2] = d & 0xff;
																		// All four color slots are overwritten with the
																		// single boundary color.
																		m_cv[0] = cvTmpOne;  m_cv[1] = cvTmpOne; 
																		m_cv[2] = cvTmpOne; m_cv[3] = cvTmpOne;
													 }
				drawLine( g, ( (int) m_globalBndSize)* m_offFac ,
								xp[i_next], yp[i_next], zp[i_next],
								xp[i_nxt], yp[i_nxt], zp[i_nxt],
				  		col);
		 }
		}
				if( m_bShowSmoothShading)  {
														for (int i = 0; i< size; i++) m_cv[i] = cvTmp[i];
				}
	}
  private void project( PiVector xp, PdVector p, PdMatrix vt) {
					int ind;
					if(m_position == null) { 
							// Clamping writes into p itself, so the caller's vector is changed.
							if(m_bIsClippable) {		// clip it
							if( m_clipBounds!= null) {
							for (int i= 0; i< 3; i++) {
								if(p.m_data[i] < m_clipBounds[0].m_data[i]) 
									 p.m_data[i] = m_clipBounds[0].m_data[i];
								if(p.m_data[i] > m_clipBounds[1].m_data[i]) 
									 p.m_data[i] = m_clipBounds[1].m_data[i];
							}
							}
					}
						
						if(m_bPerspectivity) {
							// h is the homogeneous weight. x and y are divided by it only when
							// |h|>1e-8. z is never divided.
							double h = vt.m_data[3][3];
							for(int i = 0; i< 3 ; i++)
							 h += vt.m_data[3][i] * 
																  p.m_data[i];
							boolean bDiv = (Math.abs(h) > 1.e-8);
							int k;
							double val;
							for(int i = 0; i<  3; i++) {
									val = vt.m_data[i][3];
									for( k = 0; k<  3; k++) 
								 		val += vt.m_data[i][k] * p.m_data[k];
									if( (i < 2) && bDiv) {
										if( PS_ZOOM != 1) val *= PS_ZOOM;
									 		// Adding 0.3 before the int cast biases truncation
									 		// slightly upwards, e.g. 4.75 becomes 5 and 4.6 stays
									 		// 4.
									 		xp.m_data[i] = (int) ( val/h +0.3);
									}
									else xp.m_data[i] = (int) (val + 0.3);
								}
								} else {
									for( int i = 0; i<  3; i++) {
										double val = vt.m_data[i][3];
										for(int k = 0; k<  3; k++) 
								 			val += vt.m_data[i][k] * p.m_data[k];
											xp.m_data[i] = (int) (val + 0.3);
									}
								} 
		}	else {
					// Used only when m_position is set, and this branch skips clipping.
					// Coordinates are scaled by the inverse length of the view direction row, and
					// the translation terms cancel out.
					int zoom = PS_ZOOM;
					double length = PdVector.length(3, m_viewMat.m_data[2]);	// view vector
					// Fixed screen offsets. For a 500x400 display at zoom 1, x is shifted by 50
					// and y by 350.
					int width = zoom*m_dispSize.width/10;
					int height = zoom*m_dispSize.height -width;
					double val, val0, val1;
					val0 = vt.m_data[0][3]; val1 = vt.m_data[1][3];
					ind = 0;
					val =vt.m_data[ind][3];
					for(int i = 0; i< 3; i++) {
						val +=(vt.m_data[ind][i] * 
										p.m_data[i]/length); }
					xp.m_data[ind++] = (int)(val + (double)width - val0 +0.3); // compute x coordinate
					val = vt.m_data[1][3];
					for(int i = 0; i< 3; i++) {
						val +=(vt.m_data[1][i] * 
											p.m_data[i]/length);}
					ind = 1;
					xp.m_data[ind++] = (int)(val + (double)height - val1+0.3);	// compute y coordinate
					val = vt.m_data[2][3];
					for(int i = 0; i< 3; i++) val +=(vt.m_data[2][i] * 
								p.m_data[i]/length);
					xp.m_data[2] = (int)(val +0.3);		// compute z coordinate
				}
			}

/**
 * Project a vertex, the result is stored in the first argument.
 *
 */
private void project(PdVector vertex1, PdVector vertex, PdMatrix matrix, PdMatrix RT)	{

	PdMatrix	W = matrix;
	double	length;

    if (RT!=null)	{	// center geom in viewing direction, rotate

		vtSrc1.copyArray(vertex);
		// With m_position unset, the homogeneous entry is 1, so RT's translation applies.
		// Otherwise it is 0, which transforms a direction only.
		if (m_position == null) {
		    vtSrc1.m_data[m_dim] = 1.0;
		    vtSrc1.leftMultMatrix(RT);
		} else {
		    if (vtSrc1.getSize() != RT.getSize())
				vtSrc1.setSize(RT.getSize());
			// The norm of RT's first row undoes the scaling of RT, so transformed directions keep
			// their length.
			length = PdVector.length( m_dim, RT.m_data[0]);
		    vtSrc1.m_data[m_dim] = 0.0;
		    vtSrc1.leftMultMatrix(RT);
		    vtSrc1.multScalar( 1. / length);
		}
		vtSrc1.m_data[m_dim] = 0.0;
    }

    // Ambient projections are applied only to positions, never to directions.
    if (m_position == null && m_ambientProj!=0)	{
		if (RT != null) vtSrc.copyArray(vtSrc1); else vtSrc.copyArray(vertex);

		if (
			m_ambientSpace==9 ||
			m_ambientSpace==6 ||
			m_ambientSpace==3 ||
			m_ambientSpace==1 ||
			m_ambientSpace==2 ||
			m_ambientSpace==4 ||
			m_ambientSpace==7 ||
			m_ambientSpace==10) {
			if (m_ambientProj==1)
				PuProj.stereographic( vtSrc, vtSrc);
			else
				PsDebug.warning("unknown projection type");
		} else if ( m_ambientSpace==5 ||
					m_ambientSpace==8 ||
					m_ambientSpace==11) {
    			if (m_ambientProj==2)
    				PuProj.lorentz2Klein( vtSrc, vtSrc);
    			else if (m_ambientProj==1)
    				PuProj.lorentz2Poincare( vtSrc, vtSrc);
    			else if (m_ambientProj==3)
    				PuProj.lorentz2Uhm( vtSrc, vtSrc);
    			else
    				PsDebug.warning("unknown projection type");
		} else PsDebug.warning("unknown ambient space");

		vtMod1.copyArray(vtSrc);

		// This clears every entry from index m_dim-1 up to m_dimTrans-1 after the projection.
		for (int i = m_dim-1; i<m_dimTrans; i++) vtMod1.m_data[i] = 0;

    } else if (RT != null) vtMod1.copyArray(vtSrc1); else vtMod1.copyArray(vertex);

    if (W != null)	{	// transform screen according to W matrix
    	vtMod1.m_data[m_dimTrans]=1.0;
		if (m_position == null) vtMod1.leftMultMatrix(W);
		else {
			// As with RT, the direction is divided by the norm of row m_dimTrans-1 of W to remove
			// W's scaling.
			length = PdVector.length( m_dimTrans, W.m_data[m_dimTrans-1]);
		    vtMod1.m_data[m_dimTrans] = 0.0;
			vtMod1.leftMultMatrix(W);
			vtMod1.multScalar( 1. / length);
		}
    }
    vertex1.copyArray(vtMod1);
}

/**
 * Discretize a 2D boundary line.
 * @return -1 if error occurs, otherwise current index.
 */
private int discretizeBndEdge(
    int x, int y, int z, int xend, int yend, int zend,	// beginning and end of edge
    int cv[], int cvend[],									// colors at beginning and end
    float[][] cdata,										// point colors
	PdVector pv, PdVector pvend,								// start and end point
    PiVector[] pdata,                     	                // the data to map to
    PdVector[] wpdata,                     	                // the data to map to
    int posindex,											// where to write first pixel in array
    boolean	endflagVisible, boolean bNNW, boolean bNSE, boolean bNW,// Edge visibility.
    int		realdirection,									// the actual direction of line drawing
    int[]	pixarray,										// pixel array
	int		width)
{
    int		start = posindex;
	int		dx, dy;
	float	dz;
    float	X0, Y0, Z;
    float	zr;
    
	if (m_bShowSmoothShading) {
		for (int i=0; i<3; i++)	{
		    cd[i] = cv[i] + 0.5f;
		    cd_inc[i] = cvend[i] - cv[i];
		}
	}
	dx = xend - x; dy = yend - y;
	dz = zend - z;
	zr = z;
    X0 = (float)(pv.m_data[0]) + 0.5f;
    Y0 = (float)(pv.m_data[1]) + 0.5f;
    Z = (float)(pv.m_data[2]);
	int addLine = 1;
    int addCol  = 1;

    if (dx < 0) {addCol = -1; dx = -dx;}
	if (dy < 0) {addLine = -1; dy = -dy;}
	int dl = dx + dx;
	int dc = dy + dy;

	// got everything I needed : start discretizing
	int length = pixarray.length;
	int pixel;
	// m_bndIdentifier.m_data[0] holds the count of marked boundary pixels, and their pixel indices
	// follow from slot 1. The count is read here and written back once the edge is done.
	int pi = m_bndIdentifier.m_data[0];
	// mask off alpha bits of current pixel
    int pixelAlphaMask = 0x00FFFFFF;

	if (dx > dy) {	// hi axis is x coordinate
		// Bresenham decision value 2*dy-dx. For dx=5, dy=2: d=-1, incU=4, incD=-6.
		int d = dc - dx;
		if (posindex + dx >=  wpdata.length)		{
			return -1;
		}
		if (dx == 0)	{	// degenerate line, just one point
			m_bndIdentifier.m_data[0] = pi;
			return posindex;
		}
		// calculate discretization increments
		float incx = (float)(pvend.m_data[0] - pv.m_data[0]) / (float)dx;
		float incy = (float)(pvend.m_data[1] - pv.m_data[1]) / (float)dx;
		float incz = (float)(pvend.m_data[2] - pv.m_data[2]) / (float)dx;
		if (m_bShowSmoothShading) {
			for (int i=0; i<3; i++) cd_inc[i] /= (float)dx;
		}
		float incR = dz / (float)dx;
		int incD = dc - dl;
		int incU = dc;
		// write beginning point
		wpdata[posindex].m_data[0] = X0;
		wpdata[posindex].m_data[1] = Y0;
		wpdata[posindex].m_data[2] = Z;
		pdata[posindex].m_data[0] = x;
		pdata[posindex].m_data[1] = y;
		pdata[posindex].m_data[2] = (int)zr;
		// save starting color if nec.
		if (m_bShowSmoothShading) {
			for (int i=0; i<3; i++) cdata[posindex][i] = cd[i];
		}
		// Mark current edge pixel in the alpha bits of the pixel array.
		if (m_bShowCurrEdge && (x>=0) && (x<width))	{
			pixel = y*width + x;
			if ((pixel>=0) && (pixel<length)) {
				// Replaces only the alpha byte with m_colMark and keeps the RGB bits. Boundary
				// pixels can then be found later by their alpha value.
				pixarray[pixel] = (m_colMark<<24) | (pixarray[pixel] & pixelAlphaMask);
				m_bndIdentifier.m_data[++pi] = pixel;
			}
		}
		posindex++;
		// This chooses whether a diagonal step stores the first pixel of the new row or the last
		// pixel of the old row, depending on the vertical direction and the edge flags.
		boolean corr = ((bNNW==true && addLine == -1) || (bNSE==true && addLine == 1))? true : false;
		// Points are stored only on diagonal steps, so each row the edge crosses gets one entry.
		// Pure x steps just advance the interpolants.
		while( (x!=xend) ) {// next point (the u direction)
			if (d<=0) {
				X0 += incx; Y0 += incy; Z += incz; d += incU;
				x += addCol; zr += incR;
				// incremental color interpolation...
				if (m_bShowSmoothShading) {
					for (int i=0; i<3; i++) cd[i]+= cd_inc[i];
				}

			} else if (corr) {		// first step diagonally, then write point
				X0 += incx; Y0 += incy; Z += incz; d += incD;
				x += addCol; y += addLine; zr += incR;
				if (m_bShowSmoothShading) {
					for (int i=0; i<3; i++) cd[i]+= cd_inc[i];
				}
				// write points
				if (x!=xend)	{
					wpdata[posindex].m_data[0] = X0;
					wpdata[posindex].m_data[1] = Y0;
					wpdata[posindex].m_data[2] = Z;
					pdata[posindex].m_data[0] = x;
					pdata[posindex].m_data[1] = y;
					pdata[posindex].m_data[2] = (int)zr;
					if (m_bShowSmoothShading) {
						for (int i=0; i<3; i++) cdata[posindex][i] = cd[i];
					}
					posindex++;
				}
			} else {		// first write point, then step diagonally
				wpdata[posindex].m_data[0] = X0;
				wpdata[posindex].m_data[1] = Y0;
				wpdata[posindex].m_data[2] = Z;
				pdata[posindex].m_data[0] = x;
				pdata[posindex].m_data[1] = y;
				pdata[posindex].m_data[2] = (int)zr;
				if (m_bShowSmoothShading) {
					for (int i=0; i<3; i++) cdata[posindex][i] = cd[i];
				}
				posindex++;
				X0 += incx; Y0 += incy; Z += incz; d += incD;
				x += addCol; y += addLine; zr += incR;
				if (m_bShowSmoothShading) {
					for (int i=0; i<3; i++) cd[i]+= cd_inc[i];
				}
			}
			// Mark current edge pixel in the alpha bits of the pixel array.
			if (m_bShowCurrEdge && (x>=0) && (x<width))	{
				pixel = y*width + x;
				if ((pixel>=0) && (pixel<length)) {
					pixarray[pixel] = (m_colMark<<24) | (pixarray[pixel] & pixelAlphaMask);
					m_bndIdentifier.m_data[++pi] = pixel;
				}
			}
		}
	} else {										
		// y is hi axis
		int d = dl - dy;
		// Requires at least dy+1 free slots from posindex on. If there is not enough room, nothing
		// is written and -1 is returned.
		if (posindex + dy >=  wpdata.length)	{
			return -1;
		}
		// Both endpoints coincide here. Nothing is stored, and posindex is returned unchanged.
		if (dy == 0)	{	// degenerate line, just one point
			m_bndIdentifier.m_data[0] = pi;
			return posindex;
		}
		// calculate discretization increments
		float incx = (float)(pvend.m_data[0] - pv.m_data[0]) / (float)dy;
		float incy = (float)(pvend.m_data[1] - pv.m_data[1]) / (float)dy;
		float incz = (float)(pvend.m_data[2] - pv.m_data[2]) / (float)dy;
		for (int i=0; i<3; i++)
			cd_inc[i] /= (float)dy;
		float incR = dz / (float)dy;
		int incU = dl;
		int incD = dl - dc;
		// Every step changes y, so one point is stored per row. The loop stops before yend, so the
		// end point itself is not stored.
		do {
			wpdata[posindex].m_data[0] = X0;
			wpdata[posindex].m_data[1] = Y0;
			wpdata[posindex].m_data[2] = Z;
			pdata[posindex].m_data[0] = x;
			pdata[posindex].m_data[1] = y;
			pdata[posindex].m_data[2] = (int)zr;
			if (m_bShowSmoothShading) {
				for (int i=0; i<3; i++) cdata[posindex][i] = cd[i];
			}
			// Mark current edge pixel in the alpha bits of the pixel array.
			if (m_bShowCurrEdge && (x>=0) && (x<width))	{
				pixel = y*width + x;
				if ((pixel>=0) && (pixel<length)) {
					pixarray[pixel] = (m_colMark<<24) | (pixarray[pixel] & pixelAlphaMask);
					m_bndIdentifier.m_data[++pi] = pixel;
				}
			}
			posindex++;
			X0 += incx; Y0 += incy; Z += incz;
			y += addLine;
			zr += incR;
			// insert u corrections
			if (d <= 0) {
				d += incU;
			} else {
				d += incD;
				x += addCol;
			}
			// insert color interpolation...
			if (m_bShowSmoothShading) {
				for (int i=0; i<3; i++) cd[i]+= cd_inc[i];
			}
		} while (y != yend);
	}
	m_bndIdentifier.m_data[0] = pi;

	// improve boundary: set gaps to neighbouring points
	if (endflagVisible==false) {
		if (realdirection == NNW || realdirection == NWW || realdirection == SWW || realdirection == NNE) {
			for (int i=start; i<posindex; i++)
				pdata[i].m_data[3] = 0;
			return posindex;
		}
		if (realdirection == SEE || realdirection == NEE) {
			for (int i=start; i<posindex; i++)
				pdata[i].m_data[3] = 0;
			return posindex;
		}
		if (realdirection == SSE) {
			if (addLine<0) {
				pdata[start].m_data[3] = 0;
				for (int i=start+1; i<posindex; i++)
					pdata[i].m_data[3] = pdata[i-1].m_data[0]-pdata[i].m_data[0]+1;
			} else {
				for (int i=start; i<posindex-1; i++)
					pdata[i].m_data[3] = pdata[i+1].m_data[0]-pdata[i].m_data[0]+1;
				// The last point copies its neighbour's gap. A lone point gets 0.
				if (posindex-2 >= start) pdata[posindex-1].m_data[3] = pdata[posindex-2].m_data[3];
				else pdata[posindex-1].m_data[3] = 0;
			}
			return posindex;
		}
		if (realdirection == SSW) {
			if (addLine<0) {
				pdata[start].m_data[3] = 0;
				for (int i=start+1; i<posindex; i++)
					pdata[i].m_data[3] = pdata[i-1].m_data[0]-pdata[i].m_data[0]-1;
			} else {
				for (int i=start; i<posindex-1; i++)
					pdata[i].m_data[3] = pdata[i+1].m_data[0]-pdata[i].m_data[0]-1;
				if (posindex-2 >= start) pdata[posindex-1].m_data[3] = pdata[posindex-2].m_data[3];
				else pdata[posindex-1].m_data[3] = 0;
			}
			return posindex;
		}
	}
	return posindex;	// returns current index of point array
}

	public boolean hasTagElement(int i, int tag) {
		return m_element[i].hasTag(tag);
	}

	public void setNumVectors(int vecType, int n, 	int evInfo) {
		super.setNumVectors(vecType,n,evInfo);
		// This keeps the transformed vectors sized to n entries of dimension m_dimTrans, matching
		// the source vectors.
		m_vectorTrans[vecType] = PiVector.realloc(m_vectorTrans[vecType], n, m_dimTrans);
	}


	public void setGlobalBndSize(double globalBndSize) {
		m_globalBndSize=globalBndSize;
		// Values above 1 are stretched to 2g-1, so 3 becomes 5. Values of 1 or less are kept.
		if (m_globalBndSize>1)
			m_globalBndSize=2*globalBndSize-1;
	}

/**
 * Draw 3D polygon / rectangle with Z-buffer.
 *
 *	@param gr			Graphics handle to draw  (if needed).
 *	@param dim			dimension of the element, below 3 the polygon is drawn as lines.
 *	@param num			number of polygon vertices.
 *
 */
private boolean drawPolygonZBuffer(Graphics gr, int dim, int xval[], int yval[], int zval[], int num, Color col)	{

		int     	i, i1;
	int		lx, ly, lz, x,y,z;
	// Line drawing uses the looser m_zTolLine while this runs. The saved tolerance is restored
	// before returning.
	int zBuf_tol = m_zTol;
		m_zTol = m_zTolLine;

		// The alpha in m_alpha is merged into the element colour.
		if (col!=null) m_currElementCol = col.getRGB()|m_alpha;

		// Draw this polygon as a grid.
		if (dim<3) {
			for (i=0;i<num;i++) {
					// The wrap to index 0 closes the polygon with its last edge.
					i1 = (i+1)%num;
					x = xval[i];  y = yval[i];  z = zval[i];
					lx = xval[i1];  ly = yval[i1]; lz = zval[i1];
					drawLine_( x,y,z, lx,ly,lz, m_pixData, imgWidth, m_zBuffer, col);
			}
		} else {
		if (m_bShowSmoothShading)
			for (i=0;i<num;i++) cvTmp[i]=m_cv[i];

				for (i=0;i<num;i++) {
					if (m_bShowSmoothShading) {
						m_cv[0] = cvTmp[i];
						m_cv[1] = cvTmp[(i+1)%num];
						// Each edge gets its start colour in slots 0 and 3 and its end colour in
						// slots 1 and 2.
						m_cv[2] = m_cv[1];m_cv[3] = m_cv[0];
					}
				i1 = (i+1)%num;
					x = xval[i];  y = yval[i];  z = zval[i];
					lx = xval[i1];  ly = yval[i1]; lz = zval[i1];
				drawLine_(gr, dim, x,y,z, lx,ly,lz,m_pixData,imgWidth, m_zBuffer, col);
				}
				if (m_bShowSmoothShading)
					for (i=0;i<num;i++) m_cv[i]=cvTmp[i];
			}
		m_zTol = zBuf_tol;
		return true;
	}

	protected int getNumTaggedVertices() {
		int n=0;
		for ( int i=0; i<m_numVertices; i++)
			if (m_vertex[i].hasTag(1))
				n++;
		return n;
	}

	public void setNumVectorFields(int m) {
		if (m==m_numVectorFields) return;
		PiVector[][] tmp;
		tmp = new PiVector[m][];
		// The first min(m, old count) transformed arrays are kept and any new slots stay null.
		// Vector display is switched off because the fields changed.
		for (int i=0; i<Math.min(m, m_numVectorFields); i++)
			tmp[i] = m_vectorTrans[i];
		m_vectorTrans = tmp;
		m_bShowVectors=false;
		super.setNumVectorFields(m);
	}


	protected boolean untagAllVertices() {
		for (int i=0; i<m_numVertices; i++)
		{
			// Tags 1, 10 and 11 are cleared on both this copy and m_geometry so the two stay in
			// step.
			m_vertex[i].clearTag(1);
			m_geometry.clearTagVertex(i,1);
			m_vertex[i].clearTag(11);
			m_geometry.clearTagVertex(i,11);
			m_vertex[i].clearTag(10);
			m_geometry.clearTagVertex(i,10);
		}
		return true;
	}

	protected int getNumUnusedVertices() {
		return m_numUnusedVertices;
	}

/**
 * Set normal for single polygon.
 *	@param i			Index of polygon.
 *	@param n			Polygon normal.
 *	@return				True on success, false on error.
 */
public	boolean setPolygonNormal( int i, PdVector n) {

	if (i<0) {
		PsDebug.error("index="+i+" out of range", this);
		return false;
	}
	if (n==null) {
		PsDebug.warning("missing argument", this);
			return false;
	}
	// An index past the end grows the polygon count instead of failing.
	if (i >= m_numPolygons)
		setNumPolygons(i+1);		//Ensure size is correct.
	assurePolygonNormals();
	m_polygonNormal[i].copy(n);
	return true;
}

	/**
	 * Simple create method to create the image strings.
	 **/
	private void createImageString(){
		// The image is reused when the size still matches. Otherwise the image, graphics, pixel
		// array and grabber are all rebuilt together, so the grabber fills the current array.
		if ((m_imageString!=null)&&(m_imageString.getWidth(null)==m_widthString) &&
			(m_imageString.getHeight(null)==m_heightString))
			return;											// no need to create new one.

		m_imageString = ((PvDisplay)m_display).createImage(m_widthString, m_heightString);
		m_gImageString = m_imageString.getGraphics();
		m_pixString = new int[m_widthString*m_heightString]; 	// allocate array and PixelGrabber
		m_pgString = new PixelGrabber(m_imageString, 0,0, m_widthString, m_heightString,
				m_pixString, 0, m_widthString);
	}

	private boolean isBackelementCulled(int i, int n){
		// Missing transformed normals mean the element is never culled. Tag 14 marks it as culled.
		if ((m_elementNormalTrans==null)||(m_elementNormalTrans.length<=i)) return false;
		else if ((m_elementNormalTrans[i].hasTag(14)))
			return true;
			else return false;
	}

	private void getElementCenter(PiVector p, int[] idv, PiVector[] pv, int n) {
		double ve;
		int nve=idv.length;

		for (int i=0; i<n; i++) {
			ve=0;
			for (int j=0; j<nve; j++)
				ve+=pv[idv[j]].m_data[i];
			// The average is cast to int, which truncates toward zero: (1+2)/2=1.5 gives 1. An
			// empty idv gives 0/0=NaN, which the cast turns into 0.
			ve/=nve;
			p.setEntry(i, (int)ve);
		}
	}

	private void getElementCenter(PdVector p, int[] idv, PdVector[] pv, int n) {
		double ve;
		int nve=idv.length;

	    for (int i=0; i<n;i++) {
			ve=0;
			for (int j=0; j<nve; j++)
				ve+=pv[idv[j]].m_data[i];
			// An empty idv gives 0/0, which stores NaN.
			ve/=nve;
			p.setEntry(i, ve);
		}
	}


/////////////////////////////////////////////////////////////////////////////
// TAGGING
/////////////////////////////////////////////////////////////////////////////

	/**
	 * Tag all elements whose vertices intersect with a given rectangular area.
	 */
	protected void	tagElements(Rectangle r) {
		int numElements = getNumElements();
		// Tags an element with bit 1 in both this copy and the geometry. Each element is tagged
		// once, at its first vertex inside the rectangle.
		if (numElements == 0) return;
		for (int elem = 0; elem < numElements; elem++) {
			int elemSize = m_element[elem].getSize();
			for (int i = 0; i < elemSize; i++) {
				int vi = m_element[elem].m_data[i];
				if (r.contains(	m_vertexTrans[vi].m_data[0],
								m_vertexTrans[vi].m_data[1] ) ) {
					m_element[elem].setTag(1);
					m_geometry.setTagElement(elem, 1);
					break;
				}
			}
		}
	}


/////////////////////////////////////////////////////////////////////////////
// GEOMETRY UPDATE
/////////////////////////////////////////////////////////////////////////////

	/**
	 * Draw a single center point.
	 */
	protected void	drawCenter(Graphics g) {
		g.setColor( Color.green );
		final int s = 4;
		int x = m_centerTrans.m_data[0];
		int y = m_centerTrans.m_data[1];
		// Draws a filled circle of diameter 8 centered on the transformed center point, with a
		// black outline.
		g.fillOval( (x-s), (y-s), 2*s, 2*s );
		g.setColor( Color.black );
		g.drawOval( (x-s), (y-s), 2*s, 2*s );
	}

	/**
	 * Get the geometry.
	 */
	public PgGeometryIf 	getGeometry() { 
		return m_geometry; 
	}

	/**
	 * Set the geometry and update from it.
	 */
	public void	setGeometry(PgGeometryIf geom) {
		// A null geometry is rejected with a warning and leaves the current geometry in place.
		if (geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}			
		// The type and name follow the new geometry before update copies its data.
		m_geometry = geom;
		setType(m_geometry.getType());
		setName(geom.getName()+"_"+PsConfig.getMessage(15024));
		update(m_geometry); 
	}

	/**
	 * Set the position by the given coordinates in pixels.
	 */
	protected void setPosition(int x, int y) {
		// The position buffer is allocated on first use.
		if (m_position == null) m_position = new int[2];
		m_position[0] = x;
		m_position[1] = y;
	}

	/**
	 * Retrieve current drawing order of the geometry.
	 */
	public int		getDrawingOrder() {
		return m_drawingOrder;
	}

	/**
	 * Set current drawing order of the geometry.
	 */
	public void		setDrawingOrder(int order) {
		m_drawingOrder = order;
	}

	/**
	 * Pick vertex indicated by rectangular cursor on screen.
	 */
	protected int	pickVertex(Rectangle r, int bit) {
		// Only the first vertex in index order that lies inside the rectangle is picked. The
		// method returns -1 when none lies inside.
		for (int v = 0; v < m_numVertices; v++) {
			if (r.contains(	m_vertexTrans[v].m_data[0],
					 		m_vertexTrans[v].m_data[1] ) ) {
				m_vertex[v].setTag(bit);
				m_geometry.setTagVertex(v, bit);
				m_bHasTaggedVertices = true;
				m_pickedVertex = v;
				return m_pickedVertex;
			}
		}
		return -1;
	}

	/**
	 * Release picked vertex.
	 */
	protected int releaseVertex(int picked, int bit) {
		// Out-of-range indices, including -1, leave the tags unchanged. The picked vertex is reset
		// to -1 in every case.
		if (picked >= 0 && picked < m_numVertices) {
			m_vertex[picked].clearTag(bit);
			m_geometry.clearTagVertex(picked, bit);
		}
		m_pickedVertex = -1;
		return -1;
	}

	/**
	 * If vertex data of geometry is set by the viewer,
	 * e.g. during construction or moving of vertices,
	 * then geometry data must be adjusted to these data.
	 */
	protected boolean	setGeometryVertex(int vi, PdVector p) {
		// The local copy is updated first. Then the geometry's vertex is overwritten with p and
		// handed back through setVertex, and that result is returned.
		setVertex(vi, p);
		PdVector v = m_geometry.getVertex(vi);
		v.copyArray(p);
		return m_geometry.setVertex(vi, v);
	}

	/**
	 * Clear element tag.
	 */
	public void		clearTagElement(int i, int bit) {
		m_element[i].clearTag(bit);
		m_geometry.clearTagElement(i, bit);
	}	

	/**
	 * Display an element: compute its screen coordinates, colors and
	 * texture coordinates, clip it if required, and draw it together
	 * with its edges, boundary, vertices, labels, normals and vectors.
	 * @param g graphics to draw into.
	 * @param elem index of the element.
	 */
	private void	drawElement(	Graphics g, int elem			) {
		int nVert = m_element[elem].m_data.length;
		if (nVert == 0) return;
		// Culled back faces return before any projection or color work.
		if (!m_bShowBackface && isBackelementCulled(elem, nVert)) return;
		m_bElemIsClipped = false;
		
		if (m_bIsClippable && (m_clipBounds != null) ) {
			int p = 0;
			
		//	interval clipping
		//	compute number of clipped vertices
			for (int i = 0; i < nVert; i++) {
				// For interval clipping, vertices are projected with the model and ambient
				// matrices, and the result is compared with m_clipBounds. p counts the vertices
				// outside the box.
				project( m_vd[i], m_vertex[m_element[elem].m_data[i]], m_modelMatrix, m_ambientMatrix );
				for (int j = 0; j < 3; j++) {
					// The 1e-10 tolerance keeps vertices lying exactly on a bound from counting as
					// outside. One outside coordinate is enough to count the vertex, so the loop
					// breaks.
					if (	(m_vd[i].m_data[j] < m_clipBounds[0].m_data[j] - 1e-10) ||
				 			(m_vd[i].m_data[j] > m_clipBounds[1].m_data[j] + 1e-10)		) {
						++p;
						break;
					}
				}
			}
			
			if (p != 0) {
				m_bElemIsClipped = true;
				
				if (m_bShowSmoothShading) {
					Color ec = m_globalElementColor;
					if (m_bShowElementColors) {
						ec = m_elementColor[elem];
					}
					for (int i = 0; i< nVert; i++) {
						int vi = m_element[elem].m_data[i];
						if (m_bShowSmoothElementColors) {
							if (m_bInduceElementFromVertexColors) {
								ec = m_vertexColor[vi];
							}
							else if (m_vertexColorFromElement != null) {
								ec = m_vertexColorFromElement[vi];
							}
						}
						Color col = ec;
						if (m_bShowSmoothLighting && m_vertexNormal != null) {
							col = renderLight(	m_vertex[vi], ec, 
												m_vertexNormal[vi], m_light);
						} else if (m_elementNormal != null) {
							col = renderLight(m_vertex[vi], ec, 
												m_elementNormal[elem], m_light);
						}
						int rgbCol = col.getRGB();
						// Splits the packed ARGB int into red, green and blue from 0 to 255. Alpha
						// is dropped.
						m_cv[i]	[0]	= (rgbCol >> 16) & 0xFF;
						m_cv[i]	[1]	= (rgbCol >> 8) & 0xFF;
						m_cv[i]	[2]	= (rgbCol) & 0xFF;
					}
				}

if (m_bShowVertexTexture || m_bShowElementTexture) {
	/**
	 * If the original point set, element set, or polygon 
	 * is textured, then create vertex array for 3D texture
	 * coordinates. These coordinates temporarily will be stored
	 * in the clipped vertex array for clipped elements.
	 */
	for (int i = 0; i< nVert; i++) {
		if (m_bShowVertexTexture) {
			// Textures are copied into m_tex before clipping, so they are clipped along with the
			// geometry.
			m_tex[i].copyArray( m_vertexTexture[m_element[elem].m_data[i]]);
		} else if (m_bShowElementTexture) {
			m_tex[i].copyArray(m_elementTexture[elem][i]);
		}
	}
}

			
				for (int i = 0; i < nVert; i++) {
					// Keeps the original vertex indices, because clipping may replace the entries
					// of m_vd and m_cv.
					m_origInd[i]= m_element[elem].m_data[i];
				}
				
				m_bElemIsClipped = false;
for (int i = 0; i < 3; i++) {
	
	// An axis whose lower bound exceeds its upper bound is not clipped. The clipped flag becomes
	// true only if at least one axis is actually clipped.
	if (m_clipBounds[0].m_data[i] > m_clipBounds[1].m_data[i]) continue;
	m_bElemIsClipped = true;
	if (m_bShowVertexTexture || m_bShowElementTexture) {
		// Texture coordinates go through the clip together with positions and colors, so new
		// vertices get interpolated values. The vertex count may grow or shrink.
		nVert = clipElement3D(nVert, m_vd, m_origInd, m_tex, m_cv, i, m_clipBounds[0].m_data[i], m_clipBounds[1].m_data[i]);
	} else {
		nVert = clipElement3D(nVert, m_vd, m_origInd, null, m_cv, i, m_clipBounds[0].m_data[i], m_clipBounds[1].m_data[i]);
	}
}

	for (int i = 0; i < nVert; i++) {
				// This reuses m_centerTrans as a scratch buffer. After the loop it holds the
				// screen position of the last clipped vertex.
				project(m_centerTrans, m_vd[i], m_display.getTransMatrix( 1 ));
				xv[i] = m_centerTrans.m_data[0];
				yv[i] = m_centerTrans.m_data[1];
				zv[i] = m_centerTrans.m_data[2];
	}
	
if (m_bShowVertexTexture || m_bShowElementTexture) {
	/**
	 * If we have a textured point set, element set, or polygon,
	 * then scale the 3D texture coordinates to the range of the 
	 * texture.
	 */
	for (int i = 0; i < nVert; i++) {
		// Coordinates in [0,1] map to texel positions 0..size-1. Example: with width 256, u=0.5
		// gives 127.5.
		m_texCoord[i].m_data[0] = m_tex[i].m_data[0]*(m_textureWidth-1);
		m_texCoord[i].m_data[1] = m_tex[i].m_data[1]*(m_textureHeight-1);
	}
}
			
		// Clipping can remove every vertex, and then nothing is drawn.
		if (nVert == 0) return;
			

		} // if (p != 0)
					
					
		} // if (m_bIsClippable && (m_clipBounds != null)  )
			
		if (!m_bElemIsClipped) {
			if (!m_bIsClippable || !m_bEnableClip) {
				for (int i = 0; i < nVert; i++) {
					int vi = m_element[elem].m_data[i];
					xv[i] = m_vertexTrans[vi].m_data[0];
					yv[i] = m_vertexTrans[vi].m_data[1];
					zv[i] = m_vertexTrans[vi].m_data[2];
					// With auto clipping, one vertex beyond m_autoClip in screen z drops the whole
					// element, before any color work.
					if (m_bAutoClip && (zv[i] > m_autoClip)) return;
					m_origInd[i] = vi;
				}
				
				if (m_bShowSmoothShading) {
					Color ec = m_globalElementColor;
					if (m_bShowElementColors) {
						ec = m_elementColor[elem];
					}
					for (int i = 0; i< nVert; i++) {
						int vi = m_element[elem].m_data[i];
						if (m_bShowSmoothElementColors) {
							if (m_bInduceElementFromVertexColors) {
								ec = m_vertexColor[vi];
							}
							else if (m_vertexColorFromElement != null) {
								ec = m_vertexColorFromElement[vi];
							}
						}
						Color col = ec;
						if (m_bShowSmoothLighting && m_vertexNormal != null) {
							col = renderLight(	m_vertex[vi], ec, 
												m_vertexNormal[vi], m_light);
						} else if (m_elementNormal != null) {
							col = renderLight(m_vertex[vi], ec, 
												m_elementNormal[elem], m_light);
						}
						int rgbCol = col.getRGB();
						m_cv[i]	[0]	= (rgbCol >> 16) & 0xFF;
						m_cv[i]	[1]	= (rgbCol >> 8) & 0xFF;
						m_cv[i]	[2]	= (rgbCol) & 0xFF;
					}
				}

if (m_bShowVertexTexture || m_bShowElementTexture) {
	/**
	 * If we have a textured point set, element set, or polygon,
	 * then store the 3D texture coordinates of the non clipped
	 * element into the texture coordinate buffer.
	 */
	if (m_dimOfTextures == 3) { 
		for (int i = 0; i< nVert; i++) {
			if (m_bShowVertexTexture) {
				m_texCoord[i].copyArray( m_vertexTexture[m_element[elem].m_data[i]]);
			} else if (m_bShowElementTexture) {
				m_texCoord[i].copyArray(m_elementTexture[elem][i]);
			}
		}
	} 
	/**
	 * If the texture is still 2D, then copy the 2d coordinate
	 * and scale it to the range of the texture.
	 */
	else {
		for (int i = 0; i< nVert; i++) {
			if (m_bShowVertexTexture) {
				m_texCoord[i].copyArray( m_vertexTexture[m_element[elem].m_data[i]]);
			} else if (m_bShowElementTexture) {
				m_texCoord[i].copyArray(m_elementTexture[elem][i]);
			}
			m_texCoord[i].m_data[0] *= m_textureWidth-1;
			m_texCoord[i].m_data[1] *= m_textureHeight-1;
		}
	}
} else if (m_bEnableZBuffer) { 
	for (int i = 0; i < nVert; i++) {
		m_texCoord[i].m_data[0] *= m_textureWidth-1;
		m_texCoord[i].m_data[1] *= m_textureHeight-1;
	}
}
			} // if (!m_bIsClippable || ! m_bEnableClip)
			else {
				if (m_bShowSmoothShading) {
					Color ec = m_globalElementColor;
					if (m_bShowElementColors) {
						ec = m_elementColor[elem];
					}
					for (int i = 0; i< nVert; i++) {
						int vi = m_element[elem].m_data[i];
						if (m_bShowSmoothElementColors) {
							if (m_bInduceElementFromVertexColors) {
								ec = m_vertexColor[vi];
							}
							else if (m_vertexColorFromElement != null) {
								ec = m_vertexColorFromElement[vi];
							}
						}
						Color col = ec;
						if (m_bShowSmoothLighting && m_vertexNormal != null) {
							col = renderLight(	m_vertex[vi], ec, 
												m_vertexNormal[vi], m_light);
						} else if (m_elementNormal != null) {
							col = renderLight(m_vertex[vi], ec, 
												m_elementNormal[elem], m_light);
						}
						int rgbCol = col.getRGB();
						// This branch writes colors into m_cvClip. clipElement receives both m_cv
						// and m_cvClip.
						m_cvClip[i]	[0]	= (rgbCol >> 16) & 0xFF;
						m_cvClip[i]	[1]	= (rgbCol >> 8) & 0xFF;
						m_cvClip[i]	[2]	= (rgbCol) & 0xFF;
					}
				}
			m_bElemIsClipped = false;
if (m_bShowVertexTexture) {
	/**
	 *If we have a textured point set, element set, or polygon,
	 *then create vertex array for 3D texture coordinates. These
	 *will be stored in the tex array of size 3D, for clipping.
	 */
	for (int i = 0; i< nVert; i++) {
			// Texture coordinates are staged in m_tex so that clipElement can interpolate them.
			m_tex[i].copyArray( m_vertexTexture[m_element[elem].m_data[i]]);
	}
	/**
	 * Clip element to the current frustum.
	 */
	nVert = clipElement(elem, nVert, xv, yv, zv, m_origInd, m_texCoord, m_tex, m_cv, m_cvClip);
} else if (m_bShowElementTexture) {
	/**
	 *If we have a textured point set, element set, or polygon,
	 *then create vertex array for 3D texture coordinates. These
	 *will be stored in the tex array of size 3D, for clipping.
	 */
	for (int i = 0; i< nVert; i++) {
			m_tex[i].copyArray(m_elementTexture[elem][i]);
	}
	/**
	 * Clip element to the current frustum.
	 */
	nVert = clipElement(elem, nVert, xv, yv, zv, m_origInd, m_texCoord, m_tex, m_cv, m_cvClip);
} else {
	/**
	 * Clip element to the current frustum. Pass (null,null) to ignore textures.
	 */
	nVert = clipElement(elem, nVert, xv, yv, zv, m_origInd, null, null, m_cv, m_cvClip);
}
if (m_bShowVertexTexture || m_bShowElementTexture) {
	/**
	 * If we have a textured point set, element set, or polygon,
	 * then scale the 3D texture coordinates to the range of the 
	 * texture.
	 */
	for (int i = 0; i < nVert; i++) {
		m_texCoord[i].m_data[0] *= m_textureWidth-1;
		m_texCoord[i].m_data[1] *= m_textureHeight-1;
	}
}

			if (nVert == 0) return;

			}//end else
			
		
		} //end if (!m_bElemIsClipped) {
		
if (m_bShowVertexTexture || m_bShowElementTexture || m_bEnableZBuffer) {
	// Store the normalized depth of each vertex as third texture coordinate.
	double zMin = m_scene.m_zMin;
	double zMax = m_scene.m_zMax;
	double range = 1.0;
	if (zMax - zMin != 0) 
		range = zMax - zMin;
	// Depth is normalized against the scene range and square-rooted. A scene without depth range
	// counts as near, as in painter's mode. Example: zMin=0, zMax=100, z=25 gives sqrt(0.25)=0.5.
	for (int i=0; i<nVert; i++) m_texCoord[i].m_data[2] = zMax == zMin ? 1. : Math.sqrt((zv[i]-zMin)/range);
}		
			
		m_bShowCurrElement	= m_bShowElements || (m_bShowTaggedElements && m_bHasTaggedElements);
		m_bShowCurrEdge		= m_bShowEdges || (m_bShowTaggedEdges && m_bHasTaggedEdges);
		m_bDrawingEdge	= false;
		m_bDepthcueEdge = false;
		// The double negation reduces to m_bShowElements || (m_bShowTaggedElements &&
		// m_bHasTaggedElements).
		if ( ((!m_bShowElements) && (!m_bShowTaggedElements || !m_bHasTaggedElements)) == false ) {

/**
 * If we have a textured point set, element set, or polygon and an element with 
 * more than 6 vertices, then subdivide the element into triangles. Otherwise
 * draw the element directly.
 */
			if ((m_bShowVertexTexture || m_bShowElementTexture || m_bEnableZBuffer) && (nVert > 6)) {
				elemSub = triangulate(xv, yv, zv, nVert);
				// Triangulating an n-gon yields n-2 triangles, so an octagon is drawn as 6
				// triangles. elemSub is replaced by the array that triangulate returns.
				for (int j=0; j<nVert-2; j++) {

					for (int i=0; i< 3; i++) {
						xvSub[i] = xv[elemSub[j][i]];
						yvSub[i] = yv[elemSub[j][i]];
						zvSub[i] = zv[elemSub[j][i]];
						// The sub-triangle shares the color and texture arrays of the element
						// rather than copying them.
						cvSub[i] = m_cv[elemSub[j][i]];
						texSub[i]= m_texCoord[elemSub[j][i]];
					}
					drawElement(g, elem, 3, xvSub, yvSub, zvSub, cvSub, texSub);
				}
			} else { 
				drawElement(g, elem, nVert, xv, yv, zv, m_cv, m_texCoord);	
			}
		}
		m_bShowCurrElement	= true;
		m_bShowCurrEdge		= false;
		m_bDrawingEdge	= true;
		// In the edge pass, depth cue applies only when filled elements are hidden.
		m_bDepthcueEdge = (!m_bShowElements) && m_bShowDepthcue;
		if ( ((!m_bShowEdges) && (!m_bShowTaggedEdges || !m_bHasTaggedEdges)) == false) {
			// Thin edges of filled textured or z-buffered elements are skipped unless silhouettes are shown.
			if (!(m_bShowVertexTexture || m_bShowElementTexture || m_bEnableZBuffer)
				|| !((m_globalEdgeSize < 2) && m_bShowElements && !m_bShowSilhouette)) {
				// Smooth shading of edges needs edge colors too. The field is restored afterwards,
				// so the element pass keeps its own setting.
				boolean bShowSmoothShading = m_bShowSmoothShading;
				m_bShowSmoothShading = m_bShowSmoothShading && m_bShowEdgeColors;
				drawElementEdges(g, elem, nVert, xv, yv, zv, m_texCoord);
				m_bShowSmoothShading = bShowSmoothShading; 
			}
		} else if (m_bShowSilhouette) {
			drawElementEdges(g, elem, nVert, xv, yv, zv, m_texCoord);
		}

		// Boundaries are skipped for elements that were clipped while clipping is enabled.
		if (m_bShowBoundaries && !(m_bEnableClip && m_bElemIsClipped))
			drawElementBnd(g, elem, nVert, xv, yv, zv);

		if ( (!m_useVertices) && ( m_bShowVertices || (m_bShowTaggedVertices && m_bHasTaggedVertices) || m_bShowVertexNormals || m_bShowVectors) )
			drawElementVertices(g, elem, nVert, m_origInd);

		if ( m_bShowIndices || m_bShowElementLabels ) {
			if ( m_bShowElements || (m_bShowTaggedElements && m_bHasTaggedElements) ) {
				int px = 0;
				int py = 0;
				// The label goes at the average of the screen vertices. Example: (0,0), (30,0),
				// (0,30) gives (10,10). nVert is nonzero here, since every path that could empty
				// it returns earlier.
				for (int el = nVert-1 ; el >= 0 ; --el) {
					px += xv[el];
					py += yv[el];
				}
				String str = m_element[elem].getName();
				if (str == null && m_bDefaultLabelEnabled) str = String.valueOf(elem);
				if (str != null) {
					g.setColor( Color.orange );
                	drawString(g, str, px / nVert, py / nVert, 0, m_labelAttribute[3].m_data);
				}
			}
        }

		if (m_bShowElementNormals)
			drawElementNormal(g, elem, nVert, xv, yv, zv);

		if (m_bShowVectors)
			drawElementVectors(g, elem, nVert, xv, yv, zv, m_origInd);


	}

//   ----------------------------------------------------------------------
	 
	/**
	 * Burns an element onto an int array.
	 * @param elem 
	 * 		Index of element to burn.
	 * @param pixel 
	 * 		Array of ints to put pixel.
	 * @param scanl
	 * 		Scanline structure of element.
	 * @param width
	 * 		Width of display.
	 * @param height
	 * 		Height of display.
	 * @param blend
	 * 		Flag, true will perform a blending with existing content of pixel else draw.
	 */
	protected void burnElement(int elem, int pixel[], int width, int height, PsScanline scanl, boolean blend) {
        // An element with no vertices draws nothing.
        int anzKntInPoly = m_element[elem].m_data.length;
		if(anzKntInPoly == 0)  return;
        
		// Fill array with color values.
        if(m_bShowSmoothShading) {
			// Use vertex data.
            Color elemColor = m_globalElementColor;
            if(m_bShowElementColors)
                elemColor = m_elementColor[elem];
            Color elemColor2;
			// Only m_cv rows 0 to 2 feed the interpolation below, so a polygon with more than
			// three vertices fills rows that are never read. m_cv must have at least anzKntInPoly
			// rows.
			for(int l = 0; l < anzKntInPoly; l++) {
				int vertexIndex = m_element[elem].m_data[l];
				elemColor2 = elemColor;
				if(m_bShowSmoothElementColors) {
					if(m_bInduceElementFromVertexColors) elemColor2 = m_vertexColor[vertexIndex];
					else if(m_vertexColorFromElement != null)elemColor2 = m_vertexColorFromElement[vertexIndex];
				}
				// A vertex normal takes priority over the element normal. Without either, the
				// color stays unlit.
				if(m_bShowSmoothLighting && m_vertexNormal != null) elemColor2 = renderLight(m_vertex[vertexIndex], elemColor2, m_vertexNormal[vertexIndex], m_light);
				else	if(m_elementNormal != null) elemColor2 = renderLight(m_vertex[vertexIndex], elemColor2, m_elementNormal[elem], m_light);
				int j2 = elemColor2.getRGB();
				// Unpacks ARGB and drops alpha. For example, 0xFF336699 gives 51, 102 and 153.
				m_cv[l][0] = j2 >> 16 & 0xff;
				m_cv[l][1] = j2 >> 8 & 0xff;
				m_cv[l][2] = j2 & 0xff;
			}
        } else {	// Use element data.
           Color elemColor = null;
           boolean backface = false;
           // A tagged element takes the tag color and skips the backface, depth cue and lighting
           // steps.
           if(m_bShowTaggedElements && m_bHasTaggedElements && m_element[elem].hasTag(1)) {
			   elemColor = m_globalElementColor;
			   if(m_element[elem].hasTag(1))
				   elemColor = m_globalElementTagColor;
		   }
           else if(m_bShowElements) {
               // The backface test runs only when a back color option is on. Otherwise back faces
               // get the front color.
               if((m_bShowElementBackColor || m_bShowElementBackColors) && isBackelementCulled(elem, anzKntInPoly)) {
                   backface = true;
               } else
				  if(m_bShowElementColors && !m_bInduceElementFromVertexColors)
					  elemColor = m_elementColor[elem];
				  else if(m_bInduceElementFromVertexColors){
					   elemColor = getElementCenterColor(m_element[elem].m_data);
				  }
				  else elemColor = m_globalElementColor;

			   if(backface) {
				   if(m_bShowElementBackColors && m_elementBackColor != null)
					   elemColor = m_elementBackColor[elem];
				   else
					   elemColor = m_globalElementBackColor;
			   }
	           // Depth cue dimming applies only without the z buffer.
	           if(m_bShowDepthcue && !m_bEnableZBuffer)
	               elemColor = PdColor.getDimmedColor(elemColor, m_heightFac);
	           
	           // Lighting needs one normal per element and uses the first vertex as the lit
	           // position.
	           if(m_light != null && m_light.length > 0 && m_elementNormal != null && m_elementNormal.length >= m_numElements) 
	        	   elemColor = renderLight(m_vertex[m_element[elem].m_data[0]], elemColor, m_elementNormal[elem], m_light);
           } else return;

		   // A flat color is the same at every vertex, so the interpolation yields a constant
		   // fill.
		   for(int l = 0; l < anzKntInPoly; l++) {
			   int j2 = elemColor.getRGB();
			   m_cv[l][0] = j2 >> 16 & 0xff;
			   m_cv[l][1] = j2 >> 8 & 0xff;
               m_cv[l][2] = j2 & 0xff;
		   }
        }

		// Fill mapping table, needed for rendering a texture.
		if(m_bShowVertexTexture || m_bShowElementTexture) {
			// Create mapping table: map vertices on texture coordinates.
			if(m_dimOfTextures == 3) {
				// collect texture coordinates of each vertex
				for(int l = 0; l < anzKntInPoly; l++) {
					if(m_bShowVertexTexture)	m_texCoord[l].copyArray(m_vertexTexture[m_element[elem].m_data[l]]);
					else	if(m_bShowElementTexture) m_texCoord[l].copyArray(m_elementTexture[elem][l]);
				}
			} else	{// scale texture coordinates to texture size
				for(int l = 0; l < anzKntInPoly; l++) {
					if(m_bShowVertexTexture)	m_texCoord[l].copyArray(m_vertexTexture[m_element[elem].m_data[l]]);
					else if(m_bShowElementTexture) m_texCoord[l].copyArray(m_elementTexture[elem][l]);
					// Two-dimensional coordinates are scaled to texel positions. For example, u =
					// 0.5 with a width of 256 gives 127.5. Three-dimensional coordinates are
					// copied unscaled.
					m_texCoord[l].m_data[0] *= m_textureWidth - 1.0;
					m_texCoord[l].m_data[1] *= m_textureHeight - 1.0;
				}
			}
		}

		// General triangleRender.
		int border = 5;
		int ymin = scanl.ymin;
		int h;
		for(h = 0; h < scanl.length; h++) {
			// Row offset plus span start. ymin advances by one for each scanline.
			int pos = ymin * width + scanl.xa[h]; // pos in pixmap.

			int l1 = 0;
			do {
				bary[l1] = scanl.aAnteile[l1][h];
				// The step per pixel along the span. When xe equals xa the difference is not
				// divided, but the span then has one pixel and the step is never used.
				baryDelta[l1] = scanl.eAnteile[l1][h] - bary[l1];
				if (scanl.xe[h] > scanl.xa[h]) baryDelta[l1] /= (double) (scanl.xe[h] - scanl.xa[h]);
			} while(++l1 < 3);
			int i1, j1, k1;
			for(int x = scanl.xa[h]; x <= scanl.xe[h]; x++) {
				k1 = j1 = i1 = 0;
				int i2 = 0;
				do {
					// Barycentrische multipliziert mit den Farb-Anteilen.
					i1 += bary[i2] * m_cv[i2][0];
					j1 += bary[i2] * m_cv[i2][1];
					k1 += bary[i2] * m_cv[i2][2];
				} while(++i2 < 3);
				int r = Math.max(Math.min(i1, 255), 0);
				int g = Math.max(Math.min(j1, 255), 0);
				int b = Math.max(Math.min(k1, 255), 0);
				if(blend) {
					pixel[pos] = pixel[pos] & 0xFF000000 | r << 16 | g << 8 | b;
				} else {
					// Written pixels are always fully opaque.
					pixel[pos] = 0xff000000 | r << 16 | g << 8 | b;
				}
				pos++;
				l1 = 0;
				do {
					bary[l1] += baryDelta[l1];
				} while(++l1 < 3);
			}
			// Adjust edges
			int pos1 = ymin * width;
			// Extends each span by copying its first and last pixel outward up to border pixels.
			// The bounds are checked against the array length.
			for(int i = 1; i <= border; i++) {
				if (pos1 + scanl.xa[h] - i >= 0) pixel[pos1 + scanl.xa[h] - i] = pixel[pos1 + scanl.xa[h]];
				if (pos1 + scanl.xe[h] + i < pixel.length) pixel[pos1 + scanl.xe[h] + i] = pixel[pos1 + scanl.xe[h]];
			}
			ymin++;
		}
		// Copies the first span row upward into border - 1 rows.
		if(scanl.ymin - 1 > 0) {
			// Has top row.
			for(h = 0; h < border-1; h++) {
				for(int i = scanl.xa[0] - border; i <= scanl.xe[0] + border; i++) {
					if(((scanl.ymin - 1 - h) * width + i >= 0) && (scanl.ymin * width + i < pixel.length))
						pixel[(scanl.ymin - 1 - h) * width + i] = pixel[scanl.ymin * width + i];
				}
			}
		}
		// Reads xa[length - 1], so it needs at least one scanline.
		if(scanl.length > 0){
			if(scanl.ymin + scanl.length < height) {
				// Has bottom row.
				for(h = 0; h < border-1; h++) {
					for(int i = scanl.xa[scanl.length - 1] - border; i <= scanl.xe[scanl.length - 1] + border; i++) {
						if(((scanl.ymin + scanl.length - 1) * width + i >= 0) &&
								((scanl.ymin + scanl.length + h) * width + i < pixel.length))
							pixel[(scanl.ymin + scanl.length + h) * width + i] =
									pixel[(scanl.ymin + scanl.length - 1) * width + i];
					}
				}
			}
		}
	}

	/**
	 * Display of an element.
	 * @param graphics		graphics context to draw into
	 * @param elem			index of element
	 * @param numPoints		number of points of the element polygon
	 * @param posx			x-coordinates of the polygon
	 * @param posy			y-coordinates of the polygon
	 * @param posz			z-coordinates of the polygon
	 * @param polygonIndex	index data passed to the z-buffer drawing
	 * @param ex			vectors passed to the z-buffer drawing
	 */
	private void drawElement(Graphics graphics, int elem, int numPoints, int []posx, int [] posy, int [] posz, int polygonIndex[][], PdVector [] ex) {
		// Elements that are neither tagged nor shown return early and draw nothing.
		Color elemColor = m_globalElementColor;
		// Has tagged element?
		Color taggedElemColor = m_globalElementColor;
		boolean backface = false;
		// Test, is this element tagged or not
		if(m_bShowTaggedElements && m_bHasTaggedElements && m_element[elem].hasTag(1)) {
			taggedElemColor = m_globalElementTagColor;
		} else 
		if(m_bShowElements) {
			if(m_bShowElementBackColor || m_bShowElementBackColors) 
				backface = isBackelementCulled(elem, numPoints);
			if(backface) {
				if(m_bShowElementBackColors && m_elementBackColor != null)
					elemColor = m_elementBackColor[elem];
				else
					elemColor = m_globalElementBackColor;
			} else
				  if(m_bShowElementColors && !m_bInduceElementFromVertexColors)
					  elemColor = m_elementColor[elem];
				  else if(m_bInduceElementFromVertexColors){
				   	  elemColor = getElementCenterColor(m_element[elem].m_data);
			   }
				 else elemColor = m_globalElementColor;

			if(m_bShowDepthcue && !m_bEnableZBuffer)
				taggedElemColor = PdColor.getDimmedColor(elemColor, m_heightFac);
			else taggedElemColor = elemColor;
			if(m_light != null && m_light.length > 0 && m_elementNormal != null && m_elementNormal.length >= m_numElements)
				taggedElemColor = renderLight(m_vertex[m_element[elem].m_data[0]], taggedElemColor, m_elementNormal[elem], m_light);
		} else return; // does not have to be displayed either back or front
			
		// Textures and the z buffer need the pixel-level path. Otherwise AWT fills the polygon
		// directly.
		if(m_bShowVertexTexture || m_bShowElementTexture || m_bEnableZBuffer) {
			// The edge color is combined with m_alpha before z-buffer drawing.
			m_currEdgeCol = m_alpha | getEdgeColor_(elem).getRGB();
			drawElementZBuffer(graphics, posx, posy, posz, numPoints, polygonIndex, taggedElemColor, ex);
		} else {
			graphics.setColor(taggedElemColor);
			graphics.fillPolygon(posx, posy, numPoints);
		}
	}
	
	/**
	 * Remove element or polygon from this geometry and from the base geometry.
	 * @param indexVertex	index of element or polygon
	 * @return always false
	 */
	protected boolean removeGeometryElement(int indexVertex) {

        // Type 33 has no break, so it also runs the type 32 branch and removes both the element
        // and the polygon at this index, here and in m_geometry.
        switch(getType()) {
            case 33 :
            	removeElement(indexVertex);
                m_geometry.removeElement(indexVertex);
            case 32 : 
            	removePolygon(indexVertex);
                m_geometry.removePolygon(indexVertex);
                break;
            default:
                break;
         }
		// This method always returns false.
		return false;
	}
   
	/**
	 *  Draw a String with anchor at the specified position using current font
	 */
	private void drawString(Graphics g, String text, int posx, int posy, int offs, int []params) {
		// Null or empty text draws nothing.
		if(text == null || text.equals("")) return;
		if(m_font == null)
			createFonts(m_offFac / PS_ZOOM);
		// params[4] selects the font. params[2] sets the horizontal anchor (left, center or right)
		// and params[3] the vertical one. Centering text 40 pixels wide at PS_ZOOM 1 gives offx =
		// -20.
		if(g.getFont() != m_font[params[4]]) // params[4] fontType
			g.setFont(m_font[params[4]]);

		int offx = 0;
		int offy = 0;
		FontMetrics fm = g.getFontMetrics();

		// String leftBaseAnchor:
		if(params[2] == 0)
			offx = offs;
		else if(params[2] == 1)
			offx = -fm.stringWidth(text) * PS_ZOOM / 2;
		else if(params[2] == 2)
			offx = -fm.stringWidth(text) * PS_ZOOM - offs;
		// String upDownAnchor:
		if(params[3] == 2)
			offy = 2 * fm.getHeight() * PS_ZOOM / 3 + offs;
		else if(params[3] == 1)
			offy = fm.getHeight() * PS_ZOOM / 3;
		else if(params[3] == 0)
			offy = -offs;
		if(m_bShowVertexTexture || m_bShowElementTexture || m_bEnableZBuffer) {
			/*
			 *  Check size of string image:
			 *  Does it fit into currently allocated image?
			 */
			boolean overSized = fm.stringWidth(text) > m_widthString ||
									fm.getHeight() > m_heightString;
			if(overSized) {
				// Grows with slack: 20% extra width and 2.2 times the font height. A font height
				// of 15 gives (int)(1.1 * 30) = 33.
				m_widthString = (int) (1.2 * fm.stringWidth(text));
				m_heightString = (int) (1.1 * (fm.getHeight() << 1));
				createImageString();
			}
			if(m_imageString == null)
				createImageString();

			/* erase the piece of image */
			clearImageString(g.getColor());

			/* Draw string on image. */
			if(m_gImageString.getFont() != m_font[params[4]])
			    m_gImageString.setFont(m_font[params[4]]);

			// The baseline sits at mid-height, so the image has room above and below for ascent
			// and descent.
			m_gImageString.drawString(text, 0, m_heightString >> 1);
	    
            /*
             * Fetch the drawn string and draw it into final pixel array:
             * 
             * White pixels of the string image are omitted.
             * Pixels outside the display are not modified.
             */
		try{
			m_pgString = new PixelGrabber(m_imageString, 0, 0, m_widthString, m_heightString, m_pixString, 0, m_widthString);
			m_pgString.grabPixels();
		} catch(InterruptedException e){
			// An interrupted grab drops this label without drawing it.
			return;
		}

		  int indexDestImage = 0;
		  int indexT;
          int col;
          int row;
          // Keeps a margin of two image rows at the end of m_pixData, so any row start above this
          // is skipped whole.
          int maxIndex = m_pixData.length - (m_widthString << 1);
          
		  int startX = posx + params[0] * m_offFac + offx;
		  // Shifts the label by the per-label offset in params[0..1], scaled by m_offFac, plus the
		  // anchor offset.
		  int baseY = posy + params[1] * m_offFac + offy + (m_heightString >> 1);
		  // draw row by row
		  for(int l = 0; l< m_heightString; l++) {
		    col = startX;
			// Image row l lands on display row baseY - m_heightString + l, so the last row sits
			// just above baseY.
			row = baseY - (m_heightString - l);
			indexT = row * m_dispSize.width + col;
		    if (indexT < 0 || indexT > maxIndex) {
		    	// skip this row of the string image as well
		    	indexDestImage += m_widthString;
		    	continue;
		    }
			else {
                for (int j = 0; j < m_widthString; j++) {
                    col++;
                    // Columns outside the display are skipped. White pixels count as transparent
                    // and leave the background unchanged.
                    if (col > 0 && col < m_dispSize.width)
                        if (m_pixString[indexDestImage] != m_colorWhite) 
                  			m_pixData[indexT] = m_pixString[indexDestImage];
				indexT++;
				indexDestImage++;
                } // for j loop
            }	
		 }// for l loop
	     if (overSized)
             setOffFac(m_offFac);
	} else {
		// Not a texture.
		g.drawString(text, posx + params[0] * m_offFac + offx, posy + params[1] * m_offFac + offy);
	}
}

	public void setDimOfVertices(int dim) {
			// Unchanged dimensions return early. Otherwise the bounding box and helper vectors are
			// resized, and vtSrc1 is kept one larger than m_dim.
			if(m_dim == dim) return;
			super.setDimOfVertices(dim);
			m_bndBox = PdVector.realloc(m_bndBox, 2, m_dim);
			if(m_elemCenter != null) m_elemCenter.setSize(m_dim);
			if(vtSrc1 != null) vtSrc1.setSize(m_dim+1);
			if(vtSrc != null) vtSrc.setSize(m_dim);
			if(m_vtSrc != null) m_vtSrc.setSize(m_dim);
		}

	/**
	 * Tag all vertices whose transformed position lies inside the rectangle,
	 * both here and in the base geometry.
	 * @param rectSele	selection rectangle
	 * @param tag		tag to set
	 * @return always true
	 */
	protected boolean tagVertices(Rectangle rectSele, int tag) {
		
	     // Uses transformed x and y, so m_vertexTrans must be current and hold m_numVertices
	     // entries.
	     for(int i = 0; i < m_numVertices; i++) {
            // vertex inside rect?
                if(rectSele.contains(m_vertexTrans[i].m_data[0], m_vertexTrans[i].m_data[1])) {
                	m_vertex[i].setTag(tag);
                	m_geometry.setTagVertex(i, tag);
                }
            }
		// This method always returns true.
		return true;
	}
  /**
   * Render the edges of an element in wireframe mode.
   * @param graphics graphics object used for painting.
   * @param elemNr Element number
   * @param numVert Number of vertices of current element.
   * @param xt x-values of current element.
   * @param yt y-values of current element.
   * @param h  Heights of current element.
   */
  private void drawElementEdges(Graphics graphics, int elemNr, int numVert,
                                int[] xt, int[] yt, int[] h, PdVector[] t) {
    int  i, k;
    // The cast applies before the multiplication, so the fraction is dropped first: a size of 1.5
    // with m_offFac 2 gives 2, not 3.
    int edgeSize=(int) m_globalEdgeSize*m_offFac;
    Color edgeColor;
    // The aura pass turns smooth shading off, and this saved value restores it afterwards.
    boolean bShSm=m_bShowSmoothShading;

    // Make first aura.
    if (m_bShowEdgeAura&&(!m_bShowElements)) {
      graphics.setColor(m_backColor);
      m_bShowSmoothShading=false;
      if (m_bEnableZBuffer) {
        // prevent depthcue from backcolor elements.
        boolean bShDe=m_bShowDepthcue;
        m_bShowDepthcue=false;
        for (i=0; i<numVert; i++) {
          // Edge i runs from corner i+1 to corner i+2. This is the same pairing used with
          // m_neighbour[elemNr].m_data[i] below; for a triangle it is the edge opposite corner i.
          int i1=(i+1)%numVert;
          int i2=(i+2)%numVert;
          // Make sure that aura is seen from backface occlusion.
          drawLine(graphics, Math.max(4*m_offFac, 2*edgeSize),
                   xt[i1], yt[i1], h[i1]-30, xt[i2], yt[i2], h[i2]-30, m_backColor, false);
        }
        m_bShowDepthcue=bShDe;
      }
      else {
        drawPolygon(graphics, Math.max(4*m_offFac, edgeSize),
                    xt, yt, numVert, !isBackelementCulled(elemNr, numVert));
      }
      m_bShowSmoothShading=bShSm;
    }

    // Draw edges in given edge color.
    edgeColor=getEdgeColor_(elemNr);
    // Silhouettes need neighbours and a normal for every element, because the facing of each
    // neighbour is tested too. Clipped elements fall back to the plain outline.
    if (m_bShowSilhouette && m_bHasNeighbours && m_elementNormal!=null && m_elementNormal.length>=m_numElements &&
       !(m_bEnableClip&&m_bElemIsClipped)) {
      int i1, i2, neighbNr;

      // Save old color values.
      if (m_bShowSmoothShading) {
        // Only the array references are saved. The entries of m_cv are swapped below, and these
        // references let them be put back.
        for (i=0; i<numVert; i++)
          cvTmp[i]=m_cv[i];
      }
      for (i=0; i<numVert; i++) {
        neighbNr=m_neighbour[elemNr].m_data[i];
        // Neighbour numbers beyond the current element count are stale and are skipped.
        if (neighbNr>=m_numElements) continue;
        i1=(i+1)%numVert;
        i2=(i+2)%numVert;
        // A boundary edge is one where exactly one of the two adjacent elements is back-facing.
        // The neighbour is tested with the current element's vertex count.
        if (neighbNr!=-1 && isBackelementCulled(elemNr, numVert)!=isBackelementCulled(neighbNr, numVert)) {
          Color bndColor=m_globalBndColor;
          if (m_bDepthcueEdge) {
            bndColor=PdColor.getDimmedColor(bndColor, m_heightFac, m_grey*(1.0-m_heightFac));
          }

          if (m_bShowSmoothShading) {
            // Set color values to be the same as the boundary color.
            k=bndColor.getRGB();
            // The ARGB value is unpacked into 0..255 components, e.g. 0xFF102030 gives 16, 32, 48.
            cvTmpOne[0]=(k>>16)&0xff;
            cvTmpOne[1]=(k>>8)&0xff;
            cvTmpOne[2]=k&0xff;
            // All four slots share one array, so m_cv must have at least 4 entries. The later
            // restore replaces these references.
            m_cv[0]=cvTmpOne;
            m_cv[1]=cvTmpOne;
            m_cv[2]=cvTmpOne;
            m_cv[3]=cvTmpOne;
          }
          drawLine(graphics, (int) m_globalBndSize*m_offFac, xt[i1], yt[i1], h[i1], xt[i2], yt[i2], h[i2], bndColor);
        }
        else if (m_bShowEdges) {
          if (m_bShowSmoothShading) {
            // Restore color values.
            m_cv[0]=cvTmp[i1];
            m_cv[1]=cvTmp[i2];
            m_cv[2]=cvTmp[i2];
            m_cv[3]=cvTmp[i1];
          }
          drawLine(graphics, edgeSize, xt[i1], yt[i1], h[i1], xt[i2], yt[i2], h[i2], edgeColor);
        }
      }
      // Do some cleanup. Restore color values.
      if (m_bShowSmoothShading) {
        for (i=0; i<numVert; i++)
          m_cv[i]=cvTmp[i];
      }
    }
    else {
      // Without silhouettes, the whole outline is drawn in the edge color.
      drawPolygon(graphics, edgeSize, xt, yt, h, numVert, edgeColor);
    }
  }


  /**
   * Draw vertices of element.
   * @param graphics graphics object used for painting.
   * @param elemNr Number of current element.
   * @param numVert Number of vertices per element.
   */
   private void drawElementVertices(Graphics graphics, int elemNr, int numVert, int[] indices) {
    int  i, vertNr;
    int neighb1, neighb2;
    // Loop over vertices in current element.
    for (i=0; i<numVert; i++) {
      vertNr = indices[i];
      if (vertNr==-1) continue;
      // In outline-only mode, a vertex shared by several elements is drawn by just one of them.
      if (m_bShowBackface&&m_bShowEdgeOnce&&m_bHasNeighbours&&!m_bElemIsClipped&&m_numUnusedVertices==0) {
        // Show outline of elements only.
        neighb1=m_neighbour[elemNr].m_data[(i-2+numVert)%numVert];
        neighb2=m_neighbour[elemNr].m_data[(i-1+numVert)%numVert];
        if (neighb1>=m_numElements||neighb2>=m_numElements) {
          PsDebug.warning("void neighbour information, invoke: makeNeighbour()!");
          // Returns without drawing the remaining vertices of this element.
          return;
        }
        // Skip vertex if one of the neighbouring elements lies higher than the current item.
        if ( (neighb1 !=-1&&m_itemHeight<m_scene.getHeightOfElementInCurrentGeometry(neighb1))||
             (neighb2 !=-1&&m_itemHeight<m_scene.getHeightOfElementInCurrentGeometry(neighb2))) continue;
      }
      drawVertex(graphics, vertNr);
    } // end for all vertices of current face
  }


  /**
   * Draw tip of a line as an arrow like object.
   * @param graphics graphics object used for painting.
   * @param vertexSize diameter of circle to paint in shaded mode.
   * @param x0 x-value of start of line.
   * @param y0 y-value of start of line.
   * @param z0 z-value of start of line.
   * @param x1 x-value of end of line.
   * @param y1 y-value of end of line.
   * @param z1 z-value of end of line.
   * @param bShaded flag, if size of tip depends on length of line.
   * @param col color of tip.
   */
  private void drawVectorTip(Graphics graphics, int vertexSize,
             int x0, int y0, int z0, int x1, int y1, int z1, boolean bShaded, Color col) {

    double dx=(double) (x1-x0);
    double dy=(double) (y1-y0);
    double dz=(double) (z1-z0);
    double dSqr=dx*dx+dy*dy;
    // Lines shorter than one pixel get no tip. This also keeps the division by sqrt(dSqr) away
    // from zero.
    if (dSqr<1.0) return;
    // compute size of cone.
    double r=vertexSize+4.0*m_offFac;
    if (vertexSize>3&&m_offFac>1) r=vertexSize+4.0*m_offFac*0.8;
    double f=(double) m_offFac*m_offFac;
    double coneRadius;
    // coneRadius times the line length gives the tip length, which never exceeds r because atan is
    // below pi/2. In unshaded mode atan(8) is about 1.446, giving about 0.92*r. In shaded mode a
    // 10-pixel line at m_offFac 1 gives atan(2), about 0.70*r.
    if (bShaded) coneRadius=2.0*r/Math.PI/Math.sqrt(dSqr)*Math.atan(dSqr/50.0/f);
    else         coneRadius=2.0*r/Math.PI/Math.sqrt(dSqr)*Math.atan(8.0);

    // offsets of the additional corners, truncated to whole pixels.
    double px3=(int) (coneRadius*dx);
    double py3=(int) (coneRadius*dy);
    double pz3=(int) (coneRadius*dz);

    // compute two additional corners of triangle.
    int ax=x1+(int) (-px3+py3);
    int ay=y1+(int) (-px3-py3);
    int az=z1-(int) pz3;
    boolean bOult=m_bShowVertexOutline;
    // Tip circles are drawn without vertex outline; the flag is restored at the end.
    m_bShowVertexOutline=false;

    // write arrow tip as circle of color col.
    int radius=vertexSize>>1;  // = vertexSize/2;
    int colRGB=col.getRGB();
    if (m_bEnableZBuffer) {
      writeCircle(x1, y1, radius, m_pixData, imgWidth, m_zBuffer, colRGB, z1);
      writeCircle(ax, ay, radius, m_pixData, imgWidth, m_zBuffer, colRGB, az);
    }
    drawLine(graphics, vertexSize, x1, y1, z1, ax, ay, az, col);

    int bx=x1+(int) (-px3-py3);
    int by=y1+(int) (px3-py3);
    drawLine(graphics, vertexSize, x1, y1, z1, bx, by, az, col);
    if (m_bEnableZBuffer)
      writeCircle(bx, by, radius, m_pixData, imgWidth, m_zBuffer, colRGB, az);
    m_bShowVertexOutline=bOult;
  }


  /**
   * Project all vertices using matrix trans and store their range of z-values.
   * If an ambient modification is active, the vertex coordinates are modified
   * before the actual projection takes place.
   */
  protected void projectVertices(PdMatrix trans, PdMatrix ambient) {
    if (m_numVertices==0)
      return;
    // Reset so the range covers only this projection. With no vertices the early return keeps the
    // previous range.
    m_zMin=Integer.MAX_VALUE;
    m_zMax=Integer.MIN_VALUE;
    // The ambient step writes into m_vtMod, which then feeds the main projection.
    boolean bModify=ambient!=null||m_ambientMatrix!=null||m_ambientProj!=0;
    for (int i=0; i<m_numVertices; i++) {
      if (bModify) {
        m_vtSrc.copyArray(m_vertex[i]);
        project(m_vtMod, m_vtSrc, ambient, m_ambientMatrix);
      }
      else
        m_vtMod.copyArray(m_vertex[i]);
      project(m_vertexTrans[i], m_vtMod, trans);
      if (m_vertexTrans[i].m_data[2]<m_zMin)
        m_zMin=m_vertexTrans[i].m_data[2];
      if (m_vertexTrans[i].m_data[2]>m_zMax)
        m_zMax=m_vertexTrans[i].m_data[2];
    }
  }


  /**
   * Overwrite method for update of vertex number.
   */
  protected void setMaxNumVertices(int numVert) {
    // An unchanged count skips reallocating the transformed arrays.
    if (m_maxNumVertices==numVert)
      return;
    super.setMaxNumVertices(numVert);
    // The transformed arrays track the vertex capacity. Normal images exist only when vertex
    // normals do.
    m_vertexTrans     = PiVector.realloc(m_vertexTrans, numVert, m_dimTrans);
    if (m_vertexNormal!=null)
      m_vertexNormalTrans = PiVector.realloc(m_vertexNormalTrans, numVert, m_dimTrans);
  }


  /**
   * Update geometry embedded in its container, since a particular geometry
   * update is requested. If given dispatcher is matching the registered
   * geometry then update transformed image vertices.
   */
  public boolean update(Object dispatcher) {
    // Only updates from the registered geometry are accepted. A null dispatcher with no geometry
    // gets past this test and reaches the warning.
    if (dispatcher!=m_geometry)
      return false;
    if (m_geometry == null) {
      PsDebug.warning("missing associated geometry");
      return false;
    }
    // Let geometry acting as data-dispatcher paint its content to this container.
    m_geometry.paint(this);
    // A new texture image of the geometry gives the texture pixels.
    Image texImage = m_geometry instanceof PgGeometry ? ((PgGeometry)m_geometry).getTextureImage() : null;
    if (texImage != null && texImage != getTextureImage() && texImage.getWidth(null) > 0) {
      setTextureImage(texImage);
      setTexture(PsImage.getPixels(texImage), texImage.getWidth(null), texImage.getHeight(null), m_blendingMode, m_filterType);
    }
    // Update name of container.
    if (!getName().startsWith(m_geometry.getName()))
      setName(m_geometry.getName()+"_Container");

    // Check for global bounding box of geometry.
     getBounds(true);

    // Check for tagged vertices.
    if (m_bShowTaggedVertices) {
      // Recomputed only while tagged vertices are shown; otherwise the previous value stays.
      m_bHasTaggedVertices=false;
      for (int i=0; i<m_numVertices; i++) {
        if (m_vertex[i].hasTag(1)||
            m_vertex[i].hasTag(10)||
            m_vertex[i].hasTag(11)) {
          m_bHasTaggedVertices=true;
          break;
        }
      }
    }
    if (m_bShowTaggedPolygons) {
      m_bHasTaggedPolygons=false;
      for (int i=0; i<m_numPolygons; i++) {
        if (m_polygon[i].hasTag(1)||
            m_polygon[i].hasTag(10)||
            m_polygon[i].hasTag(11)) {
          m_bHasTaggedPolygons=true;
          break;
        }
      }
    }
    if (m_bShowTaggedElements) {
      m_bHasTaggedElements=false;
      for (int i=0; i<m_numElements; i++) {
        if (m_element[i].hasTag(1)||
            m_element[i].hasTag(10)||
            m_element[i].hasTag(11)) {
          m_bHasTaggedElements=true;
          break;
        }
      }
    }

    // Recompute the list of unused vertices.
    m_numUnusedVertices=0;
    // Unused vertices are counted only when they could be displayed; otherwise the count stays 0.
    if (m_numVertices>0&&m_bShowVertices&&(m_numElements>0||m_numPolygonEdges>0))
      updateUnusedVertices();

    // Now reset all the use flags.
    m_useVertices=false;
    m_useUnusedVertices=false;
    m_useElements=false;
    m_usePolygons=false;

    // compute which item to display.
    if (((m_numElements==0&&m_numPolygonEdges==0)&&
        (m_bShowVertices||m_bShowTaggedVertices||m_bShowVertexNormals||m_bShowVectors))||
       (!m_bShowElements&&!m_bShowEdges&&!m_bShowBoundaries&&
        !m_bShowElementNormals&&!m_bShowVectors&&!m_bShowPolygons)) {
      m_useVertices=true;
    }
    else if (m_bShowVertices&&m_numUnusedVertices>0&&(m_numElements>0||m_numPolygonEdges>0)) {
      m_useUnusedVertices=true;
    }
    if (m_numPolygonEdges>0&&
        (m_bShowPolygons||m_bShowTaggedPolygons||m_bShowPolygonNormals)) {
      m_usePolygons=true;
    }
    if (m_numElements>0&&
        (m_bShowElements||m_bShowEdges||m_bShowSilhouette||
         m_bShowBoundaries||
            m_bShowElementNormals||
            m_bShowVectors||
            (m_bShowTaggedElements&&m_bHasTaggedElements)||
            (m_bShowTaggedEdges&&m_bHasTaggedEdges))) {
      m_useElements=true;

      // Neighbour data counts as valid only if it covers all elements and matches the size of the
      // first element. This step can clear the flag but never sets it.
      if (m_neighbour == null || m_neighbour.length<m_numElements||
          m_neighbour[0] == null ||
          m_neighbour[0].getSize() != m_element[0].getSize()) {
        m_bHasNeighbours = false; // no valid neighbours exist.
      }
    }

    // If active, but colors missing, reset flag to false.
    if (m_bShowVertexColors && m_vertexColor == null)
      m_bShowVertexColors = false;
    if (m_bShowPolygonColors && m_polygonColor==null)
      m_bShowPolygonColors=false;
    if (m_bShowElementColors && m_elementColor == null)
      m_bShowElementColors = false;
    if (m_bShowVertexTexture && m_vertexTexture == null)
      m_bShowVertexTexture = false;
    if (m_bShowElementTexture && m_elementTexture == null)
      m_bShowElementTexture = false;
    // Allocated once, with one entry per possible element corner.
    if (m_texCoord==null)
      m_texCoord = PdVector.realloc(m_texCoord, m_maxDimOfElements, 3);

    // Back-element culling needs a normal per element, so without them back faces are shown.
    if (!m_bShowBackface && (m_elementNormal==null || m_elementNormal.length<m_numElements)) {
      m_bShowBackface=true;
      PsDebug.warning("missing normals, backelement culling switched off");
    }
    // Lighting calculations possibly requires smooth shading.
    m_bShowSmoothShading = m_bShowSmoothLighting || m_bShowSmoothElementColors;

    if (m_vertexColor==null)
      m_bInduceElementFromVertexColors=false;
    // If smooth element colors are shown, induce vertex colors from element colors.
    if (m_bShowSmoothElementColors&&!m_bInduceElementFromVertexColors) {
      if (m_usePolygons)
        makeInducedVertexColorsFromElementColors(m_numPolygons, m_polygon, m_polygonColor);
      else if (m_useElements)
        makeInducedVertexColorsFromElementColors(m_numElements, m_element, m_elementColor);
      else
        m_vertexColorFromElement=null;
    }
    else
      m_vertexColorFromElement=null;
    return true;
  }


  /**
   * Draw title and name of current geometry.
   * @param graphics graphics object used for painting.
   */
  protected void drawTitle(Graphics graphics) {
    if (!m_bShowName&&!m_bShowTitle) return;
    if (m_bShowTitle && m_geometry.getTitle() != null) {
      String title=m_geometry.getTitle();
      graphics.setColor(Color.black);
      int   al[]=m_labelAttribute[6].m_data;
      drawString(graphics, title, m_bndBoxTrans[0].m_data[0],
                 m_bndBoxTrans[1].m_data[1], 0, al);
    }
    if (m_bShowName&&m_geometry.getName()!=null) {
      String name=m_geometry.getName();
      graphics.setColor(Color.black);
      int   al[]=m_labelAttribute[5].m_data;
      drawString(graphics, name, m_bndBoxTrans[1].m_data[0],
                 m_bndBoxTrans[1].m_data[1], 0, al);
    }
  }

  /**
   * Set a polygon in current geometry.
   * @param index vertex index of polygon to set.
   * @param vi vertices in polygon to set.
   * @return true upon success, false otherwise.
   */
  public boolean setPolygon(int index, PiVector vi) {
    if (!super.setPolygon(index, vi))
      return false;
    // Keeps m_numPolygonEdges in step with the polygons, since update() relies on it.
    computeNumPolygonEdges();
    return true;
  }

  public void clearTagPolygon(int index, int tag) {
    // The tag is cleared in both this container and the associated geometry, from which update()
    // repaints.
    m_polygon[index].clearTag(tag);
    m_geometry.clearTagPolygon(index, tag);
  }

	/**
	 * Draw geometry.
	 */
	private void drawPolygon(Graphics g, int polyInd) {
		// Maps a global edge index to its polygon; i becomes the edge index within that polygon.
		// m_numPolygons means no polygon owns the edge.
		int polygonInd = m_edgePolygon.getEntry(polyInd);
		int i 		  = polyInd - m_edgeOffset.getEntry(polyInd);
		if (polygonInd == m_numPolygons) {
			// can't be found.
			String message = new String("edgeInd = "+i+" out of bounds.");
			PsDebug.warning(message);
			return;
		}
		
		// determine start and end of polygon.
		boolean bStartEdge = (i == 0);
		// A polygon of k vertices has k-1 edges, so the last edge is k-2; e.g. 5 vertices give
		// edges 0..3.
		boolean bEndEdge   = (i == m_polygon[polygonInd].getSize()-2);

		// only edges supported.
		int n 			= 2;
		int startInd 	= i;
		
		// check whether polygon is outside bounding box.
		m_bElemIsClipped = false;
		if (m_bIsClippable && m_clipBounds != null) {
			int cx = 0;
			for (int j=0; j<n; j++) {
				project(m_vd[j], m_vertex[m_polygon[polygonInd].m_data[j+startInd]], m_modelMatrix, m_ambientMatrix);
				for (int comp=0; comp<3; comp++)
					if ((m_vd[j].m_data[comp] < m_clipBounds[0].m_data[comp]-1.0e-10) ||
					(m_vd[j].m_data[comp] > m_clipBounds[1].m_data[comp]+1.0e-10)) {
						cx++;
						break;
					}
			}
		
			m_bElemIsClipped = false;
			
			if (cx != 0) {
				// needs clipping.
				m_tPos[0] = 0;
				m_tPos[1] = 1;
				// Clip along each axis.
				for (int c=0; c<3; c++) {
					// An inverted interval disables clipping along that axis.
					if (m_clipBounds[0].m_data[c] > m_clipBounds[1].m_data[c])
						continue;
					clipPolygon3D(m_vd, m_tPos, c, 
					  m_clipBounds[0].m_data[c], m_clipBounds[1].m_data[c]);
				}
				m_bElemIsClipped = true;
				
				for (int j=0; j<n; j++) {
					// A moved endpoint has no precomputed screen position, so it is blended from
					// the 3D ends and projected, e.g. t=0.25 gives 0.75*v0+0.25*v1.
					if (m_tPos[j] != j) {
						m_vtMod.blend(1.0-m_tPos[j], m_vd[0], m_tPos[j], m_vd[1]);
						project(m_centerTrans, m_vtMod, m_display.getTransMatrix(1));
						xv[j]  			= m_centerTrans.m_data[0];
						yv[j]  			= m_centerTrans.m_data[1];
						zv[j]  			= m_centerTrans.m_data[2];
					} else {
						int ind = m_polygon[polygonInd].m_data[j+startInd];
						xv[j] 			= m_vertexTrans[ind].m_data[0];
						yv[j] 			= m_vertexTrans[ind].m_data[1];
						zv[j] 			= m_vertexTrans[ind].m_data[2];
					}
					m_origInd[j] = m_polygon[polygonInd].m_data[j+startInd];
				}
			}
		}

		if (!m_bElemIsClipped)	{
			if (!m_bIsClippable || !m_bEnableClip ) {
				for (int j=0; j<n; j++) {
					int ind = m_polygon[polygonInd].m_data[j+startInd];
					xv[j] = m_vertexTrans[ind].m_data[0];
					yv[j] = m_vertexTrans[ind].m_data[1];
					zv[j] = m_vertexTrans[ind].m_data[2];
					// With auto clip, an edge with any endpoint beyond m_autoClip in screen depth
					// is dropped entirely.
					if (m_bAutoClip && zv[j] > m_autoClip)
						return;
					m_origInd[j] = ind;
				}
			} else {
				// Line not clipped in 3D, clip it in screen coordinates.
				m_bElemIsClipped = false;
				n = clipPolygon(polygonInd, startInd, xv, yv, zv, m_origInd);
				if (n == 0)
					return;
			}
		}
		
		// vertex coloring.
		if (m_bShowSmoothShading) {
			int ind;
			Color pc;
			pc = this.m_globalPolygonColor;
			if (m_bShowPolygonColors)
				pc = m_polygonColor[polygonInd];
			for (int j=startInd; j<startInd+n; j++) {
				ind = m_polygon[polygonInd].m_data[j];
				if (m_bShowSmoothElementColors) {
					if (m_bInduceElementFromVertexColors)
						pc = m_vertexColor[ind];
					else
					if (m_vertexColorFromElement != null)
						pc = m_vertexColorFromElement[ind];
				}
				Color col = pc;
				if (this.m_bShowSmoothLighting && m_vertexNormal != null)
					col = renderLight(m_vertex[ind], pc, m_vertexNormal[ind], m_light);
				else if (m_polygonNormal != null) 
					col = renderLight(m_vertex[ind], pc, m_polygonNormal[polygonInd], m_light);
				int rgb = col.getRGB();

				// Each endpoint color is stored twice, in rows 0 and 3, then 1 and 2, so m_cv
				// needs at least four rows and n must be 2.
				m_cv[j-startInd][0] = m_cv[3+startInd-j][0] = (rgb >> 16) & 0xFF;
				m_cv[j-startInd][1] = m_cv[3+startInd-j][1] = (rgb >>  8) & 0xFF;
				m_cv[j-startInd][2] = m_cv[3+startInd-j][2] = (rgb      ) & 0xFF;
			}
		}

		
		// Draw polygon.
		int length = (int)m_globalPolygonSize*m_offFac;
		Color col = null;
		if (m_bShowTaggedPolygons && m_bHasTaggedPolygons && m_polygon[polygonInd].hasTag(1)) {
			length *= 2;
			col = this.m_globalPolygonTagColor;
		} else if (!m_bShowPolygons)
			return;
		else {
			// The aura is drawn first, wider and in the background color, shifted 30 back in depth
			// so the edge covers it. Smooth shading is switched off only for this call and
			// restored afterwards.
			if (m_bShowEdgeAura) {
				m_bDepthcueEdge = false;
				boolean bManShade = m_bShowSmoothShading;
				m_bShowSmoothShading = false;
				drawLine(g, Math.max(4*m_offFac, length*2), 
					 xv[0], yv[0], zv[0]-30, xv[1], yv[1], zv[1]-30,
						  m_backColor, false);
				m_bShowSmoothShading = bManShade;
			}
			// single color for inner.
			if (m_bShowPolygonColors && !m_bInduceElementFromVertexColors)
				col = m_polygonColor[polygonInd];
			else
			if (m_bInduceElementFromVertexColors)
				col = PdColor.blend(0.5, 
					m_vertexColor[m_polygon[polygonInd].m_data[startInd]],
					0.5, 
					m_vertexColor[m_polygon[polygonInd].m_data[startInd+1]]
					);
			else
				col = this.m_globalPolygonColor;

			// Depth cueing by dimming is used only without the z-buffer.
			if (m_bShowDepthcue && m_bEnableZBuffer == false) {
					col = PdColor.getDimmedColor(col, m_heightFac, 
						m_grey*(1.0-m_heightFac));
			}
		}
		
		m_bDepthcueEdge = true;
		drawLine(g, length, 
			xv[0], yv[0], zv[0],
			xv[1], yv[1], zv[1], 
			col);

		// The end arrow sits on the last edge and the start arrow on the first; the start arrow
		// passes the endpoints in reverse.
		if  (m_bShowPolygonEndArrow && bEndEdge) {
			drawVectorTip(g, length, xv[0], yv[0], zv[0],
				xv[1], yv[1], zv[1], false, col);
		}
		if  (m_bShowPolygonStartArrow && bStartEdge) {
			drawVectorTip(g, length, xv[1], yv[1], zv[1],
				xv[0], yv[0], zv[0], false, col);
		}
		
		// Draw Labels.
		if (m_bShowIndices || m_bShowPolygonLabels || m_bShowEdgeLabels) {
			if ((m_bShowPolygons || (m_bShowTaggedPolygons && m_bHasTaggedPolygons))) {
				String line = m_polygon[polygonInd].getName();
				// A polygon name is used as is; without one, the default label is the polygon
				// index, the edge index, or both, e.g. "7,2".
				if (line == null && m_bDefaultLabelEnabled) {
					if (m_bShowPolygonLabels)
						line = String.valueOf(polygonInd);
					else
						line = new String();
					if (m_bShowEdgeLabels) {
						if (m_bShowPolygonLabels)
							line += ",";
						line += String.valueOf(i);
					}
				}
				// if name other than default.
				if (line != null) {
					g.setColor(Color.black);
					int[] d = m_labelAttribute[2].m_data;
					// Labels are centered on the edge midpoint.
					drawString(g, line, 
						(xv[0]+xv[1])/2,					
						(yv[0]+yv[1])/2,
						length, 
						d);
				}
			}
		}

		if (m_bShowPolygonNormals) {
		}
	}
	
	/**
	 * Draw geometry.
	 */
	private void drawPolygon(Graphics g, int size, int[] xv, int[] yv, int[] zv, int offset, Color c) {
		if (m_bEnableZBuffer) {
			if (size < 3) {
				drawPolygonZBuffer(g, size, xv, yv, zv, offset, c);
			} else {
				drawPolygonZBuffer(g, size, xv, yv, zv, offset, c);
			}
		} else {
			g.setColor(c);
			if (size < 3) {
				// offset is passed as the point count.
				g.drawPolygon(xv,yv,offset);
			} else {
				drawPolygon(g, size, xv, yv, offset);
			}
		}
	}

	/**
	 * Set label attribute
	 */
	public boolean setLabelAttributes(PiVector[] vv) {
		// m_labelAttribute must have at least vv.length entries.
		PiVector.copy(m_labelAttribute, 0, vv, 0, vv.length);
		return true;
	}

	/**
	 * Compute bounds of the vertices transformed by model and ambient matrix.
	 */
	public PdVector[] getBounds(boolean flag) {
		// Returns null when there are no vertices.
		if (m_numVertices == 0)
			return null;
		PdVector[] bounds = super.getBounds();
		m_bndBox[0].copyArray(bounds[0]);
		m_bndBox[1].copyArray(bounds[1]);
		boolean hasModelMatrix = hasModelMatrix();
		boolean hasAmbientMatrix = hasAmbientMatrix();
		// Untransformed bounds are returned only when neither matrix is set and the ambient space
		// is 3 or 1.
		boolean bTransform = !(!hasModelMatrix && !hasAmbientMatrix && (m_ambientSpace == 3 || m_ambientSpace == 1));
		if (!bTransform)
			return bounds;
		PdVector min = (PdVector)bounds[0].clone();
		PdVector max = (PdVector)bounds[1].clone();
		// Start at extremes so the first vertex sets both bounds.
		min.setConstant(Double.MAX_VALUE);
		max.setConstant(Double.NEGATIVE_INFINITY);
		m_vt.setConstant(0.);
		for (int i=0; i<m_numVertices; i++) {
			if (bTransform) {
				m_vtSrc.copyArray(m_vertex[i]);
				project(m_vtMod, m_vtSrc, m_modelMatrix, m_ambientMatrix);
			} else {
				m_vtMod.copyArray(m_vertex[i]);
			}
			// Only the first m_dimTrans components are scanned.
			for (int j=0; j<m_dimTrans; j++) {
				if (min.m_data[j] > m_vtMod.m_data[j])
					min.m_data[j] = m_vtMod.m_data[j];
				if (max.m_data[j] < m_vtMod.m_data[j])
					max.m_data[j] = m_vtMod.m_data[j];
			}
		}
		// Entries of m_bndBox from m_dim up to m_dimTrans-1 are zeroed.
		for (int i=m_dimTrans-1; i>=m_dim; i--) {
			m_bndBox[0].setEntry(i, 0.);
			m_bndBox[1].setEntry(i, 0.);
		}
		return new PdVector[] {min, max};
	}

	/**
	 * Clip element against the interval [m_min, m_max] along the given axis.
	 * Returns the number of vertices of the clipped element.
	 */
	private int clipElement3D(int size, PdVector[] vd, int[] inOrigInd,  
				PdVector[] texInd,
				int[][] vcol, int axis, 
				double m_min, double m_max) {
		// vertex inside bounds.
		final int iNo 			= 1;
		// lower bound reached.
		final int iLow       	= -2;
		// upper bound reached.
		final int iHigh			= -1;
	
		PdVector vdIn;
		PdVector texIn;
		int []	colIn;
		
		PdVector []vdClip 		= m_vdClip;
		int   []originalInd		= m_origIndClip;

		PdVector []texClip 		= m_texClip;
		int[][]	 vcolClip		= m_cvClip;
		
		int used 		= 0;
		int n   		= size;
		int v;
		int vp;
		double c0;
		double c1;
		double[] t   = null;
		int  positionStart = 0;
		int  positionEnd   = 0;
		int origIn;

		// One axis of polygon clipping: each side v->vp keeps v if it is inside, and adds one
		// crossing point, or two if the side runs from below m_min to above m_max. Crossing points
		// get original index -1. The output can hold up to 2*size vertices, and 0 when everything
		// is outside.
		for (v = 0; v < n; v++) {
			vp = (v + 1) % n;

			vdIn 	= vd[v];
			texIn 	= null;
			colIn 	= null;
			if (texInd != null) texIn = texInd[v];
			if (vcol != null)   colIn = vcol[v];

			origIn = inOrigInd[v];

			c0 = vd[v].m_data[axis];
			c1 = vd[vp].m_data[axis];

			// Look for new Clip region.
			positionStart = iNo;
			if ( c0 < m_min )
				positionStart = iLow;
			if ( c0 > m_max )
				positionStart = iHigh;
			positionEnd = iNo;
			if ( c1 < m_min )
				positionEnd = iLow;
			if ( c1 > m_max )
				positionEnd = iHigh;
			if (positionStart != iNo || positionEnd != iNo)
				m_bElemIsClipped =  true;

			if (positionStart == positionEnd) {
				if (positionStart == iLow)
					continue;
				else if (positionStart == iHigh)
					continue;
			}

			if (positionStart == iNo && v < n) {
				vdClip[used].copyArray(vdIn);
				if (texInd != null) texClip[used].copyArray(texIn);
				if (vcol != null) {
					for (int i=0; i<3; i++)
						vcolClip[used][i] = colIn[i];
				}
				originalInd[used++] = origIn;
			}

			// Both ends inside, no intersection.
			if (positionStart == iNo && positionEnd == iNo)
				continue;
			if (t == null)
				t = new double[2];

			PdVector texSec   = null;
			int [] colSec 	= null;

			if (texInd != null) {
				texSec   = texInd[vp];
			}
			if (vcol != null) {
				colSec 	= vcol[vp];
			}
			// compute Clip.
			int tSize = 1;

			// one point is cut off.
			if (( positionStart == iNo && positionEnd == iLow ) ||
			( positionStart == iLow   && positionEnd == iNo  )) {
				// t is the fraction of the way from v to vp where the axis value meets the bound,
				// e.g. c0=-1, c1=3, m_min=0 gives t=0.25. Both endpoints sit on opposite sides of
				// the bound, so c0-c1 is never zero here.
				t[0]  =  (c0 - m_min) / (c0 - c1) ;
			} else if (( positionStart == iNo && positionEnd == iHigh ) ||
			( positionStart == iHigh  && positionEnd == iNo  )) {
				t[0]  =  (c0 - m_max)  / (c0 - c1);
			} else if ( positionStart == iLow && positionEnd == iHigh ) {
				t[0]  =  (c0 - m_min) / (c0 - c1);
				t[1]  =  (c0 - m_max) / (c0 - c1);
				tSize = 2;
			} else if ( positionStart == iHigh && positionEnd == iLow ) {
				t[0]  =  (c0 - m_max) / (c0 - c1);
				t[1]  =  (c0 - m_min) / (c0 - c1);
				tSize = 2;
			}
			
			for (int i=0; i<tSize; i++) {
				vdClip[used    ].blend(1.0 - t[i], vd[v], t[i], vd[vp]);
				if (texInd != null) {
					texClip[used    ].blend(1.0 - t[i], texIn, t[i], texSec);
				}
				if (vcol != null) {
					for (int c=0; c<3; c++)
						vcolClip[used][c] = (int)((1.0 - t[i]) * colIn[c] + t[i] * colSec[c]);
				}
				originalInd[used++] = -1;
			}
		}

		n = used;
				
		// copy clip buffers back.
		for (int i=0; i<n; i++) {
			vd[i].copyArray(vdClip[ i ]);
			inOrigInd[i] = originalInd[i];
			if (texInd != null) texInd[i].copyArray(texClip[i]);
			if (vcol != null) {
				for (v=0; v<3; v++)
					vcol[i][v] = vcolClip[i][v];
			}
		}
		return n;
	}

	/**
	 * Draw polygon with given number of corners.
	 */
	final static protected void drawPolygon(Graphics g, final int zoom, int[] xv, int[] yv, int length) {
		// At the default zoom the outline is drawn directly; otherwise each side becomes a thick
		// line, with the last point joined to the first.
		if (zoom == PS_ZOOM) {
			g.drawPolygon(xv,yv,length);
			return;
		}
		for (int i=0; i<length; i++)
			drawLine(g, zoom, xv[i], yv[i], xv[(i+1)%length], yv[(i+1)%length], false);
	}

	/**
	 * Indicate special object.
	 */
	public boolean isSpecial() {
		return m_bSpecial;
	}

	/**
	* Draw polygon with given number of corners.
	* flag of last used only for parallel curve.
	*/
	final static protected void drawPolygon(Graphics g, final int zoom, int[] xv, int[] yv, int length, boolean flag) {
		if (zoom == PS_ZOOM) {
			g.drawPolygon(xv,yv,length);
			return;
		}
		int[] xn = new int[length];
		int[] yn = new int[length];
		// Nothing is drawn when no parallel curve can be built.
		if (!getParallelCurve(xn,yn,xv,yv,length, zoom, true, flag))
			return;
		length--;
		// Each side is filled as a quad between the polygon and its parallel curve.
		for (int i=0; i<length; i++) {
			xCorners.set(xv[i], xn[i], xn[i+1], xv[i+1]);
			yCorners.set(yv[i], yn[i], yn[i+1], yv[i+1]);
			g.fillPolygon(xCorners.m_data, yCorners.m_data, 4);
		}
		// The closing side is filled only when more than one point was given.
		if (length > 0) {
			xCorners.set(xv[length], xn[length], xn[0], xv[0]);
			yCorners.set(yv[length], yn[length], yn[0], yv[0]);
			g.fillPolygon(xCorners.m_data, yCorners.m_data, 4);
		}
	}

        private void drawElementTexture_(int[] x, int[] y, int z[], int num_points,
                                             int[][] node_colors,
                                             int[]   pixData, int imgWidth,
                                             int imgHeight,
                                             PdVector[] texCoord,
                                             int zBuffer[][] ) 
    {
        int  i, topleft, index;
        boolean L_lineTurnedCW_, R_lineTurnedCW_;
        boolean turnedCW = false;
        int current_line;

	topleft = 0;
		  
	// Starts the boundary walk at the highest screen vertex (smallest y). On a tie, the later
	// vertex is taken only if its successor lies lower, so a flat top edge is entered at the right
	// end.
	for ( i=1; i<num_points; i++)
	    if ((y[i]<y[topleft]) || ((y[i]==y[topleft]) && (y[(i+1)%num_points]>y[i])))
		topleft = i;

	// Twice the signed area of the triangle (topleft, next, previous); only a negative value sets
	// turnedCW, so three collinear points count as not turned.
	turnedCW = (x[(topleft+1)%num_points]*(y[(topleft-1+num_points)%num_points] - y[topleft]) + x[(topleft-1+num_points)%num_points]*(y[topleft] - y[(topleft+1)%num_points]) - x[topleft]*(y[(topleft-1+num_points)%num_points]-y[(topleft+1)%num_points]) < 0); 

	int[] r=null;
	int[] g=null;

	// Entry 0 is the count of marked pixels. It is reset per face so the restore loop below sees
	// only this face's marks.
	m_bndIdentifier.setEntry(0,0);
	index=0;
	for ( i=0; i<num_points; i++) {
		int current_index = (topleft+i) % num_points;
	        int next_index = (current_index + 1) % num_points;
		if (turnedCW) {
		    L_lineTurnedCW_ = x[next_index] < x[current_index];
		    R_lineTurnedCW_ = x[next_index] > x[current_index];
		} else {
		    L_lineTurnedCW_ = x[next_index] > x[current_index];
		    R_lineTurnedCW_ = x[next_index] < x[current_index];
		}
		int x_diff, y_diff;
	 	x_diff = x[next_index] - x[current_index];
		y_diff = y[next_index] - y[current_index];
		// Sorts the edge into one of eight octant codes. It is steep when |dy| > |dx|, and the
		// sign tests flip with turnedCW so both windings give matching codes.
		if (Math.abs(x_diff) < Math.abs(y_diff)) {
		if (((turnedCW)&&(x_diff<0))||((!turnedCW)&&(x_diff>0))) {
		    if (((turnedCW)&&(y_diff<0))||((!turnedCW)&&(y_diff>0)))
			current_line=NEE;
		    else
			current_line=NWW;
		}
		else { 
		    if (((turnedCW)&&(y_diff>0))||((!turnedCW)&&(y_diff<0)))
			current_line=SWW;
			else
			current_line=SEE;
		}
		} else {
		if (((turnedCW)&&(x_diff<0))||((!turnedCW)&&(x_diff>0))) {
		    if (((turnedCW)&&(y_diff<0))||((!turnedCW)&&(y_diff>0)))
			    current_line=NNE;
		    else
			    current_line=NNW;
		}
		else { 
		    if (((turnedCW)&&(y_diff>0))||((!turnedCW)&&(y_diff<0)))
			    current_line=SSW;
		    else
			    current_line=SSE;
		}
		}
        	if (m_bShowSmoothShading) {
                    r = node_colors[current_index]; 
                    g = node_colors[next_index]; 
                }
	        // index is the running count of boundary pixels in m_faceDestBnd. A return of -1 drops
	        // the whole face, and the alpha restore at the end is skipped too.
	        index = discretizeBndEdge(
			    x[current_index],
			    y[current_index], z[current_index], x[next_index], 
			    y[next_index], z[next_index], r, g, m_colDestBnd, 
			    texCoord[current_index], texCoord[next_index], 
			    m_faceDestBnd, m_faceTextureBnd, index, 
			    m_bShowCurrEdge, L_lineTurnedCW_, R_lineTurnedCW_, 
			    turnedCW, current_line,
			    pixData, imgWidth);
		  if (index==-1)
		    return;
	    }
	 
	  if (index==0)
	      return;
	  // Each scan line takes one boundary pixel from each side, so the pixel count is halved.
	  // Example: index 9 gives (9+2)/2 = 5.5, truncated to 5.
	  int     npoints = (int)((((float)(index+2))/2.0)); // npoints is achievable # of scan lines

	  int     last_y=-1;
	  int     indexL=0, indexR=0;

// Check if top pixel is corner pixel

	if ( (m_faceDestBnd[index-1].m_data[1]==m_faceDestBnd[0].m_data[1]) && (m_faceDestBnd[index-1].m_data[1]==m_faceDestBnd[index-2].m_data[1]) &&
		(Math.abs(m_faceDestBnd[index-1].m_data[0]-m_faceDestBnd[0].m_data[0]) <= Math.abs(m_faceDestBnd[index-2].m_data[0]-m_faceDestBnd[0].m_data[0])) )
		index--;
	// If the last boundary pixel lies on the top row, the right walk starts there instead of at
	// pixel 0.
	if (m_faceDestBnd[index-1].m_data[1]==m_faceDestBnd[0].m_data[1]) 
    	    indexR = index-1;
        // If the first two pixels share the top row, the left walk may start at pixel 1. It does
        // so unless the last pixel is also on that row and pixel 0 is nearer to it than pixel 1
        // is.
        if (m_faceDestBnd[0].m_data[1]==m_faceDestBnd[1].m_data[1]) {
            if (m_faceDestBnd[index-1].m_data[1]==m_faceDestBnd[0].m_data[1]) {
        	if (Math.abs(m_faceDestBnd[index-1].m_data[0]-m_faceDestBnd[0].m_data[0]) <= Math.abs(m_faceDestBnd[index-1].m_data[0]-m_faceDestBnd[1].m_data[0]))
		    indexL = 1;
            } else
		indexL = 1;
        }

	  // indexL moves forward and indexR moves backward, wrapping from 0 to index-1. A span is
	  // drawn only when indexL reaches a row below the last one drawn, rows above the image are
	  // skipped, and the loop stops at imgHeight.
	  for ( i=0; i<npoints; i++) {
		int valL = 0;
		int valR = 0;
		int destpos = m_faceDestBnd[indexL].m_data[0];
        	// The fourth boundary component is passed to drawScanLine only while the current edge
        	// is not shown; otherwise 0 is passed.
        	if (!m_bShowCurrEdge) {
		  valL = m_faceDestBnd[indexL].m_data[3];
		}
		if ((m_faceDestBnd[indexL].m_data[1]>last_y) && (m_faceDestBnd[indexL].m_data[1]>=0)) {
		    last_y = m_faceDestBnd[indexL].m_data[1];
		    if (last_y<0) 
		        break;
		    if (last_y>=imgHeight)
		        break;
		    int src_zdst = m_faceDestBnd[indexL].m_data[2];
                    // Steps the right side back until its pixel is not above the current row. It
                    // never goes below 0.
                    while ((m_faceDestBnd[indexR].m_data[1] < last_y) && (indexR>0))
			indexR--;
 		    if (indexR<0)
		        break;
		    int act_r_data_ = m_faceDestBnd[indexR].m_data[0];
        	    if (!m_bShowCurrEdge) {
                        valR = m_faceDestBnd[indexR].m_data[3];
                    }
		    int y_data__ = last_y;
		    int data_y_ = m_faceDestBnd[indexR].m_data[1];
		    int sides_zdst = m_faceDestBnd[indexR].m_data[2];
		    // If the right pixel's row lies outside the image or the display, the left pixel's row
		    // is used for the span.
		    if ((data_y_<0)||(data_y_>=imgHeight))
			data_y_ = y_data__;
		    if ((data_y_<0)||(data_y_>=m_dispSize.height))
			data_y_ = y_data__;
            
            drawScanLine(pixData, imgWidth, destpos,
			     y_data__, src_zdst,  
			     act_r_data_, data_y_, sides_zdst, 
			     m_colDestBnd[indexL], m_colDestBnd[indexR], 
			     m_faceTextureBnd[indexL].m_data,
			     m_faceTextureBnd[indexR].m_data, zBuffer, valL, valR); 
		    indexL++;
		    if (indexR==0)
			indexR=index-1;
		    else
			indexR--;		    
	      	} else {
		    indexL++;
		}
	    }
            // Restore alpha of marked boundary pixels
	
        int ij=m_bndIdentifier.getEntry(0);
        // Indices start at 1 because entry 0 is the count. Only pixels whose alpha byte still
        // equals m_colMark get m_alpha back, keeping their RGB; pixels overwritten since then keep
        // their own value.
        for(i=1;i<ij;i++) {
          index=m_bndIdentifier.m_data[i];
          if((pixData[index] >> 24 & 0xff) == m_colMark){
            pixData[index] = m_alpha | pixData[index] & 0xffffff;
          }
    }
     
    }


    /** Computes in newx, newy a curve parallel to (x, y) at distance dist.
     * Returns false if a segment is shorter than dist or two adjacent
     * segments are nearly parallel.
     */
          protected static boolean getParallelCurve(int[] newx, int[] newy, int[] x, int[] y, int num_points, double dist, boolean transformed, boolean invertDirection) {
        double dx, dy;
	int 	iint;
	// When transformed, the curve is closed and the last segment wraps back to point 0. Otherwise
	// it is open and has num_points-1 segments.
	int realPointRange=num_points-1;
	if (transformed) 
	    realPointRange=num_points;

	double[] angles = new double[realPointRange];
	double[] point_angles = new double[num_points];
	double new_angles_local;
	for (iint=0;iint<realPointRange; iint++) {
            dx = (double)(x[(iint+1) % num_points]-x[iint]);
	    // y is subtracted the other way round because screen y grows downwards. The angle is then
	    // brought into [0, 2*PI).
	    dy = (double)(y[iint]-y[(iint+1) % num_points]);
	    // Segments shorter than |dist|, measured as |dx|+|dy|, are rejected.
	    if (Math.abs(dx)+Math.abs(dy)<Math.abs(dist)) {
		return false;
	    }
	    if (x[(iint+1) % num_points]==x[iint]) {
		if (dy>0.0)
		    angles[iint]=Math.PI/2;
		else
		    angles[iint]=-(Math.PI/2);
	    } else { 
		angles[iint] = Math.atan(dy/dx);
		if (x[(iint+1) % num_points]<x[iint]) {
		    if (dy>0.0)
			angles[iint]=angles[iint]+Math.PI;
		    else
			angles[iint]=angles[iint]-Math.PI;
	        }
	    }
	    
	    if (angles[iint]>=0.0)
		new_angles_local=angles[iint];
	    else 
		new_angles_local=2*Math.PI+angles[iint];

  	    angles[iint] = new_angles_local;
	}

	// Rejects corners where adjacent directions differ by less than 0.2 rad from 0, PI, 2*PI or
	// 3*PI, that is nearly straight or folded back.
	double cutoff =0.2;
	if (transformed&&(num_points>2)) {
	    for ( iint=0; iint<num_points;iint++) {
		// Offset direction is the bisector turned by -PI/2. PI is added when the two angles differ
		// by PI or more, to stay on the same side.
		point_angles[iint] = ((angles[((iint-1+num_points) % num_points)]+
		    angles[iint]-Math.PI)/2);
		if ((Math.abs(angles[((iint-1+num_points) % num_points)]-
		    angles[iint])<cutoff)||(Math.abs(Math.abs(angles[((iint-1+num_points) % num_points)]-
  	            angles[iint])- Math.PI )<cutoff)||(Math.abs(Math.abs(angles[((iint-1+num_points) % num_points)]-
  		angles[iint])- 2*Math.PI)<cutoff)||(Math.abs(Math.abs(angles[((iint-1+num_points) % num_points)]-
  		angles[iint])- 3*Math.PI)<cutoff))
  	    	    return false;
  	        if (Math.abs(angles[((iint-1+num_points) % num_points)] - angles[iint])>=Math.PI)  
		    point_angles[iint] = point_angles[iint]+Math.PI;
	    }	
	} else {
	    for ( iint=1; iint<num_points-1; iint++) {
	        point_angles[iint] = ((angles[iint-1]+angles[iint]-Math.PI)/2);
		if ((Math.abs(angles[iint-1]-angles[iint])<cutoff)||(Math.abs(Math.abs
		    (angles[iint-1]-angles[iint])-Math.PI)<cutoff)||(Math.abs(Math.abs
		    (angles[iint-1]-angles[iint])-2*Math.PI)<cutoff)||(Math.abs(Math.abs
		    (angles[iint-1]-angles[iint])-3*Math.PI)<cutoff))
  	    	    return false;
  	        if (Math.abs((angles[iint-1]-angles[iint]))>=Math.PI)
		    point_angles[iint] = point_angles[iint]+Math.PI;
	   }
	   point_angles[0] = angles[0]-Math.PI/2;
	   point_angles[num_points-1] = angles[num_points-1]-Math.PI/2;
	}
	double sinx, cosx;
	double new_dist;
	for ( iint=0; iint<num_points; iint++) {
	    sinx = Math.sin(point_angles[iint]);
	    cosx = Math.cos(point_angles[iint]);
		new_dist = dist;
		// Stretches the offset at corners so both offset edges keep distance dist. Example: ang =
		// PI/4 gives sin 0.707, so dist 10 becomes 14.1. At |sin| <= 0.2 dist is used unscaled.
		double ang = (angles[((iint-1+num_points) % num_points)]-angles[iint])/2; 
		double sin_ang = Math.sin(Math.min((Math.PI/2)-ang, (Math.PI/2)+ang));
		if (Math.abs(sin_ang) > 0.2) {
			new_dist = new_dist/Math.abs(sin_ang);
		}

		// invertDirection puts the curve on the other side. Results are truncated to int.
		if (invertDirection) {
		  newx[iint] = (int)(x[iint] - new_dist*cosx);
	      	  newy[iint] = (int)(y[iint] + new_dist*sinx);
		} else {
		  newx[iint] = (int)(x[iint] + new_dist*cosx);
		  newy[iint] = (int)(y[iint] - new_dist*sinx);
		} 
            
    }
    return true;
    }



/** Set value for rendering normal vectors at vertices.
  * @param size desired ratio relative to global normal size(0-1).
  */
public void setGlobalVertexNormalSize(double size) 
{
  // Values above 1 map to 2*size-1, for example 1.5 becomes 2.0; values up to 1 are kept. The
  // mapping is continuous at 1.
  m_globalVertexNormalSize = size;
  if(m_globalVertexNormalSize > 1)
    m_globalVertexNormalSize = 2*size -1;
}

public void setGlobalEdgeSize(double size) 
{
  // Same mapping as the vertex normal size.
  m_globalEdgeSize = size;
  if(m_globalEdgeSize > 1)
    m_globalEdgeSize = 2*size -1;
}

/** Set value for rendering normal vectors at elements.
  * @param size desired ratio relative to global normal size(0-1).
  */
public void setGlobalElementNormalSize(double size) 
{
  m_globalElementNormalSize = size;
  if(m_globalElementNormalSize > 1)
    m_globalElementNormalSize = 2*size -1;
}

        private void drawLine_(int x0, int y0, int z0, int x1, int y1, 
                                  int z1, int pix_data[], int imgWidth, 
                                            int Zbuffer[][], java.awt.Color color ) 
    {
        int coord_dist_x = x1 - x0;
        int coord_dist_y = y1 - y0;
        float coord_dist_z = z1 - z0;
        int coord_x = x0;
        int coord_y = y0;
        float coord_z = z0;
        int coord_sx = 1;
        int coord_sy = 1;
        int i;
        int col_mix;

        if(coord_dist_x < 0)  //Checks whether line has positive or negative slope
	    {
		coord_dist_x = -coord_dist_x;
	       	coord_sx = -1;
	    }
	if(coord_dist_y < 0)
 	    {
		coord_dist_y = -coord_dist_y;
		coord_sy = -1;
	    }
		     
	col_mix = 0;
	if (m_bShowSmoothShading)
	  {
	    c1d[0] = m_cv[0][0];
	    c1d[1] = m_cv[0][1];
	    c1d[2] = m_cv[0][2];
	    // With smooth shading the colour runs from m_cv[0] to m_cv[1] over the longer axis.
	    // Without it, color must be non-null.
	    float maxdist = coord_dist_x < coord_dist_y ?
		                     (float)coord_dist_y : (float)coord_dist_x ;
	    for(i=0;i<3;i++)
		cd_inc[i] = (m_cv[1][i] - m_cv[0][i])/maxdist; 
	  }
	else
	    col_mix = color.getRGB();

        // Bresenham line with depth interpolated linearly. The end point (x1, y1) itself is never
        // written, and a zero-length line draws nothing.
        if (coord_dist_x  >= coord_dist_y) {
	  float zz_inc = coord_dist_z/coord_dist_x;
	  int pk  = 2*coord_dist_y - coord_dist_x;
	  int twoy = 2*coord_dist_y;
	  int twoymxx = 2*(coord_dist_y-coord_dist_x);  
	  while(coord_x != x1) {
      		  if(m_bShowSmoothShading) {
	      		col_mix = 255 << 24   |   (int)(c1d[0]) << 16   |   
			               (int)(c1d[1]) << 8   |   (int)(c1d[2]) ;
			for(i=0;i<3;i++)
			  c1d[i]+=cd_inc[i];
	          }
                  writePixel(coord_x, coord_y, pix_data, imgWidth, 
			     Zbuffer, col_mix, coord_z);
		  coord_x += coord_sx;
                  coord_z += zz_inc;
                    if(pk <= 0)  // Draw left-to-right 
                    {            // _ type line segment 
 		           pk += twoy;
	                }
  	            else             // Draw left-to-right
  	            {                // ^ type line segment 
                            pk += twoymxx;
                            coord_y += coord_sy;
	      	    } 
      	    } 
	  return;
	}
	// (coord_dist_y > coord_dist_x)
	  float zz_inc = coord_dist_z/coord_dist_y;
	  int px  = 2*coord_dist_x - coord_dist_y;
	  int twox = 2*coord_dist_x;
	  int twoxmyx = 2*(coord_dist_x-coord_dist_y);  
	  while(coord_y != y1 ) {
	      if(m_bShowSmoothShading) {
	             col_mix = 255 << 24   |   (int)(c1d[0]) << 16   |   
			               (int)(c1d[1]) << 8   |   (int)(c1d[2]) ;
		     writePixel(coord_x, coord_y, pix_data, imgWidth, 
			     Zbuffer, col_mix, coord_z);
	   	     for(i=0;i<3;i++) 
	                   c1d[i] += cd_inc[i];
	      }
             writePixel(coord_x, coord_y, pix_data, imgWidth, 
			     Zbuffer, col_mix, coord_z);
	  	coord_y += coord_sy;
            	coord_z += zz_inc;

		if(px <= 0) {                       // Draw top to bottom 
		    px += twox;	                    // _ type line segment 
		}
		else {                              // Draw top to bottom 
		    px += twoxmyx;              // ^ type line segment 
                    coord_x += coord_sx;
		} 

         }
   } 

	public int[] removeVertex(int nv) {
		if (nv < 0 || nv > m_numVertices - 1) {
			PsDebug.error("index=" + nv + " out of range", this);
			return null;
		}
                // Only tags the vertex with 2; it stays in the arrays, and null is returned on
                // both paths.
                m_vertex[nv].setTag(2);
                return null;
	}

	public void setTagVertex(int index, int tag) {
		// The index is not checked and must be valid both here and in m_geometry.
		m_vertex[index].setTag(tag);
		m_geometry.setTagVertex(index, tag);
	}

        private boolean drawLine_( Graphics g, int width, int x1, int y1, int z1,
			      	    int x2, int y2, int z2, int pixData[], 
			      	    int imgWidth, int zBuffer[][], Color color)
	{
            // Width 1 returns false without drawing anything.
            if(width == 1)
	            return false;
            float wi2f = width/2.0f;
	    float vxf  = x2-x1;
	    float vyf  = y1-y2;
	    float angle;
            // The angle is the normal to the line. A vertical line gets angle 0, so its quad is
            // widened only in x.
            if(x1 == x2) 
	        angle=0.0f;
	    else 
        	angle = (float)(Math.atan(vyf/vxf) - Math.PI/2.0);
	        int  lx    = (int)(wi2f * Math.cos(angle));
	        int  ly    = (int)(wi2f * Math.sin(angle));

	        int[] xs = new int[4];
	        int[] ys = new int[4];
	        int[] zs = new int[4];
	        // Corners of a quad of width `width` around the line, in order.
	        xs[0] = x1+lx; ys[0] = y1-ly; zs[0]=z1;
	        xs[1] = x2+lx; ys[1] = y2-ly; zs[1]=z2;
	        xs[2] = x2-lx; ys[2] = y2+ly; zs[2]=z2;
	        xs[3] = x1-lx; ys[3] = y1+ly; zs[3]=z1;

		// Normalize z to the scene's depth range
	        int zmin=m_scene.m_zMin; 
	        int zmax=m_scene.m_zMax; 
		// zSpan falls back to 1 when the scene depth range is empty, avoiding division by zero.
		float zSpan = ((zmax - zmin) == 0 ? 1.0F : 
		    (zmax-zmin)) ; 

		int number_of_points=4;

         	// m_texCoord needs at least 4 entries. All corners use the last texel, with z
         	// normalised to the scene depth range as the third component.
         	for (int count = 0; count<number_of_points; count++) {
		        m_texCoord[count].m_data[0]=m_textureWidth-1;
		        m_texCoord[count].m_data[1]=m_textureHeight-1;
	       		m_texCoord[count].m_data[2]=(float)(zs[count]-zmin)
		     			/zSpan;
		} 
		int node_colors_[][] = null;
		if (m_bShowSmoothShading)
			node_colors_ = m_cv;
          return drawElementZBuffer(g, xs, ys, zs, number_of_points, 
		    node_colors_, color, m_texCoord);
    }  

	/** Adds a vertex to this object and to the underlying geometry.
     * @param vertex vertex to be added.
     * @return index of the vertex in the underlying geometry
     */
	protected int addGeometryVertex(PdVector vertex) {
		// The returned index comes from m_geometry and may differ from this object's own index.
		addVertex(vertex);
		return m_geometry.addVertex(vertex);
	}
	/* --------------------
	 * Setting methods
	 * -------------------- */

	/** Set current model transformation matrix.
	 */
	@Override
	public void setModelMatrix(PdMatrix modelMat) {
		super.setModelMatrix(modelMat);

		if (m_geometry != null)
			m_geometry.setModelMatrix(modelMat);
	}

	/** Set current ambient matrix combining viewing and model
	 * transformation matrix.
	 */
	@Override
	public void setAmbientMatrix(PdMatrix modelMat, PdMatrix ambientMat) {
		super.setAmbientMatrix(modelMat, ambientMat);
		if (m_geometry != null)
			m_geometry.setAmbientMatrix(modelMat, ambientMat);
	}

  public void setPolygons(PiVector polygons[])
  {
    super.setPolygons(polygons);
    // Must follow super.setPolygons so the edge count reflects the new polygons.
    computeNumPolygonEdges();
  }

	/** Set value for rendering polygons.
	  * @param size desired ratio relative to  normal size for polygons.
	  */
	@Override
	public void setGlobalPolygonSize(double size) {
		m_globalPolygonSize = size;
		if(m_globalPolygonSize > 1)
			m_globalPolygonSize = 2*size -1;
	}

	/** Set value for rendering normal vectors at polygons.
     * @param size desired ratio relative to global normal size(0-1).
     */
	@Override
	public void setGlobalPolygonNormalSize(double size) {
		m_globalPolygonNormalSize = size;
		if (m_globalPolygonNormalSize > 1)
			m_globalPolygonNormalSize = 2 * size - 1;
	}

    private boolean drawElementZBuffer(Graphics g,int xpy[],int ypy[],int z[],
	    int num_points,int node_colors[][], java.awt.Color color,
	    PdVector[] texCoord ) 
    {
        // The element colour carries m_alpha. Smooth shading is switched off only for this call
        // when no node colours are given, and the old mode is restored afterwards.
        if (color!=null)		
	  m_currElementCol = m_alpha | color.getRGB();

	boolean oldmode = m_bShowSmoothShading;
        if (node_colors == null)
            m_bShowSmoothShading = false;
	drawElementTexture_(xpy, ypy, z, num_points,
			    node_colors, 
			    m_pixData, imgWidth, imgHeight, 
			    texCoord, m_zBuffer);
            m_bShowSmoothShading = oldmode;
    return true;
    }



    private boolean drawLineZBuffer(Graphics g, int[] x, int[] y, int z[], 
				    int numpoints, java.awt.Color color) 
    {
	if (color!=null)		
	    m_currElementCol = m_alpha | color.getRGB();
	    
	    // Draw current line
	    int oldZTol = m_zTol;
	    // The line depth tolerance is in effect only for this call. Only the first two entries of
	    // x, y and z are used.
	    m_zTol = m_zTolLine;
            drawLine_(x[0], y[0], z[0], x[1], y[1], z[1],
		    m_pixData, imgWidth, m_zBuffer, color); 
	    m_zTol = oldZTol;
    return true;
    }

    private boolean drawLineZBuffer( Graphics g, int wi, int x[], int y[], 
		 		     int z[], int numpoints, java.awt.Color color) 
    {
	    int oldZTol = m_zTol;
	    m_zTol = m_zTolLine;
	    drawLine_(g, wi, x[0],y[0],z[0],
			         x[1],y[1],z[1],
		         	 m_pixData, imgWidth,
		         	 m_zBuffer, color); 
            m_zTol = oldZTol;
    return true; 
    }

protected void clearMIS() {
	  		// After this a new pixel buffer and size must be set before drawing again.
	  		imgWidth = 0;
			imgHeight = 0;
			    m_pixData = null;
			}
}
