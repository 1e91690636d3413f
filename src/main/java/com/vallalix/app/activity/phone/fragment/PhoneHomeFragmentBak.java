/*
 * Inflates the phone_home_main_bak layout and returns it as this fragment's view, keeping the host
 * activity cast to PhoneMainActivity; no listeners, adapter or data are bound to the view here.
 */
package com.vallalix.app.activity.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallalix.app.R;
import com.vallalix.app.activity.phone.PhoneMainActivity;
import com.vallalix.app.adapter.PhoneHomeListAdapter;
import com.vallalix.app.common.data.HomeData;
import com.vallalix.app.componse.PullToRefreshView;
import com.vallalix.app.componse.listview.XListView;

import java.util.List;

import org.json.JSONArray;

public class PhoneHomeFragmentBak extends Fragment{
    private View mView;
    private PhoneHomeListAdapter<HomeData> mAdpter;
    private LinearLayout homeLinearLayout;
    private int binnerIndex = 0;
    private int binnerCount = 0;
    private List<HomeData> listData;
    PullToRefreshView mPullToRefreshView;
    private View backView;
    private LayoutInflater inflater;
    private List<ImageView> points = null;
    private XListView listview;
	private RelativeLayout zhankaiLayout;
    private PhoneMainActivity main;
    private JSONArray goodsArr;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The cast throws ClassCastException if this fragment is attached to any activity other
		// than PhoneMainActivity.
		main = (PhoneMainActivity) getActivity();
		// Inflating with a null parent means the root's layout parameters are not resolved against
		// the container passed in.
		mView = inflater.inflate(R.layout.phone_home_main_bak, null);
    	return mView;
	}
}
