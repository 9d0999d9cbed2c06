/*
 * Holds the descriptive text saved with a geometry as public fields that its info panel reads and
 * writes directly; the array fields start empty rather than null, so code can loop over them
 * without a null check.
 */
package jv.rsrc;

import jv.object.PsObject;

/**
 * Description of a geometry or scene as saved with it: classification (primary and secondary
 * subject numbers, keywords), an abstract, a detailed description, the Zentralblatt number and
 * the software used. The fields are edited by PsGeometryInfo_IP.
 */
public class PsGeometryInfo extends PsObject
{
	/** Primary classification. */
	public String		m_primary;
	/** Secondary classifications. */
	public String[]		m_secondary		= new String[0];
	/** Keywords. */
	public String[]		m_keyword		= new String[0];
	/** Summarizing sentence. */
	public String		m_abstract;
	/** Detailed description, paragraphs enclosed in &lt;p&gt; unless isDetailTextOnly(). */
	public String		m_detail;
	/** Number of a Zentralblatt review, if any. */
	public String		m_zentralblatt;
	/** Software used to produce the geometry. */
	public String		m_software;
	/** Whether the detailed description is plain text, without paragraph markup. */
	protected boolean	m_bDetailTextOnly	= false;

	/** Create an empty description. */
	public PsGeometryInfo() {
		super();
		// init runs here only for this exact class, so it does not run before a subclass
		// constructor has set its own fields.
		if (getClass() == PsGeometryInfo.class)
			init();
	}

	/** Whether the detailed description is plain text, without &lt;p&gt; paragraph markup. */
	public boolean isDetailTextOnly() { return m_bDetailTextOnly; }
}
