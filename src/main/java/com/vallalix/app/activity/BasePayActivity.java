/*
 * Builds the Alipay order string that a payment screen signs and submits. getOrderInfo joins
 * quoted key="value" pairs with "&", sign turns that string into an RSA signature through
 * SignUtils, and getSignType supplies the trailing sign_type pair. notifyUrl must be set by the
 * subclass before getOrderInfo runs, or the string carries notify_url="null".
 */
package com.vallalix.app.activity;

import com.vallalix.app.componse.alipay.SignUtils;

/**
 * 带支付功能的界面基类：支付宝订单串与签名。notifyUrl由子类从服务器取得
 */
public class BasePayActivity extends BaseActivity {
	protected String notifyUrl;

	/**
	 * Arguments go into the quoted values as given; the fixed pairs after total_fee are the same
	 * for every order.
	 */
	public String getOrderInfo(String outTradeNo, String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + "YOUR_ALIPAY_SELLER_ID" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		
		orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * PhoneOrderPayActivity URL-encodes the returned signature before adding it as the sign value.
	 */
	public String sign(String content) {
		return SignUtils.sign(content, "YOUR_RSA_PRIVATE_KEY");
	}

	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
