/*
 * Looks up an alarm's position with GetWarnLocation and hands back the reply text without parsing
 * it.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * Where an alarm happened: the reply is the text "lat,lng".
 */
public class GetWarmLocationDAL {
	private String resultStr;

	public void getWarmLocationData(Context context, int exceptionId) {
		String soapAction = "GetWarnLocation";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("ExceptionID", exceptionId));
		ws.SetProperty(propertyList);
		// No ResolveData here: the string is stored as received, with no state check.
		resultStr = ws.Get("GetWarnLocationResult");
	}

	/**
	 * Null before getWarmLocationData has stored a reply.
	 */
	public String returnWarmLocationStr() {
		return resultStr;
	}
}
