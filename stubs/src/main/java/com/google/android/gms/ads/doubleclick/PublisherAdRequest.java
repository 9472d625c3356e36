// Stand-in of the Google Mobile Ads SDK (see MobileAds): a Google Ads Manager request.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
