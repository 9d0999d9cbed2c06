package jv.viewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsImage;
import jv.objectGui.PsScanline;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * This class holds the scene, i.e. list of geometries.
 */
public final class PvScene extends PsObject {

	/**
	 * Maximal number of geometry objects.
	 */
	protected int m_maxNumGeometries;

	/**
	 * Number of geometry objects.
	 */
	protected int m_numGeometries;

	/**
	 * Vector containing geometrys.
	 */
	protected PvGeometry[] m_geometry;

	/**
	 * Vector containing special geometrys.
	 */
	protected Vector m_special;

	/**
	 * Currently selected geometry.
	 */
	protected PvGeometry m_currentGeom;
	
	/**
	 * Total number of items (vertices + elements) in all geometise.
	 */
	protected int m_numItems;

	/**
	 * Index list for all items. Each index list contains for each geometry a
	 * start and end index for its vertices and elements and a number counting
	 * the number of vertices used.
	 */
	protected int [][] m_itemInd;
  
	/**
	 * Height of items used for sorting.
	 */
	protected double [] m_itemHeight;
  
	/**
	 * Items sorted by height used for painters algorithm.
	 */
	protected int [] m_itemSort;
	
	/**
	 * Dimension of scene.
	 */
	protected int m_dim;

	/**
	 * Bounding box for scene.
	 */
	protected PdVector [] m_bndBox;

	/**
	 * Center of bounding box.
	 */
	protected PdVector m_center;

	/**
	 * Currently picked vertex in geometry.
	 */
	protected int m_pickedVertex;

	/**
	 * Currently picked geometry.
	 */
	protected int m_pickedGeometry;

	/**
	 * Index used for actual geometry in paint.
	 */
	private int m_geomInd;

	/**
	 * Saved destination coordinates of actual triangle vertices.
	 */
	private PiVector[] m_faceDestBnd;
	
	/**
	 * Saved color values of actual element boundary vertices.
	 */
	private float[][] m_colDestBnd;

	/**
	 * Transformation matrix for painting.
	 */
	private PdMatrix transMatrix = new PdMatrix(4);

	/**
	 * Dimension of destination coordinates including depth.
	 */
	protected int m_dimWithZBuffer = 4;

	/**
	 * Minimal z-coordinate over all geometries.
	 */
	protected int m_zMin;
	
	/**
	 * Maximal z-coordinate over all geometries.
	 */
	protected int m_zMax;

	/**
	 * Camera position.
	 */
	protected PdVector m_cameraPos = new PdVector(3);

	/**
	 * Camera direction.
	 */  
	protected PdVector m_cameraDir = new PdVector(3);
	
	/**
	 * Light direction.
	 */
	protected PdVector m_lightDir = new PdVector(0., .7071, -0.7071, 0.);

	/**
	 * Transformed light direction.
	 */
	protected PdVector m_lightDirTrans = new PdVector(0., .7071, -0.7071, 0.);

	/**
	 * Flag whether texturing is used at some geometry.
	 */
	protected boolean m_bUseTexture = false;

	/**
	 * Flag whether transparency is used at some geometry.
	 */
	protected boolean m_bUseTransparency = false;

	/**
	 * Flag whether gouraud shading is used at some geometry.
	 */
	protected boolean m_bUseGouraud = false;

	/**
	 * identifier for each bnd-list, used to set pixels unaligned 90 degrees
	 */
	protected PiVector m_bndIdentifier = null;
	
	/**
	 * Flag whether geometries are burned into their textures instead of being painted.
	 */
	protected boolean m_bIsBurning = true;

	private transient Image m_destImage;
	private int m_imgWidth;
	private int m_imgHeight;
	private transient MemoryImageSource m_mis;
	protected PiVector m_pix = new PiVector();
	private PiVector m_pixZero = new PiVector();
	private boolean m_bBackImage = false;
	private int m_backColor = -1;
	private boolean m_bTransparency = false;
	
	/**
	 * Set a new state of this scene.
	 * @param 	key is an identifier of the state.
	 * @param 	state holding current state.
	 */
	public void setState(int key, boolean state) {
		// Keys 69 and 70 are accepted and ignored. Any other key only logs a warning.
		switch(key) {
			case 69	: case 70	: break;
			default      : PsDebug.warning("invalid key = "+ key);
		}
	}

	/**
	 * Get index of geometry, to which item belongs.
	 * @param item item of the geometries
	 */
	private int getGeometryIndOfItem(int item) {
		// Linear search over the item ranges. An item outside all ranges logs a warning and yields
		// -1.
		for (int g=0; g<m_numGeometries; g++) {
			if (m_itemInd[g][0] <= item && item <= m_itemInd[g][1])
				return g;
		}
		PsDebug.warning("missing geometry of item = "+ item);
		return -1;
	}

