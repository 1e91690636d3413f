/*
 * Groups nine order attributes, each stored as a string, in private fields.
 */
package com.vallalix.app.common.data;

public class OrderData {

	private String consignee;
	private String goodsAmount;
	private String countGoods;
	private String invoice;
	private String payTime;
	private String invoiceHead;
	private String invoiceNo;
	private String couponPrice;
	private String evaluationStatus;
	
	
}
