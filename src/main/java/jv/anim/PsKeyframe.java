/*
 * Keeps geometries at key times in a time-ordered vector and writes a blend of the two keys around
 * the current time into the dynamic geometry. The key vector is guarded by its own monitor, since
 * the animation thread calls setTime while keys may be added elsewhere. Blending is done after
 * that lock is released, from the two key geometries picked under it. Adding a key reblends at the
 * stored time and tells the owning animation, which refreshes its dialog.
 */
package jv.anim;

import java.util.Vector;

import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;

/**
 * Keyframe animation of one geometry. It holds keys, each a geometry at a time, sorted by time,
 * and one dynamic geometry which is shown. Setting the time blends the dynamic geometry between
 * the two keys around that time; before the first or after the last key it holds that key.
 * The dynamic geometry has this keyframe as father.
 */
public class PsKeyframe extends PsObject implements PsTimeListenerIf {

	/** Keys sorted by increasing time. */
	protected Vector		m_keys		= new Vector();
	/** Geometry shown and set by blending the keys. */
	protected PgGeometry	m_dynamic;
	/** Animation driving this keyframe, or null. */
	protected PsAnimation	m_animation;
	/** Current time. */
	protected double		m_time;

	/**
	 * Constructor of an empty keyframe.
	 */
	public PsKeyframe() {
		init();
	}

	/**
	 * Add a key with the given geometry at the given time; a key at the same time is replaced.
	 * The dynamic geometry is blended anew and the animation informed of the new key.
	 */
	public void addKey(PgGeometry geometry, double time) {
		synchronized (m_keys) {
			int i = 0;
			// Linear search for the first key not earlier than time: keys at {0,2,5} and a new key
			// at 3 give i = 2, before 5. A key already at exactly that time gets the new geometry,
			// so key times stay distinct.
			while (i < m_keys.size() && ((PsKey)m_keys.elementAt(i)).getTime() < time)
				i++;
			if (i < m_keys.size() && ((PsKey)m_keys.elementAt(i)).getTime() == time)
				((PsKey)m_keys.elementAt(i)).setObject(geometry);
			else
				m_keys.insertElementAt(new PsKey(time, geometry), i);
		}
		setTime(m_time);
		if (m_animation != null)
			m_animation.update(this);
	}

	/**
	 * Get the dynamic geometry.
	 */
	public PgGeometryIf getDynamic() {
		return m_dynamic;
	}

	/**
	 * Set the dynamic geometry; this keyframe becomes its father.
	 */
	public void setDynamic(PgGeometry geometry) {
		m_dynamic = geometry;
		if (m_dynamic != null)
			m_dynamic.setParent(this);
	}

	/**
	 * Whether this keyframe belongs to an animation.
	 */
	public boolean hasAnimation() {
		return m_animation != null;
	}

	/**
	 * Get the animation driving this keyframe, or null.
	 */
	public PsAnimation getAnimation() {
		return m_animation;
	}

	/**
	 * Set the time and blend the dynamic geometry from the keys around it:
	 * with keys k0 at t0 and k1 at t1, t0 &lt;= time &lt;= t1, the weights are
	 * (t1-time)/(t1-t0) and (time-t0)/(t1-t0). The geometry is then updated.
	 */
	public void setTime(double time) {
		// The time is stored even when nothing can be blended, so a later addKey reblends at it.
		m_time = time;
		if (m_dynamic == null)
			return;
		PgGeometry geom0, geom1;
		double s;
		synchronized (m_keys) {
			int num = m_keys.size();
			if (num == 0)
				return;
			int i = 0;
			// i counts the keys at or before time, so key i-1 is at or before it and key i after
			// it.
			while (i < num && ((PsKey)m_keys.elementAt(i)).getTime() <= time)
				i++;
			if (i == 0 || i == num) {
				// Outside the keys, or at the last key: hold the nearest key.
				geom0 = geom1 = ((PsKey)m_keys.elementAt(i == 0 ? 0 : num-1)).getObject();
				s = 0.;
			} else {
				PsKey key0 = (PsKey)m_keys.elementAt(i-1);
				PsKey key1 = (PsKey)m_keys.elementAt(i);
				geom0 = key0.getObject();
				geom1 = key1.getObject();
				// Distinct key times make the denominator positive here. Example: keys at 0 and 2
				// with time 0.5 give s = 0.25, a blend of 0.75 of the first key and 0.25 of the
				// second; exactly at a key time s is 0 and that key is reproduced.
				s = (time-key0.getTime())/(key1.getTime()-key0.getTime());
			}
		}
		// Only point sets can blend; other dynamic geometries keep their shape, with a warning on
		// every call.
		if (!(m_dynamic instanceof PgPointSet)) {
			PsDebug.warning("geometry cannot be blended, class = "+m_dynamic.getClass().getName());
			return;
		}
		((PgPointSet)m_dynamic).blend(1.-s, geom0, s, geom1);
		// The dynamic geometry is updated with itself as event; update in this class answers true
		// to that event instead of passing it to the superclass.
		m_dynamic.update(m_dynamic);
	}

	/**
	 * Updates from the dynamic geometry are accepted here; others go to the superclass.
	 */
	public boolean update(Object event) {
		if (event != null && event == m_dynamic)
			return true;
		return super.update(event);
	}

	/**
	 * Set the animation driving this keyframe; called when it is added to an animation.
	 */
	void setAnimation(PsAnimation animation) {
		m_animation = animation;
	}

	/**
	 * Get the times of all keys in increasing order.
	 */
	double[] getKeyTimes() {
		synchronized (m_keys) {
			double[] times = new double[m_keys.size()];
			for (int i=0; i<times.length; i++)
				times[i] = ((PsKey)m_keys.elementAt(i)).getTime();
			return times;
		}
	}
}
