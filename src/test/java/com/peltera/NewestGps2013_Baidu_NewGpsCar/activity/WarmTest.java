/*
 * Checks the main screen's alarm tab: row texts, paging with a footer row, refresh, a failing
 * page, an alarm's place on a map, and push broadcasts. The push tests cover the tone service and
 * the device alarm list that a pushed alarm opens. alarmTab turns on touch mode, logs in, opens
 * tab 2 and waits for ten alarm rows plus the footer. The text helpers ask the adapter for a
 * freshly built view, so rows off screen can be read too. openAlarm clicks a row and builds the
 * WarmLocationActivity it started, and marks reads the items of that map's first overlay.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.host.Host;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.service.NoticeVoiceService;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class WarmTest extends AppTestBase {
	/**
	 * Set by alarmTab, or by the push test for the alarm screen it opens.
	 */
	private ListView list;

	/** The demo account's main screen on its alarm tab, once the first page is shown. */
	private WarmActivity alarmTab() throws Exception {
		// a finger on the screen, as on a device: the list keeps its place when rows come in
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		loggedInAsDemo();
		MainTabhostActivity main = Robolectric.buildActivity(MainTabhostActivity.class).setup().get();
		main.getTabHost().setCurrentTab(2);
		WarmActivity warm = (WarmActivity) main.getCurrentActivity();
		list = warm.findViewById(R.id.warmList_ListView);
		// 11 is one page of ten alarms plus the footer row.
		Host.waitFor(10000, () -> list.getCount() == 11);
		return warm;
	}

	/** Row (or footer) at a position, as the list draws it. */
	private String text(int position, int id) {
		// With a null convertView the adapter inflates a new view, so any position can be read
		// whether it is visible or not.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private String footer() {
		// The last adapter position is the footer, whose text says whether more pages can be
		// loaded.
		return text(list.getCount() - 1, R.id.loading_textView);
	}

	private boolean placeShown(int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.warmList_geoName).getVisibility() == View.VISIBLE;
	}

	private WarmLocationActivity openAlarm(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return startedActivity(WarmLocationActivity.class).setup().get();
	}

	private List<OverlayItem> marks(WarmLocationActivity location) {
		MapView mapView = location.findViewById(R.id.warmLocation_MapView_baidu);
		// The overlay's private "items" list holds the placed marks.
		return ReflectionHelpers.getField(mapView.getOverlays().get(0), "items");
	}

	@Test
	public void alarmTabListsAlarmsAndOpensTheirPlace() throws Exception {
		alarmTab();
		assertEquals("Device: Truck 01", text(0, R.id.warmList_deviceName));
		assertEquals("Model: GT06", text(0, R.id.warmList_deviceModel));
		assertEquals("Alarm: " + app.getString(R.string.warm_status_27), text(0, R.id.warmList_notificationType));
		assertEquals("Device time: 2026-12-12 14:10:05", text(0, R.id.warmList_deviceDate));
		assertEquals("Server time: 2026-12-12 14:10:08", text(0, R.id.warmList_createDate));
		// Rows 0 and 2 keep their place line hidden.
		assertFalse(placeShown(0));
		assertFalse(placeShown(2));
		// alarm 30 (type 2) shows its place line
		assertEquals("Alarm: " + app.getString(R.string.warm_status_2), text(8, R.id.warmList_notificationType));
		assertTrue(placeShown(8));
		assertEquals("Fence: Futian CBD", text(8, R.id.warmList_geoName));
		// While more pages may exist, the footer offers more.
		assertEquals(app.getString(R.string.list_more), footer());

		// leaving the place while it loads takes its loading dialog with it
		list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
		ActivityController<WarmLocationActivity> left = startedActivity(WarmLocationActivity.class).setup();
		// The latest dialog is the loading dialog shown while setup fetches the place; destroying
		// the screen must dismiss it.
		Dialog loading = ShadowDialog.getLatestDialog();
		left.pause().stop().destroy();
		assertFalse(loading.isShowing());

		WarmLocationActivity location = openAlarm(8);
		TextView address = location.findViewById(R.id.warmLocationAddress);
		// The address arrives after a fetch, so the test polls for it.
		Host.waitFor(10000, () -> "Futian CBD".equals(address.getText().toString()));
		List<OverlayItem> marks = marks(location);
		// A single mark at the alarm's point, drawn with the red marker, with the map centred on
		// it.
		assertEquals(1, marks.size());
		assertEquals(22535000, marks.get(0).getPoint().getLatitudeE6());
		assertEquals(114023000, marks.get(0).getPoint().getLongitudeE6());
		MapView mapView = location.findViewById(R.id.warmLocation_MapView_baidu);
		Drawable marker = ReflectionHelpers.getField(mapView.getOverlays().get(0), "defaultMarker");
		assertEquals(R.drawable.iconmarka_red, shadowOf(marker).getCreatedFromResId());
		GeoPoint centre = mapView.getMapCenter();
		assertEquals(22535000, centre.getLatitudeE6());
		assertEquals(114023000, centre.getLongitudeE6());
	}

	@Test
	public void pagingReachesTheLastPageAndRefreshStartsOver() throws Exception {
		WarmActivity warm = alarmTab();
		// Selecting the footer asks for the next page. The row counts go 20, then 30, then 36,
		// each with the footer added, and the six-row last page is short, so paging ends there.
		for (int rows : new int[] {20, 30, 36}) {
			list.setSelection(list.getCount() - 1);
			Host.waitFor(10000, () -> list.getCount() == rows + 1);
		}
		assertEquals(app.getString(R.string.list_nomoredata), footer());
		assertEquals("Device: Truck 01", text(35, R.id.warmList_deviceName));
		assertEquals("Alarm: " + app.getString(R.string.warm_status_11), text(35, R.id.warmList_notificationType));
		// alarm 24 (type 1) on page 2 shows its place line
		assertEquals("Alarm: " + app.getString(R.string.warm_status_1), text(12, R.id.warmList_notificationType));
		assertTrue(placeShown(12));
		// at the end after a short page nothing more is asked for
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals(app.getString(R.string.list_nomoredata), footer());

		// The title bar's right button refreshes and the list goes back to page 1 alone.
		warm.findViewById(R.id.main_title_button_right).performClick();
		Host.waitFor(10000, () -> list.getCount() == 11 && footer().equals(app.getString(R.string.list_more)));
		assertEquals("Device time: 2026-12-12 14:10:05", text(0, R.id.warmList_deviceDate));
	}

	@Test
	public void aPageOvertakenByRefreshOrFailingAddsNoRows() throws Exception {
		WarmActivity warm = alarmTab();
		// refresh while page 2 is on its way: the list starts over with page 1 alone
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		warm.findViewById(R.id.main_title_button_right).performClick();
		Host.waitFor(10000, () -> footer().equals(app.getString(R.string.list_more)));
		// The sleep and idle give a late page 2 time to arrive. A count of 11 afterwards shows
		// that the page was dropped rather than appended.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, list.getCount());
		assertEquals("Device time: 2026-12-12 14:10:05", text(0, R.id.warmList_deviceDate));

		// a page that fails adds nothing and ends the paging
		server.stop();
		list.setSelection(list.getCount() - 1);
		Host.waitFor(10000, () -> footer().equals(app.getString(R.string.list_nomoredata)));
		assertEquals(11, list.getCount());
	}

	@Test
	public void alarmWithoutPositionShowsNoMarker() throws Exception {
		alarmTab();
		// alarm 38 lies at -1,-1 and alarm 29 at 0,0
		for (int position : new int[] {1, 9}) {
			// Reset on each pass so waitFor sees this alarm's toast, not the previous one.
			ShadowToast.reset();
			WarmLocationActivity location = openAlarm(position);
			Host.waitFor(10000, () -> ShadowToast.getLatestToast() != null);
			assertEquals(app.getString(R.string.warmlocation_nolocation), ShadowToast.getTextOfLatestToast());
			assertTrue(marks(location).isEmpty());
			// With no usable position there is no mark and the address stays empty.
			assertEquals("", ((TextView) location.findViewById(R.id.warmLocationAddress)).getText().toString());
		}
	}

	@Test
	public void pushPlaysToneAndOpenedAlarmShowsTheDevicesAlarms() throws Exception {
		loggedInAsDemo();
		// Registers the tone's resource with a 1000 ms duration so the shadow player can prepare
		// and play it. The 2 s idle below then runs past its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ring_warm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "Van 02"));
		shadowOf(Looper.getMainLooper()).idle();
		// Resolves the started service from the manifest and runs its create and startCommand.
		ServiceController<?> tone = Host.runNextStartedService();
		assertTrue(tone.get() instanceof NoticeVoiceService);
		MediaPlayer player = ReflectionHelpers.getField(tone.get(), "player");
		assertEquals(R.raw.ring_warm, shadowOf(player).getSourceResId());
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After the tone finished once, the service stopped itself.
		assertTrue("played once", shadowOf(tone.get()).isStoppedBySelf());
		tone.destroy();
		// Receiving a push alone opens no screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Opening a type 2 push for device 104 selects that device and opens its alarms.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"messagetype\":2,\"deviceid\":104}")
				.putExtra(JPushInterface.EXTRA_MSG_ID, "7"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("opening starts no tone", shadowOf(app).getNextStartedService());
		// Opening the push sends a stop for the tone service by its action, while starting none.
		assertEquals("it stops the tone", "com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.NoticeVoiceService",
				shadowOf(app).getNextStoppedService().getAction());
		assertEquals(104, appData.getDeviceID());
		ActivityController<WarmActivity> controller = startedActivity(WarmActivity.class);
		// The alarm screen is started with Type 1, the device's own list.
		assertEquals(1, controller.getIntent().getIntExtra("Type", 0));
		WarmActivity warm = controller.setup().get();
		list = warm.findViewById(R.id.warmList_ListView);
		// Two rows plus the footer; the single short page ends paging at once.
		Host.waitFor(10000, () -> list.getCount() == 3);
		assertEquals("Device: Van 02", text(0, R.id.warmList_deviceName));
		assertEquals("Device: Van 02", text(1, R.id.warmList_deviceName));
		assertEquals(app.getString(R.string.list_nomoredata), footer());
		View back = warm.findViewById(R.id.main_title_button_left);
		// Opened this way, the screen shows a back button that finishes it.
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(warm.isFinishing());
	}
}
