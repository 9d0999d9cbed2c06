/*
 * Keeps a capped list of persons, each a fixed array of five optional strings indexed by the info
 * constants, and converts it to and from an xml node tree. getXmlNode names each person element
 * after the profession, while setXmlNode accepts any child element as a person, so a list written
 * under one profession still reads back under another. The maximal number caps both reading and
 * setMaxNumAuthors, and the info panel replaces the list with its edited rows.
 */
package jv.rsrc;

import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * List of authors, each with first and last name, organization, address and email.
 * The profession names the role of the listed persons, e.g. "Author" or "Licensee";
 * it labels the info panel and, in lower case, names the xml element of each person:
 * <pre>
 * &lt;authors&gt;
 *   &lt;author&gt;
 *     &lt;first_name&gt;Ada&lt;/first_name&gt;
 *     &lt;last_name&gt;Lovelace&lt;/last_name&gt;
 *     &lt;organization&gt;...&lt;/organization&gt;
 *     &lt;address&gt;...&lt;/address&gt;
 *     &lt;email&gt;...&lt;/email&gt;
 *   &lt;/author&gt;
 * &lt;/authors&gt;
 * </pre>
 * The info panel is PsAuthorInfo_IP.
 */
public class PsAuthorInfo extends PsObject
{
	/** Index of the info entries of an author, see getInfo. */
	protected static final int		FIRST_NAME		= 0;
	/**
	 * These indices also select the xml tag in m_infoTag, so the two must stay in the same order.
	 */
	protected static final int		LAST_NAME		= 1;
	protected static final int		ORGANIZATION	= 2;
	protected static final int		ADDRESS			= 3;
	protected static final int		EMAIL			= 4;
	/** Number of info entries of an author. */
	protected static final int		NUM_INFO		= 5;
	/** Xml element names of the info entries. */
	protected static final String[]	m_infoTag	= {"first_name", "last_name", "organization", "address", "email"};

	/** Role of the listed persons. */
	protected String				m_profession	= "Author";
	/** Maximal number of authors kept. */
	protected int					m_maxNumAuthors	= 10;
	/** One String[NUM_INFO] per author, null entries are empty. */
	protected Vector<String[]>		m_author		= new Vector<String[]>();

	/** Create an empty author list. */
	public PsAuthorInfo() {
		super();
		// Only the exact class runs init here, so init does not run before a subclass constructor
		// has initialized its own fields.
		if (getClass() == PsAuthorInfo.class)
			init();
	}

	/** Set the role of the listed persons, e.g. "Author" or "Licensee". */
	public void setProfession(String profession) { m_profession = profession; }

	/** Set the maximal number of authors; authors beyond it are removed. */
	public void setMaxNumAuthors(int max) {
		// A negative maximum is clamped to 0, and shrinking drops authors from the end, e.g. five
		// authors with max 3 keep indices 0 to 2.
		m_maxNumAuthors = Math.max(0, max);
		if (m_author.size() > m_maxNumAuthors)
			m_author.setSize(m_maxNumAuthors);
	}

	/** Get the number of authors. */
	public int getNumAuthors() { return m_author.size(); }

	/**
	 * Get an info entry of an author.
	 * @param author index of the author
	 * @param info   FIRST_NAME, LAST_NAME, ORGANIZATION, ADDRESS or EMAIL
	 * @return the entry, or null if empty or out of range.
	 */
	public String getInfo(int author, int info) {
		// The range checks make an unknown author or info index yield null instead of an
		// exception, the same value as an empty entry.
		if (author < 0 || author >= m_author.size() || info < 0 || info >= NUM_INFO)
			return null;
		return m_author.elementAt(author)[info];
	}

	/** Xml element name of each person, the profession in lower case. */
	private String getElementName() {
		if (m_profession == null || m_profession.trim().length() == 0)
			return "author";
		// The profession is trimmed, lower-cased and its spaces turned into underscores, e.g. " Co
		// Author " gives "co_author".
		return m_profession.trim().toLowerCase().replace(' ', '_');
	}

	/** Get the authors as &lt;authors&gt; node, see class comment. */
	public PsXmlNode getXmlNode() {
		PsXmlNode node = new PsXmlNode("authors");
		for (int i = 0; i < m_author.size(); i++) {
			PsXmlNode person = node.addChild(getElementName());
			String[] info = m_author.elementAt(i);
			for (int j = 0; j < NUM_INFO; j++) {
				// Empty entries are skipped, so reading the node back through setXmlNode yields
				// null for them, not an empty string.
				if (info[j] != null && info[j].length() > 0)
					person.addChild(m_infoTag[j], info[j]);
			}
		}
		return node;
	}

	/**
	 * Replace the authors by those of an &lt;authors&gt; node. Each child element is one person,
	 * whatever its name, up to the maximal number of authors.
	 */
	public void setXmlNode(PsXmlNode node) {
		if (node == null) {
			PsDebug.warning("missing authors node");
			return;
		}
		// Existing authors are cleared first, so the result holds exactly the persons of the node.
		m_author.removeAllElements();
		PsXmlNode[] persons = node.getChildren(null);
		// getChildren returns null for a node without children, which ends the loop at once and
		// leaves the list empty; persons beyond the maximal number are ignored.
		for (int i = 0; persons != null && i < persons.length && m_author.size() < m_maxNumAuthors; i++) {
			String[] info = new String[NUM_INFO];
			// A missing entry element gives null through getRsrc.
			for (int j = 0; j < NUM_INFO; j++)
				info[j] = PsXmlSrc.getRsrc(persons[i], m_infoTag[j]);
			m_author.addElement(info);
		}
	}

	/** Copy profession, maximal number and authors of another author info. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PsAuthorInfo))
			return;
		PsAuthorInfo src = (PsAuthorInfo)object;
		m_profession	= src.m_profession;
		m_maxNumAuthors	= src.m_maxNumAuthors;
		m_author.removeAllElements();
		// Each row array is cloned, so later edits of a row in one info do not alter the other;
		// the strings are shared, as they are immutable.
		for (int i = 0; i < src.m_author.size(); i++)
			m_author.addElement(src.m_author.elementAt(i).clone());
	}
}
