/*
 * Robolectric tests drive the guest book list screen and its post detail screen against
 * TestServer, which the rule supplies and which the @Before step points at theme 1001. Helpers
 * start the screen with setup(), find views by resource name, build the footer row, fake a
 * pull-to-refresh drag and poll with TestServer.idleUntil until a row count or toast appears. The
 * tests cover paging, the cached first page, map markers, posting with a photo, comments, network
 * and server failures, and a failed sign-in. Tests stop and restart the server partway through to
 * make requests fail. The GlobalVariables singleton is shared across tests, so each test first
 * puts its guest book state back to the list value.
 */
package com.belvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinor.GlobalVariables;
import com.belvinor.TestServer;
import com.belvinor.facebook.Facebook;
import com.belvinor.parse.Post;
import com.belvinor.parse.PostComment;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The Guest Book tab of restaurant 1001 and its post detail, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class GuestbookActivityTest {
	/**
	 * Application context, used to resolve string resources so toast text can be compared with the
	 * app's own messages.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Tests call stop and start on this server mid-test to make the screen's requests fail and
	 * then succeed again.
	 */
	@Rule
	public TestServer server = new TestServer();

	/**
	 * The state string set here is what the map test expects back after leaving the map, and
	 * setting it before each test keeps a state left by an earlier test from leaking in.
	 */
	@Before
	public void theme() throws Exception {
		server.useTheme("1001");
		GlobalVariables.getInstance().setCurrentGuestbookState("branch.state");
	}

	/** The Guest Book tab's screen, started as the app starts it. */
	private ActivityController<GuestbookActivity> start() {
		// setup() runs create, start and resume, so the screen has already begun loading its first
		// page when this returns.
		return Robolectric.buildActivity(GuestbookActivity.class, TestServer.tabIntent("Guest Book")).setup();
	}

	private static View view(Activity activity, String id) {
		// Ids are looked up by name, so a misspelt name gives a null view and the test fails later
		// with a NullPointerException.
		return activity.findViewById(ALCUtils.getResourceId("id", id));
	}

	/** The footer row of a list screen: "Show more" while there are more pages. */
	private static View footer(BaseListActivity activity) {
		ListView list = activity.getListView();
		// The footer is always the adapter's last row, hence count minus one; with a null
		// convertView the adapter builds a fresh row, so clicks and text are read from that row,
		// not from one on screen.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static TextView footerText(BaseListActivity activity) {
		return (TextView) footer(activity).findViewById(ALCUtils.getResourceId("id", "footer_text"));
	}

	/**
	 * Both checks are needed: after a post the first page still has five rows, so the count alone
	 * would already match before the reload ends.
	 */
	private static void waitForCount(final BaseListActivity activity, final int count) throws Exception {
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				ListAdapter adapter = activity.getListAdapter();
				return view(activity, "loading_view").getVisibility() == View.GONE && adapter.getCount() == count;
			}
		});
	}

	/**
	 * Only the latest toast is compared, so an identical earlier toast satisfies the wait at once;
	 * tests call ShadowToast.reset before expecting the same text again.
	 */
	private static void waitForToast(final String text) throws Exception {
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void pullDown(View view) {
		// One gesture: down at y 10, moves to y 410, then up, a 400 px drag whose event times run
		// 0 to 500 ms after t.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Six moves at y 60, 130, 200, 270, 340 and 410, each stamped y ms after the down event.
		for (int y = 60; y <= 410; y += 70) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
	}

	/** Signs in through the login question and the Facebook stand-in; the compose form opens. */
	private static void signIn(final Activity activity, String writeButton) throws Exception {
		// The user must be signed out here, or no question dialog appears and getLatestAlertDialog
		// returns an older dialog or null.
		view(activity, writeButton).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You need to be logged in to add a post.", shadowOf(question).getMessage());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return view(activity, "add_post_frame").getVisibility() == View.VISIBLE;
			}
		});
	}

	/** The screen's own Facebook login listener told of a login, with no session made: the "me" request fails. */
	private static void loginWithoutSession(Activity activity) throws Exception {
		// The listener is a non-static inner class, so its constructor takes the outer activity;
		// the name is built from the runtime class so the same helper serves both screens.
		Constructor<?> listener = Class.forName(activity.getClass().getName() + "$FBLoginDialogListener").getDeclaredConstructor(activity.getClass());
		// Needed because the constructor is not public.
		listener.setAccessible(true);
		((Facebook.DialogListener) listener.newInstance(activity)).onComplete(new Bundle());
	}

	@Test
	public void postsLoadByPagesFromTheCacheAndTheServer() throws Exception {
		GuestbookActivity activity = start().get();
		// Five adapter rows make up the first page.
		waitForCount(activity, 5);
		// Row 0 of the list is the one row ahead of the posts: newest first.
		assertEquals("7", ((Post) activity.getListView().getItemAtPosition(1)).getPid());
		assertEquals("Show more", footerText(activity).getText().toString());

		// A footer click asks for page 2: seven posts in all, the oldest with pid 1 last, and the
		// footer text hides because no pages remain.
		footer(activity).performClick();
		waitForCount(activity, 7);
		assertEquals("1", ((Post) activity.getListAdapter().getItem(6)).getPid());
		assertEquals(View.GONE, footerText(activity).getVisibility());

		// Scrolled back to the top, the list is pulled down: page 1 again.
		for (int i = 0; i < 50 && activity.getListView().canScrollList(-1); i++) {
			// At most 50 steps, so the loop ends even if the list never reports reaching the top.
			activity.getListView().scrollListBy(-100);
		}
		pullDown(view(activity, "pull_refresh_list"));
		waitForCount(activity, 5);
		assertEquals("Show more", footerText(activity).getText().toString());

		// Another guest posts: the next start renews the cached first page, its version being older.
		HttpURLConnection post = (HttpURLConnection) new URL(ALCSettings.getApiURL() + "v2/guestbook_add_post.php").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write("rid=1001&Description=Hello&Username=Bo&UserID=42".getBytes("UTF-8"));
		assertEquals(200, post.getResponseCode());
		// The cached page appears first and the server's newer page replaces it, so the wait is
		// for the new post at row 0.
		final GuestbookActivity renewed = start().get();
		TestServer.idleUntil(new TestServer.Condition() {
			public boolean holds() {
				return ((Post) renewed.getListAdapter().getItem(0)).getDescription().equals("Hello");
			}
		});

		// The next start shows the cached first page, and keeps it quietly when the server is away.
		server.stop();
		GuestbookActivity again = start().get();
		// Checked straight after setup, before any reply could arrive, so these five rows come
		// from the cache.
		assertEquals(5, again.getListAdapter().getCount());
		waitForCount(again, 5);
		// No toast at all: a failed renewal of a cached page stays silent.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMapHasAMarkerPerPostWithALocationAndATapOpensThePost() throws Exception {
		ActivityController<GuestbookActivity> controller = start();
		GuestbookActivity activity = controller.get();
		waitForCount(activity, 5);
		// This button switches the list for the map and records the map state in GlobalVariables.
		view(activity, "btn_right2").performClick();
		assertEquals(View.VISIBLE, view(activity, "map_frame").getVisibility());
		assertEquals("map.state", GlobalVariables.getInstance().getCurrentGuestbookState());

		// Post 5 of the first page has no location.
		GoogleMap map = activity.getMapView().getMap();
		List<Marker> markers = map.getMarkers();
		// Five posts on the page, one without a location, give four markers.
		assertEquals(4, markers.size());
		assertEquals(59.9139, markers.get(1).getPosition().latitude, 1e-6);
		assertTrue(map.performMarkerClick(markers.get(1)));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuestbookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The second marker belongs to post 6, and its index 1 is passed as the Position extra.
		assertEquals("6", detail.getStringExtra(GuestbookActivity.PID));
		assertEquals(1, detail.getIntExtra("Position", -1));
		// Back from the post, the map has its markers again.
		controller.pause().resume();
		assertEquals(4, map.getMarkers().size());

		// This button brings the list back and restores the state set before the test.
		view(activity, "btn_right3").performClick();
		assertEquals(View.VISIBLE, view(activity, "list_frame").getVisibility());
		assertEquals("branch.state", GlobalVariables.getInstance().getCurrentGuestbookState());
	}

	@Test
	public void aSignedInUserPostsTextAndAPhoto() throws Exception {
		GuestbookActivity activity = start().get();
		waitForCount(activity, 5);
		signIn(activity, "btn_right4");

		// An empty description is refused with a toast before any request is sent.
		view(activity, "btn_post").performClick();
		assertEquals("Please enter post description", ShadowToast.getTextOfLatestToast());

		// A gallery pick that the media store doesn't know leaves the form without a photo.
		view(activity, "post_image").performClick();
		// Item 1 of the picker is the gallery; the returned URI is one the media store has no row
		// for.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
		assertNull(((ImageView) view(activity, "post_image")).getDrawable());

		view(activity, "post_image").performClick();
		// Item 0 is the camera; its intent names in EXTRA_OUTPUT the file the photo must be
		// written to.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(photo.getPath());
		// The test writes an 80 by 60 JPEG into that file itself, and the result carries null data
		// because the photo arrives through the file.
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

		((EditText) view(activity, "post_description")).setText("A lovely evening");
		view(activity, "btn_post").performClick();
		waitForToast("Your post has been added.");
		// After the post the first page reloads and still holds five rows, now with the new post
		// first.
		waitForCount(activity, 5);
		Post post = (Post) activity.getListAdapter().getItem(0);
		assertEquals("A lovely evening", post.getDescription());
		assertEquals("Local Guest", post.getUsername());
		// Posts 1 to 7 already exist, so the new one is 8 and its image file is named after it.
		assertEquals("http://localhost:8089/files/1001/guestbook_8.jpg", post.getBigImageUrl());
		byte[] image = (byte[]) server.backend.store.get("files/1001/guestbook_8.jpg");
		// 0xFF 0xD8 is the JPEG start-of-image marker, showing the upload holds the compressed
		// photo bytes.
		assertEquals((byte) 0xFF, image[0]);
		assertEquals((byte) 0xD8, image[1]);
		// A successful post hides the form and clears its text.
		assertEquals(View.GONE, view(activity, "add_post_frame").getVisibility());
		assertEquals("", ((EditText) view(activity, "post_description")).getText().toString());
	}

	@Test
	public void aPostShowsItsCommentsByPagesAndTakesANewOne() throws Exception {
		ActivityController<GuestbookActivity> controller = start();
		GuestbookActivity activity = controller.get();
		waitForCount(activity, 5);
		// Position 1 is the newest post, since row 0 of the list view sits ahead of the posts.
		activity.getListView().performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The captured intent is started by hand, since Robolectric does not launch the next
		// activity.
		GuestbookDetailActivity detail = Robolectric.buildActivity(GuestbookDetailActivity.class, intent).setup().get();
		// Row 0 is the post itself, then page 1 of its 6 comments.
		waitForCount(detail, 6);
		assertEquals("7", ((PostComment) detail.getListAdapter().getItem(0)).getCid());
		assertEquals("Looks great!", ((PostComment) detail.getListAdapter().getItem(1)).getDescription());
		// Page 2 brings the last comment: seven rows, and no footer text.
		footer(detail).performClick();
		waitForCount(detail, 7);
		assertEquals(View.GONE, footerText(detail).getVisibility());
		// A failed refresh keeps the pages shown.
		server.stop();
		pullDown(view(detail, "pull_refresh_list"));
		waitForToast(app.getString(ALCUtils.getResourceId("string", "request_failed")));
		// The failed refresh leaves page 2 as the current page.
		assertEquals(2, detail.currentPage);
		server.start();

		// On the detail screen the write button is btn_right2, not btn_right4.
		signIn(detail, "btn_right2");
		view(detail, "btn_post").performClick();
		assertEquals("Please enter comment", ShadowToast.getTextOfLatestToast());
		((EditText) view(detail, "post_description")).setText("Thanks for the tip");
		view(detail, "btn_post").performClick();
		waitForToast("Your comment has been added.");
		// The reload returns to page 1 with six rows, the new comment at row 1.
		waitForCount(detail, 6);
		assertEquals("Thanks for the tip", ((PostComment) detail.getListAdapter().getItem(1)).getDescription());

		// Back on the list, the post shows the count the server gave back.
		detail.finish();
		controller.pause().resume();
		// The post had six comments, so the count the server returns after the new one is 7.
		assertEquals("7", ((Post) activity.getListAdapter().getItem(0)).getCommentsCount());
	}

	@Test
	public void errorsShowTheirMessageAndLeaveTheList() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the screen reports no connection instead of asking the server;
		// the old value is kept to restore it below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		GuestbookActivity activity = start().get();
		waitForToast(app.getString(ALCUtils.getResourceId("string", "no_network_connection")));
		assertEquals(0, activity.getListAdapter().getCount());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The pull-down retries once the network is back.
		pullDown(view(activity, "pull_refresh_list"));
		waitForCount(activity, 5);

		server.stop();
		footer(activity).performClick();
		waitForToast(app.getString(ALCUtils.getResourceId("string", "request_failed")));
		assertEquals(5, activity.getListAdapter().getCount());
		// A failed "show more" keeps page 1 as the current page, and the footer still offers more.
		assertEquals(1, activity.currentPage);
		assertEquals("Show more", footerText(activity).getText().toString());

		// A failed refresh keeps the pages shown, so a next "show more" would ask for page 3.
		server.start();
		footer(activity).performClick();
		waitForCount(activity, 7);
		server.stop();
		// Cleared so the wait below needs a new toast, not the one from the earlier failure.
		ShadowToast.reset();
		for (int i = 0; i < 50 && activity.getListView().canScrollList(-1); i++) {
			activity.getListView().scrollListBy(-100);
		}
		pullDown(view(activity, "pull_refresh_list"));
		waitForToast(app.getString(ALCUtils.getResourceId("string", "request_failed")));
		assertEquals(7, activity.getListAdapter().getCount());
		// Seven rows and page 2 remain after the failed refresh.
		assertEquals(2, activity.currentPage);
	}

	@Test
	public void aFailedSignInEndsTheLoadingWithAMessage() throws Exception {
		GuestbookActivity activity = start().get();
		waitForCount(activity, 5);
		// This opens the login question, which the test leaves unanswered and instead calls the
		// listener directly.
		view(activity, "btn_right4").performClick();
		loginWithoutSession(activity);
		String failed = app.getString(ALCUtils.getResourceId("string", "request_failed"));
		waitForToast(failed);
		// The failure must also hide the loading view, not only show the toast.
		assertEquals(View.GONE, view(activity, "loading_view").getVisibility());

		activity.getListView().performItemClick(null, 1, 1);
		GuestbookDetailActivity detail = Robolectric.buildActivity(GuestbookDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		waitForCount(detail, 6);
		// Cleared so the wait below needs the detail screen's own toast rather than the list's.
		ShadowToast.reset();
		view(detail, "btn_right2").performClick();
		loginWithoutSession(detail);
		waitForToast(failed);
		assertEquals(View.GONE, view(detail, "loading_view").getVisibility());
	}

	@Test
	public void aPostWithoutCommentsSaysSo() throws Exception {
		GuestbookActivity activity = start().get();
		waitForCount(activity, 5);
		// Row 3 is post 5, which has no comments.
		activity.getListView().performItemClick(null, 3, 3);
		GuestbookDetailActivity detail = Robolectric.buildActivity(GuestbookDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// One row: only the post itself, with no comments.
		waitForCount(detail, 1);
		assertEquals(View.VISIBLE, view(detail, "empty_text").getVisibility());
		// With no comments the empty text shows and the vline view hides.
		assertEquals(View.GONE, view(detail, "vline").getVisibility());
	}
}
