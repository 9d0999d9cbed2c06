/*
 * Tests a keyframe that acts as a time listener of an animation and blends a dynamic polygon
 * between its keys. The animation dialog's buttons start, stop and jump between key times, and the
 * play-mode and speed-type settings decide how a running animation walks the time range. In every
 * test, addTimeListener followed by enableKeys(true) ties the animation's time range to the
 * keyframe's key times, so setTime on the animation reaches the keyframe. Dialog events are
 * delivered by calling the handlers directly with synthesized events inside Edt.run.
 */
package jv.anim;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.util.Vector;

import org.junit.Test;

import jv.geom.PgPolygon;
import jv.object.Edt;
import jv.project.PgGeometryIf;

/** Keyframe blending (job 43) and the animation panel (job 36). */
public class AnimationTest {

	/**
	 * Both key circles and the dynamic circle have the same 8 vertices at different radii, so a
	 * linear blend of keys is a uniform scale of key0's coordinates.
	 */
	static PgPolygon circle(double radius) {
		PgPolygon polygon = new PgPolygon(3);
		polygon.computeCircle(8, radius);
		return polygon;
	}

	@Test public void keyframeBlendsDynamicPolygonBetweenKeys() {			// job 43
		PgPolygon key0 = circle(1.), key1 = circle(2.), dynamic = circle(1.);
		PsKeyframe keyframe = new PsKeyframe();
		// The keys go in with the later time first, so the blends asserted below hold only if keys
		// are matched by their time and not by insertion order.
		keyframe.addKey(key1, 1.);
		keyframe.addKey(key0, 0.);
		keyframe.setDynamic(dynamic);
		PsAnimation anim = new PsAnimation();
		anim.addTimeListener(keyframe);
		anim.enableKeys(true);
		assertSame(anim, keyframe.getAnimation());
		assertSame(keyframe, ((PgGeometryIf)keyframe.getDynamic()).getFather());
		assertEquals(0., anim.getMinTime(), 0.);
		assertEquals(1., anim.getMaxTime(), 0.);
		// Halfway, at the last key, after it (held) and before the first key (held).
		double[] time = {0.5, 1., 7., -3.};
		// The blend is linear in time, giving radius 1+t·(2−1): 1.5 at t=0.5 and 2 at t=1. The
		// times 7 and −3 lie outside [0,1] and hold the last key (2) and the first key (1).
		double[] scale = {1.5, 2., 2., 1.};
		for (int t=0; t<time.length; t++) {
			anim.setTime(time[t]);
			for (int i=0; i<8; i++)
				for (int k=0; k<3; k++)
					assertEquals(scale[t]*key0.getVertex(i).getEntry(k), dynamic.getVertex(i).getEntry(k), 1.e-12);
		}
		// The last time set was −3, and reading back 0 shows that the animation clamps its own
		// time to the key range.
		assertEquals(0., anim.getTime(), 0.);
	}

