/*
 * Reuses the time-machine screen for the offline city by changing its mode, its city getter and
 * its handler slot.
 */
package com.app.weatherclock;

import android.os.Handler;

/**
 * Shows the offline city; the button picks it (mode 3). mHandler what 1 shows a new pick.
 */
public class OfflineActivity extends TimeMachineActivity {
    public static Handler mHandler;

    public OfflineActivity() {
        mode = 3;
    }

    @Override
    public String getCity() {
        return prefs.getOfflineCity(this);
    }

    @Override
    public void setHandler(Handler handler) {
        // Storing the handler here leaves TimeMachineActivity.mHandler untouched.
        mHandler = handler;
    }
}
