// Stand-in of the Google Mobile Ads SDK (see MobileAds): a banner view. A filled load reports
// onAdLoaded; the view draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest request) {
        // Ignores the request and the unset size or id that would make the SDK throw
        // IllegalStateException.
        MobileAds.answerLoad(this, adUnitId, () -> { }, () -> adListener);
    }

    public void destroy() {
        adListener = null;
    }
}
