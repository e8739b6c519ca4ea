/*
 * A tab's data as both a JSON bean and an Android Parcelable. JSON carries the text fields and the
 * numbers but not the icon, whose accessors are @JsonIgnore. The parcel carries every field, the
 * bitmap included, so tabs can pass between screens with their icons. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.belvinor.parse;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** One tab of the theme: its title, type and icon. The JSON keys are the bean property names. */
public class Tab implements Parcelable {
	private String title;
	private String type;
	private String imgUrl;
	private String imgUrl2x;
	private String imageDate;
	// Module id of an e_commerce tab
	private String module;
	private Bitmap tabBitmap;
	private int position;
	// 2439 shows as "N"
	private int tabBadgeCount;

	public Tab() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl2x() {
		return imgUrl2x;
	}

	public void setImgUrl2x(String imgUrl2x) {
		this.imgUrl2x = imgUrl2x;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * Kept out of JSON, so a loaded icon is never serialised; only the parcel carries it.
	 */
	@JsonIgnore
	public Bitmap getTabBitmap() {
		return tabBitmap;
	}

	@JsonIgnore
	public void setTabBitmap(Bitmap tabBitmap) {
		this.tabBitmap = tabBitmap;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTabBadgeCount() {
		return tabBadgeCount;
	}

	public void setTabBadgeCount(int tabBadgeCount) {
		this.tabBadgeCount = tabBadgeCount;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Adding or reordering a field in one without
	 * the other shifts every later value into the wrong field.
	 */
	protected Tab(Parcel in) {
		title = in.readString();
		type = in.readString();
		imgUrl = in.readString();
		imgUrl2x = in.readString();
		imageDate = in.readString();
		module = in.readString();
		// A null icon written by writeParcelable reads back as null, so a tab without an icon
		// survives the round trip.
		tabBitmap = in.readParcelable(Bitmap.class.getClassLoader());
		position = in.readInt();
		tabBadgeCount = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(type);
		dest.writeString(imgUrl);
		dest.writeString(imgUrl2x);
		dest.writeString(imageDate);
		dest.writeString(module);
		dest.writeParcelable(tabBitmap, flags);
		dest.writeInt(position);
		dest.writeInt(tabBadgeCount);
	}

	/**
	 * ThemeInfo passes this to createTypedArrayList to rebuild its tab list.
	 */
	public static final Parcelable.Creator<Tab> CREATOR = new Parcelable.Creator<Tab>() {
		public Tab createFromParcel(Parcel in) {
			return new Tab(in);
		}

		public Tab[] newArray(int size) {
			return new Tab[size];
		}
	};
}
