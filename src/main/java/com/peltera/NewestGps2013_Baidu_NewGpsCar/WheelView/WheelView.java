/*
 * Draws text rows from an ArrayWheelAdapter and moves the selection by touch. Drags and
 * setCurrentItem both change currentItem, and each change calls invalidate so onDraw repaints
 * around the new value. Row height is recomputed from the view height on every use, so nothing
 * carries over between layouts.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical wheel that shows visibleItems rows around the current item, the current one in the
 * middle with the label after it. Dragging up or down moves the current item one row at a time;
 * a cyclic wheel wraps past either end.
 */
public class WheelView extends View {
	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private boolean cyclic;
	private int currentItem;
	private String label = "";
	/**
	 * Y of the last point already turned into whole rows; any part of a drag that is not yet a
	 * full row stays as the gap to the finger.
	 */
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps into 0..count-1 even for negatives: with count 10, -1 gives (-1 + 10) % 10 =
			// 9, and 12 gives (2 + 10) % 10 = 2.
			index = (index % count + count) % count;
		}
		currentItem = index;
		invalidate();
	}

	private float rowHeight() {
		return (float) getHeight() / visibleItems;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && rowHeight() > 0) {
			// An upward drag gives positive rows and the cast truncates: height 200 with 5 rows
			// gives 40px rows, so 85px up moves 2 rows and 85px down moves -2.
			int rows = (int) ((lastY - event.getY()) / rowHeight());
			if (rows != 0) {
				setCurrentItem(currentItem + rows);
				// Only the 80px that was used is taken off lastY, so the other 5px counts toward
				// the next row.
				lastY -= rows * rowHeight();
			}
		}
		// Returning true on ACTION_DOWN is what lets the view receive the MOVE events that follow.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float row = rowHeight();
		paint.setTextSize(row * 0.6f);
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = (index % count + count) % count;
			}
			String text = adapter.getItem(index) + (i == 0 ? label : "");
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// The row from the top is visibleItems/2 + i, and the baseline sits three quarters
			// down it, with text 0.6 of the row height.
			canvas.drawText(text, getWidth() / 2f, (visibleItems / 2 + i) * row + row * 0.75f, paint);
		}
	}
}
