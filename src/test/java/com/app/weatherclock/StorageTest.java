/*
 * Checks the app's local storage and helpers against a Robolectric application context, with no
 * server involved. These cover typed and default settings, favourites and city labels, stored
 * notifications, JSON reading and cleaning, unit conversion, and two Play-services factory
 * methods. Each test works on fresh helper instances, and the assertions show what each call
 * returns on a missing key or input.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules of the app's own storage and helper classes.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    Context ctx = RuntimeEnvironment.getApplication();
    AppPreferences prefs = new AppPreferences();

    /**
     * Builds one name/value pair. saveTypedSetting takes a list of these with the names type, name
     * and value.
     */
    static CityEntry e(String name, String value) {
        CityEntry c = new CityEntry();
        c.name = name;
        c.value = value;
        return c;
    }

    // Store: the pending type 2 set before the city pick is the mode the city list reads,
    // and the picked store city is read back for the purchase.
    @Test
    public void pendingTypeIsModeAndMarketCity() {
        // The pending type and the mode read the same value, so 2 set here comes back from
        // getMode.
        prefs.setPendingType(ctx, 2);
        assertEquals(2, prefs.getMode(ctx));
        prefs.setMarketCity(ctx, "shiraz");
        assertEquals("shiraz", prefs.getCityId(ctx));
    }

    // Service: typed settings from a notification, resource defaults and the servers it reads.
    @Test
    public void typedSettingsAndDefaults() {
        prefs.saveTypedSetting(ctx, new ArrayList<CityEntry>(Arrays.asList(
                e("type", "int"), e("name", "v2_hava_ad_3"), e("value", "7"))));
        assertEquals(7, prefs.getIntValue(ctx, "v2_hava_ad_3"));
        // The same three pairs in a different order still store the value, so saveTypedSetting
        // finds them by name rather than by position.
        prefs.saveTypedSetting(ctx, new ArrayList<CityEntry>(Arrays.asList(
                e("value", "https://example.com/p"), e("name", "link"), e("type", "string"))));
        assertEquals("https://example.com/p", prefs.getStringValue(ctx, "link"));
        prefs.setIntSetting(ctx, "sms_off", 3);
        assertEquals(3, prefs.getIntValue(ctx, "sms_off"));

        // Keys never set fall back to defaults: a fixed number for this key, 0 and "" for unknown
        // keys, and 1 for both unit choices.
        assertEquals(1800000, prefs.getIntValue(ctx, "v2_service_update_time"));
        assertTrue(prefs.getStringSetting(ctx, "notif_server_url").startsWith("http://localhost:"));
        assertEquals(0, prefs.getIntValue(ctx, "no_such_key"));
        assertEquals("", prefs.getStringValue(ctx, "no_such_key"));
        assertEquals(1, prefs.getTemperatureUnit(ctx));
        assertEquals(1, prefs.getSpeedUnit(ctx));

        prefs.setNotifServer(ctx, "http://localhost:1/notif");
        prefs.setUpdateServer(ctx, "http://localhost:1/");
        assertEquals("http://localhost:1/notif", prefs.getStringSetting(ctx, "notif_server_url"));
        assertEquals("http://localhost:1/", prefs.getStringSetting(ctx, "update_server_url"));
    }

    // City list (mode 0) and forecast rows: saved favourites are found, others not; labels.
    @Test
    public void favoritesAndLabels() {
        CityHelper helper = new CityHelper();
        assertFalse(helper.hasCity(ctx, "tehran"));
        new FavoriteStore().save(ctx, "tehran", 1);
        new FavoriteStore().save(ctx, "kashan", 1);
        assertTrue(helper.hasCity(ctx, "tehran"));
        assertFalse(helper.hasCity(ctx, "rey"));
        // Favourites come back in the order they were saved.
        assertEquals(Arrays.asList("tehran", "kashan"), new FavoriteStore().getFavoriteIds(ctx));
        assertEquals(ctx.getString(R.string.city_shiraz), helper.getLabel(ctx, "shiraz"));
        // A key with no label string comes back as the key itself.
        assertEquals("nowhere", helper.getLabel(ctx, "nowhere"));
    }

    // Service: the last notification id asked for, known ids, and the stored title/content.
    @Test
    public void notifications() {
        CityHelper helper = new CityHelper();
        // With no stored notifications the last id is 0, so a poll asks for the first one.
        assertEquals(0, helper.getLastNotifId(ctx));
        helper.insertNotif(ctx, 12, "simple", "t12", "c12");
        helper.insertNotif(ctx, 5, "simple", "t5", "c5");
        // The last id is the highest one stored, not the last inserted: 12 was saved before 5 and
        // still wins.
        assertEquals(12, helper.getLastNotifId(ctx));
        assertTrue(helper.hasNotif(ctx, "5"));
        assertFalse(helper.hasNotif(ctx, "6"));
        CityEntry n = helper.getNotif(ctx, 5);
        assertEquals("t5", n.name);
        assertEquals("c5", n.value);
        assertNull(helper.getNotif(ctx, 6));
    }

    // Service and store: reading the server's JSON; cleanJson makes wrapped text parse.
    @Test
    public void jsonReading() throws Exception {
        NotifParser p = new NotifParser();
        String notif = "{\"id\":\"3\",\"title\":\"x\"}";
        assertEquals("3", p.getValue(ctx, notif, "id"));
        // A missing key and text that is not JSON both give null rather than throwing.
        assertNull(p.getValue(ctx, notif, "content"));
        assertNull(p.getValue(ctx, "not json", "id"));
        String store = "{\"0\":[\"sms_1\",\"t\",\"d\",\"1000\",\"30\",\"\",\"\"],"
                + "\"1\":[\"sys_1\",\"t\",\"d\",\"2000\",\"7\",\"\",\"\"],\"expired\":[\"sys_1\"]}";
        // The count is of top-level keys: "0", "1" and "expired" make 3.
        assertEquals(3, p.countItems(ctx, store));
        assertEquals(Arrays.asList("sms_1", "t", "d", "1000", "30", "", ""), p.getItems(ctx, store, "0"));
        assertEquals(Arrays.asList("sys_1"), p.getItems(ctx, store, "expired"));
        // A key that is absent gives an empty list, not null.
        assertTrue(p.getItems(ctx, store, "9").isEmpty());

        // The text parses after cleaning, so the leading BOM and text line and the trailing HTML
        // comment are dropped while the object is kept.
        String clean = prefs.cleanJson("\uFEFF ok\n" + notif + " \n<!-- x -->");
        assertEquals("3", new JSONObject(clean).getString("id"));
        assertEquals("[1]", prefs.cleanJson(" [1] \r\n"));
    }

    // Forecast rows: °C and m/s from the server, rounded, in the chosen units.
    @Test
    public void unitConversion() {
        UnitConverter u = new UnitConverter();
        // 23.6 rounds to 24. 37.5 °C is 99.5 °F, which rounds to 100, and -40 is the same in both
        // scales.
        assertEquals(24, u.toCelsius("23.6", ctx));
        assertEquals(100, u.toFahrenheit("37.5", ctx));
        assertEquals(-40, u.toFahrenheit("-40", ctx));
        // 5.5 m/s times 3.6 is 19.8 km/h, which rounds to 20. 7 m/s is about 15.66 mph, which
        // rounds to 16.
        assertEquals(20, u.toKilometers("5.5"));
        assertEquals(16, u.toMph("7"));
    }

    // The Play-services entry points hand out their default instances.
    @Test
    public void playServicesDefaults() {
        // Each factory call must return an instance of the app's class named in the assertion.
        assertTrue(com.google.android.gms.internal.cloudmessaging.zze.zza() instanceof messaging.PurchaseSyncTask);
        assertTrue(com.google.android.gms.internal.stats.zzh.zza() instanceof stats.DefaultStatsInstance);
    }
}
