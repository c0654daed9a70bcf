/*
 * Shows the chosen city's label, and saves this screen's mode before starting the province picker
 * so the city list knows where to store the pick. Subclasses change only mode, getCity and
 * setHandler, so one onCreate serves both screens.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the time machine's city; the button picks it (mode 1). mHandler what 1 shows a new pick.
 * OfflineActivity is the same screen for the offline city (mode 3).
 */
public class TimeMachineActivity extends AppCompatActivity {
    public static Handler mHandler;
    public AppPreferences prefs = new AppPreferences();
    public TextView city;
    /**
     * The mode is set before onCreate runs, so a subclass constructor can override it.
     */
    public int mode = 1;

    public String getCity() {
        return prefs.getTimeMachineCity(this);
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_city);
        city = findViewById(R.id.city);
        // The handler goes through setHandler so that each subclass keeps its own static handler
        // slot.
        setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    showCity();
                }
            }
        });
        showCity();
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.setMode(TimeMachineActivity.this, mode);
                startActivity(new Intent(TimeMachineActivity.this, ProvinceActivity.class));
            }
        });
    }

    public void showCity() {
        String key = getCity();
        // An empty or null key shows the placeholder, and a key with no label resource shows the
        // key itself.
        city.setText(TextUtils.isEmpty(key) ? "شهری انتخاب نشده" : new CityHelper().getLabel(this, key));
    }
}
