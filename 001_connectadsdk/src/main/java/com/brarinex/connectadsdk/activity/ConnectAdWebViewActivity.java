/*
 * Displays the ad HTML passed in the intent in a full-screen WebView. It forwards single taps and
 * back presses to the static listener on ConnectAdInterstitial: a tap is reported as a click, and
 * a back press is reported as a close before the activity finishes.
 */
package com.brarinex.connectadsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.brarinex.connectadsdk.ConnectAdInterfaceWrapper;
import com.brarinex.connectadsdk.ConnectAdInterstitial;

/**
 * Shows a ConnectAd interstitial full screen. A tap on the ad is reported as a click, and back
 * closes it.
 */
public class ConnectAdWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        ConnectAdInterfaceWrapper wrapper = (ConnectAdInterfaceWrapper) getIntent().getSerializableExtra("interface");
        webView.loadData(wrapper.getAdHtml(), "text/html", "UTF-8");
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                ConnectAdInterstitial.connectAdOnWebViewListener.onWebViewListenerClicked();
                return false;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch goes to the detector so it can spot a single tap. Returning false
                // still lets the WebView handle the touch itself, so links and scrolling keep
                // working.
                tapDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        // The listener hears of the close before super finishes the activity.
        ConnectAdInterstitial.connectAdOnWebViewListener.onWebViewListenerClosed();
        super.onBackPressed();
    }
}
