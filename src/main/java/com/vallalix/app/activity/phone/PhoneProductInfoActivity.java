/*
 * Shows one product's detail screen and drives buying, favoriting, sharing and chat from it.
 * onCreate binds views, reads the goods id from the intent extras and calls requestServer with the
 * shared field type at 1; a background thread posts the reply to showMsgHeader, which fills the
 * screen through initData and then chains a type 4 request for the cart count. Button clicks set
 * type to 2 (add to cart) or 3 (buy now) before calling requestServer again, and favorites go
 * through requestFavoriteServer and showMsgFavoriteHeader. The main-thread handlers are the only
 * place reply data reaches the views. Adding to the cart also posts a chain of Runnables on
 * mHandle that snapshots the screen, animates it toward the cart icon and hides it again.
 */
package com.vallalix.app.activity.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lorrolor.cache.MyMethod;
import com.lorrolor.menu.Chat;
import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.order.PhoneCartActivity;
import com.vallalix.app.activity.phone.productfragment.PhoneProductInfoEvaluateFragment;
import com.vallalix.app.activity.phone.productfragment.PhoneProductInfoPromotionFragment;
import com.vallalix.app.activity.phone.productfragment.PhoneProductInfoWebviewFragment;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;
import com.vallalix.app.adapter.ProductBinnerPagerAdapter;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.MyImageTextView;
import com.vallalix.app.componse.ScrollViewContainer;
import com.vallalix.app.componse.autoscroll.AutoScrollViewPager;
import com.vallalix.app.componse.mesh.BitmapMesh;
import com.vallalix.app.config.MC_Config;
import com.vallalix.app.tools.ActivityManagerTool;
import com.vallalix.app.tools.DisplayUtil;
import com.vallalix.app.tools.HttpHelper;
import com.vallalix.app.tools.ImageUtile;
import com.vallalix.app.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息界面;
 */
public class PhoneProductInfoActivity extends BaseActivity {
	//滚动主体
	private ScrollViewContainer rootScroll;
	//主要部分的scrollview;
	public ScrollView botScro;
	//商品信息fragment
	private PhoneProductInfoWebviewFragment info = new PhoneProductInfoWebviewFragment();
	//判断商品数据是否加载完毕；
	private boolean isLoad = false;
	
	/**
	 * Cart badge; its number comes from cardnum, which the type 4 reply overwrites and a
	 * successful add-to-cart reply increases.
	 */
	private TextView cardNumText;
	
	//页面广告图及轮播
	private AutoScrollViewPager imgViewPager;
	
	//收藏图片是否选中
	private ImageView favoiteImg;

	
	//购物车，紫讯
	private LinearLayout goToCartLayout,goToZixuLayout;
	
	//商品详情的view
	//商品信息框
	private View webinfoLayout;
	//商品评论view
	private View evaluateLayout;
	//商品活动view;
	private View promotionLayout;
	//商品信息是否点击
	public boolean webinfoFlag;
	//商品评论是否点击
	public boolean evaluateFlag;
	//商品活动是否点击
	public boolean promotionFlag;
	
	//商品ID
	public String goodsId;
	//商品的规格ID
	private String specId;
	//商店id
	public String storeId;
	//商品的json数据
	public JSONObject productJson;
	//店铺数据
	public JSONObject storeJson;
	//标题栏;
	public RelativeLayout gotopLayout;
	
	//banner点容器LinearLayout
	private LinearLayout pointsLayout;
	//banner 小圆点
	private List<ImageView> points = null;
	//定义变量，表示Banner位置；
	public int binnerIndex = 0;
	//Banner展示的个数
	private int binnerCount = 0;
	
	/**
	 * Quantity field; its raw text is sent as the quantity in type 2 and 3 requests, and it only
	 * becomes focusable after a click.
	 */
	private EditText productNumberText;
	/**
	 * Store name and store score line, both filled from the storeData object in initData.
	 */
	private TextView dianTitileText;
	private TextView dianDescText;
	//标题文字
	private TextView productTitleText;
	//商品现在价格
	private TextView productPriceText;
	//商品币种;
	private TextView productPriceTypeText;
	//商品运费
	private TextView skipFeeText;
	//标题栏的返回按钮、收藏按钮、分享按钮
	private ImageView returnBtn;
	/**
	 * Title-bar buttons for favorite and share; both are dispatched through btnClick.
	 */
	private RelativeLayout favoriteBtn;
	private RelativeLayout shareBtn;
	//分享框
	private RelativeLayout shareLayout;
	//分享框的取消按钮
	private Button shareCancelBtn;
	//分享的文字按钮
	private MyImageTextView shareWXFBtn;
	/**
	 * The share buttons share one listener, shareBtnClick, which tells them apart by identity.
	 */
	private MyImageTextView shareWXQBtn;
	private MyImageTextView shareQQZtn;
	private MyImageTextView shareXLWBBtn;
	private MyImageTextView shareQQFBtn;
	private MyImageTextView shareQQWBtn;
	private MyImageTextView shareLKBtn;
	private MyImageTextView shareDIBtn;
	
	//商品数量减少、增加按钮
	private RelativeLayout minusBtn;
	private RelativeLayout plusBtn;
	
	//商品信息、用户评价、促销按钮
	private RelativeLayout infoBtn;
	private RelativeLayout evaluateBtn;
	private RelativeLayout promotionBtn;
	
	//商品信息、用户评价、促销文字
	private TextView infoTagText;
	private TextView evaluateTagText;
	private TextView promotionTagText;
	

	
	//立即加入购物车、立即付款按钮
	private Button addCartBtn;
	private Button gotoPayBtn;
	/**
	 * Shown instead of addCartBtn and gotoPayBtn when the intent carries isTurn; btnClick gives it
	 * the same branch as gotoPayBtn.
	 */
	private Button tuanpayBtn;
	//店铺按钮
	private Button storeLayout;
	
	/**
	 * animDown1 plays when the share box opens and aninUp1 when it closes; both are loaded in
	 * initAnin.
	 */
	private Animation animDown1;
	private Animation aninUp1;
	private String ntalkId;
	//动画布局
	public RelativeLayout rootLayout;
	/**
	 * Built in startMeshAnimation from a snapshot of rootLayout and moved toward the cart icon in
	 * animateToCart.
	 */
	private BitmapMesh.SampleView mSampleView;
	/**
	 * Container for the mesh view; made visible during the add-to-cart animation and set to GONE
	 * by hideMeshLayout.
	 */
	public RelativeLayout meshTestLayout;
	private ImageView shopCartImg;
	
	//是否收藏了该商品
	private String isFavorite;
	//商品购买数量
	private int productNumber = 1;
	//购物车商品数量
	private int cardnum = 0;
	//屏幕宽度
	public int width = 0;
	
	/**
	 * The first three are made INVISIBLE when their store flag is "0" in initData; proLayout is
	 * made GONE when proInfo is empty.
	 */
	private RelativeLayout zhipingLayout,fapiaoLayout,tuihuoLayout,proLayout;
	
