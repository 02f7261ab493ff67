/*
 * getTotalFuelData calls GetMonthTotalFuelList for one device, month and time zone and stores the
 * reply text. returnState and returnTotalFuelModel parse that stored text. They fail on the null
 * resolveData if called before getTotalFuelData.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TotalFuelModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * The month's fuel by day, with total and daily average distance and the fuel cost.
 */
public class TotalFuelDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getTotalFuelData(Context context, int ID, String Month, String TimeZone) {
		resolveData = new ResolveData();
		// This is null when the call fails, and it is then passed to both parse methods.
		resultStr = getTotalFuel(context, ID, Month, TimeZone);
	}

	/**
	 * 得到月油耗
	 * @param Month 月份
	 */
	private String getTotalFuel(Context context, int ID, String Month, String TimeZone) {
		String soapAction = "GetMonthTotalFuelList";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("DeviceID", ID));
		propertyList.add(new WebServiceProperty("Month", Month));
		propertyList.add(new WebServiceProperty("TimeZones", TimeZone));
		ws.SetProperty(propertyList);
		return ws.Get("GetMonthTotalFuelListResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	public TotalFuelModel returnTotalFuelModel() {
		return resolveData.returnTotalModel(resultStr);
	}
}
