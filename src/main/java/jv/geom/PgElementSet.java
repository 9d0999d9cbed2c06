/*
 * Polygonal surface built on the point set's vertices: each element is a PiVector of vertex
 * indices, and normals, colors, back colors, corner textures and neighbours are parallel arrays
 * indexed by element. The arrays are sized to m_maxNumElements while the first m_numElements
 * entries are in use; setNumElements and removeElements keep them in step. Neighbours and boundary
 * curves are derived caches: a change of element indices drops them, and getBoundaries,
 * makeNeighbour or a copy rebuild them. Measures read coordinates through coord, which treats
 * missing coordinates below dimension 3 as zero, and paint, getJvx, setJvx and blend move the data
 * to renderers, jvx data and keyframes.
 */
package jv.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Iterator;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.project.PvPickEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A surface given by polygonal elements over the vertices of a point set.
 * Each element lists its vertex indices counterclockwise seen from the side
 * its normal points to. Elements may carry normals, colors, back colors,
 * texture coordinates per corner, and neighbours: entry i of the neighbour of
 * an element is the element across the edge from corner i+1 to corner i+2,
 * or -1 on the boundary.
 */
public class PgElementSet extends PgPointSet {

	/** Boundary curves, computed with the neighbours; null if not computed. */
	public PgBndPolygon[] m_bndList;

	/** Flag: draw the silhouette edges. */
	public boolean m_bShowSilhouette;

	/** Current number of elements. */
	protected int m_numElements;

	/** Length of the element arrays. */
	protected int m_maxNumElements;

	/** Number of corners of newly allocated elements. */
	protected int m_dimOfElements;

	/** Vertex indices of each element. */
	protected PiVector[] m_element;

	/** Optional normal per element, or null. */
	protected PdVector[] m_elementNormal;

	/** Optional color per element, or null. */
	protected Color[] m_elementColor;

	/** Optional back color per element, or null. */
	protected Color[] m_elementBackColor;

	/** Optional texture coordinates per element corner, or null. */
	protected PdVector[][] m_elementTexture;

	/** Neighbour elements across each edge, or null if not computed. */
	protected PiVector[] m_neighbour;

	/** Display flags of elements. */
	protected boolean m_bShowElements, m_bShowTaggedElements, m_bShowEdges, m_bShowBoundaries,
		m_bShowElementNormals, m_bShowElementNormalArrow, m_bShowElementLabels, m_bShowElementTexture,
		m_bShowBackface, m_bShowEdgeColors, m_bShowEdgeColorFromElements, m_bShowElementColors,
		m_bShowElementBackColor, m_bShowElementBackColors, m_bShowSmoothLighting,
		m_bShowSmoothElementColors, m_bShowElementFromVertexColors;

	/**
	 * Create an empty element set in dimension 3; the viewer creates new geometries by class name.
	 */
	public PgElementSet() {
		this(3);
	}

	/**
	 * Create an empty element set.
	 * @param dim dimension of the ambient space.
	 */
	public PgElementSet(int dim) {
		super(dim);
		m_element = new PiVector[0];
		setType(33);
		setDimOfSimplex(2);
		// init runs here only for this exact class, not for a subclass.
		if (getClass() == PgElementSet.class) init();
	}

	/**
	 * Remove all vertices and elements and reset the display flags.
	 */
	public void init() {
		// Clears the point set data first, then element data and all derived caches; new elements
		// return to three corners.
		super.init();
		m_dimOfElements = 3;
		m_element = PiVector.realloc(m_element, 0, m_dimOfElements);
		m_numElements = 0;
		m_maxNumElements = 0;
		m_elementNormal = null;
		m_elementColor = null;
		m_elementBackColor = null;
		m_elementTexture = null;
		m_neighbour = null;
		m_bndList = null;
		m_bShowVertices = false;
		m_bShowElements = true;
		m_bShowTaggedElements = true;
		m_bShowEdges = true;
		m_bShowBoundaries = true;
		m_bShowBackface = true;
		m_bShowSilhouette = false;
		m_bShowElementNormals = false;
		m_bShowElementNormalArrow = false;
		m_bShowElementLabels = false;
		m_bShowElementTexture = false;
		m_bShowEdgeColors = false;
		m_bShowEdgeColorFromElements = false;
		m_bShowElementColors = false;
		m_bShowElementBackColor = false;
		m_bShowElementBackColors = false;
		m_bShowSmoothLighting = false;
		m_bShowSmoothElementColors = false;
		m_bShowElementFromVertexColors = false;
	}

	//-----------------------------------------------
	//   Vertices and elements
	//-----------------------------------------------

	/**
	 * Copy coordinates into the current vertices.
	 * @param vertex at least getNumVertices() vectors.
	 */
	public void setVertices(PdVector[] vertex) {
		// Only the first getNumVertices entries are read and copied into the existing vectors;
		// extra entries are ignored and the vertex count stays.
		if (vertex.length < m_numVertices) {
			PsDebug.warning("void length of vertex array", this);
			return;
		}
		for (int i=0; i<m_numVertices; i++) m_vertex[i].copyArray(vertex[i]);
	}

	/**
	 * Set or remove the vertex texture coordinates.
	 * @param texture at least getNumVertices() vectors, or null to remove them.
	 */
	public void setVertexTextures(PdVector[] texture) {
		if (texture == null) {
			m_vertexTexture = null;
			return;
		}
		if (texture.length < m_numVertices) {
			PsDebug.warning("void length of texture array", this);
			return;
		}
		// Texture copies are requested with m_maxNumVertices, the capacity of the vertex arrays,
		// not the count.
		m_vertexTexture = PdVector.copyNew(texture, m_maxNumVertices);
	}

	/**
	 * Get the number of elements.
	 * @return number of elements.
	 */
	public int getNumElements() {
		return m_numElements;
	}

	/**
	 * Set the number of elements. Existing elements and their data are kept,
	 * new ones have m_dimOfElements zero indices. Neighbours are dropped.
	 * @param numElements new number of elements.
	 */
	public void setNumElements(int numElements) {
		// Arrays are reallocated whenever the count differs from the capacity, so capacity always
		// equals the last count: addElement on 100 elements reallocates every array to 101.
		// Neighbours and boundaries are dropped on every call, even without a change.
		if (numElements != m_maxNumElements) {
			PiVector[] element = m_element;
			m_element = PiVector.realloc(null, numElements, m_dimOfElements);
			// The old element objects are carried over and keep their own corner counts; only
			// entries beyond the old length are the new ones from realloc.
			System.arraycopy(element, 0, m_element, 0, Math.min(numElements, element.length));
			if (m_elementNormal != null) m_elementNormal = PdVector.realloc(m_elementNormal, numElements, m_dim);
			// Colors and back colors go through copyColors to the new length, and fill turns
			// missing entries white; normals are resized only if they existed.
			m_elementColor = fill(copyColors(m_elementColor, numElements), Color.white);
			m_elementBackColor = fill(copyColors(m_elementBackColor, numElements), Color.white);
			if (m_elementTexture != null) {
				PdVector[][] texture = new PdVector[numElements][];
				// Per-element texture arrays are carried over by reference; new elements have
				// none.
				System.arraycopy(m_elementTexture, 0, texture, 0, Math.min(numElements, m_elementTexture.length));
				m_elementTexture = texture;
			}
			m_maxNumElements = numElements;
		}
		m_numElements = numElements;
		// Neighbour entries name element indices and edges that may no longer exist, so the cache
		// is dropped.
		m_neighbour = null;
		m_bndList = null;
	}

	/**
	 * Get the element array; its length may exceed the number of elements.
	 * @return element array.
	 */
	public PiVector[] getElements() {
		return m_element;
	}

	/**
	 * Copy vertex indices into the current elements.
	 * @param element at least getNumElements() index vectors.
	 */
	public void setElements(PiVector[] element) {
		if (element.length < m_numElements) {
			PsDebug.warning("void length of element array", this);
			return;
		}
		// Indices are copied into the existing element objects, so the caller's vectors are not
		// kept; the neighbour cache is stale afterwards and dropped.
		for (int i=0; i<m_numElements; i++) m_element[i].copy(element[i]);
		m_neighbour = null;
		m_bndList = null;
	}

	/**
	 * Get an element.
	 * @param ind element index.
	 * @return the element itself, not a copy.
	 */
	public PiVector getElement(int ind) {
		// Changing the returned vector bypasses the dropping of neighbours and boundaries that
		// setElement does.
		return m_element[ind];
	}

	/**
	 * Set the vertex indices of an element.
	 * @param ind element index.
	 * @param element vertex indices.
	 * @return false if the index is out of range.
	 */
	public boolean setElement(int ind, PiVector element) {
		if (ind < 0 || ind >= m_numElements) {
			PsDebug.warning("index="+ind+" out of range", this);
			return false;
		}
		m_element[ind].copy(element);
		m_neighbour = null;
		m_bndList = null;
		return true;
	}

	/**
	 * Append an element.
	 * @param element vertex indices of the new element.
	 * @return index of the new element.
	 */
	public int addElement(PiVector element) {
		setNumElements(m_numElements+1);
		// Each call reallocates all element arrays, since capacity grows by exactly one.
		m_element[m_numElements-1].copy(element);
		return m_numElements-1;
	}

