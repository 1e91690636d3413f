/*
 * Holds one row of the product filter list. A row is a header when isTag is true; otherwise it is
 * a selectable condition whose signStr names the condition type and whose value holds that
 * condition's value. isStore marks shop-category rows. Each field is a plain property with a
 * getter and setter, and the three flags start false.
 */
package com.vallalix.app.common.data;

/**
 * 商品筛选列表的一行：标题行(isTag)或可选条件(包邮ep、折扣vd、类目cate、品牌brand，店铺模式下为分类id)
 */
public class ProductFilterData {
	private boolean isTag = false;// 是否为标题行
	private boolean isChecked = false;// 是否选中
	private boolean isStore = false;// 是否为店铺分类
	private String title;// 显示文字
	private String signStr;// 条件类型
	private String value;// 条件值

	public boolean isTag() {
		return isTag;
	}

	public void setTag(boolean isTag) {
		this.isTag = isTag;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isStore() {
		return isStore;
	}

	public void setStore(boolean isStore) {
		this.isStore = isStore;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSignStr() {
		return signStr;
	}

	public void setSignStr(String signStr) {
		this.signStr = signStr;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
