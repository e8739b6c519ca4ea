/*
 * A guest book comment as parseGuestBookCommentsResponse fills it, from cid, description,
 * user_name, user_image_url and comment_duration. Missing text comes back as "" rather than null.
 */
package com.belvinor.parse;

/**
 * A comment on a guest book post. The detail screen also puts the post itself first in its list as
 * a PostComment: its cid is then the post's pid, its userImageUrl the post's photo and its
 * postUserImageUrl the poster's picture.
 */
public class PostComment {
	private String cid;
	private String description;
	private String username;
	private String userImageUrl;
	/**
	 * The comments parser never sets this field, so it is null on every comment parsed from a
	 * reply; it matters only for the post row described above.
	 */
	private String postUserImageUrl;
	/**
	 * Holds comment_duration as the server words it, not a parsed date.
	 */
	private String dateTime;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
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

	public String getPostUserImageUrl() {
		return postUserImageUrl;
	}

	public void setPostUserImageUrl(String postUserImageUrl) {
		this.postUserImageUrl = postUserImageUrl;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
