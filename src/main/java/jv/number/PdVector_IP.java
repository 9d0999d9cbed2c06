/*
 * Shows a PdVector as a row of text fields and writes edited entries back into it. setVector
 * stores the vector and then calls update with it. update rebuilds the fields only when the
 * vector's size differs from the field count, and it always refills their texts. When Enter is
 * pressed in a field, actionPerformed finds that field's index, parses its text into the matching
 * entry and reports the change to m_parent.
 */
package jv.number;

import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

/**
 * Panel showing the entries of a PdVector in one text field each, next to its title.
 * An entry confirmed with Enter is written into the vector and the parent panel receives
 * update(this).
 */
public class PdVector_IP extends PsPanel implements ActionListener {

	/** Vector shown and edited, kept by reference. */
	protected PdVector		m_vector;
	/** Panel holding the text fields. */
	protected Panel			m_pEntries;
	/** One text field per entry of the vector. */
	protected TextField[]	m_text;

	/**
	 * Constructor.
	 */
	public PdVector_IP() {
		// Subclasses call init() themselves after their own fields are set.
		if (getClass() == PdVector_IP.class)
			init();
	}

	/**
	 * Create title and entry panel.
	 */
	public void init() {
		super.init();
		setLayout(new GridLayout(1, 2));
		setTitle("");
		add(getTitle());
		m_pEntries = new Panel(new GridLayout(1, 1));
		add(m_pEntries);
		// Starting with no fields means the first update with a non-empty vector always builds
		// them.
		m_text = new TextField[0];
	}

	/**
	 * Set the vector to be shown and edited.
	 */
	public void setVector(PdVector vector) {
		m_vector = vector;
		update(m_vector);
	}

	/**
	 * Get the vector shown and edited.
	 */
	public PdVector getVector() {
		return m_vector;
	}

	/**
	 * Event m_vector shows its entries, rebuilding the fields if its size changed.
	 * Other events are passed to the superclass.
	 */
	public boolean update(Object event) {
		// Only the stored vector itself is handled here, matched by identity. Everything else,
		// including any update before setVector, goes to the superclass.
		if (m_vector == null || event != m_vector)
			return super.update(event);
		int size = m_vector.getSize();
		if (size != m_text.length) {
			m_pEntries.removeAll();
			// At least one column is kept, so an empty vector still gets a layout.
			m_pEntries.setLayout(new GridLayout(1, Math.max(size, 1)));
			m_text = new TextField[size];
			for (int i=0; i<size; i++) {
				m_text[i] = new TextField(6);
				m_text[i].addActionListener(this);
				m_pEntries.add(m_text[i]);
			}
			m_pEntries.validate();
		}
		for (int i=0; i<size; i++)
			PsPanel.setText(m_text[i], String.valueOf(m_vector.getEntry(i)));
		return true;
	}

	/**
	 * Enter in a field sets that entry of the vector and notifies the parent;
	 * text which is no number is reset with a warning.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		for (int i=0; i<m_text.length; i++) {
			if (source != m_text[i])
				continue;
			String text = m_text[i].getText().trim();
			try {
				// Double.parseDouble also accepts forms such as "1e3" or "NaN", and these are
				// stored as they are.
				m_vector.setEntry(i, Double.parseDouble(text));
			} catch (NumberFormatException e) {
				PsDebug.warning("wrong format = "+text);
				// On bad text the field goes back to the entry the vector still holds, and the
				// parent is not told.
				m_text[i].setText(String.valueOf(m_vector.getEntry(i)));
				return;
			}
			if (m_parent != null)
				m_parent.update(this);
			else
				PsDebug.warning("missing parent");
			return;
		}
	}
}
