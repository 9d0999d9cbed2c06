/*
 * Shows the author list as a grid of labelled text fields and writes edits back on accept. update
 * rebuilds all rows from the author info each time, so the fields show the stored list and any
 * unsaved edits are discarded; accept gathers the rows into a new list, replaces the author list
 * and calls update to redraw. setParent must have been given the author info before either method
 * does anything.
 */
package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of PsAuthorInfo: one row of text fields per author, for first and last name,
 * organization, address and email, plus an empty row to add an author while the maximal
 * number is not reached. Edits reach the author info only through accept();
 * a row with empty last name is then removed.
 */
public class PsAuthorInfo_IP extends PsPanel
{
	/** Edited author info. */
	protected PsAuthorInfo		m_authorInfo;
	/** Panel holding one row per author. */
	protected Panel				m_pAuthors;
	/** Text fields per row and info entry. */
	protected TextField[][]		m_tInfo;

	/** Message ids of the labels of the info entries, required ones are marked with '*'. */
	private static final int[]	m_labelId	= {24175, 24176, 24177, 24178, 24179};

	/** Constructor. */
	public PsAuthorInfo_IP() {
		super();
		if (getClass() == PsAuthorInfo_IP.class)
			init();
	}

	/** Build the panel: the profession as title above the rows of authors. */
	public void init() {
		super.init();
		setLayout(new BorderLayout());
		m_lTitle = new Label();
		m_lTitle.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		add(m_lTitle, BorderLayout.NORTH);
		// Any number of rows in one column, one row per author, 4 pixels apart.
		m_pAuthors = new Panel(new GridLayout(0, 1, 0, 4));
		add(m_pAuthors, BorderLayout.CENTER);
	}

	/** Set the author info edited by this panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast requires a PsAuthorInfo parent; any other type throws ClassCastException.
		m_authorInfo = (PsAuthorInfo)parent;
	}

	/** Show the entries of the author info, if it is the event. */
	public boolean update(Object event) {
		if (m_authorInfo == null) {
			PsDebug.warning("missing author info");
			return false;
		}
		if (event != m_authorInfo)
			return super.update(event);
		m_lTitle.setText(m_authorInfo.m_profession);
		// One extra empty row lets a new author be typed in, capped by the maximum, e.g. 3 authors
		// with max 10 give 4 rows, while 10 authors give 10 rows and none for adding.
		int numRows = Math.min(m_authorInfo.getNumAuthors()+1, m_authorInfo.m_maxNumAuthors);
		m_pAuthors.removeAll();
		m_tInfo = new TextField[numRows][PsAuthorInfo.NUM_INFO];
		for (int i = 0; i < numRows; i++) {
			Panel pRow = new Panel(new GridLayout(2, PsAuthorInfo.NUM_INFO));
			// The first and last name labels get a '*' to mark them as required.
			for (int j = 0; j < PsAuthorInfo.NUM_INFO; j++)
				pRow.add(new Label(PsConfig.getMessage(m_labelId[j]) + (j <= PsAuthorInfo.LAST_NAME ? "*" : "")));
			for (int j = 0; j < PsAuthorInfo.NUM_INFO; j++) {
				// getInfo returns null for the extra row and for empty entries, which leaves those
				// fields empty.
				m_tInfo[i][j] = new TextField(m_authorInfo.getInfo(i, j));
				pRow.add(m_tInfo[i][j]);
			}
			m_pAuthors.add(pRow);
		}
		validate();
		return true;
	}

	/**
	 * Write the entries of the text fields into the author info. Rows with empty last name are
	 * dropped, so an author is deleted by clearing its last name.
	 */
	public void accept() {
		if (m_authorInfo == null || m_tInfo == null) {
			PsDebug.warning("missing author info");
			return;
		}
		Vector<String[]> authors = new Vector<String[]>();
		for (int i = 0; i < m_tInfo.length && authors.size() < m_authorInfo.m_maxNumAuthors; i++) {
			String[] info = new String[PsAuthorInfo.NUM_INFO];
			for (int j = 0; j < PsAuthorInfo.NUM_INFO; j++) {
				String text = m_tInfo[i][j].getText().trim();
				info[j] = text.length() == 0 ? null : text;
			}
			// A row is kept only if its last name is set; a first name alone is not enough, so the
			// untouched extra row never becomes an author.
			if (info[PsAuthorInfo.LAST_NAME] != null)
				authors.addElement(info);
		}
		// The list is replaced as a whole, so rows dropped here are removed from the author info.
		m_authorInfo.m_author = authors;
		// Rebuilding removes the dropped rows from view and brings back the extra empty row.
		update(m_authorInfo);
	}
}
