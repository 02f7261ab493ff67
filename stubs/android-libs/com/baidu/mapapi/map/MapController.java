// Stand-in for the Baidu map SDK 2.x (not served by any registry): keeps the map's zoom and centre
// and whether taps reach the overlays; moves take effect at once.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	private float zoom = 12;
	private GeoPoint center = new GeoPoint(0, 0);
	private boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		mapView.refresh();
	}

	public float getZoom() {
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.refresh();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public GeoPoint getCenter() {
		return center;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	boolean isClickEnabled() {
		return clickEnabled;
	}
}
