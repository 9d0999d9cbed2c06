/*
 * Stores a point set as parallel per-vertex arrays (coordinates, plus normals, colors and texture
 * coordinates that are either null or sized with the vertices) and keeps them the same length
 * while vertices are added, removed, blended or copied. setNumVertices is the one place that
 * resizes, and subclasses override it, so copy, setJvx and removeVertices call it on purpose.
 * Display flags live in this class: paint hands them to a renderer as numbered states, and when
 * the renderer is a PgJvxSrc it also pushes every vertex array across. getJvx and setJvx convert
 * to and from that same jvx form, and copy and clone duplicate the arrays so no two sets share
 * vertex vectors.
 */
package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;

/**
 * A set of vertices in an ambient space of given dimension, with optional
 * normals, colors and texture coordinates per vertex. Base class of curves
 * and surfaces.
 * @see PgPolygon
 * @see PgElementSet
 */
public class PgPointSet extends PgGeometry {

	/** Dimension of the ambient space, i.e. number of coordinates per vertex. */
	public int m_dim;

	/** Length of the vertex arrays; equals the number of vertices after setNumVertices. */
	public int m_maxNumVertices;

	/** Current number of vertices. */
	public int m_numVertices;

	/** Vertex coordinates. */
	public PdVector[] m_vertex;

	/** Optional color per vertex, or null. */
	public Color[] m_vertexColor;

	/** Optional normal per vertex, or null. */
	public PdVector[] m_vertexNormal;

	/** Optional 2D texture coordinates per vertex, or null. */
	public PdVector[] m_vertexTexture;

	/** Dimension of the cells: 0 points, 1 curves, 2 surfaces. */
	protected int m_dimOfSimplex;

	/** Flag: draw the vertices. */
	protected boolean m_bShowVertices;

	/** Flag: draw marked vertices in the tag color. */
	protected boolean m_bShowTaggedVertices;

	/** Flag: draw the vertex normals. */
	protected boolean m_bShowVertexNormals;

	/** Flag: use the individual vertex colors. */
	protected boolean m_bShowVertexColors;

	/** Flag: map the vertex texture. */
	protected boolean m_bShowVertexTexture;

	/**
	 * Create an empty point set in dimension 3; the viewer creates new geometries by class name.
	 */
	public PgPointSet() {
		this(3);
	}

	/**
	 * Create an empty point set.
	 * @param dim dimension of the ambient space.
	 */
	public PgPointSet(int dim) {
		super(dim);
		m_dim = dim;
		m_vertex = new PdVector[0];
		setType(30);
		setDimOfSimplex(0);
		// Subclasses call init once their own fields exist, as PgPolygon does.
		if (getClass() == PgPointSet.class) init();
	}

	/**
	 * Remove all vertices and reset the display flags.
	 */
	public void init() {
		super.init();
		// Reset directly, not through setNumVertices which subclasses extend; they reset their own cells in init.
		m_vertex = PdVector.realloc(m_vertex, 0, m_dim);
		m_vertexNormal = null;
		m_vertexColor = null;
		m_vertexTexture = null;
		m_numVertices = 0;
		// Zero, matching the zero-length vertex array, so a later setNumVertices(0) sees no change
		// and skips reallocation.
		m_maxNumVertices = 0;
		m_bShowVertices = true;
		m_bShowTaggedVertices = true;
		m_bShowVertexNormals = false;
		m_bShowVertexColors = false;
		m_bShowVertexTexture = false;
	}

	/**
	 * Set the dimension of the cells of this geometry.
	 * @param dim 0 for points, 1 for curves, 2 for surfaces.
	 */
	public void setDimOfSimplex(int dim) {
		m_dimOfSimplex = dim;
	}

	/**
	 * Get the number of coordinates of each vertex.
	 * @return dimension of the ambient space.
	 */
	public int getDimOfVertices() {
		return m_dim;
	}

	/**
	 * Get the number of vertices.
	 * @return number of vertices.
	 */
	public int getNumVertices() {
		return m_numVertices;
	}

