package jv.viewer;

import java.awt.Color;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 * Geometry grid of planar grid with resolution and other parameters.
 * Can be a plane grid or a 3D plane grid.
 */
public final class PvGrid extends PgJvxSrc {
	/**
	 * Minimal and maximal u-values, v-values
	 */
    protected PuDouble m_uMin;
    protected PuDouble m_vMin;
    protected PuDouble m_uMax;
    protected PuDouble m_vMax;
    /**
     * The default range is -20 to 20 in both u and v.
     */
    private double m_defUMin = -20;
    private double m_defVMin = -20;
    private double m_defUMax = 20;
    private double m_defVMax = 20;

	/**
	 * Number of vertices in U and V direction
	 */
    protected int m_numULines;
    protected int m_numVLines;
	/**
	 * Number of subquads per quand in U and V direction
	 */
    protected int m_numUSub;
    protected int m_numVSub;
    /**
     * Vertex count after subdividing each quad; with 21 lines and 3 subdivisions it is
     * (21-1)*(3+1)+1 = 81.
     */
    private int   m_numUDiscr;
    private int   m_numVDiscr;
	/**
	 * Default number of vertices in U and V direction
	 */
    private int   m_defNumULines= 21;
    private int   m_defNumVLines= 21;
	/**
	 * Default number of subquands
	 */
    private int   m_defNumUSub= 0;
    private int   m_defNumVSub= 0;
	/**
	 * Vector to define grid orientation in 2- or 3-D
	 * By default origin is defined at (0,0,0).
	 */
    protected PdVector  m_origin;
    protected PdVector  m_uDir;
    protected PdVector  m_vDir;
    protected PdVector  m_normal;
    /**
     * By default the grid lies in the xy-plane, and its normal is (0,0,1).
     */
    protected PdVector  m_defOrigin = new PdVector(0.,0.,0.);
    protected PdVector  m_defUDir= new PdVector(1.,0.,0.);
    protected PdVector  m_defVDir= new PdVector(0.,1.,0.);
    /**
     * Copies into the existing vectors, so the arguments are not kept. The normal is always
     * recomputed as u cross v.
     */
    public void setOrientation( PdVector orig, PdVector dirU,
                    PdVector dirV) {
        m_origin.copy( orig );
        m_uDir.copy( dirU );
        m_vDir.copy( dirV );
        m_normal.cross( m_uDir, m_vDir );
    }

    /**
     * Constructor.
     */
    public PvGrid( int dim ) {
        super( dim );
        // The vectors must exist before init, which copies the defaults into them.
        m_origin = new PdVector(dim);
        m_uDir = new PdVector(dim);
        m_vDir = new PdVector(dim);
        m_normal = new PdVector(dim);

        // The parameters must exist before init, which sets their bounds and values.
        m_uMin = new PuDouble(PsConfig.getMessage(24084), this);
        m_vMin = new PuDouble(PsConfig.getMessage(24085), this);
        m_uMax = new PuDouble(PsConfig.getMessage(24086), this);
        m_vMax = new PuDouble(PsConfig.getMessage(24087), this);
        init();
    }

    /**
     * Set default size.
     */
    public void setDefSize(double uMin, double vMin, double uMax, double vMax) {
        // Only stores the defaults; they take effect at the next init.
        m_defUMin = uMin;
        m_defVMin = vMin;
        m_defUMax = uMax;
        m_defVMax = vMax;
    }

	/**
	 * Set minimal u value.
	 */
    public void setUMin(double uMin) {
        m_uMin.setValue(uMin);
    }

	/**
	 * Set minimal v value.
	 */
    public void setVMin(double vMin) {
        m_vMin.setValue( vMin );
    }

    /**
     * Sets global number of lines in u and v direction. Also defines
     * number of subdivision of quadrilaterals to obtain a smooth surface out
     * of each quad.
     */
    public void setDiscr(int uNum, int vNum, int uSub, int vSub){
        // The subdivision counts are set first, because setNumULines and setNumVLines use them for
        // the discretization.
        m_numUSub = uSub;
        m_numVSub = vSub;
        setNumULines( uNum );
        setNumVLines( vNum );
    }

	/**
	 * Get minimal u value.
	 */
    public double getUMin() {
        return m_uMin.getValue();
    }

	/**
	 * Get minimal v value.
	 */
    public double getVMin() {
        return m_vMin.getValue();
    }

    /**
     * Set number of lines in u direction as taken from the panel.
     */
    protected void setNumULinesFromPanel(int n) {
        m_numULines = n;
        m_numUDiscr = (m_numULines-1) * (m_numUSub+1) + 1;
    }

	/**
	 * Set number of lines in v direction as taken from the panel.
	 */
    protected void setNumVLinesFromPanel(int n) {
        m_numVLines = n;
        m_numVDiscr = (m_numVLines-1) * (m_numVSub+1) + 1;
    }

	/**
	 * Set total number of vertices in u direction.
	 */
    public void setNumULines(int n) {
        m_numULines = n;
        m_numUDiscr = (m_numULines-1) * (m_numUSub+1) + 1;
    }

	/**
	 * Get total number of vertices in u direction.
	 */
    public int getNumULines() {
        return m_numULines;
    }

