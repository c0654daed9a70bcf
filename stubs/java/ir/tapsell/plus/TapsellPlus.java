// Stand-in for the Tapsell Plus ad SDK: every request and show answers "no ad".
package ir.tapsell.plus;

import android.app.Activity;
import android.view.ViewGroup;

import ir.tapsell.plus.model.TapsellPlusErrorModel;

public class TapsellPlus {
    public static AdHolder createAdHolder(Activity activity, ViewGroup container, int layoutId) {
        return new AdHolder();
    }

    public static void requestNativeAd(Activity activity, String zoneId, AdRequestCallback callback) {
        callback.error("No ad available");
    }

    public static void showNativeAd(Activity activity, String responseId, AdHolder holder, AdShowListener listener) {
        listener.onError(new TapsellPlusErrorModel());
    }

    public static void requestStandardBannerAd(Activity activity, String zoneId, TapsellPlusBannerType type, AdRequestCallback callback) {
        callback.error("No ad available");
    }

    public static void showStandardBannerAd(Activity activity, String responseId, ViewGroup container, AdShowListener listener) {
        listener.onError(new TapsellPlusErrorModel());
    }
}
