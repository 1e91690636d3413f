/*
 * Turns a list of HomeData items into the rows of a phone store's home screen, picking each row's
 * layout from the item's position code. The rows include a self-scrolling banner with indicator
 * dots, a store header with favorite, share and chat buttons, product floors in several grid
 * layouts, a section title, a more-goods button and two-column promotion lines. Each row is built
 * once and kept in listView. Values set while a row is built (store name and ids, the share panel
 * and its buttons, the banner dots) live in fields that the click listeners read later. Most taps
 * become a Message whose Bundle holds a "type" and a "value", sent to the Handler given to the
 * constructor. Favorite toggles on promotion goods, the chat button, sharing and link copying are
 * handled through FavoriteUtile, the activity and OnekeyShare instead.
 */
package com.vallalix.app.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.store.PhoneStoreActivity;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.config.MC_Config;
import com.vallalix.app.common.data.HomeFloorData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.componse.MyImageTextView;
import com.vallalix.app.componse.autoscroll.AutoScrollViewPager;
import com.vallalix.app.tools.Tools;
import com.vallalix.app.tools.ukit.FavoriteUtile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is only a formal parameter: getView casts every item to HomeData, so the list must hold
 * HomeData objects.
 */
public class PhoneStoreHomeListAdapter<T> extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Receives each navigation Message built by floorClick, moreClick, productClick, binnerClick
	 * and the store favorite button; what a type/value pair opens is decided by whoever owns this
	 * Handler.
	 */
	private Handler handler;
	
	private List<T> menuList;
	
	/**
	 * Indicator dots of the banner, in page order; filled when the banner row is built and
	 * recolored by MyOnPageChangeListener.
	 */
	private List<ImageView> points=null;
	
	/**
	 * Current banner page already wrapped by binnerCount; read when the dots are first drawn so
	 * the highlighted dot matches the page.
	 */
	public int binnerIndex=0;
	
	/**
	 * Number of banner entries, taken from the banner map when that row is built; stays zero until
	 * then.
	 */
	private int binnerCount=0;
	
	private PhoneStoreActivity main;
	
	Activity context;
	
	/**
	 * Slide animations for the share panel: animDown1 plays when it opens, aninUp1 when it closes.
	 */
	private Animation aninUp1,animDown1;
	
	/**
	 * Share panel inside the store header row; storeClick opens it when its visibility is GONE and
	 * closes it otherwise.
	 */
	private RelativeLayout shareLayout;
	
	private Button shareCancelBtn;
	
	/**
	 * Share buttons of the store header row; shareBtnClick tells them apart by reference, so these
	 * fields must point at the views of the row that was built.
	 */
	private MyImageTextView shareWXQBtn,shareWXFBtn,shareQQZtn,shareQQFBtn,shareXLWBBtn,shareQQWBtn,shareLKBtn,shareDIBtn;
	
	/**
	 * Store header buttons, matched by reference in storeClick; favimg's tag holds the favorite
	 * state as the string "1" or "0".
	 */
	private MyImageTextView shareImg, favimg,ntalkImg;
	
	/**
	 * Filled from the store row's argtMap and read by the share and chat listeners; they stay null
	 * until that row has been built.
	 */
	private String storeName;
	private String storeId;
	private String lorrolorId;
	/**
	 * Image attached to every share; MC_Config.host is applied to the default logo address once,
	 * when the adapter is created.
	 */
	private String storeImgUrl=MC_Config.host("http://www.mall.example/data/files/wap/logo/wap_logo_0.png");
	
	/**
	 * The Context must be a PhoneStoreActivity, because it is cast both to Activity and to
	 * PhoneStoreActivity, and a different type throws ClassCastException. A null list is replaced
	 * by an empty ArrayList, so getCount returns 0 instead of failing.
	 */
	@SuppressWarnings("unchecked")
	public PhoneStoreHomeListAdapter(Context context, List<T> menuList,Handler handler) {
		if(menuList==null){
			this.menuList=new ArrayList<T>();
		}else{
			this.menuList = menuList;
		}
		
		this.context = (Activity) context;
		this.main = (PhoneStoreActivity) context;
		inflater =this.context.getLayoutInflater();
		points =new LinkedList<ImageView>();
		this.handler=handler;
		// Loaded once here and reused each time the share panel is toggled.
		aninUp1=AnimationUtils.loadAnimation(main, R.anim.anim_weather_up2);
		animDown1=AnimationUtils.loadAnimation(main, R.anim.anim_weather_down1);
	}
	
	/**
	 * The list is stored as given and used directly; the position cache in getView is cleared so
	 * every row is built again from it.
	 */
	public void changeDataList(List<T> menuList){
		// Clearing first matters: without it getView would keep returning rows built from the old
		// list for every position below the old cache size.
		listView.clear();
		// Unlike the constructor, this assigns the list as given, so callers must pass a non-null
		// list for getCount to work.
		this.menuList=menuList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Each item maps to exactly one row, so the banner and store header count as items too.
	 */
	public int getCount() {
		return menuList.size();
	}


	public Object getItem(int position) {
		return menuList.get(position);
	}


	/**
	 * The position doubles as the id; rows have no other stable key.
	 */
	public long getItemId(int position) {
		return position;
	}

	// rows are built once and cached by position
	private List<View> listView=new ArrayList<View>();
	
	/**
	 * Favorite heart on a promotion item: the tapped ImageView, whose tag getView set to that
	 * item's map, is handed with the activity to FavoriteUtile, which then runs changeFavorite.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			FavoriteUtile fu = new FavoriteUtile((ImageView)v,main);
			fu.changeFavorite();
		}
	};
	
	
	/**
	 * Chooses the row from data.getPostion(): 0 is the banner, 201 the store header, 1 to 19 a
	 * product floor whose layout follows getFloorType, 130 a section title, 124 the more-goods
	 * button, 120 a promotion header and 121 a promotion line with two goods. For any other code,
	 * or a floor type outside 1 to 6, convertView stays as it was passed in, and that view is
	 * cached for the position.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are cached by position rather than recycled through convertView: once a position
		// has a view in listView, that same view is returned on every later call until
		// changeDataList clears the cache. This relies on getView being asked for positions in
		// order, since the new view is appended, not stored at the index.
		if(position<listView.size()){
			convertView = listView.get(position);
		}else{
			// Every item is cast to HomeData; any other element type fails here with
			// ClassCastException.
			HomeData data = (HomeData) menuList.get(position);
			if(data.getPostion() == 0){
				// Kept in a field because MyOnPageChangeListener needs it to wrap page positions
				// into dot indexes.
				this.binnerCount=data.getBinnerMap().size();
				convertView = inflater.inflate(R.layout.phone_home_item_banner, parent, false);
				final AutoScrollViewPager viewPager = (AutoScrollViewPager) convertView.findViewById(R.id.phone_home_item_banner);
				// Banner taps go to binnerClick, which reads the tapped page's tag map.
				HomeBinnerPagerAdapter pager = new HomeBinnerPagerAdapter(context, data.getBinnerMap(),binnerClick);
				viewPager.setAdapter(pager);
				viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
				// Pages advance every 2000 milliseconds once startAutoScroll runs.
				viewPager.setInterval(2000);
				viewPager.setSlideBorderMode(1);
				viewPager.startAutoScroll();
				viewPager.setCurrentItem(0);
				// Touching the banner pauses auto-scroll, and lifting or moving the finger
				// restarts it. Returning false leaves the touch to the pager, so swipes still
				// work.
				viewPager.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								viewPager.stopAutoScroll();
								break;
							case MotionEvent.ACTION_UP:
								viewPager.startAutoScroll();
								break;
							case MotionEvent.ACTION_MOVE:
								viewPager.startAutoScroll();
								break;
						}
						
						return false;
					}
				});
				
				//设置背景点
				LinearLayout pointsLayout = (LinearLayout)convertView.findViewById(R.id.phone_home_item_banner_points);
				// All dots share one LayoutParams with margins of 8 on the sides and 15 above and
				// below; setMargins takes pixels, not dp.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			    lp.setMargins(8, 15, 8, 15);
				// One dot per banner entry; the dot at binnerIndex mod binnerCount gets the
				// current-dot drawable. For example, with 4 banners and binnerIndex 5, dot 1 is
				// highlighted.
				for(int i=0;i<binnerCount;i++){
					ImageView image = new ImageView(context);
					if(i==(binnerIndex%binnerCount)){
						image.setBackgroundResource(R.drawable.feature_point_cur);
					}else{
						image.setBackgroundResource(R.drawable.feature_point);
					}
					
					image.setLayoutParams(lp);
					// points keeps the same order as the pages, which onPageSelected depends on
					// when it indexes the list by page.
					points.add(image);
					pointsLayout.addView(image);
				}
			}else if(data.getPostion() == 201){
				// The store row writes its name, ids and buttons into adapter fields, so a second
				// store row would overwrite what the listeners use.
				convertView = inflater.inflate(R.layout.phone_home_item_store, parent, false);
				TextView storeText=(TextView) convertView.findViewById(R.id.product_info_dian_title);
				favimg =(MyImageTextView) convertView.findViewById(R.id.store_favorite_btn);
				shareImg = (MyImageTextView) convertView.findViewById(R.id.store_share_btn);
				ntalkImg = (MyImageTextView) convertView.findViewById(R.id.store_service_btn);
				storeText.setText(data.argtMap.get("storeName"));
				storeName = data.argtMap.get("storeName");
				storeId = data.argtMap.get("storeId");
				lorrolorId = data.argtMap.get("lorrolorId");
				// argtMap must contain isFavorite: "1" shows the filled heart, and any other value
				// shows the empty one.
				String isFavorite=data.argtMap.get("isFavorite");
				if(isFavorite.equals("1")){
					favimg.changeImage(R.drawable.home_item_promotion_love2);
				}else{
					favimg.changeImage(R.drawable.home_item_promotion_love1);
				}
				shareCancelBtn=(Button) convertView.findViewById(R.id.share_cancel_btn);
				// The tag carries the favorite state as a string so that storeClick can read and
				// flip it on each tap.
				favimg.setTag(isFavorite);
				// Cancel, favorite, share and chat all share storeClick, which tells them apart by
				// reference.
				shareCancelBtn.setOnClickListener(storeClick);
				favimg.setOnClickListener(storeClick);
				shareImg.setOnClickListener(storeClick);
				ntalkImg.setOnClickListener(storeClick);
				//分享相各个关内容
				shareLayout = (RelativeLayout) convertView.findViewById(R.id.product_info_share_box);
				shareWXFBtn= (MyImageTextView) convertView.findViewById(R.id.share_weixin_friend_btn);
				shareWXQBtn= (MyImageTextView) convertView.findViewById(R.id.share_weixin_quan_btn);
				shareQQZtn= (MyImageTextView) convertView.findViewById(R.id.share_qq_zone_btn);
				shareXLWBBtn= (MyImageTextView) convertView.findViewById(R.id.share_weibo_btn);
				shareQQFBtn= (MyImageTextView) convertView.findViewById(R.id.share_qq_friend_btn);
				shareQQWBtn= (MyImageTextView) convertView.findViewById(R.id.share_qq_weibo_btn);
				shareLKBtn= (MyImageTextView) convertView.findViewById(R.id.share_link_btn);
				shareDIBtn= (MyImageTextView) convertView.findViewById(R.id.share_down_img_btn);
				shareWXFBtn.setOnClickListener(shareBtnClick);
				shareWXQBtn.setOnClickListener(shareBtnClick);
				shareQQZtn.setOnClickListener(shareBtnClick);
				shareXLWBBtn.setOnClickListener(shareBtnClick);
				shareQQFBtn.setOnClickListener(shareBtnClick);
				shareQQWBtn.setOnClickListener(shareBtnClick);
				shareLKBtn.setOnClickListener(shareBtnClick);
				shareDIBtn.setOnClickListener(shareBtnClick);
			}else if(data.getPostion() >= 1 && data.getPostion() < 20){
				ImageView moreImg, ldImg, ruImg, rdImg, luImg, x1Img, x2Img, x3Img, dImg;
				Map<String, String> product;
				TextView moreText, titleText, ldTitleText,ldPriceText, ruTitleText, ruPriceText, rdTitleText,
				rdPriceText;
				String imgUrl,pType;
				HomeFloorData floorData=data.getFloorData();
				// Types 1 and 2 fill the same view ids with the same three products; only the
				// inflated layout differs.
				if(data.getFloorType() == 1){
					int styleId=R.layout.phone_home_item_1_dxx;
					
					convertView = inflater.inflate(styleId, parent, false);
					
					moreImg = (ImageView) convertView.findViewById(R.id.home_item_dxx_more_red);
					
					moreText=(TextView) convertView.findViewById(R.id.home_item_dxx_more);
					titleText=(TextView) convertView.findViewById(R.id.home_item_dxx_title);
					
					titleText.setText(floorData.getValue("title"));
					pType=floorData.getValue("floorType");
					// The more link stays visible when Tools.isNull reports floorType missing or
					// when it equals "moreGoods"; any other value hides both its image and its
					// text.
					if(!Tools.isNull(pType) && !pType.equals("moreGoods")){
						moreImg.setVisibility(View.GONE);
						moreText.setVisibility(View.GONE);
					}
					List<Map<String, String>> infoList=floorData.getListProduct();
					
					ldImg=(ImageView)convertView.findViewById(R.id.home_item_dxx_d_img);
					ldTitleText=(TextView) convertView.findViewById(R.id.home_item_dxx_d_title);
					ldPriceText=(TextView) convertView.findViewById(R.id.home_item_dxx_d_price);
					// Entry 0 fills the large slot. Its map becomes the image's tag so floorClick
					// can read infoType and img_ad_url from it.
					product=infoList.get(0);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, ldImg);
					ldTitleText.setText(product.get("img_ad_title"));
					// Without a price key the price text is cleared rather than left as the layout
					// default.
					if(product.containsKey("price")){
						ldPriceText.setText(""+product.get("price"));
					}else{
						ldPriceText.setText("");
					}
					ldImg.setTag(product);
					ldImg.setOnClickListener(floorClick);
					
					ruImg=(ImageView)convertView.findViewById(R.id.home_item_dxx_x_u_img);
					ruTitleText=(TextView) convertView.findViewById(R.id.home_item_dxx_x_u_title);
					ruPriceText=(TextView) convertView.findViewById(R.id.home_item_dxx_x_u_price);
					product=infoList.get(1);
					imgUrl=product.get("img_ad");
					
					main.loadImageSys(imgUrl, ruImg);
					
					ruTitleText.setText(product.get("img_ad_title"));
					if(product.containsKey("price")){
						ruPriceText.setText(""+product.get("price"));
					}else{
						ruPriceText.setText("");
					}
					ruImg.setTag(product);
					ruImg.setOnClickListener(floorClick);

					rdImg=(ImageView)convertView.findViewById(R.id.home_item_dxx_x_d_img);
					rdTitleText=(TextView) convertView.findViewById(R.id.home_item_dxx_x_d_title);
					rdPriceText=(TextView) convertView.findViewById(R.id.home_item_dxx_x_d_price);
					
					product=infoList.get(2);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, rdImg);
					rdTitleText.setText(product.get("img_ad_title"));
					if(product.containsKey("price")){
						rdPriceText.setText(""+product.get("price"));
					}else{
						rdPriceText.setText("");
					}
					rdImg.setTag(product);
					rdImg.setOnClickListener(floorClick);
				}else if(data.getFloorType() == 2){
					
					int styleId=R.layout.phone_home_item_2_xxd;
					
					convertView = inflater.inflate(styleId, parent, false);
					
					moreImg = (ImageView) convertView.findViewById(R.id.home_item_dxx_more_red);
					
					moreText=(TextView) convertView.findViewById(R.id.home_item_dxx_more);
					titleText=(TextView) convertView.findViewById(R.id.home_item_dxx_title);
					
					titleText.setText(floorData.getValue("title"));
					pType=floorData.getValue("floorType");
					if(!Tools.isNull(pType) && !pType.equals("moreGoods")){
						moreImg.setVisibility(View.GONE);
						moreText.setVisibility(View.GONE);
					}
					List<Map<String, String>> infoList=floorData.getListProduct();
					
					ldImg=(ImageView)convertView.findViewById(R.id.home_item_dxx_d_img);
					ldTitleText=(TextView) convertView.findViewById(R.id.home_item_dxx_d_title);
					ldPriceText=(TextView) convertView.findViewById(R.id.home_item_dxx_d_price);
					product=infoList.get(0);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, ldImg);
					ldTitleText.setText(product.get("img_ad_title"));
					if(product.containsKey("price")){
						ldPriceText.setText(""+product.get("price"));
					}else{
						ldPriceText.setText("");
					}
					ldImg.setTag(product);
					ldImg.setOnClickListener(floorClick);
					
					ruImg=(ImageView)convertView.findViewById(R.id.home_item_dxx_x_u_img);
					ruTitleText=(TextView) convertView.findViewById(R.id.home_item_dxx_x_u_title);
					ruPriceText=(TextView) convertView.findViewById(R.id.home_item_dxx_x_u_price);
					product=infoList.get(1);
					imgUrl=product.get("img_ad");
					
					main.loadImageSys(imgUrl, ruImg);
					
					ruTitleText.setText(product.get("img_ad_title"));
					if(product.containsKey("price")){
						ruPriceText.setText(""+product.get("price"));
					}else{
						ruPriceText.setText("");
					}
					ruImg.setTag(product);
					ruImg.setOnClickListener(floorClick);

					rdImg=(ImageView)convertView.findViewById(R.id.home_item_dxx_x_d_img);
					rdTitleText=(TextView) convertView.findViewById(R.id.home_item_dxx_x_d_title);
					rdPriceText=(TextView) convertView.findViewById(R.id.home_item_dxx_x_d_price);
					
					product=infoList.get(2);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, rdImg);
					rdTitleText.setText(product.get("img_ad_title"));
					if(product.containsKey("price")){
						rdPriceText.setText(""+product.get("price"));
					}else{
						rdPriceText.setText("");
					}
					rdImg.setTag(product);
					rdImg.setOnClickListener(floorClick);
				}else if(data.getFloorType() == 3){
					
					// Type 3 has four image-only tiles, left top, left bottom, right top and right
					// bottom, taken from entries 0 to 3 in that order.
					int styleId=R.layout.phone_home_item_3_xxxx;
					
					convertView = inflater.inflate(styleId, parent, false);
					List<Map<String, String>> infoList=floorData.getListProduct();
					
					
					product=infoList.get(0);
					luImg=(ImageView) convertView.findViewById(R.id.home_item_xxxx_l_u_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, luImg);
					luImg.setTag(product);
					luImg.setOnClickListener(floorClick);
					
					product=infoList.get(1);
					ldImg=(ImageView) convertView.findViewById(R.id.home_item_xxxx_l_d_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, ldImg);
					ldImg.setTag(product);
					ldImg.setOnClickListener(floorClick);
					
					product=infoList.get(2);
					ruImg=(ImageView) convertView.findViewById(R.id.home_item_xxxx_r_u_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, ruImg);
					ruImg.setTag(product);
					ruImg.setOnClickListener(floorClick);
					
					product=infoList.get(3);
					rdImg=(ImageView) convertView.findViewById(R.id.home_item_xxxx_r_d_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, rdImg);
					rdImg.setTag(product);
					rdImg.setOnClickListener(floorClick);
				}else if(data.getFloorType() == 4){
					
					// Type 4 is a single image tile filled from entry 0.
					int styleId=R.layout.phone_home_item_4_d;
					
					convertView = inflater.inflate(styleId, parent, false);
					List<Map<String, String>> infoList=floorData.getListProduct();
					
					
					product=infoList.get(0);
					dImg=(ImageView) convertView.findViewById(R.id.home_item_xxxx_d_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, dImg);
					dImg.setTag(product);
					dImg.setOnClickListener(floorClick);
					
				}else if(data.getFloorType() == 6){
					
					// Type 6 uses two tiles and type 5 uses three, and both reuse the x1 to x3
					// view ids.
					int styleId=R.layout.phone_home_item_6_xx;
					
					convertView = inflater.inflate(styleId, parent, false);
					List<Map<String, String>> infoList=floorData.getListProduct();
					
					
					product=infoList.get(0);
					x1Img=(ImageView) convertView.findViewById(R.id.home_item_xxxx_x1_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, x1Img);
					x1Img.setTag(product);
					x1Img.setOnClickListener(floorClick);
					
					product=infoList.get(1);
					x2Img=(ImageView) convertView.findViewById(R.id.home_item_xxxx_x2_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, x2Img);
					x2Img.setTag(product);
					x2Img.setOnClickListener(floorClick);
				}else if(data.getFloorType() == 5){
					
					int styleId=R.layout.phone_home_item_5_xxx;
					
					convertView = inflater.inflate(styleId, parent, false);
					List<Map<String, String>> infoList=floorData.getListProduct();
					
					product=infoList.get(0);
					x1Img=(ImageView) convertView.findViewById(R.id.home_item_xxxx_x1_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, x1Img);
					x1Img.setTag(product);
					x1Img.setOnClickListener(floorClick);
					
					product=infoList.get(1);
					x2Img=(ImageView) convertView.findViewById(R.id.home_item_xxxx_x2_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, x2Img);
					x2Img.setTag(product);
					x2Img.setOnClickListener(floorClick);
					
					product=infoList.get(2);
					x3Img=(ImageView) convertView.findViewById(R.id.home_item_xxxx_x3_img);
					imgUrl=product.get("img_ad");
					main.loadImageSys(imgUrl, x3Img);
					x3Img.setTag(product);
					x3Img.setOnClickListener(floorClick);
				}
				
			}else if(data.getPostion() == 130){
				// Section title row; its text comes from argtMap's "title".
				convertView = inflater.inflate(R.layout.phone_home_item_title, parent, false);
				TextView title=(TextView)convertView.findViewById(R.id.home_item_title);
				title.setText(data.argtMap.get("title"));
			}else if(data.getPostion() == 124){
				convertView = inflater.inflate(R.layout.phone_home_item_moregoods, parent, false);
				final RelativeLayout  layout=(RelativeLayout) convertView.findViewById(R.id.home_item_promotion_layout);
				final TextView title=(TextView)convertView.findViewById(R.id.home_item_promotion_title);
				// Gives pressed feedback by swapping the background and text color on ACTION_DOWN
				// and restoring them on ACTION_UP. Returning false lets the click listener still
				// fire.
				layout.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							title.setTextColor(main.getResources().getColor(R.color.textGray));
							layout.setBackgroundDrawable(main.getResources().getDrawable(R.drawable.line_border_gray_gray));
						}else if (event.getAction() == MotionEvent.ACTION_UP) {
							layout.setBackgroundDrawable(main.getResources().getDrawable(R.drawable.line_border_gray));
							title.setTextColor(main.getResources().getColor(R.color.expansion_text));
						}
						return false;
					}
				});
				// The tap sends a "moreClick" message with no item data.
				layout.setOnClickListener(moreClick);
			}else if(data.getPostion() == 120){
				// Promotion header row: a fixed layout with nothing bound.
				convertView = inflater.inflate(R.layout.phone_home_item_promotion, parent, false);
			}else if(data.getPostion() == 121){
				convertView = inflater.inflate(R.layout.phone_home_item_promotion_line, parent, false);
				// Each side's map supplies goods_id, goods_name, price, default_image and an
				// optional isFavorite; an empty map means that side has no item.
				Map<String,String> leftMap = data.getGoodsLeftMap();
				Map<String,String> rightMap = data.getGoodsRightMap();
				LinearLayout rightLayout = (LinearLayout) convertView.findViewById(R.id.home_item_promotion_right);
				LinearLayout leftLayout = (LinearLayout) convertView.findViewById(R.id.home_item_promotion_left);
				// Both halves are clickable and tagged with their own map, so productClick sends
				// the goods_id of whichever side was tapped.
				rightLayout.setOnClickListener(productClick);
				leftLayout.setOnClickListener(productClick);
				rightLayout.setTag(rightMap);
				leftLayout.setTag(leftMap);
				// An empty left map leaves the left half as inflated. An empty right map makes the
				// right half INVISIBLE, which still takes up its space, so the left item keeps its
				// width.
				if(leftMap.size() > 0){
					ImageView leftImage = (ImageView) convertView.findViewById(R.id.home_item_promotion_left_img);
					ImageView leftfavoirtImg = (ImageView) convertView.findViewById(R.id.promotion_left_favorite);
					TextView leftTitle = (TextView) convertView.findViewById(R.id.home_item_promotion_left_title);
					TextView leftPrice = (TextView) convertView.findViewById(R.id.home_item_promotion_left_price);
					String isFavorite = leftMap.get("isFavorite");
					// Without an isFavorite key the heart keeps the image from the layout.
					if(isFavorite!=null){
						if(isFavorite.equals("1")){
							leftfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love2));
						}else{
							leftfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
						}
					}
					leftfavoirtImg.setTag(leftMap);
					leftfavoirtImg.setOnClickListener(click);
					main.loadImageSys(leftMap.get("default_image"), leftImage);
					leftTitle.setText(leftMap.get("goods_name"));
					// The price is shown after a ¥ sign.
					leftPrice.setText("¥"+leftMap.get("price"));
				}
				if(rightMap.size() == 0){
					rightLayout.setVisibility(View.INVISIBLE);
				}else{
					
					ImageView rightImage = (ImageView) convertView.findViewById(R.id.home_item_promotion_right_img);
					ImageView rightfavoirtImg = (ImageView) convertView.findViewById(R.id.promotion_right_favorite);
					TextView rightTitle = (TextView) convertView.findViewById(R.id.home_item_promotion_right_title);
					TextView rightPrice = (TextView) convertView.findViewById(R.id.home_item_promotion_right_price);
					String isFavorite = rightMap.get("isFavorite");
					if(isFavorite!=null){
						if(isFavorite.equals("1")){
							rightfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love2));
						}else{
							rightfavoirtImg.setImageDrawable(main.getResources().getDrawable(R.drawable.home_item_promotion_love1));
						}
					}
					rightfavoirtImg.setTag(rightMap);
					rightfavoirtImg.setOnClickListener(click);
					System.out.println("rightImage:"+rightMap.get("default_image"));
					main.loadImageSys(rightMap.get("default_image"), rightImage);
					rightTitle.setText(rightMap.get("goods_name"));
					rightPrice.setText("¥"+rightMap.get("price"));
				}
			}
			listView.add(convertView);
		}
		
		return convertView;
	}
	
	/**
	 * Sends the tile's infoType as the type and img_ad_url as the value. A tile whose map lacks
	 * either key puts null into the Bundle for that key.
	 */
	View.OnClickListener floorClick= new View.OnClickListener() {
		public void onClick(View v) {
			Map<String, String> map = (Map<String, String>) v.getTag();
			String type=map.get("infoType");
			
			String value=map.get("img_ad_url");
			Message msg=new Message();
			Bundle bd=new Bundle();
			bd.putString("type",type );
			bd.putString("value",value);
			msg.setData(bd);
			handler.sendMessage(msg);
			
		}
	};
	/**
	 * Always sends type "moreClick" with an empty value.
	 */
	View.OnClickListener moreClick= new View.OnClickListener() {
		public void onClick(View v) {
			Map map = (Map) v.getTag();
			Message msg=new Message();
			Bundle bd=new Bundle();
			bd.putString("type","moreClick" );
			bd.putString("value","");
			msg.setData(bd);
			handler.sendMessage(msg);
			
		}
	};
	/**
	 * Sends type "1" with the tapped side's goods_id. An empty map yields a null value.
	 */
	View.OnClickListener productClick= new View.OnClickListener() {
		public void onClick(View v) {
			Map<String, String> map = (Map<String, String>) v.getTag();
			String goodsId=map.get("goods_id");
			Message msg=new Message();
			Bundle bd=new Bundle();
			bd.putString("type","1" );
			bd.putString("value",goodsId);
			msg.setData(bd);
			handler.sendMessage(msg);
			
		}
	};
	
	/**
	 * Expects each banner page's tag to be a map; its "type" and "target_id" are passed on
	 * unchanged as type and value.
	 */
	View.OnClickListener binnerClick= new View.OnClickListener() {
		public void onClick(View v) {
			Map<String, String> map = (Map<String, String>) v.getTag();
			Message msg=new Message();
			Bundle bd=new Bundle();
			bd.putString("type",map.get("type") );
			bd.putString("value",map.get("target_id"));
			msg.setData(bd);
			
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * One listener for the four store header buttons, which branches on view identity.
	 */
	View.OnClickListener storeClick= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == favimg){
				Message msg=new Message();
				Bundle bd=new Bundle();
				
				// When logged in, the heart flips at once and type "4" carries the new state; for
				// example, tag "1" becomes "0" and "0" is sent. When not logged in, nothing
				// changes and type "5" carries the current state.
				if(VerbierData.isLogin(main)) {
					if(((String)favimg.getTag()).equals("1")){
						favimg.setTag("0");
						favimg.changeImage(R.drawable.home_item_promotion_love1);
					}else{
						favimg.setTag("1");
						favimg.changeImage(R.drawable.home_item_promotion_love2);
					}
					bd.putString("type","4" );
					bd.putString("value",(String)favimg.getTag());
				} else {
					bd.putString("type", "5");
					bd.putString("value", (String)favimg.getTag());
				}
				
				msg.setData(bd);
				
				handler.sendMessage(msg);
			}else if(v == shareImg || v == shareCancelBtn){
				// The share and cancel buttons take the same path. A GONE panel is shown and
				// slides in with animDown1; otherwise aninUp1 plays and the panel is set to GONE.
				if(shareLayout.getVisibility()==View.GONE){
					shareLayout.setVisibility(View.VISIBLE);
					shareLayout.startAnimation(animDown1);
				}else{
					shareLayout.startAnimation(aninUp1);
					shareLayout.setVisibility(View.GONE);
				}
			}else if(v == ntalkImg){
				Map<String, String> userInfo = VerbierData.getUserInfo(main);
				Map<String,String> map = new HashMap<String, String>();
				// The seller id sent to the chat is the store's lorrolorId prefixed with "ss_". For
				// example, an lorrolorId of 42 becomes "ss_42".
				map.put("sellerid",  "ss_"+lorrolorId);
				map.put("lorrolorTeam",  "LORROLOR_TEAM_ID");
				// Guests open the chat with an empty id and the name 游客, as on the product page.
				map.put("userId",userInfo==null?"":userInfo.get("userId"));
				map.put("userName",userInfo==null?"游客":userInfo.get("userName"));
				main.openNatalkChat(map);
			}
		}
	};
	
	/**
	 * Each platform button builds its own OnekeyShare from the store name, the store page address
	 * ending in storeId, and storeImgUrl. The WeChat friends and QQ friends shares use
	 * shareEmptypHand, which ignores the result, while the other platforms report through
	 * shareHand.
	 */
	View.OnClickListener shareBtnClick= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == shareWXFBtn){
				// 分享相各个关内容
				OnekeyShare yoShareUtile = new OnekeyShare(shareEmptypHand);
				yoShareUtile.setPlatform(Wechat.NAME);
				yoShareUtile.setTitle(storeName+"[示例商城]");
				yoShareUtile.setTitleUrl(MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId);
				yoShareUtile.setText(storeName+"[示例商城]");
				yoShareUtile.setImageUrl(storeImgUrl);
				yoShareUtile.show(main);
			}else if(v == shareWXQBtn){
				// 分享相各个关内容
				OnekeyShare yoShareUtile = new OnekeyShare(shareHand);
				yoShareUtile.setPlatform(WechatMoments.NAME);
				yoShareUtile.setTitle(storeName+"[示例商城]");
				yoShareUtile.setTitleUrl(MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId);
				yoShareUtile.setText(storeName+"[示例商城]");
				yoShareUtile.setImageUrl(storeImgUrl);
				yoShareUtile.setUrl(MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId);
				yoShareUtile.show(main);
			}else if(v == shareQQZtn){
				OnekeyShare yoShareUtile = new OnekeyShare(shareHand);
				yoShareUtile.setPlatform(QZone.NAME);
				yoShareUtile.setTitle(storeName+"[示例商城]");
				yoShareUtile.setTitleUrl(MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId);
				yoShareUtile.setText(storeName+"[示例商城]");
				yoShareUtile.setImageUrl(storeImgUrl);
				yoShareUtile.setUrl(MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId);
				yoShareUtile.setSite("示例商城");
				yoShareUtile.setSiteUrl(MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId);
				yoShareUtile.show(main);
			}else if(v == shareXLWBBtn){
				OnekeyShare yoShareUtile = new OnekeyShare(shareHand);
				yoShareUtile.setPlatform(SinaWeibo.NAME);
				yoShareUtile.setSilent(false);
				// Both Weibo variants put the store page address inside the text itself instead of
				// using a title URL.
				yoShareUtile.setText(storeName+"#示例商城#"+MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId);  
				yoShareUtile.setImageUrl(storeImgUrl);
				yoShareUtile.setTitle("示例商城");
				
				yoShareUtile.show(main); 
			}else if(v == shareQQFBtn){
				OnekeyShare yoShareUtile = new OnekeyShare(shareEmptypHand);
				yoShareUtile.setPlatform(QQ.NAME);
				yoShareUtile.setTitle(storeName);
				yoShareUtile.setTitleUrl(MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId);
				yoShareUtile.setText(storeName);
				yoShareUtile.setImageUrl(storeImgUrl);
				yoShareUtile.show(main);
			}else if(v == shareQQWBtn){
				OnekeyShare yoShareUtile = new OnekeyShare(shareHand);
				yoShareUtile.setPlatform(TencentWeibo.NAME);
				yoShareUtile.setText(storeName+"#示例商城#"+MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId);  
				yoShareUtile.setImageUrl(storeImgUrl);
				yoShareUtile.show(main); 
			}else if(v == shareLKBtn){
				// Copy-link puts the store page address on the clipboard and shows a toast; no
				// Handler or share panel is involved.
				String shareUrl = MC_Config.host("http://m.mall.example/index.php/Store/index/id/")+storeId;
				ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(shareUrl);
				main.showToast("商品地址复制成功！");
			}

		}
	};
	
	/**
	 * Receives share results. It stops the activity's loading indicator, then shows the success
	 * toast when the Bundle's isSendSucces is true and the failure toast otherwise. An absent key
	 * counts as failure, because getBoolean defaults to false.
	 */
	Handler shareHand= new Handler(){
		public void handleMessage(Message msg) {
			Bundle bd=msg.getData();
			main.stopLoading();
			if(bd.getBoolean("isSendSucces")){
				main.showToast("商品分享成功！");
			}else{
				main.showToast("商品分享失败！");
			}
		};
	};
	
	/**
	 * Takes share results and does nothing with them; used for the WeChat friends and QQ friends
	 * shares.
	 */
	Handler shareEmptypHand= new Handler(){
		public void handleMessage(Message msg) {
			
		};
	};
	
	/**
	 * Keeps the indicator dots in step with the pager; only page selection is handled.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
	
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
	
		@Override
		public void onPageSelected(int position) {
			// The page position is wrapped by binnerCount; for example, with 3 banners, position 7
			// maps to dot 1.
			binnerIndex = position%binnerCount;
			// An empty points list means no banner row has been built yet, so only binnerIndex
			// changes. Otherwise every dot is reset and the selected one is highlighted.
			if(points.size() != 0){
				for(int i=0;i<binnerCount;i++){
					points.get(i).setBackgroundResource(R.drawable.feature_point);
				}
				points.get(position%binnerCount).setBackgroundResource(R.drawable.feature_point_cur);
			}
		}
	}
}
