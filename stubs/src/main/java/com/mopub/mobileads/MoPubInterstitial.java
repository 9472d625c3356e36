// Stand-in of the MoPub SDK (see com.mopub.common.MoPub): a full-screen ad. show() on a filled ad
// reports it shown.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.MoPub;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = MoPub.recordLoad(this, adUnitId);
        MoPub.post(() -> {
            ready = fill;
            if (listener == null) return;
            if (fill) listener.onInterstitialLoaded(this);
            else listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    /**
     * Only onInterstitialShown comes here. Clicked and dismissed never do, whereas the SDK reports
     * onInterstitialDismissed once the ad is closed.
     */
    public boolean show() {
        if (ready) MoPub.post(() -> { if (listener != null) listener.onInterstitialShown(this); });
        return ready;
    }
}
