/*
 * Fetches one device's distance data for a month from the web service and keeps the raw reply so
 * ResolveData can parse it on demand. getDistanceData must be called first, because it creates the
 * parser and stores the reply that returnState and returnDistanceModel read; each later call
 * replaces both.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DistanceModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class DistanceDAL {
	private String resultStr;
	private ResolveData resolveData;
	
	public void getDistanceData(Context context, int ID, String Month, String TimeZone){
		resolveData = new ResolveData();
		resultStr = getDistance(context, ID, Month, TimeZone);
	}
	
	/**
	 * 得到里程数据
	 * @param context
	 * @param ID 设备ID
	 * @param Month 月份
	 * @param TimeZone 时区
	 * @return 返回里程数据
	 */
	private String getDistance(Context context, int ID, String Month,
			String TimeZone) {
		String soapAction = "GetMonthAvgDistanceList";//函数名称
		WebService ws = new WebService(context, soapAction);
		//存放xml中要设置的属性
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		// The property names and the result name passed to Get are the service's own identifiers,
		// so they must match it exactly; the TimeZone argument is sent under the name TimeZones.
		propertyList.add(new WebServiceProperty("DeviceID", ID));
		propertyList.add(new WebServiceProperty("Month", Month));
		propertyList.add(new WebServiceProperty("TimeZones", TimeZone));
		ws.SetProperty(propertyList);
		return ws.Get("GetMonthAvgDistanceListResult");
	}
	
	/**
	 * 请求的状态码
	 * @return
	 */
	public int returnState(){
		return resolveData.returnState(resultStr);
	}
	
	public DistanceModel returnDistanceModel(){
		return resolveData.returnDistanceModel(resultStr);
	}

}
