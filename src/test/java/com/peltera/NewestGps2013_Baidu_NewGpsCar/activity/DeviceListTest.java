/*
 * Drives the home tab and search screens the way a user would, against the server AppTestBase
 * starts, and reads back what their adapters draw. Each test first sets the login state in
 * AppData. homeTab then builds MainTabhostActivity, and waitForFetch blocks until the downloading
 * dialog closes and the all label shows the expected count, so assertions only run once a fetch
 * has landed. rows and results flatten the adapters into "name|plate|status" strings so a whole
 * list is compared in one assertion, and tap repeats a user's click, group expansion included.
 * Some tests edit the local database directly to show which source a screen reads from.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.host.Host;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home tab: MainTabhostActivity's first tab, DeviceStatusTabhostActivity with its three HomeActivity tabs. */
public class DeviceListTest extends AppTestBase {

	/** Opens the main screen as the login leaves it and waits until the all tab shows the fetched list. */
	private DeviceStatusTabhostActivity homeTab(String allLabel) throws Exception {
		// setup() runs create, start and resume, so the tab host makes its first tab current and
		// that tab starts the fetch; the cast below relies on the home tab being current at this
		// point.
		MainTabhostActivity main = Robolectric.buildActivity(MainTabhostActivity.class).setup().get();
		DeviceStatusTabhostActivity tabs = (DeviceStatusTabhostActivity) main.getCurrentActivity();
		waitForFetch(tabs, allLabel);
		return tabs;
	}

	/** Waits until the downloading dialog the fetch shows is gone and the all label reads allLabel. */
	private void waitForFetch(DeviceStatusTabhostActivity tabs, String allLabel) throws Exception {
		// Idling the main looper first lets the fetch post its progress dialog, so getLatestDialog
		// returns that dialog and not an older one or null; the message check confirms it is the
		// downloading dialog before waiting on it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog downloading = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.app_dialog_downloading), shadowOf((ProgressDialog) downloading).getMessage().toString());
		// Both conditions are needed: the dialog can close before the label is redrawn, and after
		// a refresh the old label may already read the expected count while the new fetch is still
		// running.
		Host.waitFor(10000, () -> !downloading.isShowing() && label(tabs, 0).equals(allLabel));
	}

	/**
	 * Reads the label of tab index tab (0 all, 1 online, 2 offline in these tests) from the
	 * statustabText view inside that tab's indicator.
	 */
	private static String label(DeviceStatusTabhostActivity tabs, int tab) {
		return ((TextView) tabs.getTabHost().getTabWidget().getChildTabViewAt(tab).findViewById(R.id.statustabText)).getText().toString();
	}

	private static ExpandableListView list(DeviceStatusTabhostActivity tabs) {
		// Looks the list up in whichever HomeActivity tab is current, so callers switch tabs first
		// to read another tab's list.
		return (ExpandableListView) tabs.getCurrentActivity().findViewById(R.id.deviceExList);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(View row, int id) {
		// Returns the resource id the shadow records for the ImageView's drawable, so icons can be
		// compared with R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The list as the adapter draws it: each group's title, then "name|plate|status" of its devices. */
	private static List<String> rows(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Group views are built with the list's real expanded state because the group icon
			// differs between open and closed groups.
			out.add(text(a.getGroupView(g, list.isGroupExpanded(g), null, list), R.id.group_Name));
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Child views come straight from the adapter, so devices of collapsed groups are
				// listed too and the output does not depend on which groups are open.
				View row = a.getChildView(g, c, false, null, list);
				out.add(text(row, R.id.deviceStatus_Name) + "|" + text(row, R.id.deviceStatus_Car) + "|" + text(row, R.id.deviceStatus_Status));
			}
		}
		return out;
	}

	/** Taps a device row as the user does (its group is opened first). */
	private static void tap(ExpandableListView list, int group, int child) {
		// Expanding first gives the child a flat position; a child of a collapsed group has no
		// visible row to map the packed position to.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, child);
	}

