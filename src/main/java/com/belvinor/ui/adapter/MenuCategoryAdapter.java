package com.belvinor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvinor.parse.MultiTierMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * The cells of the category grid, one per category, in the theme's category colours. The list is
 * the caller's: it may fill it later and then notify.
 */
public class MenuCategoryAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final ArrayList<MultiTierMenu> mCategoryList;

	public MenuCategoryAdapter(Context ctx, ArrayList<MultiTierMenu> categoryList) {
		mInflater = LayoutInflater.from(ctx);
		mCategoryList = categoryList;
	}

	@Override
	public int getCount() {
		return mCategoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) (convertView != null ? convertView
				: mInflater.inflate(ALCUtils.getResourceId("layout", "menu_category_cell"), parent, false));
		cell.setText(mCategoryList.get(position).getTitle());
		cell.setBackgroundColor(ALCSettings.MENU_CATEGORY_BG_COLOR);
		cell.setTextColor(ALCSettings.MENU_CATEGORY_FONT_COLOR);
		cell.setTypeface(ALCSettings.MENU_CATEGORY_FONT_TYPEFACE);
		return cell;
	}
}
