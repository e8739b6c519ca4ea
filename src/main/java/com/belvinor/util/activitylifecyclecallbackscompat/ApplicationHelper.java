/*
 * Adapts an ActivityLifecycleCallbacksCompat to the platform interface. It registers an anonymous
 * Application.ActivityLifecycleCallbacks whose every method passes its arguments unchanged to the
 * matching method of the callback.
 */
package com.belvinor.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Registers ActivityLifecycleCallbacksCompat with the application's own lifecycle callbacks. */
public class ApplicationHelper {
	/**
	 * Each call registers a new adapter that is neither returned nor kept. Registering one
	 * callback twice therefore delivers every event twice, and the adapter cannot later be handed
	 * to unregisterActivityLifecycleCallbacks.
	 */
	public static void registerActivityLifecycleCallbacks(Application application,
			final ActivityLifecycleCallbacksCompat callback) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				callback.onActivityCreated(activity, savedInstanceState);
			}

			public void onActivityStarted(Activity activity) {
				callback.onActivityStarted(activity);
			}

			public void onActivityResumed(Activity activity) {
				callback.onActivityResumed(activity);
			}

			public void onActivityPaused(Activity activity) {
				callback.onActivityPaused(activity);
			}

			public void onActivityStopped(Activity activity) {
				callback.onActivityStopped(activity);
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				callback.onActivitySaveInstanceState(activity, outState);
			}

			public void onActivityDestroyed(Activity activity) {
				callback.onActivityDestroyed(activity);
			}
		});
	}
}
