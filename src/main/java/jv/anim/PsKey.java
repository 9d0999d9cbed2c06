/*
 * Pairs a time value with a geometry object as one key; the constructor labels it, stores both,
 * then initializes, and the accessors read or replace the two fields directly.
 */
package jv.anim;

import jv.object.PsConfig;
import jv.object.PsObject;
import jv.project.PgGeometry;

public class PsKey extends PsObject {

    /**
     * The name is built from this time only in the constructor, so setTime leaves the name
     * unchanged.
     */
    protected double		m_time;
    protected PgGeometry	m_object;


//////////////////////////////////////////////////////////////////////////////
//	constructor
////////////////////////////////////////////////////////////////////////////
public	PsKey(double time, PgGeometry object) {
	// For time 2.5 the name is the configured message followed by " 2.5".
	setName(PsConfig.getMessage(15000) + " " + time);

	m_time		= time;
	m_object	= object;

	// Only an exact PsKey initializes here; subclass construction skips this call.
	if(getClass() == PsKey.class)
		init();
}

//////////////////////////////////////////////////////////////////////////////
//	get parameters
////////////////////////////////////////////////////////////////////////////

	// get time
public	double	getTime()
{	return	m_time;
}

	// get object
public PgGeometry getObject()
{	return m_object;
}


//////////////////////////////////////////////////////////////////////////////
//	set parameters
////////////////////////////////////////////////////////////////////////////

	// set time
public	void	setTime(double time)
{	m_time	= time;
}

	// set object
public	void			setObject( PgGeometry object )
{	m_object = object;
}



//////////////////////////////////////////////////////////////////////////////
//	init
//////////////////////////////////////////////////////////////////////////////
public void init() {
	super.init();

}

}
