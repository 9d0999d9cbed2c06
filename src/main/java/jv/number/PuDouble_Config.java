package jv.number;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsViewerIf;
import jv.objectGui.PsMultiLineLabel;
import jv.rsrc.PsJavaView;

/**
 * This class defines the configuration dialog for class PuDouble.
 */
public class PuDouble_Config extends PsDialog implements Runnable {

	// Component variables:
	/**
	 * The PuDouble.
	 */
	protected PuDouble			m_number			= null;
	/**
	 * Flag to be true if user interface was initialized already.
	 */
	protected boolean			m_fInitialized		= false;

	/**
	 * Toggle button: save animation in GIF format.
	 */
	protected Checkbox			m_cGif;
	/**
	 * Toggle button: save animation in PPM format.
	 */
	protected Checkbox			m_cPpm;
	/**
	 * Toggle button: save animation in JVX format.
	 */
	protected Checkbox			m_cJvx;
	/**
	 * Default of GIF toggle state.
	 */
	protected static boolean m_bSaveGif = false;
	/**
	 * Default of PPM toggle state.
	 */
	protected static boolean m_bSavePpm = true;
	/**
	 * Default of JVX toggle state.
	 */
	protected static boolean m_bSaveJvx = false;
 
	protected TextField			m_tMin;
	protected TextField			m_tMax;
	protected TextField			m_tLineIncr;
	protected TextField			m_tPageIncr;
	protected TextField			m_tAccuracy;
	protected TextField			m_tFile;
	protected TextField			m_tSteps;
	protected TextField			m_tInitialVal;
	protected TextField			m_tSliderIncr;
	protected TextField			m_tInitialStep;
	protected TextField			m_tCurrStep;
	protected TextField			m_tWidth;
	protected TextField			m_tHeight;

	/**
	 * Initial value.
	 */
	private static double m_initVal;
	/**
	 * Slider increment for animation.
	 */
	private static double m_sliderIncr = 0;
	/**
	 * Inital step.
	 */
	private static int m_initStep = 1;
	/**
	 * Number of steps.
	 */
	private static int m_numSteps = 10;
	/**
	 * Width of animation.
	 */
	private static int m_width	 = 320;
	/**
	 * Height of animation.
	 */
	private static int m_height	 = 256;
	/**
	 * Default file name for animation images.
	 */
	private static String m_defName;
	/**
	 * Status label for display of actual saved image.
	 */
	protected Label 		m_lCurrFile;

	/**
	 * Button for starting and stopping image  save.
	 */
	protected Button 		m_bRun;
	/**
	 * Flag set true, if actions form GUI is requested for stop.
	 */
	protected boolean		m_bStopped		= true;
	/**
	 * Flag set true, if the thread is running and images are written.
	 */
	protected boolean		m_bIsRunning	= false;
	/**
	 * Thread running the animations dialog.
	 */
	protected Thread		m_thread;
	/**
	 * Storage for background color of run button.
	 */
	protected Color			m_backCol		= null;

	/**
	 * Stop saving of images.
	 */
	public void stop() {
		// Put on hold.
		m_bStopped 	= true;

		// Reset caption and background.
		m_bRun.setBackground(m_backCol);
		m_bRun.setLabel(PsConfig.getMessage(24329));

		// Enable buttons again.
		m_bOk.setEnabled(true);
		m_bCancel.setEnabled(true);
	}

	/**
	 * Reset bounds and values of double number. Called from base class.
	 * Eventually redefine in derived class.
	 */
	public void reset() {
		if(m_number != null)
			m_number.init();
	}

	/**
	 * Constructor of the PuDouble dialog.
	 */
	public PuDouble_Config(PuDouble number) {
		super(PsConfig.getFrame(), number.getName(), true);
		m_number = number;

		// These static fields are shared by all dialogs, so animation settings carry over to the
		// next dialog. Only the initial value is overwritten with the number's current value on
		// every construction.
		m_initVal = m_number.getValue();
		// A slider increment of 0 means "unset", so only the first dialog copies the line
		// increment. A 0 typed by the user is replaced the next time a dialog is built.
		if(m_sliderIncr == 0)
			m_sliderIncr = m_number.getLineIncr();
		if(m_defName == null)
			m_defName = PsJavaView.getWorkingDirectory()+ "geomAnim";

	// These lines are needed in each subclass in order to call init() for each subclass.
		if(this.getClass() == (configClass != null ? configClass : (configClass = loadClass("jv.number.PuDouble_Config")))) {
			// The no-argument init() runs only when the instance is exactly this class. A subclass
			// calls it in its own constructor, after its own fields are set.
			this.init();
		}
	}

