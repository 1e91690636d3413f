/*
 * Builds a five-star rating row from R.layout.ratstar_layout and keeps the chosen score in
 * selectIndex, which starts at 5. Tapping star n clears all five images, paints stars 1 to n in
 * the colour of that score band and the rest with phone_star_back, and sets the score and word
 * labels. initStart paints all five green without touching selectIndex or the labels, and
 * setSelectIndex changes the stored score without repainting.
 */
package com.vallalix.app.componse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallalix.app.R;

public class MyRetStar extends FrameLayout implements Comparable<MyRetStar>{

	private ImageView eval1;
	private ImageView eval2;
	private ImageView eval3;
	private ImageView eval4;
	private ImageView eval5;
	private TextView fenText;
	private TextView descText;
	
	
	/**
	 * Defaults to 5, so getSelectIndex reports the full score before any tap.
	 */
	private int selectIndex=5;
	private Context mContext;
	public MyRetStar(Context context) {
		super(context);
		mContext=context;
		// The view gives itself wrap-content size on both axes before inflating its children.
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lp);
		// Inflating with attachToRoot true adds the layout's views to this FrameLayout and returns
		// this view, so the findViewById calls below search its children.
		View view=LayoutInflater.from(context).inflate(R.layout.ratstar_layout, this, true);
		eval1 = (ImageView)view.findViewById(R.id.evaluate_star_1); 
		eval2 = (ImageView)view.findViewById(R.id.evaluate_star_2); 
		eval3 = (ImageView)view.findViewById(R.id.evaluate_star_3); 
		eval4 = (ImageView)view.findViewById(R.id.evaluate_star_4); 
	    eval5 = (ImageView)view.findViewById(R.id.evaluate_star_5); 
	    fenText = (TextView)view.findViewById(R.id.evaluate_store_text); 
	    descText = (TextView)view.findViewById(R.id.evaluate_suprice_text); 
		
	    // All five stars share one listener, which tells them apart by comparing view identity.
	    eval1.setOnClickListener(click);
	    eval2.setOnClickListener(click);
	    eval3.setOnClickListener(click);
	    eval4.setOnClickListener(click);
	    eval5.setOnClickListener(click);
	}
	/**
	 * Instance field initialisers run right after super(context) and before the rest of the
	 * constructor body, so click is already set when the stars register it.
	 */
	OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clearing first means each branch repaints every star from scratch, so no image from
			// an earlier score is left behind.
			eval1.setImageDrawable(null); 
		    eval2.setImageDrawable(null); 
		    eval3.setImageDrawable(null); 
		    eval4.setImageDrawable(null); 
		    eval5.setImageDrawable(null); 
		    // Score bands: 1 and 2 use gray with the word 失望, 3 and 4 use yellow with 满意, and 5
		    // uses green with 惊喜; tapping the third star sets selectIndex to 3, paints stars 1 to
		    // 3 yellow and stars 4 and 5 with phone_star_back, and shows 3分.
		    if (v == eval1) {
		    	eval5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_gray));
		    	selectIndex=1;
		    	fenText.setText("1分");
		    	descText.setText("失望");
		    }
		    else if (v == eval2) {
		    	eval5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_gray));
		    	eval1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_gray));
		    	selectIndex=2;
		    	fenText.setText("2分");
		    	descText.setText("失望");
		    }
		    else if (v == eval3) {
		    	eval5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_yellow));
		    	eval2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_yellow));
		    	eval1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_yellow));
		    	selectIndex=3;
		    	fenText.setText("3分");
		    	descText.setText("满意");
		    }
		    else if (v == eval4) {
		    	eval5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_back));
		    	eval4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_yellow));
		    	eval3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_yellow));
		    	eval2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_yellow));
		    	eval1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_yellow));
		    	selectIndex=4;
		    	fenText.setText("4分");
		    	descText.setText("满意");
		    }
		    else if (v == eval5) {
		    	eval5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		    	eval4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		    	eval3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		    	eval2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		    	eval1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		    	selectIndex=5;
		    	fenText.setText("5分");
		    	descText.setText("惊喜");
		    } 
			
		}
	};

	@Override
	public int compareTo(MyRetStar another) {
		return 0;
	}
	

	/**
	 * 获得选择星星的个数
	 */
	
	public int getSelectIndex() {
		
		return selectIndex;
	}

	/**
	 * Only stores the number; the star images and labels stay as they are until a tap or
	 * initStart.
	 */
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	/**
	 * Paints all five green like a five-star tap, but selectIndex and the two labels are left
	 * unchanged, so the stored score can differ from what is shown.
	 */
	public void initStart() {
		eval5.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		eval4.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		eval3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		eval2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		eval1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.phone_star_green));
		
	}
	
}
