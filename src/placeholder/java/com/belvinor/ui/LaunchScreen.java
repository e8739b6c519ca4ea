/* Temporary placeholder while the real class is left out of the build; deleted when it lands. */
package com.belvinor.ui;

public class LaunchScreen {
	public LaunchScreen(android.app.Activity activity) { }

	public void processScannedResults(String result, int lauchType) { }

	public void launchRequiredTab(String tabType) { }
}
