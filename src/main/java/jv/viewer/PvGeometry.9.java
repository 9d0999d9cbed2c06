package jv.viewer;

import java.awt.Color;
import java.awt.Graphics;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Viewer-side container for one geometry. update() refills it from m_geometry and decides which
 * items (vertices, unused vertices, elements, polygons) are drawn.
 */
final class PvGeometry extends PgJvxSrc implements PvGeometryIf {

    protected PgGeometryIf m_geometry;     // associated geometry
    protected PvScene       m_scene;         /* one central scene */

/**	Scale factor to select high (or low) resolution images. */
    private  int             m_offFac=1;  // used offset.
    protected Color           m_backColor;  // color inside elements used for aura
    protected boolean         m_bShowEdgeAura;
  /**	Transformed bounding box of current geometry. */
    protected PiVector  m_bndBoxTrans[];  // transformed bounding box.
  /**	Dimension of transformed vertices, transformed elements. */
    private   int             m_dimTrans;
    protected boolean         m_bEnableZBuffer=false;  // use zbuffer
    protected int       m_zBuffer[][]=null; // 2-dim image of z values.
  /**	Flag, if vectors should be shown or not. */
  protected boolean         m_bShowVectors;
  /**	Number of edges of all polygons. */
  protected int             m_numPolygonEdges;
  /**	Flag, if geometry has tagged vertices. */
  private   boolean         m_bHasTaggedVertices;
  /** Flag, if geometry has tagged polygons. */
  protected boolean         m_bHasTaggedPolygons;
  /** Flag, if geometry has tagged edges. */
  protected boolean         m_bHasTaggedEdges;
  /** Flag, if geometry has tagged elements. */
  protected boolean         m_bHasTaggedElements;
  /**	Flag, if element has neighbour informations or not. */
  private   boolean         m_bHasNeighbours;
  /**	Projected position of vertices. */
  protected PiVector         m_vertexTrans[];
  /**	Projected normal vectors of vertices. */
  protected PiVector         m_vertexNormalTrans[];
  /**	Use this flag to draw vertices. */
  protected boolean          m_useVertices;
  /**	Use this flag to draw only unused vertices. */
  protected boolean          m_useUnusedVertices;
  /**	Use this flag to draw element. */
  protected boolean          m_useElements;
  /**	Use this flag to draw polygons. */
  protected boolean          m_usePolygons;
  /** Special colors used to paint vertices of elements. */
  private   Color           m_vertexColorFromElement[];
  /** Colors at the corners of the current element used in smooth shading. */
  private   int             m_cv[][];
  /** Flag, if colors are smoothly varied over element or not. */
  private   boolean         m_bShowSmoothShading;
  /** Flag, if lighting is smoothly varied over element or not. */
  private   boolean         m_bShowSmoothLighting;
  /** Flag, if element colors are smoothly varied over element or not. */
  private   boolean         m_bShowSmoothElementColors;
  /** Flag, indicating whether induced colors already exist. */
  private   boolean         m_bInduceElementFromVertexColors;
  /** Grey value of depthcued colors. */
  private double            m_grey=200.0;
  /** Flag, if current element is clipped. */
  private   boolean         m_bElemIsClipped;
  /** 1-dim word image of current scene. */
  private int[]             m_pixData;
  /** Width of image. */
  private int imgWidth;

  private PdVector m_vtSrc;
  private PdVector m_vtMod;

  /**	Flag, if colors and intensity depend on distance. */
  protected boolean         m_bShowDepthcue;
  /**	Flag, if edges are drawn once in Shaded mode. */
  protected boolean         m_bShowEdgeOnce;
  /**	Flag, if clipping is enabled. */
  protected boolean         m_bEnableClip;
  /**	Factor used to dim depthcued colors. */
  private float             m_heightFac;
  /**	Height of current item. */
  private float             m_itemHeight;
  /**	Flag, if depthcued edges allowed or not. */
  private boolean           m_bDepthcueEdge=false;
  /**	Texture coordinates of element vertices. */
  private   PdVector        m_texCoord[]=null;
  /** Number of unreferenced vertices in geometry. */
  private   int             m_numUnusedVertices=0;
  /** Minimum of transformed z-values of vertices. */
  protected int               m_zMin=Integer.MAX_VALUE;
  /** Maximum of transformed z-values of vertices. */
  protected int               m_zMax=Integer.MIN_VALUE;

