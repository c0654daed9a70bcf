/*
 * Builds and starts the activity named by the system properties, and starts apiService with one
 * poll if the activity asked for it. It lets the main looper run for about 5 seconds, then prints
 * the visible text of the screen as an indented tree, followed by each posted notification's title
 * and text.
 */
package com.app.weatherclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the activity named by -Dactivity (Havashenas by default)
 * against the running stub server and prints what its screen shows. The favourites named by
 * -Dfavorites (comma-separated city keys) are stored first, as if the user had added them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Splitting an empty property gives one empty string, which the isEmpty check skips.
		for (String key : System.getProperty("favorites", "").split(",")) {
			if (!key.isEmpty()) new FavoriteStore().save(context, key, 1);
		}
		String name = System.getProperty("activity", "Havashenas");
		// The name is resolved inside this package. asSubclass throws ClassCastException if the
		// class is not an Activity.
		Class<? extends Activity> type = Class.forName("com.app.weatherclock." + name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		// The service is built only when the activity started it, using that same intent. The what
		// 1 message then triggers one poll.
		Intent service = shadowOf(activity).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(apiService.class, service).create().startCommand(0, 1);
			apiService.checkHandler.sendEmptyMessage(1);
		}
		// Fifty rounds of idling and 100 ms sleeps give background replies about 5 seconds to
		// reach the main looper.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("== " + name);
		print(activity.getWindow().getDecorView(), "");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	/**
	 * A view that is not VISIBLE is skipped together with its whole subtree. AdapterView is
	 * checked before ViewGroup because it is also a ViewGroup. Its rows are built fresh from the
	 * adapter, so every row is printed, each indented two more spaces. Other groups print their
	 * children at the same indent.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				System.out.println(indent + "- row " + i);
				print(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
