/*
 * Converts between jv-disp XML documents and arrays of PvDisplayOption, one entry per display
 * element. Reading runs read(String) into read(BufferedReader), which parses the XML with
 * PsXmlLoader and hands the tree to parseRsrcTree; that method checks the root element and the dtd
 * number, gathers the document-wide version and abstract, then fills one option object per display
 * from its attributes and child nodes. Writing runs write into fillRsrcTree, which builds a tree
 * in much the same layout (taking document-level metadata from the first display only), and then
 * into PsXmlSrc.write. The only instance state is m_geometryOption, which setGeometryOption must
 * set before writing if any metadata block is to be left out.
 */
package jv.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.BitSet;
import java.util.Date;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PvCameraIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;

public class PvDisplayLoader {
	/**
	 * Bits 0, 1 and 2 switch the document-level info block (meta, version, title), the author
	 * block and the description block in fillRsrcTree; null means all three are written.
	 */
	protected BitSet			m_geometryOption;

	/**
	 * Tri-state results of parseVisibility: UNKNOWN for an absent attribute, TRUE for "show",
	 * FALSE for any other value.
	 */
	private static final int	UNKNOWN	= -1;
	private static final int	TRUE		= 1;
	private static final int	FALSE		= 0;

	public PvDisplayLoader() {
	}

	/**
	 * The BitSet is stored by reference, so later changes the caller makes to it still affect the
	 * next write.
	 */
	public void setGeometryOption(BitSet option) {
		m_geometryOption = option;
	}

	/**
	 * Sets the option at index optSet only when the attribute is present; an absent attribute
	 * keeps the value PvDisplayOption already holds.
	 */
	private static void parseOption(
		PvDisplayOption dispOption,
		int optSet,
		String value) {
		if (value == null)
			return;
		// Any value other than "show" (case-insensitive), including "hide" or a typo, turns the
		// option off.
		boolean visible = value.equalsIgnoreCase("show");
		dispOption.setOption(optSet, visible);
	}

