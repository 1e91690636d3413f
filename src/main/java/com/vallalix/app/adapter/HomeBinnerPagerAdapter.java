/*
 * Feeds a ViewPager with one full-size ImageView per banner map. Each page is tagged with its map,
 * so the single shared click listener can tell which banner was tapped. The image loads from the
 * map's head_banner entry only when the context is a BaseActivity.
 */
package com.vallalix.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallalix.app.activity.BaseActivity;

import java.util.List;
import java.util.Map;

/**
 * 首页（店铺首页）轮播广告：每页一张head_banner图片，图片的Tag是它的广告数据，点击交给click
 */
public class HomeBinnerPagerAdapter extends PagerAdapter {

	private Context context;
	private List<Map<String, String>> list;
	private View.OnClickListener click;

	public HomeBinnerPagerAdapter(Context context, List<Map<String, String>> list, View.OnClickListener click) {
		this.context = context;
		this.list = list;
		this.click = click;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// getCount equals the list size, so the modulo leaves the position unchanged; with an
		// empty list ViewPager creates no pages.
		Map<String, String> map = list.get(position % list.size());
		ImageView image = new ImageView(context);
		// FIT_XY stretches the banner to fill the page.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setTag(map);
		image.setOnClickListener(click);
		if (context instanceof BaseActivity) {
			((BaseActivity) context).loadImageSys(map.get("head_banner"), image);
		}
		container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added.
		container.removeView((View) object);
	}
}
