/*
 * Checks that a two-finger spread fed to CompatibilityScaleGestureDetector reaches the listener
 * with growing scale factors. The test sends a down, a second-pointer down, then five moves that
 * all share one down time, and records every factor the listener sees.
 */
package com.prileno.renna.compatibility;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatibilityScaleGestureDetectorTest {

	/**
	 * Builds one event with one finger per x value, with pointer ids in order, all at y 500. The
	 * trailing arguments of obtain are meta and button state, x and y precision, device, edge
	 * flags, source and flags.
	 */
	private static MotionEvent touch(long downTime, long time, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 500;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(downTime, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchReachesTheListenerWithTheScaleFactor() {
		final CompatibilityScaleGestureDetector detector = new CompatibilityScaleGestureDetector(RuntimeEnvironment.getApplication());
		final List<Float> factors = new ArrayList<Float>();
		detector.setOnScaleListener(new CompatibilityScaleGestureListener() {
			public boolean onScale(CompatibilityScaleGestureDetector d) {
				factors.add(d.getScaleFactor());
				return true;
			}
		});

		long t = SystemClock.uptimeMillis();
		detector.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 400));
		// Encodes pointer index 1 into the action, so the detector sees a second finger land 200
		// pixels right of the first.
		detector.onTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 600));
		for (int step = 1; step <= 5; step++) {
			// Each step moves each finger 40 pixels outward, so the span is 200 + 80 × step: 280
			// at step 1 and 600 at step 5, three times the starting span.
			detector.onTouchEvent(touch(t, t + 10 + step * 20, MotionEvent.ACTION_MOVE, 400 - step * 40, 600 + step * 40));
		}

		// The step that begins the gesture reports 1; each later step of the spreading fingers, more.
		assertTrue(factors.toString(), factors.size() > 1 && factors.get(factors.size() - 1) > 1);
	}
}
