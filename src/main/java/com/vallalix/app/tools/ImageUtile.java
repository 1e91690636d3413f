/*
 * Crops a bitmap to a strip at its top; the height is clamped to 1..bitmap height, so zero or a
 * negative height still yields one pixel row.
 */
package com.vallalix.app.tools;

import android.graphics.Bitmap;

/**
 * 图片处理工具
 */
public class ImageUtile {

	/**
	 * 从顶部截取指定高度的图片，宽度不变；高度超出原图时取原图高度
	 */
	public static Bitmap ImageCropSize(Bitmap bitmap, int height) {
		if (bitmap == null)
			return null;
		int h = Math.max(1, Math.min(height, bitmap.getHeight()));
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), h);
	}
}
