/*
 * Plain holder of one device's details, filled field by field; speedLimit is the only numeric
 * field besides id.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class DeviceDetailModel {
	public int id;
	public String name;
	public String sn;
	public String type;
	public String phone;
	public String userName;
	public String carNum;
	public String cellPhone;
	public int speedLimit;
	public String createTime;
	public String hireExpireTime;
}
