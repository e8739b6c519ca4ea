/*
 * A Parcelable bundle of the freestyle layout's settings and its assets. writeToParcel and the
 * parcel constructor must keep the same field order. The assets travel as a typed list through
 * Freestyle.CREATOR, so each Freestyle is written by its own writeToParcel.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The freestyle ("Mosaic") home layout: an HTML template naming its assets, and how the menu slides over it. */
public class FreestyleInfo implements Parcelable {
	private boolean swiping;
	private String template;
	private String bgColor;
	private String homeImg;
	private String homeImgDate;
	/**
	 * Created here and never replaced, so getAssetList returns a live, non-null list that callers
	 * fill directly.
	 */
	private List<Freestyle> assetList = new ArrayList<Freestyle>();

	public FreestyleInfo() {
	}

	/** True: the menu swipes open over the layout and its images go to the "M" set; false: the "G" set. */
	public boolean isSwiping() {
		return swiping;
	}

	public void setSwiping(boolean swiping) {
		this.swiping = swiping;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getBGColor() {
		return bgColor;
	}

	public void setBGColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getHomeImg() {
		return homeImg;
	}

	public void setHomeImg(String homeImg) {
		this.homeImg = homeImg;
	}

	public String getHomeImgDate() {
		return homeImgDate;
	}

	public void setHomeImgDate(String homeImgDate) {
		this.homeImgDate = homeImgDate;
	}

	public List<Freestyle> getAssetList() {
		return assetList;
	}

	protected FreestyleInfo(Parcel in) {
		// The flag travels as the int 1 or 0, since Parcel lacks writeBoolean before API 29; any
		// value but 1 reads as false.
		swiping = in.readInt() == 1;
		template = in.readString();
		bgColor = in.readString();
		homeImg = in.readString();
		homeImgDate = in.readString();
		// Fills the list already created for the field instead of making a new one.
		in.readTypedList(assetList, Freestyle.CREATOR);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(swiping ? 1 : 0);
		dest.writeString(template);
		dest.writeString(bgColor);
		dest.writeString(homeImg);
		dest.writeString(homeImgDate);
		dest.writeTypedList(assetList);
	}

	/**
	 * Found by the name CREATOR when unparcelling, both directly and when a FreestyleInfo sits
	 * inside another parcel.
	 */
	public static final Parcelable.Creator<FreestyleInfo> CREATOR = new Parcelable.Creator<FreestyleInfo>() {
		public FreestyleInfo createFromParcel(Parcel in) {
			return new FreestyleInfo(in);
		}

		public FreestyleInfo[] newArray(int size) {
			return new FreestyleInfo[size];
		}
	};
}
