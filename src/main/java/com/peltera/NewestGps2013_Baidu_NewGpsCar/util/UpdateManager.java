package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.content.Context;
import android.util.Log;

/**
 * Version check for LoginActivity's CheckVersionThread. The server has no version operation, so
 * there is never a newer version to offer.
 */
public class UpdateManager {
	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * Only writes a log line; no dialog or request follows.
	 */
	public void checkUpdate(int versionNumber) {
		Log.i("UpdateManager", "no newer version than " + versionNumber);
	}
}
