package jv.project;

import java.awt.Color;

import jv.vecmath.PdVector;

/**
 * A light source of a display. A light is a geometry, drawn as an arrow from
 * its position to its interest point, which a display adds to its scene when
 * lighting is enabled.
 */
public interface PvLightIf extends PgGeometryIf {

	/** Light type: ambient light without direction. */
	int LIGHT_AMBIENT		= 0;
	/** Light type: parallel light from a direction. */
	int LIGHT_DIRECTION		= 1;
	/** Light type: point light at a position. */
	int LIGHT_POINT			= 2;
	/** Light type: spot light at a position with a cone. */
	int LIGHT_SPOT			= 3;
	/** Light type: light casting shadows. */
	int LIGHT_SHADOW		= 4;

	/** Get the type of the light, one of the LIGHT_XXX constants. */
	int getLightType();
	/** Check whether the light is switched on. */
	boolean isSwitchedOn();
	/** Get the color of the light. */
	Color getColor();
	/** Get the intensity of the light. */
	double getIntensity();
	/** Get the position of the light. */
	PdVector getPosition();
	/** Get the point the light shines at. */
	PdVector getInterest();
}
