/*
 * Edits the bounds and increments of a PuInteger and, in application mode, runs an export loop
 * that steps the number's value on a background thread. OK parses the four bound fields,
 * normalizes them and passes them to the number's setBounds. It also copies the export settings
 * into static fields so the next dialog instance starts from them. Run toggles between start,
 * which spawns a thread executing run, and stop, which raises a flag the loop checks after each
 * step. The widgets built by init(int, int, int, int) must exist before any event arrives.
 */
package jv.number;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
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

//=============================================================================
//	PuInteger_Config
//=============================================================================

/**
 * Dialog to configure a integer number.
 * In application mode it also exports a sequence of files while
 * stepping through the values of the number.
 */
public class PuInteger_Config extends PsDialog implements Runnable {

// Member variables
	protected PuInteger m_number =  null;	/* Associated number. */
	/**
	 * Makes widget construction happen at most once; a repeated init call returns false and adds
	 * nothing.
	 */
	protected boolean	m_fInitialized = false; /* State. */
	protected Checkbox  m_cGif, m_cPpm, m_cJvx;

// Export will be preserved from one session to next
	protected static boolean  	m_bSaveGif = false;  	
	/**
	 * Static, so the chosen formats carry over to dialogs opened later for any number.
	 */
	protected static boolean  	m_bSavePpm = true;  	
	protected static boolean  	m_bSaveJvx = false;  	

	/**
	 * The export fields stay null unless init ran in application mode; actionPerformed tests
	 * m_tFile to tell the two layouts apart.
	 */
	protected TextField       m_tMin, m_tMax, m_tLineIncr, m_tPageIncr;
	protected TextField       m_tFile, m_tSteps, m_tInitialVal;
	protected TextField       m_tSliderIncr, m_tInitialStep, m_tCurrStep;
	protected TextField       m_tWidth, m_tHeight;
	/**
	 * Shared by all instances; the constructor overwrites it with the current value of the number
	 * being configured.
	 */
	private static int			m_initVal;
	/**
	 * Zero means unset, in which case the constructor takes the number's line increment.
	 */
	private static int			m_sliderIncr = 0;
	private static int			m_initStep = 1;
	private static int			m_numSteps = 10;
	private static int			m_width = 320;
	private static int			m_height = 256;
	private static String		m_defName;
	protected Label           m_lCurrFile;	
	protected Button          m_bRun;
	/**
	 * stop sets m_bStopped and the loop reads it; m_bIsRunning is set only inside run, so start
	 * tests both flags to avoid launching a second thread.
	 */
	protected boolean         m_bStopped = true;
	protected boolean         m_bIsRunning = false;
	protected Thread          m_thread;
	/**
	 * Holds the Run button's colour from before start turned it red, so stop can restore it.
	 */
	protected Color 			m_backCol = null;

	/** 
	 * Forces current running thread to stop.
	 */
	public void stop() {
		// The loop reads this only at the end of an iteration, so the step in progress still
		// finishes its exports and pause.
		m_bStopped  = true;
		m_bRun.setBackground( m_backCol);
		m_bRun.setLabel( PsConfig.getMessage(24329));
		// Re-enables the buttons that start disabled while the thread runs.
		m_bOk.setEnabled(true);
		m_bCancel.setEnabled(true);
	}

	/**
	 * Reset the number to its default state and update the panel.
	 */
	public void reset() {
		if ( m_number != null) {
			m_number.init();
		}
	}

