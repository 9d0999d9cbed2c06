package jv.viewer;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PvLight extends PgJvxSrc implements PvLightIf {
// Fields for Lights:

	/**
	 * Switched on or off.
	 */
	protected boolean		m_bSwitchedOn;
	/**
	 * Color.
	 */
	private PdColor			m_color;
	/**
	 * Intensity value.
	 */
	protected PuDouble  	m_intensity;
	/**
	 * Default intensity.
	 */
	protected double 	    m_defIntensity;
	/**
	 * Current position of the light in world coordinates.
	 */
	protected PdVector		m_position;
	/**
	 * Current direction of the light (normalized).
	 */
	protected PdVector		m_direction;
	/**
	 * Inner cone angle in degree.
	 */
	protected PuDouble		m_angle;
	/**
	 * Default cone angle.
	 */
	protected double 	    m_defAngle;
	/**
	 * Outer cone angle (beyond inner angle corona starts).
	 */
	protected PuDouble		m_corona;
	/**
	 * Default corona angle.
	 */
	protected double 	    m_defCorona;
	/**
	 * Distance at which light reaches half strength.
	 */
    protected PuDouble      m_falloff;
    /**
     * Default falloff.
     */
    protected double        m_defFalloff;
    /**
	 * Exponent.
	 */
	protected PuDouble		m_exponent;
    /**
     * Default exponent.
     */
    protected double        m_defExponent;
	/**
	 * Link to Display renderer.
	 */
	protected PvDisplayIf	m_display;
	/**
	 * Type of the light.
	 */
	protected int			m_lightType;
	/**
	 * Light type strings.
	 */
	protected static final String[] LIGHT_TYPE
							= { PsConfig.getMessage(24170), 
							    PsConfig.getMessage(24171), 
								PsConfig.getMessage(24172), 
								PsConfig.getMessage(24173), 
								PsConfig.getMessage(24174) };
	/** 
	 * Lighting model strings
	 */
	protected static final String[] LIGHTING_MODEL = { "Material", "Light" };
	/**
	 * Color values of light stored as float array.
	 */
	private float[]			m_matCol;
	
	/**
	 * Constructor needs a link to the Display renderer.
	 */
	public PvLight(PvDisplayIf display, int type)	{
		// Fields are set in a fixed order: m_matCol must exist before setColor, the switch is set
		// before m_color exists so setSwitchedOn returns early, and the display, type and PuDouble
		// members must all be set before init() uses them.
		super(3);
		m_matCol= new float[3];
		setType(32);
		setSwitchedOn(true);
		setVisible(true);
		// The type indexes LIGHT_TYPE, so it must lie in 0..4 or the constructor throws.
		setName(LIGHT_TYPE[type]+PsObject.getNumObjects());
		m_display= display;
		m_lightType= type;
		// Set default values.
		m_defIntensity= 0.8;
		m_defAngle= 20.0;
		m_defCorona= 5.0;
		m_defFalloff= 10.0;
		m_defExponent= 10.0;
		// Create members.
		m_color= new PdColor(PsConfig.getMessage(24290), this);
		// Since the light is already switched on, this also paints the polygon white.
		setColor(Color.white);
		m_position= new PdVector(3);
		m_direction= new PdVector(3);
		m_intensity= new PuDouble(PsConfig.getMessage(24291), this);
		m_angle= new PuDouble(PsConfig.getMessage(24292), this);
		m_corona= new PuDouble(PsConfig.getMessage(24293), this);
		m_falloff= new PuDouble(PsConfig.getMessage(24294), this);
		m_exponent= new PuDouble(PsConfig.getMessage(24295), this);
		// Initialize node.
		init();
	}
	/**
 	 * Set position of vertex.
 	 */
	public void setPosition(PdVector pos) {
		// Only the position vertex moves; the interest point stays, so the direction that
		// project() recomputes changes with it.
		m_position.copyArray(pos);
		m_vertex[0].copyArray(m_position);
	}
	/**
 	 * Set position of vertex.
 	 */
	public void setPosition(double x, double y, double z) {
		m_position.set(x, y, z);
		m_vertex[0].copyArray(m_position);
	}
	/**
 	 * Get position of vertex.
 	 */
	public PdVector getPosition() {
		// Returns the live vector; changing it does not update m_vertex[0].
		return m_position;
	}	
	/**
 	 * Set direction of light.
 	 * Note that direction is normalized.
 	 */
	public void setDirection(PdVector dir) {
		m_direction.copyArray(dir);
		// The interest point is placed one unit from the position, e.g. position (0,-5,5) and
		// direction (0,3,4) give (0,0.6,0.8) and interest (0,-4.4,5.8).
		m_direction.setLength(1.);
		// either SpotLight or Directional -> create interest point.
		m_vertex[1].add(m_vertex[0], m_direction);
	}
	/**
 	 * Set direction of light.
 	 * Note that direction is normalized.
 	 */
	public void setDirection(double x, double y, double z) {
		m_direction.set(x, y, z);
		m_direction.setLength(1.);
		// either SpotLight or Directional -> create interest point.
		m_vertex[1].add(m_vertex[0], m_direction);
	}	
	/**
 	 * Get direction of light.
 	 * Note that direction is normalized.
 	 */
	public PdVector getDirection() {
		return m_direction;	
	}
	/**
 	 * Get status of the light (Switched on/off).
 	 */
	public boolean isSwitchedOn() {	
		return m_bSwitchedOn;
	}
	/**
 	 * Get distance if light falls below half strength.
 	 */
	public double getFalloff() {
		return m_falloff.getValue();
	}
	/**
 	 * Set distance if light falls below half strength.
 	 */
	public void setFalloff(double falloff) {
		m_falloff.setValue(falloff);
	}
	/**
	 * Project position and surrounding of light.
	 */
	public void project()	{
		// The direction is always derived from the two vertices, so a transformed light points
		// along the transformed segment, not along a rotated copy of the old direction.
		if (hasModelMatrix()) {
			m_position.leftMultAffin(m_modelMatrix, m_vertex[0], true);
			m_direction.leftMultAffin(m_modelMatrix, m_vertex[1], true);
			// Direction as difference of two points.
			m_direction.sub(m_direction, m_position);	
		} else {
			// Copy position.
			m_position.copyArray(m_vertex[0]);
			// Direction as difference of two points.
			m_direction.sub(m_vertex[1], m_vertex[0]);	
		}
		// Normalize direction.
		m_direction.normalize();	
	}	
	/**
 	 * Get angle for falloff.
 	 */
	public double getCorona() {
		return m_corona.getValue();
	}
	/**
 	 * Set angle for falloff.
 	 */
	public void setCorona(double corona) {
		m_corona.setValue(corona);
	}
	/**
 	 * Get color values as float array.
 	 */
	protected float[] getColorAsFloat() {
		return m_matCol;
	}
	/** 
	 * Update the geometry, depending on update settings changed by user.
 	 */
	public boolean update(Object event) { 	
		// A color change recolors the vertices, and the polygon only if the light is switched on,
		// so a light that is switched off stays black.
		if (event == m_color) {
			m_matCol[0] = m_color.getRed() / 255.f;
			m_matCol[1] = m_color.getGreen() / 255.f;
			m_matCol[2] = m_color.getBlue() / 255.f;
			setGlobalVertexColor(m_color.getColor());
			if (isSwitchedOn()) {
				setGlobalPolygonColor(m_color.getColor());
			}
			return super.update(null);
		}
		return super.update(event);
	}
	/**
 	 * For given lightingModelString return lightingModelInt.
 	 */
	public static int getLightingModelAsInt( String str) {
		
		// support for old-style light type names:
		if( str.equalsIgnoreCase( "Lighting")) {
			PsDebug.warning( "old-style type=\""+str+
			"\" found. Please update JVD file.");
			str= "Light";
		}
		
		for (int i = 0; i < LIGHTING_MODEL.length; i++) {
			if (str.equalsIgnoreCase( LIGHTING_MODEL[i] )) return i; 
		}
		PsDebug.warning("unknown lighting model = "+str);
		return -1;			
	}
	/**
 	 * Get kind of light
 	 */
	public int getLightType() {
		return m_lightType;
	}
	/**
 	 * Set kind of light
 	 */
	public void setLightType( int type) {
		m_lightType= type;
	}
	/**
 	 * Sets switch of light on or off by coloring its representation
 	 * with selected color or with black.
 	 */
	public void setSwitchedOn(boolean on) 	{
		m_bSwitchedOn= on;
		// setSwitchedOn runs in the constructor before m_color is created, so there is no color to
		// apply yet.
		if (m_color == null) {
			// Initialization - silently return.
			return;
		}
		if (on) {	// Switch lights on
			setGlobalPolygonColor(getColor());
		} else	{	// Switch lights off
			setGlobalPolygonColor(Color.black);
		}
	}
	/**
 	 * Get position of interest/lookat/focal point.
 	 */
	public PdVector getInterest()	{
		return m_vertex[1];
	}
	/**
 	 * Set position of interest/lookat/focal point.
 	 */
	public void setInterest(PdVector vec)	{
		// Moving the interest point updates the direction at once, but the position stays fixed.
		m_vertex[1].copyArray(vec);
		// also look in that direction
		m_direction.sub( m_vertex[1], m_vertex[0]);
		m_direction.setLength( 1.0);

	}
	/**
 	 * Set position of interest/lookat/focal point.
 	 */
	public void setInterest(double x, double y, double z)	{
		m_vertex[1].set(x, y, z);
		m_direction.sub( m_vertex[1], m_vertex[0]);
		m_direction.setLength( 1.0);
	}
	/**
 	 * Safe clone method (including all fields).
 	 */
	public Object clone() { 
		PvLight clon= (PvLight)super.clone();	
		if (clon == null)	return null;
		// Each member is cloned and given the clone as its parent, so the clone and the original
		// share no mutable state.
		clon.m_color=    (PdColor)    m_color.clone();
		clon.m_color.setParent( clon);
		clon.m_matCol=                      m_matCol.clone();
		clon.m_position=       (PdVector)   m_position.clone();
		clon.m_direction=      (PdVector)   m_direction.clone();
		clon.m_intensity=      (PuDouble)    m_intensity.clone();
		clon.m_intensity.setParent(clon);
		clon.m_angle=          (PuDouble)    m_angle.clone();
		clon.m_angle.setParent(clon);
		clon.m_corona=         (PuDouble)    m_corona.clone();
		clon.m_corona.setParent(clon);
		clon.m_falloff=        (PuDouble)    m_falloff.clone();
		clon.m_falloff.setParent(clon);
		clon.m_exponent=       (PuDouble)    m_exponent.clone();
		clon.m_exponent.setParent( clon);
		return clon;
	}
	/**
	 * Get associated display.
	 */
	public PvDisplayIf getDisplay() {
		return m_display;
	}	
	/**
 	 * Get exponent.
 	 */
	public double getExponent() {
		return m_exponent.getValue();
	}
	/**
 	 * Set exponent.
	 */
	public void setExponent(double exp) {
		m_exponent.setValue(exp);
	}
	/** 
	 * Get color.
	 */
	public Color getColor() { 
		return m_color.getColor(); 
	}
	/** 
	 * Set color.
	 */
	public void setColor( Color col) { 
		m_color.setColor( col); 
		// The channels are scaled to 0..1, e.g. 255 gives 1.0 and 128 gives about 0.502.
		m_matCol[0] = m_color.getRed() / 255.f;
		m_matCol[1] = m_color.getGreen() / 255.f;
		m_matCol[2] = m_color.getBlue() / 255.f;
		setGlobalVertexColor( getColor());	
		// A light that is switched off keeps its black polygon until it is switched on again.
		if (isSwitchedOn()) {
			setGlobalPolygonColor(col);
		}
	}
	/** 
	 * Initialization.
	 */
        public void init() {
            super.init();
	    // The two vertices must exist before they are named and placed.
	    setNumVertices( 2);
		// Set position of vertices.
		m_vertex[0].setName( LIGHT_TYPE[m_lightType]);
		m_vertex[1].setName( PsConfig.getMessage(24227));
		// The position is set before the interest point so the direction comes from the final
		// position: (0,5,-5) normalized is about (0,0.707,-0.707).
		setPosition( 0.0, -5.0, 5.0);
		setInterest( 0.0, 0.0, 0.0);	
		showVertices( true);
		setGlobalVertexSize( 6);
		setGlobalVertexColor( getColor());
	    setNumPolygons( 1);
		// The single polygon joins position and interest, and its end arrow shows where the light
		// points.
		setPolygon(0, new PiVector(0,1));
		showPolygons( true);
		// Set arrow at end of polygon.
		showPolygonEndArrow( true);
		setGlobalPolygonSize( 4);
		setGlobalPolygonColor( getColor());
			
		// Set bounds of member fields and default values.
		m_intensity.setDefBounds(0., 1., 0.01, 0.1);
		m_intensity.setDefValue(m_defIntensity);
		m_intensity.init();
		m_angle.setDefBounds(0., 90., 1., 10.);
		m_angle.setDefValue(m_defAngle);
		m_angle.init();
		m_corona.setDefBounds(0., 90., 1., 5.);
		m_corona.setDefValue(m_defCorona);
		m_corona.init();
		m_falloff.setDefBounds(0., 100., 1., 10.);
		m_falloff.setDefValue(m_defFalloff);
		m_falloff.init();
		m_exponent.setDefBounds(0., 50., 1., 10.);
		m_exponent.setDefValue(m_defFalloff);
		m_exponent.init();
        }
	/**
	 * For given lightingModelInt return lightingModelString.
	 */
	public static String getLightingModelAsString( int index)	{
		// Out-of-range indices give null, not an exception.
		if (index < 0 || index >= LIGHTING_MODEL.length) {
			PsDebug.warning("unknown lighting model = "+index);
			return null;
		}
		return LIGHTING_MODEL[index];
	}	
	/**
 	 * Get intensity value.
 	 */
	public double getIntensity() {
		return m_intensity.getValue();
	}
	/**
 	 * Set intensity value.
 	 */
	public void setIntensity(double intensity) {
		m_intensity.setValue(intensity);
	}
	/**
 	 * Get angle of cone.
 	 */
	public double getAngle() {
		return m_angle.getValue();
	}	
	/**
 	 * Set angle of cone.
 	 */
	public void setAngle( double angle) {
		m_angle.setValue( angle);
	}
}
