/*
 * Runs as a sticky background service that, while the network is available, keeps a periodic Timer
 * task that uploads the ids of favorite entries and then asks a notification server for anything
 * newer than the last stored notification id. onStartCommand sets up the handlers and the Timer.
 * Each tick hops to the main thread and calls startUpdateCheck, which runs UpdateCheckTask on the
 * thread pool, and its onPostExecute hands the fetched JSON to handleNotification.
 * handleNotification stores each new id and then, when the installed versionCode is in the
 * message's range, either posts a notification or writes settings according to its type. The
 * fields pendingJson, lastNotifId, timeoutTimer and updateTask carry state between these steps.
 */
package com.app.weatherclock;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiService extends Service
{
	public final Handler handler = new Handler();

	/**
	 * Favorite ids read on each timer tick. The list is replaced from FavoriteStore every time
	 * rather than added to.
	 */
	public ArrayList<String> pendingIds = new ArrayList<String>();

	public AppPreferences prefs = new AppPreferences();

	/**
	 * One-minute countdown started in onPreExecute of each check. handleNotification cancels it,
	 * so a reply handled in time stops the countdown before it can cancel updateTask.
	 */
	public CountDownTimer timeoutTimer;

	public AsyncTask<Void, Integer, Boolean> firstTask = null;
	/**
	 * The check task most recently started. It is set in onPreExecute and read by doInBackground
	 * and the countdown. AsyncTask always runs onPreExecute before doInBackground, so it is set by
	 * the time doInBackground reads it.
	 */
	public AsyncTask<Void, Integer, Boolean> updateTask = null;

	/**
	 * Static handlers recreated by initHandlers on every onStartCommand. Messages posted to them
	 * run on the thread whose Looper was current when initHandlers ran.
	 */
	public static Handler checkHandler;
	public static Handler messageHandler;

	public CityHelper notifStore = new CityHelper();
	/**
	 * Raw response of the current check. It is written on the pool thread and read in
	 * onPostExecute, and handleNotification resets it to null at its end.
	 */
	public String pendingJson;
	/**
	 * Last stored notification id, read from notifStore right before each check and sent as the
	 * last query parameter.
	 */
	public int lastNotifId;

	/**
	 * Replaced rather than reused after cancel, because a cancelled java.util.Timer throws on any
	 * further schedule call.
	 */
	public Timer scheduler = new Timer();

	/**
	 * One request per instance. AsyncTask runs onPreExecute on the main thread, doInBackground on
	 * a pool thread, then onPostExecute back on the main thread.
	 */
	public class UpdateCheckTask extends AsyncTask<Void, Integer, Boolean>
	{
		@Override
		public Boolean doInBackground(Void... args)
		{
			// updateTask is this same instance, set in onPreExecute. This returns false without
			// network work if the countdown or anything else already cancelled it.
			if(!updateTask.isCancelled())
			{
				String versionCode = null;
				// Without a network the task still returns true. onPostExecute then calls
				// handleNotification with pendingJson, which is normally null, and that only stops
				// the countdown.
				if(prefs.isNetworkAvailable(getApplicationContext()))
				{
					// If the package lookup fails, versionCode stays null and is still added as a
					// parameter below.
					try {
						PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						versionCode = String.valueOf(pInfo.versionCode);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// The URL is read from the string setting notif_server_url, a key that a
					// setting_string message can overwrite through setStringSetting.
					HttpRequest request = new HttpRequest(prefs.getStringSetting(getApplicationContext(), "notif_server_url"));
					request.addParam("last", String.valueOf(lastNotifId));
					request.addParam("versioncode", versionCode);

					// Send failures are only printed. The response check below then decides
					// whether anything is kept.
					try
					{
						request.send(HttpRequest.HttpMethod.GET);

					} catch (Exception e) {
						e.printStackTrace();
					}

					if(request.getResponse() != null)
					{
						// Only a body that parses as a JSON object after cleanJson is kept.
						// Arrays, plain text or no body leave pendingJson as it was.
						if(isJsonObject(prefs.cleanJson(request.getResponse())))
						{
							pendingJson = request.getResponse();
						}
					}
				}

				// True means only that the task was not cancelled when it began, even if nothing
				// was fetched.
				return true;
			}

			return false;
		}

		/**
		 * Called only if the task was not cancelled. A cancelled AsyncTask gets onCancelled
		 * instead, so a timed-out check never reaches handleNotification.
		 */
		@Override
		public void onPostExecute(Boolean result)
		{
			if(result)
			{
				handleNotification(pendingJson);
			}
		}

		/**
		 * Publishes this instance as updateTask before the countdown starts, so onFinish cancels
		 * this task.
		 */
		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			updateTask = this;

			// Cancels the request if it has not finished within a minute
			timeoutTimer = new CountDownTimer(1000 * 60, 1000) {
				// Intentionally empty: the one-second interval only drives the countdown, and
				// onFinish does the work.
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					// Skips tasks already cancelled. cancel(true) also interrupts the pool thread,
					// which can abort a blocking request.
					if(!updateTask.isCancelled())
					{
						updateTask.cancel(true);
					}
				}
			};

			timeoutTimer.start();
		}
	}

	/**
	 * Rebuilt on every onStartCommand, so the static handlers always call into the latest service
	 * instance. The no-argument Handler constructor binds each one to the calling thread's Looper,
	 * which is the main thread when called from onStartCommand.
	 */
	public final void initHandlers()
	{
		checkHandler = new Handler()
		{
			public void handleMessage(Message m)
			{
				// Only what == 1 starts a check. Other codes and null messages are ignored.
				if (m != null && m.what == 1)
				{

					startUpdateCheck();
				}
			}
		};

		messageHandler = new Handler()
		{
			public void handleMessage(Message m)
			{
				// obj is turned into text with String.valueOf, so any object is accepted. The
				// literal text null and the empty string are dropped before handleNotification.
				if (m.obj != null)
				{
					if(!String.valueOf(m.obj).equals("null") && !String.valueOf(m.obj).equals(""))
						handleNotification(String.valueOf(m.obj));
				}
			}
		};
	}

	/**
	 * The network is tested again because a timer tick can come long after onStartCommand's test.
	 * lastNotifId is read on the calling thread before the task starts, so doInBackground uses
	 * that value.
	 */
	public void startUpdateCheck()
	{
		if(prefs.isNetworkAvailable(this))
		{
			lastNotifId = notifStore.getLastNotifId(this);
			// THREAD_POOL_EXECUTOR runs checks in parallel instead of queueing them behind other
			// AsyncTasks. A check started before the previous one ends overwrites updateTask and
			// timeoutTimer in its onPreExecute.
			new UpdateCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Handles one JSON-object message in this order: stop the countdown, read the installed
	 * versionCode, parse the fields, drop the message unless id is an integer not yet in
	 * notifStore, store it, and act only if minver <= versionCode <= maxver. For example,
	 * versionCode 40 with minver 30 and maxver 45 passes. With maxver 39 the message is stored but
	 * nothing happens, and since it is now stored it is never acted on later either.
	 */
	public void handleNotification(String pJson)
	{
		// Stopped first so the one-minute countdown does not fire once the reply it guards has
		// been handled.
		if(timeoutTimer != null)
			timeoutTimer.cancel();

		// Stays 0 if the package lookup fails, so only messages with minver of 0 or below pass the
		// range test.
		int versionCode = 0;

		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if(pJson != null)
		{
			// Same object test as in doInBackground. It is repeated because text from
			// messageHandler never went through it.
			if(isJsonObject(prefs.cleanJson(pJson)))
			{
				NotifParser parser = new NotifParser();

				String id = parser.getValue(getApplicationContext(), pJson, "id");
				String type = parser.getValue(getApplicationContext(), pJson, "type");
				String title = parser.getValue(getApplicationContext(), pJson, "title");
				String content = parser.getValue(getApplicationContext(), pJson, "content");

				String maxver = parser.getValue(getApplicationContext(), pJson, "maxver");
				String minver = parser.getValue(getApplicationContext(), pJson, "minver");

				// isInteger rejects null, empty and out-of-range ids, so the parseInt calls on id
				// below cannot throw.
				if(isInteger(id))
				{
					// An id already in notifStore is ignored completely, so a message delivered
					// twice is acted on at most once.
					if(!notifStore.hasNotif(getApplicationContext(), id))
					{
						// Stored before the version and type checks, so a message that is filtered
						// out still counts as seen.
						notifStore.insertNotif(getApplicationContext(), Integer.parseInt(id), type, title, content);

						// Both bounds must parse as integers. A message missing either one is
						// stored but triggers no action.
						if(isInteger(maxver) && isInteger(minver))
						{
							if(versionCode <= Integer.parseInt(maxver) && versionCode >= Integer.parseInt(minver))
							{
								// The type blocks below are independent and each has its own try,
								// so a failure in one only prints a stack trace. Each notifying
								// type uses its own fixed notification id, so a newer message of
								// the same type replaces the older one on screen.
								if (type.equals("star"))
								{
									try
									{
										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											// Channels exist only from API 26 on. Creating the
											// same channel id again on each message updates it,
											// and the builder below must use the same id for the
											// notification to appear in that channel.
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										// content is used as the package id in the store details
										// URI. This branch uses ACTION_EDIT, while the other store
										// branches use ACTION_VIEW.
										Intent i = new Intent();
										i.setAction(Intent.ACTION_EDIT);
										i.addCategory(Intent.CATEGORY_BROWSABLE);
										i.setData(Uri.parse("bazaar://details?id=" + content));
										PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
										mBuilder.setContentIntent(contentIntent);
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker(title);
										mBuilder.setContentTitle(title);
										mBuilder.setContentText("کلیک کنید");
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(12, mBuilder.build());
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}


								if (type.equals("bazaar"))
								{
									try
									{
										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										Intent notificationIntent = new Intent();
										notificationIntent.setAction(Intent.ACTION_VIEW);
										notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
										notificationIntent.setData(Uri.parse("bazaar://details?id=" + content));
										PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
										mBuilder.setContentIntent(contentIntent);
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker("دانلود نرم افزار جدید");
										mBuilder.setContentTitle("دانلود نرم افزار جدید");
										mBuilder.setContentText(title);
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(1, mBuilder.build());
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if(type.equals("gp"))
								{
									try
									{
										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										Intent notificationIntent = new Intent();
										notificationIntent.setAction(Intent.ACTION_VIEW);
										notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
										notificationIntent.setData(Uri.parse("market://details?id=" + content));
										PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

										mBuilder.setContentIntent(contentIntent);
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker("دانلود نرم افزار جدید");
										mBuilder.setContentTitle("دانلود نرم افزار جدید");
										mBuilder.setContentText(title);
										mBuilder.setSmallIcon(R.drawable.cafe_marketicon);

										notif.notify(9, mBuilder.build());

									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if(type.equals("bazaar3"))
								{
									try
									{
										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}

										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										Intent notificationIntent = new Intent();
										notificationIntent.setAction(Intent.ACTION_VIEW);
										notificationIntent.addCategory(Intent.CATEGORY_BROWSABLE);
										notificationIntent.setData(Uri.parse("bazaar://details?id=" + content));
										PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

										mBuilder.setContentIntent(contentIntent);
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker("دانلود نرم افزار جدید");
										mBuilder.setContentTitle("دانلود نرم افزار جدید");
										mBuilder.setContentText(title);
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(10, mBuilder.build());

									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if (type.equals("telegram"))
								{
									try
									{
										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);

										i.addCategory(Intent.CATEGORY_BROWSABLE);
										// Here content is a complete URI, opened by whichever app
										// handles it.
										i.setData(Uri.parse(content));
										PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
										mBuilder.setContentIntent(contentIntent);
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker(title);
										mBuilder.setContentTitle(title);
										mBuilder.setContentText("برای مشاهده کلیک کنید");
										mBuilder.setSmallIcon(R.drawable.telegram);

										notif.notify(11, mBuilder.build());

									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if (type.equals("app"))
								{
									try
									{

										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);

										i.addCategory(Intent.CATEGORY_BROWSABLE);
										// Same as the telegram branch except that the fixed text
										// is the title, the message title is the body, and the
										// notification id differs.
										i.setData(Uri.parse(content));
										PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_IMMUTABLE);
										mBuilder.setContentIntent(contentIntent);
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker("برای مشاهده کلیک کنید");
										mBuilder.setContentTitle("برای مشاهده کلیک کنید");
										mBuilder.setContentText(title);
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(2, mBuilder.build());

									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if (type.equals("link"))
								{
									try
									{
										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);
										// The task stack holds only this intent, so no parent
										// activities are added in front of it.
										i.setData(Uri.parse(content));

										TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
										stackBuilder.addNextIntent(i);
										mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE));
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker(title);
										mBuilder.setContentTitle(title);
										mBuilder.setContentText("برای مشاهده کلیک کنید");
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(3, mBuilder.build());
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if (type.equals("text"))
								{
									try
									{
										// The message id is saved first because the intent below
										// carries no extras. The id reaches the opened screen only
										// through this preference.
										prefs.setNotifContentId(getApplicationContext(), Integer.parseInt(id));

										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										Intent contentIntent = new Intent(getApplicationContext(), NotifContentActivity.class);

										TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
										// Adds the parent activities declared for
										// NotifContentActivity, so back navigation goes through
										// them instead of leaving the app.
										stackBuilder.addParentStack(NotifContentActivity.class);
										stackBuilder.addNextIntent(contentIntent);
										mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE));

										mBuilder.setAutoCancel(true);

										mBuilder.setTicker(title);
										mBuilder.setContentTitle(title);
										mBuilder.setContentText("برای مشاهده کلیک کنید");
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(4, mBuilder.build());
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if (type.equals("market"))
								{
									try
									{
										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										// Opens MarketActivity directly. content is not used by
										// this branch.
										Intent contentIntent = new Intent(getApplicationContext(), MarketActivity.class);

										mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_IMMUTABLE));
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker(title);
										mBuilder.setContentTitle(title);
										mBuilder.setContentText("برای مشاهده کلیک کنید");
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(5, mBuilder.build());
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}



								if (type.equals("air"))
								{
									try
									{
										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										// Like the market branch but opens AirActivity under its
										// own notification id.
										Intent contentIntent = new Intent(getApplicationContext(), AirActivity.class);

										mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_IMMUTABLE));
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker(title);
										mBuilder.setContentTitle(title);
										mBuilder.setContentText("برای مشاهده کلیک کنید");
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(13, mBuilder.build());
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if (type.equals("webviewv2"))
								{
									try
									{
										// content must be a JSON array. Entry 0 must have exactly
										// three keys and supplies its value key as the link. Each
										// later entry with exactly three keys becomes one typed
										// setting. For example, [{a:1, b:2, value:u}, {type:int,
										// name:k, value:5}] sets the link to u and saves one
										// setting.
										String v = null;

										if(content != null)
										{
											if (isJsonArray(prefs.cleanJson(content)))
											{
												// The first entry carries the link value, the others are typed settings
												JSONArray arr = new JSONArray(content);
												for (int j = 0; j < arr.length(); j++)
												{
													JSONObject sObj = arr.getJSONObject(j);
													if(j == 0)
													{
														if(sObj.length() == 3)
															v = sObj.getString("value");
													}
													else
													{
														// A fresh list per entry, holding that entry's
														// key/value pairs in key iteration order.
														// restart_service below builds the same three pairs,
														// type, name and value, by hand.
														ArrayList<CityEntry> setting = new ArrayList<>();
														Iterator<String> sKeys = sObj.keys();

														if(sObj.length() == 3)
														{
															while (sKeys.hasNext())
															{
																String key = sKeys.next();
																String value = sObj.getString(key);
																if (key != null && value != null)
																{
																	if (key.getClass().getName().equals("java.lang.String") && value.getClass().getName().equals("java.lang.String"))
																	{
																		CityEntry entry = new CityEntry();
																		entry.name = key;
																		entry.value = value;
																		setting.add(entry);
																	}
																}
															}
															// Called once per qualifying entry, so an array with
															// several entries writes several settings in order.
															prefs.saveTypedSetting(getApplicationContext(), setting);
														}
													}
												}
											}
										}

										// No notification is posted when entry 0 gave no value,
										// even though later entries have already been saved.
										if (v != null && !v.equals(""))
										{
											// The intent below carries no extras, so the URL
											// reaches LinkActivity only through this preference.
											prefs.setLinkUrl(getApplicationContext(), v);

											NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
											{
												notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
											}
											NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

											Intent contentIntent = new Intent(getApplicationContext(), LinkActivity.class);

											TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
											stackBuilder.addParentStack(LinkActivity.class);
											stackBuilder.addNextIntent(contentIntent);
											mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE));

											mBuilder.setAutoCancel(true);

											mBuilder.setTicker(title);
											mBuilder.setContentTitle(title);
											mBuilder.setContentText("برای مشاهده کلیک کنید");
											mBuilder.setSmallIcon(R.drawable.ic_launcher);

											notif.notify(6, mBuilder.build());
										}

									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if (type.equals("activity"))
								{

									try
									{
										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										// content must be a fully qualified class name.
										// Class.forName throws for any other text, and the catch
										// then leaves no notification posted.
										Intent contentIntent = new Intent(getApplicationContext(), Class.forName(content));

										mBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_IMMUTABLE));
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker(title);
										mBuilder.setContentTitle(title);
										mBuilder.setContentText("برای مشاهده کلیک کنید");
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(17, mBuilder.build());
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								if(type.equals("sys"))
								{
									try
									{
										// title selects which preference to overwrite and content
										// is the new value. For mainad and geocode, content is
										// parsed with parseInt, and a non-number throws into the
										// outer catch, so that preference keeps its old value.
										if(title.equals("mainad"))
										{
											prefs.setMainAd(getApplicationContext(), Integer.parseInt(content));
										}

										if(title.equals("geocode"))
										{
											prefs.setGeocode(getApplicationContext(), Integer.parseInt(content));
										}

										if(title.equals("airlink"))
										{
											prefs.setAirLink(getApplicationContext(), String.valueOf(content));
										}

										if(title.equals("maplink"))
										{
											prefs.setMapLink(getApplicationContext(), String.valueOf(content));
										}

										if(title.equals("notifserver"))
										{
											prefs.setNotifServer(getApplicationContext(), String.valueOf(content));
										}

										if(title.equals("updateserver"))
										{
											prefs.setUpdateServer(getApplicationContext(), String.valueOf(content));
										}

										if(title.equals("forceupdate"))
										{

										}

										if(title.equals("clickyabdisable"))
										{
											try
											{
												Integer.parseInt(content);
											}
											catch (Exception x)
											{
												x.printStackTrace();
											}
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								// Every key of every object is stored as an int setting. The first
								// value that is not an integer throws and stops the rest of the
								// array, but values already written stay. For example,
								// [{a:1},{b:x},{c:3}] stores a=1 and then stops, so c is never
								// written.
								if(type.equals("setting"))
								{
									if(content != null)
									{
										try
										{
											if (isJsonArray(prefs.cleanJson(content)) == true)
											{
												JSONArray arr = new JSONArray(content);
												for (int j = 0; j < arr.length(); j++)
												{
													JSONObject sObj = arr.getJSONObject(j);
													Iterator<String> sKeys = sObj.keys();
													while (sKeys.hasNext())
													{
														String key = sKeys.next();
														String value = sObj.getString(key);
														if (key != null && value != null)
														{
															prefs.setIntSetting(getApplicationContext(), key, Integer.parseInt(value));
														}
													}
												}
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								}

								// Same walk as the setting branch, but values are stored unchanged
								// as strings.
								if(type.equals("setting_string"))
								{
									if(content != null)
									{
										try
										{
											if (isJsonArray(prefs.cleanJson(content)) == true)
											{
												JSONArray arr = new JSONArray(content);
												for (int j = 0; j < arr.length(); j++)
												{
													JSONObject sObj = arr.getJSONObject(j);
													Iterator<String> sKeys = sObj.keys();
													while (sKeys.hasNext())
													{
														String key = sKeys.next();
														String value = sObj.getString(key);
														if (key != null && value != null)
														{
															prefs.setStringSetting(getApplicationContext(), key, value);
														}
													}
												}
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								}

								// Each object with exactly three keys becomes one typed setting.
								// Objects with any other key count are skipped, and the rest of
								// the array is still processed.
								if(type.equals("settingv2"))
								{
									if(content != null)
									{
										try
										{
											if (isJsonArray(prefs.cleanJson(content)) == true)
											{
												JSONArray arr = new JSONArray(content);
												for (int j = 0; j < arr.length(); j++)
												{
													JSONObject sObj = arr.getJSONObject(j);
													ArrayList<CityEntry> setting = new ArrayList<>();
													Iterator<String> sKeys = sObj.keys();
													if(sObj.length() == 3)
													{
														while (sKeys.hasNext())
														{
															String key = sKeys.next();
															String value = sObj.getString(key);
															if (key != null && value != null)
															{
																if (key.getClass().getName().equals("java.lang.String") && value.getClass().getName().equals("java.lang.String"))
																{
																	CityEntry entry = new CityEntry();
																	entry.name = key;
																	entry.value = value;
																	setting.add(entry);
																}
															}
														}
														prefs.saveTypedSetting(getApplicationContext(), setting);
													}
												}
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								}

								// content is a timer period in milliseconds, and only values above
								// 1800000 (30 minutes) are accepted. For example, 3600000 becomes
								// the new period, while 600000 is ignored.
								if(type.equals("restart_service"))
								{
									if(content != null)
									{
										try
										{
											if(!content.equals(""))
											{
												if(Integer.parseInt(content) > 1800000)
												{
													ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
													// Changes are made only if this service's class
													// appears among the running services. The body runs
													// once for each matching entry.
													for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
														if (apiService.class.getName().equals(service.service.getClassName())) {

															ArrayList<CityEntry> setting = new ArrayList<>();

															CityEntry typeEntry = new CityEntry();
															typeEntry.name = "type";
															typeEntry.value = "int";
															setting.add(typeEntry);

															CityEntry nameEntry = new CityEntry();
															nameEntry.name = "name";
															nameEntry.value = "v2_service_update_time";
															setting.add(nameEntry);

															CityEntry valueEntry = new CityEntry();
															valueEntry.name = "value";
															valueEntry.value = content;
															setting.add(valueEntry);

															// Saved under v2_service_update_time, the same name
															// onStartCommand passes to getIntSetting for the
															// timer period.
															prefs.saveTypedSetting(getApplicationContext(), setting);

															// The current Timer is stopped so the old period
															// stops firing. The service is then stopped and
															// started again, so onStartCommand runs and
															// schedules a new Timer with the stored period.
															scheduler.cancel();
															scheduler.purge();
															stopService(new Intent(apiService.this, apiService.class));
															startService(new Intent(apiService.this, apiService.class));
														}
													}
												}
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
									}
								}

								if(type.equals("ad1"))
								{
									try
									{
										// Like webviewv2, but content itself is stored as the
										// link, with no array parsing.
										prefs.setLinkUrl(getApplicationContext(), content);

										NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
										{
											notif.createNotificationChannel(new NotificationChannel("my_channel_02", "Havashenas Notification", NotificationManager.IMPORTANCE_HIGH));
										}
										NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "my_channel_02");

										Intent contentIntent = new Intent(getApplicationContext(), LinkActivity.class);

										TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

										stackBuilder.addParentStack(LinkActivity.class);
										stackBuilder.addNextIntent(contentIntent);
										mBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE));
										mBuilder.setAutoCancel(true);

										mBuilder.setTicker(title);
										mBuilder.setContentTitle(title);
										mBuilder.setContentText("برای مشاهده کلیک کنید");
										mBuilder.setSmallIcon(R.drawable.ic_launcher);

										notif.notify(7, mBuilder.build());
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}

						}
					}
				}
			}
		}

		// Cleared whether or not the message was used, so a later check's onPostExecute cannot
		// hand over an old response.
		pendingJson = null;
	}

	/**
	 * Parses and discards the result. It returns true only if org.json accepts the text as an
	 * array. A null or blank string throws JSONException and gives false.
	 */
	public boolean isJsonArray(String jsonString)
	{
		try
		{
			new JSONArray(jsonString);
			return true;
		} catch (JSONException ex) {
			return false;
		}
	}

	/**
	 * Follows Integer.parseInt: an optional sign and decimal digits within int range. null, empty
	 * text, decimals such as 1.5 and values above 2147483647 return false.
	 */
	public boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Same test as isJsonArray, but for a JSON object.
	 */
	public boolean isJsonObject(String jsonString) {
		try {
			new JSONObject(jsonString);
		} catch (JSONException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Cancels the Timer so its thread stops running the periodic task after the service is
	 * destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		scheduler.cancel();

	}

	/**
	 * Returning null means clients cannot bind to this service; it is only started.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on every start request, including restarts of a START_STICKY service, when intent can
	 * be null. The intent is not read here.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		initHandlers();

		// If there is no network at start, no Timer is scheduled until the next start request.
		if(prefs.isNetworkAvailable(getApplicationContext()))
		{
			// Created on the main thread, so the Timer's own thread can post each tick's work back
			// to it.
			Handler mainHandler = new Handler();

			// A repeated start replaces the periodic task instead of adding another
			scheduler.cancel();
			scheduler = new Timer();
			// First run after 10 seconds, then with a fixed delay of v2_service_update_time
			// milliseconds between runs. That stored period must be positive, because
			// Timer.schedule rejects a zero or negative period.
			scheduler.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// Builds a comma-separated list with no trailing comma. For
								// example, ids 3, 7 and 12 give 3,7,12, because the last index
								// skips the comma.
								String list = "";
								FavoriteStore favoriteStore = new FavoriteStore();
								pendingIds = favoriteStore.getFavoriteIds(getApplicationContext());

								int size = pendingIds.size();

								if(!pendingIds.isEmpty())
								{
									for (int i = 0; i < size; i++)
									{
										list+= pendingIds.get(i);
										if(i != size - 1)
										{
											list+=",";
										}
									}
									// Favorites are sent only when there is at least one, while
									// the update check below runs either way.
									ServerSync sync = new ServerSync();
									sync.syncFavorites(getApplicationContext(), list);
								}
								startUpdateCheck();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}, 1000 * 10, prefs.getIntSetting(getApplicationContext(), "v2_service_update_time"));
		}

		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand again with a null intent.
		return START_STICKY;
	}
}
