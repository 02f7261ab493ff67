package com.peltera.NewestGps2013_Baidu_NewGpsCar.logic;

import android.content.Context;

import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.FaultModel;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.model.WebServiceProperty;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.ResolveData;
import com.peltera.NewestGps2013_Baidu_NewGpsCar.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Requests one page of faults per getFaultListData call; call it before returnState or
 * returnFaultList, which parse the stored reply.
 */
public class GetFaultListDAL {
	private String resultStr;
	private Context contextCon;
	private int IDInt;
	private int pageNoInt;
	private int pageCountInt;
	private String timeZoneStr;
	private int state;
	private ResolveData resolveData;
	private ArrayList<FaultModel> faultList;
	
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
		IDInt = ID;
		pageNoInt = pageNo;
		pageCountInt = pageCount;
		timeZoneStr = timeZone;
		contextCon = context;
		resolveData = new ResolveData();
		resultStr = getFaultList(contextCon,IDInt,pageNoInt,pageCountInt,timeZoneStr);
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
		// PageIndex and PageSize are passed through unchecked, so zero or negative values reach
		// the server unchanged.
		WebServiceProperty p1 = new WebServiceProperty("DeviceID", ID);
		propertyList.add(p1);
		WebServiceProperty p2 = new WebServiceProperty("PageIndex", pageNo);
		propertyList.add(p2);
		WebServiceProperty p3 = new WebServiceProperty("PageSize", pageSize);
		propertyList.add(p3);
		WebServiceProperty p4 = new WebServiceProperty("TimeZones", timeZone);
		propertyList.add(p4);
		ws.SetProperty(propertyList);
		String result = ws.Get("GetFaultListResult");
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
	
	public ArrayList<FaultModel> returnFaultList(){
		faultList = resolveData.returnFaultList(resultStr);
		return faultList;
	}

}
