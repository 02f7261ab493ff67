package com.peltera.NewestGps2013_Baidu_NewGpsCar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.webservice.GpsServer;

/**
 * Starts the web service stand-in on loopback for each test and stores its address the way
 * SettingActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected GpsServer server;
	protected Application app;
	protected AppData appData;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so tests never clash over a fixed one; the port
		// actually bound is read back below.
		server = GpsServer.start(0);
		app = RuntimeEnvironment.getApplication();
		appData = (AppData) app;
		// The stored "url" preference and AppData's host get the same address, so whichever one a
		// screen reads points at this server.
		app.getSharedPreferences("MY_GPS_UserInfo", 0).edit()
				.putString("url", "127.0.0.1:" + server.getPort()).commit();
		appData.setHost("127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// Replies still on their way (a screen that began loading as the test ended) are handled
		// here, within the test that caused them, not in the next one.
		for (int i = 0; i < 5; i++) {
			// Five rounds of 60 ms give about 300 ms for late replies to arrive, and each round
			// runs whatever reached the main looper.
			Thread.sleep(60);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The demo account (user 1, time zone 8:00) as LoginActivity leaves it after logging in. */
	protected void loggedInAsDemo() {
		// Login type 0 is the account login; deviceLoginSeesItsOwnDevice uses 1 with a device id
		// instead.
		appData.setLoginType(0);
		appData.setUserID(1);
		appData.setTimeZone("8:00");
	}

	/** The demo account with device 101 chosen. */
	protected void deviceChosen(int deviceId, String name) {
		loggedInAsDemo();
		appData.setDeviceID(deviceId);
		appData.setDeviceName(name);
	}

	/** Builds the activity the app started last, with the intent it was started with. */
	protected <T extends Activity> ActivityController<T> startedActivity(Class<T> expected) {
		// getNextStartedActivity takes the intent off the queue, so each start is checked once;
		// null means nothing was started.
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(expected, intent);
	}
}
