/*
 * Holds an array for WheelView: its length is the row count, each element shown through
 * String.valueOf.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.WheelView;

/**
 * Wheel items taken from an array.
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		return String.valueOf(items[index]);
	}
}