  /**
   * Holds at most m_maxDimOfElements corner colors, using the value present when this field is
   * initialized. Elements with more vertices would overrun it.
   */
  private int cvTmp[][]=new int[m_maxDimOfElements][];  // store temporary color
  private int cvTmpOne[]=new int[3];
  /** Temporary rgb components. */
  private int rgb[]=new int[3];
  /**
   * Render the edges of an element in wireframe mode.
   * @param graphics graphics object used for painting.
   * @param elemNr Element number
   * @param numVert Number of vertices of current element.
   * @param xt x-values of current element.
   * @param yt y-values of current element.
   * @param h  Heights of current element.
   */
  private void drawElementEdges(Graphics graphics, int elemNr, int numVert,
                                int[] xt, int[] yt, int[] h, PdVector[] t) {
    int  i, k;
    // The cast applies before the multiplication, so the fraction is dropped first: a size of 1.5
    // with m_offFac 2 gives 2, not 3.
    int edgeSize=(int) m_globalEdgeSize*m_offFac;
    Color edgeColor;
    // The aura pass turns smooth shading off, and this saved value restores it afterwards.
    boolean bShSm=m_bShowSmoothShading;

    // Make first aura.
    if (m_bShowEdgeAura&&(!m_bShowElements)) {
      graphics.setColor(m_backColor);
      m_bShowSmoothShading=false;
      if (m_bEnableZBuffer) {
        // prevent depthcue from backcolor elements.
        boolean bShDe=m_bShowDepthcue;
        m_bShowDepthcue=false;
        for (i=0; i<numVert; i++) {
          // Edge i runs from corner i+1 to corner i+2. This is the same pairing used with
          // m_neighbour[elemNr].m_data[i] below; for a triangle it is the edge opposite corner i.
          int i1=(i+1)%numVert;
          int i2=(i+2)%numVert;
          // Make sure that aura is seen from backface occlusion.
          drawLine(graphics, Math.max(4*m_offFac, 2*edgeSize),
                   xt[i1], yt[i1], h[i1]-30, xt[i2], yt[i2], h[i2]-30, m_backColor, false);
        }
        m_bShowDepthcue=bShDe;
      }
      else {
        drawPolygon(graphics, Math.max(4*m_offFac, edgeSize),
                    xt, yt, numVert, !isBackelementCulled(elemNr, numVert));
      }
      m_bShowSmoothShading=bShSm;
    }

    // Draw edges in given edge color.
    edgeColor=getEdgeColor_(elemNr);
    // Silhouettes need neighbours and a normal for every element, because the facing of each
    // neighbour is tested too. Clipped elements fall back to the plain outline.
    if (m_bShowSilhouette && m_bHasNeighbours && m_elementNormal!=null && m_elementNormal.length>=m_numElements &&
       !(m_bEnableClip&&m_bElemIsClipped)) {
      int i1, i2, neighbNr;

      // Save old color values.
      if (m_bShowSmoothShading) {
        // Only the array references are saved. The entries of m_cv are swapped below, and these
        // references let them be put back.
        for (i=0; i<numVert; i++)
          cvTmp[i]=m_cv[i];
      }
      for (i=0; i<numVert; i++) {
        neighbNr=m_neighbour[elemNr].m_data[i];
        // Neighbour numbers beyond the current element count are stale and are skipped.
        if (neighbNr>=m_numElements) continue;
        i1=(i+1)%numVert;
        i2=(i+2)%numVert;
        // A boundary edge is one where exactly one of the two adjacent elements is back-facing.
        // The neighbour is tested with the current element's vertex count.
        if (neighbNr!=-1 && isBackelementCulled(elemNr, numVert)!=isBackelementCulled(neighbNr, numVert)) {
          Color bndColor=m_globalBndColor;
          if (m_bDepthcueEdge) {
            bndColor=PdColor.getDimmedColor(bndColor, m_heightFac, m_grey*(1.0-m_heightFac));
          }

          if (m_bShowSmoothShading) {
            // Set color values to be the same as the boundary color.
            k=bndColor.getRGB();
            // The ARGB value is unpacked into 0..255 components, e.g. 0xFF102030 gives 16, 32, 48.
            cvTmpOne[0]=(k>>16)&0xff;
            cvTmpOne[1]=(k>>8)&0xff;
            cvTmpOne[2]=k&0xff;
            // All four slots share one array, so m_cv must have at least 4 entries. The later
            // restore replaces these references.
            m_cv[0]=cvTmpOne;
            m_cv[1]=cvTmpOne;
            m_cv[2]=cvTmpOne;
            m_cv[3]=cvTmpOne;
          }
          drawLine(graphics, (int) m_globalBndSize*m_offFac, xt[i1], yt[i1], h[i1], xt[i2], yt[i2], h[i2], bndColor);
        }
        else if (m_bShowEdges) {
          if (m_bShowSmoothShading) {
            // Restore color values.
            m_cv[0]=cvTmp[i1];
            m_cv[1]=cvTmp[i2];
            m_cv[2]=cvTmp[i2];
            m_cv[3]=cvTmp[i1];
          }
          drawLine(graphics, edgeSize, xt[i1], yt[i1], h[i1], xt[i2], yt[i2], h[i2], edgeColor);
        }
      }
      // Do some cleanup. Restore color values.
      if (m_bShowSmoothShading) {
        for (i=0; i<numVert; i++)
          m_cv[i]=cvTmp[i];
      }
    }
    else {
      // Without silhouettes, the whole outline is drawn in the edge color.
      drawPolygon(graphics, edgeSize, xt, yt, h, numVert, edgeColor);
    }
  }


