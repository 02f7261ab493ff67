/*
 * A login takes two steps on the same instance. getLoginData creates the ResolveData and keeps the
 * server's raw reply. returnState, returnUserModel and returnDeviceModel then each parse that same
 * stored string. Calling any of them before getLoginData fails on the null resolveData, and a
 * later getLoginData replaces the stored reply.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.DeviceInfoModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.UserInfoModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * Login by account (type 0) or by device number/IMEI (type 1): getLoginData runs the call, the
 * return methods parse the stored reply.
 */
public class LoginDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getLoginData(Context context, String account, String password, int loginType) {
		resolveData = new ResolveData();
		// resultStr is null when WebService.Get fails or the reply has no LoginResult element, and
		// the return methods are handed that null.
		resultStr = getLogin(context, account, password, loginType);
	}

	/**
	 * 登录
	 * @param loginType 0->Account，1->NumberIMEI
	 */
	private String getLogin(Context context, String account, String password, int loginType) {
		String soapAction = "Login";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		propertyList.add(new WebServiceProperty("LoginName", account));
		propertyList.add(new WebServiceProperty("Password", password));
		// WebService writes the parameters into the request body in the order they are added to
		// this list.
		propertyList.add(new WebServiceProperty("LoginType", loginType));
		ws.SetProperty(propertyList);
		return ws.Get("LoginResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	public UserInfoModel returnUserModel() {
		return resolveData.returnUserModel(resultStr);
	}

	public DeviceInfoModel returnDeviceModel() {
		return resolveData.returnDeviceModel(resultStr);
	}
}
