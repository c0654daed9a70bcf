/*
 * Looks up one stored notification by the id kept in settings and shows its title and content.
 */
package com.app.weatherclock;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the title and content of the stored notification named by getNotifContentId.
 */
public class NotifContentActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_content);
        CityEntry notif = new CityHelper().getNotif(this, new AppPreferences().getNotifContentId(this));
        // When no row has that id, getNotif returns null and the layout's default texts remain.
        if (notif != null) {
            ((TextView) findViewById(R.id.notif_title)).setText(notif.name);
            ((TextView) findViewById(R.id.notif_content)).setText(notif.value);
        }
    }
}
