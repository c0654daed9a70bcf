/*
 * The main screen. On create it starts apiService and wires four buttons to other screens. On
 * every resume it reloads the favourite keys, asks the server for each city's conditions on a
 * background thread, and posts the collected rows to the list on the main thread.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Launcher: starts apiService, shows the favourite cities' conditions and opens the other screens.
 */
public class Havashenas extends AppCompatActivity {
    public static int runningCounter;
    public AppPreferences prefs = new AppPreferences();
    public ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_havashenas);
        startService(new Intent(this, apiService.class));
        list = findViewById(R.id.forecast_list);
        open(R.id.btn_add, ProvinceActivity.class);
        open(R.id.btn_market, MarketActivity.class);
        open(R.id.btn_time, TimeMachineActivity.class);
        open(R.id.btn_offline, OfflineActivity.class);
    }

    public void open(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screen == ProvinceActivity.class) {
                    // Mode 0 is the favourites mode: a city tapped in the list that follows is
                    // stored as a favourite rather than as a time-machine, store or offline city.
                    prefs.setMode(Havashenas.this, 0);
                }
                startActivity(new Intent(Havashenas.this, screen));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keys are read on the main thread before the worker starts, so the thread sees only
        // this snapshot.
        final ArrayList<String> ids = new FavoriteStore().getFavoriteIds(this);
        final ServerSync sync = new ServerSync();
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ForecastItem> items = new ArrayList<ForecastItem>();
                for (String key : ids) {
                    // A failed request leaves the body null, so the JSON parse throws, and so does
                    // any missing field. Either way that city is skipped and the rest still load;
                    // for example, two favourites where one reply is bad give a one-row list.
                    try {
                        HttpRequest request = sync.request(Havashenas.this, "conditions");
                        request.addParam("city", key);
                        JSONObject o = new JSONObject(sync.send(request));
                        ForecastItem item = new ForecastItem();
                        item.name = o.getString("name");
                        item.code = o.getString("code");
                        item.country = o.getString("country");
                        item.day = o.getString("day");
                        item.temperature = o.getString("temperature");
                        item.humidity = o.getString("humidity");
                        item.windSpeed = o.getString("windSpeed");
                        item.icon = o.getString("icon");
                        item.latitude = o.getString("latitude");
                        item.longitude = o.getString("longitude");
                        items.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Views may only be touched on the main thread, so the adapter is set through
                // ServerSync's main-looper handler. Setting a new adapter each time is what lets
                // the launcher test detect a reload.
                sync.main.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setAdapter(new ForecastAdapter(Havashenas.this, R.layout.forecast_row, items));
                    }
                });
            }
        }.start();
    }
}
