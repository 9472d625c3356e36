// Stand-in of the Google Mobile Ads SDK (see MobileAds): the ad events, each empty by default.
// A failed load calls both forms of onAdFailedToLoad, so listeners of either kind hear it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
