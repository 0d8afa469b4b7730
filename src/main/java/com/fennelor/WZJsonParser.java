package com.fennelor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Int handles over JSON parsed with org.json. 0 is no handle, and the handles of one Parse stay
 * valid until the next Parse.
 */
public class WZJsonParser {
	private static final ArrayList<Object> mNodes = new ArrayList<Object>();

	// Returns the handle of the root object, or 0 when the text is not a JSON object.
	public static int Parse(String json) {
		mNodes.clear();
		try {
			return AddNode(new JSONObject(json));
		} catch (JSONException e) {
			return 0;
		}
	}

	private static int AddNode(Object node) {
		mNodes.add(node);
		return mNodes.size();
	}

	private static Object GetNode(int handle) {
		return (handle > 0 && handle <= mNodes.size()) ? mNodes.get(handle - 1) : null;
	}

	public static int GetInt(int handle, String key) {
		Object node = GetNode(handle);
		return (node instanceof JSONObject) ? ((JSONObject) node).optInt(key) : 0;
	}

	public static String GetString(int handle, String key) {
		Object node = GetNode(handle);
		return (node instanceof JSONObject) ? ((JSONObject) node).optString(key) : "";
	}

	// 0 when the key is absent or not an array.
	public static int GetArray(int handle, String key) {
		Object node = GetNode(handle);
		JSONArray array = (node instanceof JSONObject) ? ((JSONObject) node).optJSONArray(key) : null;
		return (array == null) ? 0 : AddNode(array);
	}

	public static int GetArrayLen(int handle) {
		Object node = GetNode(handle);
		return (node instanceof JSONArray) ? ((JSONArray) node).length() : 0;
	}

	public static int GetArrayIdx(int handle, int index) {
		Object node = GetNode(handle);
		Object item = (node instanceof JSONArray) ? ((JSONArray) node).opt(index) : null;
		return (item == null) ? 0 : AddNode(item);
	}
}
