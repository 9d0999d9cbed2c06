package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Geometry viewing class.
 * <BR>
 * This class allows to display a geometry via the java awt primitive drawing
 * commands.
 * If the geometry has ambient space or Model matrix attached, they will be used.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

	protected PvDisplayIf	m_display;
	protected static int	PS_ZOOM = 1;
	private int				m_offFac = 1;
	protected boolean		m_bSpecial = false;
	protected Color			m_backColor;
	protected boolean		m_bShowEdgeAura;
	protected PdVector[]	m_bndBox;
	protected PiVector		m_centerTrans;
	private int				m_dimTrans;
	protected boolean		m_bEnableZBuffer = false;
	protected boolean		m_bHasTaggedPolygons;
	protected PiVector[]	m_vertexTrans;
	private Color[]			m_vertexColorFromElement;
	private int[]			xv = new int[m_maxDimOfElements];
	private int[]			yv = new int[m_maxDimOfElements];
	private int[]			zv = new int[m_maxDimOfElements];
	protected PdVector[]	m_clipBounds;
	private PdVector[]		m_vd;
	private PdVector[]		m_vdClip;
	private int[][]			m_cv;
	private int[][]			m_cvClip;
	private int[]			m_origInd;
	private int[]			m_origIndClip;
	private PdVector[]		m_texClip;
	private double[]		m_tPos;
	private boolean			m_bShowSmoothShading;
	private boolean			m_bShowSmoothLighting;
	private boolean			m_bShowSmoothElementColors;
	private boolean			m_bInduceElementFromVertexColors;
	private double			m_grey = 200.0;
	private boolean			m_bElemIsClipped;
	protected boolean		m_bShowDepthcue;
	protected boolean		m_bIsClippable;
	protected boolean		m_bEnableClip;
	private float			m_heightFac;
	private PdVector		m_vt;
	private PdVector		m_vtSrc;
	private PdVector		m_vtMod;
	private boolean			m_bDepthcueEdge = false;
	protected boolean		m_bAutoClip = true;
	protected int			m_autoClip = 0;
	protected PvLight[]		m_light = null;
	private int[]			rgb = new int[3];
	private PiVector		m_edgePolygon = new PiVector();
	private PiVector		m_edgeOffset = new PiVector();
	private static PiVector	xCorners = new PiVector(4);
	private static PiVector	yCorners = new PiVector(4);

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
					col = PdColor.getDimmedColor(col, (float)m_heightFac, 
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
}
