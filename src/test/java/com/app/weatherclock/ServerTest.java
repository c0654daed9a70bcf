/*
 * Starts a local HTTP server per test that answers from a throwaway copy of a data file, and
 * points the app's update and notification URLs at it. Each test then drives one client of that
 * server: the apiService handlers, MarketActivity, or ServerSync. It checks the results through
 * the shadow NotificationManager, CityHelper and AppPreferences storage, and the messages that rec
 * collects. Replies come back through the main looper, so every wait goes through until, which
 * idles that looper between checks. The static handler fields and the service's timer are shared
 * state, so setUp and tearDown reset them.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * What talks to the stub server: the service's notification poll and its message types,
 * the store's product list, and the subscription sync with its failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Context ctx;
    Path data;
    HttpServer server;
    apiService service;
    CityHelper db = new CityHelper();
    AppPreferences prefs = new AppPreferences();
    List<Message> got = new ArrayList<>();
    /**
     * Stands in for the store screen's handler in the sync tests. Each message is copied with
     * Message.obtain(m) because the looper recycles the original after handleMessage returns,
     * which would clear fields such as what before the test reads them.
     */
    Handler rec = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            got.add(Message.obtain(m));
        }
    };

    @Before
    public void setUp() throws Exception {
        // These handler fields are static, so a handler left by an earlier test, such as rec,
        // would otherwise still receive this test's messages.
        MarketActivity.mHandler = null;
        MarketActivity.marketHandler = null;
        ctx = RuntimeEnvironment.getApplication();
        data = tmp.getRoot().toPath().resolve("data.txt");
        // Copying into the temporary folder means the server's writes, such as the sub line
        // checked in subscriptionSyncs, never change the source file, and each test starts from
        // the same content.
        Files.copy(Paths.get("stubs/server/data.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the OS pick a free port, so the real port is read back from the bound
        // address on the next line.
        server = StubServer.start(0, data);
        int port = server.getAddress().getPort();
        // The update server is the server's root with a trailing slash, and the notification
        // server is its /notif path.
        prefs.setUpdateServer(ctx, "http://localhost:" + port + "/");
        prefs.setNotifServer(ctx, "http://localhost:" + port + "/notif");
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // Cancelling the service's timer stops its periodic task from running on into the next
        // test.
        if (service != null) service.scheduler.cancel();
    }

    /**
     * Runs at most 100 rounds of idling the main looper and sleeping 50 ms, about 5 seconds in
     * all. The final assert makes a timeout fail, instead of returning silently.
     */
    void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    List<Notification> posted() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    void startService() {
        service = Robolectric.buildService(apiService.class).create().startCommand(0, 1).get();
    }

    void message(String json) {
        // Sends the JSON as the message's obj with what 0, then idles the looper so the handler
        // has run before the caller's assertions.
        apiService.messageHandler.sendMessage(Message.obtain(apiService.messageHandler, 0, json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The service's poll stores and posts the next notification; the next poll the one after.
    @Test
    public void servicePollsNextNotification() throws Exception {
        startService();
        // An empty message with what 1 makes the service poll the notification server once.
        apiService.checkHandler.sendEmptyMessage(1);
        until(() -> posted().size() == 1);
        assertTrue(db.hasNotif(ctx, "1"));
        assertEquals("به ما امتیاز دهید", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        apiService.checkHandler.sendEmptyMessage(1);
        until(() -> posted().size() == 2);
        // After two polls the last stored id is 2, which shows the second poll asked for the id
        // after the stored 1.
        assertEquals(2, db.getLastNotifId(ctx));
    }

    // The service's rules: text/setting/settingv2 branches, the version range, an already-stored id.
    @Test
    public void messageTypesAndGuards() throws Exception {
        startService();
        // This is the shared tail of each message, with a version range of 0..9 that the app's
        // versionCode 1 falls inside.
        String v = ",\"minver\":\"0\",\"maxver\":\"9\"}";
        message("{\"id\":\"100\",\"type\":\"text\",\"title\":\"T\",\"content\":\"C\"" + v);
        assertEquals(1, posted().size());
        assertEquals(100, prefs.getNotifContentId(ctx));
        // The last saved intent of the content PendingIntent is the activity that a tap on the
        // notification opens.
        android.content.Intent[] in = shadowOf(posted().get(0).contentIntent).getSavedIntents();
        assertEquals(NotifContentActivity.class.getName(), in[in.length - 1].getComponent().getClassName());

        // For the setting type, content is a JSON array of key/value objects sent as an escaped
        // string, and "7" is stored as the int 7.
        message("{\"id\":\"101\",\"type\":\"setting\",\"title\":\"s\",\"content\":\"[{\\\"k1\\\":\\\"7\\\"}]\"" + v);
        assertEquals(7, prefs.getIntValue(ctx, "k1"));
        message("{\"id\":\"102\",\"type\":\"settingv2\",\"title\":\"s\",\"content\":"
                + "\"[{\\\"type\\\":\\\"string\\\",\\\"name\\\":\\\"s1\\\",\\\"value\\\":\\\"x\\\"}]\"" + v);
        assertEquals("x", prefs.getStringValue(ctx, "s1"));

        // versionCode 1 is outside 2..9: stored, nothing posted, no setting
        message("{\"id\":\"103\",\"type\":\"text\",\"title\":\"T\",\"content\":\"C\",\"minver\":\"2\",\"maxver\":\"9\"}");
        assertTrue(db.hasNotif(ctx, "103"));
        assertEquals(1, posted().size());
        // The content id is still 100, so the out-of-range text message did not replace the one
        // last shown.
        assertEquals(100, prefs.getNotifContentId(ctx));

        // a version or id that is no integer: the first is stored but not shown, the second not stored
        message("{\"id\":\"104\",\"type\":\"text\",\"title\":\"T\",\"content\":\"C\",\"minver\":\"x\",\"maxver\":\"9\"}");
        assertTrue(db.hasNotif(ctx, "104"));
        message("{\"id\":\"x\",\"type\":\"text\",\"title\":\"T\",\"content\":\"C\"" + v);
        assertFalse(db.hasNotif(ctx, "x"));
        assertEquals(1, posted().size());

        // an id already stored does nothing
        message("{\"id\":\"101\",\"type\":\"setting\",\"title\":\"s\",\"content\":\"[{\\\"k1\\\":\\\"9\\\"}]\"" + v);
        assertEquals(7, prefs.getIntValue(ctx, "k1"));
    }

    // A stopped service cancels its timer, so its periodic task ends with it
    @Test
    public void serviceStopCancelsTimer() {
        // The service is destroyed before get. java.util.Timer throws IllegalStateException when a
        // cancelled timer is asked to schedule, so the throw proves the service's destroy
        // cancelled it.
        service = Robolectric.buildService(apiService.class).create().startCommand(0, 1).destroy().get();
        assertThrows(IllegalStateException.class, () -> service.scheduler.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    // The store lists the server's products, one row per sku in the data file's order.
    @Test
    public void storeListsServerProducts() throws Exception {
        MarketActivity a = Robolectric.buildActivity(MarketActivity.class).setup().get();
        ListView list = a.findViewById(R.id.market_list);
        List<String> skus = new ArrayList<>();
        // The expected skus are the second tab-separated field of each product line, in file
        // order.
        for (String l : Files.readAllLines(data)) if (l.startsWith("product\t")) skus.add(l.split("\t")[1]);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == skus.size());
        // Each row view carries its sku as its tag, so row order must match file order.
        for (int i = 0; i < skus.size(); i++) assertEquals(skus.get(i), list.getAdapter().getView(i, null, list).getTag());
        until(() -> a.loadinglayout.getVisibility() == View.INVISIBLE);
    }

    // A saved subscription reaches the server, is marked synced, and the store hears what 2.
    @Test
    public void subscriptionSyncs() throws Exception {
        MarketActivity.mHandler = rec;
        long now = System.currentTimeMillis();
        // The time is passed as a decimal string. The two trailing empty fields appear at the end
        // of the expected line at 188 as two tabs before the newline.
        db.saveSubscription(ctx, "a@b.c", "0912", "smsdaily", "o1", "com.app.weatherclock", "" + now, "tehran", "", "");
        new ServerSync().syncServer(ctx, 0);
        until(() -> !got.isEmpty());
        assertEquals(2, got.get(0).what);
        assertFalse(db.hasPendingSync(ctx));
        String file = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        assertTrue(file.contains("\nsub\ta@b.c\t0912\tsmsdaily\to1\tcom.app.weatherclock\t" + now + "\ttehran\t\t\n"));
    }

    // Store error path: no server -> what 4 and the subscription stays pending; the product load gives what 3.
    @Test
    public void serverDownReportsFailure() throws Exception {
        // Setting server to null keeps tearDown from stopping the server a second time.
        server.stop(0);
        server = null;
        MarketActivity.mHandler = rec;
        db.saveSubscription(ctx, "a@b.c", "", "sysad", "o1", "com.app.weatherclock", "1", "", "", "");
        new ServerSync().syncServer(ctx, 0);
        until(() -> !got.isEmpty());
        assertEquals(4, got.get(0).what);
        assertTrue(db.hasPendingSync(ctx));
        // Clearing the list makes the next wait see only the reply to the purchase load, and not
        // the failure already checked.
        got.clear();
        new ServerSync().syncPurchases(ctx, "a@b.c");
        until(() -> !got.isEmpty());
        assertEquals(3, got.get(0).what);
    }
}