	@Test
	public void homeTabListsGroupsWithDevicesAndCounts() throws Exception {
		loggedInAsDemo();
		// Six devices split as four online and two offline, which the labels below must match.
		DeviceStatusTabhostActivity tabs = homeTab("All[6]");
		assertEquals("Online[4]", label(tabs, 1));
		assertEquals("Offline[2]", label(tabs, 2));
		ExpandableListView list = list(tabs);
		// Rows run group by group, each title carrying its device count in brackets; a device
		// without a plate shows the "No plate number" text in this list.
		assertEquals(Arrays.asList("Default group  [2]", "Car 05|粤B56789|Expired", "Car 06|粤B67890|Moving",
				"Trucks  [2]", "Truck 01|粤B12345|Moving", "Truck 02|粤B23456|Parked",
				"Vans  [2]", "Van 01|粤B34567|Parked", "Van 02|No plate number|Offline"), rows(list));

		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertTrue("the first group is opened", list.isGroupExpanded(0));
		// Group 0 is open and shows the up icon, while closed group 1 shows the right icon.
		assertEquals(R.drawable.up_obd, image(a.getGroupView(0, list.isGroupExpanded(0), null, list), R.id.group_Image));
		assertEquals(R.drawable.right_obd, image(a.getGroupView(1, list.isGroupExpanded(1), null, list), R.id.group_Image));
		// the icon follows the device's icon and whether it is online
		assertEquals(R.drawable.offline_23, image(a.getChildView(0, 0, false, null, list), R.id.deviceStatus_Image));
		assertEquals(R.drawable.car_23, image(a.getChildView(0, 1, false, null, list), R.id.deviceStatus_Image));
		assertEquals(R.drawable.car_27, image(a.getChildView(1, 0, false, null, list), R.id.deviceStatus_Image));
		assertEquals(R.drawable.offline_23, image(a.getChildView(2, 1, false, null, list), R.id.deviceStatus_Image));
	}

	@Test
	public void statusTabsListOnlyOnlineOrOfflineDevices() throws Exception {
		loggedInAsDemo();
		DeviceStatusTabhostActivity tabs = homeTab("All[6]");
		// Each status tab keeps every group in place, even an empty one ("Trucks  [0]" on the
		// offline tab), and its bracket counts only that tab's devices.
		tabs.getTabHost().setCurrentTab(1);
		assertEquals(Arrays.asList("Default group  [1]", "Car 06|粤B67890|Moving",
				"Trucks  [2]", "Truck 01|粤B12345|Moving", "Truck 02|粤B23456|Parked",
				"Vans  [1]", "Van 01|粤B34567|Parked"), rows(list(tabs)));
		tabs.getTabHost().setCurrentTab(2);
		assertEquals(Arrays.asList("Default group  [1]", "Car 05|粤B56789|Expired",
				"Trucks  [0]", "Vans  [1]", "Van 02|No plate number|Offline"), rows(list(tabs)));
		assertEquals(Arrays.asList("All[6]", "Online[4]", "Offline[2]"), Arrays.asList(label(tabs, 0), label(tabs, 1), label(tabs, 2)));
	}

