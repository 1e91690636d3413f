/*
 * Lets the user set a payment password for the first time or change an existing one. The mode
 * depends on whether VerbierData holds a payPassword. onCreate binds the views and attaches one
 * shared click listener, one text watcher and a root touch listener, then picks the mode.
 * Submitting validates the fields on the UI thread. requestServer then posts the form on a
 * background thread and hands the outcome to the showMsgHeader handler, which shows the result and
 * stops loading. On success the MD5 of the new password is written back as payPassword, so the
 * next visit opens in change mode.
 */
package com.vallalix.app.activity.phone.mine;

import android.content.Context;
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
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.TreeMap;

public class PhoneUserPayPwdActivity extends  BaseActivity{
	
	
	private RelativeLayout rootLayout;
	private RelativeLayout oldLayout,confirmLayout;
	private View oldLineView,confirmLineView;
	
	private LinearLayout topReturn;
	private TextView titleText;
	private Button submitBtn;
	private EditText oldText,newText,confirmText;
	/**
	 * True in create mode. Only initValues sets it, when no payment password is stored. It decides
	 * which checks submit runs and what requestServer sends as the old password.
	 */
	private boolean isNew;
	

	/**
	 * Clear buttons beside the three fields. Each is shown only while its field holds text, and
	 * clicking it empties that field.
	 */
	private RelativeLayout oldRead,newRead,conRead;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ActivityManagerTool.getActivityManager().add(this);
		this.setContentView(R.layout.phone_shan_accout_paypwd);
		// Views must be bound first, because initValues hides layouts and sets the title through
		// these fields.
		this.initComponse();
		this.initValues();
	}
	
	/***
	 * 
	 * initcomponse
	 * 
	 */
	private void initComponse(){
		rootLayout				= (RelativeLayout)this.findViewById(R.id.layout_root);
		oldLayout				= (RelativeLayout)this.findViewById(R.id.shan_user_old_layout);
		confirmLayout			= (RelativeLayout)this.findViewById(R.id.shan_user_confirm_layout);
		
		rootLayout.setOnTouchListener(funTouch);
		topReturn 				= (LinearLayout)this.findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);
		
		titleText				= (TextView)this.findViewById(R.id.common_title);
		submitBtn				= (Button)this.findViewById(R.id.addr_edit_sumbit_btn);
		submitBtn.setOnClickListener(click);
		
		oldText					= (EditText)this.findViewById(R.id.shan_user_old_password);
		newText					= (EditText)this.findViewById(R.id.shan_user_new_password);
		confirmText				= (EditText)this.findViewById(R.id.shan_user_confirm_password);
		oldRead					= (RelativeLayout)this.findViewById(R.id.shan_user_old_btn);
		newRead					= (RelativeLayout)this.findViewById(R.id.shan_user_new_btn);
		conRead					= (RelativeLayout)this.findViewById(R.id.shan_user_con_btn);
		oldLineView				= (View)this.findViewById(R.id.shan_user_old_line);
		confirmLineView			= (View)this.findViewById(R.id.shan_user_confirm_line);
		oldRead.setOnClickListener(click);
		newRead.setOnClickListener(click);
		conRead.setOnClickListener(click);
		
		oldText.addTextChangedListener(mTextWatcher);
		newText.addTextChangedListener(mTextWatcher);
		confirmText.addTextChangedListener(mTextWatcher);
	}
	
	/***
	 * params init
	 * 
	 */
	private void initValues(){
		
		titleText.setText("新建/修改支付密码");
		
		String paypassword						= (String)VerbierData.getUserInfo(this.getApplicationContext()).get("payPassword");
		
		// No stored payment password means create mode: the old-password row is hidden and the
		// confirm row stays. Otherwise the confirm row is hidden instead, so change mode asks only
		// for the old and new passwords.
		if(Tools.isNull(paypassword)){
			oldLayout.setVisibility(View.GONE);
			oldLineView.setVisibility(View.GONE);
			titleText.setText("新建支付密码");
			newText.setHint("英文、数字组成的6到16位");
			isNew		= true;
		}else{
			titleText.setText("修改支付密码");
			confirmLayout.setVisibility(View.GONE);
			confirmLineView.setVisibility(View.GONE);
			
		}
		
	}
		
	/**
	 * One watcher serves all three fields. afterTextChanged matches the changed Editable by
	 * reference and toggles only that field's clear button. For example, typing one character into
	 * newText shows newRead, and deleting it hides newRead again.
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
                	}else if(s == confirmText.getEditableText()){
                		 if(confirmText.getText().toString()!=null && !confirmText.getText().toString().equals("")){
                        	 conRead.setVisibility(View.VISIBLE);
                         }else{
                        	 conRead.setVisibility(View.INVISIBLE);	 
                         }
                	}
	            }  
	    };
	    
	    /**
	     * A touch on the root layout dismisses the keyboard and hides every clear button.
	     * Returning false leaves the event unconsumed, so the layout's own touch handling still
	     * runs.
	     */
	    OnTouchListener funTouch 					= new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(v!=oldText || v!=newText || v!=confirmText){//if not right node send hide keyboard	
						  InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
						    if (event.getAction() == MotionEvent.ACTION_DOWN) {
						    		//outside onTouchEvent auto hide keyboard
						            	inputManager.hideSoftInputFromWindow(oldText.getWindowToken(), 0); 
						            	inputManager.hideSoftInputFromWindow(newText.getWindowToken(), 0);
						            	inputManager.hideSoftInputFromWindow(confirmText.getWindowToken(), 0);
						            	
						            	conRead.setVisibility(View.INVISIBLE);
						            	newRead.setVisibility(View.INVISIBLE);
						            	oldRead.setVisibility(View.INVISIBLE);
						    	}
						  }
					return false;
				}
	    	
	    };
	
		OnClickListener click 					= new OnClickListener(){
				@Override
				public void onClick(View view) {
					if(view==topReturn){
						PhoneUserPayPwdActivity.this.finish();
						PhoneUserPayPwdActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
					}else if(view==submitBtn){
						String oldpwd							= oldText.getText().toString();
						String newpwd							= newText.getText().toString();
						String conpwd							= confirmText.getText().toString();
						// Checks run in a fixed order, and the first failure shows its alert and
						// returns: old password (change mode only), new password, confirm (create
						// mode only), then equality (create mode only). In change mode the confirm
						// row is hidden, so an empty conpwd passes.
						if(Tools.isNull(oldpwd)){
							if(!isNew){
								PhoneUserPayPwdActivity.this.sendAlertMessage("请输入原始支付密码！");
								return;
							}
						}
						if(Tools.isNull(newpwd)){
							PhoneUserPayPwdActivity.this.sendAlertMessage("请输入新支付密码！");
							return;
						}
						if(Tools.isNull(conpwd)){
							if(isNew){
							PhoneUserPayPwdActivity.this.sendAlertMessage("请输入确认支付密码！");
								return;
							}
						}
						if(!newpwd.equals(conpwd)){
							if(isNew){
								PhoneUserPayPwdActivity.this.sendAlertMessage("两次支付密码不一至！");
								return;
							}
						}
						
						
						// The keyboard is hidden for every field before the request, since any of
						// them may hold focus.
						InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(oldText.getWindowToken(), 0); 
				    	inputManager.hideSoftInputFromWindow(newText.getWindowToken(), 0);
				    	inputManager.hideSoftInputFromWindow(confirmText.getWindowToken(), 0);
						requestServer(oldpwd, newpwd);
					}else if(view == oldRead){
						oldText.setText("");
					}else if(view == newRead){
						newText.setText("");
					}else if(view == conRead){
						confirmText.setText("");
					}
					
					// Reached by every branch that does not return early, so clear buttons stay
					// hidden until the next edit. Clearing a field also fires afterTextChanged,
					// which hides that field's button anyway.
					conRead.setVisibility(View.INVISIBLE);
	            	newRead.setVisibility(View.INVISIBLE);
	            	oldRead.setVisibility(View.INVISIBLE);
					
				}
	    	
	    };
	    
	    /**
	     * Created while the activity is constructed on the main thread, so messages from the
	     * request thread are handled there, where alerts and views may be touched. The flag key
	     * selects success. The message key carries the text shown on failure.
	     */
	    Handler showMsgHeader 					= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle					= msg.getData();
				boolean flag					= bundle.getBoolean("flag");
				String message					= bundle.getString("message");
				if(flag){
					PhoneUserPayPwdActivity.this.sendAlertMessage("密码修改成功！");
					 // Stores the MD5 of the new-password field's text, which makes initValues
					 // choose change mode next time.
					 VerbierData.setUserInfo(getApplicationContext(), "payPassword", Tools.md5(newText.getText().toString()));
				}else{
					PhoneUserPayPwdActivity.this.sendAlertMessage(message);
				}
				// Ends the loading state that requestServer started, on both branches.
				stopLoading();
			}
	    	
	    };
	    
	    OnClickListener gotoHome 				= new OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
				PhoneUserPayPwdActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			}
	    	
	    };
	
	
	protected void locationSuccessful() {

	}
	
	/**
	 * Starts loading, then runs the network call on a new thread so the UI thread is not blocked.
	 * Each branch below sends one message to showMsgHeader.
	 */
	private void requestServer(final String oldPwd,final String newPwd){
		startLoading();
		Thread downLoadData						= new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg					= new Message();
					Bundle bundle				= new Bundle();
					
					// The TreeMap keeps keys sorted: newPassowrd, oldPassowrd, userId.
					TreeMap<String, String> map	= new TreeMap<String, String>();
					
					map.put("userId", (String)VerbierData.getUserInfo(getApplicationContext()).get("userId"));
					// Create mode has no old password, so the new password fills both fields.
					if(isNew){
						map.put("oldPassowrd", newPwd);
					}else{
						map.put("oldPassowrd", oldPwd);
					}
					map.put("newPassowrd", newPwd);
                    BaseData baseData		    = new BaseData();
                    // Calls the edit_pay_passowrd action of Member, and the parsed result is
                    // inspected below.
                    baseData					= HttpHelper.requestServerToParse(getApplicationContext(),
                            "edit_pay_passowrd", "Member", map, baseData);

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
							
							// Even when isSuccess is false, a return code of exactly 0000 sets
							// flag true, and any other code sets it false. The server's return
							// message is passed along either way.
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
