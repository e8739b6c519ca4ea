/*
 * Zooms by scaling the view itself. Each detector step multiplies the current scale, clamps it to
 * 1–4 and pivots on the fingers' midpoint. Events reach ImageView only while no scale is in
 * progress.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that two fingers zoom, from its own size up to four times it, around the point
 * between them. A tap still clicks.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// getScaleX holds the running scale, so steps compound: at 2.5 a step factor of 2
				// gives 5, clamped to 4.
				float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), MAX_SCALE));
				setPivotX(detector.getFocusX());
				setPivotY(detector.getFocusY());
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		return mScaleDetector.isInProgress() || super.onTouchEvent(event);
	}
}
