/*
 * Keeps a list of ActionListeners for an object that is not an AWT component and forwards each
 * event to them; PsDialog uses it for its button presses. Adding and removing lock the instance,
 * and fireAction holds that lock only while copying the list, so listeners run without it.
 */
package jv.object;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Vector;

/**
 * Helper keeping a list of action listeners for classes which are no AWT
 * components, and firing action events to them.
 */
public class PsActionSupport implements Serializable {

	/** Registered listeners; not serialized, since listeners are usually GUI objects. */
	protected transient Vector m_listeners;

	/** Creates an empty listener list. */
	public PsActionSupport() {
		m_listeners = new Vector();
	}

	/**
	 * Adds a listener unless it is already registered.
	 * @param listener listener to be notified in fireAction
	 */
	public synchronized void addActionListener(ActionListener listener) {
		if (listener == null)
			return;
		// The field is transient, so after deserialization it is null until the first listener is
		// added; the null checks in the other methods cover the same state.
		if (m_listeners == null)
			m_listeners = new Vector();
		// A listener added twice still receives each event only once.
		if (!m_listeners.contains(listener))
			m_listeners.addElement(listener);
	}

	/**
	 * Removes a registered listener.
	 * @param listener listener to be removed
	 */
	public synchronized void removeActionListener(ActionListener listener) {
		if (m_listeners != null)
			m_listeners.removeElement(listener);
	}

	/**
	 * Sends the event to all registered listeners, in the order they were added.
	 * @param event action event to be sent
	 */
	public void fireAction(ActionEvent event) {
		Object[] list;
		// A copy is iterated, so listeners may remove themselves while being notified.
		synchronized (this) {
			if (m_listeners == null || m_listeners.isEmpty())
				return;
			list = m_listeners.toArray();
		}
		for (int i = 0; i < list.length; i++)
			((ActionListener)list[i]).actionPerformed(event);
	}
}
