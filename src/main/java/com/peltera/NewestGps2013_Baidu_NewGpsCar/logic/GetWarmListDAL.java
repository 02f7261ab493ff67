/*
 * Requests one page of alarms through GetWarnList and keeps the raw reply. returnState and
 * returnWarmList parse it with the ResolveData made by getWarmListData, so that call must come
 * first.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WarmListModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One page of alarms of a user (typeId 0) or of a device (typeId 1).
 */
public class GetWarmListDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getWarmListData(Context context, int ID, int pageNo, int pageCount, int typeId, String timeZone) {
		resolveData = new ResolveData();
		// Each page fetch overwrites the stored reply, so read the list before asking for the next
		// page.
		resultStr = getWarmList(context, ID, pageNo, pageCount, typeId, timeZone);
	}

	/**
	 * 得到报警列表
	 * @param pageNo 页码
	 * @param pageCount 每页条数
	 */
	private String getWarmList(Context context, int ID, int pageNo, int pageCount, int typeId, String timeZone) {
		String soapAction = "GetWarnList";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("ID", ID));
		// PageNo and PageCount are forwarded unchecked; no bounds are applied here.
		propertyList.add(new WebServiceProperty("PageNo", pageNo));
		propertyList.add(new WebServiceProperty("PageCount", pageCount));
		propertyList.add(new WebServiceProperty("TypeID", typeId));
		propertyList.add(new WebServiceProperty("TimeZones", timeZone));
		ws.SetProperty(propertyList);
		// The result name is the action name with Result appended.
		return ws.Get("GetWarnListResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	/**
	 * Returns the parsed entries of the page fetched last.
	 */
	public ArrayList<WarmListModel> returnWarmList() {
		return resolveData.returnWarmList(resultStr);
	}
}
