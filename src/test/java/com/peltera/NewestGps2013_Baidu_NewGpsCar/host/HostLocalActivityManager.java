/*
 * Stands in for LocalActivityManager under Robolectric and keeps one ActivityController per tab
 * id. On a tab's first use it builds the child, sets the manager's mParent as the child's parent,
 * and runs create, start, postCreate and resume. It then returns the child's window for the
 * TabHost to show. getCurrentActivity and getActivity read the same map and current field, and
 * return null before any start or for an unknown id.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Host support: starts a tab's activity as a child of the tab activity (what the platform's
 * ActivityThread does on a device), pausing the tab that was shown and resuming the one chosen.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
	@RealObject
	private LocalActivityManager realObject;
	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
	private ActivityController<? extends Activity> current;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> child = children.get(id);
		// Asking again for the current tab neither pauses nor resumes it, and only returns its
		// window.
		if (current != null && current != child) {
			current.pause();
		}
		if (child == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			child = Robolectric.buildActivity(cls, intent);
			// mParent is the manager's private field, read by reflection.
			Activity parent = ReflectionHelpers.getField(realObject, "mParent");
			Shadows.shadowOf(child.get()).setParent(parent);
			child.create().start().postCreate(null).resume();
			children.put(id, child);
		} else if (current != child) {
			child.resume();
		}
		current = child;
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}
}
