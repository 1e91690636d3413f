/*
 * Lets the user pick one of five rating levels and send it. The five rows set evaluate from 5 down
 * to 1 and call mColorselect to highlight only the matching row. Confirming passes the value to
 * Chat.sendScore and closes the screen, while cancel closes it without sending. The views must be
 * looked up in initView before mColorselect runs, because it writes to all ten of them.
 */
package com.lorrolor.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrolor.R;

public class MyDialog extends Activity {
	TextView sdk_item_vgood, sdk_item_good, sdk_item_ordinary,
			sdk_item_displeasure, sdk_item_ungood, sdk_cancel, sdk_define;
	ImageView item_vgood, item_good, item_ordinary, item_displeasure,
			item_ungood;
	RelativeLayout re, re_vgood, re_good, re_ordinary, re_displeasure,
			re_ungood;
	/**
	 * Current rating, 1 to 5; it starts at 5, so the top row is selected and sent if the user
	 * confirms without tapping a row.
	 */
	int evaluate = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dialog);
		initView();
	}

	private void initView() {
		item_vgood = (ImageView) findViewById(R.id.item_vgood);
		sdk_item_vgood = (TextView) findViewById(R.id.sdk_item_vgood);
		item_good = (ImageView) findViewById(R.id.item_good);
		sdk_item_good = (TextView) findViewById(R.id.sdk_item_good);
		item_ordinary = (ImageView) findViewById(R.id.item_ordinary);
		sdk_item_ordinary = (TextView) findViewById(R.id.sdk_item_ordinary);
		item_displeasure = (ImageView) findViewById(R.id.item_displeasure);
		sdk_item_displeasure = (TextView) findViewById(R.id.sdk_item_displeasure);
		item_ungood = (ImageView) findViewById(R.id.item_ungood);
		sdk_item_ungood = (TextView) findViewById(R.id.sdk_item_ungood);
		sdk_cancel = (TextView) findViewById(R.id.sdk_cancel);
		sdk_define = (TextView) findViewById(R.id.sdk_define);
		re_vgood = (RelativeLayout) findViewById(R.id.re_vgood);
		re_good = (RelativeLayout) findViewById(R.id.re_good);
		re_ordinary = (RelativeLayout) findViewById(R.id.re_ordinary);
		re_displeasure = (RelativeLayout) findViewById(R.id.re_displeasure);
		re_ungood = (RelativeLayout) findViewById(R.id.re_ungood);
		// Paints the initial selection from the default evaluate before any listener is attached.
		mColorselect(evaluate);
		initdata();
	}

	/**
	 * Row order maps to scores: vgood 5, good 4, ordinary 3, displeasure 2, ungood 1. Each click
	 * updates the field first, so the confirm button always sends the latest choice.
	 */
	private void initdata() {
		re_vgood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				evaluate = 5;
				mColorselect(evaluate);
			}
		});
		re_good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluate = 4;
				mColorselect(evaluate);
			}
		});
		re_ordinary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluate = 3;
				mColorselect(evaluate);
			}
		});
		re_displeasure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				evaluate = 2;
				mColorselect(evaluate);
			}
		});
		re_ungood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evaluate = 1;
				mColorselect(evaluate);
			}
		});
		sdk_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		sdk_define.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The score is sent as text, so a rating of 4 goes out as "4".
				Chat.sendScore(MyDialog.this, "score", "1", evaluate + "");
				finish();
			}
		});
	}

	/**
	 * Checks each of the five rows on its own against the parameter, which hides the field of the
	 * same name. The matching row gets the selected drawable and the fixed colour literal; the
	 * others get the unselected drawable and the resource colour. For evaluate 3 only the ordinary
	 * row is highlighted, and a value outside 1 to 5 leaves every row unselected.
	 */
	protected void mColorselect(int evaluate) {

		if (evaluate == 5) {
			item_vgood.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_vgood.setTextColor(0x9F157EFB);
		} else {
			item_vgood.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_vgood.setTextColor(getResources().getColor(R.color.sdk_face_textitem_color));
		}
		if (evaluate == 4) {
			item_good.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_good.setTextColor(0x9F157EFB);
		} else {
			item_good.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_good.setTextColor(getResources().getColor(R.color.sdk_face_textitem_color));
		}
		if (evaluate == 3) {
			item_ordinary.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_ordinary.setTextColor(0x9F157EFB);
		} else {
			item_ordinary.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_ordinary.setTextColor(getResources().getColor(R.color.sdk_face_textitem_color));
		}
		if (evaluate == 2) {
			item_displeasure.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_displeasure.setTextColor(0x9F157EFB);
		} else {
			item_displeasure.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_displeasure.setTextColor(getResources().getColor(R.color.sdk_face_textitem_color));
		}
		if (evaluate == 1) {
			item_ungood.setImageResource(R.drawable.sdk_pj_item_select);
			sdk_item_ungood.setTextColor(0x9F157EFB);
		} else {
			item_ungood.setImageResource(R.drawable.sdk_pj_item_un);
			sdk_item_ungood.setTextColor(getResources().getColor(R.color.sdk_face_textitem_color));
		}
	}
}
