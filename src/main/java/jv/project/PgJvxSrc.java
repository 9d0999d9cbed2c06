/*
 * Stores a complete mesh in parallel arrays kept at the length of their counts: vertices, elements
 * and polygons, optional colors, normals, textures and neighbours, vector fields, label
 * attributes, display flags, and global sizes and colors. setNum* and the assure methods resize
 * these arrays through the realloc helpers. They keep existing entries and fill new ones with zero
 * vectors, fresh index vectors or the matching global color. Removal builds a map from old to new
 * indices, compacts every parallel array with it and renumbers the index vectors that refer to the
 * removed kind. paint sends base state, display flags by state code and polygons to any renderer,
 * and also copies all other data when the renderer is itself a PgJvxSrc.
 */
package jv.project;

import java.awt.Color;
import java.util.Arrays;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Geometry holding everything a geometry can carry: vertices, elements and
 * polygons with their colors, normals, textures and tags, vector fields,
 * display flags and global sizes and colors. It serves as exchange format
 * between geometries and as source that paints itself into a renderer.
 * <p>
 * All vertex based arrays have the length of the number of vertices, all
 * element based arrays that of the number of elements, and all polygon based
 * arrays that of the number of polygons. Optional arrays (colors, normals,
 * textures, neighbours) are null if missing; setNum* keeps existing entries.
 * <p>
 * Type codes used by the viewer: 30 point set, 31 polygon, 32 polygon set,
 * 33 element set.
 */
public class PgJvxSrc extends PgGeometry {

	/** Elements may have at most this many corners, corners added by clipping included. */
	private static final int MAX_DIM_OF_ELEMENTS = 64;
	/** Number of label attribute sets: vertex, edge, polygon, element, vector, name, title. */
	private static final int NUM_LABEL_TYPES = 7;

	/** Dimension of the ambient space, i.e. number of coordinates of each vertex. */
	public int m_dim;
	/** Number of vertices. */
	public int m_numVertices;
	/** Length of the vertex based arrays. */
	protected int m_maxNumVertices;
	/** Vertex coordinates. */
	public PdVector[] m_vertex;
	/** Vertex normals, or null. */
	public PdVector[] m_vertexNormal;
	/** Vertex colors, or null. */
	public Color[] m_vertexColor;
	/** Texture coordinates of vertices, or null. */
	public PdVector[] m_vertexTexture;
	/** Individual vertex sizes, one entry per vertex, or null. */
	public PdVector m_vertexSize;

	/** Number of elements. */
	public int m_numElements;
	/** Length of the element based arrays. */
	protected int m_maxNumElements;
	/** Largest number of corners of an element a renderer has to handle. */
	protected int m_maxDimOfElements;
	/** Elements as lists of vertex indices. */
	public PiVector[] m_element;
	/** Element colors, or null. */
	public Color[] m_elementColor;
	/** Element back side colors, or null. */
	public Color[] m_elementBackColor;
	/** Element normals, or null. */
	public PdVector[] m_elementNormal;
	/** Texture coordinates of each corner of each element, or null. */
	public PdVector[][] m_elementTexture;
	/** Neighbour element across each side of an element, -1 at boundary, or null. */
	public PiVector[] m_neighbour;

	/** Number of polygons. */
	public int m_numPolygons;
	/** Polygons as lists of vertex indices. */
	public PiVector[] m_polygon;
	/** Polygon colors, or null. */
	public Color[] m_polygonColor;
	/** Polygon normals, or null. */
	public PdVector[] m_polygonNormal;

	/** Number of vector fields. */
	public int m_numVectorFields;
	/** Vectors of each field, one per vertex or one per element. */
	public PdVector[][] m_vector;
	/** Individual vector colors of each field, or null entries. */
	public Color[][] m_vectorColor;
	/** Flag per field: vectors sit at elements instead of vertices. */
	public boolean[] m_vectorIsElementBased;
	/** Flag per field: show the field. */
	public boolean[] m_bShowVectorField;
	/** Flag per field: draw arrow tips. */
	public boolean[] m_bShowVectorArrow;
	/** Flag per field: use individual vector colors. */
	public boolean[] m_bShowVectorColors;
	/** Color per field. */
	public Color[] m_globalVectorColor;
	/** Length factor per field. */
	public double[] m_globalVectorLength;
	/** Line size per field. */
	public double[] m_globalVectorSize;

	/** Dimension of texture coordinates, 2 or 3. */
	public int m_dimOfTextures;
	/** Texture filter, 0 none. */
	public int m_filterType;
	/** Texture blending mode, 0 replace, 1 blend. */
	public int m_blendingMode;
	/** Label attributes per label type: x and y offset, horizontal and vertical anchor, font. */
	public PiVector[] m_labelAttribute;
	/** Center of the vertices, computed by getCenter. */
	public PdVector m_center;

	/** Number of vertices of new elements. */
	private int m_dimOfElements;
	/** Number of vertices of new polygons. */
	private int m_dimOfPolygons;

	// Display flags, named after what they show; see setState for their state codes.
	public boolean m_bShowVertices;
	public boolean m_bShowTaggedVertices;
	public boolean m_bShowVertexNormals;
	public boolean m_bShowVertexNormalArrow;
	public boolean m_bShowVertexColors;
	public boolean m_bShowVertexLabels;
	public boolean m_bShowVertexSizes;
	public boolean m_bShowVertexTexture;
	public boolean m_bShowVertexOutline;
	public boolean m_bShowEdges;
	public boolean m_bShowTaggedEdges;
	public boolean m_bShowEdgeColors;
	public boolean m_bShowEdgeColorFromElements;
	public boolean m_bShowEdgeLabels;
	public boolean m_bShowElements;
	public boolean m_bShowTaggedElements;
	public boolean m_bShowElementColors;
	public boolean m_bShowElementBackColor;
	public boolean m_bShowElementBackColors;
	public boolean m_bShowElementNormals;
	public boolean m_bShowElementNormalArrow;
	public boolean m_bShowElementLabels;
	public boolean m_bShowElementTexture;
	public boolean m_bShowBoundaries;
	public boolean m_bShowTaggedBoundaries;
	public boolean m_bShowPolygons;
	public boolean m_bShowTaggedPolygons;
	public boolean m_bShowPolygonColors;
	public boolean m_bShowPolygonNormals;
	public boolean m_bShowPolygonNormalArrow;
	public boolean m_bShowPolygonLabels;
	public boolean m_bShowPolygonStartArrow;
	public boolean m_bShowPolygonEndArrow;
	public boolean m_bShowBackface;
	public boolean m_bShowSilhouette;
	public boolean m_bShowIndices;
	public boolean m_bDefaultLabelEnabled;
	public boolean m_bShowBndBox;
	public boolean m_bShowCenter;
	public boolean m_bShowName;
	public boolean m_bShowTitle;
	/**
	 * Smooth lighting, smooth element colors and induced element colors have public show and query
	 * methods. Depth cue is reachable only through state code 150 in setState and getState.
	 */
	private boolean m_bShowSmoothLighting;
	private boolean m_bShowSmoothElementColors;
	private boolean m_bInduceElementFromVertexColors;
	private boolean m_bIgnoreDepthcue;

	// Global sizes (vertex radius and line widths in pixels, normal lengths as factors) and colors.
	public double m_globalVertexSize;
	public Color m_globalVertexColor;
	public Color m_globalVertexTagColor;
	public double m_globalVertexNormalSize;
	public double m_globalVertexNormalLength;
	public Color m_globalVertexNormalColor;
	public double m_globalEdgeSize;
	public Color m_globalEdgeColor;
	public Color m_globalEdgeTagColor;
	public Color m_globalElementColor;
	public Color m_globalElementBackColor;
	public Color m_globalElementTagColor;
	public double m_globalElementNormalSize;
	public double m_globalElementNormalLength;
	public Color m_globalElementNormalColor;
	public double m_globalBndSize;
	public Color m_globalBndColor;
	public double m_globalPolygonSize;
	public Color m_globalPolygonColor;
	public Color m_globalPolygonTagColor;
	public double m_globalPolygonNormalSize;
	/**
	 * Private, unlike the other polygon normal settings, and read and written through
	 * getGlobalPolygonNormalLength and its setter; the color below works the same way.
	 */
	private double m_globalPolygonNormalLength;
	private Color m_globalPolygonNormalColor;

	/** Create an empty geometry in 3-space. */
	public PgJvxSrc() {
		this(3);
	}

	/**
	 * Create an empty geometry.
	 * @param dim dimension of the ambient space.
	 */
	public PgJvxSrc(int dim) {
		super(dim);
		m_dim = dim;
		// Set before reset, because reset leaves it untouched. setDimOfElements may raise it
		// later, and nothing lowers it.
		m_maxDimOfElements = MAX_DIM_OF_ELEMENTS;
		// reset runs for every class, so subclass constructors find all arrays allocated before
		// they call their own init.
		reset();
		// Subclasses call init themselves once their own fields exist.
		if (getClass() == PgJvxSrc.class) init();
	}

