/*
 * Wraps the platform pinch detector and passes its callbacks to a listener of this type. onScale
 * also receives the gesture's focus point. Touch events must be fed through onTouchEvent; the
 * getters read the wrapped detector's current state.
 */
package com.example.wk.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Android's pinch detector; onScale is handed the focus point as well.
 */
public class ScaleGestureDetector {

	private final android.view.ScaleGestureDetector detector;

	public ScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		detector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public boolean onScale(android.view.ScaleGestureDetector d) {
						// The listener's return value goes back to the platform. False means the
						// movement is not consumed, so the scale factor keeps accumulating until a
						// call returns true.
						return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
					}

					@Override
					public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
						// Returning false from the listener makes the platform ignore the rest of
						// this gesture.
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					@Override
					public void onScaleEnd(android.view.ScaleGestureDetector d) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/** The change of scale since the last onScale. */
	public float getScaleFactor() {
		// Only meaningful during a callback. Values above 1 mean the fingers moved apart, values
		// below 1 mean they moved closer.
		return detector.getScaleFactor();
	}

	public boolean isInProgress() {
		return detector.isInProgress();
	}

	public interface OnScaleGestureListener {
		boolean onScale(ScaleGestureDetector detector, float focusX, float focusY);

		boolean onScaleBegin(ScaleGestureDetector detector);

		void onScaleEnd(ScaleGestureDetector detector);
	}

	/**
	 * Begins every gesture and consumes none of its steps; subclasses override the callbacks they
	 * need.
	 */
	public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
