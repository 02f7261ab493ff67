/*
 * Holds one alarm record; WarmListSQLiteDAL writes these fields to WarmList rows and reads them
 * back, with the user string stored beside them.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class WarmListModel {
	
	/**
	 * 报警信息设备ID
	 */
	public int id;
	
	/**
	 * 报警类型
	 */
	public int notificationType;
	
	/**
	 * 设备名称
	 */
	public String name;
	
	/**
	 * 报警型号
	 */
	public String model;
	
	/**
	 * 报警地址
	 */
	public String geoName;
	
	/**
	 * 设备时间
	 */
	public String deviceDate;
	
	/**
	 * 创建时间
	 */
	public String createDate;
}
