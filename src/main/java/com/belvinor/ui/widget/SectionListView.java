/*
 * Draws the section of the first visible row over the list's top edge, after the list's own rows.
 * setAdapter picks up a SectionListAdapter and resets the pinned state. Each dispatchDraw asks
 * getPinnedSection for the current section, then has the adapter fill or reuse the single cached
 * header view. hideSectionHeaderView stops the header until the next setAdapter.
 */
package com.belvinor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.belvinor.ui.adapter.SectionListAdapter;

/**
 * A refreshable list of sections: with a SectionListAdapter, the section of the top row stays
 * pinned over the list's top until hideSectionHeaderView.
 */
public class SectionListView extends RefreshableListView {

	/**
	 * Null unless the current adapter is a SectionListAdapter, which leaves no header to pin.
	 */
	private SectionListAdapter mSectionAdapter;
	/**
	 * The header view last drawn, handed back to getSectionView for reuse; setAdapter clears it so
	 * a view from the old adapter is never passed to a new one.
	 */
	private View mSectionHeaderView;
	private boolean mIsSectionHeaderShown = true;

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mSectionAdapter = adapter instanceof SectionListAdapter ? (SectionListAdapter) adapter : null;
		mSectionHeaderView = null;
		mIsSectionHeaderShown = true;
	}

	public void hideSectionHeaderView() {
		mIsSectionHeaderShown = false;
		invalidate();
	}

	/** The pinned header's section, null when none is shown. */
	private String getPinnedSection() {
		if (!mIsSectionHeaderShown || mSectionAdapter == null || mSectionAdapter.getCount() == 0) {
			return null;
		}
		// List positions count the header views, so these are taken off to get the adapter row:
		// with 1 header and first visible position 3, the row is 2. While a header view is on top
		// the difference is negative and clamps to row 0.
		int row = Math.max(0, getFirstVisiblePosition() - getHeaderViewsCount());
		// Clamped to the last row, so a position past the adapter's end still maps to a section.
		return mSectionAdapter.getSection(Math.min(row, mSectionAdapter.getCount() - 1));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The rows are drawn first so the header lands on top of them.
		super.dispatchDraw(canvas);
		String section = getPinnedSection();
		// Skipped until the view has a width, since the header is measured to exactly that width.
		if (section != null && getWidth() > 0) {
			mSectionHeaderView = mSectionAdapter.getSectionView(section, mSectionHeaderView, this);
			// Measured to the list's full width and its own natural height, then laid out at the
			// top-left corner.
			mSectionHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mSectionHeaderView.layout(0, 0, getWidth(), mSectionHeaderView.getMeasuredHeight());
			mSectionHeaderView.draw(canvas);
		}
	}
}