	protected void assureMIS_new(int imgWidth, int imgHeight, PvDisplayIf disp, boolean bTransparency)	{
		// The existing image source is reused only when size and transparency mode match. In
		// transparency mode the background-image flag and color must match as well. Reuse then
		// only resets the pixels.
		if (m_mis != null 
				&& m_imgHeight == imgHeight
				&& m_imgWidth == imgWidth
				&& m_bTransparency == bTransparency
				&& (!bTransparency || m_bBackImage == disp.isShowingBackgroundImage())
				&& (!bTransparency || m_backColor == disp.getBackgroundColor().getRGB())
			)	{
			if (bTransparency && m_bBackImage)	{
				// reset pixels to original background image, which is stored as offscreen-image
				Image offscreen = ((PvDisplay)disp).m_imageOff;
				// The offscreen image of the display provides the background pixels, which are
				// copied over the whole buffer.
				m_pix.copy(PsImage.getPixels(offscreen), m_imgWidth * m_imgHeight);
			} else {
				// reset pixels to background color
				int j = 0;
				for (int i = 0; i < m_imgHeight; i++)	{
					System.arraycopy(m_pixZero.m_data, 0, m_pix.m_data, j, m_imgWidth);
					j+=m_imgWidth;
				}
			}
		} else {
			// create new MemoryImageSource
			m_imgWidth = imgWidth;
			m_imgHeight = imgHeight;
			if (m_pix == null)	{
				m_pix = new PiVector();
				m_pixZero = new PiVector();
			}
			if (bTransparency)	{
				m_bBackImage = disp.isShowingBackgroundImage();
				m_backColor = disp.getBackgroundColor().getRGB();
				if (m_bBackImage)	{
					// reset pixels to original background image, which is stored as offscreen-image
					Image offscreen = ((PvDisplay)disp).m_imageOff;
					m_pix.setSize(m_imgWidth * m_imgHeight);
					m_pix.copy(PsImage.getPixels(offscreen), m_imgWidth * m_imgHeight);
				} else {		
					m_pix.setSize(m_imgWidth * m_imgHeight);
					m_pixZero.setSize(m_imgWidth);
					// Masking with 0x00ffffff keeps the background color but sets alpha to zero,
					// so untouched pixels are fully transparent.
					m_pixZero.setConstant(m_backColor & 0x00ffffff);				
				}
			} else {
				// compute proper background color
				m_pixZero.setSize(m_imgWidth);
				m_pixZero.setConstant(0x00000000);
				m_pix.setSize(m_imgWidth * m_imgHeight);
			}
			if (!bTransparency || !m_bBackImage)	{
				// fill the complete area with background color
				int j = 0;
				for (int i = 0; i < m_imgHeight; i++)	{
					System.arraycopy(m_pixZero.m_data, 0, m_pix.m_data, j, m_imgWidth);
					j+=m_imgWidth;
				}
			}
			m_bTransparency = bTransparency;
			m_mis = new MemoryImageSource(m_imgWidth, m_imgHeight,
														m_pix.m_data, 0, m_imgWidth);
			// Animated mode is required so that newPixels() in drawMIS_new pushes later changes of
			// m_pix to the image.
			m_mis.setAnimated(true);
			m_destImage = ((Component)disp).createImage(m_mis);
		}
	}

	/**
	 * Constructs a new empty Scene.
	 */
	public PvScene() {
		// allocate space for items
		m_maxNumGeometries = 20;
		m_numGeometries = 0;
		m_geometry = new PvGeometry[m_maxNumGeometries];
		m_itemInd = new int[m_maxNumGeometries][3];
		m_special = new Vector();
		// Overrides the field initializer, so a new scene starts out painting rather than burning.
		m_bIsBurning = false;
		init();
	}

	/**
	 * return true, if the given geometry is added at all to the geometry group.
	 * @param	geom	a geometry object whose group assignment is to be tested.
	 */
	public boolean containsGeometry(PgGeometryIf geom)	{
		if (geom == null)
			return false;
		if (getGeometry(geom) != null)	
			return true;
		else
			return false;
	}
	
	// ***********************************************************
	// Viewer
	// ***********************************************************
  
