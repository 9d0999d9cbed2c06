package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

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
	protected boolean			 m_bIsClippable;
	protected boolean			 m_bEnableClip;
	protected double			 m_clipFar;
	protected double			 m_clipNear;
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


}
