/*
 * Holds the data for one list item: banner maps, left, right and center product maps, a floor-type
 * number, and a HomeFloorData. The adapters read the left and right maps by keys such as
 * goods_name, price and default_image. initFloorData copies a floor JSON object into floorData but
 * does not set the int floorType field. Getters return the live maps and lists, so changes made
 * through them show in this object.
 */
package com.vallalix.app.common.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeData {
	private int postion;
	/**
	 * 广告
	 */
	private List<Map<String, String>> binnerMap = new ArrayList<Map<String, String>>();
	private Map<String, String> goodsLeftMap = new HashMap<String, String>();
	private Map<String, String> goodsRightMap = new HashMap<String, String>();
	private Map<String, String> goodsCenterMap = new HashMap<String, String>();
	private HomeFloorData floorData = new HomeFloorData();
	// floor type
	private int floorType;
	public Map<String,String> argtMap = new HashMap<String,String>();

	

	public Map<String, String> getGoodsCenterMap() {
		return goodsCenterMap;
	}

	public void setGoodsCenterMap(Map<String, String> goodsCenterMap) {
		this.goodsCenterMap = goodsCenterMap;
	}

	public HomeFloorData getFloorData() {
		return floorData;
	}

	public void setFloorData(HomeFloorData floorData) {
		this.floorData = floorData;
	}

	public Map<String, String> getGoodsLeftMap() {
		return goodsLeftMap;
	}

	public void setGoodsLeftMap(Map<String, String> goodsLeftMap) {
		this.goodsLeftMap = goodsLeftMap;
	}

	public Map<String, String> getGoodsRightMap() {
		return goodsRightMap;
	}

	public void setGoodsRightMap(Map<String, String> goodsRightMap) {
		this.goodsRightMap = goodsRightMap;
	}

	public int getFloorType() {
		return floorType;
	}

	public void setFloorType(int floorType) {
		this.floorType = floorType;
	}

	public List<Map<String, String>> getBinnerMap() {
		return binnerMap;
	}

	public void setBinnerMap(List<Map<String, String>> binnerMap) {
		this.binnerMap = binnerMap;
	}

	/**
	 * Appends to whatever list is current, which after setBinnerMap is the caller's list.
	 */
	public void addBinnerMap(Map<String, String> map) {
		this.binnerMap.add(map);
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	/**
	 * Fills floorData from one floor JSON object. The presence of the "floorType" key chooses
	 * between a full header and a short one.
	 */
	public void initFloorData(JSONObject floorJson) {
		try {
			JSONObject json;
			// The full header needs title, floorType, layoutType, floorTarget and id. Its entries
			// keep the five listed keys, including price and img_ad_title.
			if (floorJson.has("floorType")) {
				this.floorData.addValue("title", floorJson.getString("title"));
				this.floorData.addValue("floorType",
						floorJson.getString("floorType"));
				this.floorData.addValue("layoutType",
						floorJson.getString("layoutType"));
				this.floorData.addValue("floorTarget",
						floorJson.getString("floorTarget"));
				this.floorData.addValue("id", floorJson.getString("id"));
				JSONArray arr = floorJson.getJSONArray("info");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Each entry map holds only the keys present in its JSON object. A missing key is
				// absent from the map, not set to an empty value.
				for (int i = 0; i < arr.length(); i++) {
					json = arr.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					if (json.has("img_ad_title")) {
						map.put("img_ad_title", json.getString("img_ad_title"));
					}
					if (json.has("img_ad_url")) {
						map.put("img_ad_url", json.getString("img_ad_url"));
					}
					if (json.has("infoType")) {
						map.put("infoType", json.getString("infoType"));
					}
					if (json.has("img_ad")) {
						map.put("img_ad", json.getString("img_ad"));
					}
					if (json.has("price")) {
						map.put("price", json.getString("price"));
					}
					list.add(map);
				}
				// The list is replaced only after every entry is read, so a failure inside the
				// loop leaves the earlier list in place.
				floorData.setListProduct(list);

			} else {
				this.floorData.addValue("title", floorJson.getString("title"));
				this.floorData.addValue("layoutType",
						floorJson.getString("layoutType"));
				JSONArray arr = floorJson.getJSONArray("info");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < arr.length(); i++) {
					json = arr.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					if (json.has("img_ad_url")) {
						map.put("img_ad_url", json.getString("img_ad_url"));
					}
					if (json.has("infoType")) {
						map.put("infoType", json.getString("infoType"));
					}
					if (json.has("img_ad")) {
						map.put("img_ad", json.getString("img_ad"));
					}
					list.add(map);
				}
				floorData.setListProduct(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
