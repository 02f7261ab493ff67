/*
 * Fetches a device's track between two times through GetDevicesHistory and keeps the raw reply.
 * getDeviceData sends the request and stores the result; returnState and returnDeviceHistoryList
 * then parse that same string, so they must come after it.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceHistoryModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One page of the device's history points from start to end; the next page starts at the last
 * point's date.
 */
public class DeviceHistoryDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getDeviceData(Context context, int deviceId, String start, String end,
			String timeZone, int showLBS, String mapType) {
		// The parser is replaced on each request and is null before the first one.
		resolveData = new ResolveData();
		resultStr = getDeviceHistory(context, deviceId, start, end, timeZone, showLBS, mapType);
	}

	/**
	 * 得到历史轨迹
	 * @param showLBS 是否显示基站定位
	 */
	private String getDeviceHistory(Context context, int deviceId, String start, String end,
			String timeZone, int showLBS, String mapType) {
		String soapAction = "GetDevicesHistory";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("DeviceID", deviceId));
		// Start and End go out exactly as the caller formatted them; nothing here parses or checks
		// them.
		propertyList.add(new WebServiceProperty("Start", start));
		propertyList.add(new WebServiceProperty("End", end));
		propertyList.add(new WebServiceProperty("TimeZones", timeZone));
		// showLBS is sent as an int, not a boolean, so the caller supplies the numeric flag.
		propertyList.add(new WebServiceProperty("ShowLBS", showLBS));
		propertyList.add(new WebServiceProperty("MapType", mapType));
		ws.SetProperty(propertyList);
		// The result name is the action name with Result appended.
		return ws.Get("GetDevicesHistoryResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	public ArrayList<DeviceHistoryModel> returnDeviceHistoryList() {
		return resolveData.returnDeviceHistoryList(resultStr);
	}
}
