package com.capricorn;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolor.R;
import com.lorrolor.menu.MyDialog;
import com.lorrolor.menu.Showcamera;
import com.lorrolor.menu.Showphoto;
import com.lorrolor.utils.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏: 有文字时显示发送键 (隐藏加号), 表情面板, 加号面板 (拍照、图片、评价)。
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private EditText et_sendmessage;
	private Button btn_send;
	private View btn_plus;
	/** 表情面板 */
	private View ll_facechoose;
	/** 加号面板 */
	private View ll_pluschoose;
	private ViewPager vp_contains;
	private ViewPager vp_plus;
	private LinearLayout iv_image;
	private LinearLayout iv_plus;

	/** 加号面板里的功能: 图片, 名字, 打开的界面 */
	private static final int[] FUNCTION_ICONS = { R.drawable.chat_camera_style, R.drawable.chat_photo_style,
			R.drawable.chat_summary_style };
	private static final String[] FUNCTION_NAMES = { "拍照", "图片", "评价" };
	private static final Class<?>[] FUNCTION_SCREENS = { Showcamera.class, Showphoto.class, MyDialog.class };

	public FaceRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		FaceConversionUtil.getInstace().getFileText(context);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_plus = findViewById(R.id.btn_plus);
		ll_facechoose = findViewById(R.id.ll_facechoose);
		ll_pluschoose = findViewById(R.id.ll_pluschoose);
		vp_contains = (ViewPager) findViewById(R.id.vp_contains);
		vp_plus = (ViewPager) findViewById(R.id.vp_plus);
		iv_image = (LinearLayout) findViewById(R.id.iv_image);
		iv_plus = (LinearLayout) findViewById(R.id.iv_plus);
		findViewById(R.id.btn_face).setOnClickListener(this);
		btn_plus.setOnClickListener(this);
		et_sendmessage.setOnClickListener(this);
		et_sendmessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btn_send.setVisibility(View.VISIBLE);
					btn_plus.setVisibility(View.GONE);
				} else {
					btn_send.setVisibility(View.INVISIBLE);
					btn_plus.setVisibility(View.VISIBLE);
				}
			}
		});
		initFacePages();
		initPlusPages();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_face) {
			hideSoftInput();
			ll_pluschoose.setVisibility(View.GONE);
			ll_facechoose.setVisibility(ll_facechoose.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.btn_plus) {
			hideSoftInput();
			ll_facechoose.setVisibility(View.GONE);
			ll_pluschoose.setVisibility(ll_pluschoose.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == R.id.et_sendmessage) {
			hideFaceView();
		}
	}

	/**
	 * 收起表情或加号面板; 有面板被收起时返回 true
	 */
	public boolean hideFaceView() {
		boolean hidden = false;
		if (ll_facechoose.getVisibility() == View.VISIBLE) {
			ll_facechoose.setVisibility(View.GONE);
			hidden = true;
		}
		if (ll_pluschoose.getVisibility() == View.VISIBLE) {
			ll_pluschoose.setVisibility(View.GONE);
			hidden = true;
		}
		return hidden;
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
	}

	/** 表情页: 每页 pageSize 个表情, 最后一格为删除键 */
	private void initFacePages() {
		final List<List<String>> pages = FaceConversionUtil.getInstace().emojiLists;
		List<View> views = new ArrayList<View>();
		for (final List<String> page : pages) {
			GridView grid = newGrid(7);
			grid.setAdapter(new FaceAdapter(page));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (position == page.size()) {
						deleteFace();
					} else {
						int start = Math.max(et_sendmessage.getSelectionStart(), 0);
						et_sendmessage.getText().insert(start,
								FaceConversionUtil.getInstace().getExpressionString(context, page.get(position)));
					}
				}
			});
			views.add(grid);
		}
		setPages(vp_contains, views, iv_image);
	}

	/** 删除光标前的一个表情或一个字 */
	private void deleteFace() {
		Editable text = et_sendmessage.getText();
		int end = et_sendmessage.getSelectionStart();
		if (end <= 0) {
			return;
		}
		String before = text.subSequence(0, end).toString();
		int start = end - 1;
		if (before.endsWith("]")) {
			int open = before.lastIndexOf("[");
			if (open >= 0 && FaceConversionUtil.getInstace().getFaceRes(before.substring(open)) != 0) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	/** 加号页: 拍照, 图片, 评价 */
	private void initPlusPages() {
		GridView grid = newGrid(4);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return FUNCTION_NAMES.length;
			}

			@Override
			public Object getItem(int position) {
				return FUNCTION_NAMES[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.message_function_layout, null);
				}
				((ImageView) convertView.findViewById(R.id.messageFunctionBtn))
						.setImageResource(FUNCTION_ICONS[position]);
				((TextView) convertView.findViewById(R.id.messageFunctionName)).setText(FUNCTION_NAMES[position]);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ll_pluschoose.setVisibility(View.GONE);
				context.startActivity(new Intent(context, FUNCTION_SCREENS[position]));
			}
		});
		List<View> views = new ArrayList<View>();
		views.add(grid);
		setPages(vp_plus, views, iv_plus);
	}

	private GridView newGrid(int columns) {
		GridView grid = new GridView(context);
		grid.setNumColumns(columns);
		grid.setVerticalSpacing(10);
		grid.setSelector(android.R.color.transparent);
		return grid;
	}

	/** 页面和下面的小圆点 */
	private void setPages(ViewPager pager, final List<View> views, final LinearLayout dots) {
		dots.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(i == 0 ? R.drawable.d1 : R.drawable.d2);
			dot.setPadding(5, 0, 5, 0);
			dots.addView(dot);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.getChildCount(); i++) {
					((ImageView) dots.getChildAt(i)).setImageResource(i == position ? R.drawable.d1 : R.drawable.d2);
				}
			}
		});
	}

	/** 一页表情的格子 */
	private class FaceAdapter extends BaseAdapter {
		private List<String> faces;

		FaceAdapter(List<String> faces) {
			this.faces = faces;
		}

		@Override
		public int getCount() {
			return faces.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < faces.size() ? faces.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_face, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.item_iv_face);
			if (position == faces.size()) {
				iv.setImageResource(R.drawable.face_del_icon);
			} else {
				iv.setImageResource(FaceConversionUtil.getInstace().getFaceRes(faces.get(position)));
			}
			return convertView;
		}
	}
}
