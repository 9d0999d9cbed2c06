package jv.object;

import java.util.Hashtable;

/**
 * Base class of the message resources of an archive. A subclass supplies its
 * table of consecutive key/text pairs through getMessages(). The static
 * getString(key) answers the English default texts of the jv archive, held by
 * the class jv.rsrc.PsResource, which is loaded by name on first use.
 */
public abstract class PsResource {

	/** Class holding the default messages of the jv archive. */
	private static final String DEFAULT_RESOURCE = "jv.rsrc.PsResource";

	/** Default texts by key, built from the default resource on first use. */
	private static Hashtable m_defaults;

	/** Constructor of a resource. */
	public PsResource() {
	}

	/**
	 * Returns the message table as consecutive pairs of key and text.
	 * @return array of key/text pairs
	 */
	public abstract String[] getMessages();

	/**
	 * Get the default text stored for the given key.
	 * @param key key of the message, e.g. "12000"
	 * @return text of the message, or null if the key is unknown
	 */
	public static String getString(String key) {
		if (key == null)
			return null;
		return (String)getDefaults().get(key);
	}

	/** Builds the key/text table from the default resource once. */
	private static synchronized Hashtable getDefaults() {
		if (m_defaults != null)
			return m_defaults;
		m_defaults = new Hashtable();
		String[] pairs = null;
		try {
			Class cls = Class.forName(DEFAULT_RESOURCE);
			pairs = ((PsResource)cls.getDeclaredConstructor().newInstance()).getMessages();
		} catch (Exception e) {
			// no output at this low level: PsDebug itself asks for messages
			return m_defaults;
		}
		if (pairs == null)
			return m_defaults;
		// The first text of a key wins, as in a sequential search of the table.
		for (int i = 0; i+1 < pairs.length; i += 2) {
			if (pairs[i] != null && pairs[i+1] != null && !m_defaults.containsKey(pairs[i]))
				m_defaults.put(pairs[i], pairs[i+1]);
		}
		return m_defaults;
	}
}
