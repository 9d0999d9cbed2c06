package jv.anim;

/**
 * An object driven by an animation: the animation sets its time, and it knows the animation
 * it belongs to.
 */
public interface PsTimeListenerIf {

	/**
	 * Whether this listener belongs to an animation.
	 */
	boolean hasAnimation();

	/**
	 * Get the animation driving this listener, or null.
	 */
	PsAnimation getAnimation();

	/**
	 * Set the time of this listener; called by its animation for every new time.
	 */
	void setTime(double time);
}
