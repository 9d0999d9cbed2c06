/*
 * Wraps a root node with the DOCTYPE data and turns the tree into xml text. write(PsXmlSrc)
 * collects the output of write(PrintWriter, PsXmlSrc) in a string; that method writes the header
 * lines and passes the root to writeNode, which recurses over the children and sends every
 * attribute value and text content through escape. The static getRsrc methods resolve
 * slash-separated paths step by step through PsXmlNode.getChild, taking the first matching child
 * at each step, and convert the content they find.
 */
package jv.rsrc;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import jv.object.PsDebug;

/**
 * Xml document made of a root PsXmlNode, the document name and the system id of its DTD.
 * Writes itself as xml text with declaration and DOCTYPE, and offers static look-ups of
 * resources below a node by a path of child types separated by '/', e.g. "windows/monitor".
 * Documents are read by jv.loader.PsXmlLoader.
 */
public class PsXmlSrc
{
	/** Name in the DOCTYPE, usually the type of the root. */
	protected String		m_docName;
	/** System id of the DTD, usually its URL. */
	protected String		m_docType;
	/** Root element. */
	protected PsXmlNode	m_rootNode;

	/** Create an empty document. */
	public PsXmlSrc() {}

	/** Get the root element. */
	public PsXmlNode getRootNode() { return m_rootNode; }
	/** Set the root element. */
	public void setRootNode(PsXmlNode root) { m_rootNode = root; }
	/** Set the name given in the DOCTYPE. */
	public void setDocName(String name) { m_docName = name; }
	/** Set the system id of the DTD given in the DOCTYPE. */
	public void setDocType(String type) { m_docType = type; }

	/**
	 * Get the node at the given path below node, e.g. "license" or "windows/monitor".
	 * Each step takes the first child of that type. Returns null if a step is missing.
	 */
	public static PsXmlNode getRsrcNode(PsXmlNode node, String path) {
		if (path == null)
			return null;
		int ind;
		// Each part before a '/' descends one level, e.g. for "windows/monitor" the loop takes
		// child "windows", and "monitor" is looked up after the loop; a missing step makes node
		// null and ends the loop.
		while (node != null && (ind = path.indexOf('/')) >= 0) {
			node = node.getChild(path.substring(0, ind));
			path = path.substring(ind+1);
		}
		return node == null ? null : node.getChild(path);
	}

	/** Get all nodes at the given path below node, or null if there is none. */
	public static PsXmlNode[] getRsrcNodes(PsXmlNode node, String path) {
		if (path == null)
			return null;
		// Only the last part may match several nodes; the part before the last '/' is resolved to
		// a single node, so for "windows/monitor" only the children of the first "windows" are
		// returned.
		int ind = path.lastIndexOf('/');
		if (ind >= 0) {
			node = getRsrcNode(node, path.substring(0, ind));
			path = path.substring(ind+1);
		}
		return node == null ? null : node.getChildren(path);
	}

	/** Get the text content of the node at the given path, or null. */
	public static String getRsrc(PsXmlNode node, String path) {
		PsXmlNode res = getRsrcNode(node, path);
		return res == null ? null : res.getContent();
	}

	/** Get the content at the given path as double, 0 if missing or not a number. */
	public static double getRsrcAsDouble(PsXmlNode node, String path) {
		String str = getRsrc(node, path);
		if (str == null)
			return 0.;
		try {
			// Surrounding white space is trimmed before parsing, e.g. " 2.5 " gives 2.5; an
			// unparsable text like "abc" logs a warning and gives 0, the same as a stored 0.
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			PsDebug.warning("not a number, "+path+" = "+str);
			return 0.;
		}
	}

	/** Get the content at the given path as integer, 0 if missing or not a number. */
	public static int getRsrcAsInteger(PsXmlNode node, String path) {
		String str = getRsrc(node, path);
		if (str == null)
			return 0;
		try {
			// Integer parsing rejects a decimal text such as "2.5", which therefore also gives 0
			// with a warning.
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			PsDebug.warning("not an integer, "+path+" = "+str);
			return 0;
		}
	}

	/** Get the first child of the given type, adding an empty one if there is none. */
	public static PsXmlNode assureChild(PsXmlNode node, String type) {
		PsXmlNode child = node.getChild(type);
		if (child == null)
			child = node.addChild(type);
		return child;
	}

