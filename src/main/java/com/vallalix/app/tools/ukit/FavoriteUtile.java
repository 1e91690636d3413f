/*
 * Toggles a product's favourite state from a list's heart icon. The icon's tag must hold a mutable
 * map with goods_id and isFavorite. changeFavorite flips the icon and the map at once, before any
 * reply. A background thread then calls the Member add_favorite or delete_favorite action and
 * posts the outcome to a Handler created with this object, which shows a toast on success and
 * restores the previous state on failure. Without a login the user is sent to the phone login
 * screen and nothing changes.
 */
package com.vallalix.app.tools.ukit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.activity.phone.PhoneLoginActivity;
import com.vallalix.app.common.data.BaseData;
import com.vallalix.app.common.data.VerbierData;
import com.vallalix.app.tools.HttpHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * 商品列表上的收藏按钮：按钮的Tag是商品Map(goods_id, isFavorite)，
 * 未登录先去登录，已登录则切换图标并请求Member add_favorite / delete_favorite
 */
public class FavoriteUtile {
	private ImageView favoriteImg;
	private BaseActivity main;
	/**
	 * The tag's own map, shared by the click, showFavorite and the result handler, so its edits
	 * are visible wherever else the tag is read.
	 */
	private Map<String, String> goodsMap;
	// 本次操作是否为添加收藏
	private boolean isAdd;

	public FavoriteUtile(ImageView favoriteImg, BaseActivity main) {
		this.favoriteImg = favoriteImg;
		this.main = main;
	}

	/**
	 * 切换收藏状态
	 */
	@SuppressWarnings("unchecked")
	public void changeFavorite() {
		if (!VerbierData.isLogin(main.getApplicationContext())) {
			Intent intent = new Intent();
			intent.setClass(main, PhoneLoginActivity.class);
			main.startActivity(intent);
			main.overridePendingTransition(R.anim.anim_from_bottom, R.anim.anim_to_top);
			return;
		}
		goodsMap = (Map<String, String>) favoriteImg.getTag();
		// Any value other than "1", including a missing key, counts as not yet favourite, so the
		// click adds.
		isAdd = !"1".equals(goodsMap.get("isFavorite"));
		showFavorite(isAdd);
		requestFavoriteServer(goodsMap.get("goods_id"));
	}

	/** 图标与Map中的收藏标识 */
	private void showFavorite(boolean favorite) {
		favoriteImg.setImageDrawable(main.getResources().getDrawable(
				favorite ? R.drawable.home_item_promotion_love2 : R.drawable.home_item_promotion_love1));
		goodsMap.put("isFavorite", favorite ? "1" : "0");
	}

	private void requestFavoriteServer(final String goodsId) {
		Thread downLoadData = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// type 0 商品收藏，favoriteValue 为商品id
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("type", "0");
				map.put("favoriteValue", goodsId);
				map.put("userId", (String) VerbierData.getUserInfo(main.getApplicationContext()).get("userId"));
				BaseData baseData = new BaseData();
				baseData = HttpHelper.requestServerToParse(main.getApplicationContext(),
						isAdd ? "add_favorite" : "delete_favorite", "Member", map, baseData);
				if (baseData.HTTP_STATUS == 2) {
					bundle.putBoolean("flag", false);
					bundle.putString("message", "服务器错误");
				} else {
					bundle.putBoolean("flag", baseData.isSuccess());
					bundle.putString("message", baseData.getReturnMessage());
				}
				msg.setData(bundle);
				showMsgFavoriteHeader.sendMessage(msg);
			}
		});
		downLoadData.start();
	}

	/**
	 * 收藏请求结果：失败时提示并恢复原来的状态
	 */
	Handler showMsgFavoriteHeader = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			if (b.getBoolean("flag")) {
				main.showToast("操作成功");
			} else {
				// Passes the opposite of isAdd to put both the icon and the map back to their
				// state before the click.
				showFavorite(!isAdd);
				main.sendAlertMessage(b.getString("message"));
			}
		}
	};
}