	/**
	 * Returns null, after a warning, when the root node is missing, is not jv-disp, has no
	 * displays node or has no display children; otherwise it returns an array as long as the
	 * number of display nodes.
	 */
	protected PvDisplayOption[] parseRsrcTree(PsXmlSrc rsrc) {
		PsXmlNode rootNode = rsrc.getRootNode();
		if (rootNode == null) {
			PsDebug.warning("missing root node.");
			return null;
		}

		// The root type is compared case-insensitively, so an upper-case JV-DISP root is accepted
		// too.
		if (rootNode.getType() == null
			|| !rootNode.getType().equalsIgnoreCase("jv-disp")) {
			PsDebug.warning(
				"missing <jv-disp> element,\nthis is not a valid JavaView display file.");
			return null;
		}

		// Every meta node carrying a dtd attribute is checked, and a newer file only produces a
		// message, never a rejection.
		PsXmlNode[] metaNodes = PsXmlSrc.getRsrcNodes(rootNode, "meta");
		if (metaNodes != null && metaNodes.length > 0) {
			for (int i = 0; i < metaNodes.length; i++) {
				String version = metaNodes[i].getAttribute("dtd");
				if (version != null) {
					// Each dot-separated part goes through Integer.parseInt, so a non-numeric part
					// such as "3.x" throws NumberFormatException out of this method.
					String[] splitted = PuString.splitString(version, '.');
					if (splitted != null && splitted.length > 0) {
						int[] iVers = new int[splitted.length];
						for (int j = 0; j < splitted.length; j++)
							iVers[j] = Integer.parseInt(splitted[j]);
						int[] ver = PsConfig.getVersion(12);
						// Math.min(1, ...) limits the check to the first component: with a loader
						// version 3.50.0, a file dtd of "3.99" passes silently, while "4.0"
						// reports that the file is newer.
						for (int j = 0; j < Math.min(1, splitted.length); j++) {
							if (ver[j] != iVers[j]) {
								if (ver[j] < iVers[j])
									PsDebug.message(
										"Parsing a JVD file with jv-disp.dtd version="
											+ version
											+ " which is newer than\n\tversion="
											+ ver[0]
											+ "."
											+ ver[1]
											+ "."
											+ ver[2]
											+ " implemented by the loader of this JavaView program."
											+ "\n\tMight need to upgrade JavaView.",
										false);
								// Stops at the first differing component, whether the file is
								// older or newer; only newer files print the message.
								break;
							}
						}
					}
				}
			}
		}

		PvDisplayOption[] dispOptions = null;

		String version = null;
		String versionType = null;
		String abstractStr = null;
		// Version and type are shared by all displays of the document; without a version node they
		// fall back to "0.0" and "dump".
		PsXmlNode versionNode = PsXmlSrc.getRsrcNode(rootNode, "version");
		if (versionNode == null) {
			PsDebug.warning("missing version information, using default.");
			version = "0.0";
			versionType = "dump";
		}
		else {
			version = versionNode.getContent();
			versionType = versionNode.getAttribute("type");
		}

		// The abstract is read only from description/abstract and stays null when either level is
		// missing.
		PsXmlNode descNode = PsXmlSrc.getRsrcNode(rootNode, "description");
		if (descNode != null) {
			PsXmlNode abstractNode = PsXmlSrc.getRsrcNode(descNode, "abstract");
			if (abstractNode != null)
				abstractStr = abstractNode.getContent();
		}

		// All per-display data lives under displays/display; without it nothing is returned, even
		// though the version and abstract have already been read.
		PsXmlNode displaysNode =
			PsXmlSrc.getRsrcNode(rootNode, "displays");
		if (displaysNode == null) {
			PsDebug.warning("missing displays node");
			return null;
		}

		// Attribute names handed to parsePdVector for camera and light positions and interests.
		String[] ptName = { "tag", "name" };
		PsXmlNode[] dispNodes =
			PsXmlSrc.getRsrcNodes(displaysNode, "display");
		if (dispNodes == null || dispNodes.length == 0) {
			PsDebug.warning("missing display node");
			return null;
		}
		// The array and each slot are filled in document order, so index i here matches the i-th
		// display element.
		dispOptions = new PvDisplayOption[dispNodes.length];
		for (int i = 0; i < dispNodes.length; i++) {
			dispOptions[i] = new PvDisplayOption();
			// Every display receives the same document-level version, version type and abstract.
			dispOptions[i].setVersion(version);
			dispOptions[i].setVersionType(versionType);
			dispOptions[i].setAbstract(abstractStr);

			dispOptions[i].setTitle(dispNodes[i].getAttribute("name"));
			// The flat show/hide attributes on the display element come first; the nested axes,
			// bndbox, clipRange, transform, background and foreground nodes below may then
			// override some of the same option indices.
			parseOption(
				dispOptions[i],
				1,
				dispNodes[i].getAttribute("antiAlias"));
			parseOption(
				dispOptions[i],
				4,
				dispNodes[i].getAttribute("autoRotate"));
			parseOption(
				dispOptions[i],
				5,
				dispNodes[i].getAttribute("axes"));
			parseOption(
				dispOptions[i],
				6,
				dispNodes[i].getAttribute("axesLabel"));
			parseOption(
				dispOptions[i],
				11,
				dispNodes[i].getAttribute("border"));
			parseOption(
				dispOptions[i],
				12,
				dispNodes[i].getAttribute("boundingBox"));
			parseOption(
				dispOptions[i],
				13,
				dispNodes[i].getAttribute("center"));
			parseOption(
				dispOptions[i],
				34,
				dispNodes[i].getAttribute("copyright"));
			parseOption(
				dispOptions[i],
				14,
				dispNodes[i].getAttribute("cross"));
			parseOption(
				dispOptions[i],
				15,
				dispNodes[i].getAttribute("depthcue"));
			parseOption(
				dispOptions[i],
				16,
				dispNodes[i].getAttribute("doubleBuffer"));
			parseOption(
				dispOptions[i],
				17,
				dispNodes[i].getAttribute("drawing"));
			parseOption(
				dispOptions[i],
				18,
				dispNodes[i].getAttribute("edgeAura"));
			parseOption(
				dispOptions[i],
				20,
				dispNodes[i].getAttribute("frame"));
			parseOption(
				dispOptions[i],
				21,
				dispNodes[i].getAttribute("info"));
			parseOption(
				dispOptions[i],
				23,
				dispNodes[i].getAttribute("magnet"));
			parseOption(
				dispOptions[i],
				24,
				dispNodes[i].getAttribute("single"));
			parseOption(
				dispOptions[i],
				25,
				dispNodes[i].getAttribute("sorting"));
			parseOption(
				dispOptions[i],
				33,
				dispNodes[i].getAttribute("title"));
			parseOption(
				dispOptions[i],
				26,
				dispNodes[i].getAttribute("visible"));
			parseOption(
				dispOptions[i],
				27,
				dispNodes[i].getAttribute("xyGrid"));
			parseOption(
				dispOptions[i],
				28,
				dispNodes[i].getAttribute("xzGrid"));
			parseOption(
				dispOptions[i],
				29,
				dispNodes[i].getAttribute("yzGrid"));
			parseOption(
				dispOptions[i],
				30,
				dispNodes[i].getAttribute("zBuffer"));

			// Only the first axes child is used; everything inside it is optional and leaves the
			// defaults untouched when absent.
			PsXmlNode axesNode = PsXmlSrc.getRsrcNode(dispNodes[i], "axes");
			if (axesNode != null) {
				String longHash = axesNode.getAttribute("longHash");
				// longHash must have exactly six characters; any other length is ignored. After
				// lowercasing, a character counts as true only if it is 't', so "TfxFff" gives
				// true, false, false, false, false, false.
				if (longHash != null && longHash.length() == 6) {
					boolean[] border = new boolean[6];
					longHash = longHash.toLowerCase();
					for (int j = 0; j < 6; j++) {
						if (longHash.charAt(j) == 't')
							border[j] = true;
						else
							border[j] = false;
					}
					dispOptions[i].setAxesHash(border);
				}
				// Any dim value other than "2" (absent, "3", "4", ...) is treated as 3.
				String dims = axesNode.getAttribute("dim");
				int dim = 3;
				if (dims != null && dims.equalsIgnoreCase("2"))
					dim = 2;
				// This can only switch option 5 on; it never turns off a value already set by the
				// display's axes attribute.
				String axesVisible = axesNode.getAttribute("visible");
				if (axesVisible != null && axesVisible.equalsIgnoreCase("show"))
					dispOptions[i].setOption(5, true);
				// Option 41 is only ever cleared here, by "hide"; any other value keeps the
				// current setting.
				String autoConf = axesNode.getAttribute("autoConfigure");
				if (autoConf != null && autoConf.equalsIgnoreCase("hide"))
					dispOptions[i].setOption(41, false);
				String axesType = axesNode.getAttribute("type");
				if (axesType != null) {
					// Span matters only for 2D center and corner axes; when it is missing, "xy" is
					// used.
					String span = axesNode.getAttribute("span");
					if (span == null)
						span = "xy";
					if (axesType.equalsIgnoreCase("bndbox")) {
						if (dim == 2)
							dispOptions[i].setAxesType(PgAxes.AXES_2DBOUNDINGBOX);
						else
							dispOptions[i].setAxesType(PgAxes.AXES_3DBOUNDINGBOX);
					}
					else if (axesType.equalsIgnoreCase("center")) {
						// An unknown span in 2D logs a warning and leaves the axes type unchanged
						// instead of picking a default.
						if (dim == 2) {
							if (span.equalsIgnoreCase("xy"))
								dispOptions[i].setAxesType(PgAxes.AXES_2DXY_CENTER);
							else if (span.equalsIgnoreCase("yz"))
								dispOptions[i].setAxesType(PgAxes.AXES_2DYZ_CENTER);
							else if (span.equalsIgnoreCase("zx"))
								dispOptions[i].setAxesType(PgAxes.AXES_2DZX_CENTER);
							else
								PsDebug.warning(
									"unknown span of axes, span = " + span);
						}
						else
							dispOptions[i].setAxesType(PgAxes.AXES_3DCENTRAL);
					}
					else if (axesType.equalsIgnoreCase("corner")) {
						if (dim == 2) {
							if (span.equalsIgnoreCase("xy"))
								dispOptions[i].setAxesType(PgAxes.AXES_2DXY_CORNER);
							else if (span.equalsIgnoreCase("yz"))
								dispOptions[i].setAxesType(PgAxes.AXES_2DYZ_CORNER);
							else if (span.equalsIgnoreCase("zx"))
								dispOptions[i].setAxesType(PgAxes.AXES_2DZX_CORNER);
							else
								PsDebug.warning(
									"unknown span of axes, span = " + span);
						}
						else
							dispOptions[i].setAxesType(PgAxes.AXES_3DCORNER);
					}
					else {
						PsDebug.warning(
							"unknown type of axes, type = " + axesType);
					}
				}
				// Each ruler element is matched to a ruler index by its position among its
				// siblings.
				PsXmlNode[] rulerNodes = PsXmlSrc.getRsrcNodes(axesNode, "ruler");
				if (rulerNodes != null) {
					int numRulers = rulerNodes.length;
					// The ruler count is set before the per-index setters below, which all address
					// rulers 0 to numRulers-1.
					dispOptions[i].setNumRulers(numRulers);
					for (int j = 0; j < numRulers; j++) {
						String rName = rulerNodes[j].getAttribute("name");
						if (rName != null)
							dispOptions[i].setRulerName(j, rName);
						String rMode = rulerNodes[j].getAttribute("mode");
						if (rMode != null) {
							if (rMode.equalsIgnoreCase("fixed"))
								dispOptions[i].setRulerMode(j, 0);
							else if (rMode.equalsIgnoreCase("partitioned"))
								dispOptions[i].setRulerMode(j, 1);
						}
						// Name, normal hashings and up hashings are on only when the attribute
						// says "show"; numbers, major ticks, minor ticks and visibility are on
						// unless the attribute says "hide". The writer below uses the same split.
						dispOptions[i].showRulerName(j, hasAttribute(rulerNodes[j], "label", "show"));
						dispOptions[i].showRulerNumbers(j, !hasAttribute(rulerNodes[j], "numbers", "hide"));
						dispOptions[i].showRulerHashingsNormal(
							j,
							hasAttribute(rulerNodes[j], "hashsNormal", "show"));
						dispOptions[i].showRulerHashingsUp(
							j,
							hasAttribute(rulerNodes[j], "hashsUp", "show"));
						dispOptions[i].showRulerTicksMajor(
							j,
							!hasAttribute(rulerNodes[j], "ticksMajor", "hide"));
						dispOptions[i].showRulerTicksMinor(
							j,
							!hasAttribute(rulerNodes[j], "ticksMinor", "hide"));
						dispOptions[i].showRuler(
							j,
							!hasAttribute(rulerNodes[j], "visible", "hide"));
						// An absent or unparseable color is skipped, so the ruler keeps its
						// current color.
						Color color = PsXmlLoader.parseColorRGB(rulerNodes[j], "color");
						if (color != null)
							dispOptions[i].setRulerColor(j, color);
						// A thickness of exactly 0, which is also what an absent element is
						// treated as here, leaves the size unchanged.
						double thick =
							PsXmlSrc.getRsrcAsDouble(rulerNodes[j], "thickness");
						if (thick != 0.)
							dispOptions[i].setRulerSize(j, thick);
					}
				}
			}

			// The bounding box node can only switch option 12 on; color and thickness are applied
			// only when present and non-zero.
			PsXmlNode bndboxNode = PsXmlSrc.getRsrcNode(dispNodes[i], "bndbox");
			if (bndboxNode != null) {
				String boxVisible = bndboxNode.getAttribute("visible");
				if (boxVisible != null && boxVisible.equalsIgnoreCase("show"))
					dispOptions[i].setOption(12, true);
				Color color = PsXmlLoader.parseColorRGB(bndboxNode, "color");
				if (color != null)
					dispOptions[i].setBndBoxColor(color);
				double thick =
					PsXmlSrc.getRsrcAsDouble(bndboxNode, "thickness");
				if (thick != 0.)
					dispOptions[i].setBndBoxSize(thick);
			}

			PsXmlNode clipRangeNode =
				PsXmlSrc.getRsrcNode(dispNodes[i], "clipRange");
			if (clipRangeNode != null) {
				// Axis letters are looked up by position: X is 0, Y is 1, Z is 2.
				String types = new String("XYZ");
				String select = clipRangeNode.getAttribute("select");
				if (select != null) {
					// indexOf is case-sensitive and matches substrings, so "y" is rejected and
					// falls back to 0 with a warning, while "YZ" is accepted as 1.
					int sel = types.indexOf(select);
					if (sel < 0) {
						PsDebug.warning(
							"unknown range type, select = " + select);
						sel = 0;
					}
					dispOptions[i].setClipBoundsType(sel);
				}
				String visible = clipRangeNode.getAttribute("visible");
				if (visible != null
					&& visible.equalsIgnoreCase("show"))
					dispOptions[i].setOption(36, true);
				PsXmlNode[] rangeNodes =
					PsXmlSrc.getRsrcNodes(clipRangeNode, "range");
				if (rangeNodes != null && rangeNodes.length > 0) {
					for (int j = 0; j < rangeNodes.length; j++) {
						String type = rangeNodes[j].getAttribute("type");
						// A missing or unknown range type falls back to the element's position, so
						// the second untyped range is treated as Y.
						int tp = (type != null) ? types.indexOf(type) : -1;
						if (tp < 0) {
							PsDebug.warning("unknown range type = " + type);
							tp = j;
						}
						// Only a vector with exactly two entries is used as the clip bounds; any
						// other size is skipped silently.
						PdVector limits =
							PsXmlLoader.parsePdVector(rangeNodes[j], null);
						if (limits != null && limits.getSize() == 2)
							dispOptions[i].setClipBounds(tp, limits.m_data);
					}
				}
			}

			PsXmlNode camerasNode =
				PsXmlSrc.getRsrcNode(dispNodes[i], "cameras");
			if (camerasNode != null) {
				// The selected camera name is matched case-sensitively against CAMERA_NAME, either
				// as written or with " Projection" appended, so both the plain name and the
				// suffixed form select the same index.
				String select = camerasNode.getAttribute("select");
				int sel = -1;
				for (int j = 0; j < PvCameraIf.CAMERA_NAME.length; j++) {
					if (PvCameraIf.CAMERA_NAME[j].equals(select)) {
						sel = j;
						break;
					}
					if ((PvCameraIf.CAMERA_NAME[j] + " Projection")
						.equals(select)) {
						sel = j;
						break;
					}
				}
				// A missing or unmatched select falls back to camera index 0 after a warning.
				if (sel == -1) {
					PsDebug.warning(
						"unknown selected camera type = " + select);
					sel = 0;
				}
				dispOptions[i].setCurrentCamera(sel);
				PsXmlNode[] cameraNodes = PsXmlSrc.getRsrcNodes(camerasNode, "camera");
				if (cameraNodes != null) {
					// The camera count is set before the per-index setters, one camera per camera
					// element in document order.
					dispOptions[i].setNumCameras(cameraNodes.length);
					for (int j = 0; j < cameraNodes.length; j++) {
						String name = cameraNodes[j].getAttribute("name");
						if (name != null)
							dispOptions[i].setCameraName(j, name);
						String type =
							cameraNodes[j].getAttribute("projection");
						int tp = -1;
						// The projection uses the same two-form name match as select, and also
						// falls back to 0 with a warning.
						for (int k = 0; k < PvCameraIf.CAMERA_NAME.length; k++) {
							if (PvCameraIf.CAMERA_NAME[k].equals(type)) {
								tp = k;
								break;
							}
							if ((PvCameraIf.CAMERA_NAME[k] + " Projection").equals(
								type)) {
								tp = k;
								break;
							}
						}
						if (tp == -1) {
							PsDebug.warning(
								"unknown type of camera["
									+ j
									+ "], type = "
									+ type);
							tp = 0;
						}
						dispOptions[i].setCameraProjection(j, tp);
						// Position and interest are applied only when parsePdVector returns a
						// vector; otherwise the camera keeps its current values.
						PdVector pos = PsXmlLoader.parsePdVector(cameraNodes[j], "position", ptName);
						if (pos != null)
							dispOptions[i].setCameraPosition(j, pos);
						PdVector interest = PsXmlLoader.parsePdVector(cameraNodes[j], "interest", ptName);
						if (interest != null)
							dispOptions[i].setCameraInterest(j, interest);
						// A fieldOfView of exactly 53.13 is stored as 0. Unlike roll, the angle is
						// always set, so a missing or zero value also ends up as 0.
						double angle = PsXmlSrc.getRsrcAsDouble(cameraNodes[j], "fieldOfView");
						if (angle==53.13)
							angle=0;
						dispOptions[i].setCameraFieldOfView(j, angle);
						// Roll, near clip and far clip are applied only when non-zero, so an
						// explicit 0 in the file cannot override a non-zero default.
						double roll = PsXmlSrc.getRsrcAsDouble(cameraNodes[j], "roll");
						if (roll != 0.)
							dispOptions[i].setCameraRoll(j, roll);
						PsXmlNode clippingNode = PsXmlSrc.getRsrcNode(cameraNodes[j], "clipping");
						if (clippingNode != null) {
							String enable = clippingNode.getAttribute("enable");
							if (enable != null && enable.equalsIgnoreCase("show"))
								dispOptions[i].setEnabledCameraClip(j, true);
							// Clipping is switched on only by enable="show"; any other value
							// leaves it as it was.
							double near = PsXmlSrc.getRsrcAsDouble(clippingNode, "near");
							if (near != 0.)
								dispOptions[i].setCameraNearClip(j, near);
							double far = PsXmlSrc.getRsrcAsDouble(clippingNode, "far");
							if (far != 0.)
								dispOptions[i].setCameraFarClip(j, far);
						}
					}
				}
			}
			else
				PsDebug.warning("missing element 'cameras'.");

			PsXmlNode lightsNode = PsXmlSrc.getRsrcNode(dispNodes[i], "lights");
			if (lightsNode != null) {
				// The lighting model string is passed through unchanged; PvDisplayOption
				// interprets it.
				String model = lightsNode.getAttribute("lightingModel");
				if (model != null)
					dispOptions[i].setLightingModelAsString(model);
				String sel = lightsNode.getAttribute("select");
				// select must be a plain integer; a non-numeric value throws NumberFormatException
				// out of the parser.
				if (sel != null)
					dispOptions[i].setSelectedLight(Integer.parseInt(sel));
				PsXmlNode[] lightNodes = PsXmlSrc.getRsrcNodes(lightsNode, "light");
				if (lightNodes != null) {
					dispOptions[i].setNumLights(lightNodes.length);
					for (int j = 0; j < lightNodes.length; j++) {
						String name = lightNodes[j].getAttribute("name");
						if (name != null)
							dispOptions[i].setLightName(j, name);
						String type = lightNodes[j].getAttribute("type");
						if (type != null) {
							if (type.equalsIgnoreCase("ambient"))
								dispOptions[i].setLightType(j, 0);
							else if (type.equalsIgnoreCase("direction"))
								dispOptions[i].setLightType(j, 1);
							else if (type.equalsIgnoreCase("point"))
								dispOptions[i].setLightType(j, 2);
							else if (type.equalsIgnoreCase("spot"))
								dispOptions[i].setLightType(j, 3);
							else if (type.equalsIgnoreCase("shadow"))
								dispOptions[i].setLightType(j, 4);
						}
						// A missing switch attribute counts as on, while a missing visible
						// attribute counts as hidden; both are always set, unlike most fields
						// here.
						String switched = lightNodes[j].getAttribute("switch");
						dispOptions[i].setLightSwitchedOn(j, switched == null ||
								switched.equalsIgnoreCase("on"));
						String visible = lightNodes[j].getAttribute("visible");
						dispOptions[i].setLightVisible(j, visible != null &&
								visible.equalsIgnoreCase("show"));
						PdVector pos = PsXmlLoader.parsePdVector(lightNodes[j], "position", ptName);
						if (pos != null)
							dispOptions[i].setLightPosition(j, pos);
						PdVector interest = PsXmlLoader.parsePdVector(lightNodes[j], "interest", ptName);
						if (interest != null)
							dispOptions[i].setLightInterest(j, interest);
						Color color =
							PsXmlLoader.parseColorRGB(lightNodes[j], "color");
						if (color != null)
							dispOptions[i].setLightColor(j, color);
						// Intensity is always applied, even when the element is missing, whereas
						// exponent is applied only when an exponent child exists.
						double inten =
							PsXmlSrc.getRsrcAsDouble(
								lightNodes[j],
								"intensity");
						dispOptions[i].setLightIntensity(j, inten);
						if (lightNodes[j].hasChild("exponent")) {
							double exponent = PsXmlSrc.getRsrcAsDouble(lightNodes[j], "exponent");
							dispOptions[i].setLightExponent(j, exponent);
						}
					}
				}
			}

			PsXmlNode transformNode =
				PsXmlSrc.getRsrcNode(dispNodes[i], "transform");
			if (transformNode != null) {
				String majorMode = transformNode.getAttribute("majorMode");
				if (majorMode != null) {
					// Names map to mode numbers that are not contiguous (rotate 0, scale 1,
					// translate 3, translate-z 4, pick 5, initial 6, rotate-xy 17); the writer's
					// switch uses the same table in reverse.
					if (majorMode.equalsIgnoreCase("rotate"))
						dispOptions[i].setMajorMode(0);
					else if (majorMode.equalsIgnoreCase("rotate-xy"))
						dispOptions[i].setMajorMode(17);
					else if (majorMode.equalsIgnoreCase("scale"))
						dispOptions[i].setMajorMode(1);
					else if (majorMode.equalsIgnoreCase("translate"))
						dispOptions[i].setMajorMode(3);
					else if (majorMode.equalsIgnoreCase("translate-z"))
						dispOptions[i].setMajorMode(4);
					else if (majorMode.equalsIgnoreCase("initial"))
						dispOptions[i].setMajorMode(6);
					else if (majorMode.equalsIgnoreCase("pick"))
						dispOptions[i].setMajorMode(5);
					else {
						PsDebug.warning(
							"unknown major mode = " + majorMode);
					}
				}
				String localTransform =
					transformNode.getAttribute("localTransform");
				if (localTransform != null
					&& localTransform.equalsIgnoreCase("show"))
					dispOptions[i].setOption(31, true);
				String directSelect =
					transformNode.getAttribute("directSelect");
				if (directSelect != null
					&& directSelect.equalsIgnoreCase("show"))
					dispOptions[i].setOption(32, true);
				String mode = transformNode.getAttribute("mode");
				if (mode != null) {
					if (mode.equalsIgnoreCase("camera"))
						dispOptions[i].setTransformMode(0);
					else if (mode.equalsIgnoreCase("model"))
						dispOptions[i].setTransformMode(1);
					else if (mode.equalsIgnoreCase("ambient"))
						dispOptions[i].setTransformMode(2);
					else {
						PsDebug.warning(
							"unknown transform mode = " + mode);
					}
				}
			}

			PsXmlNode bgNode = PsXmlSrc.getRsrcNode(dispNodes[i], "background");
			if (bgNode != null) {
				Color color =
					PsXmlLoader.parseColorRGB(bgNode, "color");
				if (color != null)
					dispOptions[i].setBackgroundColor(color);
				String image = bgNode.getAttribute("image");
				// Unlike the other nested show attributes, this one is always written into option
				// 10, so a background node without image="show" clears it.
				dispOptions[i].setOption(10, 
						image != null && image.equalsIgnoreCase("show"));
				String imageFit = bgNode.getAttribute("imageFit");
				if (imageFit != null) {
					if (imageFit.equalsIgnoreCase("center"))
						dispOptions[i].setBackgroundImageFit(0);
					else if (imageFit.equalsIgnoreCase("fit"))
						dispOptions[i].setBackgroundImageFit(1);
					else if (imageFit.equalsIgnoreCase("resize"))
						dispOptions[i].setBackgroundImageFit(2);
					else if (imageFit.equalsIgnoreCase("tesselate"))
						dispOptions[i].setBackgroundImageFit(3);
				}
				// The image path is taken from the text content of background/image/url, without
				// any check.
				PsXmlNode imageNode = PsXmlSrc.getRsrcNode(bgNode, "image");
				if (imageNode != null) {
					PsXmlNode urlNode = PsXmlSrc.getRsrcNode(imageNode, "url");
					if (urlNode != null)
						dispOptions[i].setBackgroundImageFile(urlNode.getContent());
				}
			}

			PsXmlNode fgNode = PsXmlSrc.getRsrcNode(dispNodes[i], "foreground");
			if (fgNode != null) {
				Color color =
					PsXmlLoader.parseColorRGB(fgNode, "color");
				if (color != null)
					dispOptions[i].setForegroundColor(color);
				String image = fgNode.getAttribute("image");
				dispOptions[i].setOption(19, 
						image != null && image.equalsIgnoreCase("show"));
				String imageFit = fgNode.getAttribute("imageFit");
				if (imageFit != null) {
					if (imageFit.equalsIgnoreCase("center"))
						dispOptions[i].setForegroundImageFit(0);
					else if (imageFit.equalsIgnoreCase("fit"))
						dispOptions[i].setForegroundImageFit(1);
					else if (imageFit.equalsIgnoreCase("resize"))
						dispOptions[i].setForegroundImageFit(2);
					else if (imageFit.equalsIgnoreCase("tesselate"))
						dispOptions[i].setForegroundImageFit(3);
				}
				PsXmlNode imageNode = PsXmlSrc.getRsrcNode(fgNode, "image");
				if (imageNode != null) {
					PsXmlNode urlNode = PsXmlSrc.getRsrcNode(imageNode, "url");
					if (urlNode != null)
						dispOptions[i].setForegroundImageFile(urlNode.getContent());
				}
			}

			PsXmlNode windowNode = PsXmlSrc.getRsrcNode(dispNodes[i], "window");
			if (windowNode != null) {
				// The window position is set only when an x element exists, and y is read
				// alongside it without its own check.
				if (PsXmlSrc.getRsrcNode(windowNode, "x") != null) {
					int x = PsXmlSrc.getRsrcAsInteger(windowNode, "x");
					int y = PsXmlSrc.getRsrcAsInteger(windowNode, "y");
					dispOptions[i].setWindowPosition(new Point(x,y));
				}
				// Width and height are read and set whenever a window node exists, whether or not
				// those elements are present.
				int width = PsXmlSrc.getRsrcAsInteger(windowNode, "width");
				int height = PsXmlSrc.getRsrcAsInteger(windowNode, "height");
				dispOptions[i].setWindowSize(new Dimension(width,height));
			}
		}
		return dispOptions;
	}

