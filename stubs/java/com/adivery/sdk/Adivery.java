// Stand-in for the Adivery ad SDK's entry point: configuring does nothing.
package com.adivery.sdk;

import android.app.Application;

public class Adivery {
    public static void configure(Application application, String appId) {
    }
}