	/**
	 * This method paints the entire scene using the injected display.
	 * A Burn Mode is implemented, which burns the projected geometries into their textures.
	 *
	 * @param graphics graphics into which the scene is painted
	 * @param disp display, into which the object is to be painted
	 */
	public void paint(Graphics graphics, PvDisplayIf disp) {

		int numGeoms = getNumAllGeometries();
		// Nothing to paint when there is no geometry at all, or only regular geometries with no
		// items.
		if (numGeoms == 0 || (numGeoms == m_numGeometries && m_numItems == 0))
			return;

		// get information from the display
		double colFac = 0.;// use no depthcue in painters mode, only for accoring direction and title
		double zFac = 0.;
		boolean depthcue = disp.isShowingDepthcue();
		// compute variables for painters algorithm
		PdMatrix modelView4 = disp.getTransMatrix(4);
		PdMatrix modelView2 = disp.getTransMatrix(2);
		PdMatrix modelView1 = disp.getTransMatrix(1);

		// set up the light
		m_lightDirTrans.leftMultMatrix(modelView4, m_lightDir);

		// set up array of lights
		PvLight [] lights = null;
		if (disp.getLightingModel() == 1) {
			PvLightIf [] lts = disp.getLights();
			lights = new PvLight[lts.length];
			for (int l = 0; l < lts.length; l++) {
				lights[l] = (PvLight)lts[l];
			}
		}

		// set up camera data
		PvCameraIf camera = disp.getCamera();
		// A nonzero entry [3][2] in the projection matrix marks a perspective view. Otherwise the
		// view is parallel and no camera position is computed.
		boolean perspectivity = (modelView2.m_data[3][2] != 0);
		if (perspectivity) {
			m_cameraDir.sub(camera.getPosition(), camera.getInterest());
			// The perspective entry of the projection matrix, together with PvCamera.SIZE, scales
			// the camera offset along the direction from interest to position.
			double factor = -1. / (PvCamera.SIZE * modelView2.m_data[3][2]);
			m_cameraPos.blendBase(camera.getInterest(), factor, m_cameraDir);		
		}

		PvGeometry[] geometries = getGeometries();
		Dimension dimension = new Dimension(((PvDisplay)disp).m_widthOff, ((PvDisplay)disp).m_heightOff);

		// Start at the extremes so the first visible geometry sets both limits. If no geometry is
		// visible, the limits keep these values.
		m_zMin = Integer.MAX_VALUE;
		m_zMax = Integer.MIN_VALUE;
		// get data needed of all geometries together
		m_bUseTexture = false;
		m_bUseTransparency = false;
		m_bUseGouraud = false;
		for (int g=0; g<numGeoms; g++) {
			// project geometry and set up MIS
			if (!geometries[g].isVisible())  
				continue;
			geometries[g].m_bPerspectivity = perspectivity;
			if (perspectivity)	{
				geometries[g].m_cameraPos.copyArray(m_cameraPos);
				geometries[g].m_cameraDir.copyArray(m_cameraDir);
				geometries[g].m_bAutoClip = true;
				geometries[g].m_autoClip = (int)(PvGeometry.PS_ZOOM * PvCamera.Z_STRETCH * PvCamera.SIZE * 1./disp.getCamera().getFieldOfView() * 0.95);			
			}	else	{
				geometries[g].m_bAutoClip = false;
			}

			if (geometries[g].isShowingVertexTexture() || geometries[g].isShowingElementTexture())	{
				m_bUseTexture = true;			
			}
			if (geometries[g].getState(73))	{
				m_bUseTransparency = true;
			}			
			if (geometries[g].getState(98))	{
				m_bUseGouraud = true;
			}

			geometries[g].setEnabledClip(disp.isEnabledClip());
			geometries[g].setEnabledClipBounds(disp.isEnabledClipBounds());
			geometries[g].assureClip(disp.isEnabledClip() || disp.isEnabledClipBounds());
			if (disp.isEnabledClipBounds())	{
				for (int i = 0; i < 3; i++)	{
					geometries[g].m_clipBounds[0].setEntry(i, ((PvDisplay)disp).getClipBounds(i)[0]);
					geometries[g].m_clipBounds[1].setEntry(i, ((PvDisplay)disp).getClipBounds(i)[1]);
				}
			}
			geometries[g].setOffFac(((PvDisplay)disp).m_offFac);
		}
		boolean enabledZBuffer = ((PvDisplay)disp).isEnabledZBuffer();
		for (int g=0; g<numGeoms; g++) {
			// project geometry and set up MIS
			if (!geometries[g].isVisible())  
				continue;
			// set data before projecting
			geometries[g].m_light = lights;
			geometries[g].m_camera = camera;
			geometries[g].m_zBuffer = ((PvDisplay)disp).getZBuffer();
			geometries[g].m_backColor = disp.getBackgroundColor();
			geometries[g].m_bShowEdgeAura = disp.isShowingEdgeAura();
			geometries[g].showBndBox(disp.isShowingBndBox());
			geometries[g].m_bShowEdgeOnce = disp.isShowingEdgesOnce();
			// A geometry with state 150 set never gets depthcue, whatever the display says.
			geometries[g].m_bShowDepthcue = !geometries[g].getState(150) && disp.isShowingDepthcue();
			geometries[g].m_bEnableClip = disp.isEnabledClip();
			geometries[g].m_clipFar = (PvGeometry.PS_ZOOM * PvCamera.Z_STRETCH) * disp.getFarClip();
			geometries[g].m_clipNear = (PvGeometry.PS_ZOOM * PvCamera.Z_STRETCH) * disp.getNearClip();
			geometries[g].m_scene = this;
			geometries[g].m_dispSize = dimension;
			geometries[g].m_bEnableZBuffer = enabledZBuffer;
				
			// pass current matrix, may be an individual one for current geometry
			PdMatrix currentGeomMatrix = null;
			if (geometries[g].hasModelMatrix())	{
				currentGeomMatrix = geometries[g].getModelMatrix();;
			}

			geometries[g].projectItems(modelView1, modelView2, modelView4, currentGeomMatrix);
			m_zMin = Math.min(m_zMin, geometries[g].getZMin());
			m_zMax = Math.max(m_zMax, geometries[g].getZMax());

		}

		// Burn mode writes each visible geometry into its texture and returns before anything is
		// drawn to the graphics.
		if (m_bIsBurning)	{
			for (int g=0; g<numGeoms; g++) {
				if (!geometries[g].isVisible())  
					continue;
				burnGeometry(geometries[g], disp);
			}
			return;
		}
		
		// for gouraud shading, texturing or zBuffer, set up scanlines
		if (!m_bUseTexture && !enabledZBuffer && !m_bUseGouraud)	{
			// release boundary buffers which are not needed
			m_faceDestBnd = null;
			m_bndIdentifier= null;
			m_colDestBnd = null;
			for (int g=0; g<numGeoms; g++) {
				geometries[g].clearMIS();
				geometries[g].m_faceDestBnd = null;
				geometries[g].m_faceTextureBnd = null;
				geometries[g].m_colDestBnd = null;
				geometries[g].m_bndIdentifier = null;
			}
		}	else	{
			// size of boundary buffers depends on display size
			int maxFaceDestSize = (dimension.height + dimension.width) * 2;
			m_faceDestBnd = PiVector.realloc(m_faceDestBnd, maxFaceDestSize, m_dimWithZBuffer);
			if (m_bndIdentifier == null)	{
				m_bndIdentifier = new PiVector(maxFaceDestSize * 2);
			}
			// spare space for identifier maxFaceDestSize
			m_bndIdentifier.setSize(maxFaceDestSize * 2);
			if (m_colDestBnd == null || m_colDestBnd.length != maxFaceDestSize)	{
				m_colDestBnd = new float[maxFaceDestSize][3];
			}
			for (int g=0; g<numGeoms; g++) {
				// initialize
				geometries[g].m_dispSize = dimension;

				// set up MIS
				if (m_imgWidth < 0)	{
					return;				
				}
				// All geometries write into the same pixel array m_pix.
				geometries[g].setMIS(m_imgWidth, m_imgHeight, m_pix.m_data);
				if (geometries[g].isShowingVertexTexture() || geometries[g].isShowingElementTexture() || enabledZBuffer || m_bUseGouraud)	{
					// The boundary buffers are shared by all geometries that scan-convert, so they
					// are sized for the display rather than for one geometry.
					geometries[g].m_faceDestBnd = m_faceDestBnd;
					geometries[g].m_faceTextureBnd = PdVector.realloc(geometries[g].m_faceTextureBnd, maxFaceDestSize, 3);
					geometries[g].m_colDestBnd = m_colDestBnd;
					geometries[g].m_bndIdentifier = m_bndIdentifier;
				}
			}
		}

		copyItemHeight();

		// compute colors for depth cue and set color index via layer
		double maxHeight, minHeight;

		// compute min and max height over all items
		if (disp.isEnabledPainters() && m_numItems > 0) {
			// use painters algorithm
			PuMath.heapsort(m_numItems, m_itemHeight, m_itemSort);
			minHeight = m_itemHeight[m_itemSort[0]];
			maxHeight = m_itemHeight[m_itemSort[m_numItems-1]];
		} else {
			// determine height values of all geometries together
			maxHeight = Double.NEGATIVE_INFINITY;
			minHeight = Double.MAX_VALUE;
			for (int i = 0; i < m_numItems; i++) {
				if (m_itemHeight[i] > maxHeight)
					maxHeight = m_itemHeight[i];
				if (m_itemHeight[i] < minHeight)
					minHeight = m_itemHeight[i];
				// Without the painter's algorithm the draw order is simply the item index order.
				m_itemSort[i] = i;
			}
		}

		Enumeration specials;

		// draw lines foremost
		for (specials = m_special.elements(); 
		     specials.hasMoreElements(); )   {
			PvGeometry geom = (PvGeometry)(specials.nextElement());
			if ((geom.getDrawingOrder() & 2) != 0 && geom.isVisible()) {
				geom.m_bShowEdgeOnce = false;
				geom.m_bShowDepthcue = false;
				geom.showBackface(true);	  
				// now draw actual graphics of the geometry
				int numItemsG = geom.getNumItems();
				for (int i = 0; i < numItemsG; i++) {
					geom.drawItem(graphics, i, colFac, zFac);
				}
				geom.showBackface(false);
			}
		}

		boolean con = false;
		// draw sorted geometry items
		if ((maxHeight - minHeight) < 1.e-10)	{
			con = true;
			colFac = 1.;
		}
		// a single geometry is drawn without looking up the geometry of each item
		if (m_numGeometries != 1)	{
			for (int i = 0; i < m_numItems; i++) {
				int index = m_itemSort[i];
				// Maps the global sorted item index back to its geometry. Subtracting that
				// geometry's start index below gives the local item index, e.g. item 5 with range
				// [3,7] is local item 2.
				m_geomInd = getGeometryIndOfItem(index);
				if (!m_geometry[m_geomInd].isVisible()) {
					continue;
				}
				if (depthcue && !con)	{
					// compute geometry relative colFac
					colFac = (m_itemHeight[index] - minHeight) / (maxHeight - minHeight);
				}

				m_geometry[m_geomInd].drawItem(graphics, index - m_itemInd[m_geomInd][0],
											   colFac, m_itemHeight[index]);
			}
		}	else	{
			m_geomInd = 0;
			if (m_geometry[m_geomInd].isVisible())	{
				for (int i = 0; i < m_numItems; i++) {
					int index = m_itemSort[i];
					if (depthcue && !con)	{
						// compute geometry relative colFac
						colFac = (m_itemHeight[index] - minHeight) / (maxHeight - minHeight);
					}
					m_geometry[m_geomInd].drawItem(graphics, index, colFac, m_itemHeight[index]);
				}
			}
		}

		for (int i=0; i<numGeoms; i++) {
			// draw title
			if (geometries[i].isShowingName() || geometries[i].isShowingTitle()) {
				geometries[i].drawTitle(graphics);
			}
		}

		// draw points foremost
		for (specials = m_special.elements(); 
		     specials.hasMoreElements(); )   {
			PvGeometry geom = (PvGeometry)(specials.nextElement());
			if ((geom.getDrawingOrder() & 1) != 0 && geom.isVisible()) {
				geom.m_bShowEdgeOnce = false;
				geom.m_bShowDepthcue = false;
				// now draw actual graphics of the geometry
				int numItemsG = geom.getNumItems();
				for (int i = 0; i < numItemsG; i++) {
					geom.drawItem(graphics, i, colFac, 0);
				}
			}
		}
	}