	/** Remove all data and restore default flags, sizes and colors. */
	public void init() {
		super.init();
		// super.init has already reset the base fields. reset then empties every array and
		// restores the defaults below, so init discards all data.
		reset();
	}

	/** Empty all arrays and set the default transformation and display settings. */
	private void reset() {
		// Repeats the base defaults because reset also runs from the constructor, where init is
		// skipped for subclasses.
		m_modelMatrix = m_ambientMatrix = m_ambientInvMatrix = null;
		// Euclidean space of the vertex dimension: R4 and R5 for 4 and 5, else R3.
		m_ambientSpace = m_dim == 4 ? 6 : (m_dim == 5 ? 9 : 3);
		m_ambientProj = 0;
		m_numVertices = m_maxNumVertices = 0;
		// Required arrays start empty rather than null, so loops over them need no null check.
		// Optional arrays start null and are created by the assure methods.
		m_vertex = new PdVector[0];
		m_vertexNormal = m_vertexTexture = null;
		m_vertexColor = null;
		m_vertexSize = null;
		m_numElements = m_maxNumElements = 0;
		m_element = new PiVector[0];
		m_elementColor = m_elementBackColor = null;
		m_elementNormal = null;
		m_elementTexture = null;
		m_neighbour = null;
		m_numPolygons = 0;
		m_polygon = new PiVector[0];
		m_polygonColor = null;
		m_polygonNormal = null;
		m_numVectorFields = 0;
		// The vector field arrays run in parallel, one entry per field, and setNumVectorFields
		// resizes all of them together.
		m_vector = new PdVector[0][];
		m_vectorColor = new Color[0][];
		m_vectorIsElementBased = new boolean[0];
		m_bShowVectorField = new boolean[0];
		m_bShowVectorArrow = new boolean[0];
		m_bShowVectorColors = new boolean[0];
		m_globalVectorColor = new Color[0];
		m_globalVectorLength = new double[0];
		m_globalVectorSize = new double[0];
		// New elements are triangles and new polygons have two vertices until setDimOfElements or
		// setDimOfPolygons changes that.
		m_dimOfElements = 3;
		m_dimOfPolygons = 2;
		m_dimOfTextures = 2;
		m_filterType = 0;
		m_blendingMode = 0;
		// Allocated with m_dim entries; getCenter and setDimOfVertices keep it at that size.
		m_center = new PdVector(m_dim);
		m_labelAttribute = new PiVector[NUM_LABEL_TYPES];
		for (int i=0; i<NUM_LABEL_TYPES; i++) {
			// Element labels are centered, name and title use the header fonts.
			m_labelAttribute[i] = new PiVector(5);
			// Entries 0 to 4 hold x offset, y offset, horizontal anchor, vertical anchor and font,
			// so index 3, the element labels, gets both anchors set to 1.
			if (i == 3) {
				m_labelAttribute[i].setEntry(2, 1);
				m_labelAttribute[i].setEntry(3, 1);
			}
		}
		// Index 5 is the name and index 6 the title; only their font entry is set here.
		m_labelAttribute[5].setEntry(4, 4);
		m_labelAttribute[6].setEntry(4, 3);

		// A plain surface draws shaded with edges; vertices show only when asked for.
		m_bShowVertices = false;
		m_bShowTaggedVertices = true;
		m_bShowVertexNormals = m_bShowVertexNormalArrow = false;
		m_bShowVertexColors = m_bShowVertexLabels = m_bShowVertexSizes = m_bShowVertexTexture = false;
		m_bShowVertexOutline = true;
		m_bShowEdges = true;
		m_bShowTaggedEdges = true;
		m_bShowEdgeColors = m_bShowEdgeColorFromElements = m_bShowEdgeLabels = false;
		m_bShowElements = true;
		m_bShowTaggedElements = true;
		m_bShowElementColors = m_bShowElementBackColor = m_bShowElementBackColors = false;
		m_bShowElementNormals = m_bShowElementNormalArrow = m_bShowElementLabels = m_bShowElementTexture = false;
		m_bShowBoundaries = false;
		m_bShowTaggedBoundaries = true;
		m_bShowPolygons = true;
		m_bShowTaggedPolygons = true;
		m_bShowPolygonColors = m_bShowPolygonNormals = m_bShowPolygonNormalArrow = m_bShowPolygonLabels = false;
		m_bShowPolygonStartArrow = m_bShowPolygonEndArrow = false;
		m_bShowBackface = true;
		m_bShowSilhouette = false;
		m_bShowIndices = false;
		m_bDefaultLabelEnabled = true;
		m_bShowBndBox = m_bShowCenter = m_bShowName = m_bShowTitle = false;
		m_bShowSmoothLighting = m_bShowSmoothElementColors = m_bInduceElementFromVertexColors = false;
		m_bIgnoreDepthcue = false;

		m_globalVertexSize = 3.;
		m_globalVertexColor = Color.blue;
		m_globalVertexTagColor = Color.red;
		m_globalVertexNormalSize = 1.;
		m_globalVertexNormalLength = 1.;
		m_globalVertexNormalColor = Color.red;
		m_globalEdgeSize = 1.;
		m_globalEdgeColor = Color.black;
		m_globalEdgeTagColor = Color.red;
		m_globalElementColor = Color.yellow;
		m_globalElementBackColor = Color.lightGray;
		m_globalElementTagColor = Color.red;
		m_globalElementNormalSize = 1.;
		m_globalElementNormalLength = 1.;
		m_globalElementNormalColor = Color.red;
		m_globalBndSize = 2.;
		m_globalBndColor = Color.magenta;
		m_globalPolygonSize = 1.;
		m_globalPolygonColor = Color.black;
		m_globalPolygonTagColor = Color.red;
		m_globalPolygonNormalSize = 1.;
		m_globalPolygonNormalLength = 1.;
		m_globalPolygonNormalColor = Color.red;
	}

	// ------------------------------------------------------------------
	// Type, dimensions and counts.
	// ------------------------------------------------------------------

	/** Get the number of coordinates of each vertex. */
	public int getDimOfVertices() {
		return m_dim;
	}

	/**
	 * Set the dimension of the ambient space. Vertices, normals, vector fields
	 * and the center are resized, keeping their leading coordinates.
	 */
	public void setDimOfVertices(int dim) {
		// m_dim changes first, so later setNumVertices and assure calls create vectors of the new
		// size. Texture coordinates keep m_dimOfTextures and are not resized.
		m_dim = dim;
		resize(m_vertex, dim);
		resize(m_vertexNormal, dim);
		resize(m_elementNormal, dim);
		resize(m_polygonNormal, dim);
		// Element based fields are resized too, since a vector has m_dim coordinates whether it
		// sits at a vertex or an element.
		for (int i=0; i<m_numVectorFields; i++) resize(m_vector[i], dim);
		m_center.setSize(dim);
	}

	/** Set the number of vertices of elements created by setNumElements. */
	public void setDimOfElements(int dim) {
		m_dimOfElements = dim;
		// The maximum only grows. Setting 3 after 8 leaves it at 8, or at the initial 64 if that
		// is larger, so a renderer stays ready for the largest element seen.
		if (dim > m_maxDimOfElements) m_maxDimOfElements = dim;
	}

	/** Set the number of vertices of polygons created by setNumPolygons. */
	public void setDimOfPolygons(int dim) {
		// Existing polygons keep their size; only polygons created later by setNumPolygons use it.
		m_dimOfPolygons = dim;
	}

	/** Get the number of vertices. */
	public int getNumVertices() {
		return m_numVertices;
	}

	/** Set the number of vertices; existing vertices and their data are kept. */
	public void setNumVertices(int num) {
		// Arrays are reallocated only when num differs from their current length. For example,
		// going from 10 to 12 vertices keeps the 10 and adds 2 zero vertices.
		if (num != m_maxNumVertices) setMaxNumVertices(num);
		// Set after the resize, because setMaxNumVertices clips m_numVertices only when shrinking.
		m_numVertices = num;
	}

	/**
	 * Resize all vertex based arrays, including vertex based vector fields.
	 * New vertices are zero, new colors are the global vertex color.
	 */
	protected void setMaxNumVertices(int num) {
		m_maxNumVertices = num;
		// Clipped before the arrays shrink, so the count never exceeds the array length.
		if (m_numVertices > num) m_numVertices = num;
		m_vertex = realloc(m_vertex, num, m_dim);
		// Optional arrays follow only when present; missing ones stay null instead of being
		// created.
		if (m_vertexNormal != null) m_vertexNormal = realloc(m_vertexNormal, num, m_dim);
		if (m_vertexTexture != null) m_vertexTexture = realloc(m_vertexTexture, num, m_dimOfTextures);
		// New vertex colors take the global vertex color as it is at this call; later changes of
		// that color do not reach them.
		if (m_vertexColor != null) m_vertexColor = realloc(m_vertexColor, num, m_globalVertexColor);
		if (m_vertexSize != null) m_vertexSize.setSize(num);
		// Element based fields are left to setNumElements.
		for (int i=0; i<m_numVectorFields; i++)
			if (!m_vectorIsElementBased[i]) setNumVectors(i, num, 0);
	}

