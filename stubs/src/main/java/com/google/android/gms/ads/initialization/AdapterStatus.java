// Stand-in of the Google Mobile Ads SDK (see MobileAds): the state of one adapter.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();
}
