/*
 * Wraps calls to the update server. Each sync method starts its own thread, sends GET requests
 * built from the stored base URL, and reports back by posting to the main looper, where it reads
 * the store screen's static handlers as they are at that moment.
 */
package com.app.weatherclock;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Talks to the update server (setting "update_server_url") on a new thread and answers the store
 * screen's handlers on the main thread.
 */
public class ServerSync {
	public AppPreferences prefs = new AppPreferences();
	public Handler main = new Handler(Looper.getMainLooper());

	public HttpRequest request(Context c, String path) {
		// The path is appended unchanged, so the stored base must end with a slash, as the test's
		// base does.
		return new HttpRequest(prefs.getStringSetting(c, "update_server_url") + path);
	}

	/** Sends the request; its body, or null on failure. */
	public String send(HttpRequest r) {
		try {
			r.send(HttpRequest.HttpMethod.GET);
		} catch (Exception e) {
			// Errors are only logged, so callers see a failure only as a null body.
			e.printStackTrace();
		}
		return r.getResponse();
	}

	public void tell(int what) {
		main.post(new Runnable() {
			@Override
			public void run() {
				// The handler is checked on the main thread when the post runs, so a store screen
				// that closed in the meantime is simply skipped.
				if (MarketActivity.mHandler != null) MarketActivity.mHandler.sendEmptyMessage(what);
			}
		});
	}

	/** The store data for this e-mail to MarketActivity.marketHandler; on failure mHandler what 3. */
	public void syncPurchases(Context c, String email) {
		new Thread() {
			@Override
			public void run() {
				HttpRequest r = request(c, "products");
				r.addParam("email", email);
				final String body = send(r);
				if (body == null) {
					tell(3);
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						Handler h = MarketActivity.marketHandler;
						if (h != null) h.sendMessage(Message.obtain(h, 0, body));
					}
				});
			}
		}.start();
	}

	/** Sends the unsynced subscriptions, then mHandler what 2 (n 0) or 5 (n 1), what 4 if one failed. */
	public void syncServer(Context c, int n) {
		new Thread() {
			@Override
			public void run() {
				CityHelper db = new CityHelper();
				boolean ok = true;
				for (ContentValues v : db.getUnsynced(c)) {
					HttpRequest r = request(c, "subscribe");
					for (String k : CityHelper.SUB) r.addParam(k, v.getAsString(k));
					// Only rows the server answered are flagged; failed rows stay at synced=0 for
					// the next run. Example: with n 1, all rows sent gives 5, one failure gives 4,
					// and no rows at all also gives 5.
					if (send(r) != null) db.markSynced(c, v.getAsString("rowid"));
					else ok = false;
				}
				tell(!ok ? 4 : n == 0 ? 2 : 5);
			}
		}.start();
	}

	public void syncFavorites(Context c, String ids) {
		new Thread() {
			@Override
			public void run() {
				HttpRequest r = request(c, "favorites");
				r.addParam("ids", ids);
				send(r);
			}
		}.start();
	}
}
