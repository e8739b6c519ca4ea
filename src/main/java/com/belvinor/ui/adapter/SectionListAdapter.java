package com.belvinor.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of a MenuAdapter with a section header row before each run of items of the same
 * category. A header row's item is its section title (a String); an item row's item is the
 * MenuAdapter's item. The MenuAdapter's section slots (the placeholders) get no row. The rows are
 * built again on notifyDataSetChanged, after the MenuAdapter's data changed.
 */
public class SectionListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final MenuAdapter mLinkedAdapter;
	/** Per row: the section title (String) of a header row or the linked position (Integer). */
	private final List<Object> mRows = new ArrayList<Object>();
	/** Per row: the section the row belongs to, null before the first section. */
	private final List<String> mRowSections = new ArrayList<String>();

	public SectionListAdapter(LayoutInflater inflater, MenuAdapter linkedAdapter) {
		mInflater = inflater;
		mLinkedAdapter = linkedAdapter;
		buildRows();
	}

	private void buildRows() {
		mRows.clear();
		mRowSections.clear();
		String section = null;
		for (int i = 0; i < mLinkedAdapter.getCount(); i++) {
			if (mLinkedAdapter.isSectionSlot(i)) {
				continue;
			}
			String itemSection = mLinkedAdapter.getSectionTitle(i);
			if (ALCUtils.isNotEmpty(itemSection) && !itemSection.equals(section)) {
				section = itemSection;
				mRows.add(section);
				mRowSections.add(section);
			}
			mRows.add(i);
			mRowSections.add(section);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		buildRows();
		super.notifyDataSetChanged();
	}

	/** The section of the row: its title for a header row, else the section it is in, or null. */
	public String getSection(int position) {
		return mRowSections.get(position);
	}

	/** A section header row's view showing the section. */
	public View getSectionView(String section, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: mInflater.inflate(ALCUtils.getResourceId("layout", "menu_section_header"), parent, false));
		view.setText(section);
		view.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
		return view;
	}

	private boolean isSection(int position) {
		return mRows.get(position) instanceof String;
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return isSection(position) ? mRows.get(position) : mLinkedAdapter.getItem((Integer) mRows.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSection(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSection(position)) {
			return getSectionView((String) mRows.get(position), convertView, parent);
		}
		return mLinkedAdapter.getView((Integer) mRows.get(position), convertView, parent);
	}
}
