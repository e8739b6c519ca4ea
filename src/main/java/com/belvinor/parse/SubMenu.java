/*
 * A MultiTierMenu entry carrying one item's or place's text, prices, image links, contact details,
 * coordinates and two flags. Every field is a plain get/set pair with no checks. Whatever reads
 * the back end's data fills it field by field, and the screens read it back. Prices stay as the
 * back end's text, and no number or currency handling happens here.
 */
package com.belvinor.parse;

/** The SubMenu data of the back end. */
public class SubMenu extends MultiTierMenu {
	private String menuID;
	private String description;
	private String price;
	private String specialPrice;
	private String thumbnailImageURL;
	private String originalImageURL;
	private String mediaURL;
	private String imageDate;
	private String categoryTitle;
	private String address;
	private String phone;
	// An item of a menu or a place of a directory; one without a location has NaN coordinates.
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	private String distanceWithUnit;
	private boolean usingCart;
	private boolean fromQRSCan;

	public String getMenuID() {
		return menuID;
	}

	public void setMenuID(String menuID) {
		this.menuID = menuID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Stored as given: a price like "4.50" is never parsed here, so comparing or adding prices
	 * means parsing them first.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public String getSpecialPrice() {
		return specialPrice;
	}

	public void setSpecialPrice(String specialPrice) {
		this.specialPrice = specialPrice;
	}

	public String getThumbnailImageURL() {
		return thumbnailImageURL;
	}

	public void setThumbnailImageURL(String thumbnailImageURL) {
		this.thumbnailImageURL = thumbnailImageURL;
	}

	public String getOriginalImageURL() {
		return originalImageURL;
	}

	public void setOriginalImageURL(String originalImageURL) {
		this.originalImageURL = originalImageURL;
	}

	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
	}

	public String getImageDate() {
		return imageDate;
	}

	public void setImageDate(String imageDate) {
		this.imageDate = imageDate;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Test with Double.isNaN, not ==, since NaN equals nothing, itself included.
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Set latitude and longitude together; setting only one leaves the other at NaN.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Ready-made display text such as a distance with its unit; nothing here computes it from the
	 * coordinates.
	 */
	public String getDistanceWithUnit() {
		return distanceWithUnit;
	}

	public void setDistanceWithUnit(String distanceWithUnit) {
		this.distanceWithUnit = distanceWithUnit;
	}

	public boolean isUsingCart() {
		return usingCart;
	}

	public void setUsingCart(boolean usingCart) {
		this.usingCart = usingCart;
	}

	public boolean isFromQRSCan() {
		return fromQRSCan;
	}

	public void setFromQRSCan(boolean fromQRSCan) {
		this.fromQRSCan = fromQRSCan;
	}
}
