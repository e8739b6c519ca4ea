/*
 * A mutable value for one freestyle asset that can pass between Android components as a
 * Parcelable. The parcel constructor reads the five fields in exactly the order writeToParcel
 * writes them, so a field added to one must be added to the other at the same place.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/** One asset of the freestyle layout: its id in the template, its image and where that image lies on the device. */
public class Freestyle implements Parcelable {
	private String assetId;
	private String url;
	private String imageDate;
	private String imagePath;
	private int position;

	/**
	 * Builds an asset field by field; the protected Parcel constructor is for CREATOR.
	 */
	public Freestyle() {
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	/** The file:// address of the downloaded image, null until it is downloaded. */
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	protected Freestyle(Parcel in) {
		assetId = in.readString();
		url = in.readString();
		imageDate = in.readString();
		imagePath = in.readString();
		position = in.readInt();
	}

	/**
	 * 0 because none of the fields is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(assetId);
		dest.writeString(url);
		dest.writeString(imageDate);
		dest.writeString(imagePath);
		dest.writeInt(position);
	}

	/**
	 * Android looks this field up by the name CREATOR when unparcelling, so renaming it breaks
	 * reading.
	 */
	public static final Parcelable.Creator<Freestyle> CREATOR = new Parcelable.Creator<Freestyle>() {
		public Freestyle createFromParcel(Parcel in) {
			return new Freestyle(in);
		}

		public Freestyle[] newArray(int size) {
			return new Freestyle[size];
		}
	};
}
