/*
 * Holds one fault entry: id, code, detail text and device time.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class FaultModel {
	public int id;
	public String faultCodeStr;
	public String faultDetailStr;
	public String deviceUtcTimeStr;
}
