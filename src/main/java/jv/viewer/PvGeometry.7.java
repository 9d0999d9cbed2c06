package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** 
 * This class renders a geometry.
 */
final class PvGeometry extends    PgJvxSrc 
					   implements PvGeometryIf {
					   
/////////////////////////////////////////////////////////////////////////////
// PROPERTIES
/////////////////////////////////////////////////////////////////////////////

	/** Pointer to current display. */
	protected	PvDisplayIf 		m_display;

	/** Pointer to geometry.
	 */
	protected	PgGeometryIf 		m_geometry;

	/** Drawing order of the geometry.
	 */
	protected	int					m_drawingOrder 			= 0;

	/** Center point of geometry after transformation */
	protected	PiVector			m_centerTrans;

	/** The currently picked vertex.
	 */
	protected int	m_pickedVertex;

	/** Texture size.
	 */
	protected int	m_textureWidth;
	protected int	m_textureHeight;

	/** A flag to enable or to disable the Z-Buffer algorithm.
	 */
	protected boolean	m_bEnableZBuffer	= false;

	/** Flag to tell if local vector data shall be shown.
	 */
	protected boolean	m_bShowVectors;

/////////////////////////////////////////////////////////////////////////////
// LOCAL VARIABLES
/////////////////////////////////////////////////////////////////////////////

	/**
	 * Flag to tell if some tagged vertices exist.
	 */
	private boolean	m_bHasTaggedVertices;

	/**
	 * Flag to tell if some tagged edges exist.
	 */
	protected boolean	m_bHasTaggedEdges;

	/**
	 * Flag to tell if some tagged elements exist.
	 */
	protected boolean	m_bHasTaggedElements;

	/**
	 * Array for transformed vertex buffers.
	 */
	protected PiVector[] 			m_vertexTrans;
																			
	/**
	 * Flag to tell if vertices are rendered separately from elements.
	 */	 
	protected boolean				m_useVertices;
	
	/** Buffer for vertex colors induced from element colors.
	 */
	private Color[]					m_vertexColorFromElement;

	/**Arrays for element vertices coordinates.*/
	private	int[]		xv = new int[m_maxDimOfElements],

	                	yv = new int[m_maxDimOfElements], 
	                              
	                    zv = new int[m_maxDimOfElements];
	                    
	                    
	/**
	 * Clip bounds.
	 */
	protected PdVector[] 	m_clipBounds;
	
	/**
	 * Buffers for element vertex coordinates, colors, indices and textures.
	 */
	private PdVector[] m_vd;
	private int[][]	m_cv;
	private int[][]	m_cvClip;
	private int[] 	m_origInd;
	private PdVector[] m_tex;
	

	/**
	 * Flags for gouraud shading algorithm.
	 */
	private boolean	m_bShowSmoothShading;
	private boolean m_bShowSmoothLighting;
	private boolean m_bShowSmoothElementColors;
	private boolean m_bInduceElementFromVertexColors;
	private boolean m_bElemIsClipped;
	
	/**
	 * Flag for depth cue algorithm.
	 */
	protected boolean	m_bShowDepthcue;

	/**
	 * Flag to tell if geometry is clippable and clipping shall be performed.
	 */
	protected boolean	m_bIsClippable;
	protected boolean	m_bEnableClip;

	/**
	 * Scene wide attributes like depth range.
	 */
	protected PvScene	m_scene;

	/**
	 * Flags to say if the current drawn edge is silhouette and if 
	 * vertices, edges and elements from a set of tagged vertices, edges,
	 * and elements, respectively, shall be drawn.
	 */
	private boolean		m_bShowCurrElement = false;
	private boolean		m_bShowCurrEdge = false;
	private boolean		m_bDrawingEdge = false;
	private boolean		m_bDepthcueEdge = false;

	/**
	 * Following variables are used to reduce object creation.
	 */
	private PdVector[]	m_texCoord = null;

	/**
	 * Flag to enable auto clipping of elements with vertices beyond m_autoClip.
	 */
	protected boolean	m_bAutoClip = true;
	

	/**
	 * Largest screen z-value of vertices drawn with auto clipping.
	 */
	protected int	m_autoClip = 0;


	/**
	 * Buffers to store triangle subdivision of current element.
	 */
	private	int[]		xvSub = new int[3];
	private	int[]		yvSub = new int[3];
	private	int[]		zvSub = new int[3];
	private	int[][]	cvSub = new int[3][];
	private	PdVector[]	texSub = new PdVector[3];
	private int[][]	elemSub = new int[m_maxDimOfElements][3];


	/**
	 * Buffers to store lights to use together with Gouraud shading.
	 */
	protected PvLight[]	m_light = null;

	/**
	 * Local buffer for frequently used color.
	 */
	private int[] rgb = new int[3];

	/**
	 * Position of the element in pixels.
	 */
	private int[] m_position = null; 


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
	// Depth is normalized against the scene range and square-rooted. The range falls back to 1
	// when zMax equals zMin, which avoids a division by zero. Example: zMin=0, zMax=100, z=25
	// gives sqrt(0.25)=0.5.
	for (int i=0; i<nVert; i++) m_texCoord[i].m_data[2] = Math.sqrt((zv[i]-zMin)/range);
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


}
