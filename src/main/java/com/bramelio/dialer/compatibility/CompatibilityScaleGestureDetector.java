/*
 * Wraps the platform ScaleGestureDetector. Callers feed touch events through onTouchEvent, each
 * scale step is handed to the listener together with this wrapper, and getScaleFactor reads the
 * current step's factor.
 */
package com.bramelio.dialer.compatibility;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Wraps the platform scale detector and hands each scale step to a CompatibilityScaleGestureListener. */
public class CompatibilityScaleGestureDetector {
	private final ScaleGestureDetector detector;
	private CompatibilityScaleGestureListener listener;

	public CompatibilityScaleGestureDetector(Context context) {
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Without a listener this returns false, and the platform detector then keeps
				// measuring from the last accepted step instead of moving its baseline.
				return listener != null && listener.onScale(CompatibilityScaleGestureDetector.this);
			}
		});
	}

	public void setOnScaleListener(CompatibilityScaleGestureListener newListener) {
		listener = newListener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public float getScaleFactor() {
		return detector.getScaleFactor();
	}
}
