/*
 * Holds the three strings of one gallery image and carries them between Android components as a
 * Parcelable. The private Parcel constructor, reached only through CREATOR, reads the strings back
 * in the order writeToParcel writes them.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

/** One image of a gallery: its detail and thumbnail URLs and its description. */
public class Gallery implements Parcelable {
	private String detailImageUrl;
	private String thumbnailImageUrl;
	private String description;

	public Gallery() {
	}

	/**
	 * Reads in the exact order writeToParcel writes: detail URL, thumbnail URL, description.
	 * Reordering either side would shift every value into the wrong field.
	 */
	private Gallery(Parcel in) {
		detailImageUrl = in.readString();
		thumbnailImageUrl = in.readString();
		description = in.readString();
	}

	public String getDetailImageUrl() {
		return detailImageUrl;
	}

	public void setDetailImageUrl(String detailImageUrl) {
		this.detailImageUrl = detailImageUrl;
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		// 0 because none of the parcelled values is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(detailImageUrl);
		dest.writeString(thumbnailImageUrl);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<Gallery> CREATOR = new Parcelable.Creator<Gallery>() {
		public Gallery createFromParcel(Parcel in) {
			return new Gallery(in);
		}

		public Gallery[] newArray(int size) {
			return new Gallery[size];
		}
	};
}
