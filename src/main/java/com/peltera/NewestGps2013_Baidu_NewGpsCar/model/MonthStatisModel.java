/*
 * Holds monthly totals for fuel, distance, time, cost and speed, all as strings.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class MonthStatisModel {
	
	public String monthFuelLvStr;//月油耗
	public String totalDistanceStr;//总公里数
	public String totalTimeStr;//总时间
	public String monthFuelCostsStr;//月油耗费用
	public String avgSpeedStr;//平均速度

}