	/**
	 * Draws the pixels of the MemoryImageSource to the graphics in one operation.
	 *
	 * @param g graphics into which the image is drawn
	 * @param disp display, into which the object is to be painted
	 */
	protected void drawMIS_new(Graphics g, PvDisplayIf disp)	{
			if (m_mis == null)	{
				PsDebug.warning("missing mis");
				return;
			}
			// Sends the current content of m_pix to the image before it is drawn.
			m_mis.newPixels();
			if (m_destImage != null)	{
				g.drawImage(m_destImage, 0, 0, null);
			}
	}
	protected void resetMIS()	{
		 m_bBackImage = false;
		 m_backColor = -1;
		 m_bTransparency = false;
		 // A width of -1 never equals a real size, so the next assureMIS_new builds a new image
		 // source.
		 m_imgWidth = -1;
		 m_imgHeight = -1;
		 m_pix.setSize(0);
		 m_pixZero.setSize(0);
		 m_mis = null;
		 m_destImage = null;
	}
	/**
	 * Get all geometries, including special ones, as one array.
	 */
	protected PvGeometry[] getGeometries()	{
		// Regular geometries come first, then specials. Paint's loops over this array rely on that
		// order, while item heights cover only the regular part.
		int numAll = getNumAllGeometries();
		PvGeometry [] geometries = new PvGeometry[numAll];
		if (numAll == 0)	{
			return geometries;
		}
		int i = 0;
		for ( ; i < m_numGeometries; i++) {
			geometries[i] = m_geometry[i];
		}
		// add geometris of special layer (e.g. grid)
		for (Enumeration specials = m_special.elements(); 
		     specials.hasMoreElements(); )   {
			geometries[i++] = (PvGeometry)(specials.nextElement());
		}
		return geometries;
	}

