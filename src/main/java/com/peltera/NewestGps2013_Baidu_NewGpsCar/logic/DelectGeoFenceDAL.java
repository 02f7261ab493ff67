/*
 * Sends DelGeoFence for one device and keeps the reply text, which returnStateStr later turns into
 * a message for the user.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.CaseData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * Deletes the device's geo-fence.
 */
public class DelectGeoFenceDAL {
	private String resultStr;

	public void delectGeoFence(Context context, int deviceId) {
		String soapAction = "DelGeoFence";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("DeviceID", deviceId));
		ws.SetProperty(propertyList);
		resultStr = ws.Get("DelGeoFenceResult");
	}

	/**
	 * 返回结果文字：成功为state_0，失败为geoFence_status_N
	 */
	public String returnStateStr(Context context) {
		// Builds its own ResolveData on each call, so no setup is needed beyond delectGeoFence
		// having stored a reply.
		int state = new ResolveData().returnState(resultStr);
		// The prefix only changes which lookup key is used; the same state number is passed either
		// way.
		return new CaseData().returnStr(context, state == 0 ? "state" : "geoFence", state);
	}
}
