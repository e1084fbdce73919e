/*
 * Lets a view feed touch events to the platform scale detector while this object acts as that
 * detector's listener. It forwards each scale step to the registered listener, which reads the
 * factor back through getScaleFactor.
 */
package com.prileno.renna.compatibility;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Wraps the platform's ScaleGestureDetector and reports each scale step to a
 * CompatibilityScaleGestureListener.
 */
public class CompatibilityScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final ScaleGestureDetector detector;
	private CompatibilityScaleGestureListener listener;

	public CompatibilityScaleGestureDetector(Context context) {
		detector = new ScaleGestureDetector(context, this);
	}

	public void setOnScaleListener(CompatibilityScaleGestureListener newListener) {
		listener = newListener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// With no listener set, the step is reported as not handled, so the platform detector
		// keeps accumulating the movement.
		return listener != null && listener.onScale(this);
	}

	public float getScaleFactor() {
		return detector.getScaleFactor();
	}
}
