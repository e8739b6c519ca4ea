/*
 * The whole app theme as sent by the back end: layout type, tab list, account state, service ids
 * and links, and colour and font settings, all as plain get/set pairs with no checks. It is
 * Parcelable in two parts. writeToParcel writes the object as JSON through JsonParcel and then the
 * tabs as Tab parcels, and CREATOR reads the same two parts in the same order. The JSON part
 * already holds the tabs, but without their icons, so on reading the parcelled list replaces them.
 */
package com.belvinor.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The app's theme as the back end describes it: layout, tabs, account, ids and colours. The JSON
 * keys are the bean property names.
 */
public class ThemeInfo implements Parcelable {
	/**
	 * Filled from JSON, and overwritten by the parcelled copy when read from a parcel; it stays
	 * null when no tabs were given.
	 */
	private ArrayList<Tab> tabsList;
	// "tabs", "left_sliding" or "freestyle"
	private String layout;
	// 1 = paid, 0 = expired
	private int accoutState;
	private String accountEmail;
	// Shown when the account has expired
	private String errorMssg;
	// "1" when a passcode is asked
	private String privateModeToShow;
	/**
	 * The accessors are getAPIVersion and setAPIVersion, so the JSON key follows those names, not
	 * the field name.
	 */
	private String apiVersion;
	private String version;
	// Epoch seconds, "" when none
	private String lastNotificationMssgRecievedDate;
	private String googleAnalyticsID;
	private String googlePlayUrl;
	// "0" when no version is announced
	private String androidAppVersion;
	private String fbAppId;
	private String shareServerUrl;
	private String menuOrderServerUrl;
	private String twitterAppId;
	private String admobID;
	private String admobToShow;
	// Colours as "#RRGGBB"
	private String bgColor;
	private String headerBgColor;
	private String titleFontColor;
	/**
	 * The one number among the colour strings; without a value it stays 0.
	 */
	private int titleFontSize;
	private String descriptionFontColor;
	private String menuCategoryBgColor;
	private String menuCategoryFontColor;
	private String slideHeaderBG;
	private String slideHeaderFont;
	private String slideHeaderLine;
	private String slideCellFont;
	private String slideCellLine;
	private String slideCellLineShadow;
	private String headerImg;
	private String headerImgDate;

	/**
	 * The JSON reader needs this no-argument constructor to build the object before filling it
	 * through the setters.
	 */
	public ThemeInfo() {
	}