	@Test
	public void refreshFetchesAgainAndRedrawsEveryTab() throws Exception {
		loggedInAsDemo();
		DeviceStatusTabhostActivity tabs = homeTab("All[6]");
		// the local copy loses its rows (the tabs redraw from it when shown); only a new fetch brings them back
		SQLiteDatabase db = app.openOrCreateDatabase("NewGps2013_android_Baidu_OBD_data.db", 0, null);
		db.execSQL("DELETE FROM Devices");
		db.close();
		// Switching away and back makes the all tab redraw from the emptied table without
		// fetching, so its counts drop to zero while the groups stay.
		tabs.getTabHost().setCurrentTab(1);
		tabs.getTabHost().setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Default group  [0]", "Trucks  [0]", "Vans  [0]"), rows(list(tabs)));
		assertEquals("All[0]", label(tabs, 0));

		// The right title button refreshes; waitForFetch then expects a new downloading dialog and
		// the count back at six.
		tabs.findViewById(R.id.main_title_button_right).performClick();
		waitForFetch(tabs, "All[6]");
		// Nine rows are three group titles plus six devices; on the online tab seven rows are
		// three titles plus four online devices.
		assertEquals(9, rows(list(tabs)).size());
		assertEquals("groups are replaced, not added again", 3, list(tabs).getExpandableListAdapter().getGroupCount());
		tabs.getTabHost().setCurrentTab(1);
		assertEquals(7, rows(list(tabs)).size());
		assertEquals("Online[4]", label(tabs, 1));
	}

