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
import jv.objectGui.PsScanline;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 *  PvGeometry wraps a geometry for display.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {
	/**
	 * Removals and vertex tags made here are repeated on this geometry.
	 */
	protected PgGeometryIf	    m_geometry;
	
	/** Magnification factor. */
	protected static int	    PS_ZOOM = 1;

	// Members needed to set up image.
	/** 
	 * Offset factor used to place vertices and labels. Default value is 1,
	 * for finest display.
	 */
	private int				m_offFac = 1;
	/** Bounding box, two vectors of dimension m_dim. */
	protected PdVector[]	m_bndBox;

	/** Texture dimensions. */
	protected int           m_textureWidth;
	protected int		    m_textureHeight;

	/** Boolean enabling and disabling use of z buffer. */
	protected boolean	    m_bEnableZBuffer = false;
	/** Alpha value of buffer. */
	protected int		    m_alpha;

	/** Flag if any elements are tagged. */
	protected boolean	    m_bHasTaggedElements;
	
	// Transformed vertices.
	/** Array of transformed vertices. */
	protected PiVector[]	m_vertexTrans;

	/** Array of vertex colors of an element.*/
	private Color[]			m_vertexColorFromElement;

	/** Red, green and blue components of the colors at the vertices of an element. */
	private int[][]			m_cv;
	/** Render vertices smoothly? (Gouraud). */
	private boolean			m_bShowSmoothShading;
	/** Render lighting at vertices (if normals present)? */
	private boolean			m_bShowSmoothLighting;
	/** Seperate colors of vertices of element (on if present). */
	private boolean			m_bShowSmoothElementColors;

	/**
	 * When set, smooth shading takes m_vertexColor and flat shading takes getElementCenterColor.
	 */
	private boolean			m_bInduceElementFromVertexColors;

	/**
	 *  Access to the raw data of the pixmap - this is an advanced trick
	 *  to gain access to a one dimensional pixel array.
	 */
	private int[]		    m_pixData;
	/** Is depth cueing for displaying rgb colors active? */
	protected boolean	    m_bShowDepthcue;
	/** Actual dimensions of the display device - window, applet. */
	protected Dimension	    m_dispSize;
	/** Factor for z-Depthcue coloring. */
	private float		    m_heightFac;

	/** Internal helping vectors. */
	private PdVector		m_vtSrc;
	/** Internal helping vectors. */
	private PdVector		vtSrc1;
	/** Internal helping vectors. */
	private PdVector		vtSrc;
	/** Internal helping vectors. */
	private PdVector		m_elemCenter;
	
	/** RGB value of white. */
	private static final int m_colorWhite = Color.white.getRGB();

	/** Field of Fonts for displays. */
	private Font[]			m_font = null;

	// ------ Variables needed to draw vertices, edges and elements. -------

	/** 
	 *  Raw Image which can draw Strings for high resolution textures. 
	 */
	private transient Image		m_imageString;
	/** Graphics context of raw image. */
	private transient Graphics	m_gImageString;

	/** Maximal width encountered so far. */
	private int				m_widthString = m_defWidthString;
	/** Maximal height encountered so far. */
	private int				m_heightString = m_defHeightString;

	/** Pixel Grabber of raw image. */
	private transient PixelGrabber	m_pgString;
	/** Pixels of raw image. */
	private transient int[]			m_pixString;

	/** 
	 *  Array of Texture Coordinates: 
	 *  one for each vertex of the current element.
	 */
	private PdVector[]			m_texCoord = null;
	/** Barycentric coordinates and their increment along a scanline. */
	double[]		    bary = new double[3];
	/**
	 * Per-pixel increments of bary along the current span.
	 */
	double[]		    baryDelta = new double[3];
	/** Field of current lights */
	protected PvLight[]		    m_light = null;
	/** Current color of edges. */
	private int				    m_currEdgeCol = Color.black.getRGB();
	private int[]			    rgb = new int[3];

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
					pixel[pos] += pixel[pos] & 0xFF000000 | r << 16 | g << 8 | b;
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
}
