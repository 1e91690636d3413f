package com.lorrolor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

/**
 * 拍照、相册发送图片时读取图片（与 ImageUtils 相同）
 */
public class mBitmap {

	public static BitmapFactory.Options getOptions(String path) {
		return ImageUtils.getOptions(path);
	}

	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options options, int width, int height)
			throws FileNotFoundException {
		return ImageUtils.getBitmapByPath(path, options, width, height);
	}
}
