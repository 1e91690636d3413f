/*
 * Runs the user settings screen: two switches link or unlink Sina and Tencent Weibo accounts
 * through ShareSDK, an image toggles a stored download-images flag, one row deletes cached files
 * and one opens a logout dialog. Linking is asynchronous: onCheckedChanged records the platform in
 * dealIndex and calls showUser, then ShareSDK reports back through onComplete, onError or
 * onCancel, each wrapping the result in a Message with arg1 1, 2 or 3 for handler. handleMessage
 * then writes TRUE or FALSE to VerbierData and unchecks the switch on failure or cancel.
 * ShareSDK.initSDK runs in onCreate before any platform is fetched.
 */
package com.vallalix.app.activity.phone.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.Switch;
import com.vallalix.app.config.MC_Config;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.Tools;

import java.io.File;
import java.util.HashMap;

public class PhoneSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, PlatformActionListener, Handler.Callback {

	/**
	 * Mirrors the USER_SET_isDownImg setting, stored as 1 for true and 0 for false; initData
	 * treats an unset value as true.
	 */
	private boolean isDownImg=false;
	private boolean isFrom;
	private Handler handler;
	/**
	 * Which platform the pending authorization is for: 1 is Sina, 2 is Tencent. It is set just
	 * before showUser so handleMessage knows which setting and switch to update; while it is 0,
	 * handleMessage only shows the toast.
	 */
	private int dealIndex=0;
	private LinearLayout topReturn;
	private TextView titleText;
	
