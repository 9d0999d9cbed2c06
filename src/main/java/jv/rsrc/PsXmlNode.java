/*
 * Builds an in-memory xml element tree: attributes are kept in two parallel lists so they are
 * written back in insertion order, and children in a list in append order. The addChild overloads
 * all end in addChild(PsXmlNode), and look-ups compare tag names exactly.
 */
package jv.rsrc;

import java.util.Vector;

/**
 * Element of an xml document: a type (the tag name), attributes in the order they were added,
 * an optional text content and an ordered list of child elements.
 * Nodes are built by the writers through addChild and addAttribute, and by
 * jv.loader.PsXmlLoader when a document is read.
 */
public class PsXmlNode
{
	/** Tag name of this element. */
	protected String				m_type;
	/** Text content, null if the element holds no text. */
	protected String				m_content;
	/** Attribute names, parallel to m_attrValue. */
	protected Vector<String>		m_attrName		= new Vector<String>();
	/** Attribute values, parallel to m_attrName. */
	protected Vector<String>		m_attrValue		= new Vector<String>();
	/** Child elements in document order. */
	protected Vector<PsXmlNode>	m_children		= new Vector<PsXmlNode>();

	/** Create an empty element with the given tag name. */
	public PsXmlNode(String type) {
		m_type = type;
	}

	/** Get the tag name of this element. */
	public String getType() { return m_type; }

	/** Get the text content of this element, or null if it has none. */
	public String getContent() { return m_content; }

	/**
	 * Set an attribute. An existing attribute of the same name gets the new value.
	 * A null value is ignored, since it cannot be written.
	 */
	public void addAttribute(String name, String value) {
		if (name == null || value == null)
			return;
		// Looking the name up first keeps names unique, so setting a name twice changes its value
		// in place and keeps its original position.
		int ind = m_attrName.indexOf(name);
		if (ind >= 0)
			m_attrValue.setElementAt(value, ind);
		else {
			// Both lists grow together, so index i always pairs a name with its value.
			m_attrName.addElement(name);
			m_attrValue.addElement(value);
		}
	}

	/** Get the value of an attribute, or null if this element does not have it. */
	public String getAttribute(String name) {
		int ind = m_attrName.indexOf(name);
		return ind < 0 ? null : m_attrValue.elementAt(ind);
	}

	/** Append a new empty child element and return it. */
	public PsXmlNode addChild(String type) {
		return addChild(new PsXmlNode(type));
	}

	/** Append a new child element with text content and return it. */
	public PsXmlNode addChild(String type, String content) {
		PsXmlNode node = addChild(type);
		// The content is stored as given; escaping happens only when PsXmlSrc writes the node.
		node.m_content = content;
		return node;
	}

	/** Append a new child element holding an integer and return it. */
	public PsXmlNode addChild(String type, int value) {
		// Numbers are stored as their decimal text, e.g. 5 becomes "5" and 2.0 becomes "2.0".
		return addChild(type, String.valueOf(value));
	}

	/** Append a new child element holding a double and return it. */
	public PsXmlNode addChild(String type, double value) {
		return addChild(type, String.valueOf(value));
	}

	/** Append the given element as last child and return it. A null node is ignored. */
	public PsXmlNode addChild(PsXmlNode node) {
		if (node != null)
			m_children.addElement(node);
		// The argument is returned so that further calls can go to the new child.
		return node;
	}

	/** Get the first child element of the given type, or null. */
	public PsXmlNode getChild(String type) {
		for (int i = 0; i < m_children.size(); i++) {
			PsXmlNode child = m_children.elementAt(i);
			// Children without a tag name never match; the first match in document order wins.
			if (child.m_type != null && child.m_type.equals(type))
				return child;
		}
		return null;
	}

	/** Whether this element has a child of the given type. */
	public boolean hasChild(String type) {
		return getChild(type) != null;
	}

	/**
	 * Get all child elements of the given type in document order,
	 * or all children if type is null. Returns null if there is none.
	 */
	public PsXmlNode[] getChildren(String type) {
		Vector<PsXmlNode> list = new Vector<PsXmlNode>();
		for (int i = 0; i < m_children.size(); i++) {
			PsXmlNode child = m_children.elementAt(i);
			// A null type matches every child, including ones without a tag name.
			if (type == null || type.equals(child.m_type))
				list.addElement(child);
		}
		// An empty result is returned as null, not as an empty array, so callers must check for
		// null before looping.
		if (list.size() == 0)
			return null;
		PsXmlNode[] nodes = new PsXmlNode[list.size()];
		list.copyInto(nodes);
		return nodes;
	}
}
