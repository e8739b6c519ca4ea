package com.belvinor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvinor.parse.PostComment;
import com.belvinor.util.ALCUtils;

import java.util.ArrayList;

/**
 * Binds the rows of a guest book post's detail: row 0 is the post itself (its cid is the post's
 * pid, its userImageUrl the post's photo), the others are its comments.
 */
public class GuestbookCommentAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<PostComment> mCommentList;

	public GuestbookCommentAdapter(Activity activity) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** Keeps the given list itself, so later changes to it show after notifyDataSetChanged. */
	public void setListData(ArrayList<PostComment> commentList) {
		mCommentList = commentList;
	}

	@Override
	public int getCount() {
		return mCommentList != null ? mCommentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		GuestbookPostAdapter.ViewHolder holder;
		if (convertView == null) {
			rowView = inflater.inflate(ALCUtils.getResourceId("layout", "guestbook_list_item"), null);
			holder = new GuestbookPostAdapter.ViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (GuestbookPostAdapter.ViewHolder) rowView.getTag();
		}
		PostComment comment = mCommentList.get(position);
		if (position == 0) {
			holder.bind(activity, comment.getCid(), comment.getUsername(), comment.getDateTime(),
					comment.getDescription(), comment.getPostUserImageUrl(), comment.getUserImageUrl());
		} else {
			holder.bind(activity, "c" + comment.getCid(), comment.getUsername(), comment.getDateTime(),
					comment.getDescription(), comment.getUserImageUrl(), null);
		}
		holder.commentsCount.setVisibility(View.GONE);
		return rowView;
	}
}
