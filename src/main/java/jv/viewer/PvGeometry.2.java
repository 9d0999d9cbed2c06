package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import jv.number.PdColor;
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
This is the implementation of PvGeometryIf.
*/
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {
	protected PvDisplayIf	m_display;
	protected PgGeometryIf	m_geometry;

	protected boolean 		m_bShowEdgeAura;
	
// Section: Bounding box.
	protected PdVector[]	m_bndBox;
	protected PiVector[]	m_bndBoxTrans;
	protected Color			m_globalBndboxColor;	// Default magenta.

	protected PiVector[] 	m_vertexTrans;		// Projected coordinates of vertices

	protected PiVector[]	m_vertexNormalTrans;	// Projected coordinates of vertexNormals.
	protected PiVector[]	m_elementNormalTrans;	// Projected coordinates of elementNormals.
	protected PiVector[][]	m_vectorTrans;			// Projected coordinates of vectors.
	protected PiVector		m_centerTrans;			// Projected coordinates of model center.

	private int m_dimTrans;
	protected int[] m_texturePix; 	// Int pixels of textures (a,r,g,b).
	protected int m_textureWidth, m_textureHeight; // Size of texture.
	private int imgHeight, imgWidth;
	
	protected int m_alpha;
	protected float m_transparency;		
	protected boolean m_bShowTransparency;
	
	protected boolean m_bShowVectors;
	private boolean m_bHasTaggedVertices;	// Are any tagged.

	protected int m_numPolygonEdges;
	protected boolean m_bHasTaggedPolygons;
	protected boolean m_bHasTaggedEdges;
	protected boolean m_bHasTaggedBoundaries;
	protected boolean m_bHasTaggedElements;
	private boolean m_bHasNeighbours;

// Section: Temporary data.
	private boolean m_bShowCurrElement	= false;
	private boolean m_bShowCurrEdge		= false;
	protected boolean	m_useVertices;
	protected boolean	m_useUnusedVertices;
	protected boolean	m_useElements;
	protected boolean	m_usePolygons;

	private boolean		m_bDrawingEdge		= false; // Track states when drawing edges.
	
	protected PvCameraIf m_camera			= null;
	protected float[] m_ambient		= new float[3];		// For lighting
	protected float[] m_diffuse		= new float[3];
	protected float[] m_specular	= new float[3];
	protected float[] m_color		= new float[3];
	protected float[] m_matCol		= new float[3];

	protected float diffuseFac 		= 0f;
	protected float intensity		= 0f;
	private PdVector m_vertexEye	= new PdVector(3);
	private PdVector m_halfVector	= new PdVector(3);

	private PdVector m_vt,m_vtMod;		// Temporary vector.
	private int[] rgb				= new int[3];	// Anti-aliasing.
	private int[] poss				= new int[8];	// Anti-aliasing.
	private int[] m_origInd;	
	private int[] m_pixData;
 	
 	// Unused vertices
  	private PiVector	m_unusedVertex = new PiVector();
	private int m_numUnusedVertices = 0;  

	private PdMatrix m_projMat;
	private PdMatrix m_viewMat;

	private PiVector m_edgePolygon	= new PiVector();	// Index of polygon
	private PiVector m_edgeOffset	= new PiVector();	// Index of first edge
														// of the polygon.
	private PdVector vtSrc1;
	private PdVector vtSrc;
	private PdVector m_elemCenter;
	private PiVector m_elemCenterTrans;

	private Color[] 		m_vertexColorFromElement;

	private float m_heightFac;
	private float m_itemHeight;
 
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
							(float)Math.pow( temp, (double)light[i].getExponent());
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
	m_alpha					= (int)(0xff000000);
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

}
