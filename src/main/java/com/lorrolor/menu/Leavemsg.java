/*
 * Activity that only shows the leave_page layout and has no logic beyond setting its content view.
 */
package com.lorrolor.menu;

import android.app.Activity;
import android.os.Bundle;

import com.lorrolor.R;

/**
 * 留言界面
 */
public class Leavemsg extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_page);
    }
}
