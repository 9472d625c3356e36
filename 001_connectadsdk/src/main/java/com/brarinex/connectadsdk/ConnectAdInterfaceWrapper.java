/*
 * Holds one HTML string in a Serializable object, so it can pass through an intent extra
 * unchanged.
 */
package com.brarinex.connectadsdk;

import java.io.Serializable;

/**
 * Carries the HTML of a ConnectAd interstitial to ConnectAdWebViewActivity in the intent extra
 * "interface".
 */
public class ConnectAdInterfaceWrapper implements Serializable {
    private final String adHtml;

    public ConnectAdInterfaceWrapper(String adHtml) {
        this.adHtml = adHtml;
    }

    public String getAdHtml() {
        return adHtml;
    }
}
