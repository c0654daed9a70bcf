/*
 * Reads and writes app settings by string key in one SharedPreferences file, with a typed getter
 * and setter for each named setting built on four generic ones. The getters look in the stored
 * file first and otherwise look up a resource named like the key, so defaults live in resources
 * until something is written. The class also holds a connectivity check and two helpers for server
 * data: one stores a setting described by name/value entries, and one trims text to its outermost
 * JSON brackets.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * The app's settings, kept in the SharedPreferences file "settings". An unset int or string setting
 * falls back to the resource of the same name (res/values/settings.xml), else 0 or "".
 */
public class AppPreferences {

	/**
	 * Context.getSharedPreferences returns the same instance for the same name within a process,
	 * so the repeated calls below all share one store.
	 */
	public SharedPreferences sp(Context c) {
		return c.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, and the getters below
	 * treat 0 as having no default.
	 */
	public int res(Context c, String key, String type) {
		return c.getResources().getIdentifier(key, type, c.getPackageName());
	}

	public int getIntSetting(Context c, String key) {
		// contains is checked first because getInt's default of 0 could not be told apart from a
		// stored 0. A key that was stored as a string makes getInt throw ClassCastException.
		if (sp(c).contains(key)) return sp(c).getInt(key, 0);
		int id = res(c, key, "integer");
		return id == 0 ? 0 : c.getResources().getInteger(id);
	}

	public int getIntValue(Context c, String key) {
		return getIntSetting(c, key);
	}

	public void setIntSetting(Context c, String key, int value) {
		sp(c).edit().putInt(key, value).apply();
	}

	public String getStringSetting(Context c, String key) {
		if (sp(c).contains(key)) return sp(c).getString(key, "");
		int id = res(c, key, "string");
		return id == 0 ? "" : c.getString(id);
	}

	public String getStringValue(Context c, String key) {
		return getStringSetting(c, key);
	}

	public void setStringSetting(Context c, String key, String value) {
		sp(c).edit().putString(key, value).apply();
	}

	/**
	 * An unset mode reads as 0 unless an integer resource named mode exists. The pickers store 1,
	 * 2 or 3 here before they open the province screen.
	 */
	public int getMode(Context c) { return getIntSetting(c, "mode"); }
	public void setMode(Context c, int v) { setIntSetting(c, "mode", v); }
	public void setPendingType(Context c, int v) { setMode(c, v); }

	public boolean isOnline(Context c) {
		NetworkInfo n = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so that case counts
		// as offline.
		return n != null && n.isConnected();
	}
	public boolean isNetworkAvailable(Context c) { return isOnline(c); }
	public boolean isConnected(Context c) { return isOnline(c); }

	public String getTimeMachineCity(Context c) { return getStringSetting(c, "timemachine_city"); }
	public void setTimeMachineCity(Context c, String v) { setStringSetting(c, "timemachine_city", v); }
	public String getOfflineCity(Context c) { return getStringSetting(c, "offline_city"); }
	public void setOfflineCity(Context c, String v) { setStringSetting(c, "offline_city", v); }
	public String getCityId(Context c) { return getStringSetting(c, "market_city"); }
	public void setMarketCity(Context c, String v) { setStringSetting(c, "market_city", v); }
	public String getLinkUrl(Context c) { return getStringSetting(c, "link_url"); }
	public void setLinkUrl(Context c, String v) { setStringSetting(c, "link_url", v); }
	public int getNotifContentId(Context c) { return getIntSetting(c, "notif_content_id"); }
	public void setNotifContentId(Context c, int v) { setIntSetting(c, "notif_content_id", v); }
	public String getAirLink(Context c) { return getStringSetting(c, "air_link"); }
	public void setAirLink(Context c, String v) { setStringSetting(c, "air_link", v); }
	public String getEmail(Context c) { return getStringSetting(c, "email"); }
	public void setEmail(Context c, String v) { setStringSetting(c, "email", v); }
	public String getPhone(Context c) { return getStringSetting(c, "phone"); }
	public void setPhone(Context c, String v) { setStringSetting(c, "phone", v); }
	public void setNotifServer(Context c, String v) { setStringSetting(c, "notif_server_url", v); }
	public void setUpdateServer(Context c, String v) { setStringSetting(c, "update_server_url", v); }
	/**
	 * Unlike the generic getters, these two read the file directly with a default of 1 and skip
	 * the resource fallback. In the launcher test, 1 shows °C and km and 0 shows °F and mph.
	 */
	public int getTemperatureUnit(Context c) { return sp(c).getInt("temperature_unit", 1); }
	public int getSpeedUnit(Context c) { return sp(c).getInt("speed_unit", 1); }
	public void setShareEnabled(Context c, int v) { setIntSetting(c, "share_enabled", v); }
	public void setSmsOff(Context c, int v) { setIntSetting(c, "sms_off", v); }
	public void setAdEnabled(Context c, int v) { setIntSetting(c, "ad_enabled", v); }
	public void setMainAd(Context c, int v) { setIntSetting(c, "main_ad", v); }
	public void setGeocode(Context c, int v) { setIntSetting(c, "geocode", v); }
	public void setMapLink(Context c, String v) { setStringSetting(c, "map_link", v); }

	/**
	 * Stores the entries named type/name/value: value as an int setting when type is "int", else
	 * as a string setting.
	 */
	public void saveTypedSetting(Context c, ArrayList<CityEntry> list) {
		String type = null, name = null, value = null;
		for (CityEntry e : list) {
			if ("type".equals(e.name)) type = e.value;
			if ("name".equals(e.name)) name = e.value;
			if ("value".equals(e.name)) value = e.value;
		}
		// Entries other than type, name and value are ignored, and a later duplicate wins. Without
		// a name or a value, nothing is stored.
		if (name == null || value == null) return;
		// A value that is not a decimal int makes Integer.parseInt throw NumberFormatException
		// before anything is written.
		if ("int".equals(type)) setIntSetting(c, name, Integer.parseInt(value));
		else setStringSetting(c, name, value);
	}

	/**
	 * Cuts what lies before the first { or [ and after the last } or ].
	 */
	public String cleanJson(String s) {
		int a = s.indexOf('{'), b = s.indexOf('[');
		// Whichever opening bracket comes first is used; when { is absent, a takes b's value,
		// which may be -1. Example: for cb([1,{"a":2}]); a is 3 and z is 13, giving [1,{"a":2}].
		if (a < 0 || (b >= 0 && b < a)) a = b;
		int z = Math.max(s.lastIndexOf('}'), s.lastIndexOf(']'));
		// With no opening bracket, or with every closing bracket before it as in }{, the trimmed
		// input is returned.
		return a < 0 || z < a ? s.trim() : s.substring(a, z + 1);
	}
}
