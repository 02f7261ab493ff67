// Stand-in for the Baidu map SDK 2.x (not served by any registry): draws the phone's position as
// a blue dot.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private LocationData data;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView) {
		if (data == null) {
			return;
		}
		Point at = mapView.getProjection().toPixels(new GeoPoint((int) (data.latitude * 1E6), (int) (data.longitude * 1E6)), null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(at.x, at.y, 10, paint);
	}
}
