/*
 * Tests ShareContactUtils against a plain Robolectric activity: first the share options dialog and
 * its SMS choice for a link, then the dialer intent for a phone number.
 */
package com.belvinor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
		// With 1 as the argument, the dialog lists Email, SMS and Facebook, so item 1 below is
		// SMS.
		new ShareContactUtils(activity, link).showShareOptionView(activity, 1);
		assertArrayEquals(new CharSequence[] { "Email", "SMS", "Facebook" },
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The SMS goes to smsto: with no recipient, and the link travels in the sms_body extra.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("http://localhost:8089/p/7", sms.getStringExtra("sms_body"));

		// As a directory entry's call button.
		new ShareContactUtils(activity).openPhoneDialer("+4420 7946 0000");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number is put after tel: unchanged, spaces included.
		assertEquals("tel:+4420 7946 0000", dial.getDataString());
	}
}
