package com.lorrolor.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 把图片存为 JPEG (SD 卡 lorrolor 目录下 name.jpg), 返回文件路径
	 */
	public static String saveImg(Bitmap b, String name) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "lorrolor");
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getPath();
	}
}
