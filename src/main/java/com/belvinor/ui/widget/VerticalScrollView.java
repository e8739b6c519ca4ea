/*
 * Decides per gesture whether the scroll view may take the touch from its children. It sums the
 * absolute horizontal and vertical travel since ACTION_DOWN and refuses to intercept while the
 * horizontal sum is larger; otherwise ScrollView's own rule decides.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that takes over a touch only when it moves more up or down than sideways, so
 * sideways moves still reach its children.
 */
public class VerticalScrollView extends ScrollView {
	private float xDistance, yDistance, lastX, lastY;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Travel is summed step by step, so 10 px across then 30 px down gives x 10 and y 30,
			// and the move may be intercepted.
			xDistance += Math.abs(ev.getX() - lastX);
			yDistance += Math.abs(ev.getY() - lastY);
			lastX = ev.getX();
			lastY = ev.getY();
			if (xDistance > yDistance) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
