/*
 * Opens one full-screen WebView on the address from getUrl, which subclasses override to show a
 * different stored link.
 */
package com.app.weatherclock;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A WebView on getUrl(): the stored link here, the air link in AirActivity.
 */
public class LinkActivity extends AppCompatActivity {
    public AppPreferences prefs = new AppPreferences();

    public String getUrl() {
        return prefs.getLinkUrl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webview = findViewById(R.id.webview);
        // Without a WebViewClient, clicked links would be handed to an external browser instead of
        // loading in this view.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getUrl());
    }
}