	/**
	 * Set the number of vertices. Existing vertices and their normals, colors
	 * and textures are kept, new ones are zero.
	 * @param numVertices new number of vertices.
	 */
	public void setNumVertices(int numVertices) {
		// Arrays are reallocated only when the requested count differs from their length; for
		// example, growing from 3 to 4 vertices reallocates to length 4, while setting 4 again
		// only updates the count. Normals and texture stay null if absent, and colors grow through
		// assureVertexColors, which fills the new slots with black.
		if (numVertices != m_maxNumVertices) {
			m_vertex = PdVector.realloc(m_vertex, numVertices, m_dim);
			if (m_vertexNormal != null) m_vertexNormal = PdVector.realloc(m_vertexNormal, numVertices, m_dim);
			if (m_vertexTexture != null) m_vertexTexture = PdVector.realloc(m_vertexTexture, numVertices, 2);
			m_maxNumVertices = numVertices;
			if (m_vertexColor != null) assureVertexColors();
		}
		m_numVertices = numVertices;
	}

	/**
	 * Get the vertex array; its length may exceed the number of vertices.
	 * @return vertex array.
	 */
	public PdVector[] getVertices() {
		return m_vertex;
	}

	/**
	 * Get a vertex.
	 * @param ind vertex index.
	 * @return the vertex itself, not a copy.
	 */
	public PdVector getVertex(int ind) {
		return m_vertex[ind];
	}

	/**
	 * Set the coordinates of a vertex.
	 * @param ind vertex index.
	 * @param vertex new coordinates.
	 * @return false if the index is out of range.
	 */
	public boolean setVertex(int ind, PdVector vertex) {
		if (ind < 0 || ind >= m_numVertices) {
			PsDebug.warning("index="+ind+" out of range", this);
			return false;
		}
		// Coordinates are copied into the stored vector, so the caller's vector is not kept and
		// can be reused.
		m_vertex[ind].copyArray(vertex);
		return true;
	}

	/**
	 * Append a vertex.
	 * @param vertex coordinates of the new vertex.
	 * @return index of the new vertex.
	 */
	public int addVertex(PdVector vertex) {
		// After growing, the new slot is at the old count; each append reallocates because the
		// array length always equals the count.
		setNumVertices(m_numVertices+1);
		m_vertex[m_numVertices-1].copyArray(vertex);
		return m_numVertices-1;
	}

	/**
	 * Remove a vertex; the following vertices move down by one.
	 * @param ind index of the vertex.
	 * @return new index of each old vertex, -1 for the removed one; null if out of range.
	 */
	public int[] removeVertex(int ind) {
		if (ind < 0 || ind >= m_numVertices) {
			PsDebug.warning("index="+ind+" out of range", this);
			return null;
		}
		// A single flag is enough; for 4 vertices and ind 1 the returned map is {0, -1, 1, 2}.
		boolean[] remove = new boolean[m_numVertices];
		remove[ind] = true;
		return removeVertices(remove);
	}

	/**
	 * Set a tag on a vertex.
	 * @param ind vertex index.
	 * @param tag tag number.
	 */
	public void setTagVertex(int ind, int tag) {
		// No range check here, unlike setVertex; an index beyond the array throws.
		m_vertex[ind].setTag(tag);
	}

	/**
	 * Clear a tag of a vertex.
	 * @param ind vertex index.
	 * @param tag tag number.
	 */
	public void clearTagVertex(int ind, int tag) {
		m_vertex[ind].clearTag(tag);
	}

