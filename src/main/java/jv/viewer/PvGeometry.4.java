package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** 
 * Geometry with rendering data. 
 * Representation of a geometry in the viewer.
 * This class gets its geometry elements through inheritance from a PgJvxSrc.
 * The actual geometry is provided by a PgGeometryIf.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

	/**
	 * Reference to geometry this geometry is attached to.
	 */
	protected PgGeometryIf	m_geometry;
	
	/**
	 *  Offset factor for drawing overlays (like vectors or picked vertices) on top of a geometry.
	 *	Offsets the size of all drawn eleents (point size, line width, vector size) by a factor. 
	 */
	private int m_offFac    = 1;

	/**
	 * Dimension of the transformed geometry.
	 */
	private int m_dimTrans;			

	/**
	 * Enable Z-buffer (and not the OpenGL package).
	 */
	protected boolean m_bEnableZBuffer	= false;

	/**
	 * Width of image.
	 */
	private int imgWidth;

	/**
	 * Alpha bits of the transparency, stored in the highest byte.
	 */
	protected int m_alpha;

	
	/**
	 * Transparency of element.
	 */
	protected float m_transparency;
	
	/**
	 * Are there elements with transparency.
	 */
	protected boolean	m_bShowTransparency;
	
	/**
	 * Is there a vector field.
	 */
	protected boolean m_bShowVectors;
	
	/**
	 * Is there a tagged vertex.
	 */
	private boolean m_bHasTaggedVertices;


	// below: variables for viewing
	/**
	 * Array of transformed vertices (projected to screen).
	 */
	protected PiVector []		m_vertexTrans;

	/**
	 * Array of transformed vertex normals.
	 */
	protected PiVector []		m_vertexNormalTrans;

	/**
	 * Array of transformed element normals.
	 */
	protected PiVector []		m_elementNormalTrans;
	
	/**
	 * Array of transformed vectors.
	 */
	protected PiVector []		m_vectorTrans[];	//used for drawing

	/**
	 * Used for clipping if a subrange of vertices is active.
	 */
	protected PdVector			m_clipBounds [];	//local coordinates for m_vertex
	
	/**
	 * Grey level used for darkening elements which are far away.
	 */
	private double				m_grey   = 200;

	/**
	 * Set if the current element was clipped.
	 */
	private boolean		m_bElemIsClipped;

	/**
	 * Pixeldata for the pixel.
	 */
	private int []      m_pixData;

	
	/**
	 * Are elements getting smaller and darker with distance.
	 */
	protected boolean 	m_bShowDepthcue;
	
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

	/**
	 * Reference to scene.
	 */
	protected PvScene m_scene;

    /**
     * Darkening distance factor.
     */
	private float	m_heightFac;
	
	
	/**
     * Temporary to reuse buffer.
     */
	private PdVector m_vtMod;
	
	/**
     * Temporary to reuse buffer.
     */
	private PiVector m_elemCenterTrans;
	


	/**
	 * Graphics of the image used for drawing strings.
	 */
	private transient Graphics m_gImageString;
	/**
	 * Width of Image used for drawing strings..
	 */
	private int m_widthString= m_defWidthString;
	/**
	 * Height of Image used for drawing strings.
	 */
	private int m_heightString= m_defHeightString;

	/**
	 * Switch this on if depth cueing affects edges.
	 */
	private boolean m_bDepthcueEdge= false;

	/**
	 * Use precalculated m_heightFac
 	 */
	private boolean m_bUse_m_heightFac= false;

	/**
 	 * Use autoClip, clip elements which are above a certain height, 
	 * this is a clip mechanism to avoid the having to deal with vertices which are very far away.
	 */
	protected boolean	m_bAutoClip= true;
	
	/**
	 * Height of autoclipping.
 	 */
	protected int	m_autoClip	= 0;

	/**
	 * Lights used for rendering.
	 */
	protected PvLight []	m_light	= null;
	
	/**
	 * Store z-component of image.
	 */
	protected int [][] m_zBuffer 	= null;

     /**
      * Zbuffer tolerance for elements.
      */
     private int m_zTol= 5*PvCamera.Z_STRETCH_FAC;
     /**
      * Zbuffer tolerance for vertices.
      */
     private int m_zTolVertex= -60*PvCamera.Z_STRETCH_FAC;

    /**
     * Temporary vector used for finding unused vertices.
     */
    private PiVector m_unusedVertex= new PiVector();
    /**
     * Number of unused vertices.
     */
    private int m_numUnusedVertices= 0;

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
			vi1 = (int) m_element[j].m_data[k1];
			vi2 = (int) m_element[j].m_data[k2];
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
			for(int i= (int)m_element[j].m_data.length-1; i>=0; i--)
				vi[(int)m_element[j].m_data[i]]= used;
		}
		for(int j=0; j<m_numPolygons; j++) {
			for(int i= (int)m_polygon[j].m_data.length-1; i>=0; i--)
				vi[(int)m_polygon[j].m_data[i]]= used;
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
	


	
} // End of Class
