/*
 * Holds a user group's id and name.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.model;

public class UserGroupModel {
	
	public int id;
	public String name;
}