	/** Get the number of elements. */
	public int getNumElements() {
		return m_numElements;
	}

	/**
	 * Set the number of elements; existing elements and their data are kept,
	 * new elements have the size given by setDimOfElements.
	 */
	public void setNumElements(int num) {
		// Element arrays are reallocated only when num differs from the allocated length, which
		// m_maxNumElements records.
		if (num != m_maxNumElements) {
			m_element = realloc(m_element, num, m_dimOfElements);
			if (m_elementColor != null) m_elementColor = realloc(m_elementColor, num, m_globalElementColor);
			if (m_elementBackColor != null) m_elementBackColor = realloc(m_elementBackColor, num, m_globalElementBackColor);
			// Rows for new elements are null here and are filled by assureElementTextures below.
			if (m_elementTexture != null) m_elementTexture = Arrays.copyOf(m_elementTexture, num);
			// New neighbour vectors get m_dimOfElements entries, one per side of a new element.
			if (m_neighbour != null) m_neighbour = realloc(m_neighbour, num, m_dimOfElements);
			m_maxNumElements = num;
		}
		// Must be set before the assure calls, which size their arrays by m_numElements; with the
		// old count they would keep the old length.
		m_numElements = num;
		// Through assure*, so subclasses can follow with their own arrays.
		if (m_elementNormal != null) assureElementNormals();
		if (m_elementTexture != null) assureElementTextures();
		// Element based fields are refit to the new count, and passing 1 keeps them marked element
		// based.
		for (int i=0; i<m_numVectorFields; i++)
			if (m_vectorIsElementBased[i]) setNumVectors(i, num, 1);
	}

	/** Get the number of polygons. */
	public int getNumPolygons() {
		return m_numPolygons;
	}

	/**
	 * Set the number of polygons; existing polygons and their data are kept,
	 * new polygons have the size given by setDimOfPolygons.
	 */
	public void setNumPolygons(int num) {
		// Reallocated on every call, since polygons keep no separate allocated length; an
		// unchanged num just copies the arrays.
		m_polygon = realloc(m_polygon, num, m_dimOfPolygons);
		if (m_polygonColor != null) m_polygonColor = realloc(m_polygonColor, num, m_globalPolygonColor);
		if (m_polygonNormal != null) m_polygonNormal = realloc(m_polygonNormal, num, m_dim);
		m_numPolygons = num;
	}

	// ------------------------------------------------------------------
	// Optional arrays.
	// ------------------------------------------------------------------

	/** Allocate vertex colors if missing, filled with the global vertex color. */
	public void assureVertexColors() {
		// A length mismatch in either direction refits the array. With 3 colors and 5 vertices the
		// 3 stay and 2 get the global vertex color; with 5 colors and 3 vertices the last 2 are
		// dropped.
		if (m_vertexColor == null || m_vertexColor.length != m_numVertices)
			m_vertexColor = realloc(m_vertexColor, m_numVertices, m_globalVertexColor);
	}

	/** Allocate vertex normals if missing. */
	public void assureVertexNormals() {
		// realloc also resizes kept normals whose size differs from m_dim.
		if (m_vertexNormal == null || m_vertexNormal.length != m_numVertices)
			m_vertexNormal = realloc(m_vertexNormal, m_numVertices, m_dim);
	}

	/** Allocate vertex texture coordinates if missing. */
	public void assureVertexTextures() {
		if (m_vertexTexture == null || m_vertexTexture.length != m_numVertices)
			m_vertexTexture = realloc(m_vertexTexture, m_numVertices, m_dimOfTextures);
	}

	/** Allocate element colors if missing, filled with the global element color. */
	public void assureElementColors() {
		if (m_elementColor == null || m_elementColor.length != m_numElements)
			m_elementColor = realloc(m_elementColor, m_numElements, m_globalElementColor);
	}

	/** Allocate element normals if missing. */
	public void assureElementNormals() {
		if (m_elementNormal == null || m_elementNormal.length != m_numElements)
			m_elementNormal = realloc(m_elementNormal, m_numElements, m_dim);
	}

	/** Allocate texture coordinates for every corner of every element if missing. */
	public void assureElementTextures() {
		if (m_elementTexture == null || m_elementTexture.length != m_numElements)
			m_elementTexture = m_elementTexture == null ? new PdVector[m_numElements][]
				: Arrays.copyOf(m_elementTexture, m_numElements);
		// Each row matches the corner count of its element, so a triangle gets 3 texture vectors
		// and a quadrilateral 4. Rows are refit after an element's size changes. Every
		// m_element[i] below m_numElements must be non-null.
		for (int i=0; i<m_numElements; i++) {
			int size = m_element[i].getSize();
			if (m_elementTexture[i] == null || m_elementTexture[i].length != size)
				m_elementTexture[i] = realloc(m_elementTexture[i], size, m_dimOfTextures);
		}
	}

	/** Allocate polygon colors if missing, filled with the global polygon color. */
	public void assurePolygonColors() {
		if (m_polygonColor == null || m_polygonColor.length != m_numPolygons)
			m_polygonColor = realloc(m_polygonColor, m_numPolygons, m_globalPolygonColor);
	}

	/** Allocate polygon normals if missing. */
	public void assurePolygonNormals() {
		if (m_polygonNormal == null || m_polygonNormal.length != m_numPolygons)
			m_polygonNormal = realloc(m_polygonNormal, m_numPolygons, m_dim);
	}

	/** Get the elements, the array may be longer than the number of elements in subclasses. */
	public PiVector[] getElements() {
		// Returned directly, so changing its entries changes this geometry.
		return m_element;
	}

	/** Get the element textures, or null. */
	public PdVector[][] getElementTextures() {
		return m_elementTexture;
	}

	/** Get the polygons. */
	public PiVector[] getPolygons() {
		return m_polygon;
	}

	/**
	 * Copy the first getNumPolygons() polygons of the given array, or all if
	 * it is shorter. Null removes all polygons.
	 */
	public void setPolygons(PiVector[] polygons) {
		// Polygon colors and normals, if present, shrink to length zero rather than becoming null.
		if (polygons == null) {
			setNumPolygons(0);
			return;
		}
		// The count only ever shrinks here. With 5 polygons, an array of 3 reduces the count to 3,
		// while an array of 7 copies the first 5 and ignores the rest.
		if (polygons.length < m_numPolygons) setNumPolygons(polygons.length);
		// copyItem adapts each stored polygon's size and tags to the given one.
		for (int i=0; i<m_numPolygons; i++) copyItem(polygons[i], m_polygon[i]);
	}

	/** Get the polygon colors, or null. */
	public Color[] getPolygonColors() {
		return m_polygonColor;
	}

	/** Copy the polygon colors; null removes them. */
	public void setPolygonColors(Color[] colors) {
		if (colors == null) {
			m_polygonColor = null;
			return;
		}
		assurePolygonColors();
		// Entries beyond the given array keep their previous or global color, so 3 colors for 5
		// polygons replace only the first 3.
		System.arraycopy(colors, 0, m_polygonColor, 0, Math.min(colors.length, m_numPolygons));
	}

	/** Get the polygon normals, or null. */
	public PdVector[] getPolygonNormals() {
		return m_polygonNormal;
	}

	/** Copy the polygon normals; null removes them. */
	public void setPolygonNormals(PdVector[] normals) {
		if (normals == null) {
			m_polygonNormal = null;
			return;
		}
		assurePolygonNormals();
		// Normals beyond the given array keep their previous values.
		for (int i=0; i<Math.min(normals.length, m_numPolygons); i++) m_polygonNormal[i].copyArray(normals[i]);
	}

	// ------------------------------------------------------------------
	// Single vertices, elements and polygons.
	// ------------------------------------------------------------------

	/** Get a vertex, not a copy. */
	public PdVector getVertex(int ind) {
		// No range check, unlike setVertex; an index past the array length throws.
		return m_vertex[ind];
	}

	/** Copy the coordinates of a vertex; name and tags of the vertex stay. */
	public boolean setVertex(int ind, PdVector vertex) {
		if (ind < 0 || ind >= m_numVertices) {
			PsDebug.error("index="+ind+" out of range", this);
			return false;
		}
		m_vertex[ind].copyArray(vertex);
		return true;
	}

	/** Append a copy of a vertex and return its index. */
	public int addVertex(PdVector vertex) {
		int ind = m_numVertices;
		// Every call resizes all vertex based arrays by one. For many vertices, one setNumVertices
		// call followed by setVertex avoids a copy per addition.
		setNumVertices(ind+1);
		m_vertex[ind].copyArray(vertex);
		return ind;
	}

