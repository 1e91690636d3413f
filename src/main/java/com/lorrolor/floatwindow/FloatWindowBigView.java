/*
 * Custom LinearLayout with no behaviour of its own; two static ints hold a width and height that
 * every instance shares.
 */
package com.lorrolor.floatwindow;

import android.content.Context;
import android.widget.LinearLayout;

public class FloatWindowBigView extends LinearLayout {
	/**
	 * 记录大悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录大悬浮窗的高度
	 */
	public static int viewHeight;

	public FloatWindowBigView(Context context) {
		super(context);
	}
}