	/**
	 * Opens the file through PsUtil, parses it, then closes the reader; it returns null if the
	 * file cannot be opened or parsing fails.
	 */
	public PvDisplayOption[] read(String filename) {
		BufferedReader reader = PsUtil.open(filename);
		if (reader == null) {
			PsDebug.warning("could not open = " + filename);
			return null;
		}

		PvDisplayOption[] disps = read(reader);

		// Exceptions from close are ignored, so an already parsed result is still returned.
		try {
			reader.close();
		}
		catch (IOException ex) {
		}
		return disps;
	}

	/**
	 * The reader is not closed here; the caller keeps ownership of it.
	 */
	public PvDisplayOption[] read(BufferedReader reader) {
		if (reader == null) {
			PsDebug.warning("missing reader");
			return null;
		}

		// XML syntax errors and content errors are reported with separate warnings, and both lead
		// to null.
		PsXmlSrc rsrc = PsXmlLoader.read(reader);
		if (rsrc == null) {
			PsDebug.warning("failed to parsing XML in reader");
			return null;
		}

		PvDisplayOption[] dispOptions = parseRsrcTree(rsrc);
		if (dispOptions == null) {
			PsDebug.warning("failed to interpret content of JVD in reader");
			return null;
		}
		return dispOptions;
	}

