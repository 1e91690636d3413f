/*
 * Settings screen that binds two ShareSDK sharing switches (Sina Weibo, Tencent Weibo) to stored
 * authorization flags, toggles a stored "0"/"1" image-download setting, deletes the files under
 * MC_Config.MESSAGE_UPLOAD_PATH and confirms logout. onCreateView finds the views, then loads
 * stored values into them, then reads the download setting. Turning a switch on starts a ShareSDK
 * user request. ShareSDK reports back through onComplete, onError or onCancel, each of which posts
 * a Message whose arg1 code (1, 2 or 3) tells handleMessage whether to store "TRUE" or to store
 * "FALSE" and uncheck the switch.
 */
package com.vallalix.app.activity.phone.vallalix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.fragment.PhoneHomeFragment;
import com.vallalix.app.activity.phone.fragment.PhoneMainFragment;
import com.vallalix.app.activity.phone.fragment.PhoneMineFragment;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.Switch;
import com.vallalix.app.config.MC_Config;
import com.vallalix.app.tools.Tools;

import java.io.File;
import java.util.HashMap;

/**
 * The fragment is its own switch listener, ShareSDK listener and Handler callback, so all
 * authorization state passes through its fields.
 */
public class PhoneUserSettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,PlatformActionListener, Handler.Callback {

	private View mView;
	private PhoneMainActivity main;

	private LinearLayout topReturn;// 顶部返回按钮
	private TextView titleText;// 标题文本

	private Switch sinaSwitch;
	private Switch tenxunSwitch;
	private ImageView downImg;
	
	private RelativeLayout liuLangLayout,logoutLayout,clearLayout;

	
	/**
	 * Mirrors the stored "USER_SET_isDownImg" value; initData sets it and the download image click
	 * flips it.
	 */
	private boolean isDownImg = false;
	/**
	 * True when the activity's argument map held a non-empty "form" entry; it picks where the back
	 * button goes.
	 */
	private boolean isFrom;
	
