/*
 * Shows a set of images as swipeable full-screen pages with a row of dot indicators. init reads a
 * JSON array of objects with a "URL" field from the "imageUrl" extra. For each entry it builds one
 * ScaleImageView, loaded through loadImageSys, and one dot in viewGroup, with the first dot marked
 * as current. ViewPagerAdapter serves the prebuilt page views, the page-change listener moves the
 * current dot, and tapping an image closes the screen.
 */
package com.vallalix.app.activity.phone;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallalix.app.R;
import com.vallalix.app.activity.BaseActivity;
import com.vallalix.app.componse.ScaleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewPagerIndicator extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private ViewGroup viewGroup;
	private ImageView[] images;
	private List<View> views;
	private LayoutInflater inflater;
	private int[] res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager_indicator);
		init();
		setAdapter();
		setListener();
	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewGroup = (ViewGroup) findViewById(R.id.view_group);
		String imagestr=this.getIntent().getExtras().getString("imageUrl");
		inflater = getLayoutInflater();
		views = new ArrayList<View>();
		try {
			JSONArray arr=new JSONArray(imagestr);
			int size=arr.length();
			// Sized from the array length; each dot is stored at the same index as its page in
			// views.
			images = new ImageView[size];
			for(int i=0;i<(arr.length());i++){
				String url=arr.getJSONObject(i).getString("URL");

				ScaleImageView nim=new ScaleImageView(this);
				nim.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				nim.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				loadImageSys(url, nim);

				views.add(nim);

				// 添加point
				ImageView imageView = new ImageView(this);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(8, 5, 8, 5);
				imageView.setLayoutParams(lp);
				// Only the first dot starts as current, matching the page the pager shows first.
				if (i == 0) {
					imageView.setBackgroundResource(R.drawable.feature_point_cur);
				} else {
					imageView.setBackgroundResource(R.drawable.feature_point);
				}
				images[i] = imageView;
				viewGroup.addView(imageView);
			}
		} catch (JSONException e) {
			// Keep only the dots whose pages were added, so images and views stay in step.
			if (images != null) {
				images = Arrays.copyOf(images, views.size());
			}
			e.printStackTrace();
		}

	}

	private void setAdapter() {
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Marks exactly one dot, the one whose index equals the selected page. This relies
				// on images lining up with views index for index.
				for (int i = 0; i < images.length; i++) {
					if (i == position)
						images[i].setBackgroundResource(R.drawable.feature_point_cur);
					else
						images[i].setBackgroundResource(R.drawable.feature_point);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.anim_alpha_out, R.anim.anim_alpha_in);
	}

	/**
	 * Pages are built once in init and reused. destroyItem only detaches a view from the
	 * container, so instantiateItem can add the same view again later.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// 点击图片关闭大图浏览
			view.setOnClickListener(ViewPagerIndicator.this);
			container.addView(view);
			// Returns the page view itself as the key, which is why isViewFromObject can compare
			// by identity.
			return views.get(position);
		}
	}

	@Override
	protected void locationSuccessful() {
		
	}

}
