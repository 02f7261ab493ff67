package com.peltera.NewestGps2013_Baidu_NewGpsCar;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.webservice.GpsServer;

/**
 * The program's start on this host (README: mvn -q test -Dtest=AppStart): starts the web service
 * stand-in on loopback, stores its address as SettingActivity does, launches the manifest's
 * launcher activity and saves a screenshot of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// With 0, the port to use is read back from getPort.
		GpsServer server = GpsServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		// Written before launch so the first screen can read it: key "url" in MY_GPS_UserInfo, as
		// host:port without a scheme.
		app.getSharedPreferences("MY_GPS_UserInfo", 0).edit()
				.putString("url", "127.0.0.1:" + server.getPort()).commit();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Uses the first launcher match; get(0) throws if the manifest declares none.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		assertNotNull(Host.screenshot(activity, "start"));
		System.out.println("Started " + cls.getName() + " against 127.0.0.1:" + server.getPort()
				+ "; screenshot: target/start.png");
		server.stop();
	}
}
