/*
 * Holds a user's id, time zone, user name and login name.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class UserInfoModel {

	public int userID;
	public String timeZone;
	public String userName;
	public String loginName;
}
