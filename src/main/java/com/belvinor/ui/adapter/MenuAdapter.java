package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinor.cache.ImageLoader;
import com.belvinor.cache.SimpleImageLoadingListener;
import com.belvinor.parse.MultiTierMenu;
import com.belvinor.parse.SubMenu;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * The item rows of a menu or directory list: title, price (or a place's address), distance and
 * thumbnail. Placeholder items (no menu id) are the list's section slots, which SectionListAdapter
 * fills with the section headers of the items' categories.
 */
public class MenuAdapter extends BaseAdapter {

	/** Single tier: a list of items only (no categories). */
	public enum MenuAdapterType {
		SINGLETIER
	}

	private final Activity mActivity;
	private final LayoutInflater mInflater;
	private MenuAdapterType mAdapterType = MenuAdapterType.SINGLETIER;
	private ArrayList<MultiTierMenu> mListData = new ArrayList<MultiTierMenu>();
	private boolean mIsShowDividers = false;

	public MenuAdapter(Context ctx) {
		mActivity = (Activity) ctx;
		mInflater = LayoutInflater.from(ctx);
	}

	public void setAdapterType(MenuAdapterType adapterType) {
		mAdapterType = adapterType;
	}

	public void setListData(ArrayList<MultiTierMenu> listData) {
		mListData = listData;
	}

	public void setIsShowDividers(boolean isShowDividers) {
		mIsShowDividers = isShowDividers;
	}

	/** True for a placeholder item, which holds a place for the section headers. */
	public boolean isSectionSlot(int position) {
		return ((SubMenu) mListData.get(position)).getMenuID() == null;
	}

	/** The section an item belongs to: its category title. */
	public String getSectionTitle(int position) {
		return ((SubMenu) mListData.get(position)).getCategoryTitle();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: mInflater.inflate(ALCUtils.getResourceId("layout", "menu_list_row"), parent, false);
		SubMenu subMenu = (SubMenu) mListData.get(position);

		TextView title = (TextView) row.findViewById(ALCUtils.getResourceId("id", "menu_row_title"));
		title.setText(subMenu.getTitle());
		title.setTextColor(ALCSettings.TITLE_FONT_COLOR);
		title.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);

		// Items show their price (the special price when there is one), places their address.
		String price = ALCUtils.isNotEmpty(subMenu.getSpecialPrice()) ? subMenu.getSpecialPrice() : subMenu.getPrice();
		TextView detail = (TextView) row.findViewById(ALCUtils.getResourceId("id", "menu_row_detail"));
		detail.setText(ALCUtils.isNotEmpty(price) ? price : subMenu.getAddress());
		detail.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		detail.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);

		TextView distance = (TextView) row.findViewById(ALCUtils.getResourceId("id", "menu_row_distance"));
		distance.setText(subMenu.getDistanceWithUnit());
		distance.setVisibility(ALCUtils.isNotEmpty(subMenu.getDistanceWithUnit()) ? View.VISIBLE : View.GONE);

		ImageView image = (ImageView) row.findViewById(ALCUtils.getResourceId("id", "menu_row_image"));
		if (ALCUtils.isNotEmpty(subMenu.getThumbnailImageURL())) {
			String cacheName = String.format("menut%s_%s.png", subMenu.getMenuID(), subMenu.getImageDate());
			image.setVisibility(View.VISIBLE);
			image.setImageDrawable(null);
			image.setTag(cacheName);
			ImageLoader.getInstance().DisplayImage(subMenu.getThumbnailImageURL(), mActivity, image, cacheName,
					new SimpleImageLoadingListener());
		} else {
			image.setVisibility(View.GONE);
		}

		row.findViewById(ALCUtils.getResourceId("id", "menu_row_divider")).setVisibility(mIsShowDividers ? View.VISIBLE : View.GONE);
		return row;
	}
}
