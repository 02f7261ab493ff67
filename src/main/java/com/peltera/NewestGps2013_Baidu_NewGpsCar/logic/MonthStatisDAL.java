/*
 * getMonthStatisData calls GetMonthStatis with a device id, month and time zone and keeps the
 * reply text. returnState and returnMonthStatisModel parse that stored text on demand, so
 * getMonthStatisData must run first on the same instance.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.MonthStatisModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * The device's figures for one month ("yyyy-MM").
 */
public class MonthStatisDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getMonthStatisData(Context context, int deviceId, String month, String timeZone) {
		resolveData = new ResolveData();
		// This is null when the call fails, and the parse methods receive it unchanged.
		resultStr = getMonthStatis(context, deviceId, month, timeZone);
	}

	/**
	 * 得到月统计数据
	 */
	private String getMonthStatis(Context context, int deviceId, String month, String timeZone) {
		String soapAction = "GetMonthStatis";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("DeviceID", deviceId));
		propertyList.add(new WebServiceProperty("Month", month));
		// The server parameter is named TimeZones; the value is passed through untouched.
		propertyList.add(new WebServiceProperty("TimeZones", timeZone));
		ws.SetProperty(propertyList);
		return ws.Get("GetMonthStatisResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	public MonthStatisModel returnMonthStatisModel() {
		return resolveData.returnMonthStatisModel(resultStr);
	}
}