	/**
	 * Remove an element; the following elements move down by one.
	 * @param ind element index.
	 * @return new index of each old element, -1 for the removed one; null if out of range.
	 */
	public int[] removeElement(int ind) {
		if (ind < 0 || ind >= m_numElements) {
			PsDebug.warning("index="+ind+" out of range", this);
			return null;
		}
		boolean[] remove = new boolean[m_numElements];
		// Single removal goes through the same compaction as bulk removal; the returned map tells
		// callers how their stored element indices moved.
		remove[ind] = true;
		return removeElements(remove);
	}

	/**
	 * Remove a vertex together with the elements using it.
	 * @param ind vertex index.
	 * @return new index of each old vertex, -1 for the removed one; null if out of range.
	 */
	public int[] removeVertex(int ind) {
		if (ind < 0 || ind >= m_numVertices) {
			PsDebug.warning("index="+ind+" out of range", this);
			return null;
		}
		boolean[] remove = new boolean[m_numElements];
		// Elements using the vertex go first, so no remaining element refers to it when the point
		// set removes it and returns its map. Example: removing vertex 2 of five gives map
		// {0,1,-1,2,3}, and an element (3,4,1) becomes (2,3,1).
		for (int e=0; e<m_numElements; e++)
			for (int j=0; j<m_element[e].getSize(); j++)
				if (m_element[e].m_data[j] == ind) remove[e] = true;
		removeElements(remove);
		int[] map = super.removeVertex(ind);
		renumberVertices(map);
		return map;
	}

	/**
	 * Set a tag on an element.
	 * @param ind element index.
	 * @param tag tag number.
	 */
	public void setTagElement(int ind, int tag) {
		// No range check; an index outside the array throws.
		m_element[ind].setTag(tag);
	}

	/**
	 * Clear a tag of an element.
	 * @param ind element index.
	 * @param tag tag number.
	 */
	public void clearTagElement(int ind, int tag) {
		m_element[ind].clearTag(tag);
	}

	/**
	 * Remove all elements tagged as deleted (tag PsObject.IS_DELETED).
	 */
	public void removeMarkedElements() {
		boolean[] remove = new boolean[m_numElements];
		// Flags come from the element tags, so elements can be marked first and removed together
		// in one compaction.
		for (int e=0; e<m_numElements; e++) remove[e] = m_element[e].hasTag(PsObject.IS_DELETED);
		removeElements(remove);
	}

	/**
	 * Remove all vertices no element refers to and renumber the elements.
	 */
	public void removeUnusedVertices() {
		boolean[] unused = new boolean[m_numVertices];
		java.util.Arrays.fill(unused, true);
		for (int e=0; e<m_numElements; e++)
			for (int j=0; j<m_element[e].getSize(); j++) unused[m_element[e].m_data[j]] = false;
		renumberVertices(removeVertices(unused));
	}

	//-----------------------------------------------
	//   Normals
	//-----------------------------------------------

	/**
	 * Determine if each element has a normal.
	 * @return true if element normals exist.
	 */
	public boolean hasElementNormals() {
		// Normals count only if there is one for every element in use.
		return m_elementNormal != null && m_elementNormal.length >= m_numElements;
	}

	/**
	 * Set or remove the element normals.
	 * @param normal at least getNumElements() vectors, or null to remove them.
	 */
	public void setElementNormals(PdVector[] normal) {
		if (normal == null) {
			m_elementNormal = null;
			return;
		}
		if (normal.length < m_numElements) {
			PsDebug.warning("void length of normal array", this);
			return;
		}
		m_elementNormal = PdVector.copyNew(normal, m_maxNumElements);
	}

	/**
	 * Compute unit element normals from the element orientation (Newell's method,
	 * so non-planar polygons get their average normal). Needs dimension 3 or more.
	 */
	public void makeElementNormals() {
		if (m_dim < 3) {
			PsDebug.warning("element normals need ambient dimension 3", this);
			return;
		}
		// Reallocated when missing or not matching the capacity, so every element slot has a
		// vector.
		if (m_elementNormal == null || m_elementNormal.length != m_maxNumElements)
			m_elementNormal = PdVector.realloc(m_elementNormal, m_maxNumElements, m_dim);
		double[] n = new double[3];
		for (int e=0; e<m_numElements; e++) {
			areaVector(e, n);
			m_elementNormal[e].setConstant(0.);
			// Only the first three components carry the normal; any higher ones stay zero.
			for (int j=0; j<3; j++) m_elementNormal[e].m_data[j] = n[j];
			m_elementNormal[e].normalize();
		}
	}

	/**
	 * Compute unit vertex normals as the area weighted average of the normals of
	 * the adjacent elements. Needs dimension 3 or more.
	 */
	public void makeVertexNormals() {
		if (m_dim < 3) {
			PsDebug.warning("vertex normals need ambient dimension 3", this);
			return;
		}
		assureVertexNormals();
		// Sums start from zero; each adjacent element adds its area vector, whose length is its
		// area, so larger elements weigh more. Example: a vertex on an element of area 1 with
		// normal z and one of area 3 with normal x sums to (3,0,1) before normalizing.
		PdVector.setConstant(m_vertexNormal, 0.);
		double[] n = new double[3];
		for (int e=0; e<m_numElements; e++) {
			areaVector(e, n);
			for (int k=0; k<m_element[e].getSize(); k++) {
				double[] vn = m_vertexNormal[m_element[e].m_data[k]].m_data;
				for (int j=0; j<3; j++) vn[j] += n[j];
			}
		}
		for (int i=0; i<m_numVertices; i++) m_vertexNormal[i].normalize();
	}

	//-----------------------------------------------
	//   Colors and textures
	//-----------------------------------------------

	/**
	 * Determine if each element has a color.
	 * @return true if element colors exist.
	 */
	public boolean hasElementColors() {
		return m_elementColor != null && m_elementColor.length >= m_numElements;
	}

	/**
	 * Determine if each element has a back color.
	 * @return true if element back colors exist.
	 */
	public boolean hasElementBackColors() {
		return m_elementBackColor != null && m_elementBackColor.length >= m_numElements;
	}

	/**
	 * Set or remove the element colors.
	 * @param color at least getNumElements() colors, or null to remove them.
	 */
	public void setElementColors(Color[] color) {
		if (color == null) {
			m_elementColor = null;
			return;
		}
		if (color.length < m_numElements) {
			PsDebug.warning("void length of color array", this);
			return;
		}
		// The given colors are copied to the capacity length and gaps filled with white.
		m_elementColor = fill(copyColors(color, m_maxNumElements), Color.white);
	}

	/**
	 * Set or remove the element back colors.
	 * @param color at least getNumElements() colors, or null to remove them.
	 */
	public void setElementBackColors(Color[] color) {
		if (color == null) {
			m_elementBackColor = null;
			return;
		}
		if (color.length < m_numElements) {
			PsDebug.warning("void length of color array", this);
			return;
		}
		m_elementBackColor = fill(copyColors(color, m_maxNumElements), Color.white);
	}

	/**
	 * Color each element by the position of its center in the bounding box:
	 * x, y, z give red, green, blue.
	 */
	public void makeElementColorsFromXYZ() {
		if (m_dim == 0) return;
		PdVector[] bounds = getAmbientBounds();
		// At most three coordinates are used: dimension 1 runs from blue to red along x, dimension
		// 2 maps x and y to red and green, higher dimensions x, y, z to red, green, blue.
		int dim = Math.min(3, m_dim);
		float[] xyz = new float[3];
		PdVector center = new PdVector(m_dim);
		assureElementColors();
		for (int e=0; e<m_numElements; e++) {
			elementCenter(e, center);
			// Example: x bounds 2..6 and center x 3 give 0.25 of full red.
			for (int j=0; j<dim; j++) xyz[j] = fraction(center, bounds, j);
			if (dim == 1) m_elementColor[e] = new Color(xyz[0], 0, 1-xyz[0]);
			else if (dim == 2) m_elementColor[e] = new Color(xyz[0], xyz[1], 0);
			else m_elementColor[e] = new Color(xyz[0], xyz[1], xyz[2]);
		}
	}

	/**
	 * Color each element by the height of its center, from red at the lowest
	 * to blue at the highest z (the last coordinate below dimension 3).
	 */
	public void makeElementColorsFromZ() {
		if (m_dim == 0) return;
		PdVector[] bounds = getAmbientBounds();
		// The last coordinate stands in for z below dimension 3. Example: z bounds 0..4 and center
		// z 1 give z = 0.25 and color (0.75, 0, 0.25).
		int zInd = Math.min(2, m_dim-1);
		PdVector center = new PdVector(m_dim);
		assureElementColors();
		for (int e=0; e<m_numElements; e++) {
			elementCenter(e, center);
			float z = fraction(center, bounds, zInd);
			m_elementColor[e] = new Color(1-z, 0, z);
		}
	}

	/**
	 * Color each element by the height of its center along the hue circle,
	 * from hue 0.75 at the lowest to red at the highest z.
	 */
	public void makeElementColorsFromZHue() {
		if (m_dim == 0) return;
		PdVector[] bounds = getAmbientBounds();
		int zInd = Math.min(2, m_dim-1);
		PdVector center = new PdVector(m_dim);
		assureElementColors();
		for (int e=0; e<m_numElements; e++) {
			elementCenter(e, center);
			float z = fraction(center, bounds, zInd);
			// Hue 0.75*(1-z): the lowest center gets hue 0.75, the highest hue 0, at full
			// saturation and brightness.
			m_elementColor[e] = new Color(Color.HSBtoRGB(0.75f*(1-z), 1, 1));
		}
	}