	/**
	 * Method reacting on events of interface standard components.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if(source == this.m_bOk) {
			try {
				// Any unparsable bound returns early without reaching super.actionPerformed, so
				// the dialog stays open with the user's text.
				double min = (new Double(m_tMin.getText())).doubleValue();
				double max = (new Double(m_tMax.getText())).doubleValue();
				double line = (new Double(m_tLineIncr.getText())).doubleValue();
				double page = (new Double(m_tPageIncr.getText())).doubleValue();
				// Swap so that min <= max before the increments are checked against the range.
				if(max < min) {	
					double spare = max;
					max = min;
					min = spare;
				}
				// Increments not smaller than the range are replaced. For example, min 0, max 2,
				// line 5, page 5 becomes line 0.02 and page 0.2. If min equals max, both become 0.
				if(line >= (max-min))
					line  = (max-min)/100.;
				if(page >= (max-min))
					page  = (max-min)/10.;
				// The accuracy is a rounding factor: the panel shows rint(acc*value)/acc, so 100
				// gives two decimals.
				m_number.m_shownAccuracy = (new Double(m_tAccuracy.getText())).doubleValue();
				m_number.setBounds(min, max, line, page);
			} catch(NumberFormatException nfe) {
				PsDebug.warning("wrong format");
				return;
			}

			// Get export related data, only present in applications.
			if(m_tFile != null) {
				// Values are written back into the static defaults so later dialogs start from
				// them.
				m_defName 	= m_tFile.getText();
				m_initVal	= (new Double(m_tInitialVal.getText())).doubleValue();
				m_sliderIncr= (new Double(m_tSliderIncr.getText())).doubleValue();
				m_initStep	= Integer.parseInt(m_tInitialStep.getText());
				m_numSteps	= Integer.parseInt(m_tSteps.getText());
				m_width		= Integer.parseInt(m_tWidth.getText());
				m_height	= Integer.parseInt(m_tHeight.getText());
				m_bSaveGif	= m_cGif.getState();
				m_bSavePpm	= m_cPpm.getState();
				m_bSaveJvx	= m_cJvx.getState();
			}

		} else if(source == m_bRun) {
			// Toggle start / stop of timed image saving.
			if(m_bIsRunning)
				this.stop();
			else this.start();

			// Return so the run button does not reach super.actionPerformed and the dialog stays
			// open.
			return;

		} else if((source == m_tFile) || (source == m_tInitialStep)) {
			// Show save file name.
			m_lCurrFile.setText(m_tFile.getText() + "." + m_tInitialStep.getText() + ".*");
		}

		// Accept inputs from other objects.
		super.actionPerformed(e);
	}

	/**
	 * Start timed image saving.
	 */
	public void start() {
		// Guards against a second saving thread while one is still running or not yet stopped.
		if(!m_bStopped || m_bIsRunning)
			return;

		// Test if any export format is requested.
		if(!m_cGif.getState() && !m_cPpm.getState() && !m_cJvx.getState()) {
			PsDebug.warning("no export format selected");
			return;
		}

		// Get parameters on values.
		m_number.setValue((new Double(m_tInitialVal.getText())).doubleValue());
		// The number is set to the initial value here, before the thread starts, so run() counts
		// up from it.
		m_sliderIncr= (new Double(m_tSliderIncr.getText())).doubleValue();
		m_initStep	= Integer.parseInt(m_tInitialStep.getText());

		// Get main values.
		m_bStopped	= false;
		// Save the original background before painting it red, so stop() can restore it.
		m_backCol	= m_bRun.getBackground();

		// Set caption and background.
		m_bRun.setBackground(Color.red);
		m_bRun.setLabel(PsConfig.getMessage(24004));

		// Disable buttons.
		m_bOk.setEnabled(false);
		// OK and Cancel stay disabled while images are written; stop() enables them again.
		m_bCancel.setEnabled(false);

		// Start new thread.
		m_thread = new Thread(this, "JavaView Animator");
		m_thread.start();
	}

