package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** 
 *  Viewer-side geometry holding projected data for rendering.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {
	protected PgGeometryIf m_geometry;
	private int				m_offFac = 1;
	protected boolean		m_bSpecial	= false;  // Marks the geometry as "Special".

	/**
	 * If true edges with aura will be shown.
	 */	
	protected boolean		m_bShowEdgeAura;

	//****** the following fields hold projection data, which is filled by the projection routines.
	private	int			m_dimTrans; 			// dimension of <b>translated</b> geometry arrays.
	protected	int			m_dimOfColors; 		// dimension colors
	protected	int[]		m_texturePix;
	protected	int			m_textureWidth;
	protected	int			m_textureHeight;
	protected	boolean		m_bShowVectors;
	protected	PiVector[]	m_vertexTrans; 		// vertices with <b>translated</b> coordinates
	protected	PiVector[]	m_vertexNormalTrans; 	// vertex normals with <b>translated</b> coordinates
	protected	PiVector[]	m_elementNormalTrans; 	// element normals with <b>translated</b> coordinates
	protected	PiVector[][] m_vectorTrans; 		// vectors with <b>translated</b> coordinates
	protected	PdVector[]	m_clipBounds; 			// clip bounds
	
	private	PdVector[]	m_vd;
	private	PdVector[]	m_vdClip;
	private	int[][]		m_cv;
	private	int[][]		m_cvClip;
	private	int[]		m_origInd;	
	private	int[]		m_origIndClip;
	private PdVector[]	m_tex;
	private PdVector[]	m_texClip;
	private	boolean		m_bElemIsClipped;		// True if element is not completely inside.
	
	protected	boolean	m_bShowDepthcue;		// true if depthcued graphic is requested
	protected	boolean	m_bShowEdgeOnce;		// true if edges are to be rendered only once
	protected	boolean	m_bIsClippable;			// true if the geometry can be clipped
	protected	boolean	m_bEnableClip;			// true if clipping is requested
	protected	double	m_clipFar;				// depth of clipping plane
	protected	double	m_clipNear;				// depth of clipping plane
	
	private PdVector	m_vt;			// temporary PdVector of size m_dimTrans+1.
	private PdVector	m_vtSrc;		// temporary PdVector of size m_dim.
	private PdVector	m_vtMod;		// temporary PdVector of size m_dimTrans.
	private PdVector	m_vtTipMod;		// temporary PdVector of size m_dimTrans.
	private PdVector	vtMod1;			// temporary PdVector of size m_dimTrans+1.
	private PdVector	vtSrc1;			// temporary PdVector of size m_dim+1.
	private PdVector	vtSrc;			
	private PdVector	m_elemCenter;
	private PiVector	m_elemCenterTrans;
	
	private static final int	outCol	= Color.black.getRGB();
	private PdVector	m_vertexEye = new PdVector( 3 );
	protected int				m_zMax	= Integer.MIN_VALUE;
	protected boolean			m_bPerspectivity = false;  // In case of central perspective projection .
	protected PdVector			m_cameraPos		= new PdVector( 3 );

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
} // end of Class PvGeometry.
