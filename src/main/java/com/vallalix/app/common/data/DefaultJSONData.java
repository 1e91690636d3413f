/*
 * Lets a data object fill itself from a parsed JSON object.
 */
package com.vallalix.app.common.data;

import org.json.JSONObject;

public interface DefaultJSONData {
	public void parse(JSONObject jsonObject);
}
