/*
 * Drives keyframes through time: each added keyframe gets a back reference, and when keys are
 * enabled their key times, merged and sorted, define the time range. Every time change goes
 * through setTime, which clamps the value, pushes it to all listeners and refreshes the dialog if
 * one exists; the playing thread, the dialog's slider, field and buttons, and update all use it.
 * The thread does each step while holding the animation's monitor, which start and stop also take,
 * and sleeps outside it. A keyframe that gains a key calls update with itself, which only
 * refreshes the dialog.
 */
package jv.anim;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;

/**
 * Clock of an animation. It holds time listeners (keyframes) and sets their time, within a
 * minimum and maximum time which come from the keys when keys are enabled. A thread started by
 * start() advances the time by the step (play) or page (fast) increment every sleep interval,
 * forward or backward as the speed type says, and at the end of the range goes on as the play
 * mode says: stop (one way), jump to the other end (loop) or turn (back and forth).
 * getAnimationPanel() returns the dialog with time slider and control buttons.
 */
public class PsAnimation extends PsObject implements Runnable {

	/** Speed type: play forward with the step increment. */
	public static final int		PLAY			= 0;
	/** Speed type: play backward with the step increment. */
	public static final int		REWIND			= 1;
	/** Speed type: play forward with the page increment. */
	public static final int		FAST_FORWARD	= 2;
	/** Speed type: play backward with the page increment. */
	public static final int		FAST_REWIND		= 3;

	/** Play mode: stop at the end of the range. */
	public static final int		ONE_WAY			= 0;
	/** Play mode: continue at the other end of the range. */
	public static final int		LOOP			= 1;
	/** Play mode: turn the direction at the ends of the range. */
	public static final int		BACK_FORTH		= 2;

	/** Keyframes driven by this animation. */
	protected Vector			m_listeners		= new Vector();
	/** Whether minimum and maximum time come from the keys of the listeners. */
	protected boolean			m_bKeys			= false;
	/** Minimum time without keys; its distance to m_maxTime is also the span of a single key. */
	protected double			m_minTime		= 0.;
	/** Maximum time without keys. */
	protected double			m_maxTime		= 1.;
	/** Current time. */
	protected double			m_time			= 0.;
	/** Time increment of one step, or 0 for a hundredth of the range. */
	protected double			m_stepIncr		= 0.;
	/** Time increment of one page, or 0 for a tenth of the range. */
	protected double			m_pageIncr		= 0.;
	/** Sleep interval between frames in milliseconds. */
	protected int				m_sleep			= 40;
	/** Speed type, one of PLAY, REWIND, FAST_FORWARD, FAST_REWIND. */
	protected int				m_speedType		= PLAY;
	/** Play mode, one of ONE_WAY, LOOP, BACK_FORTH. */
	protected int				m_playMode		= LOOP;
	/** +1 or -1; back and forth turns it at the ends of the range. */
	protected int				m_direction		= 1;
	/** Thread running the animation, null if stopped. */
	protected transient volatile Thread	m_thread;
	/** Animation dialog, created on demand. */
	protected transient AnimationDialog	m_dialog;

	/**
	 * Constructor of an animation with time range 0..1.
	 */
	public PsAnimation() {
		init();
	}

	/**
	 * Add a keyframe whose time is set by this animation.
	 */
	public void addTimeListener(PsKeyframe listener) {
		// Adding the same keyframe twice changes nothing; otherwise it gets this animation as
		// owner, which it uses to report new keys.
		if (m_listeners.contains(listener))
			return;
		m_listeners.addElement(listener);
		listener.setAnimation(this);
		refreshDialog();
	}

	/**
	 * Enable or disable taking minimum and maximum time from the keys.
	 */
	public void enableKeys(boolean flag) {
		m_bKeys = flag;
		refreshDialog();
	}

	/**
	 * Get the minimum time: the first key if keys are enabled, else the default minimum.
	 */
	public double getMinTime() {
		// Keys disabled, or no keyframe with keys, give the defaults 0..1; keyframes with keys
		// {0,2} and {2,5} give minimum 0 and maximum 5.
		double[] keys = getKeyTimes();
		return keys.length == 0 ? m_minTime : keys[0];
	}

