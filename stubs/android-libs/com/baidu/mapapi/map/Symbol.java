// Stand-in for the Baidu map SDK 2.x (not served by any registry): the colour and width a Graphic
// is drawn with, as a filled surface or as a line.
package com.baidu.mapapi.map;

public class Symbol {
	Color color;
	int width;
	boolean surface;

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;

		int argb() {
			return android.graphics.Color.argb(alpha, red, green, blue);
		}
	}

	public void setSurface(Color color, int status, int linewidth) {
		this.color = color;
		this.width = linewidth;
		this.surface = true;
	}

	public void setLineSymbol(Color color, int width) {
		this.color = color;
		this.width = width;
		this.surface = false;
	}
}
