/*
 * Turns xml text into a PsXmlSrc tree and converts numeric element content in both directions.
 * read(String) opens a reader through PsUtil.open and hands it to read(BufferedReader). That
 * method parses with a builder from newBuilder, then copies the DOM recursively into PsXmlNode
 * children through addElement. parseNumbers is the shared tokenizer under parsePdVector and
 * parseColorRGB. addVector and addColor write the same space-separated form, so a vector or color
 * they write reads back through the parsers. All methods are static and keep no state.
 */
package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;

/**
 * Reads xml text from a file, URL or reader into a PsXmlSrc tree, using the parser of the JDK.
 * A DOCTYPE is kept as document name and type, but the DTD itself is never loaded.
 * Also converts vectors and colors to and from the texts "x y z" and "r g b" of xml elements.
 */
public class PsXmlLoader
{
	/**
	 * Read an xml document from a file name or URL, see PsUtil.open.
	 * @return document, or null if the file cannot be opened or is not well-formed xml.
	 */
	public static PsXmlSrc read(String fileName) {
		BufferedReader reader = PsUtil.open(fileName);
		if (reader == null) {
			PsDebug.warning("could not open xml file = "+fileName);
			return null;
		}
		PsXmlSrc src = read(reader);
		// The reader is closed here even when parsing failed, because read(BufferedReader) reports
		// failures by returning null rather than by throwing.
		try {
			reader.close();
		} catch (IOException e) {}
		return src;
	}