	@Test
	public void closedTabsLeaveNoTitleReceiverBehind() throws Exception {
		loggedInAsDemo();
		Intent title = new Intent("com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHomeTitle");
		ActivityController<DeviceStatusTabhostActivity> tabs = Robolectric.buildActivity(DeviceStatusTabhostActivity.class).setup();
		// The test requires exactly one receiver for the title action after setup and none once
		// the activity is destroyed.
		assertEquals(1, shadowOf(app).getReceiversForIntent(title).size());
		tabs.pause().stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(title).isEmpty());
	}

	@Test
	public void tappingADeviceOpensTrackingUnlessItIsOffline() throws Exception {
		loggedInAsDemo();
		ExpandableListView list = list(homeTab("All[6]"));
		// Group 0 child 0 is Car 05 (Expired) and group 2 child 1 is Van 02 (Offline); either tap
		// shows the no-tracking warning followed by the status text and starts no activity.
		tap(list, 0, 0);
		assertEquals(app.getString(R.string.warming_NoTracking) + "Expired", ShadowToast.getTextOfLatestToast());
		tap(list, 2, 1);
		assertEquals(app.getString(R.string.warming_NoTracking) + "Offline", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).peekNextStartedActivity());

		// Car 06 is online, so the tap stores its id and name in AppData, sets the GT08 value to 1
		// and starts the tracking tabs, whose first tab is the live position screen.
		tap(list, 0, 1);
		assertEquals(106, appData.getDeviceID());
		assertEquals("Car 06", appData.getDeviceName());
		assertEquals(1, appData.getIsGT08());
		TrackingTabhostActivity tracking = startedActivity(TrackingTabhostActivity.class).setup().get();
		assertTrue(tracking.getCurrentActivity() instanceof NowLocationActivity);
	}

	@Test
	public void deviceLoginSeesItsOwnDevice() throws Exception {
		// With login type 1 the device is set directly rather than chosen from a list, and the
		// home tab shows only that device in the default group.
		appData.setLoginType(1);
		appData.setDeviceID(106);
		appData.setDeviceName("Car 06");
		appData.setTimeZone("8:00");
		DeviceStatusTabhostActivity tabs = homeTab("All[1]");
		assertEquals(Arrays.asList("Default group  [1]", "Car 06|粤B67890|Moving"), rows(list(tabs)));
		assertEquals(Arrays.asList("Online[1]", "Offline[0]"), Arrays.asList(label(tabs, 1), label(tabs, 2)));
		tap(list(tabs), 0, 0);
		startedActivity(TrackingTabhostActivity.class);
	}

	@Test
	public void eachAccountSeesOnlyItsOwnDevices() throws Exception {
		loggedInAsDemo();
		homeTab("All[6]");
		// After user 1's list has been fetched and stored, switching the user id and building the
		// screen again must show only user 2's device; search for "0", found in several of user
		// 1's plates, must also return only user 2's device.
		appData.setUserID(2);
		DeviceStatusTabhostActivity tabs = homeTab("All[1]");
		assertEquals(Arrays.asList("Default group  [0]", "Couriers  [1]", "Courier 07|粤B78901|Moving"), rows(list(tabs)));
		assertEquals(Arrays.asList("Online[1]", "Offline[0]"), Arrays.asList(label(tabs, 1), label(tabs, 2)));
		SearchActivity search = search(tabs, "0");
		Host.waitFor(10000, () -> ((ListView) search.findViewById(R.id.searchList_ListView)).getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("Courier 07|粤B78901|Moving"), results(search));
		// the demo account again: its second start fetches anew and still sees only its own
		appData.setUserID(1);
		// Back on user 1, a fresh build fetches again and shows all nine rows, so nothing of user
		// 2's list remains.
		assertEquals(9, rows(list(homeTab("All[6]"))).size());
	}

	/** Opens search from the home tab's title as the given account sees it, and searches for the text. */
	private SearchActivity search(DeviceStatusTabhostActivity tabs, String text) {
		// The left title button on the home tab opens search, and startedActivity checks that
		// SearchActivity was the one started.
		tabs.findViewById(R.id.main_title_button_left).performClick();
		SearchActivity search = startedActivity(SearchActivity.class).setup().get();
		find(search, text);
		return search;
	}

	private static void find(SearchActivity search, String text) {
		((EditText) search.findViewById(R.id.searchEdit)).setText(text);
		// The search image acts as the search button; results for non-blank text arrive later, so
		// callers wait on the adapter count.
		search.findViewById(R.id.searchImage).performClick();
	}

	private static List<String> results(SearchActivity search) throws Exception {
		ListView list = search.findViewById(R.id.searchList_ListView);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are drawn fresh from the adapter using the same three text views as the home
			// list, giving the same "name|plate|status" form.
			View row = list.getAdapter().getView(i, null, list);
			out.add(text(row, R.id.deviceStatus_Name) + "|" + text(row, R.id.deviceStatus_Car) + "|" + text(row, R.id.deviceStatus_Status));
		}
		return out;
	}

	@Test
	public void searchFindsByNameOrPlateAndOpensTracking() throws Exception {
		loggedInAsDemo();
		SearchActivity search = search(homeTab("All[6]"), "Van");
		ListView list = search.findViewById(R.id.searchList_ListView);
		Host.waitFor(10000, () -> list.getAdapter().getCount() > 0);
		// Both vans match by name; Van 02's missing plate is drawn empty here, not as the "No
		// plate number" text the home list shows.
		assertEquals(Arrays.asList("Van 01|粤B34567|Parked", "Van 02||Offline"), results(search));
		// The spaces around the query are ignored, and a plate fragment alone finds Car 06.
		find(search, " 67890 ");
		Host.waitFor(10000, () -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Car 06|粤B67890|Moving"), results(search));

		// Clicking a result selects that device in AppData and opens tracking, as tapping it in
		// the home list does.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(106, appData.getDeviceID());
		assertEquals("Car 06", appData.getDeviceName());
		startedActivity(TrackingTabhostActivity.class);
	}

	@Test
	public void searchWarnsOnEmptyInputOrNoMatchAndGoesBack() throws Exception {
		loggedInAsDemo();
		// Blank input is rejected at once with a toast and no search; "Bus" matches nothing, so
		// its toast comes later and makes the count two.
		SearchActivity search = search(homeTab("All[6]"), "   ");
		assertEquals(app.getString(R.string.search_condition_null), ShadowToast.getTextOfLatestToast());
		find(search, "Bus");
		Host.waitFor(10000, () -> ShadowToast.shownToastCount() == 2);
		assertEquals(app.getString(R.string.search_result_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) search.findViewById(R.id.searchList_ListView)).getAdapter().getCount());
		// The left title button on the search screen goes back by finishing the activity.
		search.findViewById(R.id.main_title_button_left).performClick();
		assertTrue(search.isFinishing());
	}
}
