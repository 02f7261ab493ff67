// Stand-in for the Baidu map SDK 2.x (not served by any registry): a layer of markers, each drawn
// with its bottom centre on its point; a tap on a marker calls onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public void removeAll() {
		items.clear();
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerAt(Item item, MapView mapView) {
		Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
		Point at = mapView.getProjection().toPixels(item.getPoint(), null);
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		marker.setBounds(at.x - w / 2, at.y - h, at.x + w - w / 2, at.y);
		return marker;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			markerAt(item, mapView).draw(canvas);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (markerAt(items.get(i), mapView).getBounds().contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
