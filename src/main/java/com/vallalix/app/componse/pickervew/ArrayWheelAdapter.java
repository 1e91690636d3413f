/*
 * Exposes an array to WheelView as strings by index; any index outside the array yields null,
 * which WheelView skips as an empty slot.
 */
package com.vallalix.app.componse.pickervew;

/**
 * 滚轮数据适配器（数组）
 */
public class ArrayWheelAdapter<T> {
	
	private T items[];
	
	public ArrayWheelAdapter(T items[]) {
		this.items = items;
	}
	
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}
	
	public int getItemsCount() {
		return items.length;
	}
}
