/*
 * Reads a string field from a JSON object, returning an empty string when the key is missing or
 * null.
 */
package com.sysalix.xyc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	public static String pareseJson(JSONObject object, String content)
			throws JSONException {
		return !object.isNull(content) ? object.getString(content) : "";
	}
}
