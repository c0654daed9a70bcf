/*
 * Lists the cities of one province from a string-array resource chosen by the province index. It
 * gives the row adapter a static handler through which the adapter reports results back to this
 * screen.
 */
package com.app.weatherclock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The cities of the province given as extra "province". handler: 2 added, 5 already stored, 6 finish.
 */
public class CityActivity extends AppCompatActivity {
    /**
     * The field is static and replaced on every onCreate, so messages reach the most recently
     * created city list.
     */
    public static Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        Toast.makeText(CityActivity.this, "به شهرهای منتخب افزوده شد", Toast.LENGTH_SHORT).show();
                        // Also sends what 1 to the adapter's own handler after a city is added.
                        CityListAdapter.handler.sendEmptyMessage(1);
                        break;
                    case 5:
                        Toast.makeText(CityActivity.this, "این شهر قبلا افزوده شده است", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        finish();
                        break;
                }
            }
        };
        // Province index 1 looks up cities_1. When no such array exists, id is 0 and
        // getStringArray throws Resources.NotFoundException.
        int id = getResources().getIdentifier("cities_" + getIntent().getIntExtra("province", 0), "array", getPackageName());
        ListView list = findViewById(R.id.city_list);
        list.setAdapter(new CityListAdapter(this, R.layout.city_row,
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(id)))));
    }
}
