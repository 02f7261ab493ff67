/*
 * Runs data-access calls directly and checks their results and the SQLite caches. It covers
 * monthly distance, a day's trips and fault pages, plus add, select and delete for the fault and
 * alarm caches. Each call is made and then read through returnState and the matching return
 * getter, where state 0 means the call succeeded.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import static org.junit.Assert.*;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.AppTestBase;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DistanceModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DrivingDestinationModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DrivingModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.FaultModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WarmListModel;

import org.junit.Test;

import java.util.ArrayList;

/** The first commit's public data calls that no screen uses yet, against the stand-in and SQLite. */
public class DataCallsTest extends AppTestBase {

	@Test
	public void monthDistanceByDay() {
		DistanceDAL dal = new DistanceDAL();
		dal.getDistanceData(app, 101, "2026-12", "8:00");
		assertEquals(0, dal.returnState());
		DistanceModel model = dal.returnDistanceModel();
		// December has 31 days, one distance string per day.
		assertEquals(31, model.distanceDataList.size());
		double sum = 0;
		for (String day : model.distanceDataList) {
			sum += Double.parseDouble(day);
		}
		// The month total matches the day sum within 0.5, allowing for each day's string being
		// rounded. The average is that sum divided by 31, within 0.1.
		assertEquals(Double.parseDouble(model.monthTotalDistanceStr), sum, 0.5);
		assertEquals(sum / 31, Double.parseDouble(model.dayAvgDistanceStr), 0.1);

		dal.getDistanceData(app, 101, "2027-01", "8:00");
		// The following month does not succeed; its state is 2001, not 0.
		assertEquals(2001, dal.returnState());
	}

	@Test
	public void dayTripsFromTo() {
		DrivingDAL dal = new DrivingDAL();
		dal.getDrivingData(app, 101, "2026-12-12", "8:00", "Baidu");
		assertEquals(0, dal.returnState());
		DrivingModel model = dal.returnDrivingModel();
		assertTrue(model.drivingDestinationList.size() >= 2);
		double sum = 0;
		for (DrivingDestinationModel trip : model.drivingDestinationList) {
			assertTrue(trip.formStr.length() > 0 && trip.toStr.length() > 0);
			// Both times are strings in the same format, so string order is time order.
			assertTrue(trip.beginDateStr.compareTo(trip.endDateStr) < 0);
			sum += Double.parseDouble(trip.distanceStr);
		}
		// The trips' distances may not add up to more than the day's total plus 0.5.
		assertTrue(sum <= Double.parseDouble(model.drivingDistanceStr) + 0.5);
		assertEquals("12.5", model.avgFuelStr);
	}

	@Test
	public void faultPagesAndLocalCaches() {
		GetFaultListDAL dal = new GetFaultListDAL();
		ArrayList<FaultModel> all = new ArrayList<FaultModel>();
		// With page size 10 and 13 faults, pages 1 to 3 give 10, 3 and 0.
		int[] expected = { 10, 3, 0 };
		for (int page = 1; page <= 3; page++) {
			dal.getFaultListData(app, 101, page, 10, "8:00");
			assertEquals(0, dal.returnState());
			ArrayList<FaultModel> faults = dal.returnFaultList();
			assertEquals("page " + page, expected[page - 1], faults.size());
			all.addAll(faults);
		}
		// Index 12 is the thirteenth and last fault, which must be older than the first.
		assertTrue("newest first", all.get(0).deviceUtcTimeStr.compareTo(all.get(12).deviceUtcTimeStr) > 0);

		FaultListSQLiteDAL faultCache = new FaultListSQLiteDAL();
		for (FaultModel fault : all) {
			faultCache.addFaultList(app, fault, "1010");
		}
		// Entries are kept per key: all 13 come back under "1010", none under "1020", and a delete
		// for "1010" empties it.
		assertEquals(13, faultCache.selFault(app, "1010").size());
		assertEquals(0, faultCache.selFault(app, "1020").size());
		faultCache.delFaultList(app, "1010");
		assertEquals(0, faultCache.selFault(app, "1010").size());

		GetWarmListDAL warm = new GetWarmListDAL();
		warm.getWarmListData(app, 1, 1, 10, 0, "8:00");
		WarmListSQLiteDAL warmCache = new WarmListSQLiteDAL();
		for (WarmListModel alarm : warm.returnWarmList()) {
			warmCache.addWarmList(app, alarm, "10");
		}
		ArrayList<WarmListModel> cached = warmCache.selWarm(app, "10");
		// The ten alarms come back under key "10", with the first row's geoName unchanged.
		assertEquals(10, cached.size());
		assertEquals(warm.returnWarmList().get(0).geoName, cached.get(0).geoName);
		warmCache.delWarmList(app, "10");
		assertEquals(0, warmCache.selWarm(app, "10").size());
	}
}