	/**
	 * Lays the items of all regular geometries end to end. Row [2] holds each geometry's item
	 * count and must be current before this runs. Rows [0] and [1] receive the first and last
	 * global item index. For example, counts 3, 0 and 5 give ranges [0,2], [3,2] and [3,7], and
	 * m_numItems becomes 8. A geometry with zero items gets end = start - 1, so no item ever maps
	 * to it.
	 */
	private void assureIndexList() {
		if (m_numGeometries == 0) return;
		m_itemInd[0][0] = 0;
		for (int i=0; i<m_numGeometries; i++) {
			m_itemInd[i][1] = m_itemInd[i][0] + m_itemInd[i][2] - 1;
			if (i+1 < m_numGeometries) m_itemInd[i+1][0] = m_itemInd[i][1] + 1;
		}
		m_numItems = m_itemInd[m_numGeometries-1][1]+1;
		// The height and sort arrays are reallocated only when the item total changes, so their
		// contents carry over between calls of equal size.
		if (m_itemHeight == null || m_itemHeight.length != m_numItems) {
			m_itemHeight = new double[m_numItems];
			m_itemSort = new int[m_numItems];
		}
	}

	// ***********************************************************
	// Observer
	// ***********************************************************

	/**
	 * Update some object in scene.
	 *
	 * @param event information about type of object and its action
	 */
	public boolean update(Object event) {
		Enumeration specials;
		// special geometries need no update of the index list
		for (specials = m_special.elements(); 
		     specials.hasMoreElements(); ) {
			PvGeometry geom = (PvGeometry)(specials.nextElement());
			if (event == geom)	{
				return true;
			}
		}
		// search for the geometry in geometries
		for (int i = 0; i < m_numGeometries; i++) {
			if (m_geometry[i] == event) {
				// Refreshes the item count of this geometry before the ranges are rebuilt.
				m_itemInd[i][2] = m_geometry[i].getNumItems();
				assureIndexList();
				return super.update(null);
			}
		}
		// An event from an unknown object is still passed on to the superclass.
		PsDebug.warning("missing geometry");
		return super.update(event);
	}

