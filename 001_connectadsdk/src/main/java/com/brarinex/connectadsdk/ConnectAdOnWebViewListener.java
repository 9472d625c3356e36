/*
 * Callback pair for close and click events of the ConnectAd web-view ad.
 */
package com.brarinex.connectadsdk;

import java.io.Serializable;

/**
 * Listener for Ads
 */
public interface ConnectAdOnWebViewListener extends Serializable {
    void onWebViewListenerClosed();
    void onWebViewListenerClicked();
}
