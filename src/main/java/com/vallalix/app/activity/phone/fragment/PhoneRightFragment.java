/*
 * Shows a fixed layout with no logic: onCreateView inflates phone_slide_right into the container
 * without attaching it, so the fragment manager adds it.
 */
package com.vallalix.app.activity.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallalix.app.R;

/**
 * 侧滑菜单的右侧界面（右菜单未启用，界面为空）
 */
public class PhoneRightFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phone_slide_right, container, false);
	}
}
