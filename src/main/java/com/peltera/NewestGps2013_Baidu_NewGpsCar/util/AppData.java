/*
 * Fields are held in memory only: setters store and getters return, with nothing persisted. Values
 * last as long as the process, and after a restart they are back to null or 0 until set again.
 * pageSize, refreshTime and speedGrade are fixed and have no setters.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * Application object that every screen casts to: it holds the logged-in account, the chosen
 * device, the history range and the map manager for the whole process.
 */
public class AppData extends Application {

	/**
	 * This starts null, and nothing in this class assigns it.
	 */
	public BMapManager mBMapMan = null;

	private String host;//服务器地址，如127.0.0.1:8080
	private int loginType;//0->Account，1->NumberIMEI
	private int userID;
	private int deviceID;
	private String deviceName;
	private String timeZone;
	private int isGT08;
	private int isShowAcc;
	private String startTime;
	private String endTime;
	private final int pageSize = 10;//报警列表每页条数
	/**
	 * TrackingService uses this as its tick divisor in a modulo, so it must stay above zero.
	 */
	private final int refreshTime = 10;//NowLocationService每10次计时取一次位置
	private final int speedGrade = 1;//历史回放每850*speedGrade毫秒一个点

	/**
	 * 地图管理器的监听
	 */
	public static class MyGeneralListener implements MKGeneralListener {
	}

	/**
	 * 以用户ID为别名注册推送
	 */
	public void initJPush(int userID) {
		// The alias is the id's decimal text, for example 1234 becomes "1234".
		JPushInterface.setAlias(this, String.valueOf(userID));
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public int getIsGT08() {
		return isGT08;
	}

	public void setIsGT08(int isGT08) {
		this.isGT08 = isGT08;
	}

	public int getIsShowAcc() {
		return isShowAcc;
	}

	public void setIsShowAcc(int isShowAcc) {
		this.isShowAcc = isShowAcc;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getRefreshTime() {
		return refreshTime;
	}

	public int getSpeedGrade() {
		return speedGrade;
	}
}