	/**
	 * Initialize class name of this class.
	 */
    private static Class configClass;
    /**
     * Turns the checked ClassNotFoundException into an error, so the class-literal check in the
     * constructor needs no throws clause.
     */
    private static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch(java.lang.ClassNotFoundException e) {
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
	
	/**
	 * Image saving thread.
	 */
	public void run() {
		m_bIsRunning	= true;
		String		file= m_tFile.getText();
		// The fields are read again at thread start, so edits made after start() still apply.
		m_initStep		= Integer.parseInt(m_tInitialStep.getText());
		m_numSteps		= Integer.parseInt(m_tSteps.getText());
		m_width			= Integer.parseInt(m_tWidth.getText());
		m_height		= Integer.parseInt(m_tHeight.getText());
		String		ext				// zero padded step number
		,			fullName;		// full file name

		// Get viewer for export.
		PsViewerIf viewer = PsConfig.getViewer();
		// The value accumulates from the current value. With start 0, increment 0.1 and 10 steps,
		// images show 0, 0.1, …, 0.9, and the number ends at 1.0.
		double val = m_number.getValue();
		int iStep = m_initStep;
		
		// Loop over animation steps.
		for(int i = 0; i < m_numSteps; i++) {
			// Zero-pad the step number to four digits: 7 gives "0007", 42 gives "0042", and 1234
			// or more stays unpadded. The result is e.g. "geomAnim.0007.ppm".
			ext = String.valueOf(iStep);
			if(iStep < 10)
				ext = "000" + ext;
			else if(iStep < 100)
				ext = "00" + ext;
			else if(iStep < 1000)
				ext = "0" + ext;

			if(m_cJvx.getState()) {
				// Create file name.
				fullName = file + "." + ext + ".jvx";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fullName);

				// Export scene.
				viewer.export(45, fullName);
			}
			// Only the image formats get a pause and the width and height. With all formats on,
			// one step takes about 7 seconds, counting the 5-second pause below.
			if(m_cPpm.getState()) {
				// Let's wait a little before saving.
				try { Thread.sleep(1000); } catch(InterruptedException ie) {}

				// Create file name.
				fullName = file + "." + ext + ".ppm";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fullName);

				// Export scene.
				viewer.export(54, fullName, m_width, m_height);
			}
	  		if(m_cGif.getState()) {
				// Let's wait a little before saving.
				try { Thread.sleep(1000); } catch(InterruptedException ie) {}

				// Create file name.
				fullName = file + "." + ext + ".gif";
				m_tCurrStep.setText(String.valueOf(i+1));
				m_lCurrFile.setText(fullName);

				// Export scene.
				viewer.export(52, fullName, m_width, m_height);
			}
			iStep++;

			// Let's show new value in geometry.
			val += m_sliderIncr;
			// The new value is passed to listeners by update(m_number) so the geometry is redrawn
			// before the next export.
			m_number.setValueFromPanel(val, this);
			m_number.update(m_number);
	
			// Let's wait a little to show scene.
			try { Thread.sleep(5000); } catch(InterruptedException ie) {}

			// Stopped in between in GUI?
			if(m_bStopped)
				break;
		}

		// Write back current animation data.
		m_defName	 = file;
		// Write back the next step and current value, so a following run continues numbering. For
		// example, 10 steps from 1 leaves 11. The stop flag is checked only after a whole step.
		m_initStep	 = iStep;
		m_tInitialStep.setText(String.valueOf(iStep));
		m_tInitialVal.setText(String.valueOf(m_number.getValue()));
 
