/*
 * Pairs a string map with a list of string maps. The getters return the live objects, and the
 * setters replace them outright.
 */
package com.vallalix.app.common.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuanGouData {

	private Map<String, String> tuanMap = new HashMap<String, String>();
	private List<Map<String, String>> listProduct = new ArrayList<Map<String, String>>();

	public Map<String, String> getTuanMap() {
		return tuanMap;
	}

	public void setTuanMap(Map<String, String> tuanMap) {
		this.tuanMap = tuanMap;
	}

	public List<Map<String, String>> getListProduct() {
		return listProduct;
	}

	public void setListProduct(List<Map<String, String>> listProduct) {
		this.listProduct = listProduct;
	}
}
