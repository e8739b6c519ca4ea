/*
 * A plain container filled through setters and read back through getters. It validates nothing,
 * and any field left unset stays null, or 0 for the share type.
 */
package com.belvinor.parse;

/**
 * What a share sends: the e-mail, SMS and Facebook parts of one item. The Facebook share type is
 * FacebookShare.SHARE_LINK (the link) or SHARE_PHOTO (the image URL).
 */
public class ShareData {
	private String title;
	private String description;
	private String link;
	/**
	 * The mail body and subject are separate from title and description, so the mail can be worded
	 * differently from the item.
	 */
	private String mailBody;
	private String mailSubject;
	private String mailTo;
	private String mailAttachment;
	private String imageURL;
	/**
	 * Kept apart from imageURL, so the Facebook image can differ from the one sent by mail or SMS.
	 */
	private String fbImageURL;
	/**
	 * 0 until set, so compare it only with the FacebookShare constants rather than assuming either
	 * one is 0.
	 */
	private int fbShareType;
	private String smsBody;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMailBody() {
		return mailBody;
	}

	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getMailAttachment() {
		return mailAttachment;
	}

	public void setMailAttachment(String mailAttachment) {
		this.mailAttachment = mailAttachment;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setFbImageURL(String fbImageURL) {
		this.fbImageURL = fbImageURL;
	}

	public int getFbShareType() {
		return fbShareType;
	}

	public void setFbShareType(int fbShareType) {
		this.fbShareType = fbShareType;
	}

	public String getSmsBody() {
		return smsBody;
	}

	public void setSmsBody(String smsBody) {
		this.smsBody = smsBody;
	}
}
