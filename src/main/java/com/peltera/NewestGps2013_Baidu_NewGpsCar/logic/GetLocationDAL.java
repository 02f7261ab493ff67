/*
 * Asks the GetTracking call for a device's newest position and keeps the raw reply. returnState
 * and returnTrackingModel parse it afterwards with the ResolveData set by getDeviceLocData, so
 * that method must run first.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.TrackingModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * The device's newest position.
 */
public class GetLocationDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getDeviceLocData(Context context, int deviceId, String timeZone, String mapType) {
		// A new parser on each fetch.
		resolveData = new ResolveData();
		resultStr = getDeviceLoc(context, deviceId, timeZone, mapType);
	}

	/**
	 * 得到设备最新位置
	 * @param mapType 地图标识
	 */
	private String getDeviceLoc(Context context, int deviceId, String timeZone, String mapType) {
		String soapAction = "GetTracking";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("DeviceID", deviceId));
		propertyList.add(new WebServiceProperty("TimeZones", timeZone));
		// MapType is sent along with the time zone, forwarded exactly as the caller gives it.
		propertyList.add(new WebServiceProperty("MapType", mapType));
		ws.SetProperty(propertyList);
		return ws.Get("GetTrackingResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	/**
	 * Parsed by ResolveData.returnTracking, whose name drops the Model suffix.
	 */
	public TrackingModel returnTrackingModel() {
		return resolveData.returnTracking(resultStr);
	}
}
