/*
 * Holds one history point of a device, with every value except id kept as a string.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class DeviceHistoryModel {
	
	public int id;
	public String stop;
	public String speed;
	public String course;
	public String date;//UTCMS 格式的时间点
	public String icon;
	public String lat;
	public String lng;
	public String stm;//汽车启动时间点

}