	/**
	 * Selects a new geometry to be active.
	 * @param	newGeom	Geometry which is to be selected.
	 */
	public void selectGeometry(PvGeometry newGeom)	{
		if (newGeom == null)	{
			return;
		}
		// A special geometry becomes current without a search of the regular list. An unknown
		// geometry only logs a warning and keeps the current one.
		if (m_special.contains(newGeom))	{
			m_currentGeom = newGeom;
			return;
		}
		// search this geometry in common geometries
		for (int i = 0; i < m_numGeometries; i++) {
			if (m_geometry[i] == newGeom)	{
				m_currentGeom = m_geometry[i];
				return;
			}
		}
		PsDebug.warning("geometry not found, name = "+newGeom.getGeometry().getName());
	}
	
	/**
	 * Gets a geometry from scene.
	 * @param 	pgi	geometry to be searched for.
	 */
	protected PvGeometry getGeometry(PgGeometryIf pgi)	{
		if (pgi == null)	{
			return null;
		}
		PvGeometry geom;
		int i;
		// search special geometries first
		for (Enumeration specials = m_special.elements(); specials.hasMoreElements(); )	{
			geom = (PvGeometry)specials.nextElement();
			if (geom.getGeometry() == pgi)
				return geom;
		}
		for (i = 0; i < m_numGeometries; i++) {
			if (m_geometry[i].getGeometry() == pgi)	{
				return m_geometry[i];
			}
		}
		return null;
	}
  
	/**
	 * Burn a geometry consisting of strips, into a texture. 
	 * @param 	geom geometry holding triangles for which the painted
	 *		geometry is to be buffered as texture.
	 * @param	disp display to be used
	 */
	public static void burnGeometry(PvGeometry geom, PvDisplayIf disp) {
		int texWidth	= geom.m_textureWidth;
		int texHeight	= geom.m_textureHeight;
		// Without a texture of at least 1x1 pixel there is nothing to burn into.
		if (texWidth < 1 || texHeight < 1) {
			PsDebug.warning("missing texture");
			return;
		}
		Image image = null;

		int[]			pixels	= new int[texWidth * texHeight];
		PsScanline	scanline = new PsScanline();
		boolean		bOrderFromTop	= false;
		PdVector[][] elemTextures = geom.getElementTextures();
		int					i, numElems = geom.getNumElements();

		// scan-convert triangle into texture
		for (i = 0; i < numElems; i++) {
			// Texture coordinates map to pixels with v flipped, and the casts truncate. For
			// example, on a 256x256 texture, (0.5, 0.25) becomes pixel (127, 191). Each element
			// needs three texture coordinates.
			scanline.makeScanlines(	(int)(elemTextures[i][0].m_data[0] * (texWidth - 1)),
															(int)((1. - elemTextures[i][0].m_data[1]) * (texHeight - 1)),
															(int)(elemTextures[i][1].m_data[0] * (texWidth - 1)),
															(int)((1. - elemTextures[i][1].m_data[1]) * (texHeight - 1)),
															(int)(elemTextures[i][2].m_data[0] * (texWidth - 1)),
															(int)(((1. - elemTextures[i][2].m_data[1])) * (texHeight - 1))
			);
			geom.burnElement(i, pixels, texWidth, texHeight, scanline, bOrderFromTop);
		}		

		geom.setTexture(pixels, texWidth, texHeight, 0, 0);

		// compute texture image
		MemoryImageSource mis = new MemoryImageSource(texWidth, texHeight,
					pixels, 0, texWidth);
		image = ((Component)disp).createImage(mis);
		geom.getGeometry().setTextureImage(image);
	}