	/**
	 * Make element colors as average of the colors of their vertices.
	 */
	public void makeElementFromVertexColors() {
		if (!hasVertexColors()) {
			PsDebug.warning("missing vertex colors", this);
			return;
		}
		assureElementColors();
		for (int e=0; e<m_numElements; e++) {
			int size = m_element[e].getSize();
			int r = 0, g = 0, b = 0;
			for (int k=0; k<size; k++) {
				Color c = m_vertexColor[m_element[e].m_data[k]];
				r += c.getRed();
				g += c.getGreen();
				b += c.getBlue();
			}
			// Integer channel averages truncate: red, blue and black corners give (85, 0, 85). An
			// element without corners keeps its color.
			if (size > 0) m_elementColor[e] = new Color(r/size, g/size, b/size);
		}
	}

	/**
	 * Make vertex colors as average of the colors of the adjacent elements;
	 * vertices of no element become black.
	 */
	public void makeVertexFromElementColors() {
		if (!hasElementColors()) {
			PsDebug.warning("missing element colors", this);
			return;
		}
		// Channel sums and counts per vertex are gathered before any vertex color is written.
		int[][] sum = new int[m_numVertices][3];
		int[] count = new int[m_numVertices];
		for (int e=0; e<m_numElements; e++) {
			Color c = m_elementColor[e];
			for (int k=0; k<m_element[e].getSize(); k++) {
				int v = m_element[e].m_data[k];
				sum[v][0] += c.getRed();
				sum[v][1] += c.getGreen();
				sum[v][2] += c.getBlue();
				count[v]++;
			}
		}
		assureVertexColors();
		for (int i=0; i<m_numVertices; i++) {
			// Example: a vertex on one red and one blue element becomes (127, 0, 127).
			if (count[i] > 0) m_vertexColor[i] = new Color(sum[i][0]/count[i], sum[i][1]/count[i], sum[i][2]/count[i]);
			else m_vertexColor[i] = Color.black;
		}
	}

	/**
	 * Make texture coordinates per element corner from the vertex textures.
	 */
	public void makeElementFromVertexTexture() {
		if (m_vertexTexture == null) {
			PsDebug.warning("missing vertex textures", this);
			return;
		}
		// The old corner textures are replaced; the array has the capacity length, and slots
		// beyond the used elements stay null.
		m_elementTexture = new PdVector[m_maxNumElements][];
		for (int e=0; e<m_numElements; e++) {
			int size = m_element[e].getSize();
			m_elementTexture[e] = new PdVector[size];
			for (int k=0; k<size; k++)
				m_elementTexture[e][k] = PdVector.copyNew(m_vertexTexture[m_element[e].m_data[k]]);
		}
	}

	//-----------------------------------------------
	//   Neighbours and boundaries
	//-----------------------------------------------

	/**
	 * Compute the neighbour of each element across each of its edges, and the
	 * boundary curves. An edge shared by more than two elements counts as boundary
	 * for all but the first two.
	 */
	public void makeNeighbour() {
		m_neighbour = new PiVector[m_maxNumElements];
		// open maps an undirected edge to the first element and local index found on it.
		HashMap<Long, int[]> open = new HashMap<Long, int[]>();
		for (int e=0; e<m_numElements; e++) {
			int size = m_element[e].getSize();
			m_neighbour[e] = new PiVector(size);
			m_neighbour[e].setConstant(-1);
			for (int i=0; i<size; i++) {
				// Entry i of an element is the edge from corner i+1 to i+2: for triangles 0 =
				// (0,1,2) and 1 = (2,1,3), entry 0 of element 0 and entry 2 of element 1 both hold
				// edge {1,2}, so they become each other's neighbours.
				Long key = edgeKey(m_element[e].m_data[(i+1)%size], m_element[e].m_data[(i+2)%size]);
				int[] other = open.get(key);
				if (other == null) {
					// An edge not seen before remembers element e and local index i until its
					// other side turns up.
					open.put(key, new int[] {e, i});
				} else if (other[0] >= 0) {
					m_neighbour[e].m_data[i] = other[0];
					m_neighbour[other[0]].m_data[other[1]] = e;
					// Marking the entry as used leaves a third element on the same edge with -1,
					// as a boundary. Orientation is not compared, so opposite-facing neighbours
					// are paired too.
					other[0] = -1;
				}
			}
		}
		// Boundary curves depend on the -1 entries just made, so they are rebuilt every time.
		makeBoundaries();
	}

	/**
	 * Check the neighbours for consistent lengths, valid indices, a common edge
	 * and a reference back; each problem is reported as a warning.
	 * @param bPrint if true, also report when everything is correct.
	 */
	public void checkNeighbour(boolean bPrint) {
		// A missing or short neighbour array is reported and nothing else is checked.
		if (m_neighbour == null || m_neighbour.length < m_numElements) {
			PsDebug.warning(PsConfig.getMessage(33009), this);
			return;
		}
		boolean ok = true;
		for (int e=0; e<m_numElements; e++) {
			int size = m_element[e].getSize();
			// A neighbour vector must have one entry per corner.
			if (m_neighbour[e].getSize() != size) {
				PsDebug.warning(PsConfig.getMessage(33010)+" "+e+" "+PsConfig.getMessage(33011)+" "+size+", "
					+PsConfig.getMessage(33012)+" "+m_neighbour[e].getSize(), this);
				ok = false;
				continue;
			}
			for (int i=0; i<size; i++) {
				int f = m_neighbour[e].m_data[i];
				// -1 marks a boundary edge and needs no check.
				if (f == -1) continue;
				if (f < 0 || f >= m_numElements) {
					PsDebug.warning(PsConfig.getMessage(33010)+" "+e+" "+PsConfig.getMessage(33013)+" "+i+": "
						+PsConfig.getMessage(33014)+" "+f, this);
					ok = false;
					continue;
				}
				// The neighbour must contain the same edge, in either direction.
				int j = localEdge(f, m_element[e].m_data[(i+1)%size], m_element[e].m_data[(i+2)%size]);
				if (j == -1) {
					PsDebug.warning(PsConfig.getMessage(33010)+" "+e+", "+f+": "+PsConfig.getMessage(33015), this);
					ok = false;
				} else if (m_neighbour[f].getSize() <= j || m_neighbour[f].m_data[j] != e) {
					PsDebug.warning(PsConfig.getMessage(33016)+" "+f+" "+PsConfig.getMessage(33017)+" "
						+PsConfig.getMessage(33010)+" "+e, this);
					ok = false;
				}
			}
		}
		if (ok && bPrint) PsDebug.message(PsConfig.getMessage(33018));
	}

	/**
	 * Get the boundary curves, computing the neighbours first if needed.
	 * @return boundary curves, an empty array for closed surfaces.
	 */
	public PgBndPolygon[] getBoundaries() {
		// Either cache missing rebuilds both, e.g. after removeBoundaries or any element change.
		if (m_neighbour == null || m_bndList == null) makeNeighbour();
		return m_bndList;
	}

	/**
	 * Remove the boundary curves; they are computed again with the neighbours.
	 */
	public void removeBoundaries() {
		m_bndList = null;
	}

	/**
	 * Set the vertex normals of the boundary curves to the outer conormals: unit
	 * vectors tangent to the surface, normal to the boundary and pointing away
	 * from the surface.
	 */
	public void resetBoundaryNormals() {
		PgBndPolygon[] bnd = getBoundaries();
		// The conormal in dimension 3 or more needs surface normals at the boundary vertices, made
		// here if missing.
		if (m_dim >= 3 && !hasVertexNormals()) makeVertexNormals();
		PdVector tangent = new PdVector(m_dim);
		for (int b=0; b<bnd.length; b++) {
			PgBndPolygon poly = bnd[b];
			int n = poly.getNumVertices();
			if (n < 2) continue;
			poly.assureVertexNormals();
			for (int k=0; k<n; k++) {
				// Closed curves wrap around; open curves use a one-sided difference at their ends,
				// e.g. k=0 uses vertices 0 and 1.
				int prev = poly.isClosed() ? (k+n-1)%n : Math.max(k-1, 0);
				int next = poly.isClosed() ? (k+1)%n : Math.min(k+1, n-1);
				tangent.sub(poly.m_vertex[next], poly.m_vertex[prev]);
				PdVector conormal = poly.m_vertexNormal[k];
				conormal.setConstant(0.);
				if (m_dim == 2) {
					// In the plane the tangent is turned clockwise: tangent (1,0) gives (0,-1), to
					// the right of the walk. Boundary curves keep element orientation, so the
					// surface is on their left and this points away from it.
					conormal.m_data[0] = tangent.m_data[1];
					conormal.m_data[1] = -tangent.m_data[0];
				} else {
					double[] t = tangent.m_data;
					double[] s = m_vertexNormal[poly.m_vertexInd[k]].m_data;
					// Tangent times surface normal also points to the right of the walk: t=(1,0,0)
					// and s=(0,0,1) give (0,-1,0). Only the first three components are used.
					conormal.m_data[0] = t[1]*s[2]-t[2]*s[1];
					conormal.m_data[1] = t[2]*s[0]-t[0]*s[2];
					conormal.m_data[2] = t[0]*s[1]-t[1]*s[0];
				}
				conormal.normalize();
			}
		}
	}

