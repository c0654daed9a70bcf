/*
 * The class has two roles: it turns a city key into a display label through a string resource, and
 * it handles all SQLite access to favourites, notification records and subscription rows. Every
 * database call goes through open, which keeps one helper per application context and returns that
 * helper's writable database. Subscriptions are inserted as unsynced, read back with their rowid,
 * and flagged one by one after upload.
 */
package com.app.weatherclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * City labels from the city resources, and the app's SQLite data (favourites, notifications,
 * subscriptions) through the one helper that FavoriteStore shares.
 */
public class CityHelper {
	/**
	 * The column names follow the order of saveSubscription's arguments and of the CREATE TABLE
	 * statement, and ServerSync sends them as query parameters in this order, so all three must
	 * change together.
	 */
	public static final String[] SUB = {"email", "phone", "sku", "orderid", "packagename", "purchasetime", "cityid", "token", "extra"};

	public static class Db extends SQLiteOpenHelper {
		public final Context context;

		public Db(Context context) {
			// The version is 1 and onUpgrade is empty, so raising the version would leave the
			// existing tables unchanged.
			super(context, "weatherclock.db", null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE favorites (key TEXT PRIMARY KEY, value INTEGER)");
			db.execSQL("CREATE TABLE notifs (id INTEGER PRIMARY KEY, type TEXT, title TEXT, content TEXT)");
			db.execSQL("CREATE TABLE subscriptions (email TEXT, phone TEXT, sku TEXT, orderid TEXT, packagename TEXT, "
					+ "purchasetime TEXT, cityid TEXT, token TEXT, extra TEXT, synced INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public static Db db;

	/**
	 * Synchronized so that ServerSync's worker threads don't race to build the helper. A different
	 * application context, as each Robolectric test has, gets a fresh helper. getWritableDatabase
	 * reuses the helper's open database once it has been created.
	 */
	public static synchronized SQLiteDatabase open(Context c) {
		Context app = c.getApplicationContext();
		if (db == null || db.context != app) db = new Db(app);
		return db.getWritableDatabase();
	}

	public String getLabel(Context c, String key) {
		int id = c.getResources().getIdentifier("city_" + key, "string", c.getPackageName());
		// A key with no city_ string resource is shown as the key itself.
		return id == 0 ? key : c.getString(id);
	}

	public boolean hasCity(Context c, String key) {
		return DatabaseUtils.queryNumEntries(open(c), "favorites", "key=?", new String[]{key}) > 0;
	}

	public void saveSubscription(Context c, String email, String phone, String sku, String orderid, String packagename,
			String purchasetime, String cityid, String token, String extra) {
		String[] v = {email, phone, sku, orderid, packagename, purchasetime, cityid, token, extra};
		ContentValues cv = new ContentValues();
		for (int i = 0; i < SUB.length; i++) cv.put(SUB[i], v[i]);
		open(c).insert("subscriptions", null, cv);
	}

	public boolean hasPendingSync(Context c) {
		return DatabaseUtils.queryNumEntries(open(c), "subscriptions", "synced=0") > 0;
	}

	/** The unsynced subscriptions, each with its "rowid" for markSynced. */
	public ArrayList<ContentValues> getUnsynced(Context c) {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		// rowid is selected explicitly because SELECT * leaves it out.
		Cursor cur = open(c).rawQuery("SELECT rowid, * FROM subscriptions WHERE synced=0", null);
		while (cur.moveToNext()) {
			ContentValues cv = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cur, cv);
			list.add(cv);
		}
		cur.close();
		return list;
	}

	/**
	 * rowid arrives as a string, the way getAsString returns it from getUnsynced's values.
	 */
	public void markSynced(Context c, String rowid) {
		ContentValues cv = new ContentValues();
		cv.put("synced", 1);
		open(c).update("subscriptions", cv, "rowid=?", new String[]{rowid});
	}

	public int getLastNotifId(Context c) {
		// IFNULL turns the NULL that MAX returns on an empty table into 0.
		return (int) DatabaseUtils.longForQuery(open(c), "SELECT IFNULL(MAX(id), 0) FROM notifs", null);
	}

	public boolean hasNotif(Context c, String id) {
		return DatabaseUtils.queryNumEntries(open(c), "notifs", "id=?", new String[]{id}) > 0;
	}

	public void insertNotif(Context c, int id, String type, String title, String content) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("type", type);
		cv.put("title", title);
		cv.put("content", content);
		open(c).insert("notifs", null, cv);
	}

	/** The stored notification as name = title, value = content; null when absent. */
	public CityEntry getNotif(Context c, int id) {
		Cursor cur = open(c).rawQuery("SELECT title, content FROM notifs WHERE id=?", new String[]{String.valueOf(id)});
		CityEntry e = null;
		if (cur.moveToFirst()) {
			e = new CityEntry();
			e.name = cur.getString(0);
			e.value = cur.getString(1);
		}
		cur.close();
		return e;
	}
}
