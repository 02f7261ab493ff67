/*
 * isConnecting lets a caller gate a server call on the active network being connected, and it also
 * tells the user why when it returns false.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

/**
 * Checks before a server call.
 */
public class Check {

	/**
	 * 网络已连接时返回true，否则提示用户打开网络并返回false
	 */
	public static boolean isConnecting(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no active network, which is why it is checked before
		// isConnected. The toast below needs a looper thread such as the UI thread.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		Toast.makeText(context, R.string.warming_please_Open_Network, Toast.LENGTH_LONG).show();
		return false;
	}
}
