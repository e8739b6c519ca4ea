/*
 * Asserts nothing: it runs under the JUnit runner only to get Robolectric's Android runtime. It
 * hands control from screen to screen through the application shadow's queue of started intents.
 */
package com.belvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinor.stubserver.BackendServer;
import com.belvinor.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The app's runner (not a test): starts the stand-in back end with the sample data, starts the
 * launcher, follows the activities that each screen starts and prints what each one shows.
 * Run with run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	@Test
	public void run() throws Exception {
		// The server is up before the first screen asks for data, and the finally block stops it
		// even when a screen throws.
		BackendServer server = BackendServer.create(new File("stubs/data")).start(BackendServer.DEFAULT_PORT);
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
			// At most six screens are visited; the walk ends early when a screen starts nothing.
			for (int screen = 0; intent != null && screen < 6; screen++) {
				Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
				settle();
				System.out.println("=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
				print(activity.getWindow().getDecorView(), "  ");
				// Takes the oldest intent started since the last call off the queue, so when a
				// screen starts several activities only the first is followed.
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** Lets the screen's requests to the back end come back and be shown. */
	private static void settle() throws InterruptedException {
		// Thirty rounds of 100 ms, about three seconds, always spent in full.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	private static void print(View view, String indent) {
		// A GONE or INVISIBLE view hides its whole subtree. Children print at the same indent, so
		// the output is flat.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