	/**
	 * Identify boundary vertices at the same position, closing seams such as
	 * those of parametrized surfaces. Elements collapsing to fewer than three
	 * corners are removed.
	 */
	public void close() {
		PgBndPolygon[] bnd = getBoundaries();
		ArrayList<Integer> bndVertex = new ArrayList<Integer>();
		for (int b=0; b<bnd.length; b++)
			for (int k=0; k<bnd[b].m_vertexInd.length; k++) bndVertex.add(bnd[b].m_vertexInd[k]);
		PdVector[] bounds = getAmbientBounds();
		// Tolerance relative to the bounding box diagonal: a diagonal of 10 gives 1.1e-7.
		double eps = 1.e-8*(1.+PdVector.dist(bounds[0], bounds[1]));
		int[] target = new int[m_numVertices];
		for (int i=0; i<m_numVertices; i++) target[i] = i;
		boolean found = false;
		for (int i=0; i<bndVertex.size(); i++) {
			int vi = bndVertex.get(i);
			// Each boundary vertex is merged into the first earlier root at its position; merged
			// vertices are not used as targets, so every entry of target points directly to a
			// root. The pairwise test is quadratic in the number of boundary vertices.
			if (target[vi] != vi) continue;
			for (int j=i+1; j<bndVertex.size(); j++) {
				int vj = bndVertex.get(j);
				// vj != vi skips a vertex listed twice, e.g. one where two boundary curves meet.
				if (vj != vi && target[vj] == vj && PdVector.dist(m_vertex[vi], m_vertex[vj]) < eps) {
					target[vj] = vi;
					found = true;
				}
			}
		}
		// Without coincident boundary vertices the surface and its caches stay unchanged.
		if (!found) return;
		boolean[] remove = new boolean[m_numElements];
		int[] ind = new int[m_dimOfElements];
		for (int e=0; e<m_numElements; e++) {
			int size = m_element[e].getSize();
			// The scratch array grows for elements with more corners than m_dimOfElements.
			if (ind.length < size) ind = new int[size];
			int n = 0;
			for (int k=0; k<size; k++) {
				int v = target[m_element[e].m_data[k]];
				// Corners are remapped and repeated consecutive vertices dropped, then a last
				// corner equal to the first: quad (4,5,9,8) with 9 merged into 5 becomes (4,5,8),
				// while a quad losing two corners is removed.
				if (n == 0 || ind[n-1] != v) ind[n++] = v;
			}
			if (n > 1 && ind[n-1] == ind[0]) n--;
			if (n < 3) remove[e] = true;
			else {
				m_element[e].setSize(n);
				m_element[e].copy(ind, n);
			}
		}
		removeElements(remove);
		// The merged copies are used by no element any more, so they vanish here and indices are
		// renumbered; neighbours are then rebuilt across the closed seam.
		removeUnusedVertices();
		makeNeighbour();
	}

