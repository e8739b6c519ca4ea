/*
 * A guest book post as parseGuestBookPostsResponse fills it. That parser reads each field from its
 * own key and leaves none of the strings null: missing text becomes "" and a missing comment count
 * becomes "0".
 */
package com.belvinor.parse;

/** A guest book post. A post without a location has the latitude and longitude -200. */
public class Post {
	private String pid;
	private String description;
	private String username;
	private String userImageUrl;
	private String bigImageUrl;
	private String postTime;
	/**
	 * Stored as a string, so it must be parsed before any arithmetic.
	 */
	private String commentsCount;
	/**
	 * -200 is outside both valid ranges (-90..90 and -180..180), so it can't collide with a real
	 * place. The parser passes the same default.
	 */
	private double latitude = -200;
	private double longitude = -200;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	/** The post's photo; empty when it has none. */
	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	/** How long ago it was posted, as the server words it. */
	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