	/**
	 * Set grid size.
	 */
    public void setSize(double uMin, double vMin, double uMax, double vMax){
        // Each bound extends two widths beyond the value. With -20 to 20 (width 40), uMin may
        // range over -100 to 60 and uMax over -60 to 100.
        m_uMin.setBounds( uMin-2*(uMax-uMin), uMin+2*(uMax-uMin), 0.1, 1. );
        m_uMin.setValue( uMin );
        m_vMin.setBounds( vMin-2*(vMax-vMin), vMin+2*(vMax-vMin), 0.1, 1. );
        m_vMin.setValue( vMin );
        m_uMax.setBounds( uMax-2*(uMax-uMin), uMax+2*(uMax-uMin), 0.1, 1. );
        m_uMax.setValue( uMax );
        m_vMax.setBounds( vMax-2*(vMax-vMin), vMax+2*(vMax-vMin), 0.1, 1. );
        m_vMax.setValue( vMax );
    }

	/**
	 * Set total number of vertices in v direction.
	 */
    public void setNumVLines(int n) {
        m_numVLines = n;
        m_numVDiscr = (m_numVLines-1) * (m_numVSub+1) + 1;
    }

    /**
     * Get total number of vertices in v direction.
     */
    public int getNumVLines() {
        return m_numVLines;
    }

    /**
     * Make default setup.
     */
    public void init() {
        super.init();
        m_uMin.setDefBounds( m_defUMin-2*(m_defUMax-m_defUMin),
                m_defUMin+2*(m_defUMax-m_defUMin), 0.1, 1. );
        m_uMin.setDefValue( m_defUMin );
        m_uMin.init();
        m_vMin.setDefBounds( m_defVMin-2*(m_defVMax-m_defVMin),
                m_defVMin+2*(m_defVMax-m_defVMin), 0.1, 1. );
        m_vMin.setDefValue( m_defVMin );
        m_uMin.init();
        m_uMax.setDefBounds( m_defUMax-2*(m_defUMax-m_defUMin),
                m_defUMax+2*(m_defUMax-m_defUMin), 0.1, 1. );
        m_uMax.setDefValue( m_defUMax );
        m_uMax.init();
        m_vMax.setDefBounds( m_defVMax-2*(m_defVMax-m_defVMin),
                m_defVMax+2*(m_defVMax-m_defVMin), 0.1, 1. );
        m_vMax.setDefValue( m_defVMax );
        m_vMax.init();
        // setSize runs after the default bounds and overrides the current bounds and values.
        setSize( m_defUMin, m_defVMin, m_defUMax, m_defVMax );
        setDiscr( m_defNumULines, m_defNumVLines, m_defNumUSub, m_defNumVSub );

        m_origin.copy( m_defOrigin );
        m_uDir.copy( m_defUDir );
        m_vDir.copy( m_defVDir );
        m_normal.cross( m_uDir, m_vDir );

        setGlobalVertexColor( Color.blue );
        setGlobalEdgeColor( new Color(0xa1a1a1) );
        setGlobalElementColor( Color.white );
        showElements(false);
        compute();
    }

    /**
     * Compute grid vertices, quadrilateral connectivity and vertex normals.
     */
    public void compute() {
        // One vertex per grid line crossing; the defaults give 21*21 = 441.
        setNumVertices( m_numULines*m_numVLines );
        double uMin=m_uMin.getValue();
        double vMin=m_vMin.getValue();
        // Needs at least two lines per direction; the default step is 40/20 = 2.
        double uStep=(m_uMax.getValue()-uMin)/(-1+m_numULines);
        double vStep=(m_vMax.getValue()-vMin)/(-1+m_numVLines);

        // Vertices are stored u-major: vertex (iU, dV) has index iU*m_numVLines + dV.
        int iV=0;
        double u, v;
        for (int iU=0; iU<m_numULines; iU++) {
            u=uMin+uStep*iU;
            for (int dV=0; dV<m_numVLines; dV++) {
                v=vMin+vStep*dV;
                // Origin and both directions must have at least m_dim components.
                for (int k=0; k<m_dim; k++)
                    m_vertex[iV].m_data[k]=m_origin.m_data[k]+
                        u*m_uDir.m_data[k]+
                        v*m_vDir.m_data[k];
                iV++;
            }
        }
        // Quads are built over the full line grid and are closed in neither direction.
        makeQuadrConn( m_numULines, m_numVLines, false, false );
        assureVertexNormals();
        // The grid is planar, so every vertex normal is set to the same plane normal.
        PdVector.setConstant( m_vertexNormal, m_normal );
    }

    /**
     * Set default number of lines in u direction and number of
     * subdivision of quadrilaterals to obtain a smooth surface out
     * of each quad.
     */
    public void setDefDiscr(int uNum, int vNum, int uSub, int vSub){
        // Only stores the defaults; they take effect at the next init.
        m_defNumUSub = uSub;
        m_defNumVSub = vSub;
        m_defNumULines = uNum;
        m_defNumVLines = vNum;
    }

	/**
	 * Set Maximal u value.
	 */
	public void setUMax(double uMax) {
		m_uMax.setValue( uMax );
	}

	/**
	 * Set maximal v value.
	 */
	public void setVMax(double vMax) {
		m_vMax.setValue( vMax );
	}

	/**
	 * Get maximum u value.
	 */
	public double getUMax() {
		return m_uMax.getValue();
	}

	/**
	 * Get maximum v value.
	 */
	public double getVMax() {
		return m_vMax.getValue();
	}
}
