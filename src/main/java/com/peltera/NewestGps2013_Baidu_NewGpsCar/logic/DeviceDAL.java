package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceStatusSEModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Device list of a user (typeId 0) or the one device of a device login (typeId 1); isAll asks for
 * every field, otherwise only status and position.
 */
public class DeviceDAL {
	private String resultStr;
	private ResolveData resolveData;

	/**
	 * Must run before any return method; they all parse the reply stored here and make no request
	 * of their own.
	 */
	public void getDeviceData(Context context, int ID, int typeId, boolean isAll) {
		resolveData = new ResolveData();
		resultStr = getDevice(context, ID, typeId, isAll);
	}

	/**
	 * 得到设备列表
	 * @param ID 用户ID或设备ID
	 * @param typeId 登录类型
	 * @param isAll 是否获取全部数据
	 */
	private String getDevice(Context context, int ID, int typeId, boolean isAll) {
		String soapAction = "GetDeviceList";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		// The same "ID" carries a user id or a device id; typeId tells the server which one.
		propertyList.add(new WebServiceProperty("ID", ID));
		propertyList.add(new WebServiceProperty("TypeID", typeId));
		propertyList.add(new WebServiceProperty("IsAll", isAll));
		ws.SetProperty(propertyList);
		return ws.Get("GetDeviceListResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	/**
	 * Both lists parse the reply from the last getDeviceData call.
	 */
	public ArrayList<DeviceStatusModel> returnDeviceList() {
		return resolveData.returnDeviceList(resultStr);
	}

	public ArrayList<DeviceStatusSEModel> returnDeviceSEList() {
		return resolveData.returnDeviceSEList(resultStr);
	}
}
