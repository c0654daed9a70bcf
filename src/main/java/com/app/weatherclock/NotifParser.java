/*
 * Small JSON readers that return null, 0 or an empty list instead of throwing when the text is not
 * the expected JSON.
 */
package com.app.weatherclock;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads values out of a JSON object text.
 */
public class NotifParser {

	/** The key's value as a string, read as apiService checks it (cleaned); null when absent or not JSON. */
	public String getValue(Context c, String json, String key) {
		try {
			// Only this reader strips the text around the outer brackets first; the other two need
			// bare JSON.
			JSONObject o = new JSONObject(new AppPreferences().cleanJson(json));
			return o.has(key) ? o.getString(key) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The number of keys of the object, 0 when not JSON. */
	public int countItems(Context c, String json) {
		try {
			return new JSONObject(json).length();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The array at key as strings, empty when absent or not JSON. */
	public ArrayList<String> getItems(Context c, String json, String key) {
		ArrayList<String> items = new ArrayList<String>();
		try {
			JSONArray a = new JSONObject(json).getJSONArray(key);
			for (int i = 0; i < a.length(); i++) items.add(a.getString(i));
		} catch (Exception e) {
			// The list is cleared so that a bad element gives an empty list rather than a partial
			// one. Numeric elements come back in their string form.
			items.clear();
		}
		return items;
	}
}