	/**
	 * Read an xml document from a reader, which stays open.
	 * @return document, or null if the text is not well-formed xml.
	 */
	public static PsXmlSrc read(BufferedReader reader) {
		if (reader == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		Document doc;
		// Every failure below ends in a warning and a null result, never in an exception to the
		// caller. SAXParseException extends SAXException, so its catch must come first; that is
		// where the line number of the error is reported.
		try {
			doc = newBuilder().parse(new InputSource(reader));
		} catch (SAXParseException e) {
			PsDebug.warning("not well-formed xml, line "+e.getLineNumber()+": "+e.getMessage());
			return null;
		} catch (SAXException e) {
			PsDebug.warning("not well-formed xml: "+e.getMessage());
			return null;
		} catch (IOException e) {
			PsDebug.warning("could not read xml: "+e.getMessage());
			return null;
		} catch (ParserConfigurationException e) {
			PsDebug.warning("no xml parser: "+e.getMessage());
			return null;
		}
		PsXmlSrc src = new PsXmlSrc();
		// Only the DOCTYPE name and system id are kept, so the public id and any internal subset
		// are dropped.
		DocumentType docType = doc.getDoctype();
		if (docType != null) {
			src.setDocName(docType.getName());
			src.setDocType(docType.getSystemId());
		}
		// The document element becomes a child of a fresh node named document. addElement returns
		// that child, so the root set here is the node of the document element itself, not the
		// wrapper.
		src.setRootNode(addElement(new PsXmlNode("document"), doc.getDocumentElement()));
		return src;
	}

	/** Non-validating parser that loads no DTD or other external entity. */
	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(false);
		// Comments are dropped, and adjacent text and CDATA are merged into one text node;
		// addElement still joins whatever text nodes remain.
		factory.setIgnoringComments(true);
		factory.setCoalescing(true);
		factory.setXIncludeAware(false);
		String[] features = {	"http://apache.org/xml/features/nonvalidating/load-external-dtd",
									"http://xml.org/sax/features/external-general-entities",
									"http://xml.org/sax/features/external-parameter-entities" };
		// These feature names are specific to the parser, and one it does not know throws
		// ParserConfigurationException. That exception is ignored, so the builder is still created
		// and the entity resolver below still applies.
		for (int i = 0; i < features.length; i++) {
			try {
				factory.setFeature(features[i], false);
			} catch (ParserConfigurationException e) {}
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Whatever the features allow, an external entity is resolved to empty text.
		builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		// Errors are reported by read as warnings, not printed by the parser.
		builder.setErrorHandler(new ErrorHandler() {
			// Warnings are dropped, while errors and fatal errors are rethrown. This stops parse,
			// and read turns the exception into a warning and a null result.
			public void warning(SAXParseException e) {}
			public void error(SAXParseException e) throws SAXException { throw e; }
			public void fatalError(SAXParseException e) throws SAXException { throw e; }
		});
		return builder;
	}

	/** Add the element with its attributes, text and sub-elements as child of parent. */
	private static PsXmlNode addElement(PsXmlNode parent, Element elem) {
		// Only direct text and CDATA children count, joined in document order and then trimmed.
		// For example, <a> x <b/> y </a> gives a the content "x  y", while text inside b belongs
		// to b only.
		StringBuffer text = new StringBuffer();
		NodeList list = elem.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			short type = list.item(i).getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
				text.append(list.item(i).getNodeValue());
		}
		String content = text.toString().trim();
		// Content made only of whitespace, as between nested elements, becomes null instead of an
		// empty string.
		PsXmlNode node = parent.addChild(elem.getTagName(), content.length() == 0 ? null : content);
		NamedNodeMap attrs = elem.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr)attrs.item(i);
			node.addAttribute(attr.getName(), attr.getValue());
		}
		// Sub-elements are added after the node and its attributes exist, recursing depth first,
		// so children keep their document order.
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
				addElement(node, (Element)list.item(i));
		}
		return node;
	}

	/**
	 * Parse a vector from numbers separated by blanks or commas, e.g. "1. 0. 2.5".
	 * @return vector, or null if the text is null, empty or holds something else than numbers.
	 */
	public static PdVector parsePdVector(String str) {
		double[] data = parseNumbers(str);
		return data == null ? null : new PdVector(data);
	}

	/** Numbers of a text separated by blanks or commas, null if none or not all are numbers. */
	private static double[] parseNumbers(String str) {
		if (str == null)
			return null;
		// Blanks, tabs, line ends and commas all separate numbers, and runs of them make no empty
		// tokens, so "1, 2,,3" gives {1, 2, 3}.
		StringTokenizer tok = new StringTokenizer(str, " \t\n\r,");
		int size = tok.countTokens();
		if (size == 0)
			return null;
		double[] data = new double[size];
		try {
			for (int i = 0; i < size; i++)
				data[i] = Double.parseDouble(tok.nextToken());
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format of numbers = "+str);
			return null;
		}
		return data;
	}

	/**
	 * Parse the vector held by the child of the given name, or by node itself if name is null.
	 * @return vector, or null if the element is missing or holds no vector.
	 */
	public static PdVector parsePdVector(PsXmlNode node, Object name) {
		// Any non-null name is turned into its string, so the key may be any object whose toString
		// gives the child name.
		PsXmlNode vNode = name == null ? node : PsXmlSrc.getRsrcNode(node, name.toString());
		return vNode == null ? null : parsePdVector(vNode.getContent());
	}

	/**
	 * Parse the vector held by the child of the given name and take over the listed attributes
	 * of that child: "name" sets the name of the vector, "tag" lists the tags set on it.
	 * @return vector, or null if the element is missing or holds no vector.
	 */
	public static PdVector parsePdVector(PsXmlNode node, String name, String[] attributes) {
		PsXmlNode vNode = PsXmlSrc.getRsrcNode(node, name);
		if (vNode == null)
			return null;
		PdVector vec = parsePdVector(vNode.getContent());
		// Without a vector, the attributes are never read.
		if (vec == null || attributes == null)
			return vec;
		for (int i = 0; i < attributes.length; i++) {
			String value = vNode.getAttribute(attributes[i]);
			if (value == null)
				continue;
			if (attributes[i].equals("name"))
				vec.setName(value);
			else if (attributes[i].equals("tag")) {
				// The tag attribute is a blank-separated list of integers, the form addVector
				// writes. Each token is set on its own, and a bad token is warned about and
				// skipped, so "2 x 5" sets tags 2 and 5.
				StringTokenizer tok = new StringTokenizer(value);
				while (tok.hasMoreTokens()) {
					try {
						vec.setTag(Integer.parseInt(tok.nextToken()));
					} catch (NumberFormatException e) {
						PsDebug.warning("wrong tag of vector = "+value);
					}
				}
			}
		}
		return vec;
	}

	/**
	 * Add a child holding the entries of the vector as "x y z".
	 * @param bAttributes if true, also write the name and the set tags of the vector as
	 *                    attributes "name" and "tag".
	 * @return new child, or null if node or vector is missing.
	 */
	public static PsXmlNode addVector(PsXmlNode node, String name, PdVector vec, boolean bAttributes) {
		if (node == null || vec == null)
			return null;
		StringBuffer buf = new StringBuffer();
		// Entries are written by StringBuffer.append(double), so (1, 0, 2.5) becomes "1.0 0.0
		// 2.5", which parseNumbers reads back.
		for (int i = 0; i < vec.getSize(); i++) {
			if (i > 0)
				buf.append(' ');
			buf.append(vec.getEntry(i));
		}
		PsXmlNode child = node.addChild(name, buf.toString());
		if (bAttributes) {
			if (vec.getName() != null && vec.getName().length() > 0)
				child.addAttribute("name", vec.getName());
			StringBuffer tags = new StringBuffer();
			// Only tags 0 to 31 are looked at, so tags 2 and 5 give tag="2 5".
			for (int i = 0; i < 32; i++) {
				if (vec.hasTag(i))
					tags.append(tags.length() > 0 ? " " : "").append(i);
			}
			if (tags.length() > 0)
				child.addAttribute("tag", tags.toString());
		}
		return child;
	}

	/**
	 * Parse the color held as "r g b" (0..255) by the child of the given name.
	 * @return color, or null if the child is missing or does not hold three numbers.
	 */
	public static Color parseColorRGB(PsXmlNode node, String name) {
		// The type attribute is not checked; only the three numbers matter. If getRsrc yields null
		// text, parseNumbers returns null without a warning.
		double[] rgb = parseNumbers(PsXmlSrc.getRsrc(node, name));
		if (rgb == null)
			return null;
		if (rgb.length != 3) {
			PsDebug.warning("color needs three entries, "+name+" = "+PsXmlSrc.getRsrc(node, name));
			return null;
		}
		int[] c = new int[3];
		for (int i = 0; i < 3; i++)
			c[i] = (int)Math.max(0, Math.min(255, Math.round(rgb[i])));
		return new Color(c[0], c[1], c[2]);
	}

	/** Add a child holding the color as "r g b" with attribute type="rgb"; nothing if color is null. */
	public static void addColor(PsXmlNode node, String name, Color color) {
		if (node == null || color == null)
			return;
		// Integer channels are written and alpha is left out, which matches what parseColorRGB
		// reads.
		node.addChild(name, color.getRed()+" "+color.getGreen()+" "+color.getBlue())
			.addAttribute("type", "rgb");
	}
}
