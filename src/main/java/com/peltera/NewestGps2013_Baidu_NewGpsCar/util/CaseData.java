package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.content.Context;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

/**
 * Turns the server's codes into texts and icons: a code N of a kind names the resource
 * prefix_N, e.g. ("status", 2) gives status_2 and ("notificationType", 6) gives warm_status_6.
 */
public class CaseData {

	/**
	 * 根据类型和代码返回对应的文字，没有对应资源时返回代码本身
	 */
	public String returnStr(Context context, String kind, int code) {
		String prefix;
		if (kind.equals("notificationType")) {
			prefix = "warm_status_";
		} else if (kind.equals("geoFence")) {
			prefix = "geoFence_status_";
		} else {
			prefix = kind + "_";
		}
		// getIdentifier returns 0 for a missing resource, so ("status", 99) without status_99
		// shows "99". A null kind throws at equals above.
		int id = context.getResources().getIdentifier(prefix + code, "string", context.getPackageName());
		if (id == 0) {
			return String.valueOf(code);
		}
		return context.getString(id);
	}

	/**
	 * 根据图标和状态返回车辆图标：在线(1,2)用car_图标，其余用offline_图标，没有该图片时用car
	 */
	public int returnIconInt(Context context, String iconKind, String statusKind, String icon, int status) {
		// Status 1 or 2 selects car_, anything else offline_. For example, icon "3" with status 1
		// gives car_3, or R.drawable.car if that image does not exist.
		String name = (status == 1 || status == 2 ? "car_" : "offline_") + icon;
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? R.drawable.car : id;
	}

	/**
	 * 跟踪界面的车辆图标，规则同returnIconInt
	 */
	public int returnTrackingIconInt(Context context, String iconKind, String statusKind, String icon, int status) {
		return returnIconInt(context, iconKind, statusKind, icon, status);
	}
}
