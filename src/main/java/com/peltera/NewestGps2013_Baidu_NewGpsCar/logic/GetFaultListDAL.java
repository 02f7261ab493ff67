/*
 * Fetches one page of a device's fault list from the web service and keeps the raw reply for
 * ResolveData to parse. getFaultListData creates the parser and stores the reply, so it must run
 * before returnState or returnFaultList, and each call replaces the previous page.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.FaultModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetFaultListDAL {
	private String resultStr;
	private ResolveData resolveData;
	
	/**
	 * pageNo：页码
	 * pageCount：表示页面大小，即一页显示多少数据量
	 * @param context
	 * @param ID
	 * @param pageNo
	 * @param pageCount
	 * @param timeZone
	 */
	public void getFaultListData(Context context, int ID, int pageNo, int pageCount, String timeZone){
		resolveData = new ResolveData();
		resultStr = getFaultList(context,ID,pageNo,pageCount,timeZone);
	}
	
	/**
	 * pageNo：页码
	 * pageSize：表示页面大小，即一页显示多少数据量
	 * @param context
	 * @param ID
	 * @param pageNo
	 * @param pageSize
	 * @param timeZone
	 * @return
	 */
	private String getFaultList(Context context, int ID, int pageNo,
			int pageSize, String timeZone) {
		String soapAction = "GetFaultList";//函数名称
		WebService ws = new WebService(context, soapAction);
		//存放xml中要设置的属性
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("DeviceID", ID));
		// pageNo is sent as PageIndex and pageSize as PageSize; this code does not check either
		// value, so their meaning and accepted range are decided by the service.
		propertyList.add(new WebServiceProperty("PageIndex", pageNo));
		propertyList.add(new WebServiceProperty("PageSize", pageSize));
		propertyList.add(new WebServiceProperty("TimeZones", timeZone));
		ws.SetProperty(propertyList);
		return ws.Get("GetFaultListResult");
	}
	
	/**
	 * 请求的状态码
	 * 
	 * @return
	 */
	public int returnState() {
		return resolveData.returnState(resultStr);
	}
	
	public ArrayList<FaultModel> returnFaultList(){
		return resolveData.returnFaultList(resultStr);
	}

}
