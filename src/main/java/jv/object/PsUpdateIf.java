package jv.object;

/**
 * Interface of all objects taking part in the update mechanism: objects,
 * panels and viewers which are linked to a father and are notified through
 * update(Object) when a linked object has changed.
 */
public interface PsUpdateIf {

	/**
	 * Gets the father of this object, i.e. the object it belongs to.
	 * @return father object, or null
	 */
	PsUpdateIf getFather();

	/**
	 * Gets the name of this object, used for labelling and identification.
	 * @return name of the object
	 */
	String getName();

	/**
	 * Updates this object after the given object has changed.
	 * @param event the object which has changed, or null for an unspecified change
	 * @return true on success, false if the event was not handled
	 */
	boolean update(Object event);
}