	/**
	 * True only when the attribute is present and equals the value, ignoring case; an absent
	 * attribute always gives false.
	 */
	private static boolean hasAttribute(
		PsXmlNode node,
		String attrib,
		String value) {
		String found = node.getAttribute(attrib);
		return hasAttribute(found, value);
	}
	private static boolean hasAttribute(String found, String value) {
		if (found != null && found.equalsIgnoreCase(value))
			return true;

		return false;
	}
	/**
	 * Maps an attribute value to -1 when absent, 1 for "show" (case-insensitive) and 0 for
	 * anything else.
	 */
	private static int parseVisibility(String value) {
		if (value == null)
			return UNKNOWN;
		if (value.equalsIgnoreCase("show"))
			return TRUE;
		else
			return FALSE;
	}

	/**
	 * Returns the serialized document, or null when no options are given or the tree cannot be
	 * built.
	 */
	public String write(PvDisplayOption[] dispOptions) {
		if (dispOptions == null || dispOptions.length == 0) {
			PsDebug.warning("missing options.");
			return null;
		}

		PsXmlSrc rsrc = fillRsrcTree(null, dispOptions);
		if (rsrc == null) {
			PsDebug.warning("failed to generate XML tree");
			return null;
		}
		String doc = PsXmlSrc.write(rsrc);
		return doc;
	}

