/*
 * Holds one tracked position of a device. It is Serializable so NowLocationService can put it in a
 * broadcast Bundle.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

import java.io.Serializable;

public class TrackingModel implements Serializable{

	private static final long serialVersionUID = -3876365440484969243L;
	public String deviceUtcDate;
	public String latitude;
	public String longitude;
	public String olatitude;//原始经纬度
	public String olongitude;//原始经纬度
	public String speed;
	public int course;
	public int isStop;
	public String distance;
	public String icon;
	public int acc;

}
