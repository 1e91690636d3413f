/*
 * Takes a photo with the system camera, stores it, uploads it and hands the server's reply to
 * Chat. onCreate starts the capture, and onActivityResult writes the returned bitmap to a
 * timestamped JPEG. It then saves a second copy through BitmapUtil and passes it to Upload, which
 * shows the progress dialog and queues the request on mHttpclient. The handler built in Upload
 * closes the dialog and finishes the activity for both reply codes it handles.
 */
package com.lorrolor.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrolor.R;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.BitmapUtil;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.mBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Showcamera extends Activity {

	ImageView ph_back;
	Context context;
	ProgressDialog pg;
	String saveImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showphoto);

		pg = new ProgressDialog(this);
		context = this;
		ph_back = (ImageView) findViewById(R.id.ph_back);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Request code 200 is the only one onActivityResult acts on.
		startActivityForResult(intent, 200);
		ph_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 200:
			if (LorrolorUtils.logFlag) {
				Log.e("\ufffd\ufffd\ufffd", "" + data);
			}

			// Work continues only when the intent's text form differs from that of an empty
			// intent. A null data reads as "null" and passes this check, then throws at getExtras,
			// and the outer catch finishes the activity.
			String ss = "" + data;
			if (!"Intent {  }".equals(ss)) {
				// The file name is the current time in the given pattern plus ".jpg", taken from a
				// calendar built with Locale.CHINA.
				DateFormat m = new DateFormat();
				@SuppressWarnings("static-access")
				String s = m.format("yyyyMMdd_kkmmss",
						Calendar.getInstance(Locale.CHINA))
						+ ".jpg";
				try {
					Bundle extras = data.getExtras();
					if (!"null".equals("" + data)) {
						String sdStatus = Environment.getExternalStorageState();
						if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
							// Without mounted external storage nothing is saved; a toast is shown
							// and the screen closes.
							Toast.makeText(Showcamera.this,R.string.toast_submit, Toast.LENGTH_LONG).show();
							finish();
						} else {

							Bundle extras1 = data.getExtras();
							Bitmap b = (Bitmap) extras1.get("data");
							// The camera's "data" extra holds the captured bitmap; when it is null
							// nothing is written and the activity stays open.
							if (b != null) {
								Bitmap b1 = (Bitmap) extras.get("data");
								
								FileOutputStream b2 = null;

								File file = new File("/sdcard/lorrolor/");
								file.mkdirs();// 创建文件夹
								// The file is written inside the folder created above.
								String filenameq = new File(file, s).getPath();
								try {

									b2 = new FileOutputStream(filenameq);

									// 压缩
									b1.compress(Bitmap.CompressFormat.JPEG,100, b2);

								} catch (FileNotFoundException e1) {
									if (LorrolorUtils.logFlag) {
										Log.e("...", "FileNotFoundException");
									}
								} finally {
									// 关闭
									try {
										// If opening the stream failed, b2 is still null, and the
										// resulting exception is caught here and only logged.
										b2.flush();
										b2.close();
									} catch (Exception e) {
										if (LorrolorUtils.logFlag) {
											Log.e("...", "IOException");
										}
									}
								}

								try {
									// This second copy, saved by BitmapUtil, is what gets
									// uploaded; LorrolorUtils.Bp holds a 100 by 100 decode of it.
									saveImg = BitmapUtil.saveImg(b, "usercream");
									LorrolorUtils.Bp = mBitmap.getBitmapByPath(
													saveImg,
													mBitmap.getOptions(saveImg),
													100, 100);
									// The form fields carry the site id, and the file part is
									// named userfile.
									Map<String, String> m1 = new HashMap<String, String>();
									
									String mSitied = Receivechat.Getsiteid(context);
									m1.put("siteid", mSitied);
									if (LorrolorUtils.logFlag) {

										Log.e("我的服务其地址...", "" + saveImg);

									}
									Map<String, File> params1 = new HashMap<String, File>();
									params1.put("userfile", new File(saveImg));
									Upload(
											LorrolorUtils.mFileserver
													+ "/imageupload.php?action=uploadimage&type=json",
											m1, params1, filenameq);
								} catch (Exception e1) {
									e1.printStackTrace();
									if (pg.isShowing()) {
										pg.cancel();
									}
									finish();
								}
								// Leaving the switch here keeps the activity open until the upload
								// handler finishes it.
								break;
							}
						}

					} else {
						finish();
					}

				} catch (Exception e) {
					finish();
				}
			} else {
				finish();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 获得图片路径信息。
	 */
	private String getImagepath(Uri uriData) {
		String path = null;
		String[] proj = { "_data" };

		// Reads the _data column from the first row returned for uriData; getColumnIndexOrThrow
		// throws when that column is absent.
		Cursor actualimagecursor = getContentResolver().query(uriData, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow("_data");
		actualimagecursor.moveToFirst();
		path = actualimagecursor.getString(actual_image_column_index);
		return path;

	}

	public void Upload(String path, Map<String, String> params,
			Map<String, File> files, final String mlocationpath) {

		// Created on the thread that calls Upload, here the main thread from onActivityResult, so
		// handleMessage can touch the dialog and show toasts.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// A what of 10 carries the reply text in obj. It is parsed as JSON and "type" is
				// read through its text form, so 2 and "2" both count as success.
				case 10:
					// 隐藏稍等
					if (pg.isShowing()==true) {
						pg.cancel();
					}
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						Object opt = jo.opt("type");
						int oi = Integer.parseInt(opt + "");
						if (oi == 2) {
							String string = (String) jo.opt("msg");
							String string2 = (String) jo.opt("error");
							String string3 = (String) jo.opt("url");
							String string4 = (String) jo.opt("oldfile");
							String string5 = (String) jo.opt("size");
							String string6 = (String) jo.opt("extension");
							String sourceurl=(String) jo.opt("sourceurl");
							// On success, the url and sourceurl from the reply and the local
							// saveImg path go to Chat.send, and then the screen closes.
							Chat.send(Showcamera.this, "image", "3", string3,sourceurl, saveImg);
							finish();
						}else {
							Toast.makeText(Showcamera.this.context,
									R.string.toast_netexception,
									Toast.LENGTH_SHORT).show();
							finish();
						}

					} catch (Exception e) {
						Toast.makeText(Showcamera.this.context,
								R.string.toast_netexception,
								Toast.LENGTH_SHORT).show();
						finish();
					}
					
					break;
				// A what of 20 is a failed request: hide the dialog, show the network toast and
				// close.
				case 20:
					// 隐藏稍等
					if (pg.isShowing()==true) {
						pg.cancel();
					}

					Toast.makeText(Showcamera.this.context,
							R.string.toast_netexception,
							Toast.LENGTH_SHORT).show();
					finish();
					break;

				default:
					break;
				}

			}
		};
		// The dialog is shown before the task is queued, so it is visible while the request runs.
		if (pg != null) {

			pg.show();

		}
		mHttpclient.getInstance().addTaskimage(new MyRunnable(handler), path,
				handler, params, files);
	}
}
