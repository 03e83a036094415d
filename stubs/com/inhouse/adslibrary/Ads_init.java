// Stand-in for the in-house ad service (not served here): nothing is requested from any server,
// so no interstitial and no more-apps list is ever loaded.
package com.inhouse.adslibrary;

import android.content.Context;

public class Ads_init {

    public Ads_init(String applicationId, String secretKey) {
    }

    public static boolean isMoreAppsLoaded() {
        return false;
    }

    public static boolean isLoaded() {
        return false;
    }

    public static void showInterstitialAd(Context context, String devName) {
    }

    public void loadInterstitialAds(String packageName) {
    }
}
