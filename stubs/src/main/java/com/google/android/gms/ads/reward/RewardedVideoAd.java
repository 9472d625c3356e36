// Stand-in of the Google Mobile Ads SDK (see MobileAds): a rewarded video for AdMob and Google
// Ads Manager. show() on a filled video reports opened and then started.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        load(adUnitId);
    }

    public void loadAd(String adUnitId, PublisherAdRequest request) {
        load(adUnitId);
    }

    private void load(String adUnitId) {
        final boolean fill = MobileAds.recordLoad(this, adUnitId);
        MobileAds.post(() -> {
            loaded = fill;
            if (listener == null) return;
            if (fill) listener.onRewardedVideoAdLoaded();
            else listener.onRewardedVideoAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
        });
    }

    /**
     * Stops at opened and started: onRewarded, completed and closed never come, though the SDK
     * sends them as the video ends.
     */
    public void show() {
        if (!loaded) return;
        MobileAds.post(() -> {
            if (listener == null) return;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        });
    }
}
