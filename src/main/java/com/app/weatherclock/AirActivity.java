/*
 * Reuses LinkActivity's WebView screen and changes only the address it loads.
 */
package com.app.weatherclock;

/**
 * A WebView on the stored air link.
 */
public class AirActivity extends LinkActivity {

    @Override
    public String getUrl() {
        return prefs.getAirLink(this);
    }
}