		// Reset running state.
		m_bIsRunning = false;
		// m_bIsRunning is cleared first. start() refuses while either flag shows activity, and
		// stop() then sets m_bStopped.
		this.stop();
	}

	/**
	 * Initialize dialog interface.
	 * Groups and labels components into the appropriate areas.
	 */
	public boolean init(double min, double max, double line, double page, double acc) {
		// The interface is built only once. Later calls return false and keep the old fields.
		if(m_fInitialized)
			return false;

		// Set the layout of the dialog and add components.
		if(PsConfig.isApplication()) {
			// The taller size leaves room for the animation section, which exists only in
			// applications.
			this.setSize(400, 600);
		} else {
			this.setSize(400, 250);
		}

		// Create panel for bounds.
		Component comp	= new Label(PsConfig.getMessage(24126) + " " + m_number.getName());
		comp.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		this.add(comp);

		// Five label/field rows for min, max, line increment, page increment and accuracy.
		Container boundsPane= new Panel(new GridLayout(5,2));
		this.add(boundsPane);

		// Add minimum text field to panel.
		boundsPane.add(new Label(PsConfig.getMessage(24127), Label.LEFT));
		m_tMin= new TextField(String.valueOf(min));
		boundsPane.add(m_tMin);

		// Add maximum text field to panel.
		boundsPane.add(new Label(PsConfig.getMessage(24128), Label.LEFT));
		m_tMax= new TextField(String.valueOf(max));
		boundsPane.add(m_tMax);

		// Add line increment text field to panel.
		boundsPane.add(new Label(PsConfig.getMessage(24129), Label.LEFT));
		m_tLineIncr= new TextField(String.valueOf(line));
		boundsPane.add(m_tLineIncr);

		// Add page increment text field to panel.
		boundsPane.add(new Label(PsConfig.getMessage(24130), Label.LEFT));
		m_tPageIncr= new TextField(String.valueOf(page));
		boundsPane.add(m_tPageIncr);

		// Add accuracy text field to panel.
		boundsPane.add(new Label(PsConfig.getMessage(24131), Label.LEFT));
		m_tAccuracy= new TextField(String.valueOf(acc));
		boundsPane.add(m_tAccuracy);

		if(PsConfig.isApplication()) {
			// Create animation tool section.
			PsPanel sepPanel = new PsPanel();
			sepPanel.addLine(2);
			this.add(sepPanel);

			String	moreInfo	= PsConfig.getMessage(24362);
			this.add(new PsMultiLineLabel(moreInfo));
			// 20 cells: title and format toggles, eight label/field pairs, then run button and
			// file label.
			Container autoPane= new Panel(new GridLayout(10,2));
			this.add(autoPane);

			// Label for automatic export section.
			comp			= new Label(PsConfig.getMessage(24329));
			comp.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
			autoPane.add(comp);

			// Add file format toggles to panel.
			Container cPane= new Panel(new GridLayout(1,3));
			// Toggle states start from the static defaults, which OK writes back.
			m_cGif	= new Checkbox("GIF", m_bSaveGif);
			cPane.add(m_cGif);
			m_cPpm	= new Checkbox("PPM", m_bSavePpm);
			cPane.add(m_cPpm);
			m_cJvx	= new Checkbox("JVX", m_bSaveJvx);
			cPane.add(m_cJvx);
			autoPane.add(cPane);

			// Add save file name input to panel.
			autoPane.add(new Label(PsConfig.getMessage(24325), Label.LEFT));
			m_tFile= new TextField(m_defName);
			// Enter in the file or initial step field refreshes the file name label in
			// actionPerformed.
			m_tFile.addActionListener(this);
			autoPane.add(m_tFile);

			// Add inital value field for animation bounds to panel.
			autoPane.add(new Label(PsConfig.getMessage(24363), Label.LEFT));
			m_tInitialVal = new TextField(String.valueOf(m_initVal));
			autoPane.add(m_tInitialVal);

			// Add increment field for animation bounds to panel.
			autoPane.add(new Label(PsConfig.getMessage(24364), Label.LEFT));
			m_tSliderIncr = new TextField(String.valueOf(m_sliderIncr));
			autoPane.add(m_tSliderIncr);

			// Add inital step field to panel.
			autoPane.add(new Label(PsConfig.getMessage(24326), Label.LEFT));
			m_tInitialStep= new TextField(String.valueOf(m_initStep));
			m_tInitialStep.addActionListener(this);
			autoPane.add(m_tInitialStep);
	
			// Add number of steps input to panel.
			autoPane.add(new Label(PsConfig.getMessage(24327), Label.LEFT));
			m_tSteps	= new TextField(String.valueOf(m_numSteps));
			autoPane.add(m_tSteps);
	
			// Add current image number to panel.
			autoPane.add(new Label(PsConfig.getMessage(24328), Label.LEFT));
			m_tCurrStep	= new TextField("-");
			autoPane.add(m_tCurrStep);
	
			// Add image size input to panel.
			autoPane.add(new Label(PsConfig.getMessage(24256), Label.LEFT));
			m_tWidth	= new TextField(String.valueOf(m_width));
			autoPane.add(m_tWidth);
			autoPane.add(new Label(PsConfig.getMessage(24255), Label.LEFT));
			m_tHeight	= new TextField(String.valueOf(m_height));
			autoPane.add(m_tHeight);

			// Start/Stop running button.
			m_bRun = new Button(PsConfig.getMessage(24329));
			m_bRun.addActionListener(this);
			autoPane.add(m_bRun);
	
			// Add current file name label to panel.
			m_lCurrFile	= new Label(m_defName + "." + String.valueOf(m_initStep) + ".*", Label.LEFT);
			autoPane.add(m_lCurrFile);
		}

		// Add the OK and Cancel buttons
		this.add(this.getBottomButtons(5), "South");

		m_fInitialized = true;

		return true;
	}
}