	/**
	 * Adds to the given tree, or to a new one when rsrc is null, and returns it; it returns null
	 * only when the array is empty or its first entry is null.
	 */
	protected PsXmlSrc fillRsrcTree(
		PsXmlSrc rsrc,
		PvDisplayOption[] displays) {
		// Only the first entry is checked for null; a null entry at a later index is dereferenced
		// in the loop below.
		if (displays == null || displays.length == 0 || displays[0] == null)
			return null;

		PsXmlNode node;
		// An existing root node is reused, so calling this on a tree that already has content adds
		// a second meta and displays section to it.
		if (rsrc == null)
			rsrc = new PsXmlSrc();
		PsXmlNode rootNode = rsrc.getRootNode();
		if (rootNode == null) {
			rootNode = new PsXmlNode("jv-disp");
			rsrc.setRootNode(rootNode);
		}
		rsrc.setDocName("jv-disp");
		rsrc.setDocType("http://www.javaview.de/rsrc/jv-disp.dtd");
		boolean geomInfo = true;
		boolean geomAuthor = true;
		boolean geomDesc = true;
		// Bits 0 to 2 of m_geometryOption switch off the info, author and description blocks when
		// clear; a null BitSet keeps all three.
		if (m_geometryOption != null) {
			geomInfo = m_geometryOption.get(0);
			geomAuthor = m_geometryOption.get(1);
			geomDesc = m_geometryOption.get(2);
		}
		if (geomInfo) {
			node = rootNode.addChild("meta");
			node.addAttribute(
				"generator",
				PsConfig.getProgram() + " v." + PsConfig.getVersion());
			node = rootNode.addChild("meta");
			// The dtd version pads the second part to two digits and the third to three, leaving
			// the third out when it is zero: {3, 5, 7} becomes "3.05.007" and {3, 12, 0} becomes
			// "3.12". The reader parses "05" back as 5.
			int[] ver = PsConfig.getVersion(12);
			String version = String.valueOf(ver[0]) + ".";
			if (ver[1] < 10)
				version += "0";
			version += String.valueOf(ver[1]);
			if (ver[2] != 0) {
				version += ".";
				if (ver[2] < 10)
					version += "00";
				else if (ver[2] < 100)
					version += "0";
				version += String.valueOf(ver[2]);
			}
			node.addAttribute("dtd", version);
			node = rootNode.addChild("meta");
			node.addAttribute("date", new Date().toString());

			// Version, version type and title come from the first display only. With the info
			// block off, no version node is written, and the reader then falls back to "0.0" and
			// "dump".
			node = rootNode.addChild("version", displays[0].getVersion());
			node.addAttribute("type", displays[0].getVersionType());

			// getName is preferred over getTitle for the document title; when both are null, no
			// title node is written.
			if (displays[0].getName() != null)
				node = rootNode.addChild("title", displays[0].getName());
			else if (displays[0].getTitle() != null)
				node = rootNode.addChild("title", displays[0].getTitle());
		}

		// Author data, like the abstract below, is taken only from displays[0] and is added only
		// when it has at least one author.
		if (geomAuthor) {
			PsAuthorInfo authorInfo = displays[0].getAuthorInfo();
			if (authorInfo != null && authorInfo.getNumAuthors() > 0) {
				PsXmlNode authorNode = authorInfo.getXmlNode();
				if (authorNode != null)
					rootNode.addChild(authorNode);
			}
		}

		if (geomDesc && displays[0].getAbstract() != null) {
			rootNode
				.addChild("description")
				.addChild("abstract", displays[0].getAbstract());
		}
		PsXmlNode displayGroup = rootNode.addChild("displays");

		// One display element per option object, in array order, so reading the document back
		// gives the same indices.
		for (int i = 0; i < displays.length; i++) {
			PsXmlNode dispNode = displayGroup.addChild("display");
			// Each boolean attribute is written only when its value differs from the one that
			// leaves the attribute out: "show" when true for one group, "hide" when false for the
			// other. An absent attribute then leaves the PvDisplayOption default on reading.
			dispNode.addAttribute("name", displays[i].getTitle());
			if (displays[i].getOption(1))
				dispNode.addAttribute("antiAlias", "show");
			if (displays[i].getOption(4))
				dispNode.addAttribute("autoRotate", "show");
			if (displays[i].getOption(11) == false)
				dispNode.addAttribute("border", "hide");
			if (displays[i].getOption(13))
				dispNode.addAttribute("center", "show");
			if (displays[i].getOption(34))
				dispNode.addAttribute("copyright", "show");
			if (displays[i].getOption(14))
				dispNode.addAttribute("cross", "show");
			if (displays[i].getOption(15) == false)
				dispNode.addAttribute("depthcue", "hide");
			if (displays[i].getOption(16) == false)
				dispNode.addAttribute("doubleBuffer", "hide");
			if (displays[i].getOption(17) == false)
				dispNode.addAttribute("drawing", "hide");
			if (displays[i].getOption(18))
				dispNode.addAttribute("edgeAura", "show");
			if (displays[i].getOption(20))
				dispNode.addAttribute("frame", "show");
			if (displays[i].getOption(21))
				dispNode.addAttribute("info", "show");
			if (displays[i].getOption(23))
				dispNode.addAttribute("magnet", "show");
			if (displays[i].getOption(24))
				dispNode.addAttribute("single", "show");
			if (displays[i].getOption(25) == false)
				dispNode.addAttribute("sorting", "hide");
			if (displays[i].getOption(33))
				dispNode.addAttribute("title", "show");
			if (displays[i].getOption(26) == false)
				dispNode.addAttribute("visible", "hide");
			if (displays[i].getOption(27))
				dispNode.addAttribute("xyGrid", "show");
			if (displays[i].getOption(28))
				dispNode.addAttribute("xzGrid", "show");
			if (displays[i].getOption(29))
				dispNode.addAttribute("yzGrid", "show");
			if (displays[i].getOption(30))
				dispNode.addAttribute("zBuffer", "show");
			// The axes block is written only when the display has an axes object. Option 5 is
			// stored here as visible="show" rather than as a display attribute.
			if (displays[i].getAxes() != null) {
				PsXmlNode axesNode = dispNode.addChild("axes");
				axesNode.addAttribute("name", displays[i].getAxes().getName());
				// A null hash writes no longHash; otherwise the first six entries become 't' or
				// 'f', the exact length the reader requires.
				boolean[] border = displays[i].getAxesHash();
				if (border != null) {
					char[] lhash = new char[6];
					for (int j = 0; j < 6; j++) {
						if (border[j])
							lhash[j] = 't';
						else
							lhash[j] = 'f';
					}
					axesNode.addAttribute("longHash", String.valueOf(lhash));
				}
				if (displays[i].getOption(41) == false)
					axesNode.addAttribute("autoConfigure", "hide");
				// dim is always written so that the reader can tell 2D from 3D bounding boxes,
				// which share type "bndbox" and carry no span.
				axesNode.addAttribute("dim", String.valueOf(displays[i].getDimAxes()));
				if (displays[i].getOption(5))
					axesNode.addAttribute("visible", "show");
				// Axes types not listed in the switch write no type attribute, and the reader then
				// keeps its current axes type.
				switch (displays[i].getAxesType()) {
				case PgAxes.AXES_3DCENTRAL :
					axesNode.addAttribute("type", "center");
					break;
				case PgAxes.AXES_3DCORNER :
					axesNode.addAttribute("type", "corner");
					break;
				case PgAxes.AXES_3DBOUNDINGBOX :
					axesNode.addAttribute("type", "bndbox");
					break;
				case PgAxes.AXES_2DXY_CENTER :
					axesNode.addAttribute("span", "xy");
					axesNode.addAttribute("type", "center");
					break;
				case PgAxes.AXES_2DYZ_CENTER :
					axesNode.addAttribute("span", "yz");
					axesNode.addAttribute("type", "center");
					break;
				case PgAxes.AXES_2DZX_CENTER :
					axesNode.addAttribute("span", "zx");
					axesNode.addAttribute("type", "center");
					break;
				case PgAxes.AXES_2DXY_CORNER :
					axesNode.addAttribute("span", "xy");
					axesNode.addAttribute("type", "corner");
					break;
				case PgAxes.AXES_2DYZ_CORNER :
					axesNode.addAttribute("span", "yz");
					axesNode.addAttribute("type", "corner");
					break;
				case PgAxes.AXES_2DZX_CORNER :
					axesNode.addAttribute("span", "zx");
					axesNode.addAttribute("type", "corner");
					break;
				case PgAxes.AXES_2DBOUNDINGBOX :
					axesNode.addAttribute("type", "bndbox");
					break;
				}
				PsXmlNode rulerNode;
				// Only mode 1 is written ("partitioned"); mode 0 and any other value leave the
				// attribute out, and an absent mode keeps the default on reading.
				int numRulers = displays[i].getNumRulers();
				for (int j = 0; j < numRulers; j++) {
					rulerNode = axesNode.addChild("ruler");
					rulerNode.addAttribute(
						"name",
						displays[i].getRulerName(j));
					int mode = displays[i].getRulerMode(j);
					if (mode == 1)
						rulerNode.addAttribute("mode", "partitioned");
					if (displays[i].isShowingRulerName(j))
						rulerNode.addAttribute("label", "show");
					if (displays[i].isShowingRulerNumbers(j) == false)
						rulerNode.addAttribute("numbers", "hide");
					if (displays[i].isShowingRulerHashingsNormal(j))
						rulerNode.addAttribute("hashsNormal", "show");
					if (displays[i].isShowingRulerHashingsUp(j))
						rulerNode.addAttribute("hashsUp", "show");
					if (displays[i].isShowingRulerTicksMajor(j) == false)
						rulerNode.addAttribute("ticksMajor", "hide");
					if (displays[i].isShowingRulerTicksMinor(j) == false)
						rulerNode.addAttribute("ticksMinor", "hide");
					if (displays[i].isShowingRuler(j) == false)
						rulerNode.addAttribute("visible", "hide");
					// Color is handed to PsXmlLoader.addColor unchecked, while thickness is
					// written only when non-zero, to match the reader's treatment of 0.
					PsXmlLoader.addColor(rulerNode, "color", displays[i].getRulerColor(j));
					if (displays[i].getRulerSize(j) != 0.)
						rulerNode.addChild("thickness", displays[i].getRulerSize(j));
				}
			}
			// The bndbox node is written when any of color, a non-zero size or option 12 is set;
			// the visible attribute is added only for option 12.
			if (displays[i].getBndBoxColor() != null
				|| displays[i].getBndBoxSize() != 0.
				|| displays[i].getOption(12)
					!= false) {
				PsXmlNode boxNode = dispNode.addChild("bndbox");
				if (displays[i].getOption(12))
					boxNode.addAttribute("visible", "show");
				PsXmlLoader.addColor(boxNode, "color", displays[i].getBndBoxColor());
				if (displays[i].getBndBoxSize() != 0.)
					boxNode.addChild("thickness", displays[i].getBndBoxSize());
			}
			// A clip range is written only when option 36 is on, and it then always contains three
			// range vectors typed X, Y and Z.
			if (displays[i].getOption(36)) {
				PsXmlNode rangeNode = dispNode.addChild("clipRange");
				// getClipBoundsType indexes this array directly, so it must return 0, 1 or 2.
				String[] ranges = { "X", "Y", "Z" };
				rangeNode.addAttribute(
					"select",
					ranges[displays[i].getClipBoundsType()]);
				if (displays[i].getOption(36))
					rangeNode.addAttribute("visible", "show");
				for (int j = 0; j < 3; j++) {
					node = PsXmlLoader.addVector(
						rangeNode,
						"range",
						new PdVector(displays[i].getClipBounds(j)),
						false);
					node.addAttribute("type", ranges[j]);
				}
			}
			// The cameras node is always written, even with no cameras, so the reader never
			// reports a missing cameras element for files written here.
			PsXmlNode camerasNode = dispNode.addChild("cameras");
			int selected = displays[i].getCurrentCamera();
			// select and projection are written as plain CAMERA_NAME entries without the "
			// Projection" suffix; out-of-range indices only log a warning and write no attribute.
			if (selected >= 0 && selected < PvCameraIf.CAMERA_NAME.length)
				camerasNode.addAttribute("select", PvCameraIf.CAMERA_NAME[selected]);
			else
				PsDebug.warning("unknown camera type = " + selected);
			int numCameras = displays[i].getNumCameras();
			for (int j = 0; j < numCameras; j++) {
				PsXmlNode camNode = camerasNode.addChild("camera");
				int type = displays[i].getCameraProjection(j);
				if (type >= 0 && type < PvCameraIf.CAMERA_NAME.length)
					camNode.addAttribute("projection", PvCameraIf.CAMERA_NAME[type]);
				else
					PsDebug.warning("unknown camera type = " + type);
				PsXmlLoader.addVector(camNode, "position", displays[i].getCameraPosition(j), true);
				PsXmlLoader.addVector(camNode, "interest", displays[i].getCameraInterest(j), true);
				// fieldOfView, roll, near and far are always written, including zeros, which the
				// reader then skips for roll, near and far.
				camNode.addChild("fieldOfView", displays[i].getCameraAngle(j));
				camNode.addChild("roll", displays[i].getCameraRoll(j));
				PsXmlNode clipNode = camNode.addChild("clipping");
				if (displays[i].isEnabledCameraClip(j))
					clipNode.addAttribute("enable", "show");
				else
					clipNode.addAttribute("enable", "hide");
				clipNode.addChild("near", displays[i].getCameraNearClip(j));
				clipNode.addChild("far", displays[i].getCameraFarClip(j));
			}
			PsXmlNode lightsNode = dispNode.addChild("lights");
			lightsNode.addAttribute(
				"lightingModel",
				displays[i].getLightingModelAsString());
			int numLights = displays[i].getNumLights();
			// select is written only when there is at least one light, because the reader parses
			// it as an integer.
			if (numLights > 0)
				lightsNode.addAttribute("select", String.valueOf(displays[i].getSelectedLight()));
			for (int j = 0; j < numLights; j++) {
				PsXmlNode lightNode = lightsNode.addChild("light");
				String str = displays[i].getLightName(j);
				// An empty light name is treated like a missing one and not written.
				if (str != null && !str.equalsIgnoreCase(""))
					lightNode.addAttribute("name", str);
				// Type numbers 0 to 4 mirror the reader's table; any other value writes no type
				// attribute and only logs a warning.
				int lightType = displays[i].getLightType(j);
				switch (lightType) {
					case 0 :
						lightNode.addAttribute("type", "ambient");
						break;
					case 1 :
						lightNode.addAttribute("type", "direction");
						break;
					case 2 :
						lightNode.addAttribute("type", "point");
						break;
					case 3 :
						lightNode.addAttribute("type", "spot");
						break;
					case 4 :
						lightNode.addAttribute("type", "shadow");
						break;
					default :
						PsDebug.warning("unknown light type = " + lightType);
				}
				// switch and visible are always written explicitly, so the reader's defaults for
				// absent attributes never apply to files written here.
				if (displays[i].isLightSwitchedOn(j))
					lightNode.addAttribute("switch", "on");
				else
					lightNode.addAttribute("switch", "off");
				if (displays[i].isLightVisible(j))
					lightNode.addAttribute("visible", "show");
				else
					lightNode.addAttribute("visible", "hide");
				PsXmlLoader.addVector(lightNode, "position", displays[i].getLightPosition(j), true);
				PsXmlLoader.addVector(lightNode, "interest", displays[i].getLightInterest(j), true);
				PsXmlLoader.addColor(lightNode, "color", displays[i].getLightColor(j));
				lightNode.addChild("intensity", displays[i].getLightIntensity(j));
				// exponent is always written, so the reader's hasChild check always finds it for
				// lights written here.
				lightNode.addChild("exponent", displays[i].getLightExponent(j));
			}

			PsXmlNode transforms = dispNode.addChild("transform");
			int major = displays[i].getMajorMode();
			// Starting from "rotate" means an unknown major mode is written as rotate after the
			// warning.
			String mode = "rotate";
			switch (major) {
				case 0 :
					mode = "rotate";
					break;
				case 17 :
					mode = "rotate-xy";
					break;
				case 1 :
					mode = "scale";
					break;
				case 3 :
					mode = "translate";
					break;
				case 4 :
					mode = "translate-z";
					break;
				case 5 :
					mode = "pick";
					break;
				case 6 :
					mode = "initial";
					break;
				default :
					PsDebug.warning("unknown major mode = " + major);
			}
			transforms.addAttribute("majorMode", mode);
			if (displays[i].getOption(31))
				transforms.addAttribute("localTransform", "show");
			if (displays[i].getOption(32))
				transforms.addAttribute("directSelect", "show");
			// An unknown transform mode writes no mode attribute, so the reader leaves its current
			// transform mode in place.
			int tMode = displays[i].getTransformMode();
			switch (tMode) {
				case 0 :
					transforms.addAttribute("mode", "camera");
					break;
				case 1 :
					transforms.addAttribute("mode", "model");
					break;
				case 2 :
					transforms.addAttribute("mode", "ambient");
					break;
				default :
					PsDebug.warning("unknown transformation mode = " + tMode);
			}

			// The background color is always written; the image attribute, imageFit and url are
			// written only when an image file is set, so option 10 alone is lost on round-trip
			// when no file is set.
			PsXmlNode backNode = dispNode.addChild("background");
			PsXmlLoader.addColor(backNode, "color", displays[i].getBackgroundColor());
			String filename = null;
			if ((filename = displays[i].getBackgroundImageFile()) != null) {
				if (displays[i].getOption(10))
					backNode.addAttribute("image", "show");
				int imageFit = displays[i].getBackgroundImageFit();
				if (imageFit == 0)
					backNode.addAttribute("imageFit", "center");
				else if (imageFit == 1)
					backNode.addAttribute("imageFit", "fit");
				else if (imageFit == 2)
					backNode.addAttribute("imageFit", "resize");
				else if (imageFit == 3)
					backNode.addAttribute("imageFit", "tesselate");
				else
					PsDebug.warning(
						"unknown background imageFit type = "
							+ imageFit);
				// The image path goes into background/image/url, the exact path the reader looks
				// for.
				backNode.addChild("image").addChild("url", filename);
			}

			PsXmlNode foreNode = dispNode.addChild("foreground");
			PsXmlLoader.addColor(foreNode, "color", displays[i].getForegroundColor());
			if ((filename = displays[i].getForegroundImageFile()) != null) {
				if (displays[i].getOption(19))
					foreNode.addAttribute("image", "show");
				int imageFit = displays[i].getForegroundImageFit();
				if (imageFit == 0)
					foreNode.addAttribute("imageFit", "center");
				else if (imageFit == 1)
					foreNode.addAttribute("imageFit", "fit");
				else if (imageFit == 2)
					foreNode.addAttribute("imageFit", "resize");
				else if (imageFit == 3)
					foreNode.addAttribute("imageFit", "tesselate");
				else
					PsDebug.warning(
						"unknown foreground imageFit type = "
							+ imageFit);
				foreNode.addChild("image").addChild("url", filename);
			}

			// The window node is always written, but x and y are added only with a position,
			// matching the reader's check for an x element.
			PsXmlNode windowNode = dispNode.addChild("window");
			Point pos = displays[i].getWindowPosition();
			if (pos != null) {
				node = windowNode.addChild("x", pos.x);
				node = windowNode.addChild("y", pos.y);
			}
			// With a null size no width or height elements are written, but reading a window node
			// still calls setWindowSize with whatever values are read for the missing elements.
			Dimension size = displays[i].getWindowSize();
			if (size != null) {
				node = windowNode.addChild("width", size.width);
				node = windowNode.addChild("height", size.height);
			}
		}
		return rsrc;
	}
}
