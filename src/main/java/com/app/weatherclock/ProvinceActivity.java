/*
 * Shows the provinces string array. Tapping row n opens CityActivity with extra province n, which
 * selects the cities_n array.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * City picker, first step: the provinces. A tap opens CityActivity; mHandler what 2 closes this screen.
 */
public class ProvinceActivity extends AppCompatActivity {
    /**
     * This static field is shared with NatCityActivity, which inherits onCreate, so whichever
     * picker was created last receives the close message.
     */
    public static Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        // Handler() binds to the looper of the thread running onCreate, which is the main thread,
        // so senders on other screens reach it there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    finish();
                }
            }
        };
        ListView list = findViewById(R.id.province_list);
        list.setAdapter(new TextListAdapter(this, R.layout.text_row, R.layout.text_row,
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.provinces)))));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list position is passed unchanged, so the order of the provinces must match
                // the numbering of the cities_ arrays.
                startActivity(new Intent(ProvinceActivity.this, CityActivity.class).putExtra("province", position));
            }
        });
    }
}
