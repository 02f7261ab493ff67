/*
 * Holds fuel-level chart values as strings, plus a monthly average.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

import java.util.ArrayList;

public class AvgFuelModel {
	
	public ArrayList<String> fuelLvDataList;
	public String monthAvgFuelStr;//月均油耗

}
