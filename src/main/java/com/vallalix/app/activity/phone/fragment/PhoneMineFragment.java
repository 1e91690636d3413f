/*
 * Builds the account screen of the phone UI: a header with the user's avatar, points and balance,
 * per-status order counts, a cart badge and a column of menu rows that each open another screen.
 * Server data comes from a chain of background requests in requestServer whose replies return
 * through the showMsgHeader Handler, keyed by the step number in loadOrder. Step 1 (user info)
 * always starts step 2 (order counts) when its reply is handled, while step 3 runs only from the
 * update row. Views touched by replies must already be found by initComponse, and the chat
 * broadcast receiver is registered only for a logged-in user and dropped on the first of pause,
 * stop or destroy.
 */
package com.vallalix.app.activity.phone.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolor.cache.MyMethod;
import com.lorrolor.menu.Chat;
import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneRechargeActivity;
import com.vallalix.app.activity.phone.mine.PhoneBrosweActivity;
import com.vallalix.app.activity.phone.mine.PhoneCouponActivity;
import com.vallalix.app.activity.phone.mine.PhoneHelpActivity;
import com.vallalix.app.activity.phone.mine.PhoneKuaiBaoActivity;
import com.vallalix.app.activity.phone.mine.PhoneSettingActivity;
import com.vallalix.app.activity.phone.mine.PhoneUserSettingActivity;
import com.vallalix.app.activity.phone.order.PhoneCartActivity;
import com.vallalix.app.activity.phone.order.PhoneOrderListActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.PullToRefreshView;
import com.vallalix.app.componse.PullToRefreshView.OnFooterRefreshListener;
import com.vallalix.app.componse.PullToRefreshView.OnHeaderRefreshListener;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Fragment that must be hosted by PhoneMainActivity, since onCreateView casts its activity to that
 * type; it also listens for pull-to-refresh events from its own PullToRefreshView.
 */
public class PhoneMineFragment extends Fragment implements OnHeaderRefreshListener,OnFooterRefreshListener{
	private View mView;
	private PullToRefreshView mPullToRefreshView;
	private PhoneMainActivity main;
	private RelativeLayout zhankaiLayout;
	private TextView titleText;
	
	private RelativeLayout orderLayout;
	private RelativeLayout shopCatLayout;
	private RelativeLayout favoriteLayout;
	private RelativeLayout couponLayout;
	private RelativeLayout historyLayout;
	private RelativeLayout accountLayout;
	private RelativeLayout userSetLayou;
	private RelativeLayout pingfenLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout kuaibaoLayout;
	private RelativeLayout lineServerLayout;
	private RelativeLayout helpLayou;
	private RelativeLayout complainLayou;
	
	private RelativeLayout fukuanLayou;
	private RelativeLayout fahuoLayout;
	private RelativeLayout shouhuoLayout;
	private RelativeLayout pingjiaLayout;
	
	private ImageView rechargeBtn;
	private EditText searchEdit;
	private ImageView userBgImg;
	private ImageView userHead;
	private TextView userNameText;
	private TextView jifenText;
	private TextView yuerText;

	private TextView fukuanText;
	private TextView fahuoText;
	private TextView shouhuoText;
	private TextView pingjiaText;
	
	private TextView orderRedNum;
	private TextView cartRedNum;

	
	/**
	 * The thirteen menu rows whose backgrounds changeLayoutBackColor toggles; the four
	 * order-status cells and the recharge button are not in it, so they are never highlighted.
	 */
	private List<RelativeLayout> listLayout= new ArrayList<RelativeLayout>();
	