	/**
	 * Remove a vertex with all elements and polygons using it.
	 * @return new index of every old vertex, -1 for the removed one; null if out of range.
	 */
	public int[] removeVertex(int ind) {
		if (ind < 0 || ind >= m_numVertices) {
			PsDebug.error("index="+ind+" out of range", this);
			return null;
		}
		// Example: with 4 vertices, removing vertex 1 gives the map {0,-1,1,2}.
		int[] map = removalMap(m_numVertices, ind);
		// Elements and polygons are dropped first, while their indices still use the old vertex
		// numbering that elementMap reads. With the map above, (0,1,2) is dropped and (0,2,3) is
		// kept.
		keepElements(elementMap(m_element, m_numElements, map));
		keepPolygons(elementMap(m_polygon, m_numPolygons, map));
		int num = m_numVertices-1;
		// Every vertex based array, including the vertex based vector fields below, is compacted
		// with the same map, so entries stay aligned.
		m_vertex = (PdVector[])compact(m_vertex, map, num);
		m_vertexNormal = (PdVector[])compact(m_vertexNormal, map, num);
		m_vertexTexture = (PdVector[])compact(m_vertexTexture, map, num);
		m_vertexColor = (Color[])compact(m_vertexColor, map, num);
		// The sizes sit in one PdVector, not an object array, so compact cannot be used and the
		// kept values are moved by hand.
		if (m_vertexSize != null) {
			PdVector size = new PdVector(num);
			for (int i=0; i<map.length; i++) if (map[i] >= 0) size.m_data[map[i]] = m_vertexSize.m_data[i];
			m_vertexSize = size;
		}
		for (int f=0; f<m_numVectorFields; f++) {
			if (m_vectorIsElementBased[f]) continue;
			m_vector[f] = (PdVector[])compact(m_vector[f], map, num);
			m_vectorColor[f] = (Color[])compact(m_vectorColor[f], map, num);
		}
		// Count and allocated length stay equal, so a later setNumVertices reallocates from here.
		m_numVertices = m_maxNumVertices = num;
		// Renumbered last, once the surviving elements are known: the kept (0,2,3) becomes
		// (0,1,2).
		for (int i=0; i<m_numElements; i++) renumber(m_element[i], map);
		for (int i=0; i<m_numPolygons; i++) renumber(m_polygon[i], map);
		return map;
	}

	/** Get an element, not a copy. */
	public PiVector getElement(int ind) {
		// No range check, unlike setElement.
		return m_element[ind];
	}

	/** Copy the vertex indices of an element, its size follows the given one. */
	public boolean setElement(int ind, PiVector element) {
		if (ind < 0 || ind >= m_numElements) {
			PsDebug.error("index="+ind+" out of range", this);
			return false;
		}
		// The size follows the given element, so a triangle slot can take a quadrilateral. Element
		// textures, if present, match the new size only after assureElementTextures.
		m_element[ind].setSize(element.getSize());
		m_element[ind].copyArray(element);
		return true;
	}

	/** Append a copy of an element and return its index. */
	public int addElement(PiVector element) {
		int ind = m_numElements;
		// setNumElements also grows element based fields, normals and textures; setElement then
		// copies the indices into the new slot.
		setNumElements(ind+1);
		setElement(ind, element);
		return ind;
	}

	/**
	 * Remove an element with its data; neighbour references to it become -1.
	 * @return new index of every old element, -1 for the removed one; null if out of range.
	 */
	public int[] removeElement(int ind) {
		if (ind < 0 || ind >= m_numElements) {
			PsDebug.error("index="+ind+" out of range", this);
			return null;
		}
		// Example: with 5 elements, removing element 2 gives {0,1,-1,2,3}.
		int[] map = removalMap(m_numElements, ind);
		// keepElements drops the element with all its data and renumbers neighbour entries, so a
		// neighbour equal to ind becomes -1 and higher indices shift down by one.
		keepElements(map);
		return map;
	}

	/** Get a polygon, not a copy. */
	public PiVector getPolygon(int ind) {
		return m_polygon[ind];
	}

	/** Copy the vertex indices of a polygon, its size follows the given one. */
	public boolean setPolygon(int ind, PiVector polygon) {
		if (ind < 0 || ind >= m_numPolygons) {
			PsDebug.error("index="+ind+" out of range", this);
			return false;
		}
		m_polygon[ind].setSize(polygon.getSize());
		m_polygon[ind].copyArray(polygon);
		return true;
	}

	/** Append a copy of a polygon and return its index. */
	public int addPolygon(PiVector polygon) {
		int ind = m_numPolygons;
		setNumPolygons(ind+1);
		setPolygon(ind, polygon);
		return ind;
	}

	/**
	 * Remove a polygon with its data.
	 * @return new index of every old polygon, -1 for the removed one; null if out of range.
	 */
	public int[] removePolygon(int ind) {
		if (ind < 0 || ind >= m_numPolygons) {
			PsDebug.error("index="+ind+" out of range", this);
			return null;
		}
		// Polygons carry no neighbours, so only their own arrays are compacted.
		int[] map = removalMap(m_numPolygons, ind);
		keepPolygons(map);
		return map;
	}

	/** Set a tag of a vertex. */
	public void setTagVertex(int ind, int tag) {
		// No range check. Tags live on the stored vectors, so they move with their item when
		// others are removed.
		m_vertex[ind].setTag(tag);
	}

	/** Clear a tag of a vertex. */
	public void clearTagVertex(int ind, int tag) {
		m_vertex[ind].clearTag(tag);
	}

	/** Set a tag of an element. */
	public void setTagElement(int ind, int tag) {
		m_element[ind].setTag(tag);
	}

	/** Clear a tag of an element. */
	public void clearTagElement(int ind, int tag) {
		m_element[ind].clearTag(tag);
	}

	/** Set a tag of a polygon. */
	public void setTagPolygon(int ind, int tag) {
		m_polygon[ind].setTag(tag);
	}

	/** Clear a tag of a polygon. */
	public void clearTagPolygon(int ind, int tag) {
		m_polygon[ind].clearTag(tag);
	}

	// ------------------------------------------------------------------
	// Vector fields.
	// ------------------------------------------------------------------

	/** Get the number of vector fields. */
	public int getNumVectorFields() {
		return m_numVectorFields;
	}

	/**
	 * Set the number of vector fields. New fields are vertex based, hidden,
	 * and hold one zero vector per vertex.
	 */
	public void setNumVectorFields(int num) {
		// Arrays.copyOf truncates when shrinking and pads with null, false or zero when growing,
		// so only the loop below has to fill new fields.
		int old = m_numVectorFields;
		m_vector = Arrays.copyOf(m_vector, num);
		m_vectorColor = Arrays.copyOf(m_vectorColor, num);
		m_vectorIsElementBased = Arrays.copyOf(m_vectorIsElementBased, num);
		m_bShowVectorField = Arrays.copyOf(m_bShowVectorField, num);
		m_bShowVectorArrow = Arrays.copyOf(m_bShowVectorArrow, num);
		m_bShowVectorColors = Arrays.copyOf(m_bShowVectorColors, num);
		m_globalVectorColor = Arrays.copyOf(m_globalVectorColor, num);
		m_globalVectorLength = Arrays.copyOf(m_globalVectorLength, num);
		m_globalVectorSize = Arrays.copyOf(m_globalVectorSize, num);
		m_numVectorFields = num;
		// New fields get arrows, green, length and size 1, no individual colors, and one zero
		// vector per vertex; existing fields are untouched.
		for (int i=old; i<num; i++) {
			m_bShowVectorArrow[i] = true;
			m_globalVectorColor[i] = Color.green;
			m_globalVectorLength[i] = 1.;
			m_globalVectorSize[i] = 1.;
			setNumVectors(i, m_numVertices, 0);
		}
	}

	/**
	 * Set the number of vectors of a field, keeping existing vectors.
	 * @param field index of the vector field.
	 * @param num number of vectors.
	 * @param evInfo 0 if the vectors sit at vertices, 1 if at elements.
	 */
	public void setNumVectors(int field, int num, int evInfo) {
		// Any nonzero evInfo marks the field element based, and that flag decides whether later
		// vertex or element resizes refit it.
		m_vectorIsElementBased[field] = evInfo != 0;
		m_vector[field] = realloc(m_vector[field], num, m_dim);
		// Individual colors are refit only if present, new ones taking the field's color.
		if (m_vectorColor[field] != null)
			m_vectorColor[field] = realloc(m_vectorColor[field], num, m_globalVectorColor[field]);
	}

	/** Copy vectors into a field, which takes the length of the given array. */
	public void setVectors(int field, PdVector[] vectors) {
		// The field keeps its vertex or element basis. The caller gives one vector per vertex or
		// element so later resizes stay consistent.
		setNumVectors(field, vectors.length, m_vectorIsElementBased[field] ? 1 : 0);
		for (int i=0; i<vectors.length; i++) m_vector[field][i].copyArray(vectors[i]);
	}

	/** Show or hide a vector field. */
	public void showVectorField(int field, boolean show) {
		m_bShowVectorField[field] = show;
	}

	// ------------------------------------------------------------------
	// Global sizes and colors.
	// ------------------------------------------------------------------

	/** Set the radius of vertices in pixels. */
	public void setGlobalVertexSize(int size) {
		// The int is stored in a double field, which paintData copies directly.
		m_globalVertexSize = size;
	}

	/** Set the color of vertices. */
	public void setGlobalVertexColor(Color color) {
		m_globalVertexColor = color;
	}

