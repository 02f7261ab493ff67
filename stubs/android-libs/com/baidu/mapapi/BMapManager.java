// Stand-in for the Baidu map SDK 2.x (not served by any registry): the map engine's manager, which
// only keeps the listener it is given.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}
}