	/**
	 * Creates a new configure integer dialog for the integer provided.
	 */
	public PuInteger_Config( PuInteger number) {
		// Modal dialog owned by a fresh frame and titled with the number's name.
		super( new Frame(), number.getName(), true);
		m_number = number;
		m_initVal = m_number.getValue();
		if (m_sliderIncr == 0) m_sliderIncr = m_number.getLineIncr();
		if (m_defName == null) m_defName = PsJavaView.getWorkingDirectory()+"geomAnim";
		// Only a plain PuInteger_Config builds its contents here, so a subclass can set up its own
		// state first.
		if ( getClass() == PuInteger_Config.class)
			init();
	}

	
	/**
	 * Handle the panel actions.
	 */
	public void actionPerformed( ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bOk) {
			try {
				int min = Integer.parseInt(m_tMin.getText());
				int max = Integer.parseInt(m_tMax.getText());
				int lineIncr = Integer.parseInt(m_tLineIncr.getText());
				int pageIncr = Integer.parseInt(m_tPageIncr.getText());

				if ( max < min)  {
					int temp = min;
					min = max;
					max = temp;
				}
			
				// Uses >= where PuInteger.setBounds uses >, so an increment equal to the span is
				// also replaced: min 0, max 10, lineIncr 10 gives max((int)0.1, 1) = 1, and
				// pageIncr 10 gives max(1, 1) = 1.
				if (lineIncr >= max - min)
					lineIncr = Math.max( (int)(0.01 * (max - min)), 1);
				if (pageIncr >= max - min)
					pageIncr = Math.max( (int)(0.1 * (max - min)), 1);
				// setBounds also clamps the current value into the new range.
				m_number.setBounds( min, max, lineIncr, pageIncr);

				// Export fields exist only in application mode.
				if (m_tFile != null) {
					m_defName = m_tFile.getText();
					// If parsing fails partway, the bounds and any statics already assigned keep
					// their new values, the rest keep their old ones, and the catch only warns.
					m_initVal = Integer.parseInt(m_tInitialVal.getText());
					m_sliderIncr = Integer.parseInt(m_tSliderIncr.getText());
					m_initStep = Integer.parseInt(m_tInitialStep.getText());
					m_numSteps = Integer.parseInt(m_tSteps.getText());
					m_width = Integer.parseInt(m_tWidth.getText());
					m_height = Integer.parseInt(m_tHeight.getText());

					m_bSaveGif = m_cGif.getState();
					m_bSavePpm = m_cPpm.getState();
					m_bSaveJvx = m_cJvx.getState();
				}
			} catch (NumberFormatException e) {
				PsDebug.warning("error parsing integer "+e.toString());
			}
		}
		else if (source == m_bRun) {
			// Returns without calling super, so pressing Run does not pass the event to the
			// dialog's own button handling.
			if ( m_bIsRunning) stop();
			else start();
			return;
		}
		else if ((source == m_tFile) || (source == m_tInitialStep)) {
			// Previews the file pattern when Enter is pressed in the file or start-index field.
			m_lCurrFile.setText(m_tFile.getText() + "." +
						m_tInitialStep.getText() + ".*");
		}
		super.actionPerformed( event);
	}   

	/**
	 * Start the export thread unless it is already running.
	 */
	public void start() {
		if ((m_bStopped == false) || m_bIsRunning) return;
		if ( (!m_cGif.getState()) && (!m_cPpm.getState()) &&
			(!m_cJvx.getState()) ) {
			PsDebug.warning("no export format selected");
			return;
		}
		// Start value for the run; run reads it back from the number, so bounds clamping applies
		// before the first step.
		m_number.setValue(Integer.parseInt(m_tInitialVal.getText()));
		m_sliderIncr = Integer.parseInt(m_tSliderIncr.getText());
		m_initStep = Integer.parseInt(m_tInitialStep.getText());
		m_bStopped = false;
		m_backCol = m_bRun.getBackground();
		m_bRun.setBackground( Color.red);
		m_bRun.setLabel( PsConfig.getMessage(24004));
  		m_bOk.setEnabled(false);
  		m_bCancel.setEnabled(false);

		m_thread = new Thread(this, "JavaView Animator");
		m_thread.start();
	}

	/**
	 * Step through the values of the number and export each step
	 * in the selected formats.
	 */
	public void run() {
		// Set only here, so start cannot detect a thread whose run has not yet begun.
		m_bIsRunning = true;
		String name = m_tFile.getText();
		try {
			m_initStep = Integer.parseInt(m_tInitialStep.getText());
			m_numSteps = Integer.parseInt(m_tSteps.getText());
			m_width = Integer.parseInt(m_tWidth.getText());
			m_height = Integer.parseInt(m_tHeight.getText());
		} catch (NumberFormatException e) {
			PsDebug.warning("error parsing integer "+e.toString());
			m_bIsRunning = false;
			stop();
			return;
		}

		PsViewerIf v = PsConfig.getViewer();
		// Each step adds the slider increment to the value.
		int incr = m_sliderIncr;
		int currValue = m_number.getValue();
		String export = "";
		// File numbering starts at the initial index of file and rises by one per step.
		int currStep = m_initStep;

		// The counter advances at the end of the body so a stopped run still counts the step it
		// finished.
		for ( int i=0; i<m_numSteps; ) {
		    export = String.valueOf(currStep);
		    // Pads the index to four digits: step 7 becomes "0007", step 42 becomes "0042", and
		    // from 1000 on no padding is added.
		    if (currStep < 10) {
			export = "000" + export;
		    } else if (currStep < 100) {
			export = "00" + export;
		    } else if (currStep < 1000) {
			export = "0" + export;
		    }
		    if ( m_cJvx.getState() == true) {
			String jvFile = name + "." + export + ".jvx";
			m_tCurrStep.setText(String.valueOf(i+1));
			m_lCurrFile.setText(jvFile);
			v.export( 45, jvFile);
		    }
		    if ( m_cPpm.getState() == true) {
			try {
			    Thread.sleep(1000);
			} catch (java.lang.InterruptedException e) {}
			String ppmFile = name + "." + export + ".ppm";
			m_tCurrStep.setText(String.valueOf(i+1));
			m_lCurrFile.setText(ppmFile);
			v.export( 54, ppmFile,
				m_width, m_height);
		    }
		    if ( m_cGif.getState() == true) {
			try {
			    Thread.sleep(1000);
			} catch (java.lang.InterruptedException e) {}
			String gifFile = name + "." + export + ".gif";
			m_tCurrStep.setText(String.valueOf(i+1));
			m_lCurrFile.setText(gifFile);
			v.export( 52, gifFile,
				m_width, m_height);
		    }
		    currStep++;
		    // currValue is a local running total, so once it passes the maximum the number stays
		    // clamped. For example, at value 8 with increment 1 and maximum 10, the third step
		    // asks for 11, gets 10, and setValueFromPanel returns without notifying panels.
		    currValue += incr;
		    m_number.setValueFromPanel(currValue, this);
		    m_number.update(m_number);

		    try {
			// Pauses five seconds after every step, on top of the one-second waits before each
			// image export.
			Thread.sleep(5000);
		    } catch (java.lang.InterruptedException e) {}

		    i++;
		    if ( m_bStopped == true) break;
		}
		// Saves the name and next index in statics, so the next run continues numbering after the
		// last written file.
		m_defName = name;
	        m_initStep = currStep;
		m_tInitialStep.setText(String.valueOf(currStep));
		m_tInitialVal.setText(String.valueOf( m_number.getValue()));
		m_bIsRunning = false;
		stop();
	}


	/**
	 * Initialize the configure dialog with provided values.
	 */
	public boolean init( int minimum, int maximum,
						 int lineIncr, int pageIncr) {
		if (m_fInitialized == true) return false;

		// The taller window leaves room for the export panel that only application mode adds.
		if ( PsConfig.isApplication() == true) {
			this.setSize(400,600);
		}
		else {
		    this.setSize(400, 250);
		}
		Component com;
		com = new Label(PsConfig.getMessage(24126)+" "+
						m_number.getName());
		com.setFont( PsConfig.getFont(PsConfig.FONT_HEADER2));
		add(com);

		Container panel = new Panel(new GridLayout(4, 2));
		add(panel);

		panel.add(new Label(PsConfig.getMessage(24127), Label.LEFT));
		m_tMin = new TextField(String.valueOf(minimum));
		panel.add(m_tMin);

		panel.add(new Label(PsConfig.getMessage(24128), Label.LEFT));
		m_tMax = new TextField(String.valueOf(maximum));
		panel.add(m_tMax);

		panel.add(new Label(PsConfig.getMessage(24129), Label.LEFT));
		m_tLineIncr = new TextField(String.valueOf(lineIncr));
		panel.add(m_tLineIncr);

		panel.add(new Label(PsConfig.getMessage(24130), Label.LEFT));
		m_tPageIncr = new TextField(String.valueOf(pageIncr));
		panel.add(m_tPageIncr);

		// Export panel is only available in application mode.
		if ( PsConfig.isApplication() == true) {
			PsPanel line = new PsPanel();
			line.addLine( 2);
			add( line);

			add( new PsMultiLineLabel(PsConfig.getMessage(24362)));

			// Ten rows of label and control pairs, with the header and format checkboxes sharing
			// the first row.
			Container export = new Panel(new GridLayout(10, 2));
			add(export);

			com = new Label(PsConfig.getMessage(24329));
			com.setFont( PsConfig.getFont(PsConfig.FONT_HEADER2));
			export.add(com);

			Panel panelh = new Panel(new GridLayout(1, 3));

			m_cGif = new Checkbox("GIF", m_bSaveGif); 
			panelh.add(m_cGif);

			m_cPpm = new Checkbox("PPM", m_bSavePpm); 
			panelh.add(m_cPpm);

			m_cJvx = new Checkbox("JVX", m_bSaveJvx); 
			panelh.add(m_cJvx);

			export.add( panelh);

			export.add(new Label(PsConfig.getMessage(24325), Label.LEFT));
			m_tFile = new TextField(m_defName);
			m_tFile.addActionListener( this);
			export.add(m_tFile);

			export.add(new Label(PsConfig.getMessage(24363), Label.LEFT));
			m_tInitialVal = new TextField(String.valueOf(m_initVal));
			export.add(m_tInitialVal);

			export.add(new Label(PsConfig.getMessage(24364), Label.LEFT));
			m_tSliderIncr = new TextField(String.valueOf(m_sliderIncr));
			export.add(m_tSliderIncr);

			export.add(new Label(PsConfig.getMessage(24326), Label.LEFT));
			m_tInitialStep = new TextField(String.valueOf(m_initStep));
			m_tInitialStep.addActionListener( this);
			export.add(m_tInitialStep);

			export.add(new Label(PsConfig.getMessage(24327), Label.LEFT));
			m_tSteps = new TextField(String.valueOf(m_numSteps));
			export.add(m_tSteps);

			export.add(new Label(PsConfig.getMessage(24328), Label.LEFT));
			// Shows a dash until the run loop writes the one-based number of the step being
			// exported.
			m_tCurrStep = new TextField("-");
			export.add(m_tCurrStep);

			export.add(new Label(PsConfig.getMessage(24256), Label.LEFT));
			m_tWidth = new TextField(String.valueOf(m_width));
			export.add(m_tWidth);

			export.add(new Label(PsConfig.getMessage(24255), Label.LEFT));
			m_tHeight = new TextField(String.valueOf(m_height));
			export.add(m_tHeight);

			m_bRun = new Button(PsConfig.getMessage(24329));
			m_bRun.addActionListener(this);
			export.add(m_bRun);

			m_lCurrFile = new Label(m_defName + "." +
				String.valueOf(m_initStep) + ".*", Label.LEFT);
			export.add(m_lCurrFile);
		}
		// Adds the dialog's standard bottom buttons, which hold the OK and Cancel buttons that
		// start and stop enable or disable.
		add(getBottomButtons(5),
			BorderLayout.SOUTH);
		m_fInitialized = true;
		return true;
	}
}
