/*
 * Builds a thumbnail from an image file in stages. A bounds-only decode reads the size, and a
 * subsampled decode loads a reduced bitmap. An exact scale follows, plus a centred crop in crop
 * mode. Each intermediate bitmap is recycled as soon as a new one replaces it.
 */
package com.vallalix.app.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具(微信分享缩略图)
 */
public class Util {

	/**
	 * 从图片文件取缩略图
	 * @param path 图片路径
	 * @param height 目标高
	 * @param width 目标宽
	 * @param crop true:缩放后从中间裁成 width x height; false:按比例缩放到不超出 width x height
	 * @return 缩略图, 文件不可读时为 null
	 */
	public static Bitmap extractThumbNail(final String path, final int height, final int width, final boolean crop) {
		if (path == null || path.equals("") || height <= 0 || width <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// 先按 2 的倍数缩小解码, 省内存
		final double beY = options.outHeight * 1.0 / height;
		final double beX = options.outWidth * 1.0 / width;
		// Crop mode samples by the smaller ratio so the decoded image still covers the target, and
		// fit mode by the larger; for 4000x3000 into 200x200, beX is 20 and beY 15, so crop uses
		// 15 and fit uses 20.
		options.inSampleSize = (int) (crop ? (beY > beX ? beX : beY) : (beY < beX ? beX : beY));
		if (options.inSampleSize <= 1) {
			options.inSampleSize = 1;
		}
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		// 再精确缩放
		int newHeight, newWidth;
		// Fit pins the side with the larger ratio to the target and crop the side with the smaller
		// one; in the example, fit gives 200x150 and crop gives a height of 200 with a width of
		// 200*4/3, which is 266.
		if (crop ? beY > beX : beY < beX) {
			newWidth = width;
			newHeight = (int) (width * 1.0 * bm.getHeight() / bm.getWidth());
		} else {
			newHeight = height;
			newWidth = (int) (height * 1.0 * bm.getWidth() / bm.getHeight());
		}
		if (newWidth < 1) newWidth = 1;
		if (newHeight < 1) newHeight = 1;
		Bitmap scale = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		if (scale != bm) {
			bm.recycle();
		}
		if (!crop) {
			return scale;
		}
		// Centres the crop window; in the example x = (266-200)>>1 = 33 and y = 0.
		int x = (scale.getWidth() - width) >> 1;
		int y = (scale.getHeight() - height) >> 1;
		Bitmap cropped = Bitmap.createBitmap(scale, Math.max(x, 0), Math.max(y, 0),
				Math.min(width, scale.getWidth()), Math.min(height, scale.getHeight()));
		if (cropped != scale) {
			scale.recycle();
		}
		return cropped;
	}
}
