/*
 * Robolectric tests that drive the screens end to end. They cover the city pickers in their
 * different modes, the launcher's forecast rows, and store purchases against a stub HTTP server
 * whose data file records what the app sends. Shared helpers open started activities, tap list
 * rows, and poll the main looper until background threads finish. Static handlers and billing
 * state outlive a single test, so they are reset before and after each one.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import billing.BillingHelper;
import billing.Purchase;
import server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Context ctx;
    AppPreferences prefs = new AppPreferences();
    CityHelper db = new CityHelper();
    HttpServer server;
    /**
     * The temporary copy of the stub data, which file() reads back to see what the app sent.
     */
    Path data;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Otherwise, static handlers left by an earlier test's activities would receive this
        // test's messages.
        MarketActivity.mHandler = null;
        MarketActivity.marketHandler = null;
        CityActivity.handler = null;
        ProvinceActivity.mHandler = null;
        TimeMachineActivity.mHandler = null;
        OfflineActivity.mHandler = null;
    }

    @After
    public void tearDown() {
        // The server is stopped and BillingHelper's static purchase state is cleared, so a paid
        // purchase or owned item cannot leak into the next test.
        if (server != null) server.stop(0);
        BillingHelper.paidPurchase = null;
        BillingHelper.owned.clear();
    }

    void serve() throws Exception {
        data = tmp.newFile().toPath();
        // A temporary copy keeps the checked-in stub data unchanged while the server writes to it.
        Files.copy(Paths.get("stubs/server/data.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port, which is read back below.
        server = StubServer.start(0, data);
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        // The trailing slash matters because ServerSync appends paths such as products directly to
        // the base.
        prefs.setUpdateServer(ctx, base);
        prefs.setNotifServer(ctx, base + "notif");
    }

    String file() {
        try {
            return new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    void await(BooleanSupplier c) throws Exception {
        // Polls for up to 100 rounds of 50 ms, about five seconds. Each round runs main-looper
        // tasks posted by background threads, and the final assert reports a timeout as a failure.
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    /** Builds the activity that `from` started, checking it is of class c. */
    <T extends Activity> T open(Activity from, Class<T> c) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // activity.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // setup runs create, start and resume on an activity built from the same intent, so its
        // extras arrive.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Taps city row pos and lets its slide animation end. */
    View tap(Activity a, int pos) {
        View row = ((ListView) a.findViewById(R.id.city_list)).getChildAt(pos);
        row.performClick();
        // Advancing the paused main looper by one second completes the row's animation and any
        // delayed work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row;
    }

    void pickProvince(Activity a, int pos) {
        ListView l = a.findViewById(R.id.province_list);
        // performItemClick calls the list's item click listener with this position, as a real tap
        // would.
        l.performItemClick(l.getChildAt(pos), pos, pos);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String message(Dialog d) {
        // android.R.id.message is the text view that holds an AlertDialog's message.
        return text(d.getWindow().getDecorView(), android.R.id.message);
    }

    // City list, mode 0: a tapped city becomes a favourite once (pin coloured, toast, taps back on); offline nothing is stored
    @Test
    public void cityListAddsFavourite() {
        CityActivity a = Robolectric.buildActivity(CityActivity.class,
                new Intent(ctx, CityActivity.class).putExtra("province", 1)).setup().get();
        // Province 1's first city is Isfahan, whose key is isfahan.
        View row = tap(a, 0);
        assertEquals("اصفهان", text(row, R.id.row));
        assertTrue(db.hasCity(ctx, "isfahan"));
        assertEquals(R.drawable.pin_color,
                shadowOf(((ImageView) row.findViewById(R.id.pin)).getDrawable()).getCreatedFromResId());
        assertEquals("به شهرهای منتخب افزوده شد", ShadowToast.getTextOfLatestToast());
        CityListAdapter adapter = (CityListAdapter) ((ListView) a.findViewById(R.id.city_list)).getAdapter();
        assertTrue(adapter.enableClicks);

        // A second tap on the same city must not store it twice, so the list stays one key long.
        tap(a, 0);
        assertEquals("این شهر قبلا افزوده شده است", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("isfahan"), new FavoriteStore().getFavoriteIds(ctx));
        assertTrue(adapter.enableClicks);

        // A null active network makes AppPreferences.isOnline return false.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(a, 1);
        assertEquals("اتصال اینترنتی یافت نشد", ShadowToast.getTextOfLatestToast());
        assertFalse(db.hasCity(ctx, "kashan"));
        assertTrue(adapter.enableClicks);
    }

    // City list, modes 1 and 3: the time-machine / offline screen's pick is stored and shown, the pickers close
    @Test
    public void timeMachineAndOfflinePick() {
        // Runs mode 1 (time machine) and then mode 3 (offline); each uses province index mode - 1,
        // so 0 and then 2.
        for (int mode = 1; mode <= 3; mode += 2) {
            Class<? extends TimeMachineActivity> screen = mode == 1 ? TimeMachineActivity.class : OfflineActivity.class;
            TimeMachineActivity t = Robolectric.buildActivity(screen).setup().get();
            assertEquals("شهری انتخاب نشده", t.city.getText().toString());
            t.findViewById(R.id.pick).performClick();
            assertEquals(mode, prefs.getMode(ctx));
            ProvinceActivity p = open(t, ProvinceActivity.class);
            pickProvince(p, mode - 1);
            CityActivity c = open(p, CityActivity.class);
            tap(c, 0);
            String key = mode == 1 ? "tehran" : "shiraz";
            assertEquals(key, mode == 1 ? prefs.getTimeMachineCity(ctx) : prefs.getOfflineCity(ctx));
            assertEquals(db.getLabel(ctx, key), t.city.getText().toString());
            assertTrue(p.isFinishing() && c.isFinishing());
            assertFalse(t.isFinishing());
            // The pick resets the mode to 0 afterwards.
            assertEquals(0, prefs.getMode(ctx));
        }
        assertEquals("tehran", prefs.getTimeMachineCity(ctx));
        // Picks made in these modes never add favourites.
        assertFalse(db.hasCity(ctx, "tehran"));
    }

    // The launcher starts apiService and shows one converted row per favourite; map tap
    @Test
    public void launcherForecastRows() throws Exception {
        serve();
        new FavoriteStore().save(ctx, "tehran", 1);
        new FavoriteStore().save(ctx, "isfahan", 1);
        // setup runs onCreate, so the start of apiService is recorded before any assertion.
        ActivityController<Havashenas> h = Robolectric.buildActivity(Havashenas.class).setup();
        final ListView l = h.get().list;
        assertEquals(apiService.class.getName(),
                shadowOf(h.get()).getNextStartedService().getComponent().getClassName());
        // The rows come from a background thread, so the test waits for the adapter to be set.
        await(() -> l.getAdapter() != null);
        assertEquals(2, l.getAdapter().getCount());
        // Each expected string is the name, the temperature with its unit, the wind with its unit
        // and the humidity, joined by spaces as the loop below builds them.
        String[] want = {"تهران 21C 13 KM 32%", "اصفهان 19C 15 KM 25%", "تهران 71F 8 MPH 32%", "اصفهان 66F 9 MPH 25%"};
        for (int i = 0; i < 4; i++) {
            // From the third check on, both unit settings are 0, so the same two rows render in °F
            // and mph; i % 2 selects the row.
            if (i == 2) {
                prefs.setIntSetting(ctx, "temperature_unit", 0);
                prefs.setIntSetting(ctx, "speed_unit", 0);
            }
            View r = l.getAdapter().getView(i % 2, null, l);
            assertEquals(want[i], text(r, R.id.name) + " " + text(r, R.id.temperature) + text(r, R.id.temperatureUnit)
                    + " " + text(r, R.id.windSpeed) + text(r, R.id.windUnit) + " " + text(r, R.id.humidity));
        }

        // Without a maps app installed, the tap only shows a dialog and starts nothing.
        l.getAdapter().getView(0, null, l).findViewById(R.id.temp).performClick();
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("گوگل مپ"));
        assertEquals(null, shadowOf(h.get()).getNextStartedActivity());

        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(ctx.getPackageManager()).installPackage(maps);
        final Object old = l.getAdapter();
        // Pausing and resuming triggers onResume's reload, and waiting for a different adapter
        // instance confirms that the reload finished.
        h.pause().resume();
        await(() -> l.getAdapter() != old);
        l.getAdapter().getView(0, null, l).findViewById(R.id.temp).performClick();
        Intent geo = shadowOf(h.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo intent starts with the first row's coordinates from the stub data.
        assertTrue(geo.getDataString().startsWith("geo:35.69,51.39?q="));
    }

    // The province list shows the provinces resource; a tap opens CityActivity for that index
    @Test
    public void provinceList() {
        ProvinceActivity p = Robolectric.buildActivity(ProvinceActivity.class).setup().get();
        ListView l = p.findViewById(R.id.province_list);
        String[] names = ctx.getResources().getStringArray(R.array.provinces);
        assertEquals(names.length, l.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(l.getAdapter().getView(i, null, l), R.id.text));
        }
        pickProvince(p, 1);
        // The tapped index is passed unchanged as the province extra.
        assertEquals(1, shadowOf(p).getNextStartedActivity().getIntExtra("province", -1));
    }

    /** Starts the store against the stub server and waits until its rows take taps. */
    MarketActivity market() throws Exception {
        serve();
        final MarketActivity m = Robolectric.buildActivity(MarketActivity.class).setup().get();
        await(() -> m.click);
        return m;
    }

    void tapSku(MarketActivity m, String sku) {
        ListView l = m.market_list;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            View v = l.getAdapter().getView(i, null, l);
            // Rows are found by the sku tag that ProductAdapter sets, not by position, so the
            // order of products in the stub data doesn't matter.
            if (sku.equals(v.getTag())) {
                l.performItemClick(v, i, i);
                return;
            }
        }
        // A missing sku fails the test with the sku's name.
        throw new AssertionError(sku);
    }

    // Store: a sys sku is saved only when paid; a paid one is synced to the server and "sysad" hides the ads
    @Test
    public void storeSysPurchase() throws Exception {
        prefs.setEmail(ctx, "a@b.c");
        MarketActivity m = market();
        tapSku(m, "sysad");
        // No paid purchase is set yet, so the tap ends in the purchase error dialog and nothing is
        // queued.
        assertEquals("خطا: خرید با مشکل مواجه شد", message(ShadowDialog.getLatestDialog()));
        assertFalse(db.hasPendingSync(ctx));
        assertEquals(View.VISIBLE, m.l_ad.getVisibility());

        BillingHelper.paidPurchase = new Purchase("sysad", "o1", ctx.getPackageName(), 1700000000000L, "");
        tapSku(m, "sysad");
        assertEquals(View.GONE, m.l_ad.getVisibility());
        // The subscription is queued at once and counts as synced only after the upload completes.
        assertTrue(db.hasPendingSync(ctx));
        await(() -> !db.hasPendingSync(ctx));
        // The stub records a tab-separated sub line; the empty field after the e-mail is the unset
        // phone.
        assertTrue(file()
                .contains("sub\ta@b.c\t\tsysad\to1\t" + ctx.getPackageName() + "\t1700000000000\t"));
    }

    // Store: an sms sku first picks the city (mode 2), then is bought for it and synced; the server then
    // names it expired (bought long ago), the store consumes it, and the reload, naming it again, takes taps
    @Test
    public void storeSmsPurchaseForCity() throws Exception {
        prefs.setEmail(ctx, "a@b.c");
        MarketActivity m = market();
        BillingHelper.paidPurchase = new Purchase("smsdaily", "o2", ctx.getPackageName(), 1000L, "");
        tapSku(m, "smsdaily");
        // The sms sku needs a city first, so the store saves mode 2 and opens NatCityActivity.
        assertEquals(2, prefs.getMode(ctx));
        NatCityActivity n = open(m, NatCityActivity.class);
        pickProvince(n, 2);
        CityActivity c = open(n, CityActivity.class);
        // Province 2, row 1 is marvdasht, which mode 2 stores as the store city.
        tap(c, 1);
        assertEquals("marvdasht", prefs.getCityId(ctx));
        assertTrue(n.isFinishing() && c.isFinishing());
        assertEquals(0, prefs.getMode(ctx));
        // Waits until the purchase has been consumed and the server line carrying the city
        // marvdasht has been written.
        await(() -> BillingHelper.owned.isEmpty() && file().contains(
                "sub\ta@b.c\t\tsmsdaily\to2\t" + ctx.getPackageName() + "\t1000\tmarvdasht\t"));
        assertFalse(db.hasPendingSync(ctx));
        await(() -> m.click && m.loadinglayout.getVisibility() == View.INVISIBLE);
    }

    // Store, mode 2 with no province screen open (its handler unset): the pick is still stored, the picker closes
    @Test
    public void storeCityPickWithoutProvinceScreen() {
        prefs.setMode(ctx, 2);
        CityActivity c = Robolectric.buildActivity(CityActivity.class,
                new Intent(ctx, CityActivity.class).putExtra("province", 1)).setup().get();
        tap(c, 0);
        assertEquals("isfahan", prefs.getCityId(ctx));
        assertTrue(c.isFinishing());
    }

    // Store: without an e-mail a tap opens the register dialog -> RegisterActivity, which refuses an empty e-mail
    @Test
    public void storeRegister() throws Exception {
        MarketActivity m = market();
        tapSku(m, "sysshare");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's follow-up work run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        RegisterActivity r = open(m, RegisterActivity.class);
        r.findViewById(R.id.register).performClick();
        assertEquals("لطفا ایمیل خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        // An empty e-mail keeps the screen open and stores nothing.
        assertFalse(r.isFinishing());
        assertEquals("", prefs.getEmail(ctx));

        ((EditText) r.findViewById(R.id.email)).setText(" x@y.z ");
        ((EditText) r.findViewById(R.id.phone)).setText("0912");
        r.findViewById(R.id.register).performClick();
        // Surrounding spaces are trimmed before the e-mail is stored.
        assertEquals("x@y.z", prefs.getEmail(ctx));
        assertEquals("0912", prefs.getPhone(ctx));
        assertTrue(r.isFinishing());
    }
}
