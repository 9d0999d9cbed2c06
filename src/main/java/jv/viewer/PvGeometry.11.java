package jv.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

	/* ------------------------------------------------
	 * Class variables and constants
	 * ------------------------------------------------ */

	/** Storage pointer for geometry data object. */
	protected PgGeometryIf            m_geometry;

	/** Width of texture field. */
	protected int                     m_textureWidth;

	/** Height of texture field. */
	protected int                     m_textureHeight;

	/** Texture coordinates at the boundary points of the current face. */
	protected PdVector[]              m_faceTextureBnd;

	/** Screen coordinates of the boundary points of the current face. */
	protected PiVector[]              m_faceDestBnd;

	/** Colors at the boundary points of the current face. */
	protected float[][]               m_colDestBnd;

	/** Entry 0 holds the count, further entries indices of marked boundary pixels. */
	protected PiVector                m_bndIdentifier;

        private int imgHeight, imgWidth;
        protected int m_alpha;
        private int     m_cv[][];
        private float   cd_inc[] = new float[3];
        private boolean m_bShowSmoothShading;
        private int     m_pixData[];
        protected PvScene  m_scene;
        protected Dimension m_dispSize;
        
	/** Flag to actually show the current edge. */  
	private boolean                   m_bShowCurrEdge   = false;

	/** Texture mapping coordinates. */
	private PdVector[]                m_texCoord        = null;

        protected int                     m_zBuffer[][]     = null;

        private int                     m_currElementCol  = 0xff000000;

    	/**
    	 * Alpha byte that marks boundary pixels until the restore at the end of
    	 * drawElementTexture_.
    	 */
    	private static int                m_colMark         = 0xfe;
	/**
	 * Octant codes 1 to 8 handed to discretizeBndEdge as the direction of a boundary edge.
	 */
	private static int                NNW               = 1;
	private static int                NWW               = 2;
	private static int                SWW               = 3;
	private static int                SSW               = 4;
	private static int                SSE               = 5;
	private static int                SEE               = 6;
	private static int                NEE               = 7;
	private static int                NNE               = 8;

        /**
         * Depth tolerances scaled by PvCamera.Z_STRETCH_FAC. The negative line value is swapped in
         * only while lines are drawn.
         */
        private int                     m_zTol            = 5*PvCamera.Z_STRETCH_FAC;
        private int                     m_zTolLine        = -30*PvCamera.Z_STRETCH_FAC;
        private float                   c1d[]             = new float[3];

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
		float zSpan = (float)((int)(zmax - zmin) == 0 ? 1.0F : 
		    ((int)(zmax)-(int)(zmin))) ; 

		int number_of_points=4;

         	// m_texCoord needs at least 4 entries. All corners use the last texel, with z
         	// normalised to the scene depth range as the third component.
         	for (int count = 0; count<number_of_points; count++) {
		        m_texCoord[count].m_data[0]=m_textureWidth-1;
		        m_texCoord[count].m_data[1]=m_textureHeight-1;
	       		m_texCoord[count].m_data[2]=(float)((int)zs[count]-zmin)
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
