// Stand-in of the Google Mobile Ads SDK (see MobileAds): a Google Ads Manager full-screen ad,
// which loads, shows and reports as InterstitialAd does.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
    private PublisherAdRequest publisherAdRequest;

    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void loadAd(PublisherAdRequest request) {
        publisherAdRequest = request;
        loadAd((AdRequest) null);
    }

    public PublisherAdRequest getPublisherAdRequest() {
        return publisherAdRequest;
    }
}
