/*
 * Exercises the tracking history screens. DeviceHistoryTimePickerActivity writes a start and end
 * time into appData, and DevicesHistoryActivity fetches the points in that range and plays them on
 * a map. Playback is driven by a timer service started with the TICK action: timer waits for that
 * start and runs the service through Host, and ticks counts the TICK broadcasts. Each played point
 * moves the car marker, the map centre and the location texts, and adds one line back to the
 * previous point, read from overlay 1 with ReflectionHelpers. Every test that runs the timer
 * destroys it in a finally block.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.host.Host;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HistoryTest extends AppTestBase {
	/**
	 * The same action names the timer service's start and stop intents and the broadcasts counted
	 * per tick.
	 */
	private static final String TICK = "com.peltera.NewGps2013_android_Baidu_OBD_NewGpsCar.service.action.DeviceHistory";

	/** The history tab of the chosen device's screens. */
	private DeviceHistoryTimePickerActivity picker() {
		TrackingTabhostActivity tabs = Robolectric.buildActivity(TrackingTabhostActivity.class).setup().get();
		tabs.getTabHost().setCurrentTab(1);
		// Services started while the tabs come up are cleared, so timer later finds the history
		// timer as the next started service.
		shadowOf(app).clearStartedServices();
		return (DeviceHistoryTimePickerActivity) tabs.getCurrentActivity();
	}

	/** Opens the date/time dialog of a custom-range field and returns it. */
	private AlertDialog dialog(Activity picker, int field) {
		picker.findViewById(field).performClick();
		// Each field opens its own AlertDialog, which is the latest dialog right after the click.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void pick(Activity picker, int field, int y, int m, int d, int h, int min) {
		AlertDialog dialog = dialog(picker, field);
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(y, m - 1, d);
		TimePicker time = dialog.findViewById(R.id.time_picker);
		time.setCurrentHour(h);
		time.setCurrentMinute(min);
		// The positive button writes the picked time into the field. Idling the main looper runs
		// that handling before the next dialog is opened.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String time(Activity history) {
		return text(history, R.id.deviceHistoryLocationTime);
	}

	/** The history screen for a range stored as the picker stores it. */
	private DevicesHistoryActivity history(int device, String start, String end) {
		deviceChosen(device, "Device " + device);
		// Setting appData directly skips the picker, so the strings must follow its formats, such
		// as 2026-12-10 9:00.
		appData.setStartTime(start);
		appData.setEndTime(end);
		return Robolectric.buildActivity(DevicesHistoryActivity.class).setup().get();
	}

	/** Waits for the fetch to start the timer service, then runs it. */
	private ServiceController<? extends Service> timer() throws Exception {
		// The timer starts only after the fetch has returned points, so this waits for a started
		// service and checks that it is the TICK one before running it.
		Host.waitFor(10000, () -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(TICK, shadowOf(app).peekNextStartedService().getAction());
		ServiceController<? extends Service> timer = Host.runNextStartedService();
		// Clearing here lets a later call of timer wait for the next start, as after stop and
		// play.
		shadowOf(app).clearStartedServices();
		return timer;
	}

	private int ticks() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Counts every TICK broadcast sent so far; the pause check compares counts taken
			// before and after.
			n += TICK.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	private static List<?> lines(MapView map) {
		// Overlay 1 keeps the trace lines in its private graphics list, which stays empty until
		// two points have been played.
		return ReflectionHelpers.getField(map.getOverlays().get(1), "graphics");
	}

	private static GeoPoint[] line(MapView map, int index) {
		// Each line's geometry has two points: index 0 is the newer point and index 1 the one
		// played before it.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(lines(map).get(index), "geometry"), "points");
	}

	/** Where the car marker (the map's child view) stands; null until a point is played. */
	private static GeoPoint marker(MapView map) {
		// The car marker is the map's first child view, placed by the point in its MapView layout
		// params.
		return ((MapView.LayoutParams) map.getChildAt(0).getLayoutParams()).point;
	}

	private static void assertPoint(double lat, double lng, GeoPoint p) {
		// Expected degrees are multiplied by 1E6 and cast to int, which drops any fraction, to
		// compare with GeoPoint's E6 integers.
		assertEquals((int) (lat * 1E6), p.getLatitudeE6());
		assertEquals((int) (lng * 1E6), p.getLongitudeE6());
	}

	@Test
	public void customRangeIsFetchedAndPlayedTickByTick() throws Exception {
		deviceChosen(101, "Truck 01");
		DeviceHistoryTimePickerActivity picker = picker();
		// Choosing a custom range makes the start and end fields visible; until then they stay
		// hidden.
		picker.findViewById(R.id.deviceHistoryTimePicker_SelfDefined).performClick();
		pick(picker, R.id.deviceHistoryTimePicker_StartTime, 2026, 12, 12, 8, 0);
		pick(picker, R.id.deviceHistoryTimePicker_EndTime, 2026, 12, 12, 9, 5);
		picker.findViewById(R.id.deviceHistoryTimePicker_TimeConfirm).performClick();
		// Custom picks are stored as the date, two spaces, then hour and minute without padding,
		// so 9 and 5 become 9:5. The preset ranges use one space and padded minutes, as in 0:00.
		assertEquals("2026-12-12  8:0", appData.getStartTime());
		assertEquals("2026-12-12  9:5", appData.getEndTime());

		ActivityController<DevicesHistoryActivity> screen = startedActivity(DevicesHistoryActivity.class).setup();
		DevicesHistoryActivity history = screen.get();
		assertEquals(View.VISIBLE, history.findViewById(R.id.maplayout).getVisibility());
		assertEquals("Truck 01", text(history, R.id.main_title_textview_center));
		MapView map = history.findViewById(R.id.deviceHistoryMapview_baidu);
		ServiceController<? extends Service> timer = timer();
		try {
			// local time (8:00) of the 00:10 UTC trip
			Host.waitFor(5000, () -> !time(history).isEmpty());
			assertEquals("2026-12-12 08:10:00", time(history));
			assertEquals("Lat: 22.5333", text(history, R.id.deviceHistoryLat));
			assertEquals("Lon: 114.055", text(history, R.id.deviceHistoryLon));
			assertEquals("Speed: 42km/h", text(history, R.id.deviceHistorySpeed));
			// The first point moves both the car marker and the map centre to it.
			assertPoint(22.5333, 114.055, marker(map));
			assertPoint(22.5333, 114.055, map.getMapCenter());
			assertTrue("no line from a single point", lines(map).isEmpty());

			// The next tick plays the second point, three minutes later.
			Host.waitFor(5000, () -> time(history).equals("2026-12-12 08:13:00"));
			assertEquals("Lat: 22.533975", text(history, R.id.deviceHistoryLat));
			assertEquals("Lon: 114.0345", text(history, R.id.deviceHistoryLon));
			assertPoint(22.533975, 114.0345, marker(map));
			assertEquals(1, lines(map).size());
			// The only line so far runs from the new point, at index 0, back to the first one.
			assertPoint(22.533975, 114.0345, line(map, 0)[0]);
			assertPoint(22.5333, 114.055, line(map, 0)[1]);

			// While paused the timer keeps broadcasting. Two more TICK broadcasts with the time
			// unchanged show that ticks are ignored, not that the timer stopped.
			history.findViewById(R.id.hisPause).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			int sent = ticks();
			Host.waitFor(5000, () -> ticks() >= sent + 2);
			assertEquals("paused: ticks are not played", "2026-12-12 08:13:00", time(history));

			history.findViewById(R.id.hisPlay).performClick();
			// Play resumes on the next tick with the point right after 08:13, skipping none.
			Host.waitFor(5000, () -> !time(history).equals("2026-12-12 08:13:00"));
			assertEquals("play goes on with the next point", "2026-12-12 08:16:00", time(history));

			// paused, then the screen is left: the timer stops all the same
			history.findViewById(R.id.hisPause).performClick();
			// earlier stops (the live position tab's service) are passed over
			while (shadowOf(app).getNextStoppedService() != null) {
			}
			screen.pause();
			// The first stop left after draining is the one that pausing the screen caused.
			assertEquals(TICK, shadowOf(app).getNextStoppedService().getAction());
		} finally {
			// Destroying the controller ends the timer service even when an assertion above fails.
			timer.destroy();
		}
	}

	@Test
	public void rangeModes() throws Exception {
		deviceChosen(106, "Car 06");
		DeviceHistoryTimePickerActivity picker = picker();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		String today = day.format(c.getTime());
		// The calendar moves back one day for yesterday and two more for threeDaysAgo. On the
		// 15th, the last-three-days range runs from the 12th 0:00 to the 14th 23:59, leaving today
		// out.
		c.add(Calendar.DATE, -1);
		String yesterday = day.format(c.getTime());
		c.add(Calendar.DATE, -2);
		String threeDaysAgo = day.format(c.getTime());

		// today is the default choice
		assertEquals(View.GONE, picker.findViewById(R.id.deviceHistoryTimePicker_StartTime).getVisibility());
		// Today's range covers the whole day, from 0:00 to 23:59.
		picker.findViewById(R.id.deviceHistoryTimePicker_TimeConfirm).performClick();
		assertEquals(today + " 0:00", appData.getStartTime());
		assertEquals(today + " 23:59", appData.getEndTime());
		startedActivity(DevicesHistoryActivity.class);

		picker.findViewById(R.id.deviceHistoryTimePicker_LastThreeDay).performClick();
		picker.findViewById(R.id.deviceHistoryTimePicker_TimeConfirm).performClick();
		assertEquals(threeDaysAgo + " 0:00", appData.getStartTime());
		assertEquals(yesterday + " 23:59", appData.getEndTime());
		startedActivity(DevicesHistoryActivity.class);

		picker.findViewById(R.id.deviceHistoryTimePicker_SelfDefined).performClick();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.deviceHistoryTimePicker_StartTime).getVisibility());
		assertEquals(View.VISIBLE, picker.findViewById(R.id.deviceHistoryTimePicker_EndTime).getVisibility());
		AlertDialog start = dialog(picker, R.id.deviceHistoryTimePicker_StartTime);
		assertEquals(app.getString(R.string.date_start), shadowOf(start).getTitle().toString());
		// Cancel closes the dialog and leaves the start field empty.
		start.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(start.isShowing());
		assertEquals("cancel writes nothing", "", text(picker, R.id.deviceHistoryTimePicker_StartTime));
		pick(picker, R.id.deviceHistoryTimePicker_StartTime, 2026, 12, 1, 0, 0);
		AlertDialog end = dialog(picker, R.id.deviceHistoryTimePicker_EndTime);
		assertEquals(app.getString(R.string.date_end), shadowOf(end).getTitle().toString());
		pick(picker, R.id.deviceHistoryTimePicker_EndTime, 2026, 12, 1, 9, 5);
		picker.findViewById(R.id.deviceHistoryTimePicker_TimeConfirm).performClick();
		// The custom start of 1 December 0:00 is stored unpadded as 0:0.
		assertEquals("2026-12-01  0:0", appData.getStartTime());
		assertEquals("2026-12-01  9:5", appData.getEndTime());
		startedActivity(DevicesHistoryActivity.class);

		picker.findViewById(R.id.deviceHistoryTimePicker_Today).performClick();
		// Going back to today hides the custom fields again.
		assertEquals(View.GONE, picker.findViewById(R.id.deviceHistoryTimePicker_EndTime).getVisibility());
	}

	@Test
	public void playbackGoesAcrossPagesToTheEnd() throws Exception {
		// 10 Dec 10:00-10:12 and 17:00-17:12 (a full page of ten), then 12 Dec 08:10 and 08:13
		DevicesHistoryActivity history = history(101, "2026-12-10 9:00", "2026-12-12 8:13");
		MapView map = history.findViewById(R.id.deviceHistoryMapview_baidu);
		ServiceController<? extends Service> timer = timer();
		try {
			// The first toast is the end-of-playback one, shown after the last point has been
			// played.
			Host.waitFor(15000, () -> ShadowToast.getLatestToast() != null);
			assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
			// Reaching the end stops the TICK service by itself, with no pause or stop pressed.
			assertEquals(TICK, shadowOf(app).getNextStoppedService().getAction());
			assertEquals("2026-12-12 08:13:00", time(history));
			// the trace: one line from each point to the next, in the order played
			double[] path = {22.5333, 114.055, 22.534975, 114.0295, 22.53665, 114.004, 22.538325, 113.9785, 22.54, 113.953,
					22.54, 113.953, 22.538325, 113.9785, 22.53665, 114.004, 22.534975, 114.0295, 22.5333, 114.055,
					22.5333, 114.055, 22.533975, 114.0345};
			// The path holds 24 values, so 12 points are played and give 11 lines. Repeated points
			// still get a line, such as 22.54, 113.953 ending one trip and starting the next.
			assertEquals(path.length / 2 - 1, lines(map).size());
			for (int i = 0; i < lines(map).size(); i++) {
				// Line i runs from point i + 1, at its index 0, back to point i, at its index 1.
				assertPoint(path[2 * i], path[2 * i + 1], line(map, i)[1]);
				assertPoint(path[2 * i + 2], path[2 * i + 3], line(map, i)[0]);
			}
		} finally {
			timer.destroy();
		}
	}

	@Test
	public void playAfterStopStartsOver() throws Exception {
		DevicesHistoryActivity history = history(101, "2026-12-12 8:00", "2026-12-12 9:05");
		MapView map = history.findViewById(R.id.deviceHistoryMapview_baidu);
		ServiceController<? extends Service> timer = timer();
		try {
			// Playback is left to reach the third point, 08:16, before stop is pressed.
			Host.waitFor(5000, () -> time(history).equals("2026-12-12 08:16:00"));
			history.findViewById(R.id.hisStop).performClick();
			assertEquals(TICK, shadowOf(app).getNextStoppedService().getAction());
		} finally {
			timer.destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		history.findViewById(R.id.hisPlay).performClick();
		// Play after stop clears the old trace at once, before any new point is played.
		assertTrue("the trace is cleared", lines(map).isEmpty());
		// Only one receiver is registered for TICK after restarting, so no tick is handled twice.
		assertEquals("each tick is heard once", 1, shadowOf(app).getReceiversForIntent(new Intent(TICK)).size());
		// Play starts a new timer service, which is run the same way as the first.
		timer = timer();
		try {
			Host.waitFor(10000, () -> !lines(map).isEmpty());
			// The first line again joins the range's first two points, so playback began from the
			// start, not from 08:16.
			assertPoint(22.5333, 114.055, line(map, 0)[1]);
			assertPoint(22.533975, 114.0345, line(map, 0)[0]);
		} finally {
			timer.destroy();
		}
	}

	@Test
	public void emptyRangePlaysNothingAndErrorStateCloses() throws Exception {
		DevicesHistoryActivity history = history(101, "2026-12-03 0:00", "2026-12-03 23:59");
		// Taken right after building, this is the fetch's loading dialog; the range of 2026-12-03
		// holds no points.
		Dialog loading = ShadowDialog.getLatestDialog();
		Host.waitFor(10000, () -> !loading.isShowing());
		// With no points, no timer is started and the screen stays open with an empty time.
		assertNull("no timer for no points", shadowOf(app).getNextStartedService());
		assertFalse(history.isFinishing());
		assertEquals("", time(history));

		// Device 999 gets the state_2001 reply, and unlike the empty range, this closes the screen
		// without starting a timer.
		DevicesHistoryActivity unknown = history(999, "2026-12-12 0:00", "2026-12-12 23:59");
		Host.waitFor(10000, unknown::isFinishing);
		assertEquals(app.getString(R.string.state_2001), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