	/**
	 * List all edges with the elements adjacent to them.
	 * @return multi-line text.
	 */
	public String printEdgeList() {
		LinkedHashMap<Long, ArrayList<Integer>> edges = new LinkedHashMap<Long, ArrayList<Integer>>();
		for (int e=0; e<m_numElements; e++) {
			int size = m_element[e].getSize();
			for (int k=0; k<size; k++) {
				// Keyed by undirected edge, so each edge appears once with every element using it,
				// in the order first met.
				Long key = edgeKey(m_element[e].m_data[k], m_element[e].m_data[(k+1)%size]);
				ArrayList<Integer> adj = edges.get(key);
				if (adj == null) edges.put(key, adj = new ArrayList<Integer>());
				adj.add(e);
			}
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(PsConfig.getMessage(33004)+" = "+edges.size()+"\n");
		int i = 0;
		for (Iterator<Long> it = edges.keySet().iterator(); it.hasNext(); i++) {
			Long key = it.next();
			// The key's high half is the smaller index, the low half the larger: edge (7,3) prints
			// as (3, 7).
			buffer.append("\t"+PsConfig.getMessage(33007)+"["+i+"] = ("+(key.longValue() >> 32)+", "
				+(key.longValue() & 0xffffffffL)+"), "+PsConfig.getMessage(33008)+" =");
			ArrayList<Integer> adj = edges.get(key);
			for (int k=0; k<adj.size(); k++) buffer.append(" "+adj.get(k));
			buffer.append("\n");
		}
		return buffer.toString();
	}

	//-----------------------------------------------
	//   Measures
	//-----------------------------------------------

	/**
	 * Compute the total area of all elements.
	 * @return area.
	 */
	public double getArea() {
		double area = 0.;
		double[] n = new double[3];
		for (int e=0; e<m_numElements; e++) {
			areaVector(e, n);
			// Each area vector has the element's area as length.
			area += Math.sqrt(n[0]*n[0]+n[1]*n[1]+n[2]*n[2]);
		}
		return area;
	}

	/**
	 * Compute the signed volume of the cones from the origin over all elements;
	 * for a closed surface with outward normals this is the enclosed volume.
	 * @return volume, negative for inward orientation.
	 */
	public double getVolume() {
		double volume = 0.;
		for (int e=0; e<m_numElements; e++) {
			int[] ind = m_element[e].m_data;
			double[] a = m_vertex[ind[0]].m_data;
			for (int k=1; k<m_element[e].getSize()-1; k++) {
				double[] b = m_vertex[ind[k]].m_data;
				double[] c = m_vertex[ind[k+1]].m_data;
				// a·(b×c) is six times the signed volume of the tetrahedron from the origin over
				// the fan triangle a, b, c, hence the division by 6 at the end. Example: triangle
				// (1,0,0),(0,1,0),(0,0,1) adds 1, a volume of 1/6.
				volume += coord(a, 0)*(coord(b, 1)*coord(c, 2)-coord(b, 2)*coord(c, 1))
					+ coord(a, 1)*(coord(b, 2)*coord(c, 0)-coord(b, 0)*coord(c, 2))
					+ coord(a, 2)*(coord(b, 0)*coord(c, 1)-coord(b, 1)*coord(c, 0));
			}
		}
		// Inward orientation makes the result negative; for an open surface the value depends on
		// where the origin lies.
		return volume/6.;
	}

	/**
	 * Compute the nearest intersection of a line with the elements, each split into a
	 * fan of triangles from its first corner; used for pick events.
	 * @param base base point of the line, three coordinates.
	 * @param dir unit direction of the line, the distance is measured along it.
	 * @return pick event with hit position, distance and element index, or null if missed.
	 */
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
		double best = Double.MAX_VALUE;
		int elem = -1;
		double[] o = base.m_data, d = dir.m_data, e1 = new double[3], e2 = new double[3], s = new double[3];
		for (int e=0; e<m_numElements; e++) {
			int[] ind = m_element[e].m_data;
			double[] a = m_vertex[ind[0]].m_data;
			// Elements are tested as a fan from corner 0, which covers convex planar polygons
			// exactly.
			for (int k=1; k<m_element[e].getSize()-1; k++) {
				for (int j=0; j<3; j++) {
					e1[j] = coord(m_vertex[ind[k]].m_data, j)-coord(a, j);
					e2[j] = coord(m_vertex[ind[k+1]].m_data, j)-coord(a, j);
					s[j] = o[j]-coord(a, j);
				}
				// Solve base+t*dir = a+u*e1+v*e2 by Cramer's rule.
				double[] p = cross(d, e2), q = cross(s, e1);
				double det = dot(e1, p);
				// A determinant near zero means the line runs parallel to the triangle's plane, so
				// the triangle is skipped.
				if (Math.abs(det) < 1.e-12) continue;
				double u = dot(s, p)/det, v = dot(d, q)/det, t = dot(e2, q)/det;
				// u and v are barycentric coordinates inside the triangle and t the distance along
				// dir; the smallest t over all triangles wins.
				if (u >= 0. && v >= 0. && u+v <= 1. && t < best) {
					best = t;
					elem = e;
				}
			}
		}
		if (elem == -1) return null;
		PdVector pos = new PdVector(3);
		pos.blendBase(base, best, dir);
		PvPickEvent event = new PvPickEvent(3);
		event.setVertex(pos);
		event.setDistance(best);
		event.setElementInd(elem);
		event.setViewBase(base);
		event.setViewDir(dir);
		return event;
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] {a[1]*b[2]-a[2]*b[1], a[2]*b[0]-a[0]*b[2], a[0]*b[1]-a[1]*b[0]};
	}

	private static double dot(double[] a, double[] b) {
		return a[0]*b[0]+a[1]*b[1]+a[2]*b[2];
	}

	/**
	 * Compute the local L2 (mass) matrix of each element for piecewise linear
	 * functions, polygons split into a fan of triangles: entry (j,k) is the
	 * integral of the product of the hat functions of corners j and k.
	 * @param matrix array to fill if it has one matrix of right size per element, or null.
	 * @return matrices, one per element, of size equal to the number of corners.
	 */
	public PdMatrix[] getL2Matrix(PdMatrix[] matrix) {
		// A passed array is reused only if long enough, and each matrix only if its size matches
		// the element's corner count; otherwise it is replaced.
		if (matrix == null || matrix.length < m_numElements) matrix = new PdMatrix[m_numElements];
		double[] n = new double[3];
		for (int e=0; e<m_numElements; e++) {
			int size = m_element[e].getSize();
			if (matrix[e] == null || matrix[e].getSize() != size) matrix[e] = new PdMatrix(size);
			double[][] m = matrix[e].m_data;
			for (int j=0; j<size; j++) java.util.Arrays.fill(m[j], 0.);
			int[] ind = m_element[e].m_data;
			for (int k=1; k<size-1; k++) {
				triangleAreaVector(ind[0], ind[k], ind[k+1], n);
				// n has twice the triangle's area as length, so a is area/12: the linear mass
				// matrix of a triangle has area/6 on the diagonal and area/12 off it. Example:
				// triangle (0,0,0),(1,0,0),(0,1,0) has area 0.5, giving 1/12 and 1/24.
				double a = 0.5*Math.sqrt(n[0]*n[0]+n[1]*n[1]+n[2]*n[2])/12.;
				int[] t = {0, k, k+1};
				// Local corners 0, k and k+1 of the fan triangle collect into the element's
				// matrix, so corner 0 gathers contributions of every triangle.
				for (int r=0; r<3; r++)
					for (int c=0; c<3; c++) m[t[r]][t[c]] += (r == c ? 2.*a : a);
			}
		}
		return matrix;
	}

	/**
	 * Compute the L2 norm of the identity map, the square root of the integral
	 * of |x|^2 over the surface, with x interpolated linearly on the elements.
	 * @return L2 norm.
	 */
	public double getL2Norm() {
		PdMatrix[] matrix = getL2Matrix(null);
		double sum = 0.;
		for (int e=0; e<m_numElements; e++) {
			int size = m_element[e].getSize();
			int[] ind = m_element[e].m_data;
			for (int j=0; j<size; j++)
				for (int k=0; k<size; k++)
					sum += matrix[e].m_data[j][k]*PdVector.dot(m_vertex[ind[j]], m_vertex[ind[k]]);
		}
		return Math.sqrt(sum);
	}

	//-----------------------------------------------
	//   Modeling
	//-----------------------------------------------

	/**
	 * Split all elements with more than three corners into triangles; data per
	 * element is copied to its triangles, normals and neighbours are recomputed
	 * if present.
	 * @param geom surface to triangulate.
	 */
	public static void triangulate(PgElementSet geom) {
		ArrayList<PiVector> element = new ArrayList<PiVector>();
		ArrayList<Integer> origin = new ArrayList<Integer>();
		ArrayList<int[]> corner = new ArrayList<int[]>();
		for (int e=0; e<geom.m_numElements; e++) {
			int size = geom.m_element[e].getSize();
			int[] ind = geom.m_element[e].m_data;
			PiVector[] local;
			// Elements with three or fewer corners stay as one local triple 0, 1, 2 in their own
			// order.
			if (size <= 3) {
				local = new PiVector[1];
				local[0] = new PiVector(size);
				for (int k=0; k<size; k++) local[0].m_data[k] = k;
			} else {
				PdVector[] poly = new PdVector[size];
				for (int k=0; k<size; k++) poly[k] = geom.m_vertex[ind[k]];
				// The result holds triangles as local corner numbers of the polygon, as the index
				// lookup below shows; null leads to the fan (0,k+1,k+2).
				local = PgUtil.triangulate(poly, size);
				if (local == null) {
					// A degenerate polygon falls back to a fan.
					local = new PiVector[size-2];
					for (int k=0; k<size-2; k++) {
						local[k] = new PiVector(3);
						local[k].set(0, k+1, k+2);
					}
				}
			}
			for (int t=0; t<local.length; t++) {
				int[] c = local[t].m_data;
				PiVector tri = new PiVector(local[t].getSize());
				for (int k=0; k<local[t].getSize(); k++) tri.m_data[k] = ind[c[k]];
				copyTags(geom.m_element[e], tri);
				element.add(tri);
				// origin and corner record the source element and its local corners for each new
				// triangle, so colors and corner textures can follow it.
				origin.add(e);
				corner.add(c);
			}
		}
		int n = element.size();
		// An unchanged count is taken to mean no element was split, and the set is left as it is.
		if (n == geom.m_numElements) return;
		Color[] color = geom.hasElementColors() ? new Color[n] : null;
		Color[] backColor = geom.hasElementBackColors() ? new Color[n] : null;
		PdVector[][] texture = geom.m_elementTexture != null ? new PdVector[n][] : null;
		for (int t=0; t<n; t++) {
			int e = origin.get(t);
			if (color != null) color[t] = geom.m_elementColor[e];
			if (backColor != null) backColor[t] = geom.m_elementBackColor[e];
			if (texture != null && geom.m_elementTexture[e] != null) {
				int[] c = corner.get(t);
				texture[t] = new PdVector[c.length];
				// Corner textures are picked by the local corner numbers, so each triangle gets
				// the textures of its three source corners.
				for (int k=0; k<c.length; k++) texture[t][k] = PdVector.copyNew(geom.m_elementTexture[e][c[k]]);
			}
		}
		boolean hadNormals = geom.m_elementNormal != null;
		boolean hadNeighbours = geom.m_neighbour != null;
		geom.m_elementColor = null;
		geom.m_elementBackColor = null;
		geom.m_elementTexture = null;
		geom.m_elementNormal = null;
		geom.m_element = element.toArray(new PiVector[n]);
		// Capacity equals the new count, so later setNumElements calls see consistent arrays.
		geom.m_maxNumElements = n;
		geom.m_numElements = n;
		geom.m_elementColor = color;
		geom.m_elementBackColor = backColor;
		geom.m_elementTexture = texture;
		geom.m_neighbour = null;
		geom.m_bndList = null;
		if (hadNormals) geom.makeElementNormals();
		if (hadNeighbours) geom.makeNeighbour();
	}

	/**
	 * Flip interior edges between two triangles while the two angles opposite
	 * the edge sum to more than pi, making the triangulation Delaunay on planar
	 * parts. Other elements are left as they are.
	 */
	public void flipEdges() {
		boolean hadNormals = m_elementNormal != null;
		boolean flipped = true;
		// Each pass rebuilds neighbours and the edge set, then flips each triangle at most once;
		// the limit of numElements+1 passes bounds the loop even if flips never settle.
		for (int pass=0; flipped && pass<=m_numElements; pass++) {
			flipped = false;
			makeNeighbour();
			// edges holds every edge in use, so a flip that would duplicate an existing edge a–d
			// is refused.
			HashSet<Long> edges = new HashSet<Long>();
			for (int e=0; e<m_numElements; e++) {
				int size = m_element[e].getSize();
				for (int k=0; k<size; k++)
					edges.add(edgeKey(m_element[e].m_data[k], m_element[e].m_data[(k+1)%size]));
			}
			boolean[] touched = new boolean[m_numElements];
			for (int e=0; e<m_numElements; e++) {
				if (touched[e] || m_element[e].getSize() != 3) continue;
				for (int i=0; i<3; i++) {
					int f = m_neighbour[e].m_data[i];
					// f > e handles each pair once; touched keeps a triangle from being flipped
					// twice with stale neighbour data in one pass.
					if (f <= e || touched[f] || m_element[f].getSize() != 3) continue;
					int[] te = m_element[e].m_data;
					int[] tf = m_element[f].m_data;
					// a is the corner of e opposite edge b–c; in a consistently oriented neighbour
					// the same edge runs c→b, and d is f's corner opposite it.
					int a = te[i], b = te[(i+1)%3], c = te[(i+2)%3];
					int j = localEdge(f, c, b);
					// Skip neighbours of opposite orientation, where the edge runs the same way.
					if (j == -1 || tf[(j+1)%3] != c) continue;
					int d = tf[j];
					if (edges.contains(edgeKey(a, d))) continue;
					// The angles opposite the shared edge must sum to at most pi, plus a small
					// tolerance; two angles of 100° sum to 200°, so that edge is flipped.
					if (angle(a, b, c)+angle(d, c, b) <= Math.PI+1.e-10) continue;
					// New triangles (a,b,d) and (a,d,c) cover the quad a,b,d,c with the old
					// orientation and share the edge a–d.
					m_element[e].set(a, b, d);
					m_element[f].set(a, d, c);
					edges.remove(edgeKey(b, c));
					edges.add(edgeKey(a, d));
					touched[e] = touched[f] = true;
					flipped = true;
					break;
				}
			}
		}
		// The final rebuild leaves neighbours and boundaries matching the flipped elements.
		makeNeighbour();
		if (hadNormals) makeElementNormals();
	}

	/**
	 * Generate a snail shell: a tube of growing radius winding around the z axis,
	 * with uNum x vNum vertices and quadrilateral elements. The tube is split open
	 * along one seam (see close()). Needs dimension 3 or more.
	 * @param uNum number of vertices along the spiral.
	 * @param vNum number of vertices around the tube.
	 * @param turns number of windings of the spiral.
	 */
	public void computeSnail(int uNum, int vNum, double turns) {
		if (m_dim < 3) {
			PsDebug.warning("snail needs ambient dimension 3", this);
			return;
		}
		// Dropping to zero elements first makes the later setNumElements allocate every element
		// fresh with four corners; otherwise old elements would be carried over with their corner
		// counts.
		setNumElements(0);
		m_elementNormal = null;
		m_elementColor = null;
		m_elementBackColor = null;
		m_elementTexture = null;
		m_vertexNormal = null;
		m_vertexColor = null;
		m_vertexTexture = null;
		// Vertex i*vNum+j is ring i, position j around the tube.
		setNumVertices(uNum*vNum);
		double thetaMax = 2.*Math.PI*turns;
		for (int i=0; i<uNum; i++) {
			double theta = thetaMax*i/(uNum-1.);
			// The shell grows by the factor exp(0.2*2pi) per turn and has size 1 at its mouth.
			double s = Math.exp(0.2*(theta-thetaMax));
			for (int j=0; j<vNum; j++) {
				// j runs up to vNum-1, where v reaches 2π, so each ring's first and last vertex
				// coincide; that seam stays open until close merges it.
				double v = 2.*Math.PI*j/(vNum-1.);
				double r = s*(1.+0.6*Math.cos(v));
				PdVector p = m_vertex[i*vNum+j];
				p.setConstant(0.);
				p.m_data[0] = r*Math.cos(theta);
				p.m_data[1] = r*Math.sin(theta);
				p.m_data[2] = s*(0.6*Math.sin(v)-1.5);
			}
		}
		m_dimOfElements = 4;
		setNumElements((uNum-1)*(vNum-1));
		for (int i=0; i<uNum-1; i++)
			for (int j=0; j<vNum-1; j++) {
				int a = i*vNum+j;
				// Quad from ring i to ring i+1 across positions j and j+1; with uNum or vNum below
				// 2 there are no elements.
				m_element[i*(vNum-1)+j].set(a, a+vNum, a+vNum+1, a+1);
			}
	}

	//-----------------------------------------------
	//   Display flags
	//-----------------------------------------------

	/** Enable or disable display of elements. @param show if true, elements are drawn. */
	public void showElements(boolean show) { m_bShowElements = show; }

	/** Determine if marked elements are shown. @return true if shown. */
	public boolean isShowingTaggedElements() { return m_bShowTaggedElements; }
	/** Enable or disable highlighting of marked elements. @param show if true, marked elements are shown. */
	public void showTaggedElements(boolean show) { m_bShowTaggedElements = show; }

	/** Enable or disable display of element normals. @param show if true, normals are drawn. */
	public void showElementNormals(boolean show) { m_bShowElementNormals = show; }

	/** Determine if element normals are drawn as arrows. @return true if arrows are drawn. */
	public boolean isShowingElementNormalArrow() { return m_bShowElementNormalArrow; }
	/** Enable or disable arrows on element normals. @param show if true, arrows are drawn. */
	public void showElementNormalArrow(boolean show) { m_bShowElementNormalArrow = show; }

	/** Determine if element labels are drawn. @return true if labels are drawn. */
	public boolean isShowingElementLabels() { return m_bShowElementLabels; }
	/** Enable or disable element labels. @param show if true, labels are drawn. */
	public void showElementLabels(boolean show) { m_bShowElementLabels = show; }

	/** Determine if the element texture is mapped. @return true if mapped. */
	public boolean isShowingElementTexture() { return m_bShowElementTexture; }
	/** Enable or disable the element texture. @param show if true, the texture is mapped. */
	public void showElementTexture(boolean show) { m_bShowElementTexture = show; }

	/** Determine if back faces are drawn. @return true if back faces are drawn. */
	public boolean isShowingBackface() { return m_bShowBackface; }
	/** Enable or disable drawing of back faces. @param show if false, back faces are culled. */
	public void showBackface(boolean show) { m_bShowBackface = show; }

	/** Determine if edges use individual colors. @return true if edge colors are shown. */
	public boolean isShowingEdgeColors() { return m_bShowEdgeColors; }
	/** Enable or disable individual edge colors. @param show if true, edge colors are shown. */
	public void showEdgeColors(boolean show) { m_bShowEdgeColors = show; }

	/** Determine if edge colors come from the elements. @return true if so. */
	public boolean isShowingEdgeColorFromElements() { return m_bShowEdgeColorFromElements; }
	/** Enable or disable edge colors from the adjacent elements. @param show if true, edges take element colors. */
	public void showEdgeColorFromElements(boolean show) { m_bShowEdgeColorFromElements = show; }

	/** Determine if element colors are shown. @return true if shown. */
	public boolean isShowingElementColors() { return m_bShowElementColors; }
	/** Enable or disable element colors. @param show if true, element colors are shown. */
	public void showElementColors(boolean show) { m_bShowElementColors = show; }

	/** Determine if the global back color is shown. @return true if shown. */
	public boolean isShowingElementBackColor() { return m_bShowElementBackColor; }
	/** Enable or disable the global back color. @param show if true, back faces get the back color. */
	public void showElementBackColor(boolean show) { m_bShowElementBackColor = show; }

	/** Determine if individual back colors are shown. @return true if shown. */
	public boolean isShowingElementBackColors() { return m_bShowElementBackColors; }
	/** Enable or disable individual back colors. @param show if true, element back colors are shown. */
	public void showElementBackColors(boolean show) { m_bShowElementBackColors = show; }

	/** Determine if lighting is smooth. @return true for Gouraud shading. */
	public boolean isShowingSmoothLighting() { return m_bShowSmoothLighting; }
	/** Enable or disable smooth lighting. @param show if true, Gouraud shading is used. */
	public void showSmoothLighting(boolean show) { m_bShowSmoothLighting = show; }

	/** Determine if element colors are smoothed. @return true if smoothed. */
	public boolean isShowingSmoothElementColors() { return m_bShowSmoothElementColors; }
	/** Enable or disable smooth element colors. @param show if true, colors are interpolated. */
	public void showSmoothElementColors(boolean show) { m_bShowSmoothElementColors = show; }

	/** Determine if element colors are induced from vertex colors. @return true if so. */
	public boolean isShowingElementFromVertexColors() { return m_bShowElementFromVertexColors; }
	/** Enable or disable element colors from vertex colors. @param show if true, elements take vertex colors. */
	public void showElementFromVertexColors(boolean show) { m_bShowElementFromVertexColors = show; }

	//-----------------------------------------------
	//   Data exchange
	//-----------------------------------------------

	/**
	 * Paint vertices, elements with their data and the element flags into a renderer.
	 * @param ri renderer, usually the display's container of this geometry.
	 */
	public void paint(PvGeometryIf ri) {
		super.paint(ri);
		ri.setState(56, m_bShowElements);
		ri.setState(57, m_bShowTaggedElements);
		ri.setState(52, m_bShowEdges);
		ri.setState(53, true);
		// Boundaries, normals, textures, colors and back colors are switched on in the renderer
		// only if their data exist.
		ri.setState(58, m_bShowBoundaries && m_neighbour != null);
		ri.setState(62, m_bShowElementNormals && hasElementNormals());
		ri.setState(63, m_bShowElementNormalArrow);
		ri.setState(84, m_bShowElementLabels);
		ri.setState(72, m_bShowElementTexture && m_elementTexture != null);
		ri.setState(68, m_bShowBackface);
		ri.setState(88, m_bShowSilhouette);
		ri.setState(94, m_bShowEdgeColors);
		ri.setState(95, m_bShowEdgeColorFromElements);
		ri.setState(96, m_bShowElementColors && hasElementColors());
		ri.setState(99, m_bShowElementBackColor);
		ri.setState(100, m_bShowElementBackColors && hasElementBackColors());
		ri.setState(101, m_bShowSmoothLighting);
		ri.setState(102, m_bShowSmoothElementColors);
		ri.setState(103, m_bShowElementFromVertexColors);
		ri.setState(104, m_neighbour != null);
		// Element data are copied only into a PgJvxSrc; other renderers get just the states.
		if (!(ri instanceof PgJvxSrc)) return;
		PgJvxSrc jvx = (PgJvxSrc)ri;
		// The jvx element count follows this set, and each element carries its tags across.
		jvx.setNumElements(m_numElements);
		for (int e=0; e<m_numElements; e++) {
			jvx.m_element[e].copy(m_element[e]);
			copyTags(m_element[e], jvx.m_element[e]);
		}
		if (hasElementNormals()) {
			jvx.assureElementNormals();
			for (int e=0; e<m_numElements; e++) jvx.m_elementNormal[e].copyArray(m_elementNormal[e]);
		} else
			jvx.m_elementNormal = null;
		if (hasElementColors()) {
			jvx.assureElementColors();
			System.arraycopy(m_elementColor, 0, jvx.m_elementColor, 0, m_numElements);
		} else
			jvx.m_elementColor = null;
		jvx.m_elementBackColor = hasElementBackColors() ? copyColors(m_elementBackColor, m_numElements) : null;
		// clone copies only the outer array; the per-element texture arrays are shared with this
		// set.
		jvx.m_elementTexture = m_elementTexture == null ? null : m_elementTexture.clone();
		if (m_neighbour == null) {
			jvx.m_neighbour = null;
		} else {
			// New neighbour vectors are made one by one, so the jvx data do not hold this set's
			// neighbour objects.
			jvx.m_neighbour = new PiVector[m_numElements];
			for (int e=0; e<m_numElements; e++) {
				jvx.m_neighbour[e] = new PiVector();
				jvx.m_neighbour[e].copy(m_neighbour[e]);
			}
		}
	}

	/**
	 * Blend two element sets of equal size: vertices as in the point set; elements
	 * are taken from the source with weight above 1/2, normals and colors blended
	 * if both have them.
	 * @param scale0 weight of source 0.
	 * @param source0 first element set.
	 * @param scale1 weight of source 1.
	 * @param source1 second element set.
	 * @return false if the sources do not fit.
	 */
	public boolean blend(double scale0, PgGeometry source0, double scale1, PgGeometry source1) {
		// The point set part blends the vertices first; a false there ends the blend before the
		// elements change.
		if (!super.blend(scale0, source0, scale1, source1)) return false;
		if (!(source0 instanceof PgElementSet) || !(source1 instanceof PgElementSet)) return false;
		PgElementSet es0 = (PgElementSet)source0;
		PgElementSet es1 = (PgElementSet)source1;
		int ne = es0.m_numElements;
		if (es1.m_numElements != ne) return false;
		// Topology comes from the heavier source: weight 0.7 for source 0 takes its elements,
		// exactly 0.5 takes those of source 1.
		PgElementSet cur = scale0 > 0.5 ? es0 : es1;
		setNumElements(ne);
		for (int e=0; e<ne; e++) m_element[e].copy(cur.m_element[e]);
		if (es0.hasElementNormals() && es1.hasElementNormals()) {
			m_elementNormal = PdVector.realloc(m_elementNormal, m_maxNumElements, m_dim);
			for (int e=0; e<ne; e++) {
				m_elementNormal[e].blend(scale0, es0.m_elementNormal[e], scale1, es1.m_elementNormal[e]);
				// Blended unit normals are shorter than one unless parallel, hence the normalize.
				m_elementNormal[e].normalize();
			}
		}
		if (es0.hasElementColors() && es1.hasElementColors()) {
			assureElementColors();
			// Colors are blended per element with the same weights as the vertices.
			for (int e=0; e<ne; e++)
				m_elementColor[e] = jv.number.PdColor.blend(scale0, es0.m_elementColor[e], scale1, es1.m_elementColor[e]);
		}
		copyFlags(cur);
		return true;
	}

	/**
	 * Copy vertices, elements with their data and flags of another element set.
	 * @param object source element set.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgElementSet)) return;
		PgElementSet src = (PgElementSet)object;
		// The corner count is taken first, so new elements from setNumElements match the source.
		m_dimOfElements = src.m_dimOfElements;
		setNumElements(src.m_numElements);
		for (int e=0; e<m_numElements; e++) m_element[e].copy(src.m_element[e]);
		m_elementNormal = src.m_elementNormal == null ? null : PdVector.copyNew(src.m_elementNormal, m_maxNumElements);
		m_elementColor = copyColors(src.m_elementColor, m_maxNumElements);
		m_elementBackColor = copyColors(src.m_elementBackColor, m_maxNumElements);
		m_elementTexture = copyTextures(src.m_elementTexture);
		// Neighbours are rebuilt from the copied elements rather than copied, which also rebuilds
		// boundary curves that point to this set.
		if (src.m_neighbour != null) makeNeighbour();
		copyFlags(src);
	}

	/**
	 * Clone with own copies of all vertex and element data.
	 * @return the clone.
	 */
	public Object clone() {
		PgElementSet obj = (PgElementSet)super.clone();
		if (obj == null) return null;
		// The element array is duplicated over its full length with new vectors and their tags, so
		// the clone shares no element with this set.
		obj.m_element = new PiVector[m_element.length];
		for (int e=0; e<m_element.length; e++) {
			obj.m_element[e] = new PiVector();
			obj.m_element[e].copy(m_element[e]);
			copyTags(m_element[e], obj.m_element[e]);
		}
		if (m_elementNormal != null) obj.m_elementNormal = PdVector.copyNew(m_elementNormal, m_elementNormal.length);
		if (m_elementColor != null) obj.m_elementColor = m_elementColor.clone();
		if (m_elementBackColor != null) obj.m_elementBackColor = m_elementBackColor.clone();
		obj.m_elementTexture = copyTextures(m_elementTexture);
		obj.m_neighbour = null;
		obj.m_bndList = null;
		// Neighbours and boundaries are rebuilt for the clone, whose boundary curves then point to
		// the clone rather than to this set.
		if (m_neighbour != null) obj.makeNeighbour();
		return obj;
	}

	/**
	 * Convert into a jvx geometry holding vertex and element data and flags.
	 * @return new geometry.
	 */
	public PgJvxSrc getJvx() {
		// The point set part is converted first; then element data and the flags the jvx geometry
		// carries are added, with back colors copied for the used elements.
		PgJvxSrc geo = super.getJvx();
		geo.setNumElements(m_numElements);
		for (int e=0; e<m_numElements; e++) geo.getElement(e).copy(m_element[e]);
		if (hasElementNormals()) {
			geo.assureElementNormals();
			for (int e=0; e<m_numElements; e++) geo.m_elementNormal[e].copyArray(m_elementNormal[e]);
		}
		if (hasElementColors()) {
			geo.assureElementColors();
			System.arraycopy(m_elementColor, 0, geo.m_elementColor, 0, m_numElements);
		}
		if (hasElementBackColors()) geo.m_elementBackColor = copyColors(m_elementBackColor, m_numElements);
		geo.showElements(m_bShowElements);
		geo.showEdges(m_bShowEdges);
		geo.showBackface(m_bShowBackface);
		geo.m_bShowElementColors = m_bShowElementColors;
		geo.m_bShowElementNormals = m_bShowElementNormals;
		geo.m_bShowSilhouette = m_bShowSilhouette;
		geo.showSmoothLighting(m_bShowSmoothLighting);
		geo.showSmoothElementColors(m_bShowSmoothElementColors);
		geo.showElementFromVertexColors(m_bShowElementFromVertexColors);
		return geo;
	}

	/**
	 * Replace vertex and element data and flags by those of a jvx geometry.
	 * @param source jvx data.
	 */
	public void setJvx(PgJvxSrc source) {
		// Vertex data come from the point set part; element arrays are then replaced from the
		// source, corner textures copied deeply, and the flags the source carries taken over.
		super.setJvx(source);
		int ne = source.getNumElements();
		setNumElements(ne);
		for (int e=0; e<ne; e++) m_element[e].copy(source.getElement(e));
		m_elementNormal = source.m_elementNormal == null ? null : PdVector.copyNew(source.m_elementNormal, ne);
		m_elementColor = copyColors(source.m_elementColor, ne);
		m_elementBackColor = copyColors(source.m_elementBackColor, ne);
		m_elementTexture = copyTextures(source.m_elementTexture);
		m_bShowElements = source.m_bShowElements;
		m_bShowEdges = source.m_bShowEdges;
		m_bShowBackface = source.m_bShowBackface;
		m_bShowElementColors = source.m_bShowElementColors;
		m_bShowElementNormals = source.m_bShowElementNormals;
		m_bShowSilhouette = source.m_bShowSilhouette;
		m_bShowSmoothLighting = source.isShowingSmoothLighting();
		m_bShowSmoothElementColors = source.isShowingSmoothElementColors();
		m_bShowElementFromVertexColors = source.isShowingElementFromVertexColors();
	}

	/**
	 * String representation for debug.
	 * @return info string.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());
		buffer.append("\t ******* PgElementSet ***********\n");
		buffer.append("\t m_numElements = "+m_numElements+"\n");
		return buffer.toString();
	}

	//-----------------------------------------------
	//   Private helpers
	//-----------------------------------------------

	/**
	 * Copy the element flags of another element set.
	 */
	private void copyFlags(PgElementSet src) {
		m_bShowElements = src.m_bShowElements;
		m_bShowTaggedElements = src.m_bShowTaggedElements;
		m_bShowEdges = src.m_bShowEdges;
		m_bShowBoundaries = src.m_bShowBoundaries;
		m_bShowElementNormals = src.m_bShowElementNormals;
		m_bShowElementNormalArrow = src.m_bShowElementNormalArrow;
		m_bShowElementLabels = src.m_bShowElementLabels;
		m_bShowElementTexture = src.m_bShowElementTexture;
		m_bShowBackface = src.m_bShowBackface;
		m_bShowSilhouette = src.m_bShowSilhouette;
		m_bShowEdgeColors = src.m_bShowEdgeColors;
		m_bShowEdgeColorFromElements = src.m_bShowEdgeColorFromElements;
		m_bShowElementColors = src.m_bShowElementColors;
		m_bShowElementBackColor = src.m_bShowElementBackColor;
		m_bShowElementBackColors = src.m_bShowElementBackColors;
		m_bShowSmoothLighting = src.m_bShowSmoothLighting;
		m_bShowSmoothElementColors = src.m_bShowSmoothElementColors;
		m_bShowElementFromVertexColors = src.m_bShowElementFromVertexColors;
	}

	/**
	 * Allocate element colors, new entries white.
	 */
	private void assureElementColors() {
		// Grown or shrunk to the capacity; existing colors are kept and new slots are white.
		if (m_elementColor == null || m_elementColor.length != m_maxNumElements)
			m_elementColor = fill(copyColors(m_elementColor == null ? new Color[0] : m_elementColor, m_maxNumElements), Color.white);
	}

	/**
	 * Remove the flagged elements and their data, keeping the order of the others.
	 * @return new index of each old element, -1 for removed ones.
	 */
	private int[] removeElements(boolean[] remove) {
		int[] map = new int[m_numElements];
		int n = 0;
		// Kept elements and their data slide down in place: flags {F,T,F} give map {0,-1,1}, and
		// element 2 moves to slot 1.
		for (int e=0; e<m_numElements; e++) {
			if (remove[e]) {
				map[e] = -1;
				continue;
			}
			map[e] = n;
			if (n != e) {
				m_element[n] = m_element[e];
				if (m_elementNormal != null) m_elementNormal[n] = m_elementNormal[e];
				if (m_elementColor != null) m_elementColor[n] = m_elementColor[e];
				if (m_elementBackColor != null) m_elementBackColor[n] = m_elementBackColor[e];
				if (m_elementTexture != null) m_elementTexture[n] = m_elementTexture[e];
			}
			n++;
		}
		// Nothing removed returns early, keeping the arrays and the neighbour cache.
		if (n == m_numElements) return map;
		// Truncate the arrays so no element stays referenced twice.
		PiVector[] element = new PiVector[n];
		System.arraycopy(m_element, 0, element, 0, n);
		m_element = element;
		if (m_elementNormal != null) {
			PdVector[] normal = new PdVector[n];
			System.arraycopy(m_elementNormal, 0, normal, 0, n);
			m_elementNormal = normal;
		}
		m_elementColor = copyColors(m_elementColor, n);
		m_elementBackColor = copyColors(m_elementBackColor, n);
		if (m_elementTexture != null) {
			PdVector[][] texture = new PdVector[n][];
			System.arraycopy(m_elementTexture, 0, texture, 0, n);
			m_elementTexture = texture;
		}
		// Capacity is set to n before setNumElements, so that call only updates the count and
		// drops neighbours and boundaries instead of reallocating.
		m_maxNumElements = n;
		setNumElements(n);
		return map;
	}

	/**
	 * Replace vertex indices in all elements after vertices were removed.
	 */
	private void renumberVertices(int[] map) {
		if (map == null) return;
		for (int e=0; e<m_numElements; e++)
			for (int k=0; k<m_element[e].getSize(); k++)
				m_element[e].m_data[k] = map[m_element[e].m_data[k]];
		// Renumbering keeps element adjacency, so the neighbours stay valid and only the boundary
		// curves, which store vertex indices and positions, are rebuilt.
		if (m_neighbour != null) makeBoundaries();
		else m_bndList = null;
	}

	/**
	 * Build the boundary curves from the neighbours; boundary edges keep the
	 * orientation of their element, so the surface lies to the left.
	 */
	private void makeBoundaries() {
		ArrayList<int[]> edge = new ArrayList<int[]>();
		HashMap<Integer, ArrayList<Integer>> from = new HashMap<Integer, ArrayList<Integer>>();
		for (int e=0; e<m_numElements; e++) {
			int size = m_element[e].getSize();
			for (int i=0; i<size; i++) {
				// Boundary edges run from corner i+1 to i+2 of their element; from lists them by
				// start vertex as indices into edge.
				if (m_neighbour[e].m_data[i] != -1) continue;
				int a = m_element[e].m_data[(i+1)%size];
				ArrayList<Integer> list = from.get(a);
				if (list == null) from.put(a, list = new ArrayList<Integer>());
				list.add(edge.size());
				edge.add(new int[] {a, m_element[e].m_data[(i+2)%size]});
			}
		}
		boolean[] used = new boolean[edge.size()];
		ArrayList<PgBndPolygon> bnd = new ArrayList<PgBndPolygon>();
		ArrayList<Integer> vertex = new ArrayList<Integer>();
		for (int s=0; s<edge.size(); s++) {
			// Each boundary edge not yet walked starts a new curve.
			if (used[s]) continue;
			vertex.clear();
			int first = edge.get(s)[0];
			vertex.add(first);
			boolean closed = false;
			// The walk follows the first unused edge that starts at the current end vertex.
			for (int cur=s; cur!=-1; ) {
				used[cur] = true;
				int v = edge.get(cur)[1];
				// Coming back to the first vertex closes the curve; the closing edge adds no
				// vertex.
				if (v == first) {
					closed = true;
					break;
				}
				vertex.add(v);
				cur = -1;
				ArrayList<Integer> list = from.get(v);
				for (int k=0; list!=null && k<list.size() && cur==-1; k++)
					if (!used[list.get(k)]) cur = list.get(k);
			}
			PgBndPolygon poly = new PgBndPolygon(m_dim);
			poly.setName("Boundary_"+bnd.size());
			poly.setNumVertices(vertex.size());
			poly.m_vertexInd = new int[vertex.size()];
			for (int k=0; k<vertex.size(); k++) {
				poly.m_vertexInd[k] = vertex.get(k);
				// Curve vertices are position copies with their surface indices, which constrain
				// uses to pull surface vertices back.
				poly.m_vertex[k].copyArray(m_vertex[vertex.get(k)]);
			}
			poly.setClosed(closed);
			poly.m_elementSet = this;
			bnd.add(poly);
		}
		m_bndList = bnd.toArray(new PgBndPolygon[bnd.size()]);
	}

	/**
	 * Local index i of the edge of element f joining vertices a and b in either
	 * direction, i.e. the edge from corner i+1 to i+2; -1 if there is none.
	 */
	private int localEdge(int f, int a, int b) {
		int size = m_element[f].getSize();
		int[] t = m_element[f].m_data;
		for (int j=0; j<size; j++) {
			int p = t[(j+1)%size], q = t[(j+2)%size];
			// Either direction matches, so callers that care about orientation check the corner
			// order themselves.
			if ((p == a && q == b) || (p == b && q == a)) return j;
		}
		return -1;
	}

	/**
	 * Angle at vertex a between the directions to b and c.
	 */
	private double angle(int a, int b, int c) {
		PdVector u = PdVector.subNew(m_vertex[b], m_vertex[a]);
		PdVector w = PdVector.subNew(m_vertex[c], m_vertex[a]);
		double cos = PdVector.dot(u, w)/Math.sqrt(u.sqrLength()*w.sqrLength());
		// Rounding can push the cosine just outside [-1,1], where acos would give NaN.
		return Math.acos(Math.max(-1., Math.min(1., cos)));
	}

	/**
	 * Newell's vector of an element: normal direction, length twice the area.
	 */
	private void areaVector(int e, double[] n) {
		n[0] = n[1] = n[2] = 0.;
		int size = m_element[e].getSize();
		int[] ind = m_element[e].m_data;
		for (int k=0; k<size; k++) {
			double[] a = m_vertex[ind[k]].m_data;
			double[] b = m_vertex[ind[(k+1)%size]].m_data;
			n[0] += (coord(a, 1)-coord(b, 1))*(coord(a, 2)+coord(b, 2));
			n[1] += (coord(a, 2)-coord(b, 2))*(coord(a, 0)+coord(b, 0));
			n[2] += (coord(a, 0)-coord(b, 0))*(coord(a, 1)+coord(b, 1));
		}
		// The sum is twice the area vector, so halving leaves the area as length: triangle
		// (0,0,0),(1,0,0),(0,1,0) gives (0,0,0.5).
		for (int j=0; j<3; j++) n[j] *= 0.5;
	}

	/**
	 * Normal of a triangle with length twice its area.
	 */
	private void triangleAreaVector(int i, int j, int k, double[] n) {
		double[] a = m_vertex[i].m_data, b = m_vertex[j].m_data, c = m_vertex[k].m_data;
		double ux = coord(b, 0)-coord(a, 0), uy = coord(b, 1)-coord(a, 1), uz = coord(b, 2)-coord(a, 2);
		double vx = coord(c, 0)-coord(a, 0), vy = coord(c, 1)-coord(a, 1), vz = coord(c, 2)-coord(a, 2);
		n[0] = uy*vz-uz*vy;
		n[1] = uz*vx-ux*vz;
		// Cross product of the two edges from vertex i, with twice the triangle's area as length,
		// e.g. (0,0,1) for the unit right triangle.
		n[2] = ux*vy-uy*vx;
	}

	/**
	 * Coordinate j of a vertex, 0 beyond its dimension.
	 */
	private double coord(double[] a, int j) {
		// Missing coordinates read as zero, so a planar set in dimension 2 gets area vectors along
		// z.
		return j < m_dim ? a[j] : 0.;
	}

	/**
	 * Center of an element as the average of its vertices.
	 */
	private void elementCenter(int e, PdVector center) {
		int size = m_element[e].getSize();
		center.setConstant(0.);
		for (int k=0; k<size; k++) center.add(m_vertex[m_element[e].m_data[k]]);
		// An element without corners leaves the center at zero.
		if (size > 0) center.multScalar(1./size);
	}

	/**
	 * Relative position of coordinate j of a point within the bounds, in [0,1].
	 */
	private static float fraction(PdVector p, PdVector[] bounds, int j) {
		double diff = bounds[1].m_data[j]-bounds[0].m_data[j];
		// A flat extent counts as 1 to avoid dividing by zero, and results are clamped to [0,1].
		// Example: bounds 2..6 and coordinate 3 give 0.25.
		if (diff < 1.e-10) diff = 1.;
		return (float)Math.max(0., Math.min(1., (p.m_data[j]-bounds[0].m_data[j])/diff));
	}

	/**
	 * Key of an undirected edge.
	 */
	private static Long edgeKey(int a, int b) {
		// Smaller index in the high 32 bits, larger in the low, so (7,3) and (3,7) give the same
		// key. Indices must be non-negative, since a negative larger index would sign-extend over
		// the high half.
		return Long.valueOf(((long)Math.min(a, b) << 32) | Math.max(a, b));
	}

	/**
	 * Replace missing entries of a color array by a default.
	 */
	private static Color[] fill(Color[] color, Color def) {
		// A null array passes through as null.
		for (int i=0; color!=null && i<color.length; i++)
			if (color[i] == null) color[i] = def;
		return color;
	}

	/**
	 * Deep copy of element textures.
	 */
	private static PdVector[][] copyTextures(PdVector[][] texture) {
		if (texture == null) return null;
		PdVector[][] copy = new PdVector[texture.length][];
		for (int e=0; e<texture.length; e++)
			if (texture[e] != null) copy[e] = PdVector.copyNew(texture[e], texture[e].length);
		return copy;
	}
}
