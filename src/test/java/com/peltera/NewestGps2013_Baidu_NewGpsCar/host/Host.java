package com.peltera.NewestGps2013_Baidu_NewGpsCar.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Host support for tests and the start: runs started services, waits for background work, and
 * saves screenshots.
 */
public final class Host {
	private Host() {
	}

	/** Runs the next service the app started (resolved from the manifest), or returns null. */
	public static ServiceController<? extends Service> runNextStartedService() throws Exception {
		// This takes the intent off Robolectric's queue, so a second call returns the next one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) {
			return null;
		}
		// Resolving through the manifest's intent filters lets implicit action intents run too.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
		// Start flags 0, start id 1.
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	/** Runs the main looper until the condition holds; fails after the time-out. */
	public static void waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Idle before each check so that results posted from background threads reach the UI.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is tested before the deadline, so one that already holds passes even
			// with a zero time-out.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep lets background threads make progress between checks.
			Thread.sleep(20);
		}
	}

	/** Draws the activity's window into target/&lt;name&gt;.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, which an activity has before layout. At
		// least 1×1 is drawn.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the file throws.
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
