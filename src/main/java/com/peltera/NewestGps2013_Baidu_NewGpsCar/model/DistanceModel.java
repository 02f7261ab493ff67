/*
 * Holds distance chart values as strings, plus monthly and daily totals.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

import java.util.ArrayList;

public class DistanceModel {
	
	public ArrayList<String> distanceDataList;
	public String monthTotalDistanceStr;//月总公里数
	public String dayAvgDistanceStr;//日均公里数

}