	// 1: user info, 2: order counts, 3: version check, 4: chat settings
	private int loadOrder = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup order matters: initComponse must run first because initValues writes titleText and
		// initListView adds the row fields to listLayout, both of which are null until it has run.
		main=(PhoneMainActivity) getActivity();
		mView=inflater.inflate(R.layout.phone_mine_main, null);
		initComponse();
		initValues();
		initListView();
		// The cart badge handler is handed to the activity before its request starts, so the reply
		// count lands in getCartNumerHeader; that handler clears argHand after one use.
		if(VerbierData.isLogin(main)){
			main.argHand = getCartNumerHeader;
			main.requestServer();
			// userId must be set before initNtalk, which passes it on together with the receiver
			// registration.
			userId = (String) VerbierData.getUserInfo(main).get("userId");
			initNtalk();
		}
		// Runs with loadOrder still 1, so the first request fetches user info and its reply then
		// starts the order-count request.
		requestServer();
		return mView;
	}

	private void initComponse() {
		mPullToRefreshView = (PullToRefreshView) mView
				.findViewById(R.id.main_pull_refresh_view);
		// Only the header listener is registered, so a pull from the top restarts the data chain.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		zhankaiLayout = (RelativeLayout) mView.findViewById(R.id.home_item_top);
		zhankaiLayout.setOnClickListener(click);
		titleText = (TextView)mView.findViewById(R.id.common_title);
		orderLayout = (RelativeLayout)mView.findViewById(R.id.my_vallalix_order_line);
		shopCatLayout = (RelativeLayout)mView.findViewById(R.id.my_vallalix_shopcat_line);
		favoriteLayout = (RelativeLayout)mView.findViewById(R.id.my_vallalix_favorite_line);
		couponLayout = (RelativeLayout)mView.findViewById(R.id.my_vallalix_card_line);
		historyLayout = (RelativeLayout)mView.findViewById(R.id.my_vallalix_history_line);
		accountLayout = (RelativeLayout)mView.findViewById(R.id.my_vallalix_account_line);
		userSetLayou = (RelativeLayout)mView.findViewById(R.id.my_vallalix_user_setting_line);
		pingfenLayout  = (RelativeLayout)mView.findViewById(R.id.my_vallalix_score_line);
		updateLayout = (RelativeLayout)mView.findViewById(R.id.my_vallalix_update_line);
		kuaibaoLayout = (RelativeLayout)mView.findViewById(R.id.my_vallalix_rebort_line);
		lineServerLayout = (RelativeLayout)mView.findViewById(R.id.my_vallalix_service_line);
		helpLayou = (RelativeLayout)mView.findViewById(R.id.my_vallalix_help_line);
		complainLayou = (RelativeLayout)mView.findViewById(R.id.my_vallalix_complain_line);
		
		fukuanLayou = (RelativeLayout) mView.findViewById(R.id.my_vallalix_fukuan_layout);
		fahuoLayout = (RelativeLayout) mView.findViewById(R.id.my_vallalix_fahuo_layout);
		shouhuoLayout = (RelativeLayout) mView.findViewById(R.id.my_vallalix_shouhuo_layout);
		pingjiaLayout = (RelativeLayout) mView.findViewById(R.id.my_vallalix_pingjia_layout);
		
		rechargeBtn = (ImageView) mView.findViewById(R.id.my_vallalix_recharge_btn);
		searchEdit = (EditText)mView.findViewById(R.id.home_item_top_search);
		// The shared top bar holds both a search box and a title; this screen shows the title
		// only.
		searchEdit.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		
		userHead = (ImageView) mView .findViewById(R.id.user_head_img);
		userBgImg = (ImageView)mView.findViewById(R.id.user_bg_img);
		userNameText = (TextView) mView .findViewById(R.id.my_vallalix_username);
		jifenText = (TextView) mView .findViewById(R.id.my_vallalix_jifen_value);
		yuerText = (TextView) mView .findViewById(R.id.my_vallalix_yuer_value);
		fukuanText = (TextView) mView.findViewById(R.id.my_vallalix_fukuan_value);
		fahuoText = (TextView) mView.findViewById(R.id.my_vallalix_fahuo_value);
		shouhuoText = (TextView) mView.findViewById(R.id.my_vallalix_shouhuo_value);
		pingjiaText = (TextView) mView.findViewById(R.id.my_vallalix_pingjia_value);
		
		orderRedNum = (TextView) mView.findViewById(R.id.my_vallalix_order_num);
		cartRedNum = (TextView) mView.findViewById(R.id.my_vallalix_cart_num);
		
		// Every clickable row and cell shares layoutClick, which tells them apart by comparing the
		// clicked view with these fields.
		rechargeBtn.setOnClickListener(layoutClick);
		orderLayout.setOnClickListener(layoutClick);
		shopCatLayout.setOnClickListener(layoutClick);
		favoriteLayout.setOnClickListener(layoutClick);
		couponLayout.setOnClickListener(layoutClick);
		historyLayout.setOnClickListener(layoutClick);
		accountLayout.setOnClickListener(layoutClick);
		userSetLayou.setOnClickListener(layoutClick);
		pingfenLayout.setOnClickListener(layoutClick);
		updateLayout.setOnClickListener(layoutClick);
		kuaibaoLayout.setOnClickListener(layoutClick);
		lineServerLayout.setOnClickListener(layoutClick);
		helpLayou.setOnClickListener(layoutClick);
		complainLayou.setOnClickListener(layoutClick);
		fukuanLayou.setOnClickListener(layoutClick);
		fahuoLayout.setOnClickListener(layoutClick);
		shouhuoLayout.setOnClickListener(layoutClick);
		pingjiaLayout.setOnClickListener(layoutClick);
	}
	
	private void initListView() {
		listLayout.add(orderLayout);
		listLayout.add(shopCatLayout);
		listLayout.add(favoriteLayout);
		listLayout.add(couponLayout);
		listLayout.add(historyLayout);
		listLayout.add(accountLayout);
		listLayout.add(userSetLayou);
		listLayout.add(pingfenLayout);
		listLayout.add(updateLayout);
		listLayout.add(kuaibaoLayout);
		listLayout.add(lineServerLayout);
		listLayout.add(helpLayou);
		listLayout.add(complainLayou);
		// main.minLine names a row to highlight when this screen opens; it is cleared afterwards,
		// so the highlight applies once, and a key not matched below highlights nothing but is
		// still cleared.
		if(!Tools.isNull(main.minLine)){
			// The "COUPON" key highlights couponLayout.
			if(main.minLine.equals("COUPON")){
				changeLayoutBackColor(couponLayout,true);
			}else if(main.minLine.equals("HISTORY")){
				changeLayoutBackColor(historyLayout,true);
			}else if(main.minLine.equals("ACCOUNT")){
				changeLayoutBackColor(accountLayout,true);
			}else if(main.minLine.equals("USER")){
				changeLayoutBackColor(userSetLayou,true);
			}else if(main.minLine.equals("KUAIBAO")){
				changeLayoutBackColor(kuaibaoLayout,true);
			}else if(main.minLine.equals("HELP")){
				changeLayoutBackColor(helpLayou,true);
			}
			main.minLine = null;
		}
	}

	private void initValues() {
		titleText.setText("我的云杉");
	}

	/**
	 * Tapping the top bar opens the activity's side menu.
	 */
	View.OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			main.showLeftMenu();
		}
	};
	
	/**
	 * Opens the screen for the tapped row, then highlights that row through changeLayoutBackColor.
	 * isChage false leaves every row white, and the status cells return early so the current
	 * highlight stays as it is.
	 */
	View.OnClickListener layoutClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean isChage = true;
			if(v==orderLayout){
				Bundle bd=new Bundle();
				Intent intent=new Intent();
				intent.putExtras(bd);
				intent.setClass(main, PhoneOrderListActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}else if(v==shopCatLayout){
				Intent intent = new Intent();
				if(VerbierData.isLogin(main)){
					// The cart screen reads this static field, so it is set before the activity
					// starts; a user who is not logged in is sent to login instead.
					PhoneCartActivity.type=0;
					intent.setClass(main, PhoneCartActivity.class);
				}else{
					intent.setClass(main, PhoneLoginActivity.class);
				}
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_bottom,R.anim.anim_to_top);
			}else if(v==favoriteLayout){
				// Swaps the main content to the favorites fragment (index 2) instead of starting
				// an activity, so no row is left highlighted.
				PhoneFavoriteFragment favoriteFragment = new PhoneFavoriteFragment();
				main.phoneMainFragment.changeMainFragment(favoriteFragment,2);
				isChage = false;
			}else if(v==couponLayout){
				Intent intent = new Intent();
				intent.setClass(main, PhoneCouponActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}else if(v==historyLayout){
				Intent intent = new Intent();
				intent.setClass(main, PhoneBrosweActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}else if(v==accountLayout){
				Intent intent = new Intent();
				intent.setClass(main, PhoneUserSettingActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}else if(v==userSetLayou){
				Intent intent = new Intent();
				intent.setClass(main, PhoneSettingActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}else if(v==pingfenLayout){
			     // The market: URI with ACTION_VIEW asks the installed store app to show this
			     // package's listing.
			     String mAddress = "market://details?id="+"com.vallalix.app";
			     Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			     marketIntent.setData(Uri.parse(mAddress));
			     startActivity(marketIntent);
			}else if(v==updateLayout){
				// Step 3 is the version check; its reply is compared in showMsgHeader with the
				// installed versionName.
				loadOrder = 3;
				requestServer();
			}else if(v==kuaibaoLayout){
				Intent intent = new Intent();
				intent.setClass(main, PhoneKuaiBaoActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}else if(v==lineServerLayout){
				// Opens chat straight away with the fixed seller and team values given here plus
				// the stored user id and name, instead of fetching them through step 4.
				Map<String,String> userInfo = VerbierData.getUserInfo(main);
				Map<String,String> map = new HashMap<String,String>(); 
				map.put("sellerid", "YOUR_LORROLOR_SELLER_ID");
				map.put("lorrolorTeam", "YOUR_LORROLOR_SETTING_ID");
				map.put("userId", userInfo.get("userId"));
				map.put("userName", userInfo.get("userName"));
				openNatalkChat(map);
				main.stopLoading();
			}else if(v==helpLayou){
				Intent intent = new Intent();
				intent.setClass(main, PhoneHelpActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}else if(v==complainLayou){
			}else if(v==rechargeBtn){
				Intent intent = new Intent();
				intent.setClass(main, PhoneRechargeActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
			}else if(v==fukuanLayou){
				// Each status cell opens the order list with a status extra, "1" to "4" for the
				// fukuan, fahuo, shouhuo and pingjia cells; orderLayout above sends an empty
				// bundle with no status.
				Bundle bd=new Bundle();
				bd.putString("status","1");
				Intent intent=new Intent();
				intent.putExtras(bd);
				intent.setClass(main, PhoneOrderListActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
				// Returns before changeLayoutBackColor, as the status cells are not in listLayout.
				return;
			}else if(v==fahuoLayout){
				Bundle bd=new Bundle();
				bd.putString("status","2");
				Intent intent=new Intent();
				intent.putExtras(bd);
				intent.setClass(main, PhoneOrderListActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
				return;
			}else if(v==shouhuoLayout){
				Bundle bd=new Bundle();
				bd.putString("status","3");
				Intent intent=new Intent();
				intent.putExtras(bd);
				intent.setClass(main, PhoneOrderListActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
				return;
			}else if(v==pingjiaLayout){
				Bundle bd=new Bundle();
				bd.putString("status","4");
				Intent intent=new Intent();
				intent.putExtras(bd);
				intent.setClass(main, PhoneOrderListActivity.class);
				startActivity(intent);
				main.overridePendingTransition(R.anim.anim_from_right,R.anim.anim_to_left);
				return;
			}
			// For rechargeBtn, which is not in listLayout, this resets every row to white.
			changeLayoutBackColor(v,isChage);
		}
	};
	
	/**
	 * Handles replies from requestServer on the Looper of the thread that built the fragment,
	 * which lets it update views. The bundle carries flag, message and, on success, the json text;
	 * stopLoading runs at the end of every reply, whatever its outcome.
	 */
	Handler showMsgHeader = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			boolean success = data.getBoolean("flag");
			String message = data.getString("message");
			if(success){
				String jsonStr = data.getString("json");
				try {
					JSONObject json = new JSONObject(jsonStr);
					// The reply is read under the step its request was sent for, carried in
					// arg1, so a later change of loadOrder does not affect it.
					int order = msg.arg1;
					// Step 1: the avatar URL and user name come from the stored user info, while
					// the background image, points (jifen) and balance come from the "data" object
					// of the reply.
					if(order == 1){
						JSONObject userdata = json.getJSONObject("data");
						Map<String,String> userInfo = VerbierData.getUserInfo(main);
						String urlHeadUrl=	userInfo.get("headImg");
						// With no stored avatar URL, the default head drawable is shown instead of
						// loading an image.
						if(Tools.isNull(urlHeadUrl)){
							userHead.setImageDrawable(null);
							userHead.setImageDrawable(main.getResources().getDrawable(R.drawable.phone_hoem_expansion_head));
						}else{
							main.loadImageSys(urlHeadUrl, userHead);
						}
						userNameText.setText(userInfo.get("userName"));
						// The inner try keeps a missing field from skipping the rest: finally
						// always moves on to step 2, so the order counts are requested even if
						// this reply lacks userBgImg, jifen or money.
						try {
							String bgUrl = userdata.getString("userBgImg");
							if(!Tools.isNull(bgUrl)){
								main.loadImageSys(bgUrl, userBgImg);
							}
							jifenText.setText(userdata.getString("jifen"));
							// The balance text is main.zhY, then the money value, then a trailing
							// unit character.
							String ye = main.zhY + userdata.getString("money") + "元";
							yuerText.setText(ye);
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							loadOrder = 2;
							requestServer();
						}
					}else if(order == 2){
						fukuanText.setText(json.getString("payOrderNumber"));
						fahuoText.setText(json.getString("shipOrderNumber"));
						shouhuoText.setText(json.getString("receOrderNumber"));
						pingjiaText.setText(json.getString("evaOrderNumber"));
						// The badge shows the sum of the four status counts, capped for display:
						// 40+30+20+15=105 shows "99+", 0 hides it but keeps its space (INVISIBLE),
						// and 12 shows "12". A count that is not an integer throws before any
						// badge change.
						int size = json.getInt("payOrderNumber")+json.getInt("shipOrderNumber")+json.getInt("receOrderNumber")+json.getInt("evaOrderNumber");
						if(size > 99){
							orderRedNum.setVisibility(View.VISIBLE);
							orderRedNum.setText("99+");
						}else if(size < 1){
							orderRedNum.setVisibility(View.INVISIBLE);
						}else{
							orderRedNum.setVisibility(View.VISIBLE);
							orderRedNum.setText(String.valueOf(size));
						}
					}else if(order == 3){
						// Any difference between the strings counts as an update, so "1.2" against
						// "1.2.0" would also open the update dialog; equal strings only show an
						// up-to-date alert.
						String version = getVersion();
						String nV = json.getString("version");
						if(!version.equals(nV)){
							String url = json.getString("downloadURL");
							showUpdateDialog(url);
						}else{
							main.sendAlertMessage("目前是最新版本！");
						}
					}else if(order == 4){
						// Step 4 builds the chat arguments from the lorrolorId and lorrolorTeam
						// values in the reply, and the user fields come from the stored user info.
						Map<String,String> userInfo = VerbierData.getUserInfo(main);
						Map<String,String> map = new HashMap<String,String>(); 
						map.put("sellerid", json.getString("lorrolorId"));
						map.put("lorrolorTeam", json.getString("lorrolorTeam"));
						map.put("userId", userInfo.get("userId"));
						map.put("userName", userInfo.get("userName"));
						map.put("sellId", "");
						openNatalkChat(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				main.sendAlertMessage(message);
			}
			main.stopLoading();
		};
	};
	
	/**
	 * Receives the message sent by requestServer when no user is logged in: it opens the login
	 * screen and puts the home fragment (index 0) in the main content, so this screen is left.
	 */
	Handler loginHeader = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			intent.setClass(main, PhoneLoginActivity.class);
			startActivity(intent);
			main.overridePendingTransition(R.anim.anim_from_bottom,R.anim.anim_to_top);
			PhoneHomeFragment phoneHomeFragment = new PhoneHomeFragment();
			main.phoneMainFragment.changeMainFragment(phoneHomeFragment,0);
		};
	};
	
	/**
	 * Receives the cart count from the activity's request. Any count above zero is shown as is,
	 * zero or less hides the badge (GONE), and clearing argHand keeps later activity requests from
	 * reaching it.
	 */
	Handler getCartNumerHeader = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			int number =bd.getInt("cartGoodsNumber");
			if(number > 0){
				cartRedNum.setText(String.valueOf(number));
				cartRedNum.setVisibility(View.VISIBLE);
			}else{
				cartRedNum.setVisibility(View.GONE);
			}
			main.argHand = null;
		};
	};
	
	/**
	 * Walks listLayout and paints the row identical to view in the selected color when ischange is
	 * true, every other row white. At most one row is highlighted, and a view outside the list
	 * turns all rows white.
	 */
	private void changeLayoutBackColor(View view,boolean ischange){
		for(View v :listLayout){
			// A row that findViewById could not find stays null and is skipped.
			if(v != null){
				if(v == view && ischange){
					v.setBackgroundColor(main.getResources().getColor(R.color.line_select));
				}else{
					v.setBackgroundColor(main.getResources().getColor(R.color.white));
				}
			}
		}
	}
	
	/**
	 * Runs one request step on a new thread and posts the result to a Handler, because network
	 * calls are not made on the UI thread. startLoading is shown here and stopped by showMsgHeader
	 * when the reply arrives.
	 */
	private void requestServer() {
		main.startLoading();
		// The step is copied before the thread starts, so a later change to loadOrder, such as the
		// step 1 handler setting 2, does not alter a request already under way; it travels back in
		// arg1.
		final int order = loadOrder;
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {
				// Login is checked on the worker thread; without it, no request is made and
				// loginHeader takes over.
				if(!VerbierData.isLogin(main)){
					loginHeader.sendMessage(new Message());
				}else{
					Message msg = new Message();
					msg.arg1 = order;
					Bundle bundle=new Bundle();
					// Every step sends userId; step 3 also sends platform "1". A step value
					// outside 1 to 4 sends nothing and leaves baseData as constructed.
					TreeMap<String, String> map=new TreeMap<String, String>();
					map.put("userId", (String) VerbierData.getUserInfo(main).get("userId"));
					BaseData baseData=new BaseData();
					if(order == 1){
						baseData = HttpHelper.requestServerToParse(main, "userInfo", "Member", map, baseData);
					}else if(order == 2){
						baseData = HttpHelper.requestServerToParse(main, "list_allorder_status", "Member", map, baseData);
					}else if(order == 3){
						map.put("platform", "1");
						baseData = HttpHelper.requestServerToParse(main, "get_new_version", "App", map, baseData);
					}else if(order == 4){
						baseData = HttpHelper.requestServerToParse(main, "lorrolor", "App", map, baseData);
					}
					// HTTP_STATUS 2 is reported as a server error without reading the body.
					if(baseData.HTTP_STATUS==2){
						bundle.putBoolean("flag", false);
						bundle.putString("message", "服务器错误");
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}else if(baseData.isSuccess()){
						bundle.putBoolean("flag", true);
						bundle.putString("message", "服务器错误");
						bundle.putString("json", baseData.json.toString());
						msg.setData(bundle);
						showMsgHeader.sendMessage(msg);
					}else{
						// Otherwise the server message is passed through, with flag true only when
						// the return code is "0000".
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
			};
		});
		downLoadData.start();
	}
	
	/**
	 * Asks whether to update now; confirming opens updateUrl with ACTION_VIEW, and cancelling just
	 * closes the dialog.
	 */
	public void showUpdateDialog(final String updateUrl){
		Dialog dialog = new AlertDialog.Builder(main)
		.setMessage("是否现在更新版本？！")
		.setTitle("云杉提示")
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri uri = Uri.parse(updateUrl); 
				Intent it = new Intent(Intent.ACTION_VIEW, uri); 
				startActivity(it); 
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		dialog.show();
	}
	
	/**
	 * Reads this app's versionName from the PackageManager for comparison with the server version
	 * in step 3.
	 */
	private String getVersion(){
		PackageInfo info = null;
		PackageManager manager = main.getPackageManager();
		try {
			info = manager.getPackageInfo(main.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return info.versionName;  
	}

	/**
	 * The header is marked complete at once with a timestamp label, and the data then reloads in
	 * the background from step 1, which goes on to step 2.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + Tools.getNowTimeStr());
		loadOrder = 1;
		requestServer();
	}
	
	/**
	 * A footer pull needs no data here, so it is only closed.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.onFooterRefreshComplete();
	}
	
	/**
	 * The receiver is set only by initNtalk, and the lifecycle methods set it back to null once it
	 * is unregistered.
	 */
	public MyBroadcastReciver mb;
	private String userId;
	/**
	 * Listens for the "com.lorrolor.broadcast" action on the activity's context, then passes the
	 * activity and userId to MyMethod.mRMsg.
	 */
	private void initNtalk() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorrolor.broadcast");
		mb = new MyBroadcastReciver();
		main.registerReceiver(mb, intentFilter);
		MyMethod.mRMsg(main, userId);
	}
	
	/**
	 * Reacts only to the action it was registered for and reads the "total" extra of that
	 * broadcast.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lorrolor.broadcast")) {
				intent.getStringExtra("total");
			}
		}
	}
	
	/**
	 * Starts the chat screen. Extras come from argMap, keyed as the chat activity expects:
	 * userName→username, userId→userid, lorrolorTeam→settingid.
	 */
	public void openNatalkChat(Map<String, String> argMap){
		// The chat activity is started from the host activity, with a fixed group name, an empty
		// itemparam and useridup "0".
		Intent it = new Intent(main, Chat.class);
		it.putExtra("username", argMap.get("userName"));
		it.putExtra("sellerid", argMap.get("sellerid"));
		it.putExtra("userid", argMap.get("userId"));
		it.putExtra("settingid", argMap.get("lorrolorTeam"));
		it.putExtra("group", "云杉商城");
		it.putExtra("itemparam", "");
		it.putExtra("useridup", "0");
		startActivity(it);
	}
	
	@Override
	public void onPause() {
		// Unregistering twice would throw, so each of onPause, onStop and onDestroy unregisters
		// only while mb is set and then clears it; the first one to run does the work and the rest
		// do nothing.
		if (mb != null) {
			main.unregisterReceiver(mb);
			mb = null;
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		// Same guard as onPause; the receiver is normally already gone by the time the fragment
		// stops.
		if (mb != null) {
			main.unregisterReceiver(mb);
			mb = null;
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Last chance to unregister if neither onPause nor onStop cleared the receiver.
		if (mb != null) {
			main.unregisterReceiver(mb);
			mb = null;
		}
		super.onDestroy();
	}

}
