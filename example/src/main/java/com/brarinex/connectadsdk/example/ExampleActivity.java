/*
 * Drives the library from one activity. onCreate sets the app id and starts init, and only the
 * success callback calls showAds, so no ad is requested before init has finished. showAds builds
 * one AdUnitList per ad format and hands it to the library's banner, interstitial and reward
 * calls. Each listener callback writes one line under TAG. ExampleLauncher counts those lines to
 * tell when the run has gone quiet, so every event must keep logging under TAG.
 */
package com.brarinex.connectadsdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import com.brarinex.connectadsdk.ConnectAd;
import com.brarinex.connectadsdk.ConnectAdBanner;
import com.brarinex.connectadsdk.ConnectAdInterstitial;
import com.brarinex.connectadsdk.ConnectAdReward;
import com.brarinex.connectadsdk.models.AdUnitList;
import com.brarinex.connectadsdk.models.RewardItem;

/**
 * What an app does with the library: init, then a banner at the bottom, an interstitial and a
 * rewarded video, logging each event with its ad type.
 */
public class ExampleActivity extends Activity {

    /**
     * ExampleLauncher reads the logs under this tag, so a line written under another tag is
     * neither printed nor counted when the launcher waits for quiet.
     */
    static final String TAG = "ConnectAdExample";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConnectAd.setConnectAppid("135");
        ConnectAd.connectAdInit(this, new ConnectAd.ConnectAdInitListener() {
            @Override
            public void onInitializationFinished() {
                Log.i(TAG, "init finished");
                // showAds is reached only from here. A failed init therefore requests no ads and
                // leaves just the one failure line.
                showAds();
            }

            @Override
            public void onInitializationFailed(String message) {
                Log.i(TAG, "init failed: " + message);
            }
        });
    }

    private void showAds() {
        // Each format gets its own list of typed ad unit ids. The library receives the list as a
        // whole, and the order of the addAdUnit calls is the only order given to it.
        AdUnitList banner = new AdUnitList();
        banner.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "admob-banner");
        banner.addAdUnit(ConnectAd.AD_TYPE_MOPUB, "mopub-banner");
        // Every callback logs only its event name and adType. The error text of onBannerFailed is
        // dropped, and the same is true for the other failure callbacks below.
        ConnectAdBanner.createAndShowAd(this, banner, Gravity.BOTTOM, new ConnectAdBanner.OnConnectAdBannerListener() {
            @Override public void onBannerDone(int adType) { log("banner done", adType); }
            @Override public void onBannerFailed(int adType, String error) { log("banner failed", adType); }
            @Override public void onBannerClicked(int adType) { log("banner clicked", adType); }
            @Override public void onBannerExpanded(int adType) { log("banner expanded", adType); }
            @Override public void onBannerCollapsed(int adType) { log("banner collapsed", adType); }
        });

        AdUnitList interstitial = new AdUnitList();
        interstitial.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "admob-interstitial");
        interstitial.addAdUnit(ConnectAd.AD_TYPE_MOPUB, "mopub-interstitial");
        // Unlike the banner call, the unit list comes last here, after the listener.
        // onInterstitialNoAdAvailable has no adType, so it logs a plain line without the type.
        ConnectAdInterstitial.showAd(this, true, new ConnectAdInterstitial.OnConnectAdInterstitialListener() {
            @Override public void onInterstitialDone(int adType) { log("interstitial done", adType); }
            @Override public void onInterstitialNoAdAvailable() { Log.i(TAG, "interstitial: no ad available"); }
            @Override public void onInterstitialFailed(int adType, String message) { log("interstitial failed", adType); }
            @Override public void onInterstitialClosed(int adType) { log("interstitial closed", adType); }
            @Override public void onInterstitialClicked(int adType) { log("interstitial clicked", adType); }
        }, interstitial);

        AdUnitList reward = new AdUnitList();
        reward.addAdUnit(ConnectAd.AD_TYPE_ADMOB, "admob-rewarded");
        reward.addAdUnit(ConnectAd.AD_TYPE_MOPUB, "mopub-rewarded");
        // The rewarded list adds a third unit, of AD_TYPE_GOOGLE_ADS_MANAGER_SDK, which the banner
        // and interstitial lists lack.
        reward.addAdUnit(ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK, "adsmanager-rewarded");
        ConnectAdReward.showAd(this, new ConnectAdReward.OnConnectAdRewardListener() {
            @Override public void onRewardVideoStarted(int adType) { log("rewarded video started", adType); }
            // This is the only line that carries RewardItem data. It puts the amount and the
            // currency type into the message ahead of the ad type.
            @Override public void onRewardedVideoCompleted(int adType, RewardItem reward) { log("rewarded " + reward.getAmount() + " " + reward.getCurrencyType(), adType); }
            @Override public void onRewardVideoClicked(int adType) { log("rewarded video clicked", adType); }
            @Override public void onRewardVideoClosed(int adType) { log("rewarded video closed", adType); }
            @Override public void onRewardFail(int adType, String reason) { log("rewarded video failed", adType); }
            @Override public void onRewardNoAdAvailable() { Log.i(TAG, "rewarded video: no ad available"); }
        }, reward);
    }

    /**
     * Writes typed events as "<event>, type <n>". For example, log("banner done", 1) writes
     * "banner done, type 1" under TAG.
     */
    private void log(String event, int adType) {
        Log.i(TAG, event + ", type " + adType);
    }
}
