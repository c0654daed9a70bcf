// Stand-in for the Adivery ad SDK's ad listener.
package com.adivery.sdk;

public abstract class AdiveryAdListener {
    public void onError(String reason) {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