	/**
	 * Get the maximum time: the last key if keys are enabled, else the default maximum.
	 * A single key time gets the default span after it, so that further keys can be recorded.
	 */
	public double getMaxTime() {
		double[] keys = getKeyTimes();
		if (keys.length == 0)
			return m_maxTime;
		// All keys at one time, e.g. only a key at 3 with defaults 0..1, give the range 3..4, so
		// the range never collapses to zero width.
		if (keys[keys.length-1] == keys[0])
			return keys[0] + m_maxTime - m_minTime;
		return keys[keys.length-1];
	}

	/**
	 * Get the current time.
	 */
	public double getTime() {
		return m_time;
	}

	/**
	 * Set the time, clamped to the minimum and maximum time, in all listeners.
	 */
	public void setTime(double time) {
		// Clamping happens before the listeners see the value: with range 0..1, setTime(1.3)
		// stores and sends 1. The listeners are copied to an array first, so the loop does not
		// walk the vector itself while keyframes react.
		m_time = Math.max(getMinTime(), Math.min(getMaxTime(), time));
		Object[] listeners = m_listeners.toArray();
		for (int i=0; i<listeners.length; i++)
			((PsTimeListenerIf)listeners[i]).setTime(m_time);
		refreshDialog();
	}

	/**
	 * Set the time increment of one step.
	 */
	public void setTimeStepIncr(double incr) {
		m_stepIncr = incr;
		refreshDialog();
	}

	/**
	 * Set the time increment of one page.
	 */
	public void setTimePageIncr(double incr) {
		m_pageIncr = incr;
		refreshDialog();
	}

	/**
	 * Get the time increment of one page, by default a tenth of the time range.
	 */
	public double getTimePageIncr() {
		// A zero or negative stored increment means the default, which follows later changes of
		// the range: with range 0..1 a page is 0.1.
		return m_pageIncr > 0. ? m_pageIncr : (getMaxTime()-getMinTime())/10.;
	}

	/**
	 * Set the sleep interval between two frames in milliseconds.
	 */
	public void setSleepInterval(int sleep) {
		m_sleep = sleep;
	}

	/**
	 * Set the speed type: 0 play, 1 rewind, 2 fast forward, 3 fast rewind.
	 */
	public void setSpeedType(int type) {
		// Bit 0 of the type selects backward and bit 1 the page increment; start and run test
		// those bits. Other values are rejected with a warning and the previous type stays.
		if (type < PLAY || type > FAST_REWIND) {
			PsDebug.warning("unknown speed type = "+type);
			return;
		}
		m_speedType = type;
	}

	/**
	 * Start the animation thread. In one way mode an animation at its end starts again at the
	 * other end.
	 */
	public synchronized void start() {
		// While a thread runs this returns at once, so direction and time are not reset; a speed
		// type set just before still takes effect, because run reads it every step.
		if (m_thread != null)
			return;
		// Back and forth may have left the direction reversed; a fresh start always runs in the
		// direction of the speed type.
		m_direction = 1;
		if (m_playMode == ONE_WAY) {
			// One way forward with the time already at the maximum would stop on the first step,
			// so it restarts from the minimum; backward likewise from the maximum.
			boolean backward = (m_speedType & 1) != 0;
			if (!backward && m_time >= getMaxTime())
				setTime(getMinTime());
			else if (backward && m_time <= getMinTime())
				setTime(getMaxTime());
		}
		// A thread from before a stop may still be sleeping; it sees that m_thread is no longer
		// itself and exits, so only the new thread advances the time. As a daemon it does not keep
		// the program alive.
		m_thread = new Thread(this, PsConfig.getProgram()+": animation "+getName());
		m_thread.setDaemon(true);
		m_thread.start();
	}

	/**
	 * Stop the animation thread; no further time is set after this returns.
	 */
	public synchronized void stop() {
		// Being synchronized, this waits for a step in progress; run checks m_thread again under
		// the same monitor, which is why no time is set afterwards.
		m_thread = null;
	}