	/** Set the width of edges. */
	public void setGlobalEdgeSize(double size) {
		m_globalEdgeSize = size;
	}

	/** Set the color of edges. */
	public void setGlobalEdgeColor(Color color) {
		m_globalEdgeColor = color;
	}

	/** Set the color of elements. */
	public void setGlobalElementColor(Color color) {
		m_globalElementColor = color;
	}

	/** Get the width of polygons. */
	public double getGlobalPolygonSize() {
		return m_globalPolygonSize;
	}

	/** Set the width of polygons. */
	public void setGlobalPolygonSize(double size) {
		m_globalPolygonSize = size;
	}

	/** Get the color of polygons. */
	public Color getGlobalPolygonColor() {
		return m_globalPolygonColor;
	}

	/** Set the color of polygons. */
	public void setGlobalPolygonColor(Color color) {
		m_globalPolygonColor = color;
	}

	/** Get the color of tagged polygons. */
	public Color getGlobalPolygonTagColor() {
		return m_globalPolygonTagColor;
	}

	/** Set the color of tagged polygons. */
	public void setGlobalPolygonTagColor(Color color) {
		m_globalPolygonTagColor = color;
	}

	/** Get the width of polygon normals. */
	public double getGlobalPolygonNormalSize() {
		return m_globalPolygonNormalSize;
	}

	/** Set the width of polygon normals. */
	public void setGlobalPolygonNormalSize(double size) {
		m_globalPolygonNormalSize = size;
	}

	/** Get the length factor of polygon normals. */
	public double getGlobalPolygonNormalLength() {
		return m_globalPolygonNormalLength;
	}

	/** Set the length factor of polygon normals. */
	public void setGlobalPolygonNormalLength(double length) {
		m_globalPolygonNormalLength = length;
	}

	/** Get the color of polygon normals. */
	public Color getGlobalPolygonNormalColor() {
		return m_globalPolygonNormalColor;
	}

	/** Set the color of polygon normals. */
	public void setGlobalPolygonNormalColor(Color color) {
		m_globalPolygonNormalColor = color;
	}

	// ------------------------------------------------------------------
	// Display flags.
	// ------------------------------------------------------------------

	/** Show vertices. */
	public void showVertices(boolean flag) { m_bShowVertices = flag; }
	/** Show edges of elements. */
	public void showEdges(boolean flag) { m_bShowEdges = flag; }
	/** Show labels of polygon edges. */
	public void showEdgeLabels(boolean flag) { m_bShowEdgeLabels = flag; }
	/** Show elements. */
	public void showElements(boolean flag) { m_bShowElements = flag; }
	/** Show polygons. */
	public void showPolygons(boolean flag) { m_bShowPolygons = flag; }
	/** Check whether polygons are shown. */
	public boolean isShowingPolygons() { return m_bShowPolygons; }
	/** Show individual polygon colors. */
	public void showPolygonColors(boolean flag) { m_bShowPolygonColors = flag; }
	/** Check whether individual polygon colors are shown. */
	public boolean isShowingPolygonColors() { return m_bShowPolygonColors; }
	/** Show polygon labels. */
	public void showPolygonLabels(boolean flag) { m_bShowPolygonLabels = flag; }
	/** Check whether polygon labels are shown. */
	public boolean isShowingPolygonLabels() { return m_bShowPolygonLabels; }
	/** Show an arrow at the start of polygons. */
	public void showPolygonStartArrow(boolean flag) { m_bShowPolygonStartArrow = flag; }
	/** Check whether an arrow is shown at the start of polygons. */
	public boolean isShowingPolygonStartArrow() { return m_bShowPolygonStartArrow; }
	/** Show an arrow at the end of polygons. */
	public void showPolygonEndArrow(boolean flag) { m_bShowPolygonEndArrow = flag; }
	/** Check whether an arrow is shown at the end of polygons. */
	public boolean isShowingPolygonEndArrow() { return m_bShowPolygonEndArrow; }
	/** Show back sides of elements. */
	public void showBackface(boolean flag) { m_bShowBackface = flag; }
	/** Check whether back sides of elements are shown. */
	public boolean isShowingBackface() { return m_bShowBackface; }
	/** Show the bounding box. */
	public void showBndBox(boolean flag) { m_bShowBndBox = flag; }
	/** Show indices of all items as labels. */
	public void showIndices(boolean flag) { m_bShowIndices = flag; }
	/** Label unnamed items with their index. */
	public void setDefaultLabelEnabled(boolean flag) { m_bDefaultLabelEnabled = flag; }
	/** Check whether the name is shown. */
	public boolean isShowingName() { return m_bShowName; }
	/** Check whether the title is shown. */
	public boolean isShowingTitle() { return m_bShowTitle; }
	/** Check whether vertex textures are shown. */
	public boolean isShowingVertexTexture() { return m_bShowVertexTexture; }
	/** Check whether element textures are shown. */
	public boolean isShowingElementTexture() { return m_bShowElementTexture; }
	/** Light with vertex normals (Gouraud shading). */
	public void showSmoothLighting(boolean flag) { m_bShowSmoothLighting = flag; }
	/** Check whether lighting uses vertex normals. */
	public boolean isShowingSmoothLighting() { return m_bShowSmoothLighting; }
	/** Interpolate colors smoothly inside elements. */
	public void showSmoothElementColors(boolean flag) { m_bShowSmoothElementColors = flag; }
	/** Check whether colors are interpolated inside elements. */
	public boolean isShowingSmoothElementColors() { return m_bShowSmoothElementColors; }
	/** Color elements from their vertex colors. */
	public void showElementFromVertexColors(boolean flag) { m_bInduceElementFromVertexColors = flag; }
	/** Check whether elements are colored from their vertex colors. */
	public boolean isShowingElementFromVertexColors() { return m_bInduceElementFromVertexColors; }

	/**
	 * Set a display flag by its state code, as a renderer receives it.
	 * Unknown codes go to the superclass.
	 */
	public void setState(int state, boolean flag) {
		// Codes not listed here reach PgGeometry.setState, which only logs a warning, so a new
		// flag needs a case here, in getState and in paint.
		switch (state) {
		case 50: m_bShowVertices = flag; break;
		case 51: m_bShowTaggedVertices = flag; break;
		case 52: m_bShowEdges = flag; break;
		case 53: m_bShowTaggedEdges = flag; break;
		case 54: m_bShowPolygons = flag; break;
		case 55: m_bShowTaggedPolygons = flag; break;
		case 56: m_bShowElements = flag; break;
		case 57: m_bShowTaggedElements = flag; break;
		case 58: m_bShowBoundaries = flag; break;
		case 59: m_bShowTaggedBoundaries = flag; break;
		case 60: m_bShowVertexNormals = flag; break;
		case 61: m_bShowVertexNormalArrow = flag; break;
		case 62: m_bShowElementNormals = flag; break;
		case 63: m_bShowElementNormalArrow = flag; break;
		case 64: m_bShowPolygonNormals = flag; break;
		case 65: m_bShowPolygonNormalArrow = flag; break;
		case 68: m_bShowBackface = flag; break;
		case 69: m_bShowBndBox = flag; break;
		case 70: m_bShowCenter = flag; break;
		case 71: m_bShowVertexTexture = flag; break;
		case 72: m_bShowElementTexture = flag; break;
		case 74: m_bShowVertexSizes = flag; break;
		case 80: m_bShowIndices = flag; break;
		case 81: m_bShowVertexLabels = flag; break;
		case 82: m_bShowPolygonLabels = flag; break;
		case 83: m_bShowEdgeLabels = flag; break;
		case 84: m_bShowElementLabels = flag; break;
		case 85: m_bDefaultLabelEnabled = flag; break;
		case 86: m_bShowName = flag; break;
		case 87: m_bShowTitle = flag; break;
		case 88: m_bShowSilhouette = flag; break;
		case 89: m_bShowPolygonStartArrow = flag; break;
		case 90: m_bShowPolygonEndArrow = flag; break;
		case 91: m_bShowVertexColors = flag; break;
		case 93: m_bShowPolygonColors = flag; break;
		case 94: m_bShowEdgeColors = flag; break;
		case 95: m_bShowEdgeColorFromElements = flag; break;
		case 96: m_bShowElementColors = flag; break;
		case 97: m_bShowVertexOutline = flag; break;
		case 99: m_bShowElementBackColor = flag; break;
		case 100: m_bShowElementBackColors = flag; break;
		case 101: m_bShowSmoothLighting = flag; break;
		case 102: m_bShowSmoothElementColors = flag; break;
		case 103: m_bInduceElementFromVertexColors = flag; break;
		case 104: break; // Neighbours are valid if m_neighbour is set, nothing to store.
		case 150: m_bIgnoreDepthcue = flag; break;
		default: super.setState(state, flag);
		}
	}

