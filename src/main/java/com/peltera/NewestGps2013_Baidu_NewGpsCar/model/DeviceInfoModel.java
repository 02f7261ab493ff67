/*
 * Holds a device id with its time zone and name.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class DeviceInfoModel {
	
	public int deviceID;
	public String timeZone;
	public String deviceName;
}
