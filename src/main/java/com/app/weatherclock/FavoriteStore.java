/*
 * Stores and lists favourite city keys in the favorites table, where each key is unique, and
 * returns them in insertion order.
 */
package com.app.weatherclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The favourite city keys, in the database CityHelper opens.
 */
public class FavoriteStore {

	public void save(Context c, String key, int value) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		// REPLACE deletes the old row and inserts a new one with a new rowid. So saving tehran,
		// then isfahan, then tehran again lists isfahan first.
		CityHelper.open(c).insertWithOnConflict("favorites", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList<String> getFavoriteIds(Context c) {
		ArrayList<String> ids = new ArrayList<String>();
		Cursor cur = CityHelper.open(c).rawQuery("SELECT key FROM favorites ORDER BY rowid", null);
		while (cur.moveToNext()) ids.add(cur.getString(0));
		cur.close();
		return ids;
	}
}