	public ArrayList<Tab> getTabsList() {
		return tabsList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getTabsList.
	 */
	public void setTabsList(ArrayList<Tab> tabsList) {
		this.tabsList = tabsList;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public int getAccoutState() {
		return accoutState;
	}

	/**
	 * Only 1 (paid) and 0 (expired) have a stated meaning; any value is stored as sent, without a
	 * check.
	 */
	public void setAccoutState(int accoutState) {
		this.accoutState = accoutState;
	}

	public String getAccountEmail() {
		return accountEmail;
	}

	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
	}

	public String getErrorMssg() {
		return errorMssg;
	}

	public void setErrorMssg(String errorMssg) {
		this.errorMssg = errorMssg;
	}

	public String getPrivateModeToShow() {
		return privateModeToShow;
	}

	public void setPrivateModeToShow(String privateModeToShow) {
		this.privateModeToShow = privateModeToShow;
	}

	public String getAPIVersion() {
		return apiVersion;
	}

	public void setAPIVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLastNotificationMssgRecievedDate() {
		return lastNotificationMssgRecievedDate;
	}

	public void setLastNotificationMssgRecievedDate(String lastNotificationMssgRecievedDate) {
		this.lastNotificationMssgRecievedDate = lastNotificationMssgRecievedDate;
	}

	public String getGoogleAnalyticsID() {
		return googleAnalyticsID;
	}

	public void setGoogleAnalyticsID(String googleAnalyticsID) {
		this.googleAnalyticsID = googleAnalyticsID;
	}

	public String getGooglePlayUrl() {
		return googlePlayUrl;
	}

	public void setGooglePlayUrl(String googlePlayUrl) {
		this.googlePlayUrl = googlePlayUrl;
	}

	public String getAndroidAppVersion() {
		return androidAppVersion;
	}

	public void setAndroidAppVersion(String androidAppVersion) {
		this.androidAppVersion = androidAppVersion;
	}

	public String getFbAppId() {
		return fbAppId;
	}

	public void setFbAppId(String fbAppId) {
		this.fbAppId = fbAppId;
	}

	public String getShareServerUrl() {
		return shareServerUrl;
	}

	public void setShareServerUrl(String shareServerUrl) {
		this.shareServerUrl = shareServerUrl;
	}

	public String getMenuOrderServerUrl() {
		return menuOrderServerUrl;
	}

	public void setMenuOrderServerUrl(String menuOrderServerUrl) {
		this.menuOrderServerUrl = menuOrderServerUrl;
	}

	public String getTwitterAppId() {
		return twitterAppId;
	}

	public void setTwitterAppId(String twitterAppId) {
		this.twitterAppId = twitterAppId;
	}

	public String getAdmobID() {
		return admobID;
	}

	public void setAdmobID(String admobID) {
		this.admobID = admobID;
	}

	public String getAdmobToShow() {
		return admobToShow;
	}

	public void setAdmobToShow(String admobToShow) {
		this.admobToShow = admobToShow;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getHeaderBgColor() {
		return headerBgColor;
	}

	public void setHeaderBgColor(String headerBgColor) {
		this.headerBgColor = headerBgColor;
	}

	public String getTitleFontColor() {
		return titleFontColor;
	}

	public void setTitleFontColor(String titleFontColor) {
		this.titleFontColor = titleFontColor;
	}

	public int getTitleFontSize() {
		return titleFontSize;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}

	public String getDescriptionFontColor() {
		return descriptionFontColor;
	}

	public void setDescriptionFontColor(String descriptionFontColor) {
		this.descriptionFontColor = descriptionFontColor;
	}

	public String getMenuCategoryBgColor() {
		return menuCategoryBgColor;
	}

	public void setMenuCategoryBgColor(String menuCategoryBgColor) {
		this.menuCategoryBgColor = menuCategoryBgColor;
	}

	public String getMenuCategoryFontColor() {
		return menuCategoryFontColor;
	}

	public void setMenuCategoryFontColor(String menuCategoryFontColor) {
		this.menuCategoryFontColor = menuCategoryFontColor;
	}

	public String getSlideHeaderBG() {
		return slideHeaderBG;
	}

	public void setSlideHeaderBG(String slideHeaderBG) {
		this.slideHeaderBG = slideHeaderBG;
	}

	public String getSlideHeaderFont() {
		return slideHeaderFont;
	}

	public void setSlideHeaderFont(String slideHeaderFont) {
		this.slideHeaderFont = slideHeaderFont;
	}

	public String getSlideHeaderLine() {
		return slideHeaderLine;
	}

	public void setSlideHeaderLine(String slideHeaderLine) {
		this.slideHeaderLine = slideHeaderLine;
	}

	public String getSlideCellFont() {
		return slideCellFont;
	}

	public void setSlideCellFont(String slideCellFont) {
		this.slideCellFont = slideCellFont;
	}

	public String getSlideCellLine() {
		return slideCellLine;
	}

	public void setSlideCellLine(String slideCellLine) {
		this.slideCellLine = slideCellLine;
	}

	public String getSlideCellLineShadow() {
		return slideCellLineShadow;
	}

	public void setSlideCellLineShadow(String slideCellLineShadow) {
		this.slideCellLineShadow = slideCellLineShadow;
	}

	public String getHeaderImg() {
		return headerImg;
	}

	public void setHeaderImg(String headerImg) {
		this.headerImg = headerImg;
	}

	public String getHeaderImgDate() {
		return headerImgDate;
	}

	public void setHeaderImgDate(String headerImgDate) {
		this.headerImgDate = headerImgDate;
	}

	/**
	 * No file descriptors are written, so 0.
	 */
	public int describeContents() {
		return 0;
	}

	// The fields go as JSON; the tabs again as parcels, so their icons come along.
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay first: createFromParcel reads the JSON part before the tab list, and swapping
		// the order on either side misreads both.
		JsonParcel.write(dest, this);
		// writeTypedList writes the count and then each tab through Tab.writeToParcel; a null list
		// goes as a null marker and reads back as null.
		dest.writeTypedList(tabsList);
	}

	public static final Parcelable.Creator<ThemeInfo> CREATOR = new Parcelable.Creator<ThemeInfo>() {
		public ThemeInfo createFromParcel(Parcel in) {
			// The object built here already has a tabsList from the JSON, whose tabs have no
			// bitmaps because getTabBitmap is @JsonIgnore.
			ThemeInfo themeInfo = JsonParcel.read(in, ThemeInfo.class);
			// Replaces that list with the parcelled tabs, icons included; the nested CREATOR can
			// set the private field directly.
			themeInfo.tabsList = in.createTypedArrayList(Tab.CREATOR);
			return themeInfo;
		}

		public ThemeInfo[] newArray(int size) {
			return new ThemeInfo[size];
		}
	};
}
