/*
 * Fetches one month of fuel averages for a device through the GetMonthAvgFuelList call and keeps
 * the raw reply. returnState and returnAvgFuelModel both parse that stored string with the
 * ResolveData made by getAvgFuelData, so that method must run first.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.AvgFuelModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * The month's average fuel per 100 km, with each day's value.
 */
public class AvgFuelDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getAvgFuelData(Context context, int ID, String Month, String TimeZone) {
		// A new parser on each fetch; before the first fetch it is null, so the return methods
		// cannot be used yet.
		resolveData = new ResolveData();
		resultStr = getAvgFuel(context, ID, Month, TimeZone);
	}

	/**
	 * 得到月平均油耗
	 * @param Month 月份
	 */
	private String getAvgFuel(Context context, int ID, String Month, String TimeZone) {
		String soapAction = "GetMonthAvgFuelList";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("DeviceID", ID));
		propertyList.add(new WebServiceProperty("Month", Month));
		// The request name is TimeZones, plural, although the argument is TimeZone.
		propertyList.add(new WebServiceProperty("TimeZones", TimeZone));
		ws.SetProperty(propertyList);
		// The result name is the action name with Result appended.
		return ws.Get("GetMonthAvgFuelListResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	public AvgFuelModel returnAvgFuelModel() {
		return resolveData.returnAvgFuelModel(resultStr);
	}
}
