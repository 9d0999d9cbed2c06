package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.project.PvPickEvent;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;
import jv.vecmath.PuVectorGeom;

/**
 * This class defines an arbitrary polygon in a 3D space.
 * @see PgPointSet
 */

public class PgPolygon extends PgPointSet {

/**
 * Normal of polygon is determined by the difference of consecutive edge directions.
 */
public final static int NORMAL = 100;

/**
 * Binormal perpendicular to the plane of two consecutive edges.
 */
public final static int BINORMAL = 101;

/**
 * Normal of polygon is scaled by 1/cos of half the angle
 * between consecutive edges, giving an offset curve.
 */
public final static int OFFSET_NORMAL = 102;

/**
 * Normal of polygon is scaled by the angle between consecutive edges.
 */
public final static int CURVATURE_NORMAL = 103;

/**
 * Maximal number of edges specifying polygon.
 * This number may differ from the number of current edges
 * to avoid frequent reallocations.
 */
protected int         m_maxNumEdges;

/**
 * Current number of polygon edges.
 */
protected int         m_numEdges;

/**
 * Given edges specified by end vertex indices.
 */
private PiVector[]    m_edge;

/**
 * Given colors for polygon.
 */
protected Color[]     m_edgeColor;

/**
 * Normal associated to each edge.
 */
protected PdVector[]  m_edgeNormal;

/**
 * Flag marking if polygon is closed.
 */
protected boolean     m_bClosed;

/**
 * Flag marking if edges of polygon should be drawn.
 */
protected boolean     m_bShowEdges;

/**
 * Flag marking if tagged edges of polygon should be drawn.
 * If this flag is true, tagged edges are shown with the global tag color.
 */
protected boolean     m_bShowTaggedEdges;

/**
 * Flag marking if edge labels should be shown.
 */
protected boolean     m_bShowEdgeLabels;

/**
 * Flag marking if an arrow at polygon start should be drawn.
 */
protected boolean     m_bShowPolygonStartArrow;

/**
 * Flag marking if an arrow at polygon end should be drawn.
 * e.g. to indicate ordering of polygon.
 */
protected boolean     m_bShowPolygonEndArrow;

/**
 * Flag marking if edge colors should be shown.
 */
protected boolean     m_bShowEdgeColors;

/**
 * Given common color of displayed edges of polygon.
 */
protected PdColor    m_globalEdgeColor;

/**
 * Given common color for all tagged edges of polygon.
 */
protected PdColor    m_globalEdgeTagColor;

/**
 * Given common size of displayed edges of polygon.
 */
protected PuDouble         m_globalEdgeSize;

/**
 * Flag indicates if normals should be drawn.
 */
protected boolean     m_bShowEdgeNormals;

/**
 * Flag indicates if normals should be drawn as arrows.
 */
protected boolean     m_bShowEdgeNormalArrow;

/**
 * Given common length of displayed normal vectors of polygon.
 */
protected PuDouble    m_globalEdgeNormalLength;

/**
 * Given common size of displayed normal vectors of polygon.
 */
protected PuDouble    m_globalEdgeNormalSize;

/**
 * Given common color of displayed normal vectors of polygon.
 */
protected PdColor     m_globalEdgeNormalColor;

/**
 * Flag: if true, lighting is smooth.
 */
protected boolean     m_bShowSmoothLighting;

/**
 * Flag: if true, colors are smoothly shaded.
 */
protected boolean     m_bShowSmoothEdgeColors;

/**
 * Flag: if true, edge colors are computed as average vertex colors.
 */
protected boolean     m_bInduceEdgeFromVertexColors;


/**
 * Triangulate current polygon.
 * @return index array defining triangulation.
 */
public PiVector[] triangulate() {

    // check for polygon consisting of 3 vertices at least
    if (m_numVertices < 3) {
        // Fewer than three vertices, or a failed triangulation, give null rather than an empty
        // array.
        PsDebug.warning("number of vertices < 3");
        return null;
    }

    // triangulate polygon
    PiVector[] element = PgUtil.triangulate(m_vertex, m_numVertices);

    // check triangulation
    if (element==null) {
        PsDebug.warning("triangulation failed");
        return null;
    }

    return element;
}


/**
 * Determine intersection of a line with the individual edges of
 * the polygon.<br>
 * The edge closest to the line is preferred.
 * This method is used for pick events.
 * @param  basePoint  view base point or starting point of line.
 * @param  lineDir    line direction pointing towards polygon.
 * @return event      picking information.<br>
                      If no intersection could be found,
                      null is returned.
 */
public PvPickEvent intersectionWithLine(PdVector basePoint, PdVector lineDir) {

    // check flags
    if (m_dim!=2 && m_dim!=3)  return null;

    // init
    PdVector lineVector     = new PdVector(m_dim);
    PdVector normal         = new PdVector(m_dim);
    int      vertexInd      = -1;
    int      lineInd        = -1;
    int      lineSubInd     = -1;
    double   lineBase       = Double.MAX_VALUE;
    double   faceBase       = Double.MAX_VALUE;
    // The maximum start lets the first non-degenerate edge pass the distance test. On equal
    // distances the earlier edge is kept.
    double   distSqr        = Double.MAX_VALUE;
    PdVector pos            = new PdVector(3);
    // In 3D this is the same object as pos. In 2D it is a separate 2-vector that receives the
    // first two coordinates of the 3D intersection.
    PdVector posOfLine      = (m_dim==2) ? (new PdVector(2)) : pos;
    PdVector vertex         = new PdVector(3);
    PdBary   vertexBary     = new PdBary(2);
    PdBary   barycentricPos = new PdBary(2);
    int edgeInd;

    // In 2D the edge points and direction are copied into 3-vectors so they can be intersected
    // with the 3D view line.
    PdVector p1=null, p2=null;
    if (m_dim == 2) {
        p1 = new PdVector(3);
        p2 = new PdVector(3);
    }

    PdVector vecA=null;
    if (m_dim == 2) {
        vecA = new PdVector(3);
    }

    // ensure that line vector is normalized
    lineDir.normalize();

    // check each edge individually for intersection
    PdVector[] vertices = m_vertex;
    // Only consecutive pairs (edgeInd-1, edgeInd) in vertex order are tested. lineDir has been
    // normalized in place above, so the caller's vector changes.
    for (edgeInd=1; edgeInd<m_numVertices; edgeInd++) {

        // get vector of current edge
        lineVector.sub(vertices[edgeInd], vertices[edgeInd-1]);

        // avoid degenerate case
        if ( lineVector.sqrLength() < 1e-10)  continue;

        // switch to 3d vectors if 2 dimensional
        if (m_dim==2) {
            p1.copyArray(vertices[edgeInd-1]);
            p2.copyArray(vertices[edgeInd]);
            vecA.copyArray(lineVector);
        } else {
            // In 3D these alias the stored vertices and lineVector. vecA.normalize() below
            // therefore also normalizes lineVector, which is later copied into the event normal.
            // In 2D lineVector keeps its original length.
            p1 = vertices[edgeInd-1];
            p2 = vertices[edgeInd];
            vecA = lineVector;
        }

        // normalize current edge direction
        vecA.normalize();

        // compute distance of current edge to line
        double newDistSqr2 = PuVectorGeom.distOfLineToLine(basePoint, lineDir, p1, vecA);

        // check if new distance is smaller than any chosen before
        if (newDistSqr2 >= distSqr) continue;

        // skip if distance to line exceeds one
        if ( newDistSqr2 > 1 ) continue;

        // init intersection
        faceBase = PuVectorGeom.intersectionOfLineAndLine ( pos,
                                basePoint, lineDir, p1, vecA);

        // switch from 3d vector to vertex vector
        if (m_dim==2) {
            posOfLine.m_data[0] = pos.m_data[0];
            posOfLine.m_data[1] = pos.m_data[1];
        }

        // get barycentric coordinates for edge
        PdBary.getBary(vertexBary, pos, p1, p2);
        // An edge counts as hit when the foot point lies between its ends, or when a barycentric
        // coordinate is within 0.1 of 1. For example (1.05,-0.05) is accepted and snapped to the
        // first vertex.
        boolean isInside =  vertexBary.isInside();

        // check if intersection lies not on the edge
        if (!(isInside ||
              Math.abs(1-vertexBary.getEntry(0))<0.1 ||
              Math.abs(1-vertexBary.getEntry(1))<0.1))
            continue;

        // remember current edge portion
        lineInd             = edgeInd;
        normal.copyArray(lineVector);
        distSqr             = newDistSqr2;
        lineBase            = faceBase;
        // A later, closer edge replaces the earlier candidate entirely, including any snapped
        // vertex index.
        vertexInd           = -1;

        // check if the space position lies inside the current cell
        if (isInside) {

            // remember intersection point
            barycentricPos.copy(vertexBary);

            // set current vertex
            vertex.blend(vertexBary.getEntry(0), p1, vertexBary.getEntry(1), p2);

        // else check if the space position lies
        // close to the first vertex of the current cell
        } else if (Math.abs(1-vertexBary.getEntry(0))<0.1) {

            // remember intersection point
            barycentricPos.setEntry(0, 1);
            barycentricPos.setEntry(1, 0);

            // set current vertex
            vertex.copyArray(p1);

            // set vertex index
            vertexInd = edgeInd-1;

        // otherwise the space position must lie
        // close to the end vertex of the current cell
        } else  if (Math.abs(1-vertexBary.getEntry(1))<0.1) {

            // remember intersection point
            barycentricPos.setEntry(0, 0);
            barycentricPos.setEntry(1, 1);

            // set current vertex
            vertex.copyArray(p2);

            // set vertex index
            vertexInd = edgeInd;
        }
    }

    // check if picking event was received
    if (lineInd==-1) return null;

    // create and fill picking event
    PvPickEvent event = new PvPickEvent(m_dim);
    // When the hit snapped to a vertex, the vertex index is set; otherwise it stays -1 and the
    // barycentric position along the edge is reported.
    event.setVertex          (vertex);
    event.setDistance        (lineBase);
    event.setElementInd     (lineInd);
    event.setElementSubInd  (lineSubInd);
    event.setBary           (barycentricPos);
    event.setVertexInd      (vertexInd);
    event.setViewBase        (basePoint);
    event.setViewDir         (lineDir);
    event.setNormal          (normal);

    // return picking event
    return event;
}


/**
 * Determine if current polygon contains edge normals.
 * Tests negative if the first normal is not of unit length.
 * @return true if normals are valid, false otherwise.
 */
public boolean hasEdgeNormals() {
    // This requires the array length to equal the vertex capacity, not the edge count. Only the
    // first normal is tested for unit length, within 1e-10 on its squared length.
    if (m_edgeNormal==null || m_edgeNormal.length!=m_maxNumVertices) return false;
    if (m_edgeNormal.length > 0 && Math.abs(m_edgeNormal[0].sqrLength()-1)>1.e-10) return false;
    return true;
}


/**
 * Remove edge normals from polygon.
 */
public void removeEdgeNormals() {
    setEdgeNormals(null);
}

/**
 * Compute vertex normals of type NORMAL with unit length.
 */
public void makeNormals() {
    makeNormals(NORMAL, 1.0);
}

/**
 * Compute some type of vertex normals according to current polygon
 * with given target length.
 * @param type determines type of normal relative to curve,
 * currently NORMAL, BINORMAL or OFFSET_NORMAL or CURVATURE_NORMAL can be
 * chosen.<br>
 * <dl>
 * <li>NORMAL (=100);            normal is the normalized difference
                                 of consecutive edge directions;</li>
 * <li>BINORMAL (=101);          normal is defined by
                                 normal := binormal;</li>
 * <li>OFFSET_NORMAL (=102);     normal is defined by
                                 normal := normal / cos(alpha/2);
                                 where alpha denotes the angle
                                 between consecutive edges</li>
 * <li>CURVATURE_NORMAL (=103);   normal is defined by
                                 normal := normal * alpha;
                                 where alpha denotes the angle
                                 between consecutive edges</li>
 * </dl>
 * @param length define target length of normal vectors.
 */
public void makeNormals(int type, double length) {

    // quick exit
    if (m_numEdges==0) return;

    // allocate memory for normals
    assureVertexNormals();

    // init
    PdVector vec0         = new PdVector(m_dim);
    PdVector vec1         = new PdVector(m_dim);
    PdVector vec2         = new PdVector(m_dim);
    PdVector normal       = new PdVector(m_dim);
    PdVector tangent      = new PdVector(3);
    PdVector binormal     = new PdVector(3);
    boolean  closed       = isClosed();
    int      numVertices  = getNumVertices();
    int      prevInd      = 0;
    int      firstInd     = 1;
    int      vertexInd0   = getVertexInd(prevInd);
    int      vertexInd1;

    // get vertices of first valid edge of curve
    do {
        // This skips coincident leading vertices. firstInd becomes the first vertex whose squared
        // distance from vertex 0 is at least 1e-10.
        vertexInd1 = getVertexInd(firstInd);
        vec1.sub(m_vertex[vertexInd1], m_vertex[vertexInd0]);
    } while (vec1.sqrLength() < 1.e-10 && ++firstInd < numVertices);

    // check if whole polyline contains only this point
    if (firstInd >= numVertices) {
        // All vertices coincide. Every normal becomes the unit vector along the last coordinate
        // axis, for example (0,0,1) in 3D.
        PsDebug.warning("polygon is degenerated to a point");
        normal.setEntry(m_dim-1, 1);
        PdVector.setConstant(m_vertexNormal, normal);
        return;
    }

    // set end index
    int endInd = numVertices-1;
    // A closed curve wraps past its last vertex and ends where the first valid edge started.
    if (closed) endInd = firstInd;

    // compute the normal to current valid edge
    normal.normalToVector(vec1);

    // check if polyline contains only two vertices
    if (firstInd >= numVertices-1) {
        // Only one valid edge remains after the coincident leading vertices, so every vertex gets
        // the normal of that edge.
        PsDebug.warning("polygon is a line");
        PdVector.setConstant(m_vertexNormal, normal);
        return;
    }

    // set initial normal to be normal of first valid edge
    vec0.copy(normal);

    vec1.normalize ();
    // This is the reference orientation for the first vertex; later it is replaced by each
    // vertex's binormal.
    tangent.cross ( vec1, normal );

    normal.setLength ( length );

    // start index of a run of degenerate edges
    int lastWorkIndex = -1;
    boolean bDegenerate = false;

    // marks that normals of preceding vertices must be filled in
    boolean needFillInit = false;
    // An open curve has vertices before the first bend, at least vertex 0, that the loop never
    // visits directly.
    if (!closed) needFillInit = true;

    // wrap around boundary
    int nextInd = firstInd;
    int nextVertexInd = vertexInd1;
    boolean bFirst = true;
    // bFirst forces at least one pass. For a closed polygon endInd equals firstInd, so the loop
    // would otherwise end at once. It then walks once around the curve and stops when it is back
    // at the first valid edge. For an open polygon it stops when nextInd reaches the last vertex,
    // so curInd runs from firstInd to numVertices-2.
    while (bFirst || nextInd!=endInd) {
        bFirst = false;

        // set current index
        int curInd       = nextInd;
        // The index is taken modulo the vertex count, so a closed curve wraps from the last vertex
        // back to vertex 0.
        nextInd          = (nextInd + 1) % numVertices;
        int curVertexInd = nextVertexInd;
        nextVertexInd    = getVertexInd(nextInd);

        vec2.sub ( m_vertex[nextVertexInd], m_vertex[curVertexInd] );

        // check for degenerate vector
        if ( vec2.sqrLength() < 1.e-10) {
            bDegenerate = true;
            // Only the first index of a run of zero-length edges is kept. The whole run is filled
            // once the next real edge is found.
            if (lastWorkIndex==-1) lastWorkIndex = curInd;
            continue;
        }
        vec2.normalize();

        // normal as difference of consecutive edge directions
        normal.sub(vec2, vec1);
        // A zero difference means the two unit directions are equal, so the curve runs straight
        // through curInd. Its normal is filled in later from the next bend through needFillInit.
        // vec1 and prevInd stay unchanged.
        if (!normal.normalize()) {

            // consecutive edges are parallel
            lastWorkIndex = -1;
            needFillInit = true;
            continue;
        }

        // compute binormal
        binormal.cross(vec1, normal);

        // get normal to curve ...
        if (type==NORMAL) {
            normal.setLength(length);
        } else if (type==BINORMAL) {
            // ... guaranteed to be normal to curve
            normal.copy ( binormal);
            normal.setLength ( length);
        } else if (type==OFFSET_NORMAL) {
            // ... scaled to yield an offset curve
            normal.setLength(length / Math.cos(PdVector.angleWithOrientation(vec1, vec2, binormal) / 2.0));
        } else if (type==CURVATURE_NORMAL) {
            // ... weighted by angle between consecutive edges
            normal.setLength(length * PdVector.angleWithOrientation(vec1, vec2, binormal));
        }

        // check triple for orientation,
        // turn normals if necessary
        if ( PdVector.dot(binormal, tangent)<0 ) {
            normal.multScalar(-1);
            binormal.multScalar(-1);
        }

        // fill in normals of preceding vertices
        if ( needFillInit ) {

            // set index used to init vertex normals
            int initInd = (prevInd + 1) % numVertices;
            if (!closed && prevInd==0) initInd = 0;

            needFillInit = false;

            // fill in type-dependent normals
            if ( type==NORMAL) {
                // Straight stretches get a vector perpendicular to the incoming edge within the
                // bend plane, not the bisector used at a bend. The curvature type uses zero
                // because nothing bends there.
                vec0.cross ( binormal, vec1 );
                vec0.setLength ( length );
            } else if (type==BINORMAL){
                vec0.copy ( binormal );
                vec0.setLength ( length );
            } else if (type==OFFSET_NORMAL){
                vec0.cross ( binormal,  vec1 );
                vec0.setLength ( length );
            } else if (type==CURVATURE_NORMAL){
                vec0.setConstant( 0.0 );
            }

            // This stops before curInd; curInd itself is set below from the bend's own normal.
            for (int i=initInd; i!=curInd; i=(i+1)%numVertices) {
                m_vertexNormal[getVertexInd(i)].copy(vec0);
            }
        }

        // normal already carries the orientation flip and the type-dependent length. The branches
        // below only reapply the length or replace it with the binormal.
        vec0.copy( normal );

        // fill in type-dependent normal: adjust normal to given length
        if (type == NORMAL) {
            vec0.setLength(length);
        } else if (type == BINORMAL) {
            vec0.copy(binormal);
            vec0.setLength(length);
        } else if (type == OFFSET_NORMAL) {
            vec0.setLength(length / Math.cos(PdVector.angleWithOrientation(vec1, vec2, binormal) / 2.0));
        } else if (type == CURVATURE_NORMAL) {
            vec0.setLength(length * PdVector.angleWithOrientation(vec1, vec2, binormal));
        }

        // check for previously degenerate vertices
        if (bDegenerate) {

            // reset marker
            bDegenerate = false;
            int fillInit = lastWorkIndex;
            lastWorkIndex = -1;

            // initialize vertex normal for degenerate vector
            for (int nodeInd=fillInit; nodeInd!=curInd; nodeInd=(nodeInd+1)%numVertices) {
                 // Coincident vertices in a run of zero-length edges share the normal of the first
                 // non-degenerate vertex after them.
                 m_vertexNormal[getVertexInd(nodeInd)].copy(vec0);
            }
        }

        // set normal at current vertex
        m_vertexNormal[getVertexInd(curInd)].copy(vec0);

        // swap vector for next edge
        vec1.copy(vec2);
        vec0.copy(normal);
        // The oriented binormal becomes the reference for the next vertex's orientation check.
        tangent.copy(binormal);
        prevInd = curInd;
    }

    // fill in normals at the remaining vertices of an open polygon
    if (!closed) {
        // For an open curve this is normally the last vertex. It also covers a straight trailing
        // stretch after the final bend.
        int initInd = prevInd + 1;
        if (initInd < numVertices) {
            if (type==NORMAL) {
                // tangent and binormal now hold the last oriented binormal, so the end normal is
                // perpendicular to the final edge on the same side.
                vec0.cross(tangent, vec1);
                vec0.setLength(length);
            } else if (type==BINORMAL) {
                vec0.copy(binormal);
                vec0.setLength(length);
            } else if (type==OFFSET_NORMAL) {
                vec0.cross(tangent, vec1);
                vec0.setLength(length);
            } else if (type==CURVATURE_NORMAL) {
                vec0.setConstant(0.0);
            }

            for (int ind=initInd; ind<numVertices; ind++) {
                m_vertexNormal[getVertexInd(ind)].copy( vec0 );
            }
        }
    }
}


/**
 * Determine if labels for edges will be displayed.
 * @return true if labels will be drawn, false otherwise.
 */
public boolean isShowingEdgeLabels() {
    return  m_bShowEdgeLabels;
}


/**
 * Enable or disable display of labels for edges.
 * @param doShow if true, labels will be drawn.
 */
public void showEdgeLabels(boolean doShow) {
    m_bShowEdgeLabels = doShow;
}


/**
 * Determine if lighting for edges will be smooth.
 * @return true if edge color will be smoothened, false otherwise.
 */
public boolean isShowingSmoothEdgeColors() {
    return  m_bShowSmoothEdgeColors;
}


/**
 * Enable or disable smooth lighting of edges.
 * @param doShow if true, edge color will be smoothened.
 */
public void showSmoothEdgeColors(boolean doShow) {
    m_bShowSmoothEdgeColors = doShow;
}


/**
 * Get the common color for displayed edges of polygon.
 * @return local edge color.
 */
public Color getGlobalEdgeColor() {
    return m_globalEdgeColor.getColor();
}


/**
 * Set the common color for displayed edges of polygon.
 * @param color local edge color.
 */
public void setGlobalEdgeColor(Color color) {
    m_globalEdgeColor.setColor(color);
}


/**
 * Get the common color for displayed normal vectors.
 * @return local edge normal color.
 */
public Color getGlobalEdgeNormalColor() {
    return  m_globalEdgeNormalColor.getColor();
}


/**
 * Set the common color for displayed normal vectors.
 * @param color local edge normal color.
 */
public void setGlobalEdgeNormalColor(Color color) {
    m_globalEdgeNormalColor.setColor(color);
}


/**
 * Determine if edge color is computed from vertex color.
 * @return true if edge color is computed from vertex color, false otherwise.
 */
public boolean isShowingEdgeFromVertexColors() {
    return  m_bInduceEdgeFromVertexColors;
}


/**
 * Enable or disable  edge color computation from vertex color.
 * Value is transfered to renderer.
 * @param doShow  if true edge color is computed from vertex color.
 */
public void showEdgeFromVertexColors(boolean doShow) {
    m_bInduceEdgeFromVertexColors = doShow;
}


/**
 * Clone method.
 * @return exact copy.
 */
public Object clone() {
    PgPolygon newObj = (PgPolygon)super.clone();
    if ( newObj == null )  return null;
    // The three parameters are cloned and reparented, so updates from the clone's parameters reach
    // the clone and not the source.
    newObj.m_globalEdgeSize       = (PuDouble)     m_globalEdgeSize     .clone();
    newObj.m_globalEdgeColor      = (PdColor)     m_globalEdgeColor    .clone();
    newObj.m_globalEdgeTagColor   = (PdColor)     m_globalEdgeTagColor .clone();
    newObj.m_globalEdgeSize      .setParent(newObj);
    newObj.m_globalEdgeColor     .setParent(newObj);
    newObj.m_globalEdgeTagColor  .setParent(newObj);
    return newObj;
}


/**
 * Compute length of current polygon.
 * @return size of polygon (length)
 */
public double getLength() {
    // This sums over edges, so a closed polygon includes the segment from the last vertex back to
    // vertex 0.
    double length = 0.0;
    for (int i=0; i<m_numEdges; i++)
        length += m_vertex[m_edge[i].m_data[0]].dist(m_vertex[m_edge[i].m_data[1]]);

    return length;
}


/**
 * Set number of vertices of polygon to given value
 * adjusting at the same time the edges.
 * @param numVertices new number of vertices.
 */
public void setNumVertices(int numVertices) {

    // check for reset
    if (m_numVertices==numVertices) return;

    // forward to super class
    super.setNumVertices(numVertices);

    // update edges
    setNumEdgesImplicitly(m_numVertices);
}


/**
 * Set number of edges of polygon to given value.
 * @param nEdge new number of edges.
 */
protected void setNumEdges(int nEdge) {

    // check for reset
    if (nEdge==m_numEdges) return;

    // increase field length
    if (nEdge>m_maxNumEdges) setMaxNumEdges(nEdge);
    // Edges always chain consecutive vertices, (0,1),(1,2),... For a closed polygon with 4
    // vertices the last edge becomes (3,0), giving 4 edges. An open one gives 3.
    m_numEdges = nEdge;

    // build linear chain of edges
    for (int edge=0; edge<nEdge; edge++)
        m_edge[edge].set(edge, edge+1);

    // close polygon
    if (m_bClosed && m_numVertices>0) m_edge[nEdge-1].set(m_numVertices-1, 0);
}

/**
 * Get number of edges.
 * @return number of edges.
 */
public int getNumEdges() {
    return m_numEdges;
}


/**
 * String representation for debug.
 * @return info string
 */
public String toString() {
    StringBuffer buffer = new StringBuffer("");
    buffer.append(super.toString());
    buffer.append("\t ******* PgPolygon ***********\n");
    buffer.append("\t m_bClosed = "+m_bClosed+"\n");
    return buffer.toString();
}


/**
 * Determine if lighting will be smooth on surface.
 * @return true if surface will be smoothened, false otherwise.
 */
public boolean isShowingSmoothLighting() {
    return  m_bShowSmoothLighting;
}


/**
 * Get the actual vertex index of given index.
 * @param vertexInd given index.
 * @return associated vertex index.
 */
private int getVertexInd( int vertexInd ) {
    // Indices at or above m_numVertices wrap around; for example 5 with 4 vertices gives 1.
    // Negative indices are not wrapped.
    return vertexInd % m_numVertices;
}


/**
 * Enable or disable smooth lighting of surface.
 * @param doShow if true, surface will be smoothened.
 */
public void showSmoothLighting(boolean doShow) {
    m_bShowSmoothLighting = doShow;
}


/**
 * Set closed flag of curve, update edges accordingly.
 * @param closed if true then curve is marked to be closed.
 */
public void setClosed(boolean closed) {

    // check for reset
    if (m_bClosed == closed) return;

    // set type flag
    m_bClosed = closed;

    // update edges
    setNumEdgesImplicitly(m_numVertices);
}


/**
 * Compute vertex binormals with unit length.
 */
public void makeBiNormals() {
    makeNormals( BINORMAL, 1.0 );
}


/**
 * Copy all information from given object to current object.
 * @param theSource  source object to be copied from.
 */
public void copy(PsObject theSource) {
    super.copy (theSource);

    // check arguments
    if (theSource == null )       return;
    if (theSource instanceof PgPolygon == false) return;
    PgPolygon polygonSource = (PgPolygon) theSource;

    // super.copy sets the vertices first, so setClosed rebuilds the edges for the copied vertex
    // count. If the flag is already equal, setClosed returns without rebuilding.
    setClosed(polygonSource.m_bClosed);
}


/**
 * Flip the order of the vertices of the polygon.
 */
public void flipOrientation() {

    super.flipOrientation();

    // Only the first m_numVertices entries are reversed. Edges need no change because they always
    // link consecutive indices.
    if (m_vertex!=null)       P_Vector.invert ( m_vertex, m_numVertices );
    if (m_vertexColor!=null)  P_Vector.invert ( m_vertexColor, m_numVertices );
    if (m_vertexNormal!=null) P_Vector.invert ( m_vertexNormal, m_numVertices );
    if (m_vertexTexture!=null)P_Vector.invert ( m_vertexTexture, m_numVertices );
}


/**
 * Generate figure eight polygon or approximation to it.
 * @param numVertices number of vertices for optional interpolation.
 */
public void computeEight(int numVertices) {
    setNumVertices(numVertices);

    if (m_dim>2) {
        // For dimensions above 2 the higher coordinates are cleared first, since only x and y are
        // written below.
        PdVector.setConstant(m_vertex, 0.0);
        if (m_vertexNormal!=null) PdVector.setConstant(m_vertexNormal, 0.0);
    }

    double angle = 2.*Math.PI/m_numVertices;
    for (int i=0; i<m_numVertices; i++) {
        // x=2cos(t), y=2sin(2t). With 4 vertices, vertices 1 and 3 both land on (0,0), the
        // crossing point.
        m_vertex[i].m_data[0] = 2.*Math.cos(i*angle);
        m_vertex[i].m_data[1] = 2.*Math.sin(2*i*angle);
    }

    // set normals if available
    if (m_vertexNormal!=null) {
        for (int i=0; i<m_numVertices; i++) {
            // This is proportional to the derivative of the vertex position (-2sin t, 4cos 2t),
            // then scaled to unit length.
            m_vertexNormal[i].m_data[0] = -Math.sin(i*angle);
            m_vertexNormal[i].m_data[1] = 2.*Math.cos(2*i*angle);
            m_vertexNormal[i].normalize();
        }
    }

    // polygon is assumed to be closed
    setClosed(true);
}


/**
 * Determine if display of arrow at polygon end is requested.
 * @return true if arrow is drawn, false otherwise.
 */
public boolean isShowingPolygonEndArrow() {
    return  m_bShowPolygonEndArrow;
}


/**
 * Determine if polygon have individual color per edge.
 * @return flag marking if individual colors should be drawn.
 */
public boolean isShowingEdgeColors() {
    return m_bShowEdgeColors;
}


/**
 * Initialize geometry.
 */
public void init() {
    // init super class
    super.init();

    // init line flags
    setClosed          (false);
    m_bShowEdges         = true;
    m_bShowTaggedEdges   = true;
    m_bShowEdgeNormals   = false;
    m_bShowEdgeColors   = false;
    m_bShowPolygonStartArrow  = false;
    m_bShowPolygonEndArrow    = false;

    // reset edge data
    setMaxNumEdges(0);

    // do not display normals for polyline
    m_bShowEdgeNormals   = false;
    m_bShowEdgeNormalArrow = false;

    // setup size for vector display
    m_globalEdgeNormalSize   .setDefBounds ( 1, 10, 1, 2);
    m_globalEdgeNormalSize   .setDefValue  (   1);
    m_globalEdgeNormalSize   .init ();

    // setup length for vector display
    m_globalEdgeNormalLength .setDefBounds ( 0,  5, 0.1,  1);
    m_globalEdgeNormalLength .setDefValue  ( 0.5);
    m_globalEdgeNormalLength .init();

    // init colors and size of displayed polygons
    m_globalEdgeNormalColor  .setColor( Color.yellow );
    m_globalEdgeColor        .setColor( Color.black  );
    m_globalEdgeTagColor     .setColor( Color.red    );
    m_globalEdgeSize         .setDefBounds ( 1, 10, 1, 2);
    m_globalEdgeSize.setDefValue( 1. );
    m_globalEdgeSize.init();
}


/**
 * Enable or disable display of individual colors for polygon.
 *
 * @param show  if true, individual colors will be drawn.
 */
public void showEdgeColors(boolean show) {
   m_bShowEdgeColors = show;
}

/**
 * Enable or disable display of arrow at polygon end.
 * @param doShow if true, an arrow is drawn at the polygon end.
 */
public void showPolygonEndArrow(boolean doShow) {
    m_bShowPolygonEndArrow = doShow;
}


/**
 * Set colors for edges.
 * @param colorArray array of colors.
 */
public void setEdgeColors(Color[] colorArray) {
    if (colorArray == null) {
        m_edgeColor = null;
        return;
    }

    int nEdge = getNumEdges();

    // check size of edge color
    if (colorArray.length < nEdge) {
        // An array shorter than the edge count is rejected and the stored colors stay as they
        // were. Only the first nEdge entries are copied.
        PsDebug.warning("void length of color array");
        return;
    }

    // check if field exists and has correct length
    if (m_edgeColor == null || nEdge > m_edgeColor.length) {
        assureEdgeColors();
    }
    PdColor.copy(m_edgeColor, 0, colorArray, 0, nEdge);
}


/**
 * Allocate memory for edge colors.
 */
public void assureEdgeColors() {
    if (m_edgeColor == null || m_edgeColor.length != m_maxNumVertices) {
        // Storage is sized to the vertex capacity, which is what hasEdgeColors checks for.
        m_edgeColor = PdColor.realloc(m_edgeColor, m_maxNumVertices);
    }
}


/**
 * Get colors for edges.
 * @return array of colors.
 */
public Color[] getEdgeColors() {
    return m_edgeColor;
}


/**
 * Make edge colors as average of associated vertex colors.
 * @return true if successfull false if vertex colors are missing.
 */
public boolean makeEdgeFromVertexColors() {
    if (!hasVertexColors()) {
        PsDebug.warning("missing vertex colors");
        return false;
    }

    // Zero edges count as success even though nothing is colored.
    if (m_numEdges==0) return true;

    // ensure setup of arrays
    assureEdgeColors();

    // loop over all cells
    for (int i=0; i<m_numEdges; i++) {

        // Each edge gets the equal-weight blend of its two end vertex colors.
        m_edgeColor[i] = PdColor.blend( 0.5, m_vertexColor[m_edge[i].m_data[0]],
                                        0.5, m_vertexColor[m_edge[i].m_data[1]]);
    }

    return true;
}


/**
 * Get the common color for tagged edges of polygon.
 * @return local polygon tag color.
 */
public Color getGlobalEdgeTagColor() {
    return m_globalEdgeTagColor.getColor();
}


/**
 * Set the common color for tagged edges of polygon.
 * @param color local polygon tag color.
 */
public void setGlobalEdgeTagColor(Color color) {
    m_globalEdgeTagColor.setColor(color);
}


/**
 * Get the common color for displayed edges of polygon.
 * @return local polygon color.
 */
public Color getGlobalPolygonColor() {
    return m_globalEdgeColor.getColor();
}


/**
 * Set the common color for displayed edges of polygon.
 * @param color local polygon color.
 */
public void setGlobalPolygonColor(Color color) {
    m_globalEdgeColor.setColor(color);
}


/**
 * Make vertex colors as average of associated edge colors.
 * @return true if successfull, false if edge colors are missing.
 */
public boolean makeVertexFromEdgeColors() {
    if ( !hasEdgeColors()) {
        PsDebug.warning("missing edge colors");
        return false;
    }

    // quick exit
    if (m_numVertices==0) return true;

    // setup temporary fields
    int c[][] = new int[m_numVertices][3];
    int count[] = new int[m_numVertices];

    // accumulate color values
    for (int i=0; i<m_numEdges; i++) {

        // loop over both end vertices of edge
        for (int j=0; j<2; j++) {
            int vertexInd = m_edge[i].m_data[j];
            // Sums are kept as integers per vertex. Interior vertices usually collect two edges
            // and the ends of an open polygon one.
            c[vertexInd][0] += m_edgeColor[i].getRed();
            c[vertexInd][1] += m_edgeColor[i].getGreen();
            c[vertexInd][2] += m_edgeColor[i].getBlue();
            count[vertexInd]++;
        }
    }

    // ensure setup of arrays
    assureVertexColors();

    // loop over all vertices
    // compute average of corresponding color values
    for (int i=0; i<m_numVertices; i++) {
        if (count[i]>0) {
            // The average is truncated, so red (255,0,0) and blue (0,0,255) give (127,0,127).
            Color color = new Color( (int)((float)c[i][0]/count[i]),
                                     (int)((float)c[i][1]/count[i]),
                                     (int)((float)c[i][2]/count[i]));
            setVertexColor( i, color );

        // mark by black if off polygon vertices
        } else {
            // Vertices not referenced by any edge get black.
            setVertexColor( i, Color.black );
        }
    }

    return true;
}


/**
 * Determine if display of arrow at polygon start is requested.
 * @return true if arrow is drawn, false otherwise.
 */
public boolean isShowingPolygonStartArrow() {
    return  m_bShowPolygonStartArrow;
}


/**
 * Enable or disable display of arrow at polygon start.
 * @param doShow if true, an arrow is drawn at the polygon start.
 */
public void showPolygonStartArrow(boolean doShow) {
   m_bShowPolygonStartArrow = doShow;
}


/**
 * Generate closed circle with normals.
 * @param numVertices number of vertices for resolution of polygon.
 * @param radius radius of circle.
 */
public void computeCircle(int numVertices, double radius) {
    setNumVertices(numVertices);
    assureVertexNormals();

    if (m_dim>2) {
        PdVector.setConstant(m_vertex, 0.0);
        if (m_vertexNormal!=null) PdVector.setConstant(m_vertexNormal, 0.0);
    }

    double angle = 2.*Math.PI/m_numVertices;
    for (int i=0; i<m_numVertices; i++) {
        // For example 4 vertices with radius 2 give (2,0), (0,2), (-2,0), (0,-2). The normals are
        // the matching unit radial directions.
        m_vertex[i].m_data[0] = radius*Math.cos(i*angle);
        m_vertex[i].m_data[1] = radius*Math.sin(i*angle);
    }

    // set normals if available
    if (m_vertexNormal!=null) {
        for (int i=0; i<m_numVertices; i++) {
            m_vertexNormal[i].m_data[0] = Math.cos(i*angle);
            m_vertexNormal[i].m_data[1] = Math.sin(i*angle);
        }
    }

    // polygon is assumed to be closed
    setClosed(true);
}


/**
 * Set maximal number of edges specifying polygon.
 * This number may differ from the number of current edges
 * to avoid frequent reallocations.
 * @param maxNumEdges maximal number of edges specifying polygon.
 */
protected void setMaxNumEdges(final int maxNumEdges) {

    // check current status of field
    if (m_maxNumEdges==maxNumEdges) return;

    // allocate memory for required field
    m_edge = PiVector.realloc(m_edge, maxNumEdges, 2);

    // extend normal field if it exists
    if (m_edgeNormal!=null) m_edgeNormal = PdVector.realloc(m_edgeNormal, maxNumEdges, m_dim);

    // extend color field if it exists
    if (m_edgeColor!=null) m_edgeColor = PdColor.realloc(m_edgeColor, maxNumEdges);

    // set new maximal number of edges
    m_maxNumEdges = maxNumEdges;

    // reset current number of edges if necessary
    if (m_maxNumEdges<m_numEdges) m_numEdges = m_maxNumEdges;
}


/**
 * Determine if edges of polygon should be drawn.
 * @return flag marking if polygon edges should be drawn.
 */
public boolean isShowingEdges() {
    return m_bShowEdges;
}


/**
 * Enable or disable display of polygon edges.
 * @param show  if true, edges will be drawn.
 */
public void showEdges(boolean show) {
   m_bShowEdges = show;
}


/**
 * Determine associated edge field.
 * Note that it is recommended to set the number of edges by
 * setNumEdges as well to ensure consistent behaviour.
 * @return array of edges.
 */
public PiVector[] getEdges() {
    // The array length is the edge capacity and may exceed getNumEdges; entries beyond that are
    // not part of the polygon.
    return m_edge;
}


/**
 * Perform update on themselves or their children.
 * @param  event  update event.
 * @return true on success.
 */
public boolean update(Object event) {
    if (event == null)                return super.update(null);
    // Changes to these three child parameters are passed on as a plain update of this geometry, as
    // with a null event.
    if (event == m_globalEdgeSize   ) return super.update(null);
    if (event == m_globalEdgeColor  ) return super.update(null);
    if (event == m_globalEdgeTagColor)return super.update(null);
    return super.update(event);
}


/**
 * Get global length of normal vectors.
 * @return global length of normal vectors.
 */
public double getGlobalEdgeNormalLength() {
    return m_globalEdgeNormalLength.getValue();
}


/**
 * Set global length of normal vectors.
 * @param len global length of normal vectors.
 */
public void setGlobalEdgeNormalLength(final double len) {
    m_globalEdgeNormalLength.setValue(len);
}


/**
 * Make edge colors linearly varying according to length of geometry.
 * @return true on success.
 */
public boolean makeEdgeColorsFromLength() {

    // check validity of data
    if (m_dim==0) return false;

    // quick exit
    int nEdge = getNumEdges();
    // Zero edges count as success without allocating colors.
    if (nEdge==0) return true;

    // setup colors
    assureEdgeColors();

    // compute length
    double L = getLength();
    // For an open curve the total is stretched by 1/0.8. The hue then runs from 1 down to 0.2 and
    // does not wrap back to red, which is both hue 0 and hue 1. A closed curve uses the full range
    // so its ends meet in one color.
    if (!isClosed()) L /= 0.8;
    double length = 0;
    float color = 0;

    // loop over all edges and apply color
    for (int i=0; i<nEdge; i++) {
        // Each edge is colored by the arc length at its start. If the total length is at most
        // 1e-10, every edge stays at hue 1.
        if (L>1e-10) color = (float)(length/L);
        setEdgeColor(i, new Color(Color.HSBtoRGB(1-color,1,1)));
        length += m_vertex[m_edge[i].m_data[0]].dist(m_vertex[m_edge[i].m_data[1]]);
    }

    return true;
}


/**
 * Make vertex colors linearly varying according to length of geometry.
 * @return true on success.
 */
public boolean makeVertexColorsFromLength() {

    // check validity of data
    if (m_dim==0) return false;

    // quick exit
    int nEdge = getNumEdges();
    if (nEdge==0) return true;

    // setup colors
    assureVertexColors();

    // compute length
    double L = getLength();
    if (!isClosed()) L /= 0.8;
    double length = 0;
    float color = 0;

    // loop over all edges and apply color
    for (int i=0; i<nEdge; i++) {
        if (L>1e-10) color = (float)(length/L);
        // Each edge colors its start vertex. For a closed curve this covers every vertex once.
        setVertexColor(m_edge[i].m_data[0], new Color(Color.HSBtoRGB(1-color,1,1)));
        length += m_vertex[m_edge[i].m_data[0]].dist(m_vertex[m_edge[i].m_data[1]]);
    }

    // set color for last vertex if geometry is not closed
    if (!isClosed()) {
        // The last vertex of an open curve is reached at fraction 0.8, hue 0.2.
        if (L>1e-10) color = (float)(length/L);
        setVertexColor(m_edge[nEdge-1].m_data[1], new Color(Color.HSBtoRGB(1-color,1,1)));
    }

    return true;
}


/**
 * Make polygon colors proportional to xyz values.
 * @return true if successfull.
 */
public boolean makeEdgeColorsFromXYZ() {
    int nEdge = getNumEdges();

    // quick exit
    if (nEdge==0) return true;

    // ensure setup of arrays
    assureEdgeColors();

    // setup pointers
    Color  []colors     = getEdgeColors();
    PdVector xyzMax[]   = getAmbientBounds();
    // Entry 0 of the bounds is used as the lower corner and entry 1 as the upper. Each edge
    // midpoint maps to a fraction in [0,1] per axis.
    double  xyzDiff[]   = PdVector.subNew(xyzMax[1],
                                          xyzMax[0]).m_data;
    // Axes with an extent below 1e-10 divide by 1 instead, so that component becomes 0.
    int dim = Math.min(3, m_dim);

    // avoid zero division
    for (int i = 0; i < dim; i ++)
        if(xyzDiff[i] < 1e-10) xyzDiff[i] = 1;

    // allocate vectors
    PdVector vec = new PdVector(m_dim);
    PdVector vec0= new PdVector(m_dim);
    float xyz[] = new float[3];

    // loop over all cells
    for (int i=0; i<nEdge; i++) {

        // set xyz to centre of cell
        vec0.blend(0.5, m_vertex[m_edge[i].m_data[0]], 0.5, m_vertex[m_edge[i].m_data[1]]);

        // get corresponding color
        vec.sub(vec0, xyzMax[0]);
        for (int j = 0; j < dim; j ++) {
            // In 1D the fraction ramps from blue to red. In 2D x and y drive red and green. In 3D
            // or more the first three coordinates give red, green and blue.
            xyz[j] = (float)(vec.m_data[j]/xyzDiff[j]);
        }

        // set colors
        if (dim==1) colors[i] = new Color(xyz[0], 0, 1-xyz[0]);
        else if (dim==2) colors[i] = new Color(xyz[0], xyz[1], 0);
        else  colors[i] = new Color(xyz[0], xyz[1], xyz[2]);
    }

    return true;
}


/**
 * Determine if curve is closed.
 * @return true if curve is closed.
 */
public boolean isClosed() {
    return m_bClosed;
}


/**
 * Enable or disable display of individual colors for polygon.
 * @param show if true, colors will be displayed.
 */
public void showPolygonColors(boolean show) {
    showEdgeColors(show);
}


/**
 * Determine if normals should be drawn.
 * @return true if normals for polygon edges are drawn,
 *         false otherwise.
 */
public boolean isShowingEdgeNormals() {
    return m_bShowEdgeNormals;
}


/**
 * Determine if individual colors will be used.
 * @return flag marking if individual colors should be used.
 */
public boolean isShowingPolygonColors() {
    return isShowingEdgeColors();
}


/**
 * Enable or disable display of normal vectors at polygon edges.
 * @param show  if true, normals will be drawn.
 */
public void showEdgeNormals(boolean show) {
   m_bShowEdgeNormals = show;
}


/**
 * Determine if current polygon contains colors.
 * @return true if colors are available, false otherwise.
 */
public boolean hasEdgeColors() {
    if (m_edgeColor==null || m_edgeColor.length!=m_maxNumVertices) return false;
    return true;
}


/**
 * Remove colors from polygon.
 */
public void removeEdgeColors() {
    setEdgeColors(null);
}


/**
 * Set edge normals.
 * @param normalArray array of normals to be set.
 */
public void setEdgeNormals(PdVector [] normalArray ) {
    if (normalArray == null ) {
        m_edgeNormal = null;
        return;
    }

    // An array shorter than the edge count is rejected. Only the first numEdges normals are
    // copied.
    int numEdges = getNumEdges();

    // check size of normal vector field
    if (normalArray.length < numEdges) {
        PsDebug.warning("void length of normal array");
        return;
    }

    // check if field exists and has correct length
    if (m_edgeNormal == null || numEdges > m_edgeNormal.length) {
        assureEdgeNormals();
    }

    // copy all field elements
    PdVector.copy(m_edgeNormal, 0, normalArray, 0, numEdges);
}


/**
 * Allocate memory for edge normals.
 */
public void assureEdgeNormals() {
     // Storage is sized to the vertex capacity, which is what hasEdgeNormals checks for.
     if (m_edgeNormal == null || m_edgeNormal.length != m_maxNumVertices) {
         m_edgeNormal = PdVector.realloc(m_edgeNormal, m_maxNumVertices, m_dim);
     }
 }


/**
 * Get edge normals.
 * @return edge normal array.
 */
public PdVector[] getEdgeNormals() {
    return m_edgeNormal;
}


/**
 * Compute vertex normals of current polygon
 * normal = offset of curve, i.e. normal = normal/cos(alpha)
 * where alpha denotes half the angle between consecutive edges,
 * with unit target length.
 */
public void makeOffsetNormals() {
    makeNormals(OFFSET_NORMAL, 1.0);
}


/**
 * Compute vertex normals of current polygon
 * normal = normal*alpha
 * where alpha denotes the angle between consecutive edges,
 * with unit target length.
 */
public void makeCurvatureNormals() {
    makeNormals(CURVATURE_NORMAL, 1.0);
}


/**
 * Make edge colors proportional to z values.
 * @return true if successful.
 */
public boolean makeEdgeColorsFromZ() {

    // check validity of data
    if (m_dim==0) return false;

    // quick exit
    int nEdge = getNumEdges();
    if (nEdge==0) return true;

    // setup number of coordinate index in ambient space
    int zInd = Math.min(2, m_dim-1);

    // ensure setup of arrays
    assureEdgeColors();

    // get color array
    Color colors[] = getEdgeColors();

    // get z bounds
    PdVector xyzMax[] = getAmbientBounds();
    // For ambient dimension below 3 the last coordinate is used, for example y in 2D. Low values
    // come out red and high values blue.
    float zDiff = (float) (xyzMax[1].m_data[zInd] - xyzMax[0].m_data[zInd]);

    // avoid zero division
    if(zDiff<1e-10) zDiff = 1;

    // allocate vectors
    PdVector vec = new PdVector(m_dim);
    PdVector vec0= new PdVector(m_dim);
    float z;

    // loop over all cells
    for (int i=0; i<nEdge; i++) {

        // set xyz to centre of cell
        vec0.blend(0.5, m_vertex[m_edge[i].m_data[0]], 0.5, m_vertex[m_edge[i].m_data[1]]);

        // get corresponding color
        vec.sub(vec0, xyzMax[0]);
        z = (float)vec.m_data[zInd]/zDiff;

        // set colors
        colors[i] = new Color(1-z, 0, z);
    }

    return true;
}


/**
 * Check if given yes/no decision for dropping middle vertex yields valid
 * test, i.e. if triangle edges cut through surface.
 *
 * @param ind index of first vertex
 * @param normal third vector if working in space
 * @return true if all triangles are valid.
 */
public boolean checkTriangleCut(int ind, PdVector normal) {

     // allocate triangle vertices
     PdVector triVertex[]  = new PdVector[3];
     PdVector triEdge[]    = new PdVector[3];
     PdVector triNormal[]  = new PdVector[3];
     double constant[]     = new double[3];

     // copy three vertices
     int start=(ind+m_numVertices-1) % m_numVertices;
     // The triangle is (ind-1, ind, ind+1) with wraparound. Adding m_numVertices keeps the start
     // index non-negative for ind=0.
     for (int i=0; i<3; i++) triVertex[i] = m_vertex[(start+i)%m_numVertices];

     // define edges and their normal planes
     for (int i=0; i<3; i++) {
        triEdge[i] = PdVector.subNew( triVertex[(i+1)%3],
                                     triVertex[i]);
        // normal x edge lies in the plane perpendicular to normal and is orthogonal to the edge.
        // It is zero when two vertices coincide or an edge is parallel to normal, and that case
        // returns false.
        triNormal[i]=PdVector.crossNew( normal, triEdge[i]);
        if (!triNormal[i].normalize()) {
            PsDebug.warning("two vertices may be identical");
            return false;
        }

        // Together with its constant, each plane gives a signed distance. A vertex counts as
        // inside only if all three distances are strictly positive. Points on an edge, including
        // the triangle's own third vertex, are not counted.
        constant[i] = - PdVector.dot(triNormal[i],triVertex[i]);
     }

     // test all remaining vertices for containment in triangle
     // any hit means invalid triangle
     for (int next=(start+2)%m_numVertices; next!=start; next=(next+1)%m_numVertices) {

         // check for inclusion, different sign means outside
         if ( PdVector.dot(m_vertex[next],triNormal[0])+constant[0]>0 &&
              PdVector.dot(m_vertex[next],triNormal[1])+constant[1]>0 &&
              PdVector.dot(m_vertex[next],triNormal[2])+constant[2]>0 )
                         return false;
     }

     // all checks passed so return positive answer
     return true;
}


/**
 * Make edge colors cyclic according to z values.
 * @return true if successful.
 */
public boolean makeEdgeColorsFromZHue() {

    // check validity of data
    if (m_dim==0) return false;

    // quick exit
    int nEdge = getNumEdges();
    if (nEdge==0) return true;

    // setup number of coordinate index in ambient space
    int zInd = Math.min(2, m_dim-1);

    // ensure setup of arrays
    assureEdgeColors();

    // get color array
    Color colors[] = getEdgeColors();

    // get z bounds
    PdVector xyzMax[] = getAmbientBounds();
    float zDiff = (float) (xyzMax[1].m_data[zInd] - xyzMax[0].m_data[zInd]);

    // avoid zero division
    if(zDiff<1e-10) zDiff = 1;

    // allocate vectors
    PdVector vec = new PdVector(m_dim);
    PdVector vec0= new PdVector(m_dim);
    float z;

    // loop over all cells
    for (int i=0; i<nEdge; i++) {

        // set xyz to centre of cell
        vec0.blend(0.5, m_vertex[m_edge[i].m_data[0]], 0.5, m_vertex[m_edge[i].m_data[1]]);

        // get corresponding color
        vec.sub(vec0, xyzMax[0]);
        // Hue 0.75*(1-z) runs from 0.75 at the lowest z to 0 (red) at the highest. It stops short
        // of a full cycle, so the extremes stay distinguishable.
        z = (float)vec.m_data[zInd]/zDiff;

        // set colors
        colors[i] = new Color(Color.HSBtoRGB(0.75f*(1-z), 1, 1));
    }

    return true;
}


/**
 * Ordinary constructor assuming dimension 3.
 */
public PgPolygon() {
    this(3);
}


/**
 * Constructor getting dimension.
 * @param ambientDim dimension of ambient space.
 */
public PgPolygon(int ambientDim) {
    super(ambientDim);
    // polygon geometry type
    setType(31);
    setDimOfSimplex(1);

    // allocate field elements
    m_edge = new PiVector[0];

    // reference viewing and editing flags
    m_globalEdgeColor          = new PdColor(PsConfig.getMessage(24023), this);
    m_globalEdgeTagColor       = new PdColor(PsConfig.getMessage(24024), this);
    m_globalEdgeSize           = new PuDouble(PsConfig.getMessage(24025), this);
    m_globalEdgeNormalLength   = new PuDouble(PsConfig.getMessage(24045), this);
    m_globalEdgeNormalSize     = new PuDouble(PsConfig.getMessage(24046), this);
    // init runs here only for an exact PgPolygon. A subclass constructor is left to call it once
    // its own fields exist.
    m_globalEdgeNormalColor    = new PdColor(PsConfig.getMessage(24323), this);

    // init flags
    if (getClass() == PgPolygon.class) init();
}


/**
 * Get the common color for tagged edges of polygon.
 * @return local polygon tag color.
 */
public Color getGlobalPolygonTagColor() {
    return  m_globalEdgeTagColor.getColor();
}


/**
 * Set the common color for tagged edges of polygon.
 * @param color local polygon tag color.
 */
public void setGlobalPolygonTagColor(Color color) {
    m_globalEdgeTagColor.setColor(color);
}


/**
 * Enable or disable global color for polygon.
 * If enabled, all edges of polygon are drawn with global color.
 * @param useIt if true, a global color is used for rendering polygon.
 */
public void useGlobalPolygonColor(boolean useIt) {
    // A global color means the individual edge colors are switched off, and the reverse.
    showPolygonColors(!useIt);
}


/**
 * Set a given color for a given edge.
 * @param edgeInd given index.
 * @param color the color to set the edge to.
 * @return true on success.
 */
public boolean setEdgeColor(int edgeInd, Color color) {

    // check size
    if (edgeInd<0 || edgeInd>=m_numEdges) {
        PsDebug.warning("index="+edgeInd+" out of range", this);
        return false;
    }

    // check input
    if (color==null) {
        PsDebug.warning("missing argument", this);
        return false;
    }

    // check if field exists and has correct length
    if (m_edgeColor == null || m_numEdges > m_edgeColor.length) {
        // The color object itself is stored in the array, not copied.
        assureEdgeColors();
    }

    // set edge color
    m_edgeColor[edgeInd] = color;

    return true;
}


/**
 * Paint curve in given renderer.
 * Set flags, global settings, edges, edge colors and edge normals.
 * @param ri     renderer to paint in.
 */
public void paint( PvGeometryIf ri ) {
    super.paint( ri );

    // set states with flags
    ri.setState ( 82, isShowingEdgeLabels() );
    ri.setState ( 83, false );
    ri.setState ( 54, m_bShowEdges );
    ri.setState ( 55, m_bShowTaggedEdges );
    ri.setState ( 89, m_bShowPolygonStartArrow);
    ri.setState ( 90, m_bShowPolygonEndArrow);

    if (m_globalEdgeSize!=null)     ri.setGlobalPolygonSize ( m_globalEdgeSize   .getValue());
    if (m_globalEdgeColor!=null)    ri.setGlobalPolygonColor( m_globalEdgeColor.getColor() );
    if (m_globalEdgeTagColor!=null) ri.setGlobalPolygonTagColor( m_globalEdgeTagColor.getColor());

    // set edges and normals to renderer
    ri.setDimOfPolygons( 2 );
    // Each polygon passed to the renderer is one edge of two vertex indices.
    ri.setNumPolygons( getNumEdges() );
    ri.setPolygons( getEdges() );
    ri.setPolygonColors( m_edgeColor );
    ri.setPolygonNormals( m_edgeNormal );

    // set states with flags
    ri.setState ( 93, m_bShowEdgeColors );
    ri.setState ( 101, isShowingSmoothLighting() );
    ri.setState ( 102, isShowingSmoothEdgeColors());
    ri.setState ( 103, isShowingEdgeFromVertexColors() );
    ri.setState ( 64, m_bShowEdgeNormals );
    ri.setState ( 65, m_bShowEdgeNormalArrow );
    if (m_globalEdgeNormalSize  !=null) ri.setGlobalPolygonNormalSize  (m_globalEdgeNormalSize.getValue());
    if (m_globalEdgeNormalLength!=null) ri.setGlobalPolygonNormalLength(m_globalEdgeNormalLength.getValue());
    if (m_globalEdgeNormalColor !=null) ri.setGlobalPolygonNormalColor (m_globalEdgeNormalColor.getColor());
}


/**
 * Blend super class fields.
 * Flags are copied from source 0 if its weight is more than 1/2,
 * otherwise from source 1.
 * @param scale0 weight for source 0.
 * @param source0 Source curve 0.
 * @param scale1 weight for source 1.
 * @param source1 Source curve 1.
 * @return     true on success.
 */
public boolean blend ( double scale0, PgGeometry source0,
                       double scale1, PgGeometry source1 ) {

    // check input
    if (super.blend( scale0, source0, scale1, source1 )==false) return false;

    // cast into geometry type
    if (source0 instanceof PgPolygon==false ||
        source1 instanceof PgPolygon==false ) return false;
    PgPolygon cur0 = (PgPolygon) source0;
    PgPolygon cur1 = (PgPolygon) source1;
    // At exactly 0.5, flags come from source 1.
    PgPolygon cur  = (scale0>0.5 ? cur0 : cur1);

    // copy default values from dominant source
    m_bShowEdges           = cur.m_bShowEdges;
    m_bShowTaggedEdges     = cur.m_bShowTaggedEdges;
    m_bShowEdgeColors     = cur.m_bShowEdgeColors;
    m_bShowEdgeLabels     = cur.m_bShowEdgeLabels;
    m_bShowEdgeNormals     = cur.m_bShowEdgeNormals;
    m_bShowEdgeNormalArrow = cur.m_bShowEdgeNormalArrow;
    // The result is closed only if both sources are closed.
    setClosed              ( cur0.isClosed() && cur1.isClosed());
    m_bShowPolygonStartArrow    = cur.m_bShowPolygonStartArrow;
    m_bShowPolygonEndArrow      = cur.m_bShowPolygonEndArrow;
    m_globalEdgeColor     .blend ( scale0, cur0.m_globalEdgeColor, scale1, cur1.m_globalEdgeColor);
    m_globalEdgeTagColor  .blend ( scale0, cur0.m_globalEdgeTagColor, scale1, cur1.m_globalEdgeTagColor);
    m_globalEdgeSize      .blend ( scale0, cur0.m_globalEdgeSize, scale1, cur1.m_globalEdgeSize);
    m_globalEdgeNormalColor .blend ( scale0, cur0.m_globalEdgeNormalColor, scale1, cur1.m_globalEdgeNormalColor);
    m_globalEdgeNormalLength.blend ( scale0, cur0.m_globalEdgeNormalLength, scale1, cur1.m_globalEdgeNormalLength);
    m_globalEdgeNormalSize  .blend ( scale0, cur0.m_globalEdgeNormalSize, scale1, cur1.m_globalEdgeNormalSize);

    // success
    return true;
}


/**
 * Get the common size of polygon.
 * @return common polygon size.
 */
public double getGlobalEdgeSize() {
    return  m_globalEdgeSize.getValue();
}


/**
 * Set the common size of polygon.
 * @param size common polygon size.
 */
public void setGlobalEdgeSize(double size) {
    m_globalEdgeSize.setValue(size);
}


/**
 * Get the common size of displayed normal vectors.
 * @return global polygon normal size.
 */
public double getGlobalEdgeNormalSize() {
    return m_globalEdgeNormalSize.getValue();
}


/**
 * Set the common size of displayed normal vectors.
 * @param size global polygon normal size.
 */
public void setGlobalEdgeNormalSize(final double size) {
    m_globalEdgeNormalSize.setValue(size);
}


/**
 * Determine if edge normals should be drawn as arrows.
 * @return true if edge normals for polygon curve are drawn as arrows.
 */
public boolean isShowingEdgeNormalArrow() {
    return  m_bShowEdgeNormalArrow;
}


/**
 * Enable or disable display of edge normals as arrows.
 * @param show if true, arrows for edge normals are drawn.
 */
public void showEdgeNormalArrow(boolean show) {
    m_bShowEdgeNormalArrow = show;
}


/**
 * Set a given normal for a given edge
 * @param edgeInd given index
 * @param normal  the normal to set the edge to
 * @return true on success
 */
public boolean setEdgeNormal(int edgeInd, PdVector normal ) {

    // check size
    if (edgeInd<0 || edgeInd>=m_numEdges) {
        PsDebug.warning("index="+edgeInd+" out of range", this);
        return false;
    }

    // check input
    if (normal==null) {
        PsDebug.warning("missing argument", this);
        return false;
    }

    // check if field exists and has correct length
    if (m_edgeNormal == null || m_numEdges > m_edgeNormal.length) {
        assureEdgeNormals();
    }

    // set edge normal
    m_edgeNormal[edgeInd].copy(normal);

    return true;
}


//-----------------------------------------------
//   PROTECTED
//-----------------------------------------------


/**
 * Set curve edge indices according to the current number of vertices.
 * @param numVertices unused, the current number of vertices is taken.
 */
protected void setNumEdgesImplicitly(int numVertices) {

    // determine number of edges according to closed flag
    int numEdge =m_numVertices;
    // For example 5 vertices give 5 edges when closed and 4 when open.
    if (!m_bClosed) numEdge--;

    // set edge number
    setNumEdges(numEdge);
}


/**
 * Get the common size of polygon.
 * @return common polygon size.
 */
public double getGlobalPolygonSize() {
    return  m_globalEdgeSize.getValue();
}


/**
 * Set the common size of polygon.
 * @param size common polygon size.
 */
public void setGlobalPolygonSize(double size) {
    m_globalEdgeSize.setValue(size);
}


/**
 * Converts polygon into Jvx type geometry.
 * Make polygons from polygon
 * @return returns newly allocated geometry
 */
public PgJvxSrc getJvx() {
    // create internal geometry
    PgJvxSrc geo = super.getJvx();

    // change to type of polygon geometry
    geo.setType( 31 );

    // copy flags
    geo.showPolygonLabels (isShowingEdgeLabels());
    geo.showEdgeLabels   (false);
    geo.showPolygons      (m_bShowEdges);

    // copy arrow flags
    geo.showPolygonStartArrow     (isShowingPolygonStartArrow());
    geo.showPolygonEndArrow       (isShowingPolygonEndArrow());

    // copy line information
    geo.setDimOfPolygons    (2);
    geo.setNumPolygons      (getNumEdges());
    geo.setPolygons         (getEdges());

    // copy polygon information
    geo.setPolygonColors     (getEdgeColors());
    geo.setPolygonNormals    (getEdgeNormals());
    geo.setGlobalPolygonColor   (getGlobalPolygonColor());
    geo.setGlobalPolygonNormalColor (getGlobalEdgeNormalColor());
    geo.setGlobalPolygonNormalLength(getGlobalEdgeNormalLength());
    geo.setGlobalPolygonNormalSize  (getGlobalEdgeNormalSize());

    geo.showPolygonColors    (isShowingEdgeColors());
    geo.setGlobalPolygonColor   (getGlobalEdgeColor());
    geo.setGlobalPolygonTagColor(getGlobalEdgeTagColor());
    geo.setGlobalPolygonSize    (getGlobalEdgeSize());

    // copy flags
    geo.showSmoothLighting               (isShowingSmoothLighting());
    geo.showSmoothElementColors (isShowingSmoothEdgeColors());
    geo.showElementFromVertexColors (isShowingEdgeFromVertexColors());

    return geo;
}


/**
 * Set all information of data into current polygon,
 * replacing previous geometry data.
 * @param source jvx data.
 */
public void setJvx(PgJvxSrc source) {

    // copy geometry information
    super.setJvx (source);

    // copy flags
    showEdgeLabels         (source.isShowingPolygonLabels());
    showEdges             (source.isShowingPolygons());
    showPolygonStartArrow           (source.isShowingPolygonStartArrow());
    showPolygonEndArrow             (source.isShowingPolygonEndArrow());

    // copy polygon information
    setEdgeColors          (source.getPolygonColors());
    // These run after super.setJvx, so the edge count already matches the new vertices when the
    // array lengths are checked. A null array removes the edge colors or normals.
    setEdgeNormals         (source.getPolygonNormals());
    setGlobalEdgeColor      (source.getGlobalPolygonColor());
    setGlobalEdgeNormalColor (source.getGlobalPolygonNormalColor());
    setGlobalEdgeNormalLength(source.getGlobalPolygonNormalLength());
    setGlobalEdgeNormalSize  (source.getGlobalPolygonNormalSize());

    showEdgeColors        (source.isShowingPolygonColors());
    setGlobalEdgeColor     (source.getGlobalPolygonColor());
    setGlobalEdgeTagColor  (source.getGlobalPolygonTagColor());
    setGlobalEdgeSize      (source.getGlobalPolygonSize());

    showSmoothLighting                 (source.isShowingSmoothLighting());
    showSmoothEdgeColors   (source.isShowingSmoothElementColors());
    showEdgeFromVertexColors   (source.isShowingElementFromVertexColors());
}


/**
 * Get f-vector of current geometry.
 * The number of edges is appended to the f-vector of the super class.
 * @return int array representing f-vector
 */
public int[] getFVector() {

    // forward to super class
    int [] fVector = super.getFVector();

    // add edges to f-vector
    int nEdge = getNumEdges();
    // The result is one entry longer than the super class vector, with the edge count last.
    int[] fVector2 = PuData.realloc(fVector, fVector.length+1);
    fVector2[fVector.length] = nEdge;
    return fVector2;
}

}
