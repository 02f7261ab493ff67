/*
 * Fetches one device's driving data for a day from the web service and keeps the raw reply for
 * ResolveData to parse later. getDrivingData sets both fields and has to run before returnState or
 * returnDrivingModel, which only read the stored reply; each new call replaces the previous reply
 * and parser.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DrivingModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class DrivingDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getDrivingData(Context context, int ID, String Day,
			String TimeZone, String MapType) {
		resolveData = new ResolveData();
		resultStr = getDriving(context, ID, Day, TimeZone, MapType);
	}

	/**
	 * 得到行程数据
	 * 
	 * @param context
	 * @param ID
	 *            设备ID
	 * @param Day
	 *            日期
	 * @param TimeZone
	 *            时区
	 * @param MapType
	 *            地图标识
	 * @return 返回行程数据
	 */
	private String getDriving(Context context, int ID, String Day,
			String TimeZone, String MapType) {
		String soapAction = "GetDriving";// 函数名称
		WebService ws = new WebService(context, soapAction);
		// 存放xml中要设置的属性
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		// Four properties are sent under the service's exact names; MapType is passed through as
		// the caller gives it, and the reply is read from the GetDrivingResult element.
		propertyList.add(new WebServiceProperty("DeviceID", ID));
		propertyList.add(new WebServiceProperty("Day", Day));
		propertyList.add(new WebServiceProperty("TimeZones", TimeZone));
		propertyList.add(new WebServiceProperty("MapType", MapType));
		ws.SetProperty(propertyList);
		return ws.Get("GetDrivingResult");
	}

	/**
	 * 请求的状态码
	 * 
	 * @return
	 */
	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	public DrivingModel returnDrivingModel() {
		return resolveData.returnDrivingModel(resultStr);
	}

}
