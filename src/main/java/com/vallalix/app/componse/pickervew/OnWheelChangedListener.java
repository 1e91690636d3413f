package com.vallalix.app.componse.pickervew;

/**
 * 滚轮选中项改变监听
 */
public interface OnWheelChangedListener {
	/**
	 * 选中项改变时回调
	 * @param wheel 滚轮
	 * @param oldValue 原选中位置
	 * @param newValue 新选中位置
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