  /**
   * Draw vertices of element.
   * @param graphics graphics object used for painting.
   * @param elemNr Number of current element.
   * @param numVert Number of vertices per element.
   */
   private void drawElementVertices(Graphics graphics, int elemNr, int numVert, int[] indices) {
    int  i, vertNr;
    int neighb1, neighb2;
    // Loop over vertices in current element.
    for (i=0; i<numVert; i++) {
      vertNr = indices[i];
      if (vertNr==-1) continue;
      // In outline-only mode, a vertex shared by several elements is drawn by just one of them.
      if (m_bShowBackface&&m_bShowEdgeOnce&&m_bHasNeighbours&&!m_bElemIsClipped&&m_numUnusedVertices==0) {
        // Show outline of elements only.
        neighb1=m_neighbour[elemNr].m_data[(i-2+numVert)%numVert];
        neighb2=m_neighbour[elemNr].m_data[(i-1+numVert)%numVert];
        if (neighb1>=m_numElements||neighb2>=m_numElements) {
          PsDebug.warning("void neighbour information, invoke: makeNeighbour()!");
          // Returns without drawing the remaining vertices of this element.
          return;
        }
        // Skip vertex if one of the neighbouring elements lies higher than the current item.
        if ( (neighb1 !=-1&&m_itemHeight<m_scene.getHeightOfElementInCurrentGeometry(neighb1))||
             (neighb2 !=-1&&m_itemHeight<m_scene.getHeightOfElementInCurrentGeometry(neighb2))) continue;
      }
      drawVertex(graphics, vertNr);
    } // end for all vertices of current face
  }


