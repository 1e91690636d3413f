package com.vallalix.app.activity;

/**
 * 带支付功能的界面基类
 */
public class BasePayActivity extends BaseActivity {
}
