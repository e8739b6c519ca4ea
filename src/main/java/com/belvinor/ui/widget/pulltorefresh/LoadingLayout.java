/*
 * A header whose height follows the pull. PullToRefreshBase calls pull with half the finger's
 * travel, asks isPulledToRefresh when the finger lifts, then calls refreshing or reset. Every
 * height change goes through setHeight, which records it, hides the view at zero and writes it
 * into the layout params, so the parent lays the header out at that height.
 */
package com.belvinor.ui.widget.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinor.util.ALCUtils;

/**
 * The header of a PullToRefreshBase: it opens as far as it is pulled, tells whether a release
 * refreshes, and shows the last update's label.
 */
public class LoadingLayout extends FrameLayout {

	private final int mRefreshHeight;
	private final View mContent;
	private final TextView mLabel;
	private final TextView mLastUpdatedLabel;
	private int mPulledHeight;

	public LoadingLayout(Context context) {
		super(context);
		// The refresh threshold is 60 dp in pixels, 180 px at density 3; pull caps the header at
		// twice this.
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mContent = inflate(context, ALCUtils.getResourceId("layout", "pull_to_refresh_header"), null);
		addView(mContent);
		mLabel = (TextView) mContent.findViewById(ALCUtils.getResourceId("id", "pull_to_refresh_text"));
		mLastUpdatedLabel = (TextView) mContent.findViewById(ALCUtils.getResourceId("id", "pull_to_refresh_updated_at"));
		reset();
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdatedLabel.setText(label);
		mLastUpdatedLabel.setVisibility(View.VISIBLE);
	}

	void pull(int height) {
		setHeight(Math.min(height, 2 * mRefreshHeight));
		mLabel.setText(isPulledToRefresh() ? "Release to refresh" : "Pull down to refresh");
	}

	boolean isPulledToRefresh() {
		// Compares the height last set, not the finger's position; after reset it is 0, so this is
		// false until a pull reaches the threshold.
		return mPulledHeight >= mRefreshHeight;
	}

	void refreshing() {
		setHeight(mRefreshHeight);
		mLabel.setText("Loading...");
	}

	void reset() {
		setHeight(0);
		mLabel.setText("Pull down to refresh");
	}

	private void setHeight(int height) {
		mPulledHeight = height;
		setVisibility(height > 0 ? View.VISIBLE : View.INVISIBLE);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Null while the view has no parent, which is the case during the constructor's reset; the
		// parent then supplies the params.
		if (params != null) {
			params.height = height;
			setLayoutParams(params);
		}
	}
}