  /**
   * Draw tip of a line as an arrow like object.
   * @param graphics graphics object used for painting.
   * @param vertexSize diameter of circle to paint in shaded mode.
   * @param x0 x-value of start of line.
   * @param y0 y-value of start of line.
   * @param z0 z-value of start of line.
   * @param x1 x-value of end of line.
   * @param y1 y-value of end of line.
   * @param z1 z-value of end of line.
   * @param bShaded flag, if size of tip depends on length of line.
   * @param col color of tip.
   */
  private void drawVectorTip(Graphics graphics, int vertexSize,
             int x0, int y0, int z0, int x1, int y1, int z1, boolean bShaded, Color col) {

    double dx=(double) (x1-x0);
    double dy=(double) (y1-y0);
    double dz=(double) (z1-z0);
    double dSqr=dx*dx+dy*dy;
    // Lines shorter than one pixel get no tip. This also keeps the division by sqrt(dSqr) away
    // from zero.
    if (dSqr<1.0) return;
    // compute size of cone.
    double r=vertexSize+4.0*m_offFac;
    if (vertexSize>3&&m_offFac>1) r=vertexSize+4.0*m_offFac*0.8;
    double f=(double) m_offFac*m_offFac;
    double coneRadius;
    // coneRadius times the line length gives the tip length, which never exceeds r because atan is
    // below pi/2. In unshaded mode atan(8) is about 1.446, giving about 0.92*r. In shaded mode a
    // 10-pixel line at m_offFac 1 gives atan(2), about 0.70*r.
    if (bShaded) coneRadius=(double) 2.0*r/Math.PI/Math.sqrt(dSqr)*Math.atan(dSqr/50.0/f);
    else         coneRadius=(double) 2.0*r/Math.PI/Math.sqrt(dSqr)*Math.atan(8.0);

    // offsets of the additional corners, truncated to whole pixels.
    double px3=(int) (coneRadius*dx);
    double py3=(int) (coneRadius*dy);
    double pz3=(int) (coneRadius*dz);

    // compute two additional corners of triangle.
    int ax=x1+(int) (-px3+py3);
    int ay=y1+(int) (-px3-py3);
    int az=z1-(int) pz3;
    boolean bOult=m_bShowVertexOutline;
    // Tip circles are drawn without vertex outline; the flag is restored at the end.
    m_bShowVertexOutline=false;

    // write arrow tip as circle of color col.
    int radius=vertexSize>>1;  // = vertexSize/2;
    int colRGB=col.getRGB();
    writeCircle(x1, y1, radius, m_pixData, imgWidth, m_zBuffer, colRGB, z1);
    writeCircle(ax, ay, radius, m_pixData, imgWidth, m_zBuffer, colRGB, az);
    drawLine(graphics, vertexSize, x1, y1, z1, ax, ay, az, col);

    int bx=x1+(int) (-px3-py3);
    int by=y1+(int) (px3-py3);
    drawLine(graphics, vertexSize, x1, y1, z1, bx, by, az, col);
    writeCircle(bx, by, radius, m_pixData, imgWidth, m_zBuffer, colRGB, az);
    m_bShowVertexOutline=bOult;
  }


  /**
   * Project all vertices using matrix trans and store their range of z-values.
   * If an ambient modification is active, the vertex coordinates are modified
   * before the actual projection takes place.
   */
  protected void projectVertices(PdMatrix trans, PdMatrix ambient) {
    if (m_numVertices==0)
      return;
    // Reset so the range covers only this projection. With no vertices the early return keeps the
    // previous range.
    m_zMin=Integer.MAX_VALUE;
    m_zMax=Integer.MIN_VALUE;
    // The ambient step writes into m_vtMod, which then feeds the main projection.
    boolean bModify=ambient!=null||m_ambientMatrix!=null||m_ambientProj!=0;
    for (int i=0; i<m_numVertices; i++) {
      if (bModify) {
        m_vtSrc.copyArray(m_vertex[i]);
        project(m_vtMod, m_vtSrc, ambient, m_ambientMatrix);
      }
      else
        m_vtMod.copyArray(m_vertex[i]);
      project(m_vertexTrans[i], m_vtMod, trans);
      if (m_vertexTrans[i].m_data[2]<m_zMin)
        m_zMin=m_vertexTrans[i].m_data[2];
      if (m_vertexTrans[i].m_data[2]>m_zMax)
        m_zMax=m_vertexTrans[i].m_data[2];
    }
  }


