// Stand-in for the Baidu map SDK 2.x (not served by any registry): converts between map points and
// the map view's pixels with a flat projection around the map's centre (256 px per 360 degrees at
// zoom 0, doubling with each zoom level).
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {
	private final MapView mapView;

	public Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels per degree at the map's zoom. */
	public double scale() {
		return 256 * Math.pow(2, mapView.getZoomLevel()) / 360.0;
	}

	public Point toPixels(GeoPoint point, Point out) {
		GeoPoint centre = mapView.getMapCenter();
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (point.getLongitudeE6() - centre.getLongitudeE6()) / 1E6 * scale());
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (point.getLatitudeE6() - centre.getLatitudeE6()) / 1E6 * scale());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint centre = mapView.getMapCenter();
		return new GeoPoint((int) Math.round(centre.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / scale() * 1E6),
				(int) Math.round(centre.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale() * 1E6));
	}
}
