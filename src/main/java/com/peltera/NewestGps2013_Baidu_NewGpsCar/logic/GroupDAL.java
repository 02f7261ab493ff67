/*
 * Fetches a user's groups through GetGroupByUserID and keeps the raw reply. returnState and
 * returnGroupList parse it with the ResolveData created by getGroupData, so that call must come
 * first.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.UserGroupModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The user's own device groups (the default group is not among them).
 */
public class GroupDAL {
	private String resultStr;
	private ResolveData resolveData;

	public void getGroupData(Context context, int userId) {
		// A new parser on each fetch.
		resolveData = new ResolveData();
		resultStr = getGroup(context, userId);
	}

	/**
	 * 得到用户的分组
	 */
	private String getGroup(Context context, int userId) {
		String soapAction = "GetGroupByUserID";//函数名称
		WebService ws = new WebService(context, soapAction);
		List<WebServiceProperty> propertyList = new LinkedList<WebServiceProperty>();
		// The only parameter is the user id; no time zone is sent.
		propertyList.add(new WebServiceProperty("UserID", userId));
		ws.SetProperty(propertyList);
		// The result name is the action name with Result appended.
		return ws.Get("GetGroupByUserIDResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	/**
	 * Parses the same stored reply as returnState.
	 */
	public ArrayList<UserGroupModel> returnGroupList() {
		return resolveData.returnGroupList(resultStr);
	}
}
