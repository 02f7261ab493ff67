package com.peltera.NewestGps2013_Baidu_NewGpsCar.host;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host support: Robolectric's own TabHost, TabSpec, TabActivity and ActivityGroup fakes never start
 * a tab's activity; these empty shadows let the framework's real code run instead.
 */
public class PassThroughShadows {

	/**
	 * Extending ShadowViewGroup and ShadowActivity keeps Robolectric's general view and activity
	 * shadowing. Only the tab-specific fakes are replaced.
	 */
	@Implements(TabHost.class)
	public static class PassTabHost extends ShadowViewGroup {
	}

	/**
	 * TabSpec is not a view or activity, so it extends nothing.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class PassTabSpec {
	}

	@Implements(TabActivity.class)
	public static class PassTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class PassActivityGroup extends ShadowActivity {
	}
}