	/** Write the document into a string, null on failure. */
	public static String write(PsXmlSrc src) {
		StringWriter str = new StringWriter();
		PrintWriter pw = new PrintWriter(str);
		try {
			if (!write(pw, src))
				return null;
		} catch (IOException e) {
			PsDebug.warning("could not write xml: "+e.getMessage());
			return null;
		}
		// Flushing the PrintWriter makes sure all written text is in the StringWriter before it is
		// read.
		pw.flush();
		return str.toString();
	}

	/**
	 * Write the document as xml text: declaration, DOCTYPE if a DTD is set, and the element
	 * tree indented by tabs. Characters outside ASCII are written as character references,
	 * so the text does not depend on the encoding of the writer.
	 * @return false if there is nothing to write.
	 * @throws IOException if the writer reports an error.
	 */
	public static boolean write(PrintWriter pw, PsXmlSrc src) throws IOException {
		if (pw == null || src == null || src.m_rootNode == null) {
			PsDebug.warning("missing writer or xml document.");
			return false;
		}
		// The declaration names ISO-8859-1, and escape keeps every written character within ASCII,
		// so the text reads the same under either charset.
		pw.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>");
		if (src.m_docType != null) {
			String name = src.m_docName != null ? src.m_docName : src.m_rootNode.getType();
			pw.println("<!DOCTYPE "+name+" SYSTEM \""+src.m_docType+"\">");
		}
		writeNode(pw, src.m_rootNode, "");
		// PrintWriter does not throw on write errors, so checkError is the only way to detect
		// them; a failure becomes the declared IOException.
		if (pw.checkError())
			throw new IOException("error while writing xml document");
		return true;
	}

	/** Write a node and its children with the given indentation. */
	private static void writeNode(PrintWriter pw, PsXmlNode node, String indent) {
		StringBuffer buf = new StringBuffer(indent);
		buf.append('<').append(node.m_type);
		for (int i = 0; i < node.m_attrName.size(); i++) {
			buf.append(' ').append(node.m_attrName.elementAt(i)).append("=\"");
			escape(buf, node.m_attrValue.elementAt(i), true);
			buf.append('"');
		}
		boolean bContent = node.m_content != null && node.m_content.length() > 0;
		// Elements with neither content nor children are written self-closed, e.g. <author/>; an
		// empty content string counts as no content.
		if (!bContent && node.m_children.size() == 0) {
			pw.println(buf.append("/>"));
			return;
		}
		buf.append('>');
		// Text follows the opening tag directly on the same line, so no white space is added to
		// it.
		if (bContent)
			escape(buf, node.m_content, false);
		if (node.m_children.size() == 0) {
			pw.println(buf.append("</").append(node.m_type).append('>'));
			return;
		}
		// With children, the opening tag and any text take their own line, each child is indented
		// by one more tab, and the closing tag uses the element's own indent.
		pw.println(buf);
		for (int i = 0; i < node.m_children.size(); i++)
			writeNode(pw, node.m_children.elementAt(i), indent+"\t");
		pw.println(indent+"</"+node.m_type+">");
	}

	/** Append text with markup characters and non-ASCII characters escaped. */
	private static void escape(StringBuffer buf, String text, boolean bAttribute) {
		for (int i = 0; i < text.length(); i++) {
			// Whole code points are read, skipping the second half of a surrogate pair, so a
			// character beyond the basic plane becomes one reference, not two.
			int c = text.codePointAt(i);
			if (Character.charCount(c) == 2)
				i++;
			switch (c) {
			case '&':	buf.append("&amp;"); break;
			case '<':	buf.append("&lt;"); break;
			case '>':	buf.append("&gt;"); break;
			case '"':	buf.append(bAttribute ? "&quot;" : "\""); break;
			default:
				// Other control characters are dropped, since xml 1.0 cannot hold them even as
				// references.
				if (c < 32 && c != '\n' && c != '\t' && c != '\r')
					break;	// not allowed in xml at all
				// In attributes, newline, tab and carriage return are written as references, e.g.
				// a tab as &#9;, so attribute value normalization does not turn them into spaces;
				// in content they stay literal. Every code point above 126 becomes a decimal
				// reference, e.g. an e with acute accent (233) gives &#233;.
				if (c > 126 || (bAttribute && c < 32))
					buf.append("&#").append(c).append(';');
				else
					buf.append((char)c);
			}
		}
	}
}
