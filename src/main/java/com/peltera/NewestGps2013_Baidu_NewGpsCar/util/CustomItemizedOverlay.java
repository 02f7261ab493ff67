package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * A marker layer: every item added is drawn with the given marker at its point.
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * The marker is the default drawing for every item; items are added later through the
	 * superclass.
	 */
	public CustomItemizedOverlay(Drawable marker, MapView mapView) {
		super(marker, mapView);
	}
}
