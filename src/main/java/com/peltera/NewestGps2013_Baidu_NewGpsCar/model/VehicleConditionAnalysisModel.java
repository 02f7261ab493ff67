package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

/**
 * One vehicle-condition sample. Every reading is kept as a display string.
 */
public class VehicleConditionAnalysisModel {
	
	public String deviceUtcTimeStr;
	public String vssStr;//车速
	public String vpwrStr;//电池电压
	public String rpmStr;//发动机转速
	public String loadingStr;//车辆负荷
	public String ectStr;//发动机冷却液温度
	public String fuelLvStr;//实时油量
	public String runTimeStr;//行驶时间
	public String fuelStr;//百公里油耗
	public String distanceStr;//行驶里程
	public String faultCountStr;//故障数量

}
