package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuProj;

/**
 * Internal management of the image creation of a geometry in the viewer, together with
 * utility functions needed for rendering.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

	/** node knowledge */
	protected PvDisplayIf	m_display;	// combine viewer with display.
	protected PgGeometryIf	m_geometry;	// geometry shown by this viewer geometry.

	protected PiVector 		m_bndIdentifier;
	private int				m_dimTrans;			// Dimension of transformed geometry.
	protected PiVector[][]	m_vectorTrans;		// transformed vectors

	private int				imgWidth;		// Width of image.

	protected PiVector[] 	m_elementNormalTrans;

	protected int			m_alpha;
	
	// flags
	protected boolean		m_bShowVectors;

	// Color specific.
	private int[][]				m_cv;   		// color values, indexed at [edge_endpoint][R,G,B]
	private float[]				cd	 		 = new float[3];		// starting colorvalues
	private float[]				cd_inc		 = new float[3];// R,G,B increments

	private boolean			m_bShowSmoothShading;
	private int[]			m_pixData;					// A temporary array containing the pixel data
	private PdVector vtMod1;
	private PdVector vtSrc1;
	private PdVector vtSrc;

	// These are used to render strings to the screen.
	private transient Image         m_imageString;// image to draw strings on.
	private transient Graphics      m_gImageString;// graphics of the image to draw strings on.
	private int                     m_widthString = m_defWidthString;// width of imageString.
	private int                     m_heightString = m_defHeightString;// height of imageString.
	private transient PixelGrabber  m_pgString;    // used to grab pixels from imageString.
	private transient int[]         m_pixString;   // pixels will be grabbed into here.

	protected int[][]				m_zBuffer = null;	// The z-Buffer for the surface.

	private boolean		m_bShowCurrEdge				= false;	// flag for marking the current boundary edge

	private int[][]  			cvTmp			= new int[m_maxDimOfElements][];
	private int 				m_currElementCol = 0xFF000000;
	private static  int			m_colMark 	= 0xFE;		// alpha value marking boundary pixels.

	// directions for line discretization
	private static int 	NNW =  1;
	private static int	NWW =  2;
	private static int 	SWW =  3;
	private static int 	SSW =  4;
	private static int 	SSE =  5;
	private static int 	SEE =  6;
	private static int 	NEE =  7;
	private static int 	NNE =  8;

	// tolerance for rendering and drawPolygon functions
	private int	m_zTol			= 5 * PvCamera.Z_STRETCH_FAC;
	private int	m_zTolLine	= -30 * PvCamera.Z_STRETCH_FAC;
	private int m_numUnusedVertices = 0;

	private int[]	m_position = null;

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
}
