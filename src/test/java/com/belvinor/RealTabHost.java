/*
 * A shadow with no methods of its own. Registering it for TabHost displaces Robolectric's shadow,
 * so calls fall through to the framework code.
 */
package com.belvinor;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (whose built-in shadow keeps tabs in a list and
 * leaves the TabWidget empty), so the theme screen's tab bar is built as on a device.
 * Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * The empty nested shadow does the same for TabHost.TabSpec.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
