/*
 * Holds one trip's start and end text, distance and times, all as strings.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class DrivingDestinationModel {
	
	public String formStr;
	public String toStr;
	public String distanceStr;
	public String beginDateStr;//开始时间
	public String endDateStr;//结束时间

}