 	/**
	 * Compute diameter of scene.
	 */
	public double getDiameter() {
		// Zero when there are no items or no usable bounds.
		if (m_numItems == 0) return 0.;
		PdVector[] bndBox = getBounds();
		if (bndBox == null) return 0.;
		return PdVector.dist(bndBox[0], bndBox[1]);		
	}

	/**
	 * Copy height coordinates from strips and polygons into index list
	 * for painters algorithm.
	 */
	private void copyItemHeight() {
		// Fills m_itemHeight from each geometry's transformed z values, writing from the
		// geometry's start index. Within a geometry the order is: vertices (or unused vertices),
		// then elements, then polygon segments. The number written must not exceed
		// m_itemInd[g][2], or the heights of the next geometry are overwritten.
		PvGeometry geom;
		PiVector polygon;
		PiVector[] polygons;
		int[] poly;
		double height;
		for (int g=0; g<m_numGeometries; g++) {
			// initialize index pointer into m_itemHeight
			int i = 0;
			geom = m_geometry[g];
			if (geom.m_useVertices)	{
				int numVertices = geom.getNumVertices();
				for (int j = 0; j < numVertices; j++)	{
					m_itemHeight[m_itemInd[g][0] + j] = geom.m_vertexTrans[j].m_data[2];	
				}
				i = numVertices;
			}	else if (geom.m_useUnusedVertices)	{
				int[] unusedVertices = geom.getUnusedVertices();
				if (unusedVertices != null)	{
					int numUnusedVertices = geom.getNumUnusedVertices();
					for (i = 0; i < numUnusedVertices; i++)	{
						m_itemHeight[m_itemInd[g][0] + i] = geom.m_vertexTrans[unusedVertices[i]].m_data[2];
					}
				}
			}
			if (geom.m_useElements)	{
				int numElements = geom.getNumElements();
				PiVector[] elements = geom.getElements();
				for (int j = 0; j < numElements; j++)	{
					polygon = elements[j];
					poly = polygon.m_data;
					height = 0.;
					// An element's height is the mean z of its vertices. For example, z values 1,
					// 2 and 6 give 3.
					for (int k = 0; k < poly.length; k++) {
						height += (double)geom.m_vertexTrans[poly[k]].m_data[2];	
					}
					height /= (double)poly.length;
					m_itemHeight[m_itemInd[g][0] + i++] = height;
				}
			}
			if (geom.m_usePolygons)	{
				int numPolygons = geom.getNumPolygons();
				polygons = geom.getPolygons();	
				for (int j = 0; j < numPolygons; j++)	{
					polygon = polygons[j];
					poly = polygon.m_data;
					if (poly == null)	{
						continue;
					}
					// Each segment between consecutive polygon vertices is its own item with the
					// midpoint height, so a polygon of 4 vertices adds 3 items. A polygon whose
					// data is null adds none.
					for (int k = 0; k < poly.length - 1; k++) {
						height = (geom.m_vertexTrans[poly[k]].m_data[2] +
								geom.m_vertexTrans[poly[k+1]].m_data[2]) / 2.;
						m_itemHeight[m_itemInd[g][0] + i++] = height;
					}
				}
			}
		}
	}

	/**
	 * Get number of all geometries, i.e. number of geomeries plus
	 * number of geometries contained in special layer.
	 */
	private int getNumAllGeometries()	{
		return m_numGeometries + m_special.size();
	}
	
	/**
	 * Compute the bounds of the scene and return it.
	 */
	public PdVector[] getBounds() {
		// Arrays are sized by capacity, which always covers m_numGeometries. Invisible geometries
		// and lights do not count.
		PdVector[] bndBox = new PdVector[m_maxNumGeometries];
		PdVector[] bnd; 
		PdVector[] bounds = new PdVector[m_maxNumGeometries];
		int cnt = 0;
		for (int i=0; i<m_numGeometries; i++) {
			// get bounds only if geometry is set to visible
			if (m_geometry[i].isVisible() && !(m_geometry[i].m_geometry instanceof PvLight)) {
				bnd = m_geometry[i].getBounds(true);
				if (bnd != null) {
					bounds[cnt] = bnd[0];
					bndBox[cnt++] = bnd[1];
				}
			}
		}
		if (cnt != 0)	{
			PdVector.min(m_bndBox[0], bounds, cnt);
			PdVector.max(m_bndBox[1], bndBox, cnt);
		}
		// A degenerate box, or a scene without a bounded visible geometry, yields null. Otherwise
		// the shared m_bndBox is returned, and the next call overwrites it.
		if (cnt != 0 && PdVector.dist(m_bndBox[0], m_bndBox[1]) < 1.e-10)	{
			return null;
		}
		return (cnt==0)? null : m_bndBox;
	}
	
