package com.belvinor.ui;

import android.widget.TabHost;
import android.widget.TabWidget;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeDebugTest {
	@Test
	public void tabs() {
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		a.setContentView(com.belvinor.util.ALCUtils.getResourceId("layout", "activity_belvinor_tab"));
		TabHost host = (TabHost) a.findViewById(android.R.id.tabhost);
		host.setup();
		for (int i = 0; i < 8; i++) {
			TabHost.TabSpec spec = host.newTabSpec("t" + i);
			spec.setIndicator(new TextView(a));
			spec.setContent(new TabHost.TabContentFactory() { public View createTabContent(String tag) { return new View(RuntimeEnvironment.getApplication()); } });
			host.addTab(spec);
		}
		TabWidget w = host.getTabWidget();
		System.out.println("DEBUG count=" + w.getChildCount() + " tabCount=" + w.getTabCount() + " at4=" + w.getChildTabViewAt(4));
	}
}
