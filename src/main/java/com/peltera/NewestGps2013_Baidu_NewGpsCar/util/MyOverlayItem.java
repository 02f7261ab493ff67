package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * An overlay item that also keeps the bitmap of its icon.
 */
public class MyOverlayItem extends OverlayItem {
	/**
	 * Holds the reference passed in; recycling that bitmap elsewhere affects this item.
	 */
	private Bitmap bitmap;

	public MyOverlayItem(GeoPoint point, String title, String snippet, Bitmap bitmap) {
		super(point, title, snippet);
		this.bitmap = bitmap;
	}
}
