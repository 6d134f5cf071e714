/*
 * Callback a CompatibilityScaleGestureDetector invokes when it detects a scale gesture.
 */
package com.bramelio.dialer.compatibility;

public interface CompatibilityScaleGestureListener {
	abstract boolean onScale(CompatibilityScaleGestureDetector detector);
}
