/*
 * Robolectric tests for the paged image viewer, opened with three Gallery items as the shop's
 * product detail opens them. Helpers open the viewer at a chosen index, read views by name and
 * drag the pager with synthesized touches. The tests check the "n of m" header and caption as
 * pages turn, bars that hide on a drag and return on a tap, the three share options and the timed
 * hiding of the bars. Only the save test starts a TestServer, so elsewhere the images never load.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvinor.TestServer;
import com.belvinor.facebook.Facebook;
import com.belvinor.parse.Gallery;
import com.belvinor.ui.widget.PagedView;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImagePagedActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open, so each test must call open before touching views.
	 */
	private ImagePagedActivity activity;

	/** Opened as the shop's product detail opens its pictures: the chosen one of the list. */
	private void open(int selected) {
		ArrayList<Gallery> images = new ArrayList<Gallery>();
		for (String name : new String[] { "Anna", "Jonas", "Mia" }) {
			Gallery image = new Gallery();
			image.setDetailImageUrl(ALCSettings.getApiURL() + "files/1001/guestbook/" + name.toLowerCase() + ".png");
			image.setDescription(name);
			images.add(image);
		}
		// SELECTED_IMAGE is zero-based: 1 opens the second image, shown as "2 of 3".
		Intent intent = new Intent(app, ImagePagedActivity.class).putExtra("SELECTED_IMAGE", selected)
				.putExtra("gallery_extra", ImagePagedActivity.ECOMMERCE_GALLERY).putExtra("tab_name", "EcommerceDetailActivity")
				.putParcelableArrayListExtra("image.list", images);
		activity = Robolectric.buildActivity(ImagePagedActivity.class, intent).setup().get();
		// Runs tasks posted to the main looper, so the header and caption are set before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(String id) {
		return activity.findViewById(ALCUtils.getResourceId("id", id));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	@Test
	public void pagerOpensOnTheChosenImageAndFollowsSwipes() {
		open(1);
		assertEquals("2 of 3", text("header_text"));
		assertEquals("Jonas", text("image_caption"));
		assertEquals(View.VISIBLE, view("header_layout").getVisibility());

		PagedView pager = (PagedView) view("image_paged_view");
		// A negative part drags left, turning to the next page.
		swipe(pager, -0.8f);
		assertEquals("3 of 3", text("header_text"));
		assertEquals("Mia", text("image_caption"));
		// A drag hides the bars; a tap on the image brings them back.
		assertEquals(View.GONE, view("header_layout").getVisibility());
		assertEquals(View.GONE, view("image_caption").getVisibility());
		view("touch_detail_image").performClick();
		assertEquals(View.VISIBLE, view("header_layout").getVisibility());
		assertEquals(View.VISIBLE, view("image_caption").getVisibility());

		// There is no page after the last one; a short drag goes back to where it was.
		swipe(pager, -0.8f);
		// In this test 0.2 of the width is too short to turn a page, while 0.8 turns back to the
		// previous one.
		swipe(pager, 0.2f);
		assertEquals("3 of 3", text("header_text"));
		swipe(pager, 0.8f);
		assertEquals("2 of 3", text("header_text"));
	}

	@Test
	public void shareMailsTheShownImage() {
		open(0);
		// From index 0 this shows the second image, the one the share uses.
		swipe((PagedView) view("image_paged_view"), -0.8f);
		view("btn_right_small").performClick();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// The item order fixes the indexes used below: 0 email, 1 Facebook, 2 save.
		assertArrayEquals(new CharSequence[] { "Email", "Facebook", "Save Photo" }, shadowOf(options).getItems());

		shadowOf(options).clickOnItem(0);
		// The started activity is a chooser, and the send intent is carried inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("BelviNor app - Jonas ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(ALCSettings.getApiURL() + "files/1001/guestbook/jonas.png"));
	}

	@Test
	public void facebookShareSignsInThenPostsTheImage() throws Exception {
		// WALL is static and outlives a test, so it is cleared; afterwards the wall size equals
		// the loop's post number.
		Facebook.WALL.clear();
		open(2);
		for (int post = 1; post <= 2; post++) {
			// The first share signs the stand-in user in; the second finds the saved session.
			view("btn_right_small").performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			assertEquals(post, Facebook.WALL.size());
			assertEquals("Mia", Facebook.WALL.get(post - 1).getString("name"));
			assertEquals(ALCSettings.getApiURL() + "files/1001/guestbook/mia.png", Facebook.WALL.get(post - 1).getString("picture"));
			assertEquals("Successfully posted on your wall", ShadowToast.getTextOfLatestToast());
		}
		// The user name is stored in the background, so this polls up to 500 times 20 ms, about
		// ten seconds.
		for (int i = 0; i < 500 && ALCUtils.getSharedPreference().getString("fb_username", null) == null; i++) {
			Thread.sleep(20);
		}
		assertEquals(Facebook.LOCAL_USER_NAME, ALCUtils.getSharedPreference().getString("fb_username", null));
	}

	@Test
	public void savePhotoKeepsTheLoadedImage() throws Exception {
		TestServer server = new TestServer();
		server.start();
		try {
			open(0);
			// A hidden spinner means the first image has finished loading.
			TestServer.idleUntil(new TestServer.Condition() {
				public boolean holds() {
					return view("spinner").getVisibility() == View.GONE;
				}
			});
			view("btn_right_small").performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			assertEquals("Saved image to Gallery", ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped in finally so a failed assert does not leave the server running.
			server.stop();
		}
		// An image that never loaded can't be saved.
		open(1);
		view("btn_right_small").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Could not save image. Please retry.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLaterTapKeepsTheBarsForFourSecondsMore() throws Exception {
		open(0);
		// Real time passes: the tap at 3 s restarts the hide delay, so at 5 s the bars still show,
		// then the wait lets the new delay run out.
		Thread.sleep(3000);
		view("touch_detail_image").performClick();
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view("header_layout").getVisibility());
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return view("header_layout").getVisibility() == View.GONE;
			}
		});
	}

	/** Drags the pager by the given part of its width, right (positive) or left, and holds before lifting. */
	private static void swipe(PagedView pager, float part) {
		// Starts at mid-width; with width 480 and part -0.8 the moves reach x 144, 48, -48, -144,
		// then hold 500 ms there so the lift carries little speed and only the distance decides
		// the page.
		float start = pager.getWidth() / 2f;
		long time = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, start, 100, 0));
		for (int step = 1; step <= 4; step++) {
			time += 100;
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, start + part * pager.getWidth() * step / 4, 100, 0));
		}
		time += 500;
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, start + part * pager.getWidth(), 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, start + part * pager.getWidth(), 100, 0));
	}
}
