/*
 * Lists the products the user has browsed in a grid and lets the user mark entries and remove
 * them. The data is a JSON history string read through VerbierData. initProducts parses it into
 * HomeData items held in listData and shown through PhoneFavoriteListAdapter. One shared click
 * listener switches an edit mode in which each item's checkbox ImageView keeps its checked state
 * as a Boolean tag. Delete walks the adapter's views alongside listData, removes each checked
 * product from the stored history and rebuilds the adapter. When no entries are left, an
 * empty-state layout offers a button back to the main screen.
 */
package com.vallalix.app.activity.phone.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.activity.phone.PhoneProductInfoActivity;
import com.vallalix.app.adapter.PhoneFavoriteListAdapter;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.ActivityManagerTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 浏览历史
 */


public class PhoneBrosweActivity extends BaseActivity {

	private Button goodsGoSBtn;
	private TextView titleText;
	private TextView topEditText;
	private RelativeLayout emptylayout;
	private LinearLayout topReturn;

	/**
	 * Parsed browse history: each key is a goods id, and each value is an object with name, price
	 * and imgUrl fields.
	 */
	private JSONObject historyJson;

	private List<HomeData> listData;
	private PhoneFavoriteListAdapter<HomeData> mAdpter;

	/**
	 * True while the checkboxes and the delete bar are shown. It decides whether tapping an item
	 * toggles its selection or opens the product.
	 */
	private boolean isEditStatus = false;
	/**
	 * Tracks whether the select-all control is on. Flipping it gives every visible checkbox the
	 * same tag and image.
	 */
	private boolean isReadImg = false;
	private GridView  listview;
	private RelativeLayout delLayout;

	private View delView;
	private Button deleteBtn, cancelBtn;
	private ImageView readImg;

	private int hasMore = 0;
	private Animation animTableTop, animTableBottom;

	@Override
	protected void locationSuccessful() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with ActivityManagerTool, whose delNotBottomActivity is called by
		// the empty-state button below.
		ActivityManagerTool.getActivityManager().add(this);
		setContentView(R.layout.phone_shan_history);

		initComponse();
		
		initValues();
		// initProducts needs listview and emptylayout from initComponse. The animations load
		// afterwards, but before any click can use them.
		initProducts();
		
