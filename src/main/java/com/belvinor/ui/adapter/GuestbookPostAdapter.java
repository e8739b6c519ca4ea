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
import com.belvinor.parse.Post;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * Binds guest book post rows: the poster's picture, name, time, text, photo and comment count.
 * The poster's picture is cached as guestbooku<pid>_post.png, the name the map markers read.
 */
public class GuestbookPostAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Post> mPostList;

	public GuestbookPostAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Keeps the given list itself, so later changes to it show after notifyDataSetChanged. */
	public void setListData(ArrayList<Post> postList) {
		mPostList = postList;
	}

	@Override
	public int getCount() {
		return mPostList != null ? mPostList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The views of one guest book row, shared with GuestbookCommentAdapter. */
	static class ViewHolder {
		ImageView userImage;
		TextView userName;
		TextView postTime;
		TextView description;
		ImageView postImage;
		TextView commentsCount;

		ViewHolder(View rowView) {
			userImage = (ImageView) rowView.findViewById(ALCUtils.getResourceId("id", "user_image"));
			userName = (TextView) rowView.findViewById(ALCUtils.getResourceId("id", "user_name"));
			postTime = (TextView) rowView.findViewById(ALCUtils.getResourceId("id", "post_time"));
			description = (TextView) rowView.findViewById(ALCUtils.getResourceId("id", "description"));
			postImage = (ImageView) rowView.findViewById(ALCUtils.getResourceId("id", "post_photo"));
			commentsCount = (TextView) rowView.findViewById(ALCUtils.getResourceId("id", "comments_count"));
			userName.setTextColor(ALCSettings.TITLE_FONT_COLOR);
			userName.setTypeface(ALCSettings.TITLE_FONT_TYPEFACE);
			postTime.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			description.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
			description.setTypeface(ALCSettings.DESCRIPTION_FONT_TYPEFACE);
			commentsCount.setTextColor(ALCSettings.DESCRIPTION_FONT_COLOR);
		}

		/** Shows the row's text, and its pictures once loaded; an empty photo URL hides the photo. */
		void bind(Activity activity, String id, String name, String time, String text,
				String userImageUrl, String photoUrl) {
			userName.setText(name);
			postTime.setText(time);
			description.setText(text);
			userImage.setImageResource(ALCUtils.getResourceId("drawable", "ic_user_default"));
			showImage(activity, userImage, userImageUrl, String.format("guestbooku%s_post.png", id));
			postImage.setImageBitmap(null);
			postImage.setVisibility(ALCUtils.isEmpty(photoUrl) ? View.GONE : View.VISIBLE);
			showImage(activity, postImage, photoUrl, String.format("guestbookp%s_post.png", id));
		}

		private static void showImage(Activity activity, ImageView view, String url, String cacheName) {
			// The tag tells the loader whether a reused row still wants this image.
			view.setTag(cacheName);
			if (ALCUtils.isNotEmpty(url)) {
				ImageLoader.getInstance().DisplayImage(url, activity, view, cacheName, new SimpleImageLoadingListener());
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (convertView == null) {
			rowView = inflater.inflate(ALCUtils.getResourceId("layout", "guestbook_list_item"), null);
			holder = new ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		Post post = mPostList.get(position);
		holder.bind(activity, post.getPid(), post.getUsername(), post.getPostTime(), post.getDescription(),
				post.getUserImageUrl(), post.getBigImageUrl());
		holder.commentsCount.setVisibility(View.VISIBLE);
		holder.commentsCount.setText(activity.getString(ALCUtils.getResourceId("string", "guestbook_comments_count"),
				post.getCommentsCount()));
		return rowView;
	}
}
