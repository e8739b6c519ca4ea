/*
 * Stacks a LoadingLayout header above a frame holding a view that a subclass builds from this
 * view's attributes. A touch that starts while that view is at its top and no refresh is running
 * records its y. Once the finger moves down more than the touch slop, the touch is intercepted and
 * onTouchEvent opens the header to half the travel. Lifting past the header's threshold marks a
 * refresh, holds the header open and calls both listeners. onRefreshComplete clears the flag and
 * closes the header; until then no new pull starts.
 */
package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A view that refreshes when pulled down from the top of the view it wraps (the refreshable
 * view). A pull released beyond the header's height starts the refresh and tells the listener;
 * onRefreshComplete closes the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final int mTouchSlop;
	/**
	 * The y where a possible pull began, or -1 when the current gesture cannot be one; both touch
	 * methods test it.
	 */
	private float mDownY = -1;
	/**
	 * Set from release until onRefreshComplete; while it is set, ACTION_DOWN leaves mDownY at -1.
	 */
	private boolean mIsRefreshing = false;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context);
		// Starts at height 0; LoadingLayout changes it later through these params.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Called from this constructor before the subclass's field initializers and constructor
		// body run, so an override can't rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// The view is made from this view's attributes: it must not take its id as well.
		mRefreshableView.setId(View.NO_ID);
		// The view sits in a frame of its own, so that it may be given FrameLayout params.
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return mHeaderLayout;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public void onRefreshComplete() {
		mIsRefreshing = false;
		mHeaderLayout.reset();
	}

	/** True when the refreshable view shows its top, so a pull down may start. */
	private boolean isReadyForPull() {
		if (mRefreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) mRefreshableView;
			// An empty list counts as at its top; otherwise the first row must be position 0 with
			// its top not above the list's padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Any other view counts as at its top when it is not scrolled.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Decided once per gesture: a touch that starts mid-list or during a refresh never
			// becomes a pull.
			mDownY = (!mIsRefreshing && isReadyForPull()) ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Taken from the refreshable view once it is pulled down further than a touch slop.
			return mDownY >= 0 && ev.getY() - mDownY > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a recorded start the event is not handled here.
		if (mDownY < 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, so with a 60 dp threshold the finger must move 120 dp to
			// arm a refresh; moving back up shrinks the header, never below 0.
			mHeaderLayout.pull((int) Math.max(0, (ev.getY() - mDownY) / 2));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			// A cancel is handled like a release, so a header already past the threshold still
			// starts a refresh.
			if (mHeaderLayout.isPulledToRefresh()) {
				mIsRefreshing = true;
				mHeaderLayout.refreshing();
				// Both listener kinds may be set, and both are called.
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
				if (mOnRefreshListener2 != null) {
					mOnRefreshListener2.onPullDownToRefresh(this);
				}
			} else {
				mHeaderLayout.reset();
			}
			break;
		}
		return true;
	}
}
