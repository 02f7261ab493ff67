// Stand-in for the Baidu map SDK 2.x (not served by any registry): a layer of the map view.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {

	protected void draw(Canvas canvas, MapView mapView) {
	}

	/** A tap on the map at point; true when this layer used it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
