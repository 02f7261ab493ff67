/*
 * Holds total fuel chart values as strings, plus cost and distance figures.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

import java.util.ArrayList;

public class TotalFuelModel {
	
	public ArrayList<String> totalFuelLvDataList;
	public String monthFuelCostsStr;//月油耗费用
	public String monthTotalDistanceStr;//月总公里数
	public String dayAvgDistanceStr;//日均公里数
}
