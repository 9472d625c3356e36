// Stand-in of the Google Mobile Ads SDK (see MobileAds): a full-screen ad. show() on a filled ad
// reports onAdOpened.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.answerLoad(this, adUnitId, () -> loaded = true, () -> adListener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * loaded stays true after show here, whereas in the SDK a shown interstitial needs a new load.
     */
    public void show() {
        if (loaded) MobileAds.post(() -> { if (adListener != null) adListener.onAdOpened(); });
    }
}