	/** Get a display flag by its state code, false for unknown codes. */
	public boolean getState(int state) {
		// Mirrors setState code for code, but unknown codes return false without a warning, and
		// 104 is derived from the neighbour array.
		switch (state) {
		case 50: return m_bShowVertices;
		case 51: return m_bShowTaggedVertices;
		case 52: return m_bShowEdges;
		case 53: return m_bShowTaggedEdges;
		case 54: return m_bShowPolygons;
		case 55: return m_bShowTaggedPolygons;
		case 56: return m_bShowElements;
		case 57: return m_bShowTaggedElements;
		case 58: return m_bShowBoundaries;
		case 59: return m_bShowTaggedBoundaries;
		case 60: return m_bShowVertexNormals;
		case 61: return m_bShowVertexNormalArrow;
		case 62: return m_bShowElementNormals;
		case 63: return m_bShowElementNormalArrow;
		case 64: return m_bShowPolygonNormals;
		case 65: return m_bShowPolygonNormalArrow;
		case 68: return m_bShowBackface;
		case 69: return m_bShowBndBox;
		case 70: return m_bShowCenter;
		case 71: return m_bShowVertexTexture;
		case 72: return m_bShowElementTexture;
		case 74: return m_bShowVertexSizes;
		case 80: return m_bShowIndices;
		case 81: return m_bShowVertexLabels;
		case 82: return m_bShowPolygonLabels;
		case 83: return m_bShowEdgeLabels;
		case 84: return m_bShowElementLabels;
		case 85: return m_bDefaultLabelEnabled;
		case 86: return m_bShowName;
		case 87: return m_bShowTitle;
		case 88: return m_bShowSilhouette;
		case 89: return m_bShowPolygonStartArrow;
		case 90: return m_bShowPolygonEndArrow;
		case 91: return m_bShowVertexColors;
		case 93: return m_bShowPolygonColors;
		case 94: return m_bShowEdgeColors;
		case 95: return m_bShowEdgeColorFromElements;
		case 96: return m_bShowElementColors;
		case 97: return m_bShowVertexOutline;
		case 99: return m_bShowElementBackColor;
		case 100: return m_bShowElementBackColors;
		case 101: return m_bShowSmoothLighting;
		case 102: return m_bShowSmoothElementColors;
		case 103: return m_bInduceElementFromVertexColors;
		case 104: return m_neighbour != null;
		case 150: return m_bIgnoreDepthcue;
		default: return false;
		}
	}

	// ------------------------------------------------------------------
	// Computations.
	// ------------------------------------------------------------------

	/**
	 * Get the coordinate-wise minimum and maximum of all vertices.
	 * @return new vectors {min, max}, or null without vertices.
	 */
	public PdVector[] getBounds() {
		// Computed from the vertices on every call; bounds given to setBounds are not consulted
		// here.
		if (m_numVertices == 0) return null;
		PdVector min = new PdVector(m_dim);
		PdVector max = new PdVector(m_dim);
		// Starting from the first vertex makes a single vertex give min equal to max. Example:
		// vertices (0,2) and (3,-1) give min (0,-1) and max (3,2).
		min.copyArray(m_vertex[0]);
		max.copyArray(m_vertex[0]);
		for (int i=1; i<m_numVertices; i++) {
			for (int j=0; j<m_dim; j++) {
				double c = m_vertex[i].m_data[j];
				if (c < min.m_data[j]) min.m_data[j] = c;
				if (c > max.m_data[j]) max.m_data[j] = c;
			}
		}
		return new PdVector[] {min, max};
	}

	/** Compute the mean of all vertices into m_center and return it; zero without vertices. */
	public PdVector getCenter() {
		// The shared field is recomputed and returned on every call, so a caller holding it sees
		// its value change with the next call.
		if (m_center.getSize() != m_dim) m_center.setSize(m_dim);
		m_center.setConstant(0.);
		for (int i=0; i<m_numVertices; i++) m_center.add(m_vertex[i]);
		// The division is skipped when there are no vertices, leaving the zero vector. Example:
		// (0,0,0) and (2,4,0) give (1,2,0).
		if (m_numVertices > 0) m_center.multScalar(1./m_numVertices);
		return m_center;
	}

	/**
	 * Compute unit normals of all elements from their first three vertex
	 * coordinates (Newell's method), oriented by the order of the corners.
	 */
	public void makeElementNormals() {
		assureElementNormals();
		// With fewer than three coordinates the normals are allocated but left unchanged.
		if (m_dim < 3) return;
		for (int e=0; e<m_numElements; e++) {
			int[] ind = m_element[e].m_data;
			int size = m_element[e].getSize();
			double nx = 0., ny = 0., nz = 0.;
			// Sums over every edge a to b around the element, so a non-planar element gets an
			// averaged normal. For the triangle (0,0,0), (1,0,0), (0,1,0) only nz is nonzero,
			// equal to 1, giving the normal (0,0,1).
			for (int k=0; k<size; k++) {
				double[] a = m_vertex[ind[k]].m_data;
				double[] b = m_vertex[ind[(k+1)%size]].m_data;
				nx += (a[1]-b[1])*(a[2]+b[2]);
				ny += (a[2]-b[2])*(a[0]+b[0]);
				nz += (a[0]-b[0])*(a[1]+b[1]);
			}
			PdVector n = m_elementNormal[e];
			// Cleared first so that coordinates beyond the third are zero in higher dimensions.
			n.setConstant(0.);
			n.m_data[0] = nx;
			n.m_data[1] = ny;
			n.m_data[2] = nz;
			n.normalize();
		}
	}

	/**
	 * Make quadrilateral elements over a grid of vertices stored line by line,
	 * vertex (u, v) having index u*numV+v.
	 * @param numU number of vertices in u direction.
	 * @param numV number of vertices in v direction.
	 * @param closedU add quadrilaterals joining the last and the first line in u.
	 * @param closedV add quadrilaterals joining the last and the first line in v.
	 */
	public void makeQuadrConn(int numU, int numV, boolean closedU, boolean closedV) {
		// A closed direction adds one more row of quadrilaterals, wrapping back to index 0 through
		// the modulo below. Example: numU 3 and numV 4, both open, give 2*3 = 6 quadrilaterals;
		// closed in v they give 2*4 = 8.
		int nu = closedU ? numU : numU-1;
		int nv = closedV ? numV : numV-1;
		setDimOfElements(4);
		// Math.max keeps the count at zero for a single line of vertices, or for none, where nu or
		// nv would be 0 or -1.
		setNumElements(Math.max(nu, 0)*Math.max(nv, 0));
		int e = 0;
		for (int u=0; u<nu; u++) {
			int u1 = (u+1)%numU;
			for (int v=0; v<nv; v++) {
				int v1 = (v+1)%numV;
				// Kept elements may have other sizes, since setNumElements does not touch them, so
				// each is set to 4 before it is filled.
				m_element[e].setSize(4);
				// Corners run (u,v), (u+1,v), (u+1,v+1), (u,v+1). With numV 4, u 0 and v 0 give
				// (0,4,5,1).
				m_element[e++].set(u*numV+v, u1*numV+v, u1*numV+v1, u*numV+v1);
			}
		}
	}

	// ------------------------------------------------------------------
	// Painting and cloning.
	// ------------------------------------------------------------------

	/**
	 * Hand all data and flags to a renderer. Visibility, matrices, flags and
	 * polygons go through the renderer interface; a renderer that is itself a
	 * PgJvxSrc also receives vertices, elements, vector fields and their attributes.
	 * @param ri renderer, usually the display's container of this geometry.
	 */
	public void paint(PvGeometryIf ri) {
		// Base state goes first, and for a PgJvxSrc renderer all other data follows before the
		// flags.
		super.paint(ri);
		if (ri instanceof PgJvxSrc) paintData((PgJvxSrc)ri);

		boolean[] flags = {
			m_bShowVertices, m_bShowTaggedVertices, m_bShowEdges, m_bShowTaggedEdges,
			m_bShowPolygons, m_bShowTaggedPolygons, m_bShowElements, m_bShowTaggedElements,
			m_bShowBoundaries, m_bShowTaggedBoundaries, m_bShowVertexNormals, m_bShowVertexNormalArrow,
			m_bShowElementNormals, m_bShowElementNormalArrow, m_bShowPolygonNormals, m_bShowPolygonNormalArrow};
		// flags[i] goes to code 50+i, matching the first sixteen cases of setState: flags[4],
		// m_bShowPolygons, becomes 54, and flags[15] becomes 65. Reordering the array would switch
		// flags.
		for (int i=0; i<flags.length; i++) ri.setState(50+i, flags[i]);
		ri.setState(68, m_bShowBackface);
		ri.setState(69, m_bShowBndBox);
		ri.setState(70, m_bShowCenter);
		ri.setState(71, m_bShowVertexTexture);
		ri.setState(72, m_bShowElementTexture);
		ri.setState(74, m_bShowVertexSizes);
		ri.setState(80, m_bShowIndices);
		ri.setState(81, m_bShowVertexLabels);
		ri.setState(82, m_bShowPolygonLabels);
		ri.setState(83, m_bShowEdgeLabels);
		ri.setState(84, m_bShowElementLabels);
		ri.setState(85, m_bDefaultLabelEnabled);
		ri.setState(86, m_bShowName);
		ri.setState(87, m_bShowTitle);
		ri.setState(88, m_bShowSilhouette);
		ri.setState(89, m_bShowPolygonStartArrow);
		ri.setState(90, m_bShowPolygonEndArrow);
		ri.setState(91, m_bShowVertexColors);
		ri.setState(93, m_bShowPolygonColors);
		ri.setState(94, m_bShowEdgeColors);
		ri.setState(95, m_bShowEdgeColorFromElements);
		ri.setState(96, m_bShowElementColors);
		ri.setState(97, m_bShowVertexOutline);
		ri.setState(99, m_bShowElementBackColor);
		ri.setState(100, m_bShowElementBackColors);
		ri.setState(101, m_bShowSmoothLighting);
		ri.setState(102, m_bShowSmoothElementColors);
		ri.setState(103, m_bInduceElementFromVertexColors);
		// A renderer draws boundaries only if it is told that valid neighbours exist.
		ri.setState(104, m_neighbour != null && m_neighbour.length >= m_numElements);
		ri.setState(150, m_bIgnoreDepthcue);

		ri.setGlobalPolygonSize(m_globalPolygonSize);
		ri.setGlobalPolygonColor(m_globalPolygonColor);
		ri.setGlobalPolygonTagColor(m_globalPolygonTagColor);
		ri.setGlobalPolygonNormalSize(m_globalPolygonNormalSize);
		ri.setGlobalPolygonNormalLength(m_globalPolygonNormalLength);
		ri.setGlobalPolygonNormalColor(m_globalPolygonNormalColor);
		// Polygon size, then count, then contents: a PgJvxSrc renderer creates new polygons with
		// the size set first and copies only as many polygons as its count allows.
		ri.setDimOfPolygons(m_dimOfPolygons);
		ri.setNumPolygons(m_numPolygons);
		ri.setPolygons(m_polygon);
		// Null colors or normals are passed as null, and a PgJvxSrc renderer then drops its own.
		ri.setPolygonColors(m_polygonColor);
		ri.setPolygonNormals(m_polygonNormal);
	}

