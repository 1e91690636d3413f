/*
 * Feeds a ViewPager with one full-size ImageView per image URL. Each page is tagged with its URL,
 * so the shared click listener can tell which image was tapped. Loading goes through loadImageSys
 * only when the context is a BaseActivity.
 */
package com.vallalix.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallalix.app.activity.BaseActivity;

import java.util.List;

/**
 * 商品详情顶部图片轮播：每页一张图片，图片的Tag是它的地址，点击交给click
 */
public class ProductBinnerPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> list;
	private View.OnClickListener click;

	public ProductBinnerPagerAdapter(Context context, List<String> list, View.OnClickListener click) {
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
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// getCount equals the list size, so the modulo leaves the position unchanged.
		String url = list.get(position % list.size());
		ImageView image = new ImageView(context);
		// FIT_CENTER keeps the image's aspect ratio instead of stretching it.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setTag(url);
		image.setOnClickListener(click);
		if (context instanceof BaseActivity) {
			((BaseActivity) context).loadImageSys(url, image);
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