	private Switch sinaSwitch,tenxunSwitch;
	private RelativeLayout liuLangLayout,logoutLayout,clearLayout;
	private ImageView downImg;
	
	
	View.OnClickListener click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are told apart by identity, so each view this listener is attached to in
			// initComponse needs its own branch.
			if(v==topReturn){
				finish();
				overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}else if(v==downImg){
				// Each tap flips the flag and its icon and saves the new value; for example, from
				// true it stores 0 and shows the unselected icon.
				String flag="0";
				if(isDownImg){
					isDownImg=false;
					downImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_n));
				}else{
					isDownImg=true;
					flag="1";
					downImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_y));
				}
				VerbierData.addVerbierSetting(getApplicationContext(), "USER_SET_isDownImg", flag);
			}else if(v==liuLangLayout){
				// this entry has no action
			}else if(v==clearLayout){
				// Only the files directly inside MESSAGE_UPLOAD_PATH are removed, and the toast is
				// shown whether or not the directory existed.
				String filePath=MC_Config.MESSAGE_UPLOAD_PATH;
				File dir=new File(filePath);
				// File.delete() removes only an empty directory, so the cached files go first.
				if(dir.exists()){
					for(File f:dir.listFiles())f.delete();
					dir.delete();
				}
				Toast.makeText(getApplicationContext(), "本地缓存图片已经清除！", Toast.LENGTH_LONG).show();
			}else if(v==logoutLayout){
				showExitDialog();
			}
		}
	};
	
	View.OnClickListener gotoHome=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_shan_userset);
		ShareSDK.initSDK(this);
		// Built on the main thread with this activity as callback, so authorization results reach
		// handleMessage there, where the switches can be changed.
		handler=new Handler(this);
		initComponse();
		initValues();
		initData();
		stopLoading();
	}
	
	@SuppressLint("NewApi")
	private void initComponse(){
		topReturn=(LinearLayout)findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText=(TextView)findViewById(R.id.common_title);
		sinaSwitch=(Switch)findViewById(R.id.shan_setting_share_sina_switch);
		tenxunSwitch=(Switch)findViewById(R.id.shan_setting_share_tenxun_switch);
		sinaSwitch.setTag("sina");
		tenxunSwitch.setTag("tx");
		sinaSwitch.setOnCheckedChangeListener(this);
		tenxunSwitch.setOnCheckedChangeListener(this);
		downImg=(ImageView)findViewById(R.id.shan_setting_down_img);
		liuLangLayout=(RelativeLayout)findViewById(R.id.shan_setting_liulang);
		logoutLayout=(RelativeLayout)findViewById(R.id.shan_setting_logout);
		clearLayout=(RelativeLayout)findViewById(R.id.shan_setting_clear);
		downImg.setOnClickListener(click);
		liuLangLayout.setOnClickListener(click);
		logoutLayout.setOnClickListener(click);
		clearLayout.setOnClickListener(click);
	}
	
	private void initValues(){
		titleText.setText("用户设置");
		// Only the exact string TRUE restores a checked switch; any other stored value leaves it
		// unchecked.
		if(VerbierData.getSetting(getApplicationContext(), "USER_SETTING_AUTH_SINA_WEIBO").equals("TRUE")){
			// If this change reaches onCheckedChanged, its early return on a stored TRUE keeps a
			// new authorization from starting.
			sinaSwitch.setChecked(true);
		}
		if(VerbierData.getSetting(getApplicationContext(), "USER_SETTING_AUTH_TENGXUN_WEIBO").equals("TRUE")){
			tenxunSwitch.setChecked(true);
		}
	}
	
	private void initData(){
		String flag=VerbierData.getSetting(getApplicationContext(), "USER_SET_isDownImg");
		if(Tools.isNull(flag))isDownImg=true;
		else{
			if(flag.equals("0"))isDownImg=false;
			else isDownImg=true;
		}
		if(isDownImg){
			downImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_y));
		}else{
			downImg.setImageDrawable(getResources().getDrawable(R.drawable.product_filter_select_n));
		}
	}
	
	@Override
	public void showExitDialog(){  
        // Only the positive button logs out; the negative one just dismisses the dialog.
        Dialog b=new AlertDialog.Builder(PhoneSettingActivity.this).setMessage("是否确认退出登陆！").setTitle("禾木提示")
        		   .setPositiveButton("退出登陆", new DialogInterface.OnClickListener() {  
                       @Override
					public void onClick(DialogInterface dialog, int which) {  
                               dialog.dismiss();
                               // Clears the stored login, closes the other tracked activities
                               // through delNotBottomActivity and sets PhoneMainActivity.isLogout
                               // before this screen finishes.
                               VerbierData.setUserLoginOut(getApplicationContext());
                               ActivityManagerTool.getActivityManager().delNotBottomActivity();
                               PhoneMainActivity.isLogout=true;
                               finish();
           						overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
                       }  
                   }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                       @Override  
                       public void onClick(DialogInterface dialog, int which) {  
                           dialog.dismiss();  
                       }  
                   }).create();
        b.show();
	}
	
	@Override
	protected void locationSuccessful() {
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set in initComponse picks the platform; any tag other than sina is handled as
		// Tencent.
		String type=(String) buttonView.getTag();
		if(type.equals("sina")){
			if(isChecked){
				if(VerbierData.getSetting(getApplicationContext(), "USER_SETTING_AUTH_SINA_WEIBO").equals("TRUE"))return;
				dealIndex=1;
				Platform plat=ShareSDK.getPlatform(this,SinaWeibo.NAME);
				plat.setPlatformActionListener(this);
				// showUser(null) only starts authorization. The result comes later through the
				// listener callbacks, and the switch stays checked meanwhile.
				plat.showUser(null);
			}else{
				// Unchecking removes the account from ShareSDK and clears the stored flag.
				Platform plat=ShareSDK.getPlatform(this,SinaWeibo.NAME);
				plat.removeAccount();
				VerbierData.addVerbierSetting(this, "USER_SETTING_AUTH_SINA_WEIBO", "FALSE");
			}
		}else{
			if(isChecked){
				if(VerbierData.getSetting(this, "USER_SETTING_AUTH_TENGXUN_WEIBO").equals("TRUE"))return;
				dealIndex=2;
				Platform plat=ShareSDK.getPlatform(this,TencentWeibo.NAME);
				plat.setPlatformActionListener(this);
				plat.showUser(null);
			}else{
				Platform plat=ShareSDK.getPlatform(this,TencentWeibo.NAME);
				plat.removeAccount();
				VerbierData.addVerbierSetting(this, "USER_SETTING_AUTH_TENGXUN_WEIBO", "FALSE");
			}
		}
		// Shown for every change that gets here, including one that has only started
		// authorization; the early returns above skip it.
		Toast.makeText(this, type+(isChecked?"开":"关"), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Turns the arg1 codes from the listener callbacks into stored settings: 1 stores TRUE, while
	 * 2 and 3 store FALSE and uncheck the switch named by dealIndex. For example, an error while
	 * linking Sina gives arg1 2 and dealIndex 1, so USER_SETTING_AUTH_SINA_WEIBO becomes FALSE and
	 * sinaSwitch is unchecked. Returning false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Platform plat=(Platform)msg.obj;
		switch(msg.arg1){
			case 1:
				Toast.makeText(this,plat.getName()+"授权成功",Toast.LENGTH_SHORT).show();
				if(dealIndex==1){
					VerbierData.addVerbierSetting(this, "USER_SETTING_AUTH_SINA_WEIBO", "TRUE");
				}else if(dealIndex==2){
					VerbierData.addVerbierSetting(this, "USER_SETTING_AUTH_TENGXUN_WEIBO", "TRUE");
				}
				break;
			case 2:
				Toast.makeText(this,plat.getName()+"授权失败",Toast.LENGTH_SHORT).show();
				if(dealIndex==1){
					VerbierData.addVerbierSetting(this, "USER_SETTING_AUTH_SINA_WEIBO", "FALSE");
					// If the switch reports this to onCheckedChanged, its unchecked branch also
					// removes the ShareSDK account and stores FALSE again.
					sinaSwitch.setChecked(false);
				}else if(dealIndex==2){
					VerbierData.addVerbierSetting(this, "USER_SETTING_AUTH_TENGXUN_WEIBO", "FALSE");
					tenxunSwitch.setChecked(false);
				}
				break;
			case 3:
				Toast.makeText(this,plat.getName()+"授权取消",Toast.LENGTH_SHORT).show();
				if(dealIndex==1){
					VerbierData.addVerbierSetting(this, "USER_SETTING_AUTH_SINA_WEIBO", "FALSE");
					sinaSwitch.setChecked(false);
				}else if(dealIndex==2){
					VerbierData.addVerbierSetting(this, "USER_SETTING_AUTH_TENGXUN_WEIBO", "FALSE");
					tenxunSwitch.setChecked(false);
				}
				break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform plat, int action) {
		// Each callback only posts a Message, leaving all UI and setting changes to handleMessage
		// on the handler's thread.
		Message msg=new Message();
		msg.arg1=3;
		msg.obj=plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> result) {
		Message msg=new Message();
		msg.arg1=1;
		msg.obj=plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg=new Message();
		msg.arg1=2;
		msg.obj=plat;
		handler.sendMessage(msg);
	}

}
