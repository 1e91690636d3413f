package com.lorrolor.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.lorrolor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换: assets 里的表情表每行为 "emoji_1,[微笑]" (图片名,文字代码)。
 */
public class FaceConversionUtil {

	/** 每一页表情的个数 (另加一个删除键) */
	public static final int pageSize = 20;

	private static FaceConversionUtil mFaceConversionUtil;

	/** 文字代码 -> 图片名 */
	private HashMap<String, String> emojiMap = new HashMap<String, String>();

	/** 表情的文字代码, 按页分开 */
	public List<List<String>> emojiLists = new ArrayList<List<String>>();

	private FaceConversionUtil() {
	}

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	/**
	 * 读取表情表 (只读一次)
	 */
	public synchronized void getFileText(Context context) {
		if (!emojiMap.isEmpty()) {
			return;
		}
		List<String> lines = FileUtils.getEmojiFile(context);
		if (lines == null) {
			return;
		}
		List<String> page = new ArrayList<String>();
		for (String line : lines) {
			String[] parts = line.trim().split(",");
			if (parts.length != 2) {
				continue;
			}
			emojiMap.put(parts[1], parts[0]);
			page.add(parts[1]);
			if (page.size() == pageSize) {
				emojiLists.add(page);
				page = new ArrayList<String>();
			}
		}
		if (!page.isEmpty()) {
			emojiLists.add(page);
		}
	}

	/** 表情代码对应的图片, 没有时为 0 */
	public int getFaceRes(String code) {
		String name = emojiMap.get(code);
		if (name == null) {
			return 0;
		}
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			if (LorrolorUtils.logFlag) {
				Log.e("FaceConversionUtil", name);
			}
			return 0;
		}
	}

	/**
	 * 把文字中的表情代码换成表情图片
	 */
	public SpannableString getExpressionString(Context context, String str) {
		getFileText(context);
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(spannableString);
		while (matcher.find()) {
			int resId = getFaceRes(matcher.group());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				int size = (int) (24 * context.getResources().getDisplayMetrics().density);
				drawable.setBounds(0, 0, size, size);
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
