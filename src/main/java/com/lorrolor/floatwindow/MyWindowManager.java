package com.lorrolor.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrolor.R;
import com.lorrolor.utils.LorrolorUtils;

/**
 * 桌面上的小悬浮窗 (layout float_window_small), 显示未读消息数。
 */
public class MyWindowManager {

	private static View smallWindow;

	/**
	 * 更新小悬浮窗上的未读数, 悬浮窗还没有时先创建
	 */
	public static void updateUsedPercent(Context context, String total) {
		if (smallWindow == null) {
			createSmallWindow(context.getApplicationContext());
		}
		if (smallWindow != null) {
			TextView percentView = (TextView) smallWindow.findViewById(R.id.percent);
			percentView.setText(total);
		}
	}

	private static void createSmallWindow(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		View view = LayoutInflater.from(context).inflate(R.layout.float_window_small, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		try {
			windowManager.addView(view, params);
			smallWindow = view;
		} catch (RuntimeException e) {
			// 没有悬浮窗权限
			if (LorrolorUtils.logFlag) {
				Log.e("MyWindowManager", "" + e);
			}
		}
	}
}
