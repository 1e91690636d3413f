/*
 * Builds the slide-out side menu of the phone home screen and routes its taps to the hosting
 * PhoneMainActivity. onCreateView inflates the layout, wires the rows in initComponse and then
 * fills the login row in initValues, which onResume repeats so a login or logout made elsewhere
 * shows up. A touch listener swaps a row's icon, text color and background while it is pressed,
 * and a click listener switches the main page, opens login or settings, fetches the article list,
 * or confirms logout. The article request runs on a worker thread and hands its outcome to the
 * showMsgHeader handler as a Bundle, which then opens the help page.
 */
package com.vallalix.app.activity.phone.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneHelpInfoActivity;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.vallalix.PhoneUserSettingFragment;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneLeftMenuFragment extends Fragment  {
    private View mView;
    private LinearLayout loginLayout;
    private LinearLayout catageLayout;
    private LinearLayout settingLayout;
    private LinearLayout shanLayout;
    private LinearLayout logoutLayout;
    private ImageView loginImg;
    private ImageView catageImg;
    private ImageView settingImg;
    private ImageView shanImg;
    private ImageView userHeadImg;
    private ImageView logouLine;
    private TextView loginText;
    private TextView catageText;
    private TextView settingText;
    private TextView shanText;
    PhoneMainActivity main;
    
    /**
     * Gives press feedback on four rows: DOWN selects the "_y" icon, white text and the select
     * background, while UP or CANCEL restores the "_n" icon and normal colors. The logout row and
     * head image are not registered, so they get no feedback.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
            switch (action) {
		        case MotionEvent.ACTION_DOWN:
		        	if(v == loginLayout){
		        		loginImg.setImageDrawable(getResources().getDrawable(R.drawable.phone_hoem_expansion_login_y));
			        	loginText.setTextColor(getResources().getColor(R.color.white));
			        	loginLayout.setBackgroundColor(getResources().getColor(R.color.expansion_select));
		        	}else if(v == catageLayout){
		        		catageImg.setImageDrawable(getResources().getDrawable(R.drawable.phone_hoem_expansion_catage_y));
		        		catageText.setTextColor(getResources().getColor(R.color.white));
		        		catageLayout.setBackgroundColor(getResources().getColor(R.color.expansion_select));
		        	}else if(v == settingLayout){
		        		settingImg.setImageDrawable(getResources().getDrawable(R.drawable.phone_hoem_expansion_setting_y));
		        		settingText.setTextColor(getResources().getColor(R.color.white));
		        		settingLayout.setBackgroundColor(getResources().getColor(R.color.expansion_select));
		        	}else if(v == shanLayout){
		        		shanImg.setImageDrawable(getResources().getDrawable(R.drawable.phone_hoem_expansion_shan_y));
		        		shanText.setTextColor(getResources().getColor(R.color.white));
		        		shanLayout.setBackgroundColor(getResources().getColor(R.color.expansion_select));
		        	}
		        	break;
		        // CANCEL shares the UP branch so a press that slides off the row or is intercepted
		        // does not leave it highlighted.
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		        	if(v == loginLayout){
			        	loginImg.setImageDrawable(getResources().getDrawable(R.drawable.phone_hoem_expansion_login_n));
			        	loginText.setTextColor(getResources().getColor(R.color.expansion_text));
			        	loginLayout.setBackgroundColor(getResources().getColor(R.color.expansion_back));
		        	}else if(v == catageLayout){
		        		catageImg.setImageDrawable(getResources().getDrawable(R.drawable.phone_hoem_expansion_catage_n));
		        		catageText.setTextColor(getResources().getColor(R.color.expansion_text));
		        		catageLayout.setBackgroundColor(getResources().getColor(R.color.expansion_back));
		        	}else if(v == settingLayout){
		        		settingImg.setImageDrawable(getResources().getDrawable(R.drawable.phone_hoem_expansion_setting_n));
		        		settingText.setTextColor(getResources().getColor(R.color.expansion_text));
		        		settingLayout.setBackgroundColor(getResources().getColor(R.color.expansion_back));
		        	}else if(v == shanLayout){
		        		shanImg.setImageDrawable(getResources().getDrawable(R.drawable.phone_hoem_expansion_shan_n));
		        		shanText.setTextColor(getResources().getColor(R.color.expansion_text));
		        		shanLayout.setBackgroundColor(getResources().getColor(R.color.expansion_back));
		        	}
		        	break;
            }
			// Returning false leaves the event unconsumed, so the view still runs its own handling
			// and the click listener fires on release.
			return false;
		}
    };
    
    /**
     * Dispatches by identity of the tapped view; the head image acts the same as the login row.
     */
    View.OnClickListener click = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == loginLayout || v == userHeadImg){
				main.showLeftMenu();
				// Logged-in users go to the profile page (index 4 of the main fragment); others
				// get the login activity sliding up from the bottom.
				if(VerbierData.isLogin(main)){
					main.phoneMainFragment.changeMainFragment(new PhoneMineFragment(), 4);
				}else{
					Intent intent = new Intent();
					intent.setClass(main, PhoneLoginActivity.class);
					startActivity(intent);
					main.overridePendingTransition(R.anim.anim_from_bottom,R.anim.anim_to_top);
				}
			}else if(v == catageLayout){
				// Category page is index 1; the menu is toggled after the page switch.
				main.phoneMainFragment.changeMainFragment(new PhoneCatageFragment(), 1);
				main.showLeftMenu();
			}else if(v == settingLayout){
				// The argument is stored on the activity after the page switch, which resets the
				// map. This lets the settings page, shown on top of the profile page, read it.
				main.phoneMainFragment.changeMainFragment(new PhoneMineFragment(), 4);
				PhoneMainActivity.addArgStr("form", "1");
		        main.phoneMainFragment.showVallaLixFragment(new PhoneUserSettingFragment());
				main.showLeftMenu();
			}else if(v == shanLayout){
				requestServer();
			}else if(v == logoutLayout){
				showExitDialog();
			}
		}
    };
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		main = (PhoneMainActivity) getActivity();
        mView = inflater.inflate(R.layout.phone_home_left_menu, null);
        // initComponse must run before initValues, because initValues writes to views that
        // initComponse looks up.
        initComponse();
        initValues();
		return mView;
	}
	
	
	/**
	 * Looks up every menu view in mView, so it needs the layout already inflated; any missing id
	 * here leaves a null that fails at the first setOnClickListener.
	 */
	private void initComponse(){
		loginLayout = (LinearLayout)mView.findViewById(R.id.expansion_login_layout);
		catageLayout = (LinearLayout)mView.findViewById(R.id.expansion_catage_layout);
		settingLayout = (LinearLayout)mView.findViewById(R.id.expansion_setting_layout);
		shanLayout = (LinearLayout)mView.findViewById(R.id.expansion_vallalix_layout);
		logoutLayout = (LinearLayout)mView.findViewById(R.id.expansion_logout_layout);
		loginImg = (ImageView)mView.findViewById(R.id.expansion_login_img);
		catageImg = (ImageView)mView.findViewById(R.id.expansion_catage_img);
		settingImg = (ImageView)mView.findViewById(R.id.expansion_setting_img);
		shanImg = (ImageView)mView.findViewById(R.id.expansion_vallalix_img);
		userHeadImg = (ImageView)mView.findViewById(R.id.phone_expansion_head_imge);
		logouLine = (ImageView)mView.findViewById(R.id.expansion_logout_layout_line);
		loginText = (TextView)mView.findViewById(R.id.expansion_login_txt);
		catageText = (TextView)mView.findViewById(R.id.expansion_catage_txt);
		settingText = (TextView)mView.findViewById(R.id.expansion_setting_txt);
		shanText = (TextView)mView.findViewById(R.id.expansion_vallalix_txt);
		
		loginLayout.setOnClickListener(click);
		catageLayout.setOnClickListener(click);
		settingLayout.setOnClickListener(click);
		shanLayout.setOnClickListener(click);
		logoutLayout.setOnClickListener(click);
		userHeadImg.setOnClickListener(click);
		
		loginLayout.setOnTouchListener(touchListener);
		catageLayout.setOnTouchListener(touchListener);
		settingLayout.setOnTouchListener(touchListener);
		shanLayout.setOnTouchListener(touchListener);
	}
	
	/**
	 * Shows the user's name and either the head image from its URL or the default drawable when
	 * logged in, otherwise the login label with the logout row and its divider hidden. Public and
	 * rerun from onResume, so it must stay safe to call repeatedly.
	 */
	public void initValues(){
		if(VerbierData.isLogin(main)){
			Map<String,String> userInfo = VerbierData.getUserInfo(main);
			String urlHeadUrl = userInfo.get("headImg");
			if(Tools.isNull(urlHeadUrl)){
				// The drawable is cleared first so a previously loaded head image does not stay
				// visible.
				userHeadImg.setImageDrawable(null);
		        userHeadImg.setImageDrawable(main.getResources().getDrawable(R.drawable.phone_hoem_expansion_head));
			}else{
				main.loadImageSys(urlHeadUrl,userHeadImg);
			}
			loginText.setText(userInfo.get("userName"));
			logoutLayout.setVisibility(View.VISIBLE);
			logouLine.setVisibility(View.VISIBLE);
		}else{
			loginText.setText("登陆/注册");
			logoutLayout.setVisibility(View.GONE);
			logouLine.setVisibility(View.GONE);
		}
	}
	
	
	@SuppressWarnings("deprecation")
	public void showExitDialog(){
		// On confirm, resets the menu to the logged-out state, clears the stored login, switches
		// the main page to home (index 0), zeroes and hides the shared cart badge, and closes the
		// menu; cancel only dismisses.
		Dialog dialog = new AlertDialog.Builder(main).setMessage("是否确认退出登陆！").setTitle("示例提示").setPositiveButton("退出登陆", new  DialogInterface.OnClickListener(){  			
             public void  onClick(DialogInterface dialog, int which){   
            	 loginText.setText("登陆/注册");
 				logoutLayout.setVisibility(View.GONE);
 				logouLine.setVisibility(View.GONE);
 				userHeadImg.setImageDrawable(null);
 		        userHeadImg.setImageDrawable(main.getResources().getDrawable(R.drawable.phone_hoem_expansion_head));
 		        // Login state is cleared before the page switch so the home page is built as
 		        // logged out.
 		        VerbierData.setUserLoginOut(main);
 		        main.phoneMainFragment.changeMainFragment(new PhoneHomeFragment(), 0);
 		   
 		        // cartNumText is a static field on PhoneMainFragment, so this reaches the badge of
 		        // whichever instance set it.
 		        PhoneMainFragment.cartNumText.setText("0");
 				PhoneMainFragment.cartNumText.setVisibility(View.GONE);
 				main.showLeftMenu();
                 dialog.dismiss();
 				main.stopLoading();
             }  
   
         }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int which) {  
                 dialog.dismiss();  
             }  
         }).create();
         dialog.show();
	}
	
	/**
	 * Requests "articleList" from the "App" module with an empty parameter map and reduces the
	 * result to a Bundle with flag, message and, on success, the raw JSON, posted to
	 * showMsgHeader.
	 */
	private void requestServer(){
		Thread downLoadData = new Thread( new Runnable() {
			@Override
			public void run() {
				// Message and Bundle are built on the worker thread; only the handler touches
				// views.
				final Message msg = new Message();
				Bundle bundle = new Bundle();
				BaseData baseData = new BaseData();
				TreeMap<String, String> map = new TreeMap<String, String>();
				baseData = HttpHelper.requestServerToParse(main,"articleList","App",map, baseData);
				// HTTP_STATUS 2 is treated as a failed request and shown as a server error without
				// looking at the body.
				if(baseData.HTTP_STATUS==2){
					bundle.putBoolean("flag", false);
		            bundle.putString("message", "服务器错误");
		            msg.setData(bundle);
		            showMsgHeader.sendMessage(msg);
				}else{
					if(baseData.isSuccess()){
						bundle.putBoolean("flag", true);
			            // This message is only shown if the handler fails to parse the JSON.
			            bundle.putString("message", "服务器错误");
			            bundle.putString("json", baseData.json.toString());
			            msg.setData(bundle);
			            showMsgHeader.sendMessage(msg);
					}else{
						// Return code "0000" sets flag true but puts no json, so the handler's
						// parse cannot succeed and its catch shows the return message instead.
						if(!baseData.getReturnCode().equals("0000")){
							bundle.putBoolean("flag", false);
		            	}else{
		            		bundle.putBoolean("flag", true);
		            	}
		            	bundle.putString("message", baseData.getReturnMessage());
		            	msg.setData(bundle);
		            	showMsgHeader.sendMessage(msg);
					}
				}
			}
		});
		downLoadData.start();
	}
	
	/**
	 * Created with the default constructor, so it binds to the looper of the thread that builds
	 * the fragment, and its callbacks run there.
	 */
	Handler showMsgHeader = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// flag false shows the message as an alert; true parses the JSON and opens
			// PhoneHelpInfoActivity.
			boolean success = data.getBoolean("flag");
			String message = data.getString("message");
			if(success){
	    		String jsonStr = data.getString("json");
	    		try {
					JSONObject rejson = new JSONObject(jsonStr);
					String id = "";
					JSONArray addressArr = rejson.getJSONArray("list");
		    		// Scans every category; when several names match, the last one with articles
		    		// wins. With no match, id stays "" and the help page is still opened with it.
		    		for(int i=0;i<addressArr.length();i++){
		    			Map<String,String> map = new HashMap<String, String>();
		    			JSONObject json = addressArr.getJSONObject(i);
		    			String name = json.getString("cate_name");
		    			// Matching is by prefix of cate_name, so any category whose name begins
		    			// with this text is used.
		    			if(name.startsWith("关于山")){
		    				JSONArray list = json.getJSONArray("list");
		    				// only the first article of the category is used
		    				if(list.length() > 0){
		    	    			JSONObject child = list.getJSONObject(0);
		    	    			id = child.getString("aid");
		    	    		}
		    			}
		    		}
		    		Intent intent = new Intent();
		    		Bundle bd = new Bundle();
		    		bd.putString("id", id);
		    		intent.putExtras(bd);
		    		intent.setClass(main, PhoneHelpInfoActivity.class);
		    		main.startActivity(intent);
		    		main.overridePendingTransition(R.anim.anim_from_bottom,R.anim.anim_to_top);
				} catch (Exception e) {
					e.printStackTrace();
					main.sendAlertMessage(message);
				}
			}else{
	    		main.sendAlertMessage(message);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		initValues();
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
