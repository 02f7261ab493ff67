/*
 * Fetches a device's detail record through GetDeviceDetail, sending the device id and time zone,
 * and stores the raw reply. returnState and returnDeviceDetailModel parse it with the ResolveData
 * set up by getDeviceDetailData, which must be called first.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceDetailModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * The device's details (name, IMEI, validity, plate, type, phone, owner, contact).
 */
public class DeviceDetailDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getDeviceDetailData(Context context, int deviceId, String timeZone) {
		// A new parser on each fetch, created together with the reply it will read.
		resolveData = new ResolveData();
		resultStr = getDeviceDetail(context, deviceId, timeZone);
	}

	/**
	 * 得到设备详细资料
	 */
	private String getDeviceDetail(Context context, int deviceId, String timeZone) {
		String soapAction = "GetDeviceDetail";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("DeviceID", deviceId));
		propertyList.add(new WebServiceProperty("TimeZones", timeZone));
		ws.SetProperty(propertyList);
		// The result name is the action name with Result appended.
		return ws.Get("GetDeviceDetailResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	/**
	 * Parses the same stored reply as returnState; callers check the state first to know the reply
	 * holds details.
	 */
	public DeviceDetailModel returnDeviceDetailModel() {
		return resolveData.returnDeviceDetailModel(resultStr);
	}
}
