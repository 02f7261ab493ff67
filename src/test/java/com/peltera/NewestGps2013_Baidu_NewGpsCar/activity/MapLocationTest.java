/*
 * Checks the main screen's map tab, both for the demo account and for a login as a single device.
 * It covers which devices get markers, what the popup shows, how the arrow buttons cycle, what the
 * popup buttons open and how the map-type button toggles. Each test logs in, then openMapTab
 * builds the main tab activity and waits until the device cache holds the expected count for the
 * user string. It then switches to tab 1 and keeps the map activity and its MapView in fields. The
 * helpers read the MapView's children, where child 0 is the popup and each later child is a marker
 * placed by MapView.LayoutParams.point.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.host.Host;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.DeviceSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CustomItemizedOverlay;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class MapLocationTest extends AppTestBase {
	// the demo account's located, online devices in the cache's order: 101, 102, 106
	private static final int[][] POINTS = {{22639000, 113811000}, {22533300, 114055000}, {22533300, 114055000}};

	/**
	 * Set by openMapTab; every test calls it before touching these fields.
	 */
	private MapLocationActivity map;
	private MapView mapView;

	/** The main screen after the home tab's first fetch has filled the device cache, then its map tab. */
	private void openMapTab(String userStr, int devices) throws Exception {
		MainTabhostActivity main = Robolectric.buildActivity(MainTabhostActivity.class).setup().get();
		// waitFor idles the main looper every 20 ms until the cached device count for userStr
		// equals devices, and throws AssertionError after 10 s. This ensures the map tab reads a
		// full cache rather than a partial one.
		Host.waitFor(10000, () -> new DeviceSQLiteDAL().selDeviceByUserStrRInt(app, userStr) == devices);
		main.getTabHost().setCurrentTab(1);
		// The tab's child activity comes from HostLocalActivityManager, which built and resumed it
		// when tab 1 was chosen.
		map = (MapLocationActivity) main.getCurrentActivity();
		mapView = map.findViewById(R.id.mapview_baidu);
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private void assertAt(int[] point, GeoPoint actual) {
		assertEquals(point[0], actual.getLatitudeE6());
		assertEquals(point[1], actual.getLongitudeE6());
	}

	/** The popup shows the device and stands, like the map's centre, at its point. */
	private void assertShows(String name, int[] point) {
		// The popup is expected to be the MapView's first child, ahead of every marker.
		View popup = mapView.getChildAt(0);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals(name, text(R.id.maploc_popcarstatus_name));
		assertAt(point, ((MapView.LayoutParams) popup.getLayoutParams()).point);
		// The centre must equal the popup's point, so each arrow step has to recentre the map as
		// well as move the popup.
		assertAt(point, mapView.getMapCenter());
	}

	@Test
	public void mapTabMarksLocatedOnlineDevices() throws Exception {
		loggedInAsDemo();
		openMapTab("10", 6);
		// 103 has no position, 104 is offline, 105 expired: three markers after the popup
		assertEquals(4, mapView.getChildCount());
		// One overlay per marked device, the first being the app's CustomItemizedOverlay.
		assertEquals(3, mapView.getOverlays().size());
		assertTrue(mapView.getOverlays().get(0) instanceof CustomItemizedOverlay);
		for (int i = 0; i < 3; i++) {
			// Markers start at child 1 and follow the cache order given in POINTS.
			View marker = mapView.getChildAt(i + 1);
			assertTrue(marker instanceof ImageView);
			assertAt(POINTS[i], ((MapView.LayoutParams) marker.getLayoutParams()).point);
		}
		assertShows("Truck 01", POINTS[0]);
		assertEquals(View.VISIBLE, map.findViewById(R.id.maploc_popcarstatus_acc).getVisibility());
		assertTrue(text(R.id.maploc_popcarstatus_acc).endsWith(app.getString(R.string.acc_1)));
		assertEquals(app.getString(R.string.status_2), text(R.id.maploc_popcarstatus_status));
		// The first device is shown at zoom level 15 exactly.
		assertEquals(15f, mapView.getZoomLevel(), 0f);
	}

	@Test
	public void arrowsStepThroughDevicesAndWrap() throws Exception {
		loggedInAsDemo();
		openMapTab("10", 6);
		// forwardBtn is held as left and steps back through the three devices, while backwardBtn
		// steps ahead, both wrapping. Traced from index 0: left goes to 2, right to 0, right to 1,
		// two rights to 2 and then 0, and two lefts to 2 and then 1.
		View left = map.findViewById(R.id.forwardBtn), right = map.findViewById(R.id.backwardBtn);
		left.performClick();
		assertShows("Car 06", POINTS[2]);
		right.performClick();
		assertShows("Truck 01", POINTS[0]);
		right.performClick();
		assertShows("Truck 02", POINTS[1]);
		// Truck 02 reports ACC 0: the line is hidden
		assertEquals(View.GONE, map.findViewById(R.id.maploc_popcarstatus_acc).getVisibility());
		assertEquals(app.getString(R.string.status_1), text(R.id.maploc_popcarstatus_status));
		right.performClick();
		right.performClick();
		assertShows("Truck 01", POINTS[0]);
		assertEquals(View.VISIBLE, map.findViewById(R.id.maploc_popcarstatus_acc).getVisibility());
		left.performClick();
		left.performClick();
		assertShows("Truck 02", POINTS[1]);
	}

	@Test
	public void popupButtonsOpenTheShownDevice() throws Exception {
		loggedInAsDemo();
		openMapTab("10", 6);
		map.findViewById(R.id.forwardBtn).performClick();
		map.findViewById(R.id.maploc_popcarstatus_btn).performClick();
		// The status button stores the shown device, 106 after one left step from 101, before
		// starting the tracking screen.
		assertEquals(106, appData.getDeviceID());
		assertEquals("Car 06", appData.getDeviceName());
		// startedActivity takes the activity that the click started; the tracking screen opens on
		// its NowLocationActivity tab.
		TrackingTabhostActivity tracking = startedActivity(TrackingTabhostActivity.class).setup().get();
		assertTrue(tracking.getCurrentActivity() instanceof NowLocationActivity);

		map.findViewById(R.id.backwardBtn).performClick();
		map.findViewById(R.id.backwardBtn).performClick();
		map.findViewById(R.id.maploc_popcardetail_btn).performClick();
		assertEquals(102, appData.getDeviceID());
		assertEquals("Truck 02", appData.getDeviceName());
		DeviceDetailActivity detail = startedActivity(DeviceDetailActivity.class).setup().get();
		TextView sn = detail.findViewById(R.id.devicedetail_deviceimei_content);
		// The detail screen fills the serial field after its own fetch, so the test polls rather
		// than reading it at once.
		Host.waitFor(10000, () -> "358899050000102".equals(sn.getText().toString()));
	}

	@Test
	public void mapTypeButtonFlipsSatelliteAndIcon() throws Exception {
		loggedInAsDemo();
		openMapTab("10", 6);
		ImageView button = map.findViewById(R.id.changeMapTypeBtn);
		// The map's satellite flag is read from a private field. The button's icon shows the other
		// type: maptype while satellite is on, satellitemaptype while it is off.
		assertFalse(ReflectionHelpers.<Boolean>getField(mapView, "satellite"));
		button.performClick();
		assertTrue(ReflectionHelpers.<Boolean>getField(mapView, "satellite"));
		assertEquals(R.drawable.maptype, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertFalse(ReflectionHelpers.<Boolean>getField(mapView, "satellite"));
		assertEquals(R.drawable.satellitemaptype, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void deviceLoginMapsItsOneDevice() throws Exception {
		// The login fields are set by hand instead of through loggedInAsDemo, and the cache for
		// "1061" is expected to hold one device.
		appData.setLoginType(1);
		appData.setDeviceID(106);
		appData.setDeviceName("Car 06");
		appData.setTimeZone("8:00");
		openMapTab("1061", 1);
		// Two children means the popup plus one marker. Both arrows then wrap onto the same single
		// entry, so Car 06 stays shown.
		assertEquals(2, mapView.getChildCount());
		assertShows("Car 06", POINTS[2]);
		map.findViewById(R.id.forwardBtn).performClick();
		assertShows("Car 06", POINTS[2]);
		map.findViewById(R.id.backwardBtn).performClick();
		assertShows("Car 06", POINTS[2]);
	}
}
