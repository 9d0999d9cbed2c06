/*
 * Shows one PjProject in a panel. setParent stores the project; update(project) rebuilds the title
 * and the list of geometry names from it; choosing an entry maps the name back to a geometry and
 * selects it through the project, which passes the selection on to its displays. The list exists
 * only for the exact class, so subclasses get neither the refresh nor the selection handling.
 * Nothing happens until setParent has been called.
 */
package jv.project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of a project, shown as the project panel of the control window.
 * The default panel shows the project name in its title and lists the
 * geometries of the project; choosing one selects it in the project and its
 * displays. Subclasses build their own widgets in init() and find their
 * project in m_project once setParent was called.
 */
public class PjProject_IP extends PsPanel implements ItemListener {

	/** Project shown in this panel. */
	public PjProject		m_project;
	/** List of the geometries of the project, only in the default panel. */
	protected List			m_lGeometry;

	/** Create the panel; the default panel builds its widgets here, subclasses in their init(). */
	public PjProject_IP() {
		super();
		// Subclass fields are not ready during this constructor, so only the exact class builds
		// its widgets here.
		if (getClass() == PjProject_IP.class) {
			init();
			addTitle("");
			Panel geomPanel = new Panel(new BorderLayout());
			geomPanel.add(new Label(PsConfig.getMessage(24262)), BorderLayout.NORTH);
			m_lGeometry = new List(5);
			m_lGeometry.addItemListener(this);
			geomPanel.add(m_lGeometry, BorderLayout.CENTER);
			add(geomPanel);
		}
	}

	/**
	 * Set the project shown in this panel.
	 * @param parent project, must be a PjProject
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Throws ClassCastException if the parent is not a PjProject.
		m_project = (PjProject)parent;
	}

	/**
	 * Update the panel. An update from the project refreshes the title and the
	 * geometry list of the default panel.
	 * @param event object which has changed
	 * @return true on success
	 */
	public boolean update(Object event) {
		if (event != null && event == m_project) {
			if (m_lGeometry != null) {
				setTitle(PsConfig.getMessage(24161)+" "+m_project.getName());
				m_lGeometry.removeAll();
				for (int i = 0; i < m_project.getNumGeometries(); i++) {
					PgGeometryIf geom = m_project.getGeometry(i);
					// Non-geometry objects give null and are left out, so list positions do not
					// match project positions; selection therefore goes by name.
					if (geom != null)
						m_lGeometry.add(geom.getName());
				}
				PgGeometryIf selected = m_project.getGeometry();
				if (selected != null) {
					// A List built with one int allows a single selection, so with repeated names
					// the last matching entry ends up selected.
					for (int i = 0; i < m_lGeometry.getItemCount(); i++)
						if (m_lGeometry.getItem(i).equals(selected.getName()))
							m_lGeometry.select(i);
				}
			}
			return true;
		}
		return super.update(event);
	}

	/** Remove the title of the panel, e.g. when a dialog shows its own title. */
	public void removeTitle() {
		Component title = getTitle();
		if (title == null)
			return;
		Container parent = title.getParent();
		if (parent != null)
			parent.remove(title);
	}

	/** Select the chosen geometry in the project. */
	public void itemStateChanged(ItemEvent event) {
		if (m_project == null || event.getSource() != m_lGeometry)
			return;
		String name = m_lGeometry.getSelectedItem();
		for (int i = 0; i < m_project.getNumGeometries(); i++) {
			PgGeometryIf geom = m_project.getGeometry(i);
			// The first geometry with the chosen name wins; it must be a PgGeometry because
			// selectGeometry takes only that type.
			if (geom instanceof PgGeometry && geom.getName().equals(name)) {
				m_project.selectGeometry((PgGeometry)geom);
				return;
			}
		}
	}
}
