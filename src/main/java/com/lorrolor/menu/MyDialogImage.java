/*
 * Shows one image full screen and closes when the image or the window is touched. The picture
 * comes from the local path in locationurl when that value is neither empty nor "22" and the file
 * can be found. Otherwise it comes from url through Universal Image Loader in mImageloader.
 */
package com.lorrolor.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorrolor.R;
import com.lorrolor.utils.ImageUtils;
import com.lorrolor.utils.LorrolorUtils;

import java.io.FileNotFoundException;

public class MyDialogImage extends Activity{

	ImageView re;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myimage_dialog);
		re = (ImageView) findViewById(R.id.show_image_item);
		Intent intent=getIntent();
		String url=intent.getStringExtra("url");
		String locationurl=intent.getStringExtra("locationurl");
		Log.e("图片》》》》》",url);
		// An empty locationurl or the value "22" loads from url. Any other value is read as a file
		// path and decoded within 1280 by 900, and a FileNotFoundException falls back to url.
		if(!TextUtils.isEmpty(locationurl)){
			if(LorrolorUtils.logFlag){
				Log.e("oooooo",locationurl);
			}
			if("22".equals(locationurl)){
				mImageloader(url,re,MyDialogImage.this);
			}else{
				try {
					Bitmap bitmap = ImageUtils.getBitmapByPath(locationurl,
							ImageUtils.getOptions(locationurl), 1280, 900);
						re.setImageBitmap(bitmap);
						if(LorrolorUtils.logFlag){
							Log.e("oooooo","\ufffd\u04b5\u0134\ufffd\u037c");
						}
				} catch (FileNotFoundException e) {
					mImageloader(url,re,MyDialogImage.this);
					if(LorrolorUtils.logFlag){
						Log.e("fkdjk","...."+locationurl);
					}
				}
			}
		}else{
			mImageloader(url,re,MyDialogImage.this);
		}
		re.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Any touch that reaches the activity closes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Returns true for the back key without calling the superclass, so the default back handling
	 * in onKeyDown is skipped; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean shouldInterceptKey = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			shouldInterceptKey = true; // 拦截返回键
			break;
		default:
			shouldInterceptKey = super.onKeyDown(keyCode, event);
		}
		return shouldInterceptKey;
	}
	/**
	 * Static so other screens can reuse it. Images are cached in memory and on disc, and pic_icon
	 * stands in while loading, for an empty uri and on failure. The loader is initialised with the
	 * default configuration on every call before it displays the image.
	 */
	public static void mImageloader(String url,ImageView image,Context context){
		DisplayImageOptions options;
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.pic_icon)
		.showImageOnFail(R.drawable.pic_icon).showStubImage(R.drawable.pic_icon).build();
		ImageLoader instance = ImageLoader.getInstance();
		instance.init(ImageLoaderConfiguration.createDefault(context));
		ImageLoader.getInstance().displayImage(url, image, options);
	}

}
