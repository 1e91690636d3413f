/*
 * Keeps one floor's header values in a string map and its entries as a list of string maps.
 * addValue overwrites an existing key, getValue returns null for an absent one, and setListProduct
 * replaces the list instead of merging.
 */
package com.vallalix.app.common.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFloorData {

	private Map<String, String> mainMap = new HashMap<String, String>();
	private List<Map<String, String>> listProduct = new ArrayList<Map<String, String>>();
	public void addValue(String key ,String value){
		mainMap.put(key, value);
	}
	
	public String getValue(String key){
		return mainMap.get(key);
	}
	public List<Map<String, String>> getListProduct() {
		return listProduct;
	}

	public void setListProduct(List<Map<String, String>> listProduct) {
		this.listProduct = listProduct;
	}
}
