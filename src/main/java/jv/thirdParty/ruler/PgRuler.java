/*
 * Builds the three dimensional geometry of one axis ruler: a line segment, short hash segments and
 * labelled points. Setters only store settings. computeHashings turns the range and the fixed-unit
 * or partition settings into hash parameters, then buildGeometry rebuilds m_vertex and m_edge, so
 * a changed setting shows only after computeHashings runs, either directly or through update with
 * the ruler itself as event. paint copies the vertices, their names and one label alignment into a
 * PgJvxSrc and passes the edges on as polygons of two vertices. computeHashings and paint are both
 * synchronized on the ruler, so a paint never sees arrays that are only half rebuilt.
 */
package jv.thirdParty.ruler;

import java.math.BigDecimal;
import java.math.RoundingMode;

import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* PgRuler is one ruler of the coordinate axes: a line from its origin along its direction,
* covering the parameters from minimum to maximum, with major and minor hash marks, number
* labels at the major hashes and a name at its end.
* <p>
* Hash marks lie at multiples of fixed units, or divide the ruler into a number of partitions.
* They are drawn in the normal direction, given on construction, and in the up direction, which
* is the direction crossed with the normal. For the x ruler with normal y the normal hashes lie
* in the xy plane and the up hashes in the zx plane.
* @see PgAxes
*/
public class PgRuler extends PgGeometry {
	/** Index of hashings drawn in normal direction. */
	protected static final int N = 0;
	/** Index of hashings drawn in up direction. */
	protected static final int U = 1;
	/** Most hashes of one class, a finer unit leaves that class empty. */
	protected static final int MAX_NUM_HASHES = 1000;

	/** Origin of the ruler, parameter 0 lies here. */
	public PdVector m_origin;
	/** Unit direction of the ruler. */
	protected PdVector m_dir;
	/** Directions of hashings, indexed by N and U. */
	protected PdVector[] m_hashDir;
	/** Offsets of hashings in world coordinates, indexed by N and U. */
	protected PdVector[] m_hashOffset;
	/** Start and end of major hashings along their direction, indexed by N and U. */
	protected double[][] m_majorHashSize;
	/** Start and end of minor hashings along their direction, indexed by N and U. */
	protected double[][] m_minorHashSize;
	/** Minimal parameter along the ruler. */
	protected double m_minParam;
	/** Maximal parameter along the ruler. */
	protected double m_maxParam;
	/** Flag whether hashings lie at multiples of fixed units, else at partitions. */
	protected boolean m_bFixedMode;
	/** Distance of major hashings in fixed mode. */
	protected double m_majorUnit;
	/** Distance of minor hashings in fixed mode. */
	protected double m_minorUnit;
	/** Number of major partitions of the ruler in partitioned mode. */
	protected int m_numMajorPartitions;
	/** Number of minor partitions of each major partition in partitioned mode. */
	protected int m_numMinorPartitions;
	/** Flags whether hashings are drawn in normal and in up direction. */
	protected boolean[] m_bShowHashings;
	/** Flag whether major hashings are shown. */
	protected boolean m_bShowMajorHashings;
	/** Flag whether minor hashings are shown. */
	protected boolean m_bShowMinorHashings;
	/** Flag whether major hashings carry number labels. */
	protected boolean m_bShowLabels;
	/** Flag whether the name is shown at the end of the ruler. */
	protected boolean m_bShowRulerName;
	/** Name of the ruler, e.g. "x". */
	protected String m_rulerName;
	/** Alignment of number labels: x offset, y offset, horizontal and vertical anchor. */
	protected int[] m_hashLabel;
	/** Alignment of the name: horizontal and vertical anchor, x offset, y offset. */
	protected int[] m_nameAlign;