	/**
	 * Built in onCreateView with this fragment as its callback, so posted results run
	 * handleMessage on that thread's looper.
	 */
	private Handler handler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.phone_shan_userset, null);
		main = (PhoneMainActivity) getActivity();
		// ShareSDK is initialized before any switch change can call ShareSDK.getPlatform.
		ShareSDK.initSDK(main);
		handler = new Handler(this);
		// initValues and initData use the views that initComponse stores, so this order is
		// required.
		initComponse();
		initValues();
		initData();
		return mView;
	}

	@SuppressLint("NewApi")
	private void initComponse() {
		topReturn = (LinearLayout) mView.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		titleText = (TextView) mView.findViewById(R.id.common_title);
		
		sinaSwitch = (Switch) mView.findViewById(R.id.shan_setting_share_sina_switch);
		tenxunSwitch = (Switch) mView.findViewById(R.id.shan_setting_share_tenxun_switch);
		// onCheckedChanged reads these tags back; any tag other than "sina" takes the Tencent
		// branch.
		sinaSwitch.setTag("sina");
		tenxunSwitch.setTag("tx");
		sinaSwitch.setOnCheckedChangeListener(this);
		tenxunSwitch.setOnCheckedChangeListener(this);
		
		downImg = (ImageView) mView.findViewById(R.id.shan_setting_down_img);
		
		liuLangLayout = (RelativeLayout) mView.findViewById(R.id.shan_setting_liulang);
		logoutLayout = (RelativeLayout) mView.findViewById(R.id.shan_setting_logout);
		clearLayout = (RelativeLayout) mView.findViewById(R.id.shan_setting_clear);
		
		downImg.setOnClickListener(click);
		liuLangLayout.setOnClickListener(click);
		logoutLayout.setOnClickListener(click);
		clearLayout.setOnClickListener(click);

	}

	/**
	 * 初始化标题等顶部布局值内容
	 */
	private void initValues() {
		titleText.setText("用户设置");
		
		// The listener is already attached, so setChecked(true) calls onCheckedChanged, which
		// returns early because the stored flag is already "TRUE" and so starts no new request.
		if(VerbierData.getSetting(main, "USER_SETTING_AUTH_SINA_WEIBO").equals("TRUE")){
			sinaSwitch.setChecked(true);
		}
		
		if(VerbierData.getSetting(main, "USER_SETTING_AUTH_TENGXUN_WEIBO").equals("TRUE")){
			tenxunSwitch.setChecked(true);
		}
		if(!Tools.isNull(PhoneMainActivity.getArgsMap("form").toString())){
			isFrom = true;
		}
		PhoneMainActivity.initArgMap();
	}
	

	private void initData(){
		// A missing value means on, and only "0" means off. For example, "1" or "yes" gives true
		// and "0" gives false.
		String isShow = VerbierData.getSetting(main, "USER_SET_isDownImg");
		if(Tools.isNull(isShow)){
			isDownImg = true;
		}else{
			if(isShow.equals("0")){
				isDownImg = false;
			}else{
				isDownImg = true;
			}
		}
		if(isDownImg){
			downImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
		}else{
			downImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
		}
	}
	
	/**
	 * 点击事件
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Index 4 opens the mine page and index 0 the home page.
			if (v == topReturn) {// 顶部返回
				if(!isFrom){
					main.phoneMainFragment.changeMainFragment(new PhoneMineFragment(), 4);
				}else{//来自未登录进入带登录页进入
					main.phoneMainFragment.changeMainFragment(new PhoneHomeFragment(), 0);
				}
			}else if(v == downImg){//是否显示高质量图片
				// Stores "0" or "1", the values initData parses on the next load.
				String valueStr = "0";//是false
				if(isDownImg){
					isDownImg = false;
					downImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_n));
				}else{
					isDownImg = true;
					valueStr = "1";//true
					downImg.setImageDrawable(main.getResources().getDrawable(R.drawable.product_filter_select_y));
				}
				VerbierData.addVerbierSetting(main, "USER_SET_isDownImg", valueStr);
			}else if(v == liuLangLayout){
			}else if(v == clearLayout){
				String impl = MC_Config.MESSAGE_UPLOAD_PATH;
				// File.delete removes a file or an empty directory only, so the cached files go first.
				File file = new File(impl);
				if(file.exists()){
					for(File f : file.listFiles()) f.delete();
					file.delete();
				}
				Toast.makeText(main, "本地缓存图片已经清除！", Toast.LENGTH_LONG).show();
			}else if(v == logoutLayout){
				showExitDialog();
			}
		}
	};

	
	/**
	 * 退出登陆提示
	 */
	public void showExitDialog() {
		// Confirming logs out and resets the shared UI; cancelling only closes the dialog.
		Dialog dialog = new AlertDialog.Builder(main)
				.setMessage("是否确认退出登陆！")
				.setTitle("山山提示")
				.setPositiveButton("退出登陆",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// Clears the login, then shows home (index 0), resets the static
								// cart badge to "0" and hides it, then opens and refreshes the
								// left menu.
								VerbierData.setUserLoginOut(main);
								main.phoneMainFragment.changeMainFragment(new PhoneHomeFragment(),0);
								PhoneMainFragment.cartNumText.setText("0");
								PhoneMainFragment.cartNumText.setVisibility(View.GONE);
			
								main.showLeftMenu();
								main.phoneLeftMenuFragment.initValues();
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// The tag set in initComponse ("sina" or "tx") picks the platform.
		String platStr = (String) buttonView.getTag();
		
		if(platStr.equals("sina")){
			if (isChecked) {
				if(VerbierData.getSetting(main, "USER_SETTING_AUTH_SINA_WEIBO").equals("TRUE")){
					return;
				}
				Platform plat = ShareSDK.getPlatform(main, SinaWeibo.NAME);
				plat.setPlatformActionListener(this);
				// showUser starts the request. The "TRUE" flag is not written here; it is written
				// only in handleMessage after onComplete.
				plat.showUser(null);
				
			}else{
				// Turning a switch off removes the ShareSDK account and clears the stored flag.
				Platform plat = ShareSDK.getPlatform(main, SinaWeibo.NAME);
				plat.removeAccount(); 
				VerbierData.addVerbierSetting(main, "USER_SETTING_AUTH_SINA_WEIBO", "FALSE");
			}
		}else{
			if (isChecked) {
				if(VerbierData.getSetting(main, "USER_SETTING_AUTH_TENGXUN_WEIBO").equals("TRUE")){
					return;
				}
				Platform plat = ShareSDK.getPlatform(main, TencentWeibo.NAME);
				plat.setPlatformActionListener(this);
				plat.showUser(null);
				
			}else{
				Platform plat = ShareSDK.getPlatform(main, TencentWeibo.NAME);
				plat.removeAccount(); 
				VerbierData.addVerbierSetting(main, "USER_SETTING_AUTH_TENGXUN_WEIBO", "FALSE");
			}
		}
		
		// The message shows the raw tag plus on or off. The early returns above skip it, for
		// example when initValues restores a checked switch.
		Toast.makeText(main, platStr+(isChecked?"开":"关"), Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The arg1 codes are set by the callbacks below: 1 complete, 2 error, 3 cancel.
		Platform plat = (Platform) msg.obj;
		switch(msg.arg1) {
			case 1: {
				Toast.makeText(main, plat.getName() + "授权成功", Toast.LENGTH_SHORT).show();
				
				// The result's own platform picks the key, so results arriving for both switches
				// are each saved under the right platform.
				if(SinaWeibo.NAME.equals(plat.getName())){
					VerbierData.addVerbierSetting(main, "USER_SETTING_AUTH_SINA_WEIBO", "TRUE");
				}else if(TencentWeibo.NAME.equals(plat.getName())){
					VerbierData.addVerbierSetting(main, "USER_SETTING_AUTH_TENGXUN_WEIBO", "TRUE");
				}
			} break;
			case 2: {
				Toast.makeText(main, plat.getName() + "授权失败", Toast.LENGTH_SHORT).show();
				
				if(SinaWeibo.NAME.equals(plat.getName())){
					VerbierData.addVerbierSetting(main, "USER_SETTING_AUTH_SINA_WEIBO", "FALSE");
					// Unchecking fires onCheckedChanged(false), which also removes the account,
					// writes "FALSE" again and shows its own message.
					sinaSwitch.setChecked(false);
				}else if(TencentWeibo.NAME.equals(plat.getName())){
					VerbierData.addVerbierSetting(main, "USER_SETTING_AUTH_TENGXUN_WEIBO", "FALSE");
					tenxunSwitch.setChecked(false);
				}
			} break;
			case 3: {
				Toast.makeText(main, plat.getName() + "授权取消", Toast.LENGTH_SHORT).show();
				if(SinaWeibo.NAME.equals(plat.getName())){
					VerbierData.addVerbierSetting(main, "USER_SETTING_AUTH_SINA_WEIBO", "FALSE");
					sinaSwitch.setChecked(false);
				}else if(TencentWeibo.NAME.equals(plat.getName())){
					VerbierData.addVerbierSetting(main, "USER_SETTING_AUTH_TENGXUN_WEIBO", "FALSE");
					tenxunSwitch.setChecked(false);
				}
			} break;
		}
		// Returning false lets the Handler's own handleMessage run as well; a plain Handler does
		// nothing there.
		return false;
	}

	@Override
	public void onCancel(Platform plat, int arg1) {
		 // The cancel code 3 makes handleMessage clear the flag and uncheck the switch.
		 Message msg = new Message();
		msg.arg1 = 3;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform plat, int arg1,
			HashMap<String, Object> arg2) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.obj = plat;
		// Code 1 is the only path that stores "TRUE" for a platform.
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int arg1, Throwable t) {
		// The error is printed, and code 2 then resets the switch the same way as a cancel.
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = plat;
		handler.sendMessage(msg);
	}
}
