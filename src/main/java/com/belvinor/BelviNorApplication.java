package com.belvinor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belvinor.ganalytics.EasyTracker;
import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;
import com.belvinor.util.activitylifecyclecallbackscompat.ApplicationHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

/**
 * Application entry point. It sets up image loading, the global-state singleton, push
 * notifications and analytics, and counts lifecycle events to tell whether the app is in the
 * foreground.
 */
public class BelviNorApplication extends Application {
	private static final String TAG = BelviNorApplication.class.getSimpleName();

	private static Context context;

	/** The number of currently running activities. */
	private int numRunningActivities = 0;
	
	/**
	 * Static counters that only ever grow, summed over all activities. Only their comparison
	 * matters, not their absolute values.
	 */
	private static int resumed;
	private static int paused;
	
	public static boolean isAppWasInBackground = false;
	
	private ActivityLifecycleCallbacksCompat mActivityLifecycleCallbacks = new ActivityLifecycleCallbacksCompat() {

		@Override
		public void onActivityStopped(Activity activity) {
			// Check if at least one activity is running.
			numRunningActivities--;
			// Android resumes the next activity before stopping the previous one, so during a
			// switch resumed stays ahead of paused. They match only when no activity remains
			// resumed. For example, A resumed (1,0), A paused (1,1), B resumed (2,1), A stopped
			// stays foreground; Home then pauses B (2,2), and its stop sets the flag.
			if (resumed == paused) {
				isAppWasInBackground = true;
			} else{
				isAppWasInBackground = false;
			}
			// Counts started minus stopped activities, so zero means none is visible.
			if (numRunningActivities == 0) {
				ALCUtils.debugLog(TAG, "No running activities left, app has likely entered the background.");
				
			} else {
				ALCUtils.debugLog(TAG, numRunningActivities + " activities remaining");
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
			numRunningActivities++;
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			
		}

		@Override
		public void onActivityResumed(Activity activity) {
			resumed++;
		}

		@Override
		public void onActivityPaused(Activity activity) {
			paused++;
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		isAppWasInBackground = false;
		// Must come before Parse.initialize below, which reads the context through
		// getAppContext().
		BelviNorApplication.context = getApplicationContext();

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).build();
		// The shared ImageLoader must be initialized once before any image is displayed; every
		// display then caches in memory and on disk by default.
		ImageLoader.getInstance().init(config);
		
		// Creates the singleton before setRestaurantId below; otherwise getInstance() would return
		// null there.
		initGlobalVariables();
		
		// Retrieving restaurant id value from string resources; empty means demo app
		String restaurantId = getString(ALCUtils.getResourceId("string", "restaurant_id"));
		if(restaurantId.length() > 0) {
			ALCSettings.IS_DEMO_APP = false;
			GlobalVariables.getInstance().setRestaurantId(restaurantId);
		} else {
			ALCSettings.IS_DEMO_APP = true;
		}
		
		// Initialize push notifications
		Parse.initialize(BelviNorApplication.getAppContext(), getString(ALCUtils.getResourceId("string", "push_app_id")), getString(ALCUtils.getResourceId("string", "push_client_key")));
		
		// Set Parse log level
		Parse.setLogLevel(Integer.MAX_VALUE);
		
		// Track running activities to detect foreground/background state
		ApplicationHelper.registerActivityLifecycleCallbacks(this, mActivityLifecycleCallbacks);

		// Takes current context
		EasyTracker.getTracker().setContext(this);

		// Starts a new session.
		EasyTracker.getTracker().startNewSession();
	}
	public static Context getAppContext() {

		return BelviNorApplication.context;

	}
	
	protected void initGlobalVariables() {
		GlobalVariables.createInstance();
	}
	
	/**
	 * True while more resumes than pauses have been counted; see onActivityStopped for a worked
	 * sequence.
	 */
	public static boolean isApplicationInForeground() {
		return resumed > paused;
	}
}
