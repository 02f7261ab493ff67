/*
 * Holds one device's live status and position, with the coordinates kept as strings and the flags
 * kept as ints.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class DeviceStatusModel {

	public int id;
	public int status;//0-不在线，1-停车，2-行驶
	public String name;
	public String lat;
	public String lng;
	public String icon;
	public int acc;
	public int groupID;
	public String car;//车辆类型
	public int isGT08;//0表示GT06，1表示GT08
	public int isShowAcc;
}