		initAnim();
	}
	
	@SuppressLint("NewApi")
	private void initComponse() {

		emptylayout = (RelativeLayout) findViewById(R.id.shan_order_filte_select_layout);
		goodsGoSBtn = (Button) findViewById(R.id.shan_order_empty_submit);
		

		topReturn = (LinearLayout) findViewById(R.id.top_common_return);
		topReturn.setOnClickListener(click);

		titleText = (TextView) findViewById(R.id.common_title);

	
		topEditText = (TextView) findViewById(R.id.common_right_title);
		topEditText.setVisibility(View.VISIBLE);

		listview = (GridView) findViewById(R.id.phone_shan_history_listview);

		listview.setOnItemClickListener(itemclick);

		delLayout = (RelativeLayout) findViewById(R.id.favorite_delete_layout);
		delView = (View) findViewById(R.id.favorite_delete_back_view);
		deleteBtn = (Button) findViewById(R.id.favorite_delete_btn);
		cancelBtn = (Button) findViewById(R.id.favorite_cancel_btn);
		// Makes the backdrop behind the delete bar semi-transparent.
		delView.setAlpha(0.7f);
		readImg = (ImageView) findViewById(R.id.history_select_all_btn);

		topEditText.setOnClickListener(click);
		deleteBtn.setOnClickListener(click);
		cancelBtn.setOnClickListener(click);
		readImg.setOnClickListener(click);
		goodsGoSBtn.setOnClickListener(click);
	}

	// 工具栏动画
	private void initAnim() {

		animTableTop = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_weather_up2);
		animTableBottom = AnimationUtils.loadAnimation(this.getApplicationContext(),
				R.anim.anim_weather_down2);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == topReturn) {
				finish();
				overridePendingTransition(R.anim.anim_from_left,
						R.anim.anim_to_right);
			} else if (v == topEditText) {

				// The toggle does nothing when there is no history, because mAdpter is only
				// created when at least one entry was parsed.
				if (listData != null && listData.size() >= 1) {
					List<View> list = mAdpter.getListView();

					for (View view : list) {
						ImageView ponts = (ImageView) view
								.findViewById(R.id.product_favorite_del_btn);

						if (isEditStatus) {
							ponts.setVisibility(View.GONE);
						} else {
							ponts.setVisibility(View.VISIBLE);
						}
					}

					// Entering edit mode slides the delete bar in with animTableTop, and leaving
					// it hides the bar with animTableBottom. Either way the adapter is told the
					// new mode.
					if (isEditStatus) {
						delLayout.setVisibility(View.INVISIBLE);
						delLayout.startAnimation(animTableBottom);
						isEditStatus = false;
						topEditText.setText("编辑");
					} else {
						delLayout.setVisibility(View.VISIBLE);
						delLayout.startAnimation(animTableTop);
						isEditStatus = true;
						topEditText.setText("完成");
					}

					mAdpter.setDelStatus(isEditStatus);
				}
				return;
			}

			else if (v == deleteBtn) {
				List<View> list = mAdpter.getListView();
				// index into listData, which shrinks as items are removed
				int i = 0;
				for (View view : list) {
					ImageView ponts = (ImageView) view.findViewById(
							R.id.product_favorite_del_btn);
					// The tag is unboxed to a boolean, so every item view's checkbox must carry a
					// Boolean tag by the time delete is pressed.
					boolean status = (Boolean) ponts.getTag();
					if (status) {
						// Example: with three items and views 0 and 1 checked, view 0 removes
						// listData[0] and i drops to -1, then rises back to 0. View 1 therefore
						// reads listData[0], which is now the old second item.
						HomeData data = listData.get(i);

						String goodsId = data.getGoodsLeftMap().get("goods_id");

						// The stored history is updated for this goods id before the in-memory
						// entry is removed, so the id is read while the entry still exists.
						VerbierData.setBrowseProduct(getApplicationContext(),
								goodsId, "", "", "", 0);

						listData.remove(i);
						i--;
						
					}
					
					
					i++;
				}
				
				// A new adapter is set over the shortened list, and edit mode is closed the same
				// way as the Done toggle.
				mAdpter = new PhoneFavoriteListAdapter<HomeData>(PhoneBrosweActivity.this, listData);
				listview.setAdapter(mAdpter);
				
				delLayout.setVisibility(View.INVISIBLE);
				delLayout.startAnimation(animTableBottom);
				isEditStatus = false;
				topEditText.setText("编辑");

				// Shows the empty-state layout only once the last entry is gone; the grid itself
				// is left as it is.
				if (listData.size() < 1) {
					emptylayout.setVisibility(View.VISIBLE);
				}
				return;
			} else if (v == cancelBtn) {
				delLayout.setVisibility(View.INVISIBLE);
				delLayout.startAnimation(animTableBottom);
				isEditStatus = false;
				topEditText.setText("编辑");

				// Cancel only hides the checkboxes; their tags keep whatever checked values they
				// had.
				List<View> list = mAdpter.getListView();

				for (View view : list) {
					ImageView ponts = (ImageView) view
							.findViewById(R.id.product_favorite_del_btn);

					// isEditStatus was already cleared above, so the checkboxes are hidden.
					if (!isEditStatus) {
						ponts.setVisibility(View.GONE);
					} else {
						ponts.setVisibility(View.VISIBLE);
					}
				}
			} else if (v == readImg) {
				List<View> list = mAdpter.getListView();

				// Switches select-all off and clears every checkbox, or switches it on and checks
				// every checkbox. Both the image and the Boolean tag that delete reads are
				// updated.
				if (isReadImg) {
					isReadImg = false;
					readImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_select_n));

					for (View view : list) {
						ImageView ponts = (ImageView) view
								.findViewById(R.id.product_favorite_del_btn);
						ponts.setImageDrawable(getResources().getDrawable(
								R.drawable.product_filter_select_n));
						ponts.setTag(false);
					}
				} else {
					isReadImg = true;
					readImg.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_select_y));

					for (View view : list) {
						ImageView ponts = (ImageView) view
								.findViewById(R.id.product_favorite_del_btn);
						ponts.setImageDrawable(getResources().getDrawable(
								R.drawable.product_filter_select_y));
						ponts.setTag(true);
					}
				}
			}
			
			else if (v == goodsGoSBtn) {

				
				// Clears the other tracked activities and sets PhoneMainActivity's static
				// fragmentIsChang to true and fragmentIsChangValue to 0. It then closes this
				// screen with a top-to-bottom transition.
				ActivityManagerTool.getActivityManager().delNotBottomActivity();
				
				PhoneMainActivity.fragmentIsChang=true;
				PhoneMainActivity.fragmentIsChangValue=0;
				finish();
				
				overridePendingTransition(R.anim.anim_from_top,
						R.anim.anim_to_bottom);
			}

		}
	};

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion,
				long id) {
			// In edit mode a tap flips the item's Boolean tag and its checkbox image; otherwise
			// the tap opens the product's detail screen.
			if (isEditStatus) {
				ImageView ponts = (ImageView) view
						.findViewById(R.id.product_favorite_del_btn);

				boolean status = (Boolean) ponts.getTag();

				if (status) {
					status = false;
					ponts.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_select_n));
				} else {
					status = true;
					ponts.setImageDrawable(getResources().getDrawable(
							R.drawable.product_filter_select_y));
				}

				ponts.setTag(status);
			} else {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) view.getTag();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("goodsId", map.get("goods_id"));
				intent.putExtras(bundle);
				intent.setClass(PhoneBrosweActivity.this,
						PhoneProductInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_from_right,
						R.anim.anim_to_left);
			}
		}
	};

	private void initValues() {
		titleText.setText("浏览历史");
	}

	private void initProducts() {
		String historyJsonStr = VerbierData
				.getBrowseProduct(getApplicationContext());
		try {
			// A JSONException from unparsable text, or from an entry missing name, price or
			// imgUrl, is only logged. In that case neither the list nor the empty layout is shown.
			historyJson = new JSONObject(historyJsonStr);
			Iterator<String> it = historyJson.keys();
			List<Map<String, String>> goodsList = new ArrayList<Map<String, String>>();
			while (it.hasNext()) {
				String key = String.valueOf(it.next());

				JSONObject binner = historyJson.getJSONObject(key);

				Map<String, String> map = new HashMap<String, String>();

				map.put("goods_id", key);
				map.put("goods_name", binner.getString("name"));
				map.put("price", binner.getString("price"));
				map.put("default_image", binner.getString("imgUrl"));
				goodsList.add(map);
			}

			// Every entry is wrapped in a HomeData with position 121, in the order the JSON
			// object's keys are iterated.
			if (goodsList.size() > 0) {
				listData = new ArrayList<HomeData>();

				HomeData homeData = new HomeData();
				homeData.setPostion(121);

				for (int i = 0; i < goodsList.size(); i++) {
					HomeData data = new HomeData();
					data.setPostion(121);
					data.setGoodsLeftMap(goodsList.get(i));
					listData.add(data);
				}

				mAdpter = new PhoneFavoriteListAdapter<HomeData>(PhoneBrosweActivity.this,
						listData);
				listview.setAdapter(mAdpter);
				// stopLoading is called only on this non-empty path.
				stopLoading();

			} else {
				emptylayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