  /**
   * Overwrite method for update of vertex number.
   */
  protected void setMaxNumVertices(int numVert) {
    // An unchanged count skips reallocating the transformed arrays.
    if (m_maxNumVertices==numVert)
      return;
    super.setMaxNumVertices(numVert);
    // The transformed arrays track the vertex capacity. Normal images exist only when vertex
    // normals do.
    m_vertexTrans     = PiVector.realloc(m_vertexTrans, numVert, m_dimTrans);
    if (m_vertexNormal!=null)
      m_vertexNormalTrans = PiVector.realloc(m_vertexNormalTrans, numVert, m_dimTrans);
  }


  /**
   * Update geometry embedded in its container, since a particular geometry
   * update is requested. If given dispatcher is matching the registered
   * geometry then update transformed image vertices.
   */
  public boolean update(Object dispatcher) {
    // Only updates from the registered geometry are accepted. A null dispatcher with no geometry
    // gets past this test and reaches the warning.
    if (dispatcher!=m_geometry)
      return false;
    if (m_geometry == null) {
      PsDebug.warning("missing associated geometry");
      return false;
    }
    // Let geometry acting as data-dispatcher paint its content to this container.
    m_geometry.paint(this);
    // Update name of container.
    if (!getName().startsWith(m_geometry.getName()))
      setName(m_geometry.getName()+"_Container");

    // Check for global bounding box of geometry.
     getBounds(true);

    // Check for tagged vertices.
    if (m_bShowTaggedVertices) {
      // Recomputed only while tagged vertices are shown; otherwise the previous value stays.
      m_bHasTaggedVertices=false;
      for (int i=0; i<m_numVertices; i++) {
        if (m_vertex[i].hasTag(1)||
            m_vertex[i].hasTag(10)||
            m_vertex[i].hasTag(11)) {
          m_bHasTaggedVertices=true;
          break;
        }
      }
    }
    if (m_bShowTaggedPolygons) {
      m_bHasTaggedPolygons=false;
      for (int i=0; i<m_numPolygons; i++) {
        if (m_polygon[i].hasTag(1)||
            m_polygon[i].hasTag(10)||
            m_polygon[i].hasTag(11)) {
          m_bHasTaggedPolygons=true;
          break;
        }
      }
    }
    if (m_bShowTaggedElements) {
      m_bHasTaggedElements=false;
      for (int i=0; i<m_numElements; i++) {
        if (m_element[i].hasTag(1)||
            m_element[i].hasTag(10)||
            m_element[i].hasTag(11)) {
          m_bHasTaggedElements=true;
          break;
        }
      }
    }

    // Recompute the list of unused vertices.
    m_numUnusedVertices=0;
    // Unused vertices are counted only when they could be displayed; otherwise the count stays 0.
    if (m_numVertices>0&&m_bShowVertices&&(m_numElements>0||m_numPolygonEdges>0))
      updateUnusedVertices();

    // Now reset all the use flags.
    m_useVertices=false;
    m_useUnusedVertices=false;
    m_useElements=false;
    m_usePolygons=false;

    // compute which item to display.
    if (((m_numElements==0&&m_numPolygonEdges==0)&&
        (m_bShowVertices||m_bShowTaggedVertices||m_bShowVertexNormals||m_bShowVectors))||
       (!m_bShowElements&&!m_bShowEdges&&!m_bShowBoundaries&&
        !m_bShowElementNormals&&!m_bShowVectors&&!m_bShowPolygons)) {
      m_useVertices=true;
    }
    else if (m_bShowVertices&&m_numUnusedVertices>0&&(m_numElements>0||m_numPolygonEdges>0)) {
      m_useUnusedVertices=true;
    }
    if (m_numPolygonEdges>0&&
        (m_bShowPolygons||m_bShowTaggedPolygons||m_bShowPolygonNormals)) {
      m_usePolygons=true;
    }
    if (m_numElements>0&&
        (m_bShowElements||m_bShowEdges||m_bShowSilhouette||
         m_bShowBoundaries||
            m_bShowElementNormals||
            m_bShowVectors||
            (m_bShowTaggedElements&&m_bHasTaggedElements)||
            (m_bShowTaggedEdges&&m_bHasTaggedEdges))) {
      m_useElements=true;

      // Neighbour data counts as valid only if it covers all elements and matches the size of the
      // first element. This step can clear the flag but never sets it.
      if (m_neighbour == null || m_neighbour.length<m_numElements||
          m_neighbour[0] == null ||
          m_neighbour[0].getSize() != m_element[0].getSize()) {
        m_bHasNeighbours = false; // no valid neighbours exist.
      }
    }

    // If active, but colors missing, reset flag to false.
    if (m_bShowVertexColors && m_vertexColor == null)
      m_bShowVertexColors = false;
    if (m_bShowPolygonColors && m_polygonColor==null)
      m_bShowPolygonColors=false;
    if (m_bShowElementColors && m_elementColor == null)
      m_bShowElementColors = false;
    if (m_bShowVertexTexture && m_vertexTexture == null)
      m_bShowVertexTexture = false;
    if (m_bShowElementTexture && m_elementTexture == null)
      m_bShowElementTexture = false;
    // Allocated once, with one entry per possible element corner.
    if (m_texCoord==null)
      m_texCoord = PdVector.realloc(m_texCoord, m_maxDimOfElements, 3);

    // Back-element culling needs a normal per element, so without them back faces are shown.
    if (!m_bShowBackface && (m_elementNormal==null || m_elementNormal.length<m_numElements)) {
      m_bShowBackface=true;
      PsDebug.warning("missing normals, backelement culling switched off");
    }
    // Lighting calculations possibly requires smooth shading.
    m_bShowSmoothShading = m_bShowSmoothLighting || m_bShowSmoothElementColors;

    if (m_vertexColor==null)
      m_bInduceElementFromVertexColors=false;
    // If smooth element colors are shown, induce vertex colors from element colors.
    if (m_bShowSmoothElementColors&&!m_bInduceElementFromVertexColors) {
      if (m_usePolygons)
        makeInducedVertexColorsFromElementColors(m_numPolygons, m_polygon, m_polygonColor);
      else if (m_useElements)
        makeInducedVertexColorsFromElementColors(m_numElements, m_element, m_elementColor);
      else
        m_vertexColorFromElement=null;
    }
    else
      m_vertexColorFromElement=null;
    return true;
  }


