package com.vallalix.app.tools.ukit;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照/相册返回结果工具
 */
public class CameraUtil {

	/**
	 * 取拍照或选图返回的图片路径
	 * @param activity 当前界面
	 * @param data onActivityResult 返回的 Intent (相册选图时带 Uri)
	 * @param dir 拍照图片保存的目录 (没有 Uri 时取此目录下最新的图片)
	 * @return 图片路径, 找不到时为 null
	 */
	public static String getResultPhotoPath(Activity activity, Intent data, String dir) {
		Uri uri = data == null ? null : data.getData();
		if (uri != null) {
			if ("file".equals(uri.getScheme())) {
				return uri.getPath();
			}
			Cursor cursor = activity.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						return cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
			return null;
		}
		// 拍照: 取目录下最新的文件
		File[] files = dir == null ? null : new File(dir).listFiles();
		File newest = null;
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && (newest == null || f.lastModified() > newest.lastModified())) {
					newest = f;
				}
			}
		}
		return newest == null ? null : newest.getAbsolutePath();
	}
}
