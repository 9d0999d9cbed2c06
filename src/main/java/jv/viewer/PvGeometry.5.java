package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Class PvGeometry  is an internal class that controls the display of
 * a geometry in PvViewer.
 */  

final class PvGeometry 
			extends	PgJvxSrc
			implements	PvGeometryIf
{
	// Geometry to be displayed.
	protected	PgGeometryIf	m_geometry;
	protected static int 	PS_ZOOM = 1; // overall zoom factor
	private int m_offFac 	= 1; // factor for all non geometry dependent
							// sizes of viewer like vertex, vector and normal 
							// sizes etc.
	private int m_dimTrans;
	protected int[] 		m_texturePix;
	protected int				m_textureWidth;
	protected int				m_textureHeight;
	
	protected boolean		m_bEnableZBuffer	= false;		
	private int				imgWidth;
	protected int			m_alpha;				// transparency value in range 0..255
	protected float			m_transparency;			// transparency value in range 0..1
	protected boolean		m_bShowTransparency;	// transparency

	// flag set to true, if edges have tags
	protected boolean	m_bHasTaggedEdges;
	// flag set to true, if neighbours are available
	private boolean	m_bHasNeighbours;

	// Vector of transformed vertices, if to be kept in PvGeometry.
	protected PiVector[]	m_vertexTrans;
	// Bounding box of transformed clipping planes if to be kept in PvGeometry.
	protected PdVector[]	m_clipBounds;
	
	private int[][]			m_cv;	// vertex colors used for smooth shading
	private double[]		m_tPos;
	private float cd[] = new float[3];
	private float cd_inc[] = new float [3];
	private boolean m_bShowSmoothShading;
	
	private double			m_grey = 200.0;// grey value of non clip part
	private boolean		m_bElemIsClipped;// flag set if current element is clipped
	private int[]		m_pixData;		// Buffer
	protected 	boolean				m_bShowDepthcue;// flag set, when depth cue is used
	protected boolean				m_bIsClippable;	// flag set, when clip planes are attached to Geometry.
	protected boolean				m_bEnableClip;		// flag to enable/disable clipping
	protected Dimension			m_dispSize;			// size of display.
	private float 				m_heightFac	;		//	HeightFactor inside clip planes
	
	// Size of the Image string in pixels.
	private int						m_defWidthString  = 50;
	private int						m_defHeightString = 20;
	private int						m_widthString     = m_defWidthString;
	private int						m_heightString    = m_defHeightString;
	
	private boolean				m_bShowCurrElement = false;// set true when drawing the current element
	private boolean m_bShowCurrEdge = false;		// set true when drawing the current edge
	private boolean m_bDrawingEdge = false; 		// set true when drawing edges in this element
	private boolean m_bDepthcueEdge = false;		// set true when edges are depth cued
	protected int[][] m_zBuffer = null;
	private int[][] cvTmp = new int[m_maxDimOfElements][];
	private	int[] cvTmpOne = new int [3];

	private	int				m_currElementCol = 0xff000000;		// color of current element
	private	int				m_currEdgeCol	 = 0xff000000;		// color of current edge to be drawn
	private static int	m_colMark		 = 254;			// mark color to indicate that an edge has been drawn
	private int 			m_zTol		   	 = 5* PvCamera.Z_STRETCH_FAC;
	private int 			m_zTolLine	 	 = -30* PvCamera.Z_STRETCH_FAC;
	private int				rgb[] 			 	= new int[3];
	// Matrix from world to viewed coordinates
	private	PdMatrix	m_viewMat;
	// temporary position array for position array project.
	private	int[]			m_position			= null;

	// Minimum z-coordinate in add vertex list (for depth cue);
	protected int			m_zMin				= Integer.MAX_VALUE;

	// indicator of Geometry is to be drawn perspectively
	protected	boolean	m_bPerspectivity	= false;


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
					if ( bounds.contains( (int)(m_vertexTrans[index].m_data[0]),
										  (int)(m_vertexTrans[index].m_data[1])) ){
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
							 h += (double)vt.m_data[3][i] * 
																  (double)p.m_data[i];
							boolean bDiv = (Math.abs(h) > 1.e-8);
							int k;
							double val;
							for(int i = 0; i<  3; i++) {
									val = vt.m_data[i][3];
									for( k = 0; k<  3; k++) 
								 		val += (double)vt.m_data[i][k] * (double)p.m_data[k];
									if( (i < 2) && bDiv) {
										if( PS_ZOOM != 1) val *= PS_ZOOM;
									 		// Adding 0.3 before the int cast biases truncation
									 		// slightly upwards, e.g. 4.75 becomes 5 and 4.6 stays
									 		// 4.
									 		xp.m_data[i] = (int) ( val/h +0.3);
									}
									else xp.m_data[i] = (int) ((double)val + 0.3);
								}
								} else {
									for( int i = 0; i<  3; i++) {
										double val = vt.m_data[i][3];
										for(int k = 0; k<  3; k++) 
								 			val += (double)vt.m_data[i][k] * (double)p.m_data[k];
											xp.m_data[i] = (int) ((double)val + 0.3);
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
					val0 = (double)vt.m_data[0][3]; val1 = (double)vt.m_data[1][3];
					ind = 0;
					val =(double) vt.m_data[ind][3];
					for(int i = 0; i< 3; i++) {
						val +=((double)vt.m_data[ind][i] * 
										(double)p.m_data[i]/length); }
					xp.m_data[ind++] = (int)(val + (double)width - val0 +0.3); // compute x coordinate
					val = (double)vt.m_data[1][3];
					for(int i = 0; i< 3; i++) {
						val +=((double)vt.m_data[1][i] * 
											(double)p.m_data[i]/length);}
					ind = 1;
					xp.m_data[ind++] = (int)(val + (double)height - val1+0.3);	// compute y coordinate
					val = (double)vt.m_data[2][3];
					for(int i = 0; i< 3; i++) val +=((double)vt.m_data[2][i] * 
								(double)p.m_data[i]/length);
					xp.m_data[2] = (int)(val +0.3);		// compute z coordinate
				}
			}
																							
}
