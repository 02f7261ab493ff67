/*
 * sendGeoFence makes one SaveGeoFence call with the centre as strings and the radius as an int,
 * and keeps the reply. returnStateStr then reads the state code from that reply and turns it into
 * a text through CaseData, so it must be called after sendGeoFence on the same instance.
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
 * Saves the device's geo-fence: centre and radius in steps of 100 m.
 */
public class SendGeoFenceDAL {
	private String resultStr;

	public void sendGeoFence(Context context, int deviceId, String lat, String lng, int radius) {
		String soapAction = "SaveGeoFence";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("DeviceID", deviceId));
		propertyList.add(new WebServiceProperty("Lat", lat));
		propertyList.add(new WebServiceProperty("Lng", lng));
		propertyList.add(new WebServiceProperty("Radius", radius));
		ws.SetProperty(propertyList);
		// This is null when the call fails or the result element is missing.
		resultStr = ws.Get("SaveGeoFenceResult");
	}

	/**
	 * 返回结果文字：成功为state_0，失败为geoFence_status_N
	 */
	public String returnStateStr(Context context) {
		int state = new ResolveData().returnState(resultStr);
		// If the chosen string resource does not exist, CaseData returns the bare code. For
		// example, state 3 gives the text of geoFence_status_3 when it exists, and "3" otherwise.
		return new CaseData().returnStr(context, state == 0 ? "state" : "geoFence", state);
	}
}
