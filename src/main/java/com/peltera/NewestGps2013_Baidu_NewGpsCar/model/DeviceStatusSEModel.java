/*
 * Holds a shorter status record: the id, status code, coordinates and acc flag.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class DeviceStatusSEModel {
	
	public int id;
	public int status;//0-不在线，1-停车，2-行驶
	public String lat;
	public String lng;
	public int acc;
	
}
