/*
 * Groups a list of trips with the driving distance and fuel figures.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

import java.util.ArrayList;

public class DrivingModel {
	
	public ArrayList<DrivingDestinationModel> drivingDestinationList;
	public String drivingDistanceStr;//行驶里程
	public String avgFuelStr;//百公里油耗
	public String dayFuelLvStr;//日均油耗
}