	/** Parameters of major hashings, as computed by computeHashings. */
	protected double[] m_majorHash;
	/** Number of major hashings. */
	protected int m_numMajorHashes;
	/** Parameters of minor hashings, as computed by computeHashings. */
	protected double[] m_minorHash;
	/** Number of minor hashings. */
	protected int m_numMinorHashes;
	/** Vertices of line, hashes, labels and name. */
	protected PdVector[] m_vertex;
	/** Number of used vertices. */
	protected int m_numVertices;
	/** Edges of line and hashes, pairs of vertex indices. */
	protected PiVector[] m_edge;
	/** Number of used edges. */
	protected int m_numEdges;

/**
* Constructor of a ruler along direction dir with normal hashings along normal.
* @param dir direction of the ruler.
* @param normal direction of hashings in normal direction, not parallel to dir.
*/
public PgRuler(PdVector dir, PdVector normal) {
	super(3);
	m_dir = new PdVector(3);
	// copyArray copies at most three entries, so a two dimensional dir leaves the third entry
	// zero; a zero dir stays zero because normalize then leaves it unchanged.
	m_dir.copyArray(dir);
	m_dir.normalize();
	m_hashDir = new PdVector[] {new PdVector(3), new PdVector(3)};
	m_hashDir[N].copyArray(normal);
	m_hashDir[N].normalize();
	// The up direction is dir x normal; for dir (1,0,0) and normal (0,1,0) it is (0,0,1). If
	// normal is parallel to dir the cross product is zero and normalize keeps it zero, so up
	// hashes then lie on the ruler line.
	m_hashDir[U].cross(m_dir, m_hashDir[N]);
	m_hashDir[U].normalize();
	m_origin = new PdVector(3);
	m_hashOffset = new PdVector[] {new PdVector(3), new PdVector(3)};
	m_majorHashSize = new double[2][2];
	m_minorHashSize = new double[2][2];
	m_bShowHashings = new boolean[2];
	m_hashLabel = new int[4];
	m_nameAlign = new int[4];
	// init writes into every array allocated above and ends in computeHashings, so it must run
	// after all allocations.
	init();
}

/**
* Set default values: ruler from 0 to 1 at the coordinate origin, fixed units 1 and 0.5,
* 10 major partitions of 2 minor ones, short hashings in normal direction, labels on.
*/
public void init() {
	super.init();
	m_origin.setConstant(0.);
	m_hashOffset[N].setConstant(0.);
	m_hashOffset[U].setConstant(0.);
	m_minParam = 0.;
	m_maxParam = 1.;
	m_bFixedMode = true;
	m_majorUnit = 1.;
	m_minorUnit = 0.5;
	m_numMajorPartitions = 10;
	m_numMinorPartitions = 2;
	for (int i=0; i<2; i++) {
		m_majorHashSize[i][0] = 0.;
		m_majorHashSize[i][1] = 0.1;
		m_minorHashSize[i][0] = 0.;
		m_minorHashSize[i][1] = 0.05;
	}
	m_bShowHashings[N] = true;
	m_bShowHashings[U] = false;
	m_bShowMajorHashings = true;
	m_bShowMinorHashings = true;
	m_bShowLabels = true;
	m_bShowRulerName = true;
	// Number labels are centered with no pixel offset; the stored layout puts offsets first and
	// anchors last.
	setHashLabel(0, 0, 1, 2);
	setNameAlignment(1, 0, 0, 0);
	// With the defaults, range 0 to 1 and units 1 and 0.5 give major hashes at 0 and 1 and one
	// minor hash at 0.5. The name is still null here, so no name point is built.
	computeHashings();
}

/**
* Recompute the hashings when the ruler itself has changed.
*/
public boolean update(Object event) {
	// Only an event coming from the ruler itself triggers a rebuild; every event is still passed
	// on to the superclass.
	if (event == this)
		computeHashings();
	return super.update(event);
}

/** Dimension of the vertices of this ruler, always 3. */
public int getDimOfVertices() {
	return 3;
}

/** Set origin of ruler, the point of parameter 0. */
public void setOrigin(double x, double y, double z) {
	// set also resizes the origin to three entries, which pointAt relies on.
	m_origin.set(x, y, z);
}
/** Set origin of ruler by copying the given vector. */
public void setOrigin(PdVector origin) {
	m_origin.copyArray(origin);
}
/** Set parameter range of ruler along its direction. */
public void setMinMax(double min, double max) {
	// Nothing is recomputed here and the order of min and max is not checked. With min greater
	// than max, fixed mode gives no hashes because the first multiple lies beyond the last one.
	m_minParam = min;
	m_maxParam = max;
}
/** Get minimal parameter along ruler. */
public double getMinParameter() {
	return m_minParam;
}
/** Get maximal parameter along ruler. */
public double getMaxParameter() {
	return m_maxParam;
}

/** Set name of ruler, e.g. "x". */
public void setRulerName(String name) {
	m_rulerName = name;
}
/** Get name of ruler. */
public String getRulerName() {
	return m_rulerName;
}
/** Show or hide the name at the end of the ruler. */
public void showRulerName(boolean flag) {
	m_bShowRulerName = flag;
}

/** Set units of major and minor hashings used in fixed mode. */
public void setFixedHashing(double major, double minor) {
	m_majorUnit = major;
	m_minorUnit = minor;
}
/** Get distance of major hashings in fixed mode. */
public double getMajorUnit() {
	return m_majorUnit;
}
/** Get distance of minor hashings in fixed mode. */
public double getMinorUnit() {
	return m_minorUnit;
}
/**
* Set partitions used in partitioned mode.
* @param major number of major partitions of the ruler.
* @param minor number of minor partitions of each major partition.
*/
public void setPartitionedHashing(int major, int minor) {
	m_numMajorPartitions = major;
	m_numMinorPartitions = minor;
}
/** Get number of major partitions. */
public int getNumMajorPartitions() {
	return m_numMajorPartitions;
}
/** Get number of minor partitions of each major partition. */
public int getNumMinorPartitions() {
	return m_numMinorPartitions;
}
/** Use fixed units (true) or partitions (false) for hashings. */
public void showFixedMode(boolean flag) {
	m_bFixedMode = flag;
}
/** Check whether hashings use fixed units. */
public boolean isShowingFixedMode() {
	return m_bFixedMode;
}

/** Show or hide major hashings. */
public void showMajorHashings(boolean flag) {
	m_bShowMajorHashings = flag;
}
/** Check whether major hashings are shown. */
public boolean isShowingMajorHashings() {
	return m_bShowMajorHashings;
}
/** Show or hide minor hashings. */
public void showMinorHashings(boolean flag) {
	m_bShowMinorHashings = flag;
}
/** Check whether minor hashings are shown. */
public boolean isShowingMinorHashings() {
	return m_bShowMinorHashings;
}
/** Show or hide number labels at major hashings. */
public void showLabels(boolean flag) {
	m_bShowLabels = flag;
}
/** Check whether number labels are shown. */
public boolean isShowingLabels() {
	return m_bShowLabels;
}
/** Show or hide hashings in normal direction. */
public void showHashingsInNormalDir(boolean flag) {
	m_bShowHashings[N] = flag;
}
/** Show or hide hashings in up direction. */
public void showHashingsInUpDir(boolean flag) {
	m_bShowHashings[U] = flag;
}

/**
* Set extent of major hashings along their direction.
* @param from start of hash relative to the ruler.
* @param to end of hash relative to the ruler.
* @param mode 0 for normal, 1 for up direction.
*/
public void setMajorHashSize(double from, double to, int mode) {
	// mode indexes the rows N and U, so any value other than 0 or 1 throws an
	// ArrayIndexOutOfBoundsException.
	m_majorHashSize[mode][0] = from;
	m_majorHashSize[mode][1] = to;
}
/**
* Set extent of minor hashings along their direction.
* @param mode 0 for normal, 1 for up direction.
*/
public void setMinorHashSize(double from, double to, int mode) {
	m_minorHashSize[mode][0] = from;
	m_minorHashSize[mode][1] = to;
}
/** Set world offset of hashings in normal direction. */
public void setHashOffsetInNormalDir(double x, double y, double z) {
	m_hashOffset[N].set(x, y, z);
}
/** Set world offset of hashings in up direction. */
public void setHashOffsetInUpDir(double x, double y, double z) {
	m_hashOffset[U].set(x, y, z);
}

/**
* Set alignment of number labels.
* @param xOff horizontal offset in pixels.
* @param yOff vertical offset in pixels.
* @param hAlign horizontal anchor: 0 left, 1 center, 2 right.
* @param vAlign vertical anchor: 0 above, 1 middle, 2 below.
*/
public void setHashLabel(int xOff, int yOff, int hAlign, int vAlign) {
	// Entries 0 to 3 hold the x offset, y offset, horizontal anchor and vertical anchor, in the
	// order paint copies them into the label attribute.
	m_hashLabel[0] = xOff;
	m_hashLabel[1] = yOff;
	m_hashLabel[2] = hAlign;
	m_hashLabel[3] = vAlign;
}
/**
* Set alignment of the name, used when the name is the only label drawn.
* @param hAlign horizontal anchor: 0 left, 1 center, 2 right.
* @param vAlign vertical anchor: 0 above, 1 middle, 2 below.
* @param xOff horizontal offset in pixels.
* @param yOff vertical offset in pixels.
*/
public void setNameAlignment(int hAlign, int vAlign, int xOff, int yOff) {
	// The parameters arrive anchors first but are stored offsets first, in the same layout as
	// m_hashLabel, because paint copies either array the same way.
	m_nameAlign[0] = xOff;
	m_nameAlign[1] = yOff;
	m_nameAlign[2] = hAlign;
	m_nameAlign[3] = vAlign;
}

/**
* Compute parameters of major and minor hashings and rebuild line, hashes and labels.
* In fixed mode major hashes lie at all multiples of the major unit within the range, minor
* hashes at multiples of the minor unit which are no major hash. In partitioned mode the major
* hashes divide the range into equal partitions, each divided again by minor hashes.
* A unit or partition count of zero or less gives no hashes of that class.
*/
public synchronized void computeHashings() {
	// len is negative when min exceeds max; in partitioned mode the hashes then run from min down
	// to max.
	double len = m_maxParam-m_minParam;
	m_numMajorHashes = 0;
	m_numMinorHashes = 0;
	if (m_bFixedMode) {
		// A skip of 0 means no multiple is left out.
		m_majorHash = multiples(m_majorUnit, 0.);
		// Multiples of the major unit are skipped, so no minor hash doubles a major one. For units
		// 1 and 0.25 over 0 to 2 the minor hashes are 0.25, 0.5, 0.75, 1.25, 1.5 and 1.75. A major
		// unit of 0 or less skips nothing.
		m_minorHash = multiples(m_minorUnit, m_majorUnit);
	} else if (m_numMajorPartitions > 0) {
		int numMajor = Math.min(m_numMajorPartitions, MAX_NUM_HASHES);
		// Partitions have hashes at both ends, so 10 partitions of 0 to 1 give the 11 hashes 0,
		// 0.1, up to 1.
		m_majorHash = new double[numMajor+1];
		for (int i=0; i<=numMajor; i++)
			m_majorHash[i] = m_minParam+i*len/numMajor;
		// Each major partition holds m-1 interior minor hashes for m minor partitions, so 2 gives
		// one midpoint hash, and 0 or 1 gives none.
		int numMinor = Math.max(0, m_numMinorPartitions-1);
		// Above the cap the minor class is dropped entirely rather than thinned out.
		if (numMajor*numMinor > MAX_NUM_HASHES)
			numMinor = 0;
		m_minorHash = new double[numMajor*numMinor];
		for (int i=0; i<numMajor; i++)
			for (int j=1; j<=numMinor; j++)
				m_minorHash[i*numMinor+j-1] = m_minParam+(i+j/(double)m_numMinorPartitions)*len/numMajor;
	} else {
		m_majorHash = new double[0];
		m_minorHash = new double[0];
	}
	m_numMajorHashes = m_majorHash.length;
	m_numMinorHashes = m_minorHash.length;
	// buildGeometry reads the counts and arrays set just above.
	buildGeometry();
}

/**
* Multiples of unit within the parameter range, skipping multiples of skip if positive.
* Empty if unit is not positive or would give more than MAX_NUM_HASHES.
*/
private double[] multiples(double unit, double skip) {
	// The negated test also rejects a NaN unit. The cap compares the range divided by the unit, so
	// a fine unit yields no hashes instead of a huge array.
	if (!(unit > 0.) || (m_maxParam-m_minParam)/unit > MAX_NUM_HASHES)
		return new double[0];
	// eps absorbs rounding in the quotients: for min 0.3 and unit 0.1 the quotient is
	// 2.9999999999999996, and without eps ceil would give 3 only by luck of rounding.
	double eps = 1.e-9;
	long first = (long)Math.ceil(m_minParam/unit-eps);
	long last = (long)Math.floor(m_maxParam/unit+eps);
	// The length is never negative: for range 0.2 to 0.8 and unit 1, first is 1 and last is 0, so
	// the list is empty.
	double[] list = new double[(int)Math.max(0, last-first+1)];
	int num = 0;
	for (long k=first; k<=last; k++) {
		// Each value is computed as k*unit rather than summed up step by step, so rounding errors
		// do not accumulate along the ruler.
		double p = k*unit;
		// A value counts as a multiple of skip when p/skip lies within 1e-6 of an integer.
		if (skip > 0. && Math.abs(p/skip-Math.rint(p/skip)) < 1.e-6)
			continue;
		list[num++] = p;
	}
	// Skipped values leave the end of list unused, so the result is trimmed to num entries.
	double[] res = new double[num];
	System.arraycopy(list, 0, res, 0, num);
	return res;
}

/**
* Rebuild vertices and edges from the hash parameters: vertices 0 and 1 are the ends of the
* line, then the hash ends, the label points at the major hashes and the name point a little
* beyond the end of the ruler.
*/
private void buildGeometry() {
	int numDir = (m_bShowHashings[N] ? 1 : 0)+(m_bShowHashings[U] ? 1 : 0);
	// Hidden hash classes count as zero. Labels depend only on m_bShowLabels, so they appear even
	// when major hashes are hidden.
	int numMajor = m_bShowMajorHashings ? m_numMajorHashes : 0;
	int numMinor = m_bShowMinorHashings ? m_numMinorHashes : 0;
	int numLabels = m_bShowLabels ? m_numMajorHashes : 0;
	boolean bName = m_bShowRulerName && m_rulerName != null && m_rulerName.length() > 0;
	// One edge for the line plus one per shown hash in each shown direction. With the defaults
	// (one direction, two major and one minor hash) that is 4 edges and 2*4+2 = 10 vertices.
	m_numEdges = 1+numDir*(numMajor+numMinor);
	m_numVertices = 2*m_numEdges+numLabels+(bName ? 1 : 0);
	m_vertex = new PdVector[m_numVertices];
	m_edge = new PiVector[m_numEdges];
	int v = 0;
	int e = 0;
	m_vertex[v++] = pointAt(m_minParam, -1, 0.);
	m_vertex[v++] = pointAt(m_maxParam, -1, 0.);
	m_edge[e++] = new PiVector(0, 1);
	// The loop uses the values 0 and 1 of N and U as the index into the per-direction arrays.
	for (int mode=0; mode<2; mode++) {
		if (!m_bShowHashings[mode])
			continue;
		for (int i=0; i<numMajor+numMinor; i++) {
			// Within each direction the major hashes come first and the minor hashes follow.
			double p = i<numMajor ? m_majorHash[i] : m_minorHash[i-numMajor];
			double[] size = i<numMajor ? m_majorHashSize[mode] : m_minorHashSize[mode];
			m_vertex[v++] = pointAt(p, mode, size[0]);
			m_vertex[v++] = pointAt(p, mode, size[1]);
			// Each edge joins the two vertices added just before it.
			m_edge[e++] = new PiVector(v-2, v-1);
		}
	}
	for (int i=0; i<numLabels; i++) {
		// Label points lie on the ruler at the hash parameter, without hash offset; the renderer
		// shows the text from the vertex name.
		m_vertex[v] = pointAt(m_majorHash[i], -1, 0.);
		m_vertex[v++].setName(label(m_majorHash[i]));
	}
	if (bName) {
		// The name sits 5 percent of the range length beyond the maximum: at 1.05 for range 0 to
		// 1, and exactly at the maximum when min equals max.
		m_vertex[v] = pointAt(m_maxParam+0.05*Math.abs(m_maxParam-m_minParam), -1, 0.);
		m_vertex[v++].setName(m_rulerName);
	}
}

/**
* Point at parameter p on the ruler. For a hash mode N or U it is moved by s along the hash
* direction and by the hash offset, for mode -1 it lies on the ruler.
*/
private PdVector pointAt(double p, int mode, double s) {
	PdVector point = new PdVector(3);
	for (int i=0; i<3; i++) {
		// The result is origin + p*dir; for a hash mode, s*hashDir + offset is added. With the
		// defaults, pointAt(0.5, N, 0.05) is (0.5, 0.05, 0).
		point.m_data[i] = m_origin.m_data[i]+p*m_dir.m_data[i];
		if (mode >= 0)
			point.m_data[i] += s*m_hashDir[mode].m_data[i]+m_hashOffset[mode].m_data[i];
	}
	return point;
}

/** Number label of a hash, rounded to the precision of the hash distance, e.g. "2.5". */
private String label(double p) {
	// Labels are only built when major hashes exist, and in partitioned mode those exist only for
	// a positive partition count, so the division here is by a positive number.
	double unit = m_bFixedMode ? m_majorUnit : Math.abs(m_maxParam-m_minParam)/m_numMajorPartitions;
	// digits is 1 + ceil(-log10(unit)), and never below 0: unit 1 gives 1 digit, 0.25 gives 2, and
	// 10 gives 0.
	int digits = unit > 0. ? Math.max(0, 1+(int)Math.ceil(-Math.log(unit)/Math.log(10.))) : 0;
	BigDecimal value = BigDecimal.valueOf(p).setScale(digits, RoundingMode.HALF_UP);
	// Every value that rounds to zero, negative zero included, prints as "0".
	if (value.signum() == 0)
		return "0";
	// Trailing zeros are stripped and the plain form avoids exponent notation: 2.50 prints as
	// "2.5" and 20 as "20".
	return value.stripTrailingZeros().toPlainString();
}

/**
* Hand line, hashes and labels to the renderer: the edges as polygons of two vertices, the
* labels as names of vertices drawn with size zero.
*/
public synchronized void paint(PvGeometryIf ri) {
	super.paint(ri);
	// The renderer gets one alignment for all vertex names, so the name alignment applies only
	// when it is the only label drawn.
	boolean bNameOnly = !m_bShowLabels;
	// Only a PgJvxSrc receives vertices, names and alignment; any other renderer gets only the
	// states and the polygons below.
	if (ri instanceof PgJvxSrc) {
		PgJvxSrc src = (PgJvxSrc)ri;
		src.setDimOfVertices(3);
		// The loop below writes into src.m_vertex up to m_numVertices entries, so the count is set
		// first.
		src.setNumVertices(m_numVertices);
		for (int i=0; i<m_numVertices; i++) {
			src.m_vertex[i].copyArray(m_vertex[i]);
			// copyArray copies only entries, so the name is copied separately.
			src.m_vertex[i].setName(m_vertex[i].getName());
		}
		// Vertex size zero hides the points themselves, so only lines and names are seen.
		src.setGlobalVertexSize(0);
		if (src.m_labelAttribute != null && src.m_labelAttribute.length > 0
			&& src.m_labelAttribute[0] != null) {
			int[] align = bNameOnly ? m_nameAlign : m_hashLabel;
			for (int i=0; i<4; i++)
				src.m_labelAttribute[0].m_data[i] = align[i];
		}
	}
	ri.setState(50, true);
	ri.setState(81, true);
	ri.setState(85, false);
	ri.setState(54, true);
	ri.setState(93, false);
	// Each polygon holds the two vertex indices of one edge.
	ri.setDimOfPolygons(2);
	ri.setNumPolygons(m_numEdges);
	ri.setPolygons(m_edge);
	ri.setPolygonColors(null);
}
}
