/*
 * Changes the login password: the user enters the old and new passwords, and requestServer sends
 * them on a background thread. onCreate binds the views and wires one shared click listener, one
 * text watcher and a root touch listener. The click listener does one of three things: it
 * validates and submits, clears a field, or opens PhoneFindPwdActivity. Results return through the
 * showMsgHeader handler, which shows a success alert or the server's message and then ends
 * loading. Nothing is stored locally on success.
 */
package com.vallalix.app.activity.phone.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneFindPwdActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.TreeMap;

public class PhoneUserPwdActivity extends  BaseActivity{
	
	
	private RelativeLayout rootLayout;
	private TextView findpwdText;
	
	private LinearLayout topReturn;
	private TextView titleText;
	private Button submitBtn;
	private EditText oldText,newText;
	/**
	 * Clear buttons for the two fields, visible only while the matching field has text.
	 */
	private RelativeLayout oldRead,newRead;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ActivityManagerTool.getActivityManager().add(this);
		this.setContentView(R.layout.phone_shan_accout_userpwd);
		// initComponse must run first, because initValues writes to titleText.
		this.initComponse();
		this.initValues();
		this.stopLoading();
	}
	
	/***
	 * 
	 * initcomponse
	 * 
	 */
	@SuppressLint("NewApi")
	private void initComponse(){
		rootLayout				= (RelativeLayout)this.findViewById(R.id.layout_root);
		rootLayout.setOnTouchListener(funTouch);
		topReturn 				= (LinearLayout)this.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		
		titleText				= (TextView)this.findViewById(R.id.common_title);
		submitBtn				= (Button)this.findViewById(R.id.addr_edit_sumbit_btn);
		submitBtn.setOnClickListener(click);
		
		oldText					= (EditText)this.findViewById(R.id.shan_user_old_password);
		newText					= (EditText)this.findViewById(R.id.shan_user_new_password);
		oldRead					= (RelativeLayout)this.findViewById(R.id.shan_user_old_btn);
		newRead					= (RelativeLayout)this.findViewById(R.id.shan_user_new_btn);
		findpwdText				= (TextView)this.findViewById(R.id.login_findpassword_text);
		findpwdText.setOnClickListener(click);
		
		
		oldRead.setOnClickListener(click);
		newRead.setOnClickListener(click);
		
		oldText.addTextChangedListener(mTextWatcher);
		newText.addTextChangedListener(mTextWatcher);
	}
	
	/***
	 * params init
	 * 
	 */
	private void initValues(){
		
		titleText.setText("修改登陆密码");
		
	}
		
	/**
	 * Shared by both fields. The changed Editable is matched by reference to pick which clear
	 * button to toggle, so a field left empty, for example after a clear-button tap, hides its
	 * button.
	 */
	TextWatcher mTextWatcher 								= new TextWatcher() {
				@Override  
	            public void onTextChanged(CharSequence s, int start, int before,  
	                    int count) { 
	            }  
	          
	            @Override  
	            public void beforeTextChanged(CharSequence s, int start, int count,  
	                    int after) {  
	            }  
	          
	            @Override  
	            public void afterTextChanged(Editable s) {  
                	if(s == oldText.getEditableText()){
                		 if(oldText.getText().toString()!=null && !oldText.getText().toString().equals("")){
                        	 oldRead.setVisibility(View.VISIBLE);
                         }else{
                        	 oldRead.setVisibility(View.INVISIBLE);
                         }
                	}else if(s == newText.getEditableText()){
                		 if(newText.getText().toString()!=null && !newText.getText().toString().equals("")){
                        	 newRead.setVisibility(View.VISIBLE);
                         }else{
                        	 newRead.setVisibility(View.INVISIBLE);	 
                         }
                	}
	            }  
	    };
	    
	    /**
	     * A touch-down on the root layout hides the keyboard for both fields and hides both clear
	     * buttons. Returning false leaves the event unconsumed.
	     */
	    OnTouchListener funTouch 					= new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(v!=oldText || v!=newText){//if not right node send hide keyboard	
						  InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
						    if (event.getAction() == MotionEvent.ACTION_DOWN) {
						    		//outside onTouchEvent auto hide keyboard
						            	inputManager.hideSoftInputFromWindow(oldText.getWindowToken(), 0); 
						            	inputManager.hideSoftInputFromWindow(newText.getWindowToken(), 0);
						            	
						            	newRead.setVisibility(View.INVISIBLE);
						            	oldRead.setVisibility(View.INVISIBLE);
						    	}
						  }
					return false;
				}
	    	
	    };
	
		/**
		 * Dispatches by view identity among back, submit, the two clear buttons and the
		 * forgotten-password link.
		 */
		OnClickListener click 					= new OnClickListener(){
				@Override
				public void onClick(View view) {
					if(view==topReturn){
						PhoneUserPwdActivity.this.finish();
						PhoneUserPwdActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
					}else if(view==submitBtn){
						String oldpwd							= oldText.getText().toString();
						String newpwd							= newText.getText().toString();
						// Both fields must be non-empty. The first empty one shows its alert and
						// returns before the keyboard is hidden or any request starts. Old and new
						// are not compared here.
						if(Tools.isNull(oldpwd)){
							PhoneUserPwdActivity.this.sendAlertMessage("请输入旧密码！");
							return;
						}
						if(Tools.isNull(newpwd)){
							PhoneUserPwdActivity.this.sendAlertMessage("请输入新密码！");
							return;
						}
						InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(oldText.getWindowToken(), 0); 
				    	inputManager.hideSoftInputFromWindow(newText.getWindowToken(), 0);
						requestServer(oldpwd, newpwd);
					}else if(view == oldRead){
						oldText.setText("");
					}else if(view == newRead){
						newText.setText("");
					}else if(view == findpwdText){
						Intent intent						= new Intent();
						intent.setClass(PhoneUserPwdActivity.this, PhoneFindPwdActivity.class);
						startActivity(intent);
		                overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
					}
					
					// Reached by every branch that does not return early, so clear buttons stay
					// hidden until the next edit.
					newRead.setVisibility(View.INVISIBLE);
	            	oldRead.setVisibility(View.INVISIBLE);
					
				}
	    	
	    };
	    
	    /**
	     * Bound to the main thread where the activity is constructed, so the worker thread's
	     * result is shown there. On success only a fixed alert appears, and nothing about the
	     * login password is cached.
	     */
	    Handler showMsgHeader 					= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle					= msg.getData();
				boolean flag					= bundle.getBoolean("flag");
				String message					= bundle.getString("message");
				if(flag){
					PhoneUserPwdActivity.this.sendAlertMessage("密码修改成功！");
				}else{
					PhoneUserPwdActivity.this.sendAlertMessage(message);
				}
				stopLoading();
			}
	    	
	    };
	    
	    OnClickListener gotoHome 				= new OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
				PhoneUserPwdActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
	    	
	    };
	
	
	protected void locationSuccessful() {

	}
	
	/**
	 * Shows loading, then performs the request on a new thread. Each branch below posts one
	 * message, which showMsgHeader turns into an alert and the end of loading.
	 */
	private void requestServer(final String oldPwd,final String newPwd){
		startLoading();
		Thread downLoadData						= new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg					= new Message();
					Bundle bundle				= new Bundle();
					
					TreeMap<String, String> map	= new TreeMap<String, String>();
					
					// userId comes from the stored user info, and the TreeMap keeps keys sorted as
					// newPassowrd, oldPassowrd, userId.
					map.put("userId", (String)VerbierData.getUserInfo(getApplicationContext()).get("userId"));
					map.put("oldPassowrd", oldPwd);
					map.put("newPassowrd", newPwd);
                    BaseData baseData		    = new BaseData();
                    // Sends the old and new passwords to the edit_passowrd action of Member.
                    baseData					= HttpHelper.requestServerToParse(getApplicationContext(),
                            "edit_passowrd", "Member", map, baseData);

                    // A status of 2 skips the body and reports a fixed server-error text with flag
                    // false.
                    if(baseData.HTTP_STATUS==2){
                    	bundle.putBoolean("flag", false);
                    	bundle.putString("message", "服务器错误");
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
                    }else{
                    	if(baseData.isSuccess()){
							bundle.putBoolean("flag", true);
							bundle.putString("message", "服务器错误");
							bundle.putString("json", baseData.json.toString());
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
	                        
                    	}else{
							
							// Even when isSuccess is false, a return code of 0000 produces the
							// success alert, and any other code is a failure. The server's return
							// message is forwarded either way.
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
	

}