	/** Copy vertices, elements, vector fields and global attributes into a renderer. */
	private void paintData(PgJvxSrc t) {
		// Dimension first, so the vertices created by setNumVertices already have m_dim
		// coordinates.
		t.setDimOfVertices(m_dim);
		t.setNumVertices(m_numVertices);
		// copyItem carries names and tags along with the coordinates.
		for (int i=0; i<m_numVertices; i++) copyItem(m_vertex[i], t.m_vertex[i]);
		// A missing optional array here clears the renderer's array, so data from an earlier
		// geometry does not remain.
		if (m_vertexNormal == null) t.m_vertexNormal = null;
		else {
			t.assureVertexNormals();
			for (int i=0; i<m_numVertices; i++) t.m_vertexNormal[i].copyArray(m_vertexNormal[i]);
		}
		if (m_vertexColor == null) t.m_vertexColor = null;
		else {
			t.assureVertexColors();
			// assureVertexColors has just sized the target to m_numVertices, which this arraycopy
			// relies on.
			System.arraycopy(m_vertexColor, 0, t.m_vertexColor, 0, m_numVertices);
		}
		// Set before assureVertexTextures, so new texture vectors get this source's texture
		// dimension.
		t.m_dimOfTextures = m_dimOfTextures;
		if (m_vertexTexture == null) t.m_vertexTexture = null;
		else {
			t.assureVertexTextures();
			for (int i=0; i<m_numVertices; i++) copyItem(m_vertexTexture[i], t.m_vertexTexture[i]);
		}
		t.m_vertexSize = m_vertexSize == null ? null : (PdVector)m_vertexSize.clone();

		// Element size is set before the count so new slots match; copyItem then gives each
		// element its exact size.
		t.setDimOfElements(m_dimOfElements);
		t.setNumElements(m_numElements);
		for (int i=0; i<m_numElements; i++) copyItem(m_element[i], t.m_element[i]);
		if (m_elementNormal == null) t.m_elementNormal = null;
		else {
			t.assureElementNormals();
			for (int i=0; i<m_numElements; i++) t.m_elementNormal[i].copyArray(m_elementNormal[i]);
		}
		// Arrays.copyOf trims both color arrays to the element count.
		t.m_elementColor = m_elementColor == null ? null : Arrays.copyOf(m_elementColor, m_numElements);
		t.m_elementBackColor = m_elementBackColor == null ? null : Arrays.copyOf(m_elementBackColor, m_numElements);
		t.m_elementTexture = cloneVectors(m_elementTexture, m_numElements);
		// Only the first m_numElements rows are copied, so the target's texture and neighbour
		// arrays have exactly the element count.
		t.m_neighbour = cloneIndices(m_neighbour, m_numElements);

		// Fields beyond this source's count are dropped, and each kept field takes this source's
		// length and basis.
		t.setNumVectorFields(m_numVectorFields);
		for (int f=0; f<m_numVectorFields; f++) {
			t.setNumVectors(f, m_vector[f].length, m_vectorIsElementBased[f] ? 1 : 0);
			for (int i=0; i<m_vector[f].length; i++) t.m_vector[f][i].copyArray(m_vector[f][i]);
			// Row by row, so renderer and source do not share a color array.
			t.m_vectorColor[f] = m_vectorColor[f] == null ? null : m_vectorColor[f].clone();
			t.m_bShowVectorArrow[f] = m_bShowVectorArrow[f];
			t.m_bShowVectorColors[f] = m_bShowVectorColors[f];
			t.m_globalVectorColor[f] = m_globalVectorColor[f];
			t.m_globalVectorLength[f] = m_globalVectorLength[f];
			t.m_globalVectorSize[f] = m_globalVectorSize[f];
			// Visibility goes through showVectorField, while the other per field settings are
			// assigned directly.
			t.showVectorField(f, m_bShowVectorField[f]);
		}

		// Label attributes are copied entry by entry into the renderer's existing vectors.
		for (int i=0; i<NUM_LABEL_TYPES; i++) copyItem(m_labelAttribute[i], t.m_labelAttribute[i]);
		t.m_globalVertexSize = m_globalVertexSize;
		t.m_globalVertexColor = m_globalVertexColor;
		t.m_globalVertexTagColor = m_globalVertexTagColor;
		t.m_globalVertexNormalSize = m_globalVertexNormalSize;
		t.m_globalVertexNormalLength = m_globalVertexNormalLength;
		t.m_globalVertexNormalColor = m_globalVertexNormalColor;
		t.setGlobalEdgeSize(m_globalEdgeSize);
		t.m_globalEdgeColor = m_globalEdgeColor;
		t.m_globalEdgeTagColor = m_globalEdgeTagColor;
		t.m_globalElementColor = m_globalElementColor;
		t.m_globalElementBackColor = m_globalElementBackColor;
		t.m_globalElementTagColor = m_globalElementTagColor;
		t.m_globalElementNormalSize = m_globalElementNormalSize;
		t.m_globalElementNormalLength = m_globalElementNormalLength;
		t.m_globalElementNormalColor = m_globalElementNormalColor;
		t.m_globalBndSize = m_globalBndSize;
		t.m_globalBndColor = m_globalBndColor;
	}

	/** Clone with copies of all vertices, elements, polygons and their data. */
	public Object clone() {
		// super.clone has already copied matrices and bounds and detached displays and menus; what
		// follows replaces every array of this class with a new one.
		PgJvxSrc c = (PgJvxSrc)super.clone();
		if (c == null) return null;
		c.m_vertex = cloneVectors(m_vertex);
		c.m_vertexNormal = cloneVectors(m_vertexNormal);
		c.m_vertexTexture = cloneVectors(m_vertexTexture);
		c.m_vertexColor = m_vertexColor == null ? null : m_vertexColor.clone();
		c.m_vertexSize = m_vertexSize == null ? null : (PdVector)m_vertexSize.clone();
		// Copied over the whole array length rather than just the count, so allocated slots come
		// along too.
		c.m_element = cloneIndices(m_element, m_element.length);
		c.m_elementNormal = cloneVectors(m_elementNormal);
		c.m_elementTexture = cloneVectors(m_elementTexture, m_elementTexture == null ? 0 : m_elementTexture.length);
		c.m_elementColor = m_elementColor == null ? null : m_elementColor.clone();
		c.m_elementBackColor = m_elementBackColor == null ? null : m_elementBackColor.clone();
		c.m_neighbour = cloneIndices(m_neighbour, m_neighbour == null ? 0 : m_neighbour.length);
		c.m_polygon = cloneIndices(m_polygon, m_polygon.length);
		c.m_polygonNormal = cloneVectors(m_polygonNormal);
		c.m_polygonColor = m_polygonColor == null ? null : m_polygonColor.clone();
		// Vector fields are copied row by row. Vector colors need the loop below, since their rows
		// may be null.
		c.m_vector = cloneVectors(m_vector, m_vector.length);
		c.m_vectorColor = m_vectorColor.clone();
		for (int i=0; i<m_vectorColor.length; i++)
			if (m_vectorColor[i] != null) c.m_vectorColor[i] = m_vectorColor[i].clone();
		c.m_vectorIsElementBased = m_vectorIsElementBased.clone();
		c.m_bShowVectorField = m_bShowVectorField.clone();
		c.m_bShowVectorArrow = m_bShowVectorArrow.clone();
		c.m_bShowVectorColors = m_bShowVectorColors.clone();
		c.m_globalVectorColor = m_globalVectorColor.clone();
		c.m_globalVectorLength = m_globalVectorLength.clone();
		c.m_globalVectorSize = m_globalVectorSize.clone();
		c.m_labelAttribute = cloneIndices(m_labelAttribute, NUM_LABEL_TYPES);
		// A separate center, so getCenter on one geometry does not overwrite the other's.
		c.m_center = (PdVector)m_center.clone();
		return c;
	}

