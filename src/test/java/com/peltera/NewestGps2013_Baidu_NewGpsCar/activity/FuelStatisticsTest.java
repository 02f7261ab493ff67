/*
 * Drives the three fuel tabs of OilTabhostActivity for a chosen device and checks the months they
 * show, the figures for 2026-12, and how MonthStatisActivity caches each fetched month. Every
 * month change opens a downloading dialog. awaitFetch waits on the latest dialog to close, so a
 * click must come just before it. toDecember steps Prev or Next one fetch at a time until the
 * month button reads 2026-12. Expected months come from month, which offsets today's calendar
 * month.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.host.Host;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.logic.MonthStatisSQLiteDAL;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.MDatePickerDialog;
import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FuelStatisticsTest extends AppTestBase {

	/**
	 * The device must be chosen before the tabs are built, since the tabs read it as they come up.
	 * setup takes the activity through create, start and resume.
	 */
	private OilTabhostActivity oilTabs() {
		deviceChosen(101, "Truck 01");
		return Robolectric.buildActivity(OilTabhostActivity.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String month(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, offset);
		// Formats as zero-padded yyyy-MM, the form the month buttons show. An offset of -1 in
		// January gives December of the year before.
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	/** Waits until the month being fetched has been shown. */
	private static void awaitFetch() throws Exception {
		// Takes the most recently shown dialog at call time, so it must be called straight after
		// the action that opens the fetch dialog. The wait ends once that dialog is no longer
		// showing, with 10000 passed as Host.waitFor's limit.
		Dialog downloading = ShadowDialog.getLatestDialog();
		Host.waitFor(10000, () -> !downloading.isShowing());
	}

	/** Taps a month button and waits until that month's fetch has been shown. */
	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		awaitFetch();
	}

	/** After the first fetch, steps with Prev/Next to 2026-12, a month with points. */
	private static void toDecember(Activity a, int date, int before, int next) throws Exception {
		awaitFetch();
		while (!text(a, date).equals("2026-12")) {
			// Fixed-width yyyy-MM strings sort in month order. compareTo therefore picks Prev when
			// the shown month is after 2026-12 and Next otherwise. From 2027-02 this takes two
			// Prev clicks, each waiting for its own fetch.
			click(a, text(a, date).compareTo("2026-12") > 0 ? before : next);
		}
	}

	@Test
	public void fuelTabsShowTheCurrentMonth() throws Exception {
		OilTabhostActivity tabs = oilTabs();
		Activity avg = tabs.getCurrentActivity();
		assertTrue(avg instanceof AvgFuelActivity);
		assertEquals(month(0), text(avg, R.id.avgFuel_dataBtn));
		toDecember(avg, R.id.avgFuel_dataBtn, R.id.avgFuel_beforeBtn, R.id.avgFuel_nextBtn);
		assertEquals("12.5", text(avg, R.id.avgFuelTxt_content));
		assertEquals("a row per day", 31, ((LinearLayout) avg.findViewById(R.id.avgfuel_chart)).getChildCount());

		tabs.getTabHost().setCurrentTab(1);
		Activity total = tabs.getCurrentActivity();
		assertTrue(total instanceof TotalFuelActivity);
		toDecember(total, R.id.totalFuel_dataBtn, R.id.totalFuel_beforeBtn, R.id.totalFuel_nextBtn);
		double distance = Double.parseDouble(text(total, R.id.distance_monthDistanceTxt));
		double cost = Double.parseDouble(text(total, R.id.totalFuel_monthFuelTxt_content));
		assertTrue(distance > 0);
		// Cost is checked against distance × 0.125 × 7.85, within 2% of that value. For 200 km:
		// 200 × 0.125 = 25 L, and 25 × 7.85 = 196.25, so any cost from 192.325 to 200.175 passes.
		assertEquals("cost = km x 12.5 L/100km x price 7.85", distance * 0.125 * 7.85, cost, distance * 0.125 * 7.85 * 0.02);
		assertEquals(31, ((LinearLayout) total.findViewById(R.id.totalfuel_chart)).getChildCount());

		tabs.getTabHost().setCurrentTab(2);
		Activity statis = tabs.getCurrentActivity();
		assertTrue(statis instanceof MonthStatisActivity);
		toDecember(statis, R.id.monthStatis_dataBtn, R.id.monthStatis_beforeBtn, R.id.monthStatis_nextBtn);
		// Both tabs were stepped to 2026-12, so the month statistics must show the very same
		// distance text as the total-fuel tab.
		assertEquals(text(total, R.id.distance_monthDistanceTxt), text(statis, R.id.monthstatis_totalDistance_content));
	}

	@Test
	public void monthsStepAcrossTheYearAndAMonthWithoutDataSaysSo() throws Exception {
		OilTabhostActivity tabs = oilTabs();
		AvgFuelActivity avg = (AvgFuelActivity) tabs.getCurrentActivity();
		awaitFetch();
		// Calendar.MONTH is zero-based, so back is the current month's number. In March it is 3,
		// and three Prev clicks land on December of the year before, crossing the year boundary.
		int back = Calendar.getInstance().get(Calendar.MONTH) + 1;
		for (int i = 0; i < back; i++) {
			click(avg, R.id.avgFuel_beforeBtn);
		}
		assertEquals(month(-back), text(avg, R.id.avgFuel_dataBtn));
		assertTrue(text(avg, R.id.avgFuel_dataBtn).endsWith("-12"));
		// Cleared so the toast read afterwards can only come from the Next click's fetch.
		ShadowToast.reset();
		click(avg, R.id.avgFuel_nextBtn);
		assertEquals(month(1 - back), text(avg, R.id.avgFuel_dataBtn));
		assertEquals("no points that month", app.getString(R.string.state_2001), ShadowToast.getTextOfLatestToast());
		// A month without points leaves the average text empty.
		assertEquals("", text(avg, R.id.avgFuelTxt_content));

		// The statistics tab starts at the current month too, so it needs the same number of Prev
		// clicks to reach that December.
		tabs.getTabHost().setCurrentTab(2);
		MonthStatisActivity statis = (MonthStatisActivity) tabs.getCurrentActivity();
		awaitFetch();
		for (int i = 0; i < back; i++) {
			click(statis, R.id.monthStatis_beforeBtn);
		}
		assertEquals(month(-back), text(statis, R.id.monthStatis_dataBtn));
		click(statis, R.id.monthStatis_nextBtn);
		assertEquals(month(1 - back), text(statis, R.id.monthStatis_dataBtn));
	}

	@Test
	public void monthStatisPickerAndCacheUpdate() throws Exception {
		OilTabhostActivity tabs = oilTabs();
		tabs.getTabHost().setCurrentTab(2);
		MonthStatisActivity statis = (MonthStatisActivity) tabs.getCurrentActivity();
		awaitFetch();

		statis.findViewById(R.id.monthStatis_dataBtn).performClick();
		// The month button opens an MDatePickerDialog. updateDate takes a zero-based month, so 11
		// selects December and the button then reads 2026-12.
		MDatePickerDialog picker = (MDatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's queued work so the positive button's handling has updated the
		// month button before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-12", text(statis, R.id.monthStatis_dataBtn));
		// The confirmed pick starts a fetch for 2026-12. Waiting here keeps the distance read
		// below from being the previous month's.
		awaitFetch();
		String december = text(statis, R.id.monthstatis_totalDistance_content);
		// Once a month has been fetched, exactly one cached row exists for the arguments "1010",
		// device 101 and that month.
		assertEquals(1, new MonthStatisSQLiteDAL().selMonthStatisByIDRInt(app, "1010", 101, "2026-12"));
		click(statis, R.id.monthStatis_beforeBtn);
		// November's distance differs from December's, showing that the Prev fetch replaced the
		// shown figures and cached its own row.
		assertNotEquals(december, text(statis, R.id.monthstatis_totalDistance_content));
		assertEquals(1, new MonthStatisSQLiteDAL().selMonthStatisByIDRInt(app, "1010", 101, "2026-11"));

		// the month fetched again is updated in place, not stored twice
		click(statis, R.id.monthStatis_nextBtn);
		assertEquals(december, text(statis, R.id.monthstatis_totalDistance_content));
		assertEquals(1, new MonthStatisSQLiteDAL().selMonthStatisByIDRInt(app, "1010", 101, "2026-12"));

		ShadowToast.reset();
		// Next from 2026-12 asks for the following month, which comes back with the state_2001
		// toast.
		click(statis, R.id.monthStatis_nextBtn);
		assertEquals(app.getString(R.string.state_2001), ShadowToast.getTextOfLatestToast());
	}
}
