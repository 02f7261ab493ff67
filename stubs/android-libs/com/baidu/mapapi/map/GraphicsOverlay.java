// Stand-in for the Baidu map SDK 2.x (not served by any registry): a layer of circles and lines;
// each setData adds one Graphic until removeAll.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class GraphicsOverlay extends Overlay {
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size();
	}

	public void removeAll() {
		graphics.clear();
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (Graphic graphic : graphics) {
			Geometry geometry = graphic.geometry;
			paint.setColor(graphic.symbol.color.argb());
			paint.setStrokeWidth(graphic.symbol.width);
			paint.setStyle(graphic.symbol.surface ? Paint.Style.FILL : Paint.Style.STROKE);
			if (geometry.center != null) {
				Point c = mapView.getProjection().toPixels(geometry.center, null);
				// 111320 m per degree of latitude
				canvas.drawCircle(c.x, c.y, (float) (geometry.radius / 111320.0 * mapView.getProjection().scale()), paint);
			}
			for (int i = 1; geometry.points != null && i < geometry.points.length; i++) {
				Point a = mapView.getProjection().toPixels(geometry.points[i - 1], null);
				Point b = mapView.getProjection().toPixels(geometry.points[i], null);
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			}
		}
	}
}