	/**
	 * A click is simulated by passing the dialog an action event whose source is the button and
	 * whose command is the button's label.
	 */
	static void press(PsAnimation.AnimationDialog dialog, Button button) {
		Edt.run(() -> dialog.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel())));
	}

	@Test public void panelPlaysAndJumpsToKeys() throws Exception {		// job 36
		PsKeyframe keyframe = new PsKeyframe();
		keyframe.addKey(null, 0.);
		keyframe.addKey(null, 0.25);
		keyframe.addKey(null, 1.);
		PsAnimation anim = new PsAnimation();
		anim.addTimeListener(keyframe);
		anim.enableKeys(true);
		anim.setSleepInterval(5);
		PsAnimation.AnimationDialog dialog = (PsAnimation.AnimationDialog)anim.getAnimationPanel();
		dialog.setVisible(true);
		try {
			press(dialog, dialog.m_bStart);
			assertTrue(anim.isRunning());
			// Polls for at most 200×10 ms until the running animation has moved the time off 0, so
			// that Stop is pressed after at least one step.
			for (int i=0; i<200 && anim.getTime() == 0.; i++)
				Thread.sleep(10);
			press(dialog, dialog.m_bStop);
			assertFalse(anim.isRunning());
			double stopped = anim.getTime();
			assertTrue(stopped > 0.);
			// Waits 50 ms to show that no further time steps arrive after Stop.
			Thread.sleep(50);
			assertEquals(stopped, anim.getTime(), 0.);

			// Tracing the asserted times shows the key buttons' roles: index 0 jumps to the first
			// key, 2 to the next key, 1 to the previous key and 3 to the last key. From 1.0,
			// "previous" gives 0.25 because that key comes just before.
			press(dialog, dialog.m_bKey[0]);
			assertEquals(0., anim.getTime(), 0.);
			press(dialog, dialog.m_bKey[2]);
			assertEquals(0.25, anim.getTime(), 0.);
			press(dialog, dialog.m_bKey[2]);
			assertEquals(1., anim.getTime(), 0.);
			press(dialog, dialog.m_bKey[1]);
			assertEquals(0.25, anim.getTime(), 0.);
			press(dialog, dialog.m_bKey[3]);
			assertEquals(1., anim.getTime(), 0.);
			assertEquals("1.0", dialog.m_tTime.getText());

			// Entering 5, which lies above the range, leaves the time at the maximum 1.
			Edt.run(() -> {
				dialog.m_tTime.setText("5");
				dialog.actionPerformed(new ActionEvent(dialog.m_tTime, ActionEvent.ACTION_PERFORMED, "5"));
			});
			assertEquals(1., anim.getTime(), 0.);
			anim.setTime(-2.);
			assertEquals(0., anim.getTime(), 0.);
		} finally {
			// Runs even if an assertion fails, so no running animation or open dialog is left
			// behind.
			anim.stop();
			dialog.dispose();
		}
	}

	/** Times set by a running animation from time start until six are set or it stops itself. */
	static double[] play(int mode, int speed, double start) throws InterruptedException {
		PsAnimation anim = new PsAnimation();
		Vector times = new Vector();
		// Records each time that is set while the animation runs, up to six, and stops the
		// animation on the sixth so that looping modes end. The setTime(start) call before start()
		// is not recorded.
		PsKeyframe keyframe = new PsKeyframe() {
			public void setTime(double time) {
				super.setTime(time);
				if (anim.isRunning() && times.size() < 6) {
					times.add(Double.valueOf(time));
					if (times.size() == 6)
						anim.stop();
				}
			}
		};
		keyframe.addKey(null, 0.);
		keyframe.addKey(null, 1.);
		anim.addTimeListener(keyframe);
		anim.enableKeys(true);
		// From the traces below, PLAY advances by the step increment 0.25 and FAST_REWIND goes
		// back by the page increment 0.5.
		anim.setTimeStepIncr(0.25);
		anim.setTimePageIncr(0.5);
		anim.setSleepInterval(0);
		anim.m_playMode = mode;
		anim.setSpeedType(speed);
		anim.setTime(start);
		anim.start();
		// Waits at most 5 s for the animation to stop, whether it ends itself at the range end or
		// is stopped by the sixth recorded time.
		for (int i=0; i<500 && anim.isRunning(); i++)
			Thread.sleep(10);
		assertFalse(anim.isRunning());
		double[] result = new double[times.size()];
		for (int i=0; i<result.length; i++)
			result[i] = ((Double)times.get(i)).doubleValue();
		return result;
	}

	@Test public void playModesAtTheEndsOfTheRange() throws Exception {
		// One-way play from 0.5 reaches 1 and stops after two times. Started at the end, it begins
		// again at the start and records 0.25 up to 1.
		assertArrayEquals(new double[] {0.75, 1.}, play(PsAnimation.ONE_WAY, PsAnimation.PLAY, 0.5), 0.);
		assertArrayEquals(new double[] {0.25, 0.5, 0.75, 1.}, play(PsAnimation.ONE_WAY, PsAnimation.PLAY, 1.), 0.);
		// Loop wraps from 1 to 0, while back-and-forth turns at 1 and runs down to 0.
		assertArrayEquals(new double[] {0.75, 1., 0., 0.25, 0.5, 0.75}, play(PsAnimation.LOOP, PsAnimation.PLAY, 0.5), 0.);
		assertArrayEquals(new double[] {0.75, 1., 0.75, 0.5, 0.25, 0.}, play(PsAnimation.BACK_FORTH, PsAnimation.PLAY, 0.5), 0.);
		// Rewinding from 0.75 in steps of 0.5 gives 0.25 and then 0, because the step below 0 is
		// cut at the minimum. It then wraps to 1, 0.5, 0 and 1.
		assertArrayEquals(new double[] {0.25, 0., 1., 0.5, 0., 1.}, play(PsAnimation.LOOP, PsAnimation.FAST_REWIND, 0.75), 0.);
	}
}
