/*
 * Drives the screens of one chosen device (the tracking tab host, live position, tracking map,
 * device detail and command list) against the server AppTestBase starts, checking what they show
 * and what they store in the local database. nowLocation picks the device in AppData and builds
 * the tab host, whose first tab is the live position screen. The live and tracking screens start
 * services that tests run themselves through runService, which records each one so destroyServices
 * tears it down after the test. cached and sql read and edit the app's database directly, which
 * lets tests tell a fetch from a cache read and check that rows are updated rather than added. Map
 * state is read from child views' layout points, the map centre and, by reflection, overlay
 * fields.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.host.Host;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TrackingModel;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The chosen device's screens: tabs, live position, tracking, device detail and commands. */
public class DeviceScreensTest extends AppTestBase {
	/**
	 * Actions of the live position and tracking services; runService compares a started service's
	 * action with them, and TRACKING is also the action of the point broadcasts checked below.
	 */
	private static final String NOW = "com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.NowLocation";
	private static final String TRACKING = "com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.Tracking";
	// Truck 01's newest point: 2026-12-12 06:16 UTC at 22.639,113.811 (Bao'an Airport), 48 km/h, ACC on
	private static final String TRUCK_TIME = "2026-12-12 14:16:00";
	/**
	 * Controllers of every service this test ran, kept so each is destroyed when the test ends and
	 * none outlives it.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();

	@After
	public void destroyServices() {
		// JUnit runs a subclass's @After before the base class's, so these services are destroyed
		// before stopServer stops the server; the list is per instance, and JUnit makes a new
		// instance for each test.
		for (ServiceController<? extends Service> s : services) {
			s.destroy();
		}
	}

	private ServiceController<? extends Service> runService(String action) throws Exception {
		ServiceController<? extends Service> s = Host.runNextStartedService();
		// A null result is treated as no service having been started by the screen.
		assertNotNull("no service started", s);
		services.add(s);
		// The live and tracking screens start different services, so the action confirms the
		// expected one is running.
		assertEquals(action, s.getIntent().getAction());
		return s;
	}

	/** The device chosen, its tabs opened: the live position tab. */
	private NowLocationActivity nowLocation(int id, String name) {
		deviceChosen(id, name);
		// setup brings the tab host to resumed, making the live position screen current; the
		// service it starts waits until a test runs it with runService.
		TrackingTabhostActivity tabs = Robolectric.buildActivity(TrackingTabhostActivity.class).setup().get();
		return (NowLocationActivity) tabs.getCurrentActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String cached(String table, String column, int id) {
		SQLiteDatabase db = app.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
		try (Cursor c = db.rawQuery("SELECT " + column + " FROM " + table + " WHERE id = " + id, null)) {
			// Returns null when no row matches, "rows: n" when several share the id so duplicates
			// fail a comparison, otherwise the single value; "count(*)" always yields one row, so
			// it reads "1" for one stored row and "0" for none.
			return c.getCount() == 0 ? null : c.getCount() > 1 ? "rows: " + c.getCount() : c.moveToNext() ? c.getString(0) : null;
		} catch (Exception e) {
			return null; // no table yet
		} finally {
			db.close();
		}
	}

	/**
	 * Runs one statement on the app's database, used to plant stale values that only a new fetch
	 * or a cache read can explain.
	 */
	private void sql(String statement) {
		SQLiteDatabase db = app.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db", Context.MODE_PRIVATE, null);
		db.execSQL(statement);
		db.close();
	}

	private static void assertAt(double lat, double lng, GeoPoint p) {
		assertNotNull(p);
		// A GeoPoint holds millionths of a degree, so 22.639 becomes 22639000 and must lie within
		// 1 of getLatitudeE6.
		assertEquals(lat * 1E6, p.getLatitudeE6(), 1);
		assertEquals(lng * 1E6, p.getLongitudeE6(), 1);
	}

	/** A map child's point (child 0 is the car marker, child 1 its popup). */
	private static GeoPoint pointOf(View child) {
		// Views added to a MapView carry MapView.LayoutParams whose point is where they are pinned
		// on the map.
		return ((MapView.LayoutParams) child.getLayoutParams()).point;
	}

	private View openMenu(NowLocationActivity now) {
		now.findViewById(R.id.main_title_button_right).performClick();
		// The menu is taken as the shadow's latest popup window; its content view is returned so
		// its items can be clicked.
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu.getContentView();
	}

	@Test
	public void tabsHoldTheDeviceScreens() {
		NowLocationActivity now = nowLocation(101, "Truck 01");
		assertNotNull(now);
		TrackingTabhostActivity tabs = (TrackingTabhostActivity) now.getParent();
		TabHost host = tabs.getTabHost();
		assertEquals(4, host.getTabWidget().getTabCount());
		String[] labels = { "Location", "History", "Geo-fence", "Fuel" };
		Class<?>[] screens = { NowLocationActivity.class, DeviceHistoryTimePickerActivity.class, GeoFecneMapSet.class,
				OilTabhostActivity.class };
		// The labels and screens arrays follow the tab order, so each index is checked for its
		// label and for the activity shown once that tab is current.
		for (int i = 0; i < 4; i++) {
			assertEquals(labels[i], text(host.getTabWidget().getChildTabViewAt(i), R.id.tabDownTxt));
			host.setCurrentTab(i);
			assertEquals(screens[i], tabs.getCurrentActivity().getClass());
		}
	}

	@Test
	public void livePositionShowsStoresAndRefetchesTheNewestPoint() throws Exception {
		NowLocationActivity now = nowLocation(101, "Truck 01");
		// The loading dialog shows as soon as the screen opens, before the service has run.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		runService(NOW);
		// One stored row for device 101 marks the first point as received and written.
		Host.waitFor(10000, () -> "1".equals(cached("Tracking", "count(*)", 101)));
		assertFalse("the spinner goes with the first broadcast", ShadowDialog.getLatestDialog().isShowing());
		MapView map = now.findViewById(R.id.nowLocationMapview_baidu);
		View marker = map.getChildAt(0), popup = map.getChildAt(1);
		// Marker, popup and map centre all sit on the newest point.
		assertAt(22.639, 113.811, pointOf(marker));
		assertAt(22.639, 113.811, pointOf(popup));
		assertAt(22.639, 113.811, map.getMapCenter());
		assertEquals("the device's icon", R.drawable.car_27, shadowOf(((ImageView) marker).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Truck 01", text(popup, R.id.popcarstatus_name));
		assertEquals(TRUCK_TIME, text(popup, R.id.popcarstatus_time));
		// The speed line puts the value between "Speed: " and "km/h", so 48 reads "Speed: 48km/h".
		assertEquals("Speed: 48km/h", text(popup, R.id.popcarstatus_speed));
		assertEquals("Bao'an Airport", text(now, R.id.nowLocationAddress));
		assertEquals("22.639", cached("Tracking", "latitude", 101));
		assertEquals("48", cached("Tracking", "speed", 101));

		// the next fetch (10 ticks of 1 s later) updates the stored row rather than adding one
		sql("UPDATE Tracking SET speed = 'old', deviceUtcDate = 'old' WHERE id = 101");
		// Only a new fetch can write 48 back over 'old'; a second row would make cached return
		// "rows: 2" and never "48", and the count check confirms the row was updated in place.
		Host.waitFor(15000, () -> "48".equals(cached("Tracking", "speed", 101)));
		assertEquals(TRUCK_TIME, cached("Tracking", "deviceUtcDate", 101));
		assertEquals("1", cached("Tracking", "count(*)", 101));
	}

	@Test
	public void menuOpensTrackingHistoryAlarmsAndDetail() throws Exception {
		NowLocationActivity now = nowLocation(101, "Truck 01");
		shadowOf(app).clearStartedServices();
		int[] items = { R.id.nowlocation_popup_tracking, R.id.nowlocation_popup_devicehistory,
				R.id.nowlocation_popup_warming, R.id.nowlocation_popup_devicedetail };
		Class<?>[] opened = { TrackingActivity.class, DeviceHistoryTimePickerActivity.class, WarmActivity.class,
				DeviceDetailActivity.class };
		for (int i = 0; i < items.length; i++) {
			openMenu(now).findViewById(items[i]).performClick();
			assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
			// Each click dismisses the menu, so it is reopened for every item, and each item must
			// start its own activity.
			Intent started = startedActivity(opened[i].asSubclass(Activity.class)).getIntent();
			if (opened[i] == WarmActivity.class) {
				// The extra defaults to 0 here, so a missing Type fails as well as a wrong one.
				assertEquals("the device's alarms", 1, started.getIntExtra("Type", 0));
			}
		}
		// the popup's detail button too
		MapView map = now.findViewById(R.id.nowLocationMapview_baidu);
		// Child 1 is the popup, whose detail button opens the same screen as the menu's last item.
		map.getChildAt(1).findViewById(R.id.maploc_popcarstatus_btn).performClick();
		startedActivity(DeviceDetailActivity.class);
	}

	/** Opens tracking from the live position's menu and runs its service until the first point is shown. */
	private TrackingActivity trackingShowingTruck() throws Exception {
		NowLocationActivity now = nowLocation(101, "Truck 01");
		// Dropping the live position service's start request makes runService pick up the tracking
		// service, whose action it checks.
		shadowOf(app).clearStartedServices();
		openMenu(now).findViewById(R.id.nowlocation_popup_tracking).performClick();
		TrackingActivity tracking = startedActivity(TrackingActivity.class).setup().get();
		runService(TRACKING);
		// Waiting on both the shown address and the stored row ensures the first point is drawn
		// and written before the caller goes on.
		Host.waitFor(10000, () -> "Bao'an Airport".equals(text(tracking, R.id.trackingLocationAddress))
				&& "1".equals(cached("Tracking", "count(*)", 101)));
		return tracking;
	}

	private void broadcastPoint(String time, String lat, String lng, String speed, int acc) {
		// Builds a point that the tracking screen handles like one from the service: the TRACKING
		// action with state 0; both pairs of coordinate fields get the same values.
		TrackingModel m = new TrackingModel();
		m.deviceUtcDate = time;
		m.latitude = m.olatitude = lat;
		m.longitude = m.olongitude = lng;
		m.speed = speed;
		m.icon = "27";
		m.acc = acc;
		app.sendBroadcast(new Intent(TRACKING).putExtra("state", 0).putExtra("TrackingMod", m));
	}

	@Test
	public void trackingMovesTheCarAndDrawsItsWay() throws Exception {
		TrackingActivity tracking = trackingShowingTruck();
		MapView map = tracking.findViewById(R.id.trackingMapview_baidu);
		View marker = map.getChildAt(0), popup = map.getChildAt(1);
		assertAt(22.639, 113.811, pointOf(marker));
		assertAt(22.639, 113.811, map.getMapCenter());
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Truck 01", text(popup, R.id.popcarstatus_name));
		assertEquals(TRUCK_TIME, text(popup, R.id.popcarstatus_time));
		assertEquals("Speed: 48km/h", text(popup, R.id.popcarstatus_speed));
		assertEquals("ACC: On", text(popup, R.id.maploc_popcarstatus_acc));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.maploc_popcarstatus_acc).getVisibility());
		// The second overlay's "graphics" list holds the lines drawn; the same list object is
		// checked after the next point, so it has to be filled in place.
		Object lines = ReflectionHelpers.getField(map.getOverlays().get(1), "graphics");
		assertTrue("one point, no line yet", ((List<?>) lines).isEmpty());

		// the next point: the car moves, its line runs from the previous point, ACC 0 is not shown
		broadcastPoint("2026-12-12 14:30:00", "22.532", "114.118", "35", 0);
		Host.waitFor(10000, () -> "Luohu Station".equals(text(tracking, R.id.trackingLocationAddress))
				&& "35".equals(cached("Tracking", "speed", 101)));
		assertAt(22.532, 114.118, pointOf(marker));
		assertAt(22.532, 114.118, map.getMapCenter());
		assertEquals("2026-12-12 14:30:00", text(popup, R.id.popcarstatus_time));
		assertEquals("Speed: 35km/h", text(popup, R.id.popcarstatus_speed));
		assertEquals(View.GONE, popup.findViewById(R.id.maploc_popcarstatus_acc).getVisibility());
		assertEquals(1, ((List<?>) lines).size());
		// The single line has two ends: the new point first, then the previous one.
		Object line = ReflectionHelpers.getField(((List<?>) lines).get(0), "geometry");
		GeoPoint[] ends = ReflectionHelpers.getField(line, "points");
		assertEquals(2, ends.length);
		assertAt(22.532, 114.118, ends[0]);
		assertAt(22.639, 113.811, ends[1]);
		// Still one stored row: each point overwrites the device's row.
		assertEquals("1", cached("Tracking", "count(*)", 101));
	}

	@Test
	public void trackingFetchesAgainEveryRefreshTicks() throws Exception {
		trackingShowingTruck();
		// The tracking service is the only one this test ran, so it is at index 0.
		ServiceController<? extends Service> service = services.get(0);
		// Counting the broadcasts already sent lets the wait detect the first new one and read it
		// at index sent.
		int sent = shadowOf(app).getBroadcastIntents().size();
		// the service's timer is at tick 9: its next tick fetches again
		ReflectionHelpers.setField(service.get(), "locCount", appData.getRefreshTime() - 1);
		// The existing comment gives 10 one-second ticks per fetch, so a new broadcast within 5 s
		// comes from the tick set up above, not from a full cycle.
		Host.waitFor(5000, () -> shadowOf(app).getBroadcastIntents().size() > sent);
		Intent second = shadowOf(app).getBroadcastIntents().get(sent);
		assertEquals(TRACKING, second.getAction());
		assertEquals(0, second.getIntExtra("state", -1));
		// The server's newest point is unchanged, so the second fetch carries the same time.
		assertEquals(TRUCK_TIME, ((TrackingModel) second.getSerializableExtra("TrackingMod")).deviceUtcDate);
	}

	@Test
	public void myLocationShowsThePhoneAndCarLocationGoesBack() throws Exception {
		TrackingActivity tracking = trackingShowingTruck();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5333);
		fix.setLongitude(114.055);
		fix.setTime(System.currentTimeMillis());
		// The shadow location manager is given an enabled GPS provider and a last known fix for
		// the my-location button to read.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MapView map = tracking.findViewById(R.id.trackingMapview_baidu);
		// The overlays are copied before switching views, to compare them after switching back.
		List<Overlay> carLayers = new ArrayList<>(map.getOverlays());
		View popup = map.getChildAt(1);

		tracking.findViewById(R.id.tracking_getMyLocation).performClick();
		assertAt(22.5333, 114.055, map.getMapCenter());
		// My location leaves a MyLocationOverlay as the only overlay and detaches the car's popup
		// from the map.
		assertEquals(1, map.getOverlays().size());
		assertTrue(map.getOverlays().get(0) instanceof MyLocationOverlay);
		assertNull("the car's popup is taken off", popup.getParent());
		// the car's points are not followed meanwhile
		broadcastPoint("2026-12-12 14:30:00", "22.532", "114.118", "35", 0);
		// Idling delivers the broadcast; the centre stays on the phone's fix.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertAt(22.5333, 114.055, map.getMapCenter());

		tracking.findViewById(R.id.tracking_getCarLocation).performClick();
		assertAt(22.639, 113.811, map.getMapCenter());
		// Car location puts back the same overlays in the same order (assertEquals compares the
		// lists element by element) and reattaches the popup.
		assertEquals(carLayers, map.getOverlays());
		assertSame(map, popup.getParent());
		broadcastPoint("2026-12-12 14:30:00", "22.532", "114.118", "35", 0);
		// Once back on the car, new points move the map again.
		Host.waitFor(10000, () -> "Luohu Station".equals(text(tracking, R.id.trackingLocationAddress)));
		assertAt(22.532, 114.118, map.getMapCenter());
	}

