/*
 * Lets the user pick a gallery image, uploads a reduced copy to the file server and hands the
 * result to the chat. onCreate opens the system picker at once, and onActivityResult resolves the
 * picked URI to a file path. That image is decoded through mBitmap, saved with BitmapUtil and
 * posted together with the siteid. Upload then waits for the server's answer on a Handler, while a
 * progress dialog is shown. On success the image URLs go to Chat.send; each outcome the Handler
 * handles ends the activity.
 */
package com.lorrolor.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorrolor.R;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.thread.MyRunnable;
import com.lorrolor.thread.mHttpclient;
import com.lorrolor.utils.BitmapUtil;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.utils.mBitmap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Showphoto extends Activity{
	private ImageView image_icon;
	private ImageView showphoto_back;
	/**
	 * Path of the picked image. It stays null until onActivityResult resolves one, and onRestart
	 * checks it.
	 */
	String locationpath;
	ProgressDialog pg;
	static ContrastedDbHelper contrastedDbHelper;
	Context context;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showp);
		context=this;
		image_icon=(ImageView)this.findViewById(R.id.showimage_icon);
		showphoto_back=(ImageView)this.findViewById(R.id.showphoto_back);
		pg=new ProgressDialog(this);
		// Request code 1000 is the one onActivityResult matches. The result arrives only after
		// onCreate has returned.
		Intent picture = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);	 
		startActivityForResult(picture, 1000);  
		// Back closes the screen without uploading anything.
		showphoto_back.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}
			
		});
	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1000:
			// Without a returned Intent there is no image URI, so nothing is decoded or uploaded.
			if (data!=null) {
			try {  
				final Uri uriData = data.getData();
				locationpath=getImagepath(uriData);
				if (LorrolorUtils.logFlag) {
					Log.e("",locationpath+"////////////");
				}
				// The decoded bitmap goes into the static LorrolorUtils.Bp rather than a local, so
				// it outlives this activity.
				LorrolorUtils.Bp=mBitmap.getBitmapByPath(locationpath, mBitmap.getOptions(locationpath), 100, 100);
				// The saved copy is what gets uploaded; the original path is still passed on to
				// Chat.send.
				String imgSrc=BitmapUtil.saveImg(LorrolorUtils.Bp,"upload");
				Map<String, String> map = new HashMap<String, String>();
				map.put("siteid", Receivechat.Getsiteid(context));
				if (LorrolorUtils.logFlag) {
					Log.e("图片文件的路径", imgSrc);
				}
				File file = new File(imgSrc);
				// If the saved copy is missing, the failure is only logged, and the screen stays
				// open with no message to the user.
				if (file.exists()) {
					if (LorrolorUtils.logFlag) {
				        Log.e("图片文件的路径",file.getPath());
					}
				    Map<String, File> map2 = new HashMap<String, File>();
				    // The file travels under the key userfile, next to the siteid text field.
				    map2.put("userfile",file);
				    Upload(LorrolorUtils.mFileserver+"/imageupload.php?action=uploadimage&type=json", map, map2,locationpath);
				} else {
					if (LorrolorUtils.logFlag) {
						Log.e("目标文件不存在", "目标文件不存在");
					}
				}  
			} catch (Exception e) {
				// Any exception from the path lookup, decoding or saving ends here, so the user
				// sees nothing and the screen stays open.
				if (LorrolorUtils.logFlag) {
					Log.e(".....", "FileNotFoundException");
				}
			}
			}
			break;
		}
	}
	
	
	/**
	 * Sends the request in the background and reports the result through the Handler, where
	 * message 10 carries the response body in obj and message 20 is handled as a failure.
	 */
	public void Upload(final String url,final Map<String, String> map,final Map<String, File> filemap,final String mlocationpath){
		// A Handler built without a Looper binds to the calling thread's looper, and Upload is
		// called from onActivityResult on the main thread. That lets handleMessage show Toasts and
		// call finish.
		Handler handler = new Handler() {
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 10:
					if (pg.isShowing()) {
						pg.cancel();
					}
					try {
						JSONObject jsonObject=new JSONObject(msg.obj.toString());
						Object type=jsonObject.opt("type");
						// Joining type with an empty string before parseInt accepts both the
						// number 2 and the string "2". A missing type becomes "null", which throws
						// and falls into the catch below.
						if (Integer.parseInt(type+"")==2) {
							
							String mstring=(String) jsonObject.opt("msg");
							String error=(String) jsonObject.opt("error");
							String imgUrl=(String) jsonObject.opt("url");
							String oldfile=(String) jsonObject.opt("oldfile");
							String size=(String) jsonObject.opt("size");
							String extension=(String) jsonObject.opt("extension");
							String sourceurl=(String) jsonObject.opt("sourceurl");
							
							
				    		// Of the response, only url and sourceurl are used; they go to the
				    		// chat together with the locally picked path.
				    		Chat.send(Showphoto.this, "image", "3", imgUrl, sourceurl,locationpath);
				    		finish();
						}else{
							Toast.makeText(context, R.string.toast_ftf, Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (Exception e) {
						// Malformed JSON or a non-string field cast gives the same toast as a
						// rejected upload.
						Toast.makeText(context, R.string.toast_ftf, Toast.LENGTH_SHORT).show();
						finish();
					}
					break;

				case 20:
					if (pg.isShowing()) {
						pg.cancel();
					}
					Toast.makeText(context, R.string.toast_ftf, Toast.LENGTH_SHORT).show();
					finish();
					break;
				default:
					break;
				}
			}
		};
		// The same handler is given both to MyRunnable and to the task itself.
		mHttpclient.getInstance().addTaskimage(new MyRunnable(handler), url, handler, map, filemap);
		
		if (pg!=null) {
			pg.show();
		}
	}
	
	
	/**
	 * Looks up the DATA column for the picked content URI and returns the first row's value, which
	 * is used as a file path.
	 */
	private String getImagepath(Uri uriData){
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = getContentResolver().query(uriData,proj,null,null,null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		return img_path;
	}

	
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen with no resolved image path closes it.
		if (locationpath==null) {
			this.finish();
		}
	}
	
	

}
