/*
 * Turns a ShareData into Android share intents. showShareOptionView offers a list of labels and
 * routes the tapped one to openEmailView, openSmsView, initFB or the image screen's save action.
 * Intents are started from the constructor's activity, while the dialog belongs to the activity
 * passed to showShareOptionView. facebookShare stays null until initFB creates it, so
 * sessionValid, authorizeUserViaFB and saveSession need initFB to have run first.
 */
package com.belvinor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.belvinor.facebook.Facebook;
import com.belvinor.facebook.FacebookShare;
import com.belvinor.parse.ShareData;
import com.belvinor.ui.ImagePagedActivity;

import java.io.File;

/**
 * Shares one item by e-mail, SMS or Facebook, and opens the phone dialer. The Facebook session
 * lives in facebookShare once initFB has run.
 */
public class ShareContactUtils {
	/**
	 * Any other type value gets the link options.
	 */
	public static final int SHARE_IMAGE = 2;

	public FacebookShare facebookShare;
	private Activity mActivity;
	private ShareData mShareData;

	public ShareContactUtils(Activity activity) {
		this(activity, null);
	}

	public ShareContactUtils(Activity activity, ShareData shareData) {
		mActivity = activity;
		mShareData = shareData;
	}

	/**
	 * The share options of the share data: a link goes by e-mail, SMS or Facebook; an image by
	 * e-mail or Facebook, or is saved to the device's gallery.
	 */
	public void showShareOptionView(final Activity activity, int type) {
		final String[] options = type == SHARE_IMAGE ? new String[] { "Email", "Facebook", "Save Photo" }
				: new String[] { "Email", "SMS", "Facebook" };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Share");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Options are told apart by label. "Save Photo" is offered only for SHARE_IMAGE
				// and is the one case that reaches the cast, so that activity must be an
				// ImagePagedActivity. The other options read mShareData, which must have been
				// given to the constructor.
				String option = options[which];
				if (option.equals("Email")) {
					openEmailView(mShareData.getMailTo(), "", mShareData.getMailSubject(),
							mShareData.getMailBody(), mShareData.getMailAttachment());
				} else if (option.equals("SMS")) {
					openSmsView(mShareData.getSmsBody());
				} else if (option.equals("Facebook")) {
					initFB(true);
				} else {
					((ImagePagedActivity) activity).onSavePhotoClick();
				}
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	/**
	 * The mail app's compose view. The body is HTML; empty recipients and attachment are left out.
	 */
	public void openEmailView(String mailTo, String mailCc, String subject, String body, String attachment) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to mail apps.
		intent.setType("message/rfc822");
		if (ALCUtils.isNotEmpty(mailTo)) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo });
		}
		if (ALCUtils.isNotEmpty(mailCc)) {
			intent.putExtra(Intent.EXTRA_CC, new String[] { mailCc });
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.valueOf(body)));
		if (ALCUtils.isNotEmpty(attachment)) {
			// The attachment is a local file path, sent as a file: URI.
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment)));
		}
		mActivity.startActivity(Intent.createChooser(intent, "Send mail"));
	}

	public void openSmsView(String smsBody) {
		// A bare smsto: URI leaves the recipient for the user to fill in, and the sms_body extra
		// prefills the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", smsBody);
		mActivity.startActivity(intent);
	}

	public void openPhoneDialer(String phone) {
		// ACTION_DIAL only puts the number into the dialer; the user still places the call.
		mActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/**
	 * Opens the Facebook session; with share set, the share data is posted to the user's wall,
	 * signing in first when needed.
	 */
	public void initFB(boolean share) {
		// Without share data the session opens for authorizing only. Each call replaces any
		// earlier FacebookShare.
		int shareType = mShareData != null ? mShareData.getFbShareType() : FacebookShare.AUTHORIZE;
		facebookShare = new FacebookShare(mActivity, shareType);
		if (share) {
			facebookShare.postOnWall(mShareData, null);
		}
	}

	/** True when a saved Facebook session is still valid, whatever the share type. */
	public boolean sessionValid(int shareType) {
		return facebookShare.isSessionActive();
	}

	public void authorizeUserViaFB(Facebook.DialogListener listener) {
		facebookShare.authorizeUser(listener);
	}

	public void saveSession() {
		facebookShare.storeSession();
	}
}
