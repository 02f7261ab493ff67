package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DrivingModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * Same pattern as the distance lookup: getDrivingData performs the request and stores the raw
 * result. The return methods parse it again on every call and need getDrivingData to have run
 * first.
 */
public class DrivingDAL {
	private String resultStr;
	private Context contextCon;
	private int IDInt;
	private String DayStr;
	private String TimeZoneStr;
	private ResolveData resolveData;
	private int state;
	private DrivingModel drivingModel;
	private String MapTypeStr;

	public void getDrivingData(Context context, int ID, String Day,
			String TimeZone, String MapType) {
		IDInt = ID;
		DayStr = Day;
		TimeZoneStr = TimeZone;
		MapTypeStr = MapType;
		contextCon = context;
		resolveData = new ResolveData();
		resultStr = getDriving(contextCon, IDInt, DayStr, TimeZoneStr,
				MapTypeStr);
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
		// The parameter names DeviceID, Day, TimeZones and MapType are sent as given, so renaming
		// any of them changes the request.
		WebServiceProperty p1 = new WebServiceProperty("DeviceID", ID);
		propertyList.add(p1);
		WebServiceProperty p2 = new WebServiceProperty("Day", Day);
		propertyList.add(p2);
		WebServiceProperty p3 = new WebServiceProperty("TimeZones", TimeZone);
		propertyList.add(p3);
		WebServiceProperty p4 = new WebServiceProperty("MapType", MapType);
		propertyList.add(p4);
		ws.SetProperty(propertyList);
		String result = ws.Get("GetDrivingResult");
		return result;
	}

	/**
	 * 请求的状态码
	 * 
	 * @return
	 */
	public int returnState() {
		state = resolveData.returnState(resultStr);
		return state;
	}

	public DrivingModel returnDrivingModel() {
		drivingModel = resolveData.returnDrivingModel(resultStr);
		return drivingModel;
	}

}