  /**
   * Draw title and name of current geometry.
   * @param graphics graphics object used for painting.
   */
  protected void drawTitle(Graphics graphics) {
    if (!m_bShowName&&!m_bShowTitle) return;
    if (m_bShowTitle && m_geometry.getTitle() != null) {
      String title=m_geometry.getTitle();
      graphics.setColor(Color.black);
      int   al[]=m_labelAttribute[6].m_data;
      drawString(graphics, title, m_bndBoxTrans[0].m_data[0],
                 m_bndBoxTrans[1].m_data[1], 0, al);
    }
    if (m_bShowName&&m_geometry.getName()!=null) {
      String name=m_geometry.getName();
      graphics.setColor(Color.black);
      int   al[]=m_labelAttribute[5].m_data;
      drawString(graphics, name, m_bndBoxTrans[1].m_data[0],
                 m_bndBoxTrans[1].m_data[1], 0, al);
    }
  }

  /**
   * Set a polygon in current geometry.
   * @param index vertex index of polygon to set.
   * @param vi vertices in polygon to set.
   * @return true upon success, false otherwise.
   */
  public boolean setPolygon(int index, PiVector vi) {
    if (!super.setPolygon(index, vi))
      return false;
    // Keeps m_numPolygonEdges in step with the polygons, since update() relies on it.
    computeNumPolygonEdges();
    return true;
  }

  public void clearTagPolygon(int index, int tag) {
    // The tag is cleared in both this container and the associated geometry, from which update()
    // repaints.
    m_polygon[index].clearTag(tag);
    m_geometry.clearTagPolygon(index, tag);
  }

}
