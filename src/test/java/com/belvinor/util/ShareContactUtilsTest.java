package com.belvinor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvinor.facebook.DialogError;
import com.belvinor.facebook.Facebook;
import com.belvinor.facebook.FacebookError;
import com.belvinor.parse.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareContactUtilsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void linkGoesBySmsAndPhoneNumbersToTheDialer() {
		// As the shop's product detail shares its link.
		ShareData link = new ShareData();
		link.setSmsBody("http://localhost:8089/p/7");
		new ShareContactUtils(activity, link).showShareOptionView(activity, 1);
		assertArrayEquals(new CharSequence[] { "Email", "SMS", "Facebook" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertEquals("http://localhost:8089/p/7", sms.getStringExtra("sms_body"));

		// As a directory entry's call button.
		new ShareContactUtils(activity).openPhoneDialer("+4420 7946 0000");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+4420 7946 0000", dial.getDataString());
	}

	@Test
	public void signInIsKeptForTheNextPostUnlessItIsCancelled() {
		// As the guest book asks for a sign-in before a post. With no local user it is cancelled.
		ShareContactUtils share = new ShareContactUtils(activity);
		share.initFB(false);
		assertFalse(share.sessionValid(6));
		Listener refused = new Listener();
		String user = Facebook.LOCAL_USER_NAME;
		Facebook.LOCAL_USER_NAME = null;
		share.authorizeUserViaFB(refused);
		Facebook.LOCAL_USER_NAME = user;
		assertTrue(refused.cancelled);
		assertFalse(share.sessionValid(6));

		Listener listener = new Listener();
		share.authorizeUserViaFB(listener);
		assertTrue(listener.values.containsKey("access_token"));
		share.saveSession();
		ShareContactUtils later = new ShareContactUtils(activity);
		later.initFB(false);
		assertTrue(later.sessionValid(6));
	}

	private static class Listener implements Facebook.DialogListener {
		Bundle values = new Bundle();
		boolean cancelled;

		public void onComplete(Bundle values) {
			this.values = values;
		}

		public void onFacebookError(FacebookError e) {
		}

		public void onError(DialogError e) {
		}

		public void onCancel() {
			cancelled = true;
		}
	}
}