	/**
	 * Hidden, together with its divider line, only when all three store flags are "0".
	 */
	private LinearLayout storexinyuLayout;
	private ImageView storexinyuLine;
	/**
	 * Set in initValues when the intent extras contain the key isTurn.
	 */
	public boolean isTuanPro = false;
	
	/**
	 * initComponse must run before initValues, because initValues changes the visibility of
	 * buttons that initComponse looks up.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hands this activity to ActivityManagerTool's manager.
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_product_info);
		
		// Screen width in pixels from the default display, kept in the public width field.
		this.width = this.getWindowManager().getDefaultDisplay().getWidth();
		// ShareSDK is initialised here, before any share button can build an OnekeyShare.
		ShareSDK.initSDK(this);
		
		initComponse();
		initValues();
		initAnin();
		initNtalke();
		
		// The first request uses the default type 1, which loads the goods data.
		requestServer();
	}
	
	
	/**
	 * 初始化控件并绑定事件
	 */
	private void initComponse() {
		//滚动控件及购物车商品数量
		botScro = (ScrollView) findViewById(R.id.bot_scroll);
		cardNumText = (TextView) findViewById(R.id.phone_home_bottom_shopcat_num_txt);
		
		// This layout is the one snapshotted for the add-to-cart mesh animation.
		rootLayout = (RelativeLayout) findViewById(R.id.login_root);
		//顶部轮播
		imgViewPager = (AutoScrollViewPager) findViewById(R.id.product_info_img_banner);
		
		//顶部
		returnBtn = (ImageView) findViewById(R.id.product_info_return_img);
		favoriteBtn = (RelativeLayout) findViewById(R.id.product_info_favorite_btn);
		favoiteImg = (ImageView) findViewById(R.id.product_info_favorite_img);
		shareBtn = (RelativeLayout) findViewById(R.id.product_info_share_btn);
		
		//商品购买数量
		minusBtn = (RelativeLayout) findViewById(R.id.product_info_nubmer_minus);
		plusBtn = (RelativeLayout) findViewById(R.id.product_info_nubmer_plus);
		productNumberText = (EditText) findViewById(R.id.product_info_number_value);
		
		//商品信息切换按钮、内容
		infoBtn = (RelativeLayout) findViewById(R.id.product_info_content_btn);
		evaluateBtn = (RelativeLayout) findViewById(R.id.product_info_evaluate_btn);
		promotionBtn = (RelativeLayout) findViewById(R.id.product_info_promotion_btn);
		//商品内容块的框
		webinfoLayout = findViewById(R.id.product_info_webinfo);
		evaluateLayout = findViewById(R.id.product_info_evaluate);
		promotionLayout = findViewById(R.id.product_info_promotion);
		//外层scrollview
		mainScroll = (ScrollViewContainer) findViewById(R.id.product_info_scroll);
		//三个按钮栏文字
		infoTagText = (TextView) findViewById(R.id.product_info_content_text);
		evaluateTagText = (TextView) findViewById(R.id.product_info_evaluate_text);
		promotionTagText = (TextView) findViewById(R.id.product_info_promotion_text);
		storeLayout = (Button) findViewById(R.id.product_store_btn);
		
		//分享框与各按钮
		shareLayout = (RelativeLayout) findViewById(R.id.product_info_share_box);
		shareCancelBtn = (Button) findViewById(R.id.share_cancel_btn);
		
		shareWXFBtn = (MyImageTextView) findViewById(R.id.share_weixin_friend_btn);
		shareWXQBtn = (MyImageTextView) findViewById(R.id.share_weixin_quan_btn);
		shareQQZtn = (MyImageTextView) findViewById(R.id.share_qq_zone_btn);
		shareXLWBBtn = (MyImageTextView) findViewById(R.id.share_weibo_btn);
		shareQQFBtn = (MyImageTextView) findViewById(R.id.share_qq_friend_btn);
		shareQQWBtn = (MyImageTextView) findViewById(R.id.share_qq_weibo_btn);
		shareLKBtn = (MyImageTextView) findViewById(R.id.share_link_btn);
		shareDIBtn = (MyImageTextView) findViewById(R.id.share_down_img_btn);
		
		productTitleText = (TextView) findViewById(R.id.product_info_description);
		productPriceText = (TextView) findViewById(R.id.product_info_price_value);
		productPriceTypeText = (TextView) findViewById(R.id.product_info_price_type);
		skipFeeText = (TextView) findViewById(R.id.product_info_yunfee_value);
		dianTitileText = (TextView) findViewById(R.id.product_info_dian_title);
		dianDescText = (TextView) findViewById(R.id.product_info_dian_desc);
		
		//标题栏
		gotopLayout = (RelativeLayout) findViewById(R.id.home_item_dxx_top);
		
		zhipingLayout = (RelativeLayout) findViewById(R.id.product_info_baozhi);
		fapiaoLayout = (RelativeLayout) findViewById(R.id.product_info_fapiao);
		tuihuoLayout = (RelativeLayout) findViewById(R.id.product_info_tuihuo);
		proLayout = (RelativeLayout) findViewById(R.id.product_info_pro_layout);
		
		storexinyuLayout = (LinearLayout) findViewById(R.id.product_info_store_xinyu);
		storexinyuLine = (ImageView) findViewById(R.id.product_info_store_xinyu_line);
		
		
		//立即购买按钮
		addCartBtn = (Button) findViewById(R.id.product_info_join_shopcat_btn);
		gotoPayBtn = (Button) findViewById(R.id.product_info_just_pay_btn);
		tuanpayBtn = (Button) findViewById(R.id.product_info_just_pay2_btn);
		//动画
		meshTestLayout = (RelativeLayout) findViewById(R.id.mesh_test_layout);
		shopCartImg = (ImageView) findViewById(R.id.product_info_goto_shopcat_img);
		
		//购物车，紫讯
		goToCartLayout = (LinearLayout) findViewById(R.id.product_info_goto_shopcat);
		goToZixuLayout = (LinearLayout) findViewById(R.id.product_info_goto_zixun);
		
		// Each share button gets the same listener, which compares the clicked view against these
		// fields.
		shareWXFBtn.setOnClickListener( this.shareBtnClick);
		shareWXQBtn.setOnClickListener( this.shareBtnClick);
		shareQQZtn.setOnClickListener( this.shareBtnClick);
		shareXLWBBtn.setOnClickListener( this.shareBtnClick);
		shareQQFBtn.setOnClickListener( this.shareBtnClick);
		shareQQWBtn.setOnClickListener( this.shareBtnClick);
		shareLKBtn.setOnClickListener( this.shareBtnClick);
		shareDIBtn.setOnClickListener( this.shareBtnClick);
		//标题栏绑定事件
		returnBtn.setOnClickListener( this.btnClick);
		favoriteBtn.setOnClickListener( this.btnClick);
		shareBtn.setOnClickListener( this.btnClick);
		shareCancelBtn.setOnClickListener( this.btnClick);
		//数量加减
		minusBtn.setOnClickListener( this.btnClick);
		plusBtn.setOnClickListener( this.btnClick);
		//商品详情栏按钮绑定时间
		infoBtn.setOnClickListener( this.btnClick);
		evaluateBtn.setOnClickListener( this.btnClick);
		promotionBtn.setOnClickListener( this.btnClick);
		storeLayout.setOnClickListener( this.btnClick);
		//购买、加入购物车：
		addCartBtn.setOnClickListener( this.btnClick);
		goToCartLayout.setOnClickListener( this.btnClick);
		goToZixuLayout.setOnClickListener( this.btnClick);
		gotoPayBtn.setOnClickListener( this.btnClick);
		tuanpayBtn.setOnClickListener( this.btnClick);
		
		productNumberText.getPaint().setFakeBoldText(true);
		// Gaining focus opens the keyboard; losing it closes the keyboard and makes the field
		// unfocusable again, so editing needs another click.
		productNumberText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 得到InputMethodManager的实例
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					//显示输入法
					imm.showSoftInput(productNumberText, 4);
				} else {
					imm.hideSoftInputFromWindow(productNumberText.getWindowToken(), 0);  
					// Turning focus off here means a stray touch cannot refocus the field; the
					// click listener below is the only place that turns it back on.
					productNumberText.setFocusable(false);
					productNumberText.setFocusableInTouchMode(false);
					productNumberText.clearFocus();
				}
			}
			
		});
		
		// A click makes the field focusable and requests focus, which in turn fires the focus
		// listener above and opens the keyboard.
		productNumberText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				productNumberText.setFocusable(true);
				productNumberText.setFocusableInTouchMode(true);
				productNumberText.requestFocus();
			}
			
		});
		
		// On Enter, an empty field is reset to "1" before focus is dropped; returning false lets
		// the key event continue to the default handling.
		productNumberText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String keywords = productNumberText.getText().toString();
				// 回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (Tools.isNull(keywords)) {
						productNumberText.setText("1");
					}
					
					productNumberText.setFocusable(false);
					productNumberText.setFocusableInTouchMode(false);
					productNumberText.clearFocus();
					
				}
				return false;
			}
		});
	}
	
	/**
	 * Parses the field and clamps it into 1..99, storing the result in productNumber; text that
	 * does not parse leaves productNumber as it was.
	 */
	private void readProductNumber() {
		try {
			int n = Integer.parseInt(productNumberText.getText().toString().trim());
			// For example "150" becomes 99, "0" or "-3" becomes 1, and "7" stays 7.
			productNumber = Math.max(1, Math.min(99, n));
		} catch (NumberFormatException e) {
		}
	}
	
	/**
	 * 数据传递
	 */
	private void initValues() {
		// The caller is expected to pass extras with goodsId; every request sends it as id.
		Bundle bd = this.getIntent().getExtras();
		goodsId = bd.getString("goodsId");
		
		// Only the presence of isTurn is checked, not its value; it switches the screen to the
		// single group-buy pay button.
		if (bd.containsKey("isTurn")) {
			this.isTuanPro = true;
			this.addCartBtn.setVisibility(View.GONE);
			this.gotoPayBtn.setVisibility(View.GONE);
			this.tuanpayBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 对动画进行初始化
	 */
	private void initAnin() {
		// Both animations are loaded from the application context and reused for every open and
		// close of the share box.
		this.aninUp1 = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_weather_up1);
		this.animDown1 = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_weather_down1);
	}
	
	
	/**
	 * 商品数据的初始化
	 * @param dataJson
	 */
	@SuppressLint("NewApi")
	private void initData(JSONObject dataJson) {
		// Any exception here, including a null dataJson or a missing key, is caught and printed,
		// so the steps after the failing one are skipped and isLoad stays false.
		try {
			//滚动到顶部
			this.mainScroll.setScrollY(0);
			
			// productJson is kept for the share buttons, which read the goods name and image list
			// from it.
			JSONObject goodsJson = dataJson.getJSONObject("goods");
			//顶部图片轮播
			this.productJson = goodsJson;
			JSONArray imgListArr = goodsJson.getJSONArray("imageList");
			this.initAutoImg(imgListArr);
			
			// isFavorite is compared with "0"; any other value counts as already favorited.
			isFavorite = goodsJson.getString("isFavorite");
			
			// A logged-out user always sees the empty favorite icon, whatever the server sent.
			if (VerbierData.isLogin(getApplicationContext())) {
				if(isFavorite.equals("0"))
					this.favoiteImg.setImageDrawable(getResources().getDrawable(R.drawable.home_item_promotion_love1));
				else
					this.favoiteImg.setImageDrawable(getResources().getDrawable(R.drawable.home_item_promotion_love2));
			} else {
				this.favoiteImg.setImageDrawable(getResources().getDrawable(R.drawable.home_item_promotion_love1));
			}
			// specId is sent with add-to-cart and buy-now requests.
			specId = goodsJson.getString("specId");
			this.productTitleText.setText(goodsJson.getString("goodsName"));
			// The price is shown between a yuan sign and a yuan suffix, for example "12.50"
			// becomes "¥12.50元".
			this.productPriceText.setText("¥" + goodsJson.getString("price") + "元");
			
			String currType = goodsJson.getString("currType");
			// An empty currency hides its label with INVISIBLE, so the layout keeps its space.
			if (Tools.isNull(currType))
				this.productPriceTypeText.setVisibility(View.INVISIBLE);
			else
				productPriceTypeText.setText(currType);
			
			// A numeric shipping value is formatted like the price, for example "5" becomes "¥5元";
			// anything else goes through the split below.
			String shipPrice = goodsJson.getString("shipPrice");
			if (Tools.isNum(shipPrice) && !Tools.isNull(shipPrice)) {
				this.skipFeeText.setText("¥" + shipPrice + "元");
				
			} else {
				if (!Tools.isNull(shipPrice)){
					// The text is split on two spaces, so "A  B" becomes "A元\nB元\n", one line per
					// part.
					String[] arr = shipPrice.split("  ");	
					if (arr.length == 1) {
						// A single part that already ends with the shipping word is kept as it is;
						// other single parts get the yuan suffix.
						if (arr[0].endsWith("运费") || arr[0].length() <= 0)
							shipPrice = arr[0];
						else
							shipPrice += "元";
					} else if (arr.length > 1){
						shipPrice = "";
						for (String str : arr) {
							shipPrice += str + "元\n";
						}
					} 
				}
				
				this.skipFeeText.setText(shipPrice);
			}
			
			
			// proInfo is read from the top level of the reply, not from the goods object.
			String proInfo = dataJson.getString("proInfo");
			if (Tools.isNull(proInfo))
				this.proLayout.setVisibility(View.GONE);
			
			//显示商品详情栏
			this.changeMainFragment( this.info, 0);
			
			//店铺数据
			storeJson = dataJson.getJSONObject("storeData");
			// The store line joins the describe score and percentage, for example "4.8" and "20"
			// give "描述4.8高于20%".
			this.dianTitileText.setText(storeJson.getString("storeName"));
			String dianDesc = "描述" + storeJson.getString("storeScoreDescribe") + "高于" + storeJson.getString("scoreDesPer") + "%";
			this.dianDescText.setText(dianDesc);
			// storeId is passed on to the cart screen after a buy-now reply.
			storeId = storeJson.getString("storeId");
			
			// Each of these store flags hides its badge when it equals "0".
			String zpbz = storeJson.getString("zpbz");
			String qtth = storeJson.getString("qtth");
			String ttfp = storeJson.getString("ttfp");
			
			if (zpbz.equals("0"))
				this.zhipingLayout.setVisibility(View.INVISIBLE);
			if (qtth.equals("0"))
				this.tuihuoLayout.setVisibility(View.INVISIBLE);
			if (ttfp.equals("0"))
				this.fapiaoLayout.setVisibility(View.INVISIBLE);
			
			if (zpbz.equals("0") && qtth.equals("0") && ttfp.equals("0")){
				this.storexinyuLayout.setVisibility(View.GONE);
				this.storexinyuLine.setVisibility(View.GONE);
			}
				
				
			// Set only after all fields above are filled; onResume checks it before refreshing the
			// cart count.
			this.isLoad = true;
			
			//设置商品详情按钮为选中
			this.infoTagText.setTextColor(this.getResources().getColor(R.color.findpwd_text));
			this.evaluateTagText.setTextColor(this.getResources().getColor(R.color.textGray));
			this.promotionTagText.setTextColor(this.getResources().getColor(R.color.textGray));
			
			// With an empty imageList this throws; the catch then skips only the browse record,
			// since everything above is already applied.
			String url = imgListArr.getJSONObject(0).getString("URL");
			
			// Stores the product in the browse history through VerbierData, using the first image
			// as its picture.
			VerbierData.setBrowseProduct(PhoneProductInfoActivity.this, this.goodsId,  goodsJson.getString("goodsName"), url, goodsJson.getString("price"), 1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化轮播图
	 * @param imgListArr
	 * @throws Exception
	 */
	private void initAutoImg(JSONArray imgListArr ) throws Exception {
		// points is rebuilt on each call so the dots match the current image list.
		points = new LinkedList<ImageView>();
		
		List< String> list = new ArrayList<String>();
		
		for (int i = 0; i < imgListArr.length(); i++) {
			list.add(imgListArr.getJSONObject(i).getString("URL"));
		}
		
		// binnerCount is the number of images; onPageSelected divides pager positions by it.
		binnerCount = imgListArr.length();
		
		// The adapter receives bannerClick, whose onClick does nothing.
		imgViewPager.setAdapter( new ProductBinnerPagerAdapter( PhoneProductInfoActivity.this,
				list, this.bannerClick));
		
		// The page listener moves the current dot; the pager then auto-scrolls every 2000 ms from
		// item 0.
		imgViewPager.setOnPageChangeListener( new MyOnPageChangeListener());
		// 设置滚动的时间间隔
		imgViewPager.setInterval(2000);
		// 设置轮播
		imgViewPager.setSlideBorderMode(1);
		// 开始轮播
		imgViewPager.startAutoScroll();
		
		//默认从第0个图片开始显示；
		imgViewPager.setCurrentItem(0);
		//关键代码  ,imgViewPager添加到OnTouchListener  
		imgViewPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Touching down pauses the auto-scroll and lifting or moving restarts it;
				// returning false leaves the swipe itself to the pager.
				switch (event.getAction())
				{
					// 按下时停止轮播
				case MotionEvent.ACTION_DOWN:
					imgViewPager.stopAutoScroll();
					break;
					// 抬起时恢复轮播
				case MotionEvent.ACTION_UP:
					imgViewPager.startAutoScroll();
					break;
					// 移动时恢复轮播
				case MotionEvent.ACTION_MOVE:
					imgViewPager.startAutoScroll();
					break;
				}
				return false;
			}
		});
		
		// Old dots are removed first so a reload does not add a second row.
		pointsLayout = (LinearLayout) findViewById(R.id.product_info_img_banner_points);
		pointsLayout.removeAllViews();
		// The margins are in pixels and the same params object is shared by every dot.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		//设置小圆点左右之间的间隔
		layoutParams.setMargins(8, 15, 8, 15);
		
		for ( int i = 0; i < this.binnerCount; i++) {
			//设置每个小圆点
			ImageView point = new ImageView( PhoneProductInfoActivity.this);

			// The dot whose index matches binnerIndex modulo the count starts in the current
			// style.
			if (i == binnerIndex % binnerCount) {
				point.setBackgroundResource(R.drawable.feature_point_cur);
			} else {
				point.setBackgroundResource(R.drawable.feature_point);
			}
			point.setLayoutParams(layoutParams);
			//点加入数组;
			points.add(point);
			//加入到布局中
			pointsLayout.addView(point);
		}
	}
	
	/**
	 * 品牌信息fragnent页面的跳转
	 * @param fragMent
	 * @param viewId
	 */
	public void goHOme(Fragment fragMent, int viewId) {
		// Replaces whatever fragment is in the given container with the new one, tagged
		// "fragment", with a fade transition.
		FragmentManager m = getSupportFragmentManager();//获得FragmentManager对象
		FragmentTransaction ft = m.beginTransaction();
		ft.replace(viewId, fragMent, "fragment")
		  .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
		  .commit();
		
	}
	
	/**
	 * 改变主体页面信息
	 * @param index
	 */
	public void changeMainFragment(Fragment fragMent, int index) {
		// All three containers are hidden, then the one for index is shown; an index outside 0..2
		// leaves all three hidden.
		this.webinfoLayout.setVisibility(View.INVISIBLE);
		this.evaluateLayout.setVisibility(View.INVISIBLE);
		this.promotionLayout.setVisibility(View.INVISIBLE);
		
		switch (index) {
		case 0:
			this.webinfoLayout.setVisibility(View.VISIBLE);
			//如果为false，展示fragnent
			if (!this.webinfoFlag) {
				this.webinfoFlag = true;
				goHOme(fragMent, R.id.product_info_webinfo);
			}
			break;
		case 1:
			this.evaluateLayout.setVisibility(View.VISIBLE);
			
			//如果为false，展示fragnent
			if (!this.evaluateFlag) {
				this.evaluateFlag = true;
				goHOme(fragMent, R.id.product_info_evaluate);
			}
			break;
		case 2:
			this.promotionLayout.setVisibility(View.VISIBLE);
			//如果为false，展示fragnent
			if (!this.promotionFlag) {
				this.promotionFlag = true;
				goHOme(fragMent, R.id.product_info_promotion);
			}
			break;
		}
	}

	/**
	 * 定位成功的回调
	 */
	@Override
	protected void locationSuccessful() {
	}
	
	/**
	 * 分享按钮的监听
	 */
	View.OnClickListener shareBtnClick = new View.OnClickListener() {

		// Each platform branch builds an OnekeyShare with the goods name, the first image URL or
		// "" when the list is empty, and the goods page link made from MC_Config.host plus
		// goodsId.
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			if (v == shareWXFBtn) {
				//图片获取，取第一张;
				String imgUrl = "";
				// The WeChat friend share uses shareEmptypHand, so its result shows no toast.
				OnekeyShare num = new OnekeyShare(shareEmptypHand);
				num.setPlatform(Wechat.NAME);
				try {
					num.setTitle( productJson.getString("goodsName") + "[示例商店]");
					num.setTitleUrl(MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					num.setText( productJson.getString("goodsName") + "[示例商店]");
					int length = productJson.getJSONArray("imageList").length();
					if (length > 0) 
						imgUrl = productJson.getJSONArray("imageList").getJSONObject(0).getString("URL");
					num.setImageUrl(imgUrl);
					num.setUrl(MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					num.show( PhoneProductInfoActivity.this);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (v == shareWXQBtn) {
				//图片获取，取第一张;
				String imgUrl = "";
				// Moments, QZone and both Weibo shares use shareHand, which shows a success or
				// failure toast.
				OnekeyShare num = new OnekeyShare(shareHand);
				num.setPlatform(WechatMoments.NAME);
				try {
					num.setTitle( productJson.getString("goodsName") + "[示例商店]");
					num.setTitleUrl(MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					num.setText( productJson.getString("goodsName") + "[示例商店]");
					int length = productJson.getJSONArray("imageList").length();
					if (length > 0) 
						imgUrl = productJson.getJSONArray("imageList").getJSONObject(0).getString("URL");
					num.setImageUrl(imgUrl);
					num.setUrl(MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					num.show( PhoneProductInfoActivity.this);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (v == shareQQZtn) {
				OnekeyShare num2 = new OnekeyShare(shareHand);
				num2.setPlatform(QZone.NAME);
				
				String iconUrl = "";
				try {
					int length = productJson.getJSONArray("imageList").length();
					if (length > 0) 
						iconUrl = productJson.getJSONArray("imageList").getJSONObject(0).getString("URL");
					num2.setImageUrl(iconUrl);
					num2.setTitle("示例商店");
					num2.setText(productJson.getString("goodsName"));
					num2.setUrl(MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					num2.setTitleUrl(MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					num2.setSite("示例商店");
					num2.setSiteUrl(MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					num2.show( PhoneProductInfoActivity.this);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (v == shareXLWBBtn) {
				OnekeyShare num3 = new OnekeyShare(shareHand);
				num3.setPlatform(SinaWeibo.NAME);
				// Not silent, so the Weibo share is shown to the user before it is sent.
				num3.setSilent(false);
				try {
					// Weibo text carries the link inline after the goods name and store tag.
					num3.setText(productJson.getString("goodsName") + "#示例商店#" + MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					String iconUrl = "";
					int length = productJson.getJSONArray("imageList").length();
					if (length > 0) 
						iconUrl = productJson.getJSONArray("imageList").getJSONObject(0).getString("URL");
					num3.setImageUrl(iconUrl);
					num3.setTitle("示例商店");
					num3.show( PhoneProductInfoActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (v == shareQQFBtn) {
				OnekeyShare num4 = new OnekeyShare(shareEmptypHand);
				num4.setPlatform(QQ.NAME);
				try {
					num4.setTitle( productJson.getString("goodsName") );
					num4.setTitleUrl(MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					num4.setText( productJson.getString("goodsName"));
					String iconUrl = "";
					int length = productJson.getJSONArray("imageList").length();
					if (length > 0) 
						iconUrl = productJson.getJSONArray("imageList").getJSONObject(0).getString("URL");
					num4.setImageUrl( iconUrl);
					num4.show( PhoneProductInfoActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (v == shareQQWBtn) {
				OnekeyShare num5 = new OnekeyShare(shareHand);
				num5.setPlatform(TencentWeibo.NAME);
				try {
					num5.setText( productJson.getString("goodsName") + "#示例商店#" + MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId);
					String iconUrl = "";
					int length = productJson.getJSONArray("imageList").length();
					if (length > 0) 
						iconUrl = productJson.getJSONArray("imageList").getJSONObject(0).getString("URL");
					num5.setImageUrl( iconUrl);
					num5.show( PhoneProductInfoActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (v == shareLKBtn) {
				// Copies the goods page link to the clipboard and confirms with a toast instead of
				// opening a share.
				String url = MC_Config.host("http://m.shop.example/index.php/Goods/index/id/") + goodsId;
		        ClipboardManager clip=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		        clip.setText(url);
		        showToast("商品地址复制成功！");
			} 
		}
	};
	
	/**
	 * 分享图文监听
	 */
	Handler shareHand = new Handler() {
		
		// The result arrives in a Bundle; a missing isSendSucces key reads as false and shows the
		// failure toast.
		@Override
		public void handleMessage( Message msg) {
			Bundle b = msg.getData();
			boolean isSuccess = b.getBoolean("isSendSucces");
			
			if (isSuccess) {
				showToast("商品分享成功！");
			} else {
				showToast("商品分享失败！");
			}
		}
		
	};
	
	/**
	 * 分享结果不做处理的监听
	 */
	Handler shareEmptypHand = new Handler() {
		
		// Result handler for shares whose outcome needs no toast.
		@Override
		public void handleMessage( Message msg) {
		
		}
		
	};
	
	/**
	 * 标题栏、数量、购买等按钮的监听事件
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Back closes the screen with a slide to the right.
			if (v == returnBtn) {
				PhoneProductInfoActivity.this.finish();
				PhoneProductInfoActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
			} else if (v == shareBtn || v == shareCancelBtn) {
				// Both the share and cancel buttons toggle the box: GONE opens it with animDown1,
				// any other state closes it with aninUp1.
				if (shareLayout.getVisibility() == View.GONE) {
					shareLayout.setVisibility( View.VISIBLE);
					shareLayout.startAnimation(animDown1);	
				} else {
					shareLayout.setVisibility( View.GONE);
					shareLayout.startAnimation(aninUp1);	
				}
				
			} else if (v == favoriteBtn) {//收藏
				// The icon is switched before the request, and showMsgFavoriteHeader settles it;
				// isFavorite itself is not changed here, so requestFavoriteServer still sees the
				// old state.
				if ( VerbierData.isLogin(getApplicationContext())) {
					if (isFavorite.equals("0"))//未收藏，切换为已收藏图标;
						favoiteImg.setImageDrawable(getResources().getDrawable(R.drawable.home_item_promotion_love2));
					else//已收藏，切换为未收藏图标
						favoiteImg.setImageDrawable(getResources().getDrawable(R.drawable.home_item_promotion_love1));
					
					requestFavoriteServer();
				} else {
					Intent intent = new Intent();
					intent.setClass(PhoneProductInfoActivity.this, PhoneLoginActivity.class);
					
					PhoneProductInfoActivity.this.startActivity(intent);
					PhoneProductInfoActivity.this.overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
				}
			} else if (v == minusBtn) {
				// Steps down from the parsed value but not below 1, for example "5" becomes 4 and
				// "1" stays 1.
				readProductNumber();
				if (productNumber != 1) {
					productNumber -= 1;
				}
				productNumberText.setText(String.valueOf(productNumber));
					
			} else if (v == plusBtn) {
				readProductNumber();
				// Steps up but not above 99, for example "98" becomes 99 and "99" stays 99.
				if (productNumber != 99) {
					productNumber += 1;
				}
				productNumberText.setText(String.valueOf(productNumber));
					
			} else if (v == infoBtn) {
				// Each tab branch sets the selected label colour on its own label and grey on the
				// other two before switching fragments.
				infoTagText.setTextColor( getResources().getColor(R.color.findpwd_text));
				evaluateTagText.setTextColor( getResources().getColor(R.color.textGray));
				promotionTagText.setTextColor( getResources().getColor(R.color.textGray));
				changeMainFragment(new PhoneProductInfoWebviewFragment(), 0);
			} else if (v == evaluateBtn) {
				infoTagText.setTextColor( getResources().getColor(R.color.textGray));
				evaluateTagText.setTextColor( getResources().getColor(R.color.findpwd_text));
				promotionTagText.setTextColor( getResources().getColor(R.color.textGray));
				changeMainFragment(new PhoneProductInfoEvaluateFragment(), 1);
			} else if (v == promotionBtn) {
				infoTagText.setTextColor( getResources().getColor(R.color.textGray));
				evaluateTagText.setTextColor( getResources().getColor(R.color.textGray));
				promotionTagText.setTextColor( getResources().getColor(R.color.findpwd_text));
				changeMainFragment(new PhoneProductInfoPromotionFragment(), 2);
			} else if (v == storeLayout) {//进入店铺
				// The store screen gets the storeId from storeJson through the extras Bundle.
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				
				try {
					bd.putString("storeId", storeJson.getString("storeId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtras( bd);
				intent.setClass( PhoneProductInfoActivity.this, PhoneStoreActivity.class);
				
				PhoneProductInfoActivity.this.startActivity(intent);//启动
				PhoneProductInfoActivity.this.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_to_left);
			} else if (v == addCartBtn) {
				// Logged-out users go to the login screen; otherwise the animation is posted 20 ms
				// later and type is set to 2 before requestServer reads it.
				if (!VerbierData.isLogin(getApplicationContext())) {
					Intent intent = new Intent();
					intent.setClass(PhoneProductInfoActivity.this, PhoneLoginActivity.class);
					
					PhoneProductInfoActivity.this.startActivity(intent);
					PhoneProductInfoActivity.this.overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
					
				} else {
					mHandle.postDelayed(startMeshAnimation, 20);
					type = 2;//加入购物车；
					// Passes the name PhoneCartActivity to removeCartActivity before the add
					// request is sent.
					ActivityManagerTool.getActivityManager().removeCartActivity("PhoneCartActivity");
					requestServer();
				}
			} else if (v == goToCartLayout) {
				if (!VerbierData.isLogin(getApplicationContext())) {
					Intent intent = new Intent();
					intent.setClass( PhoneProductInfoActivity.this, PhoneLoginActivity.class);
					
					PhoneProductInfoActivity.this.startActivity(intent);
					PhoneProductInfoActivity.this.overridePendingTransition( R.anim.anim_from_bottom, R.anim.anim_to_top);
					
				} else {
					// The static PhoneCartActivity.type is 0 for opening the cart from here; the
					// buy-now reply sets it to 1.
					PhoneCartActivity.type = 0;
					Intent intent = new Intent();
					intent.setClass(PhoneProductInfoActivity.this, PhoneCartActivity.class);
					
					PhoneProductInfoActivity.this.startActivity(intent);
					PhoneProductInfoActivity.this.overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
				}
			} else if (v == gotoPayBtn || v == tuanpayBtn) {
				if (!VerbierData.isLogin(getApplicationContext())) {
					Intent intent = new Intent();
					intent.setClass(PhoneProductInfoActivity.this, PhoneLoginActivity.class);
					
					PhoneProductInfoActivity.this.startActivity(intent);
					PhoneProductInfoActivity.this.overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
					
				} else {
					// Buy now sends the same Cart add request as type 2; only the reply handling
					// differs.
					type = 3;//立即购买；
					requestServer();
				}
			} else if (v == goToZixuLayout) {
				// A logged-in user opens chat with their id and name; a guest opens it with an
				// empty id and a guest name.
				if (VerbierData.isLogin(getApplicationContext())) {
					Map<String, String> userInfo = VerbierData.getUserInfo(getApplicationContext());
					Map<String, String> map = new HashMap<String, String>();
					map.put("lorrolorTeam", "YOUR_LORROLOR_SETTING_ID");
					map.put("userId", userInfo.get("userId"));
					map.put("userName", userInfo.get("userName"));
					
					openNatalkChat(map);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("lorrolorTeam", "YOUR_LORROLOR_SETTING_ID");
					map.put("userId", "");
					map.put("userName", "游客");
					
					openNatalkChat(map);
				}
				
			}
		}
	};
	
	
	/**
	 * banner的点击监听
	 */
	View.OnClickListener bannerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	
	/**
	 * 改变banner对应的小圆点
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged( int arg0)
		{

		}

		@Override
		public void onPageScrolled( int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageSelected( int position)
		{
			// Pager positions are taken modulo the image count, for example position 7 with 3
			// images selects dot 1.
			binnerIndex = position % binnerCount;
			// All dots are reset to the normal style, then the selected one gets the current
			// style.
			if ( points.size() != 0) {
				//设置index 为取余
				for (int i = 0; i < binnerCount; i++) {
					points.get(i).setBackgroundResource(
							R.drawable.feature_point);
				}
				points.get(position % binnerCount).setBackgroundResource(
						R.drawable.feature_point_cur);
			}
		}
	}
	
	//1、商品信息；2、加入购物车；3、立即购买；4、购物车商品数量
	public int type = 1;
	
	/**
	 * Dispatches on the shared field type: 1 loads the goods, 2 adds to the cart, 3 buys now, 4
	 * reads the cart count. The reply is handled in showMsgHeader, which receives the type the
	 * request was sent with. Only type 1 shows the loading view.
	 */
	public void requestServer() {
		if (type == 1) 
			startLoading();
		// The type is copied so a later change of the field cannot alter this request; msg.what
		// carries it back to showMsgHeader.
		final int reqType = type;
		Thread downLoadData = new Thread( 
				new Runnable() {

					@Override
					public void run() {

						// If no branch below matches, this empty BaseData is what the status
						// checks read.
						BaseData baseData = new BaseData();

						Message msg = new Message();
						Bundle bundle = new Bundle();

						// TreeMap keeps the parameters in key order; id is sent for every type.
						TreeMap<String, String> map = new TreeMap<String, String>();
						map.put("id", goodsId);
						msg.what = reqType;
						

						// userId is added whenever a user is logged in, for every type.
						if (VerbierData.isLogin(getApplicationContext())) {
							map.put("userId", (String) VerbierData.getUserInfo(getApplicationContext()).get("userId"));
						}
						
						if (reqType == 2 || reqType == 3) {
							map.put("specId", specId);
							map.put("goodsId", goodsId);
							// The quantity is the field's raw text, not the clamped productNumber.
							map.put("quantity", productNumberText.getText().toString());
							baseData = HttpHelper
								.requestServerToParse(
										getApplicationContext(),
										"add",
										"Cart", map, baseData);
							
						} else if (reqType == 1) {
							baseData = HttpHelper
								.requestServerToParse(
										getApplicationContext(),
										"index",
										"Goods", map, baseData);
						} else if (reqType == 4) {
							// For a logged-out user the type 4 thread ends without posting any
							// message, so the badge is left as it was.
							if (!VerbierData.isLogin(getApplicationContext())) {
								return;
							}
							map.put("userId", (String) VerbierData.getUserInfo(getApplication()).get("userId"));
							baseData = HttpHelper
								.requestServerToParse(
										getApplication(),
										"get_cart_goods_number",
										"Cart", map, baseData);
						}
						// An HTTP_STATUS of 2 posts a failure with a fixed message and no json.
						if (baseData.HTTP_STATUS == 2) {
							bundle.putBoolean("flag", false);
							bundle.putString("message", "服务器错误");
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
							return;
						}
						// 只需要知道了解了我的请求成功;
						if (baseData.isSuccess()) {
							// On success the reply json is attached; the message string is not
							// read by the success path of the handler.
							bundle.putBoolean("flag", true);
							bundle.putString("message", "服务器错误");
							bundle.putString("json",
									baseData.json.toString());
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
						} else {
							// A failed parse whose return code is "0000" is still flagged true,
							// but no json is attached, so the handler's success path reads null
							// for "json".
							if (!baseData.getReturnCode().equals("0000"))
								bundle.putBoolean("flag", false);
							else
								bundle.putBoolean("flag", true);
							bundle.putString("message",
									baseData.getReturnMessage());
							msg.setData(bundle);
							showMsgHeader.sendMessage(msg);
						}
					}

				});
		// The thread is started directly and is not tied to the activity's lifecycle.
		downLoadData.start();
	}
	
	/**
	 * Adds the favorite when isFavorite is "0" and deletes it otherwise; btnClick only calls this
	 * for a logged-in user, so getUserInfo is read without a login check.
	 */
	private void requestFavoriteServer() {
		Thread downLoadData = new Thread( 
				new Runnable() {

					@Override
					public void run() {

						Message msg = new Message();
						Bundle bundle = new Bundle();
						//收藏 参数：
						TreeMap<String, String> map = new TreeMap<String, String>();
						//type 0 商品收藏，favoriteValue 为商品id，userId 
						map.put("type", "0");
						map.put("favoriteValue", goodsId);
						map.put("userId", (String) VerbierData.getUserInfo(
								getApplicationContext()).get("userId"));

						BaseData baseData = new BaseData();
						
						if (isFavorite.equals("0")) {
							baseData =HttpHelper.requestServerToParse(
											getApplicationContext(),
											"add_favorite",
											"Member", map, baseData);
						} else {
							baseData =HttpHelper.requestServerToParse(
									getApplicationContext(),
									"delete_favorite",
									"Member", map, baseData);
						}
						// Same reply packing as requestServer, but posted to
						// showMsgFavoriteHeader.
						if (baseData.HTTP_STATUS == 2) {
							bundle.putBoolean("flag", false);
							bundle.putString("message", "服务器错误");
							msg.setData(bundle);
							showMsgFavoriteHeader.sendMessage(msg);
							return;
						}
						// 只需要知道了解了我的请求成功;
						if (baseData.isSuccess()) {
							bundle.putBoolean("flag", true);
							bundle.putString("message", "服务器错误");
							bundle.putString("json",
									baseData.json.toString());
							msg.setData(bundle);
							showMsgFavoriteHeader.sendMessage(msg);
						} else {
							if (!baseData.getReturnCode().equals("0000"))
								bundle.putBoolean("flag", false);
							else
								bundle.putBoolean("flag", true);
							bundle.putString("message",
									baseData.getReturnMessage());
							msg.setData(bundle);
							showMsgFavoriteHeader.sendMessage(msg);
						}
					}

				});
		downLoadData.start();
	}
	
	
	/**
	 * 收藏请求结果
	 */
	Handler showMsgFavoriteHeader = new Handler() {

		@Override
		public void handleMessage( Message msg) {
			super.handleMessage(msg);
			
			Bundle b = msg.getData();
			boolean flag = b.getBoolean("flag");

			// The icon was already switched when the button was pressed. On success only the
			// stored state flips to match it; on failure the icon is switched back.
			if ( flag) {
				if (isFavorite.equals("0")) {
					isFavorite = "1";
				} else {
					isFavorite = "0";
				}
				// isFavorite now matches the icon that was switched in btnClick.
				showToast("操作成功");
			} else {
				// The unchanged isFavorite picks the icon back, for example "0" restores the empty
				// heart.
				if (isFavorite.equals("0"))
					favoiteImg.setImageDrawable(getResources().getDrawable(R.drawable.home_item_promotion_love1));
				else
					favoiteImg.setImageDrawable(getResources().getDrawable(R.drawable.home_item_promotion_love2));
				String msgStr = b.getString("message");
				sendAlertMessage(msgStr);
			}

		}

	};
	
	
	/**
	 * 用于延时执行加入购物车动画
	 */
	private Handler mHandle = new Handler();
	
	/**
	 * 对网络消息进行监听
	 */
	Handler showMsgHeader = new Handler() {
		@SuppressWarnings({ "deprecation", "static-access" })
		@Override
		public void handleMessage( Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			boolean flag = b.getBoolean("flag");
			// The type the request was sent with, as set from reqType in the worker thread.
			int reqType = msg.what;
			// This branch runs for the step that the request was sent for.
			if (flag) {
				if (reqType == 2) {
					// Puts the shared type back to its default after an add to cart.
					type = 1;
					String num = productNumberText.getText().toString();
					int total = Integer.parseInt(num);
					// The badge grows by the typed quantity, for example cardnum 3 and text "2"
					// give 5.
					cardnum = cardnum + total;
					
					cardNumText.setText(String.valueOf(cardnum));
					cardNumText.setVisibility(View.VISIBLE);
					stopLoading();
					// Returns early because stopLoading has already been called in this branch.
					return;
				} else if (reqType == 3) {//直接购买
					String jsonStr = b.getString("json");
					try {
						// The cart screen reads buy-now mode from its static type, and the cart
						// id, goods id and store id go through PhoneMainActivity.addArgStr rather
						// than the intent.
						PhoneCartActivity.type = 1;
						PhoneMainActivity.addArgStr("cartId", (new JSONObject(jsonStr)).get("cartId"));
						PhoneMainActivity.addArgStr("goodsId", goodsId);
						PhoneMainActivity.addArgStr("storeId", storeId);
						
						Intent intent = new Intent();
						intent.setClass( PhoneProductInfoActivity.this, PhoneCartActivity.class);
						
						PhoneProductInfoActivity.this.startActivity(intent);
						PhoneProductInfoActivity.this.overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
						stopLoading();
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (reqType == 1) {
					// A json string that does not parse leaves json null, and initData then
					// catches the resulting exception itself.
					String jsonStr = b.getString("json");
					JSONObject json = null;
					try {
						json = new JSONObject(jsonStr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					initData(json);
					// Chains the cart-count request right after the goods data is applied.
					type = 4;
					requestServer();
				} else if (reqType == 4) {
					String jsonStr = b.getString("json");
					try {
						// A count above 0 shows the badge with the number, and 0 or less hides it.
						int number = (new JSONObject(jsonStr)).getInt("cartGoodsNumber");
						cardnum = number;
						if (cardnum > 0) {
							cardNumText.setText(String.valueOf(number));
							cardNumText.setVisibility(View.VISIBLE);
						} else {
							cardNumText.setVisibility(View.INVISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Every failed type shows the alert; a failed goods load also shows a dialog whose
				// button closes the screen.
				String msgStr = b.getString("message");
				sendAlertMessage(msgStr);
				if (reqType == 1) 
					new AlertDialog.Builder( PhoneProductInfoActivity.this).setTitle( "提示")
						.setMessage(msgStr).setNegativeButton("ok", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog,
									int which)
							{
								PhoneProductInfoActivity.this.finish();
								PhoneProductInfoActivity.this.overridePendingTransition(R.anim.anim_from_left, R.anim.anim_to_right);
								
								dialog.cancel();
							}
						}).show();
			}
			// Runs for every path that did not return above.
			stopLoading();
		}

	};
	
	/**
	 * 加入购物车的网格动画：截取当前界面生成动画视图
	 */
	Runnable startMeshAnimation = new Runnable() {
		
		// Snapshots rootLayout through its drawing cache, passes the snapshot with h - 150 to
		// ImageUtile.ImageCropSize, and shows it in a mesh view of width w and height h minus si.
		@SuppressLint("NewApi")
		@Override
		public void run() {
			meshTestLayout.removeAllViews();
			int w = rootLayout.getWidth();
			int h = rootLayout.getHeight();
			Bitmap Bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			
			
			rootLayout.setDrawingCacheEnabled(true);
			Bmp = rootLayout.getDrawingCache();
			
			// si comes from DisplayUtil.dip2px for 50 and is subtracted from the mesh view height.
			int si = DisplayUtil.dip2px(getApplicationContext(), 50);
			System.out.println("================" + si);
			
			Bmp = ImageUtile.ImageCropSize(Bmp, h - 150);
			
			mSampleView = new BitmapMesh.SampleView( PhoneProductInfoActivity.this, Bmp);
			mSampleView.setIsDebug(false);
			mSampleView.setLayoutParams(new  LinearLayout.LayoutParams(w, h - si));
			meshTestLayout.addView(mSampleView);
			
			meshTestLayout.setVisibility(View.VISIBLE);
			// The negative padding shifts the mesh view up and left by 10 pixels inside its
			// container.
			meshTestLayout.setPadding(-10, -10, 0, 0);
			
			// animateToCart is posted 20 ms later, after the mesh view has been added.
			mHandle.postDelayed(animateToCart, 20);
		}
	};
	
	/**
	 * Targets the horizontal centre of the cart icon, 20 pixels above its top on screen; for
	 * example an icon at (900, 1700) with width 80 gives (940, 1680).
	 */
	Runnable animateToCart = new Runnable() {
		
		@SuppressLint("NewApi")
		@Override
		public void run() {
			meshTestLayout.setVisibility(View.VISIBLE);
			
			int [] location = new int [2];
			shopCartImg.getLocationOnScreen(location);
			
			System.out.println(location[0] + shopCartImg.getWidth()/2 + "+" + (location[1] - 20) );
			
			mSampleView.setPt(location[0] + shopCartImg.getWidth()/2, location[1] - 20);  
			mSampleView.startAnimation(mReverse);  
			
			// The mesh layer is hidden 1000 ms after the animation starts.
			mHandle.postDelayed(hideMeshLayout, 1000);
		}
	};
	
	Runnable hideMeshLayout = new Runnable() {
		
		@SuppressLint("NewApi")
		@Override
		public void run() {
			meshTestLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Passed to startAnimation in animateToCart; nothing in this class changes it from false.
	 */
	private boolean mReverse = false;
	public ScrollViewContainer mainScroll;
	
	public void getShortUrl() {
	}
	
    /**
     * Set to null once unregistered, so onPause, onStop and onDestroy each unregister it at most
     * once.
     */
    public MyBroadcastReciver mb;
    /**
     * Registers the receiver for the com.lorrolor.broadcast action, then calls MyMethod.mRMsg with
     * the user id, or "" when logged out.
     */
    private void initNtalke() {
		IntentFilter intentFilter=new IntentFilter();  
        intentFilter.addAction("com.lorrolor.broadcast");  
        this.mb=new MyBroadcastReciver();  
        this.registerReceiver(mb, intentFilter);
        
        String userId = "";
        if (VerbierData.isLogin(getApplicationContext()))
        	userId = (String) VerbierData.getUserInfo(getApplicationContext()).get("userId");
        MyMethod.mRMsg(PhoneProductInfoActivity.this, userId);
	}

	/**
	 * Builds the Chat intent from the map; the user name gets an "[android]" suffix, for example
	 * the guest name becomes "游客[android]".
	 */
	public void openNatalkChat(Map<String, String> argMap) {
    	Intent it=new Intent( PhoneProductInfoActivity.this, Chat.class);
        // 用户名
        it.putExtra("username",argMap.get("userName")+"[android]");
        // 用户名对应的id
        it.putExtra("userid",argMap.get("userId"));
        // 卖家id
        it.putExtra("sellerid","YOUR_LORROLOR_SELLER_ID");
        // 配置id
        it.putExtra("settingid",argMap.get("lorrolorTeam"));
        // 组名
        it.putExtra("group","商品咨询");
        // 自定义
        it.putExtra("itemparam","");
        it.putExtra("useridup","0");
        // 商品id，如果有就传
        it.putExtra("id",goodsId);
        // 商品名
        it.putExtra("name",productTitleText.getText());
        // 单位
        it.putExtra("currency","¥");
        // 商品价格
        it.putExtra("price",productPriceText.getText());
       
        // 启动聊窗activity
        startActivity(it);
	}
    
    private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context mContext, Intent intent) {
            if(intent.getAction().equals("com.lorrolor.broadcast")){  
                String total=intent.getStringExtra("total");  
            } 
		}
    }
    
    /**
     * onPause, onStop and onDestroy each unregister the receiver if it is still set, before
     * calling the superclass.
     */
    @Override
	protected void onPause() {
    	if (mb!=null) {
            unregisterReceiver( mb);  
            mb = null;
        }
		super.onPause();
	}
    
    @Override
    protected void onStop() {
    	if (mb!=null) {
            unregisterReceiver( mb);  
            mb = null;
        }
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	if (mb != null) {
            unregisterReceiver( mb);  
            mb = null;
        }
    	super.onDestroy();
    }
    
    /**
     * Once the goods have loaded, every resume refreshes the cart badge with a type 4 request; the
     * type field stays 4 afterwards.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if (isLoad) {
    		type = 4;
    		requestServer();
    		stopLoading();
    	}
    }
}
