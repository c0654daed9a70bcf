// Stand-in for the Adivery ad SDK's banner view: it never has an ad.
package com.adivery.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdiveryBannerAdView extends View {
    public AdiveryAdListener listener;

    public AdiveryBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerAdListener(AdiveryAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onError("No ad available");
    }
}
