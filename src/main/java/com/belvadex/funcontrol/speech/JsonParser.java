package com.belvadex.funcontrol.speech;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the speech SDK's dictation result JSON into plain text.
 */
public class JsonParser {

	/**
	 * Joins the first candidate of each word in "ws". Malformed input never throws: the text
	 * parsed so far is returned, which is "" for null or non-JSON input.
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONObject joResult = new JSONObject(json);
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				if (items.length() > 0) {
					ret.append(items.getJSONObject(0).getString("w"));
				}
			}
		} catch (Exception e) {
		}
		return ret.toString();
	}
}