	/**
	 * Allocate vertex normals if missing, one per vertex.
	 */
	public void assureVertexNormals() {
		// Sized to the array length, not the count, so it stays in step with the vertex array that
		// setNumVertices keeps.
		if (m_vertexNormal == null || m_vertexNormal.length != m_maxNumVertices)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_maxNumVertices, m_dim);
	}

	/**
	 * Allocate vertex colors if missing, one per vertex; new entries are black.
	 */
	public void assureVertexColors() {
		if (m_vertexColor == null || m_vertexColor.length != m_maxNumVertices)
			m_vertexColor = PdColor.realloc(m_vertexColor, m_maxNumVertices);
		// Also fills the null slots left by copyColors when the source array was shorter, so every
		// entry is a real color afterwards.
		for (int i=0; i<m_maxNumVertices; i++)
			if (m_vertexColor[i] == null) m_vertexColor[i] = Color.black;
	}

	/**
	 * Determine if each vertex has a color.
	 * @return true if vertex colors exist.
	 */
	public boolean hasVertexColors() {
		// An array shorter than the vertex count counts as absent, so setVertexColor reallocates
		// it before writing.
		return m_vertexColor != null && m_vertexColor.length >= m_numVertices;
	}

	/**
	 * Set the color of a vertex, allocating vertex colors if needed.
	 * @param ind vertex index.
	 * @param color new color.
	 */
	public void setVertexColor(int ind, Color color) {
		if (!hasVertexColors()) assureVertexColors();
		m_vertexColor[ind] = color;
	}

	/**
	 * Enable or disable display of vertices.
	 * @param show if true, vertices are drawn.
	 */
	public void showVertices(boolean show) {
		m_bShowVertices = show;
	}

	/**
	 * Set a display state set by a display, e.g. while picking: 50 shows the vertices.
	 * Other states go to the base class.
	 */
	public void setState(int state, boolean flag) {
		// Only state 50 is handled here; every other number goes to the base class unchanged.
		if (state == 50)
			showVertices(flag);
		else
			super.setState(state, flag);
	}

	/**
	 * Enable or disable display of vertex normals.
	 * @param show if true, vertex normals are drawn.
	 */
	public void showVertexNormals(boolean show) {
		m_bShowVertexNormals = show;
	}

	/**
	 * Enable or disable the individual vertex colors.
	 * @param show if true, vertex colors are used.
	 */
	public void showVertexColors(boolean show) {
		m_bShowVertexColors = show;
	}

	/**
	 * Get the lower and upper corner of the box containing all vertices.
	 * @return two vectors, minimum and maximum per coordinate (zero without vertices).
	 */
	public PdVector[] getAmbientBounds() {
		PdVector[] bounds = PdVector.realloc(null, 2, m_dim);
		// Without vertices both corners stay the zero vectors from realloc.
		if (m_numVertices == 0) return bounds;
		// Starting from the first vertex rather than from zero keeps the box tight when every
		// coordinate is positive or every one is negative. For vertices (1,5) and (3,2) the bounds
		// become (1,2) and (3,5).
		bounds[0].copyArray(m_vertex[0]);
		bounds[1].copyArray(m_vertex[0]);
		for (int i=1; i<m_numVertices; i++) {
			for (int j=0; j<m_dim; j++) {
				double x = m_vertex[i].m_data[j];
				if (x < bounds[0].m_data[j]) bounds[0].m_data[j] = x;
				if (x > bounds[1].m_data[j]) bounds[1].m_data[j] = x;
			}
		}
		return bounds;
	}

	/**
	 * Get the f-vector, i.e. the number of cells per dimension.
	 * @return array holding the number of vertices.
	 */
	public int[] getFVector() {
		// Holds a single entry, the vertex count.
		return new int[] {m_numVertices};
	}

	/**
	 * Flip the orientation; for a point set this negates the vertex normals.
	 */
	public void flipOrientation() {
		// Without normals there is nothing to flip and the coordinates are left as they are.
		if (m_vertexNormal == null) return;
		for (int i=0; i<m_numVertices; i++)
			m_vertexNormal[i].multScalar(-1.);
	}

	/**
	 * Paint the vertices with their normals, colors and textures and the
	 * vertex flags into a renderer.
	 * @param ri renderer, usually the display's container of this geometry.
	 */
	public void paint(PvGeometryIf ri) {
		super.paint(ri);
		ri.setState(50, m_bShowVertices);
		ri.setState(51, m_bShowTaggedVertices);
		// Each data flag is passed to the renderer only when the matching data exists, so
		// switching a flag on without data has no effect in the display.
		ri.setState(60, m_bShowVertexNormals && hasVertexNormals());
		ri.setState(91, m_bShowVertexColors && hasVertexColors());
		ri.setState(71, m_bShowVertexTexture && m_vertexTexture != null);
		// Renderers other than PgJvxSrc receive only the states; the vertex data is copied into
		// PgJvxSrc renderers alone.
		if (!(ri instanceof PgJvxSrc)) return;
		PgJvxSrc jvx = (PgJvxSrc)ri;
		jvx.setDimOfVertices(m_dim);
		jvx.setNumVertices(m_numVertices);
		for (int i=0; i<m_numVertices; i++) {
			jvx.m_vertex[i].copyArray(m_vertex[i]);
			// copyArray is paired with copyTags, which sets and clears every tag, so tags left on
			// the reused jvx vector from an earlier paint do not survive.
			copyTags(m_vertex[i], jvx.m_vertex[i]);
		}
		if (hasVertexNormals()) {
			jvx.assureVertexNormals();
			for (int i=0; i<m_numVertices; i++) jvx.m_vertexNormal[i].copyArray(m_vertexNormal[i]);
		} else
			jvx.m_vertexNormal = null;
		if (hasVertexColors()) {
			jvx.assureVertexColors();
			System.arraycopy(m_vertexColor, 0, jvx.m_vertexColor, 0, m_numVertices);
		} else
			jvx.m_vertexColor = null;
		jvx.m_vertexTexture = m_vertexTexture == null ? null : PdVector.copyNew(m_vertexTexture, m_numVertices);
	}

	/**
	 * Blend vertices, vertex normals and vertex colors of two point sets
	 * with the same number of vertices. Flags come from the source with weight above 1/2.
	 * @param scale0 weight of source 0.
	 * @param source0 first point set.
	 * @param scale1 weight of source 1.
	 * @param source1 second point set.
	 * @return false if the sources are no point sets of equal size and dimension.
	 */
	public boolean blend(double scale0, PgGeometry source0, double scale1, PgGeometry source1) {
		if (!(source0 instanceof PgPointSet) || !(source1 instanceof PgPointSet)) return false;
		PgPointSet ps0 = (PgPointSet)source0;
		PgPointSet ps1 = (PgPointSet)source1;
		int nv = ps0.m_numVertices;
		// The sources must match each other and this set in dimension, because each vertex is
		// blended in place in this set's vectors.
		if (ps1.m_numVertices != nv || ps0.m_dim != m_dim || ps1.m_dim != m_dim) {
			PsDebug.warning("sources differ in number of vertices or dimension", this);
			return false;
		}
		setNumVertices(nv);
		for (int i=0; i<nv; i++)
			m_vertex[i].blend(scale0, ps0.m_vertex[i], scale1, ps1.m_vertex[i]);
		if (ps0.hasVertexNormals() && ps1.hasVertexNormals()) {
			assureVertexNormals();
			for (int i=0; i<nv; i++) {
				m_vertexNormal[i].blend(scale0, ps0.m_vertexNormal[i], scale1, ps1.m_vertexNormal[i]);
				// A weighted sum of unit normals is generally shorter than one, so each normal is
				// rescaled after blending.
				m_vertexNormal[i].normalize();
			}
		}
		// Colors are blended only when both sources have them; otherwise this set's own colors, if
		// any, are left as they were.
		if (ps0.hasVertexColors() && ps1.hasVertexColors()) {
			assureVertexColors();
			for (int i=0; i<nv; i++)
				m_vertexColor[i] = PdColor.blend(scale0, ps0.m_vertexColor[i], scale1, ps1.m_vertexColor[i]);
		}
		// Flags cannot be averaged, so they come from one source: scale0 of 0.7 picks source0,
		// while exactly 0.5 picks source1.
		PgPointSet cur = scale0 > 0.5 ? ps0 : ps1;
		m_bShowVertices = cur.m_bShowVertices;
		m_bShowTaggedVertices = cur.m_bShowTaggedVertices;
		m_bShowVertexNormals = cur.m_bShowVertexNormals;
		m_bShowVertexColors = cur.m_bShowVertexColors;
		return true;
	}

	/**
	 * Copy vertices, normals, colors, textures and flags of another point set.
	 * @param object source point set.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgPointSet)) return;
		PgPointSet src = (PgPointSet)object;
		if (src.m_dim != m_dim) {
			m_dim = src.m_dim;
			m_vertex = null;
			m_vertexNormal = null;
			m_vertexTexture = null;
			// -1 never equals a vertex count, so the next setNumVertices reallocates with the new
			// dimension even when the count is 0.
			m_maxNumVertices = -1;
		}
		// Virtual on purpose: a polygon rebuilds its edges for the new count.
		setNumVertices(src.m_numVertices);
		for (int i=0; i<m_numVertices; i++) m_vertex[i].copyArray(src.m_vertex[i]);
		// After setNumVertices, m_maxNumVertices equals the source count, so these copies match
		// the vertex array length.
		m_vertexNormal = src.m_vertexNormal == null ? null : PdVector.copyNew(src.m_vertexNormal, m_maxNumVertices);
		m_vertexTexture = src.m_vertexTexture == null ? null : PdVector.copyNew(src.m_vertexTexture, m_maxNumVertices);
		// The color array is new but its Color entries are shared; java.awt.Color is immutable.
		m_vertexColor = copyColors(src.m_vertexColor, m_maxNumVertices);
		m_type = src.m_type;
		m_dimOfSimplex = src.m_dimOfSimplex;
		m_bShowVertices = src.m_bShowVertices;
		m_bShowTaggedVertices = src.m_bShowTaggedVertices;
		m_bShowVertexNormals = src.m_bShowVertexNormals;
		m_bShowVertexColors = src.m_bShowVertexColors;
		m_bShowVertexTexture = src.m_bShowVertexTexture;
	}

	/**
	 * Clone with own copies of all vertex data; the clone is in no display.
	 * @return the clone.
	 */
	public Object clone() {
		PgPointSet obj = (PgPointSet)super.clone();
		// The base clone may return null, which is passed on.
		if (obj == null) return null;
		// Fresh vectors are needed because the base clone leaves the clone pointing at this set's
		// arrays.
		obj.m_vertex = PdVector.copyNew(m_vertex, m_maxNumVertices);
		if (m_vertexNormal != null) obj.m_vertexNormal = PdVector.copyNew(m_vertexNormal, m_vertexNormal.length);
		if (m_vertexTexture != null) obj.m_vertexTexture = PdVector.copyNew(m_vertexTexture, m_vertexTexture.length);
		if (m_vertexColor != null) obj.m_vertexColor = m_vertexColor.clone();
		return obj;
	}

	/**
	 * Convert into a jvx geometry holding the vertex data and flags.
	 * @return new geometry.
	 */
	public PgJvxSrc getJvx() {
		PgJvxSrc geo = new PgJvxSrc(m_dim);
		// A null or empty name is not copied, so the new geometry keeps its default name.
		if (getName() != null && getName().length() > 0) geo.setName(getName());
		geo.setType(m_type);
		// The count is set before setVertex, which rejects indices at or beyond the current count.
		geo.setNumVertices(m_numVertices);
		for (int i=0; i<m_numVertices; i++) geo.setVertex(i, m_vertex[i]);
		if (hasVertexNormals()) {
			geo.assureVertexNormals();
			for (int i=0; i<m_numVertices; i++) geo.m_vertexNormal[i].copyArray(m_vertexNormal[i]);
		}
		if (hasVertexColors()) {
			geo.assureVertexColors();
			System.arraycopy(m_vertexColor, 0, geo.m_vertexColor, 0, m_numVertices);
		}
		if (m_vertexTexture != null) geo.m_vertexTexture = PdVector.copyNew(m_vertexTexture, m_numVertices);
		geo.showVertices(m_bShowVertices);
		geo.m_bShowTaggedVertices = m_bShowTaggedVertices;
		geo.m_bShowVertexNormals = m_bShowVertexNormals;
		geo.m_bShowVertexColors = m_bShowVertexColors;
		geo.m_bShowVertexTexture = m_bShowVertexTexture;
		return geo;
	}

	/**
	 * Replace the vertex data and flags by those of a jvx geometry.
	 * @param source jvx data.
	 */
	public void setJvx(PgJvxSrc source) {
		// An empty or null name in the source leaves this set's name unchanged.
		if (source.getName() != null && source.getName().length() > 0) setName(source.getName());
		int nv = source.getNumVertices();
		if (source.getDimOfVertices() != m_dim) {
			m_dim = source.getDimOfVertices();
			m_vertex = null;
			m_vertexNormal = null;
			m_vertexTexture = null;
			// Same forced reallocation as in copy: -1 makes setNumVertices rebuild the arrays in
			// the new dimension.
			m_maxNumVertices = -1;
		}
		setNumVertices(nv);
		for (int i=0; i<nv; i++) m_vertex[i].copyArray(source.getVertex(i));
		m_vertexNormal = source.m_vertexNormal == null ? null : PdVector.copyNew(source.m_vertexNormal, nv);
		// Colors are copied to exactly nv entries; a shorter source array leaves the trailing
		// entries null.
		m_vertexColor = copyColors(source.m_vertexColor, nv);
		m_vertexTexture = source.m_vertexTexture == null ? null : PdVector.copyNew(source.m_vertexTexture, nv);
		m_bShowVertices = source.m_bShowVertices;
		m_bShowTaggedVertices = source.m_bShowTaggedVertices;
		m_bShowVertexNormals = source.m_bShowVertexNormals;
		m_bShowVertexColors = source.m_bShowVertexColors;
		m_bShowVertexTexture = source.m_bShowVertexTexture;
	}

	/**
	 * String representation for debug.
	 * @return info string.
	 */
	public String toString() {
		// Appends this class's fields below the base class's text, so subclasses can keep
		// extending it the same way.
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append("\t ******* PgPointSet ***********\n");
		buffer.append("\t m_dim = "+m_dim+", m_numVertices = "+m_numVertices+"\n");
		return buffer.toString();
	}

	/**
	 * Determine if each vertex has a normal.
	 * @return true if vertex normals exist.
	 */
	public boolean hasVertexNormals() {
		return m_vertexNormal != null && m_vertexNormal.length >= m_numVertices;
	}

	/**
	 * Remove the flagged vertices and their data, keeping the order of the others.
	 * @param remove flag per vertex.
	 * @return new index of each old vertex, -1 for removed ones.
	 */
	int[] removeVertices(boolean[] remove) {
		// The flag array must cover at least every vertex. Removed vertices map to -1 and kept
		// ones to their new index; for flags {false, true, true, false} the map is {0, -1, -1, 1}.
		int[] map = new int[m_numVertices];
		int n = 0;
		for (int i=0; i<m_numVertices; i++) {
			if (remove[i]) {
				map[i] = -1;
				continue;
			}
			map[i] = n;
			// Kept entries move down by reference, in order, and each optional array is shifted
			// only if present, so normals, colors and textures stay aligned with their vertices.
			if (n != i) {
				// Vectors move with their tags; the vacated tail is dropped below.
				m_vertex[n] = m_vertex[i];
				if (m_vertexNormal != null) m_vertexNormal[n] = m_vertexNormal[i];
				if (m_vertexColor != null) m_vertexColor[n] = m_vertexColor[i];
				if (m_vertexTexture != null) m_vertexTexture[n] = m_vertexTexture[i];
			}
			n++;
		}
		// Nothing was removed, so the arrays are already right and the resize is skipped.
		if (n == m_numVertices) return map;
		// Virtual on purpose: a polygon rebuilds its edges for the new count.
		setNumVertices(n);
		return map;
	}

	/**
	 * Copy the first entries of a color array into a new array of given length, or null.
	 */
	static Color[] copyColors(Color[] src, int len) {
		if (src == null) return null;
		Color[] dst = new Color[len];
		// Copies as many entries as both lengths allow: a longer source is truncated and a shorter
		// one leaves nulls at the end.
		System.arraycopy(src, 0, dst, 0, Math.min(len, src.length));
		return dst;
	}

	/**
	 * Copy all tags of one vector to another.
	 */
	static void copyTags(P_Vector src, P_Vector dst) {
		// Every tag index is written, not just the set ones, so the target ends up with exactly
		// the source's tags.
		for (int t=0; t<PsObject.NUM_TAGS; t++) {
			if (src.hasTag(t)) dst.setTag(t);
			else dst.clearTag(t);
		}
	}
}
