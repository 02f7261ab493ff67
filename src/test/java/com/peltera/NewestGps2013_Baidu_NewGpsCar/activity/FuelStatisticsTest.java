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
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	private void waitForText(Activity a, int id) throws Exception {
		Host.waitFor(10000, () -> text(a, id).length() > 0);
	}

	/** Taps a month button and waits until that month's fetch has been shown. */
	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Dialog downloading = ShadowDialog.getLatestDialog();
		Host.waitFor(10000, () -> !downloading.isShowing());
	}

	@Test
	public void fuelTabsShowTheCurrentMonth() throws Exception {
		OilTabhostActivity tabs = oilTabs();
		Activity avg = tabs.getCurrentActivity();
		assertTrue(avg instanceof AvgFuelActivity);
		waitForText(avg, R.id.avgFuelTxt_content);
		assertEquals(month(0), text(avg, R.id.avgFuel_dataBtn));
		assertEquals("12.5", text(avg, R.id.avgFuelTxt_content));
		int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
		assertEquals("a row per day", days, ((LinearLayout) avg.findViewById(R.id.avgfuel_chart)).getChildCount());

		tabs.getTabHost().setCurrentTab(1);
		Activity total = tabs.getCurrentActivity();
		assertTrue(total instanceof TotalFuelActivity);
		waitForText(total, R.id.distance_monthDistanceTxt);
		double distance = Double.parseDouble(text(total, R.id.distance_monthDistanceTxt));
		double cost = Double.parseDouble(text(total, R.id.totalFuel_monthFuelTxt_content));
		assertTrue(distance > 0);
		assertEquals("cost = km x 12.5 L/100km x price 7.85", distance * 0.125 * 7.85, cost, distance * 0.125 * 7.85 * 0.02);
		assertEquals(days, ((LinearLayout) total.findViewById(R.id.totalfuel_chart)).getChildCount());

		tabs.getTabHost().setCurrentTab(2);
		Activity statis = tabs.getCurrentActivity();
		assertTrue(statis instanceof MonthStatisActivity);
		waitForText(statis, R.id.monthstatis_totalDistance_content);
		assertEquals(text(total, R.id.distance_monthDistanceTxt), text(statis, R.id.monthstatis_totalDistance_content));
		assertEquals(1, new MonthStatisSQLiteDAL().selMonthStatisByIDRInt(app, "1010", 101, month(0)));
	}

	@Test
	public void monthsStepAcrossTheYearAndAMonthWithoutDataSaysSo() throws Exception {
		OilTabhostActivity tabs = oilTabs();
		AvgFuelActivity avg = (AvgFuelActivity) tabs.getCurrentActivity();
		waitForText(avg, R.id.avgFuelTxt_content);
		int back = Calendar.getInstance().get(Calendar.MONTH) + 1;
		for (int i = 0; i < back; i++) {
			click(avg, R.id.avgFuel_beforeBtn);
		}
		assertEquals(month(-back), text(avg, R.id.avgFuel_dataBtn));
		assertTrue(text(avg, R.id.avgFuel_dataBtn).endsWith("-12"));
		ShadowToast.reset();
		click(avg, R.id.avgFuel_nextBtn);
		assertEquals(month(1 - back), text(avg, R.id.avgFuel_dataBtn));
		assertEquals("no points that month", app.getString(R.string.state_2001), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(avg, R.id.avgFuelTxt_content));

		tabs.getTabHost().setCurrentTab(2);
		MonthStatisActivity statis = (MonthStatisActivity) tabs.getCurrentActivity();
		waitForText(statis, R.id.monthstatis_avgSpeed_content);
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
		waitForText(statis, R.id.monthstatis_totalDistance_content);
		String thisMonth = text(statis, R.id.monthstatis_totalDistance_content);

		statis.findViewById(R.id.monthStatis_dataBtn).performClick();
		MDatePickerDialog picker = (MDatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 10, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-11", text(statis, R.id.monthStatis_dataBtn));
		Dialog downloading = ShadowDialog.getLatestDialog();
		Host.waitFor(10000, () -> !downloading.isShowing());
		assertNotEquals(thisMonth, text(statis, R.id.monthstatis_totalDistance_content));
		assertEquals(1, new MonthStatisSQLiteDAL().selMonthStatisByIDRInt(app, "1010", 101, "2026-11"));

		// the month fetched again is updated in place, not stored twice
		click(statis, R.id.monthStatis_nextBtn);
		assertEquals(thisMonth, text(statis, R.id.monthstatis_totalDistance_content));
		assertEquals(1, new MonthStatisSQLiteDAL().selMonthStatisByIDRInt(app, "1010", 101, month(0)));

		ShadowToast.reset();
		click(statis, R.id.monthStatis_nextBtn);
		assertEquals(app.getString(R.string.state_2001), ShadowToast.getTextOfLatestToast());
	}
}
