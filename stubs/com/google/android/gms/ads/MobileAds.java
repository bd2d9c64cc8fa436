// Stand-in for the ad SDK's entry point (an outside ad service): accepts the configuration.
package com.google.android.gms.ads;

public class MobileAds {
    /**
     * Discards the configuration; the real SDK applies it globally.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
