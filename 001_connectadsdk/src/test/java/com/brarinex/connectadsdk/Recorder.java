/*
 * Implements the init, interstitial and rewarded listeners by turning each callback into a short
 * string in one shared list, so tests can compare whole event sequences with assertEquals.
 */
package com.brarinex.connectadsdk;

import com.brarinex.connectadsdk.models.RewardItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the events of every listener of the library, in the order they come. */
public class Recorder implements ConnectAd.ConnectAdInitListener, ConnectAdInterstitial.OnConnectAdInterstitialListener,
        ConnectAdReward.OnConnectAdRewardListener {

    /**
     * CopyOnWriteArrayList lets the test read and clear the list while callbacks append to it,
     * without ConcurrentModificationException.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public void add(String event) {
        events.add(event);
    }

    /** Lets the main looper run until this many events have come. */
    public void waitForEvents(int count) {
        // Fails with an AssertionError after ten seconds, through StandInServer.waitFor.
        StandInServer.waitFor(() -> events.size() >= count);
    }

    @Override public void onInitializationFinished() { add("onInitializationFinished"); }
    @Override public void onInitializationFailed(String message) { add("onInitializationFailed " + message); }
    @Override public void onInterstitialDone(int adType) { add("onInterstitialDone " + adType); }
    @Override public void onInterstitialNoAdAvailable() { add("onInterstitialNoAdAvailable"); }
    /**
     * The message is dropped so assertions depend only on the type, for example
     * "onInterstitialFailed 2".
     */
    @Override public void onInterstitialFailed(int adType, String message) { add("onInterstitialFailed " + adType); }
    @Override public void onInterstitialClosed(int adType) { add("onInterstitialClosed " + adType); }
    @Override public void onInterstitialClicked(int adType) { add("onInterstitialClicked " + adType); }
    @Override public void onRewardVideoStarted(int adType) { add("onRewardVideoStarted " + adType); }
    @Override public void onRewardedVideoCompleted(int adType, RewardItem reward) {
        // A reward of 5 coins for type 1 becomes "onRewardedVideoCompleted 1 5 coins".
        add("onRewardedVideoCompleted " + adType + " " + reward.getAmount() + " " + reward.getCurrencyType());
    }
    @Override public void onRewardVideoClicked(int adType) { add("onRewardVideoClicked " + adType); }
    @Override public void onRewardVideoClosed(int adType) { add("onRewardVideoClosed " + adType); }
    /**
     * As with the other failures, the reason text is left out.
     */
    @Override public void onRewardFail(int adType, String reason) { add("onRewardFail " + adType); }
    @Override public void onRewardNoAdAvailable() { add("onRewardNoAdAvailable"); }
}