	// ------------------------------------------------------------------
	// Array helpers.
	// ------------------------------------------------------------------

	/** Resize an array of vectors, keeping entries; new entries are zero vectors of size dim. */
	private static PdVector[] realloc(PdVector[] a, int num, int dim) {
		// Arrays.copyOf truncates or pads with null; the loop then creates the padded entries and
		// refits kept ones, so every entry ends with size dim.
		PdVector[] b = a == null ? new PdVector[num] : Arrays.copyOf(a, num);
		for (int i=0; i<num; i++) {
			if (b[i] == null) b[i] = new PdVector(dim);
			else if (b[i].getSize() != dim) b[i].setSize(dim);
		}
		return b;
	}

	/** Resize an array of index vectors, keeping entries; new entries have the given size. */
	private static PiVector[] realloc(PiVector[] a, int num, int size) {
		PiVector[] b = a == null ? new PiVector[num] : Arrays.copyOf(a, num);
		// Kept index vectors stay as they are, and only slots from the old length on get new
		// vectors: with a of length 2 and num 4, slots 2 and 3 are new.
		for (int i=(a == null ? 0 : Math.min(a.length, num)); i<num; i++) b[i] = new PiVector(size);
		return b;
	}

	/** Resize an array of colors, keeping entries; new entries get the given color. */
	private static Color[] realloc(Color[] a, int num, Color fill) {
		// old is capped at num, so shrinking fills nothing. realloc({c0,c1}, 4, blue) gives
		// {c0,c1,blue,blue}, and realloc({c0,c1}, 1, blue) gives {c0}.
		int old = a == null ? 0 : Math.min(a.length, num);
		Color[] b = a == null ? new Color[num] : Arrays.copyOf(a, num);
		Arrays.fill(b, old, num, fill);
		return b;
	}

	/** Set the size of all vectors of an array. */
	private static void resize(PdVector[] a, int dim) {
		if (a == null) return;
		// Null entries are skipped, so partly filled arrays are allowed.
		for (int i=0; i<a.length; i++) if (a[i] != null) a[i].setSize(dim);
	}

	/** Copy coordinates, name and tags of a vector into another of possibly different size. */
	private static void copyItem(PdVector src, PdVector dst) {
		// The size is adapted first, so copyArray sees equal lengths.
		if (dst.getSize() != src.getSize()) dst.setSize(src.getSize());
		dst.copyArray(src);
		dst.setName(src.getName());
		copyTags(src, dst);
	}

	/** Copy the indices and tags of an index vector into another of possibly different size. */
	private static void copyItem(PiVector src, PiVector dst) {
		if (dst.getSize() != src.getSize()) dst.setSize(src.getSize());
		dst.copy(src);
		copyTags(src, dst);
	}

	/** Copy all tag bits. */
	private static void copyTags(P_Vector src, P_Vector dst) {
		// Each tag is either set or cleared, so dst ends with exactly the tags of src and none of
		// its own.
		for (int t=0; t<PsObject.NUM_TAGS; t++) {
			if (src.hasTag(t)) dst.setTag(t);
			else dst.clearTag(t);
		}
	}

	/** Clone every vector of an array, null stays null. */
	private static PdVector[] cloneVectors(PdVector[] a) {
		if (a == null) return null;
		PdVector[] b = new PdVector[a.length];
		// Null entries stay null, and the result has the full length of a.
		for (int i=0; i<a.length; i++) if (a[i] != null) b[i] = (PdVector)a[i].clone();
		return b;
	}

	/** Clone the first num rows of a two-dimensional vector array, null stays null. */
	private static PdVector[][] cloneVectors(PdVector[][] a, int num) {
		if (a == null) return null;
		PdVector[][] b = new PdVector[num][];
		// Rows are cloned one by one, and a null row stays null.
		for (int i=0; i<num; i++) b[i] = cloneVectors(a[i]);
		return b;
	}

	/** Copy the first num index vectors of an array, null stays null. */
	private static PiVector[] cloneIndices(PiVector[] a, int num) {
		if (a == null) return null;
		PiVector[] b = new PiVector[num];
		for (int i=0; i<num; i++) {
			// Null entries stay null. The others get a fresh PiVector filled by copyItem, so the
			// copy shares no index vector with a.
			if (a[i] == null) continue;
			b[i] = new PiVector(a[i].getSize());
			copyItem(a[i], b[i]);
		}
		return b;
	}

	/** Map of old to new indices when removing index ind out of num. */
	private static int[] removalMap(int num, int ind) {
		int[] map = new int[num];
		// j counts kept items: num 4 and ind 1 give {0,-1,1,2}.
		for (int i=0, j=0; i<num; i++) map[i] = i == ind ? -1 : j++;
		return map;
	}

	/** Map of old to new indices of items, dropping those using a removed vertex. */
	private static int[] elementMap(PiVector[] items, int num, int[] vertexMap) {
		int[] map = new int[num];
		for (int i=0, j=0; i<num; i++) {
			// Each item first takes the next free index j and becomes -1 if any of its vertices is
			// removed; j advances only for kept items. With vertex map {0,-1,1,2}, items (0,1,2),
			// (0,2,3), (2,3,0) get {-1,0,1}.
			map[i] = j;
			for (int k=0; k<items[i].getSize(); k++)
				if (vertexMap[items[i].m_data[k]] < 0) map[i] = -1;
			if (map[i] >= 0) j++;
		}
		return map;
	}

	/** Replace each entry of an index vector by its mapped value. */
	private static void renumber(PiVector v, int[] map) {
		// Negative entries, such as the -1 of a boundary neighbour, and indices outside the map
		// are left unchanged.
		for (int k=0; k<v.getSize(); k++)
			if (v.m_data[k] >= 0 && v.m_data[k] < map.length) v.m_data[k] = map[v.m_data[k]];
	}

	/** Move each kept entry i of an array to map[i], giving an array of length num. */
	private static Object[] compact(Object[] a, int[] map, int num) {
		if (a == null) return null;
		// Arrays.copyOf keeps the runtime type of a, so the results can be cast back to
		// PdVector[], Color[] or PiVector[]. When num equals the number of kept entries, the loop
		// overwrites every slot below num.
		Object[] b = Arrays.copyOf(a, num);
		// i runs only over indices present in both map and a.
		for (int i=0; i<map.length && i<a.length; i++) if (map[i] >= 0) b[map[i]] = a[i];
		return b;
	}

	/** Number of kept entries of a map. */
	private static int numKept(int[] map) {
		int n = 0;
		for (int i=0; i<map.length; i++) if (map[i] >= 0) n++;
		return n;
	}

	/** Keep the elements with map entry not -1 at their new index, with all element data. */
	private void keepElements(int[] map) {
		int num = numKept(map);
		// Every element based array is compacted with the same map, so entries stay aligned with
		// their element.
		m_element = (PiVector[])compact(m_element, map, num);
		m_elementColor = (Color[])compact(m_elementColor, map, num);
		m_elementBackColor = (Color[])compact(m_elementBackColor, map, num);
		m_elementNormal = (PdVector[])compact(m_elementNormal, map, num);
		m_elementTexture = (PdVector[][])compact(m_elementTexture, map, num);
		m_neighbour = (PiVector[])compact(m_neighbour, map, num);
		for (int f=0; f<m_numVectorFields; f++) {
			if (!m_vectorIsElementBased[f]) continue;
			m_vector[f] = (PdVector[])compact(m_vector[f], map, num);
			m_vectorColor[f] = (Color[])compact(m_vectorColor[f], map, num);
		}
		// Neighbours are renumbered with the element map after compaction, so an entry pointing to
		// the removed element becomes -1 and later ones shift down.
		if (m_neighbour != null)
			for (int i=0; i<num; i++) if (m_neighbour[i] != null) renumber(m_neighbour[i], map);
		// Count and allocated length become equal, which is what setNumElements compares against.
		m_numElements = m_maxNumElements = num;
	}

	/** Keep the polygons with map entry not -1 at their new index, with all polygon data. */
	private void keepPolygons(int[] map) {
		int num = numKept(map);
		m_polygon = (PiVector[])compact(m_polygon, map, num);
		m_polygonColor = (Color[])compact(m_polygonColor, map, num);
		m_polygonNormal = (PdVector[])compact(m_polygonNormal, map, num);
		// Polygons keep no allocated length, so the count alone is updated.
		m_numPolygons = num;
	}
}
