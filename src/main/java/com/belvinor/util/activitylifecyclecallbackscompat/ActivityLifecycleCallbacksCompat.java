/*
 * Declares the same seven activity lifecycle events as Application.ActivityLifecycleCallbacks,
 * with the same arguments. An implementation can be handed to ApplicationHelper and receives each
 * event as the platform reports it.
 */
package com.belvinor.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.os.Bundle;

/** The activity lifecycle callbacks, registered through ApplicationHelper. */
public interface ActivityLifecycleCallbacksCompat {
	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivitySaveInstanceState(Activity activity, Bundle outState);

	void onActivityDestroyed(Activity activity);
}
