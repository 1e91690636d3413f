/*
 * Lists the chat groups stored for one user id and opens a Chat screen for the tapped group.
 * onCreate derives the user id from its intent, loads the groups through LorrolorDbhelper into the
 * static mlist, and then builds the adapter. The static refresh method reloads that same list
 * while a screen is alive. The list, database helpers, user id and adapter are all static, so
 * every instance shares them.
 */
package com.lorrolor.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.entity.ChatGrouplist;
import com.lorrolor.R;
import com.lorrolor.cache.Receivechat;
import com.lorrolor.db.ContrastedDbHelper;
import com.lorrolor.dbservice.LorrolorDbhelper;
import com.lorrolor.utils.LorrolorUtils;
import com.lorrolor.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class Listservice extends Activity {
	MyListView myListView;
	static SdkListadapter sdkListadapter;
	public static int ListS=1;
	ImageView sdt_list_back;
	static List<ChatGrouplist> mlist;
	Boolean mface=true;
	static ContrastedDbHelper ch;
	static LorrolorDbhelper ndb;
	String useridchat, userids;
	static String userid=null;
	public static int mlistservice = 0;// 1 表示已结束
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left);
		// Reset to 0 on each creation, so the static flag reads 0 while a list screen is open and
		// 1 after one is destroyed.
		mlistservice=0;
		userids=null;
		ch = new ContrastedDbHelper(getApplicationContext());
		ndb = new LorrolorDbhelper(ch);
		Intent ti = getIntent();
		useridchat = ti.getStringExtra("useridchat");
		// With useridchat "0" the id is built from the site id, a fixed marker and a per-user
		// part, so an intent userid of "abc" becomes the site id followed by "_ISME9754_abc". A
		// missing, empty or unreadable extra falls back to "guest" plus Receivechat.getOnly.
		if ("0".equals(useridchat)) {
			try {
				userids = ti.getStringExtra("userid");
				if (userids == null) {
					String susice = "guest" + Receivechat.getOnly(this);
					userids = susice;
				} else if ("".equals(userids)) {
					String susice = "guest" + Receivechat.getOnly(this);
					userids = susice;
				}
			} catch (Exception e) {
				String susice = "guest" + Receivechat.getOnly(this);
				userids = susice;
			}
			userid = Receivechat.Getsiteid(this) + "_ISME9754_" + userids;
		} else {
			// Any other useridchat value takes the user id straight from the intent, which is null
			// if the extra is absent.
			userid = ti.getStringExtra("userid");
		}
		mlist = new ArrayList<ChatGrouplist>();
		mlist.addAll(ndb.selectChatGroup(userid));
		InitView();
	}

	/**
	 * Reloads the shared list from the database and redraws it; it does nothing before onCreate
	 * has run or after onDestroy has cleared the adapter.
	 */
	public static void refresh() {
		if (mlist != null && sdkListadapter != null) {

			mlist.clear();

			mlist.addAll(ndb.selectChatGroup(userid));

			sdkListadapter.notifyDataSetChanged();
		}
	}

	private void InitView() {
		sdt_list_back = (ImageView) findViewById(R.id.sdt_list_back);
		myListView = (MyListView) findViewById(R.id.sdk_service_list);
		sdt_list_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sdkListadapter = new SdkListadapter();
		myListView.setAdapter(sdkListadapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent inte = new Intent(Listservice.this, Chat.class);
				// Positions are offset by one from mlist here, so tapping position 1 opens
				// mlist.get(0). The chosen group's fields travel to Chat as extras, and this
				// screen then closes.
				ChatGrouplist chatGrouplist = mlist.get(position - 1);
				inte.putExtra("sellerid", chatGrouplist.getSellerid());
				inte.putExtra("userid", chatGrouplist.getUserid());
				inte.putExtra("useridup", "1");
				inte.putExtra("settingid", chatGrouplist.getSettingid());
				inte.putExtra("group", chatGrouplist.getMgroup());
				inte.putExtra("id", chatGrouplist.getId());
				inte.putExtra("imageurl", chatGrouplist.getImageurl());
				inte.putExtra("currency", chatGrouplist.getCurrency());
				inte.putExtra("price", chatGrouplist.getPrice());
				inte.putExtra("stock", chatGrouplist.getStock());
				inte.putExtra("category", chatGrouplist.getCategory());
				inte.putExtra("name", chatGrouplist.getName());
				inte.putExtra("username", chatGrouplist.getUsername());
				startActivity(inte);
				finish();
			}
		});
	}

	class SdkListadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mlist.isEmpty() ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(Listservice.this).inflate(
						R.layout.setrvice_item, null);
				vh = new ViewHolder();
				vh.sdk_service_name = (TextView) convertView
						.findViewById(R.id.sdk_service_name);
				vh.n_text1_total = (TextView) convertView .findViewById(R.id.sdk_service_total);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (LorrolorUtils.logFlag) {
				Log.e("我的list", mlist.size() + mlist.get(position).getMgroup().toString());
			}
			vh.sdk_service_name.setText(mlist.get(position).getMgroup());
			int total=mlist.get(position).getTotal();
			// The badge is hidden first so a recycled row never keeps another row's count; it
			// shows again only for a total above zero.
			vh.n_text1_total.setVisibility(View.INVISIBLE);
			if(total>0){
				vh.n_text1_total.setText(total+"");
				vh.n_text1_total.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private boolean isOwnedBy(Listservice activity) {
			return Listservice.this == activity;
		}

		class ViewHolder {
			private TextView sdk_service_name;
			private RelativeLayout re;
			private TextView n_text1_total;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mlistservice = 1;
		// The adapter is static, so a newer Listservice may already have replaced it. Clearing it
		// only when this instance owns it keeps a later screen's refresh working.
		if (sdkListadapter != null && sdkListadapter.isOwnedBy(this)) {
			sdkListadapter = null;
		}
	}
}
