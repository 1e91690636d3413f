/*
 * Shows a fixed layout with no logic: onCreateView inflates phone_empty_main into the container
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
 * 空白界面（主界面分页的占位页）
 */
public class PhoneEmptyFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phone_empty_main, container, false);
	}
}