	/**
	 * Set some defaults for data in this class.
	 */
	public void init() {
		super.init();
		m_name = null;
		m_dim = 3;
		m_numItems = 0;
		m_itemHeight = null;
		m_itemSort = null;
		// create bounding box for scene
		m_bndBox = PdVector.realloc(m_bndBox, 2, m_dim);
		m_bndBox[0].setConstant(-10.);
		m_bndBox[1].setConstant(10.);
		m_center = new PdVector(m_dim);
		m_center.setConstant(0.);
	}

	public PvGeometry removeGeometry(PvGeometry geom)	{
		if (geom == null)	{
			return null;
		}
		if (m_special.contains(geom))	{
			// remove geometry from special layer
			m_special.removeElement(geom);
			if (geom == m_currentGeom)	{
				// current geometry is removed
				if (m_numGeometries > 0)	{
					selectGeometry(m_geometry[0]);
				} else	{
					// current geometry removed from special layer
					m_numItems = 0;
					m_currentGeom = null;
				}
			}
			return m_currentGeom;
		}

		// Removal moves the last geometry into the freed slot, so the order of geometries changes.
		// Ranges are rebuilt from the moved counts.
		for(int i = 0; i < m_numGeometries; i++)	{
			if (m_geometry[i] == geom)	{
				m_numGeometries--;
				if (i < m_numGeometries)	{
					// copy last geometry to removed index
					m_geometry[i] = m_geometry[m_numGeometries];
					m_itemInd[i][2]	= m_itemInd[m_numGeometries][2];
					if (m_geometry[m_numGeometries] == m_currentGeom)	{
						// select copied geometry if current geometry was removed or at last position
						selectGeometry(m_geometry[i]);
					}
				}
				m_geometry[m_numGeometries] = null;	
				if (m_numGeometries > 0)	{
					assureIndexList();
					// When the removed geometry was the current one, the first remaining geometry
					// becomes current.
					if (geom == m_currentGeom)	{
						// select first actual geometry if current geometry was deleted
						selectGeometry((m_geometry[0]));
					}
				} else	{
					// select new current geometry if current removed or none left
					m_numItems = 0;
					m_currentGeom = null;
				}
				return m_currentGeom;
			}
		}
		return m_currentGeom;
	}
	
	/**
	 * Adds a geometry to the geometries or special list.
	 *
	 * @param geom Geometry object which is to be added.
	 */
	public void addGeometry(PvGeometry geom)	{
		if (geom == null)	{
			return;
		}
		// store new geometry in general or special geometry list
		if (!geom.isSpecial() || geom.getDrawingOrder() == 0)	{
			// check if the geometry is already added to the geometries
			for (int i = 0; i < m_numGeometries; i++)	{
				// Adding the same geometry twice only refreshes its item count.
				if (m_geometry[i] == geom)	{
					// only update geometry items, if already added
					update(geom);
					return;
				}
			}
			// extend array of scene items if necessary
			if (m_numGeometries == m_maxNumGeometries) {
				int[][] itemInd = m_itemInd;
				PvGeometry[] m_geometryNew = new PvGeometry[2*m_maxNumGeometries];				
				m_itemInd = new int[2*m_maxNumGeometries][3];
				for (int i=0; i<m_maxNumGeometries; i++) {
					m_geometryNew[i] = m_geometry[i];
					for (int j=0; j<3; j++) {
						m_itemInd[i][j] = itemInd[i][j];
					}
				}
				m_geometry	= m_geometryNew;
				m_maxNumGeometries = 2*m_maxNumGeometries;
			}
			m_geometry[m_numGeometries++] = geom;
			if (m_numGeometries == 1)	{
				// select first geometry inserted
				selectGeometry(geom);
			}
		}	else	{
			m_special.addElement(geom);
		}
		// Sets the item count of a new regular geometry and rebuilds the ranges. For a special
		// geometry it returns at once.
		update(geom);
	}

	/**
	 * Gets the height of the given item of the current geometry.
	 *
	 * @param element Index of the item within the current geometry.
	 */
	protected double getHeightOfElementInCurrentGeometry(int element) {
		// Relies on m_geomInd as last set by paint, not on m_currentGeom.
		if (element > m_itemInd[m_geomInd][2]) {
			return Double.NEGATIVE_INFINITY;
		}
		int ind  = element + m_itemInd[m_geomInd][0];
		return m_itemHeight[ind];
	}

}