	/**
	 * Whether the animation thread runs.
	 */
	public boolean isRunning() {
		return m_thread != null;
	}

	/**
	 * Animation loop: advance the time by one increment per sleep interval until stopped.
	 */
	public void run() {
		Thread me = Thread.currentThread();
		while (m_thread == me) {
			// Each step runs under the monitor and checks again whether it is still the current
			// thread, since stop or a new start may have come while it slept.
			synchronized (this) {
				if (m_thread != me)
					break;
				double min = getMinTime();
				double max = getMaxTime();
				// Range and increments are read every step, so new keys, speed types or increments
				// apply at once. Example: range 0..1 with default increments gives -0.1 per step
				// for FAST_REWIND and -0.01 for REWIND.
				double incr = (m_speedType & 2) != 0 ? getTimePageIncr() : getTimeStepIncr();
				if ((m_speedType & 1) != 0)
					incr = -incr;
				double time = m_time + m_direction*incr;
				// When a step leaves the range, the exact end is shown first; only a step that
				// starts at the end applies the play mode.
				if (time > max || time < min) {
					double end = time > max ? max : min;
					if (m_time != end)
						time = end;				// Show the end of the range first.
					else if (m_playMode == LOOP)
						time = end == max ? min : max;
					else if (m_playMode == BACK_FORTH) {
						m_direction = -m_direction;
						// The overshoot is reflected at the end: range 0..1, at 1 with step 0.3
						// gives 2*1-1.3 = 0.7 and the direction turns to -1. The clamp keeps an
						// increment longer than the range inside it.
						time = Math.max(min, Math.min(max, 2.*end - time));
					} else {
						// One way ends the thread itself; clearing m_thread makes isRunning false
						// and lets start run again.
						m_thread = null;
						break;
					}
				}
				setTime(time);
			}
			try {
				// Sleeping outside the monitor lets stop, setTime and the dialog take the lock
				// between steps.
				Thread.sleep(m_sleep);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * Event this sets the current time in all listeners again, refreshes the dialog and is passed
	 * on to listeners and parent; a keyframe of this animation (e.g. with a new key) refreshes
	 * the dialog.
	 */
	public boolean update(Object event) {
		if (event == this) {
			// Setting the current time again makes all keyframes blend anew, e.g. after their keys
			// changed.
			setTime(m_time);
			return super.update(event);
		}
		// A keyframe reports a new key here; range and key count may have changed, so only the
		// dialog is refreshed and the event is not passed on.
		if (event != null && m_listeners.contains(event)) {
			refreshDialog();
			return true;
		}
		return super.update(event);
	}

	/**
	 * Get the animation dialog with time slider, play buttons, key buttons and play modes.
	 */
	public PsDialog getAnimationPanel() {
		if (m_dialog == null) {
			// The dialog is built on first use and filled from the current state; later changes
			// reach it through refreshDialog.
			m_dialog = new AnimationDialog();
			m_dialog.update(this);
		}
		return m_dialog;
	}

	/** Time increment of one step, by default a hundredth of the time range. */
	private double getTimeStepIncr() {
		return m_stepIncr > 0. ? m_stepIncr : (getMaxTime()-getMinTime())/100.;
	}

	/** Sorted distinct key times of all listeners, empty if keys are disabled. */
	private double[] getKeyTimes() {
		if (!m_bKeys)
			return new double[0];
		Object[] listeners = m_listeners.toArray();
		double[] all = new double[0];
		for (int i=0; i<listeners.length; i++) {
			double[] keys = ((PsKeyframe)listeners[i]).getKeyTimes();
			double[] merged = new double[all.length+keys.length];
			System.arraycopy(all, 0, merged, 0, all.length);
			System.arraycopy(keys, 0, merged, all.length, keys.length);
			all = merged;
		}
		// Keys of all keyframes are concatenated, sorted and exact duplicates dropped: {0,2} and
		// {2,5} give {0,2,5}. The list is rebuilt on every call, so each getMinTime or getMaxTime
		// costs a pass over all keys.
		java.util.Arrays.sort(all);
		int num = 0;
		for (int i=0; i<all.length; i++)
			if (num == 0 || all[i] != all[num-1])
				all[num++] = all[i];
		double[] times = new double[num];
		System.arraycopy(all, 0, times, 0, num);
		return times;
	}

	/**
	 * Key time to jump to: 0 first, 1 previous, 2 next, 3 last key. Without keys the minimum
	 * and maximum time serve as keys.
	 */
	private double getKeyTime(int which) {
		double[] keys = getKeyTimes();
		if (keys.length == 0)
			keys = new double[] {getMinTime(), getMaxTime()};
		// A tolerance relative to the range keeps a key at the current time, up to rounding, from
		// counting as previous or next. Example: keys {0,2,5} at time 2 give previous 0 and next
		// 5; with no key before or after, the time stays.
		double eps = 1.e-9*(getMaxTime()-getMinTime());
		switch (which) {
		case 0:
			return keys[0];
		case 1:
			for (int i=keys.length-1; i>=0; i--)
				if (keys[i] < m_time-eps)
					return keys[i];
			return m_time;
		case 2:
			for (int i=0; i<keys.length; i++)
				if (keys[i] > m_time+eps)
					return keys[i];
			return m_time;
		default:
			return keys[keys.length-1];
		}
	}

	/** Refresh the dialog if it exists. */
	private void refreshDialog() {
		if (m_dialog != null)
			m_dialog.update(this);
	}

	/**
	 * Animation dialog: time label, slider and field; Rewind, Start, Stop, Forward;
	 * First, Previous, Next, Last Key; One Way, Loop, Back/Forth; number of keys; Close.
	 * Slider position p stands for the time minimum + p*step increment.
	 */
	protected class AnimationDialog extends PsDialog implements AdjustmentListener, ItemListener {

		/** Time slider. */
		protected Scrollbar		m_sTime;
		/** Time text field, Enter sets the time. */
		protected TextField		m_tTime;
		/** Buttons Rewind, Start, Stop, Forward. */
		protected Button		m_bRewind, m_bStart, m_bStop, m_bForward;
		/** Buttons First, Previous, Next, Last Key. */
		protected Button[]		m_bKey = new Button[4];
		/** Play mode checkboxes One Way, Loop, Back/Forth. */
		protected Checkbox[]	m_cMode = new Checkbox[3];
		/** Label showing the name of the animation. */
		protected Label			m_lName;
		/** Label showing the number of key times. */
		protected Label			m_lKeys;

		/** Build the dialog. */
		AnimationDialog() {
			super(PsConfig.getFrame(), PsConfig.getMessage(24001), false);
			setLayout(new BorderLayout());
			m_lName = new Label(PsAnimation.this.getName());
			add(m_lName, BorderLayout.NORTH);

			// Five rows: time, play buttons, key buttons, play modes and the key count label.
			Panel center = new Panel(new GridLayout(5, 1));
			Panel pTime = new Panel(new BorderLayout());
			pTime.add(new Label(PsConfig.getMessage(24000)), BorderLayout.WEST);
			m_sTime = new Scrollbar(Scrollbar.HORIZONTAL);
			m_sTime.addAdjustmentListener(this);
			pTime.add(m_sTime, BorderLayout.CENTER);
			m_tTime = new TextField(8);
			m_tTime.addActionListener(this);
			pTime.add(m_tTime, BorderLayout.EAST);
			center.add(pTime);

			Panel pPlay = new Panel(new GridLayout(1, 4));
			m_bRewind	= addButton(pPlay, 24002);
			m_bStart	= addButton(pPlay, 24003);
			m_bStop		= addButton(pPlay, 24004);
			m_bForward	= addButton(pPlay, 24005);
			center.add(pPlay);

			Panel pKey = new Panel(new GridLayout(1, 4));
			for (int i=0; i<4; i++)
				m_bKey[i] = addButton(pKey, 24011+i);
			center.add(pKey);

			Panel pMode = new Panel(new GridLayout(1, 3));
			CheckboxGroup group = new CheckboxGroup();
			for (int i=0; i<3; i++) {
				// Checkbox index equals the play mode constant, ONE_WAY 0, LOOP 1, BACK_FORTH 2;
				// itemStateChanged relies on that.
				m_cMode[i] = new Checkbox(PsConfig.getMessage(24008+i), group, i == m_playMode);
				m_cMode[i].addItemListener(this);
				pMode.add(m_cMode[i]);
			}
			center.add(pMode);
			m_lKeys = new Label();
			center.add(m_lKeys);
			add(center, BorderLayout.CENTER);
			add(getBottomButtons(2), BorderLayout.SOUTH);
			pack();
		}

		/** Create a button with the given message, listened to by this dialog. */
		private Button addButton(Panel panel, int message) {
			Button button = new Button(PsConfig.getMessage(message));
			button.addActionListener(this);
			panel.add(button);
			return button;
		}

		/** Show time, slider range and number of keys of the animation. */
		public boolean update(Object event) {
			if (event != PsAnimation.this)
				return super.update(event);
			double min = getMinTime();
			double step = getTimeStepIncr();
			// The slider has one position per step: range 0..1 with step 0.01 gives num 100 and
			// maximum 101 with visible amount 1, so positions 0..100. Time 0.37 sits at 37, and
			// the block increment is 0.1/0.01 = 10.
			int num = step > 0. ? (int)Math.round((getMaxTime()-min)/step) : 0;
			// AWT sends no adjustment event for this programmatic change, so refreshing does not
			// feed back into setTime.
			m_sTime.setValues(step > 0. ? (int)Math.round((m_time-min)/step) : 0, 1, 0, num+1);
			m_sTime.setBlockIncrement(Math.max(1, step > 0. ? (int)Math.round(getTimePageIncr()/step) : 1));
			String text = String.valueOf(Math.rint(1000.*m_time)/1000.);
			// Shown with three decimals; the field is rewritten only when its text differs.
			if (!text.equals(m_tTime.getText()))
				m_tTime.setText(text);
			m_lName.setText(PsAnimation.this.getName());
			m_lKeys.setText(PsConfig.getMessage(24006)+": "+getKeyTimes().length);
			return true;
		}

		/** Slider moved: set the time of its position. */
		public void adjustmentValueChanged(AdjustmentEvent e) {
			// Inverse of the mapping in update: position 37 with minimum 0 and step 0.01 sets time
			// 0.37.
			setTime(getMinTime() + m_sTime.getValue()*getTimeStepIncr());
		}

		/** Play mode chosen. */
		public void itemStateChanged(ItemEvent e) {
			for (int i=0; i<3; i++)
				if (e.getSource() == m_cMode[i])
					m_playMode = i;
		}

		/** Play, key and time field actions; others go to the superclass. */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == m_bRewind) {
				// If the thread already runs, start returns and the new speed type applies from
				// the next step.
				setSpeedType(FAST_REWIND);
				start();
			} else if (source == m_bStart) {
				// Normal speed in the direction of the speed type.
				setSpeedType(m_speedType & 1);
				start();
			} else if (source == m_bStop) {
				stop();
			} else if (source == m_bForward) {
				setSpeedType(FAST_FORWARD);
				start();
			} else if (source == m_tTime) {
				try {
					setTime(Double.parseDouble(m_tTime.getText().trim()));
				} catch (NumberFormatException ex) {
					// A text that is not a number leaves the time unchanged, and the field is
					// reset to it.
					PsDebug.warning("wrong format = "+m_tTime.getText());
					update(PsAnimation.this);
				}
			} else {
				for (int i=0; i<4; i++) {
					// Button index i is the code getKeyTime expects: first, previous, next, last
					// key.
					if (source == m_bKey[i]) {
						setTime(getKeyTime(i));
						return;
					}
				}
				super.actionPerformed(e);
			}
		}
	}
}