	@Test
	public void noPointShowsTheStateAndStopsTheService() throws Exception {
		// Device 103 has no point on the server: the screen toasts the state_2001 text and the
		// service is stopped.
		NowLocationActivity now = nowLocation(103, "Van 01");
		runService(NOW);
		Host.waitFor(10000, () -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.state_2001), ShadowToast.getTextOfLatestToast());
		assertEquals(NOW, shadowOf(app).getNextStoppedService().getAction());
		MapView map = now.findViewById(R.id.nowLocationMapview_baidu);
		assertEquals(View.GONE, map.getChildAt(1).getVisibility());
		// With no point, the popup stays hidden and no address is shown.
		assertEquals("", text(now, R.id.nowLocationAddress));

		ShadowToast.reset();
		// Built without the tab host, the tracking screen uses device 103, still chosen in
		// AppData, and reacts the same way.
		TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		runService(TRACKING);
		Host.waitFor(10000, () -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.state_2001), ShadowToast.getTextOfLatestToast());
		assertEquals(TRACKING, shadowOf(app).getNextStoppedService().getAction());
		MapView trackingMap = tracking.findViewById(R.id.trackingMapview_baidu);
		assertEquals(View.GONE, trackingMap.getChildAt(1).getVisibility());
		assertNull("nothing stored", cached("Tracking", "id", 103));
	}

	@Test
	public void deviceDetailIsFetchedOnceCachedAndRefreshed() throws Exception {
		NowLocationActivity now = nowLocation(101, "Truck 01");
		MapView map = now.findViewById(R.id.nowLocationMapview_baidu);
		View detailButton = map.getChildAt(1).findViewById(R.id.maploc_popcarstatus_btn);
		detailButton.performClick();
		DeviceDetailActivity detail = startedActivity(DeviceDetailActivity.class).setup().get();
		Host.waitFor(10000, () -> text(detail, R.id.devicedetail_devicename_content).length() > 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Truck 01", text(detail, R.id.devicedetail_devicename_content));
		assertEquals("358899050000101", text(detail, R.id.devicedetail_deviceimei_content));
		assertEquals("2027-07-01 00:00:00", text(detail, R.id.devicedetail_validity_content));
		assertEquals("\u7ca4B12345", text(detail, R.id.devicedetail_carnumber_content));
		assertEquals("GT06", text(detail, R.id.devicedetail_devicetype_content));
		assertEquals("13500000101", text(detail, R.id.devicedetail_devicephone_content));
		assertEquals("Demo Fleet", text(detail, R.id.devicedetail_username_content));
		assertEquals("13800138000", text(detail, R.id.devicedetail_cellphone_content));
		assertEquals("Truck 01", cached("DeviceDetail", "name", 101));

		// a later open reads the cache, without asking the server
		sql("UPDATE DeviceDetail SET name = 'Cached name' WHERE id = 101");
		// With the server stopped, any request would fail, so a screen that still fills in must
		// have read the cache.
		server.stop();
		// Resetting the dialog shadow makes a null latest dialog below mean no download dialog was
		// opened.
		ShadowDialog.reset();
		detailButton.performClick();
		DeviceDetailActivity again = startedActivity(DeviceDetailActivity.class).setup().get();
		assertEquals("Cached name", text(again, R.id.devicedetail_devicename_content));
		assertEquals("13800138000", text(again, R.id.devicedetail_cellphone_content));
		assertNull("no download", ShadowDialog.getLatestDialog());

		// refresh fetches again and updates the cached row
		server = stub.webservice.GpsServer.start(0);
		appData.setHost("127.0.0.1:" + server.getPort());
		again.findViewById(R.id.main_title_button_right).performClick();
		Host.waitFor(10000, () -> "Truck 01".equals(text(again, R.id.devicedetail_devicename_content)));
		assertEquals("Truck 01", cached("DeviceDetail", "name", 101));
		// each later refresh downloads too, past the pool's five threads
		Dialog downloading = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 5; i++) {
			again.findViewById(R.id.main_title_button_right).performClick();
			// The same dialog object must show again on each refresh and close when that download
			// ends.
			assertTrue(downloading.isShowing());
			Host.waitFor(10000, () -> !downloading.isShowing());
		}
	}

	@Test
	public void commandsListTheirFiveRowsWithIcons() {
		deviceChosen(101, "Truck 01");
		TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		ImageView orders = tracking.findViewById(R.id.main_title_button_right);
		// The right title button is hidden on the tracking screen, yet performClick still fires
		// its listener and opens the command list.
		assertEquals(View.GONE, orders.getVisibility());
		orders.performClick();
		NewDeviceActivity commands = startedActivity(NewDeviceActivity.class).setup().get();
		ListView list = commands.findViewById(R.id.checkingListView);
		String[] names = { "Locate", "Call back", "SOS number", "Family number", "Report interval" };
		int[] icons = { R.drawable.location_btn, R.drawable.call_btn, R.drawable.sos_btn, R.drawable.family_btn,
				R.drawable.report_btn };
		assertEquals(5, list.getAdapter().getCount());
		// Row i must carry names[i] and icons[i], so the five commands are checked in order.
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row, R.id.nameTxt));
			ImageView icon = row.findViewById(R.id.itemImage);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}
}
