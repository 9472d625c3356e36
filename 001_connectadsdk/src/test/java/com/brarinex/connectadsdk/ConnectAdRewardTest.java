/*
 * Checks how ConnectAdReward walks its ad types for rewarded video and what it reports. It uses
 * StandInServer's init and the SDK test hooks to fill one unit, then drives the player's listener
 * by hand. A reward from either network reaches the app listener as an amount and a currency
 * string. A failure moves on to the next type until no-ad is reported.
 */
package com.brarinex.connectadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brarinex.connectadsdk.models.AdUnitList;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectAdRewardTest {

    /**
     * The unit ID that "mopub-rewarded" resolves to; filling it makes MoPub serve.
     */
    private static final String MOPUB_ID = "00000000000000000000000000000003";
    private Activity activity;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        activity = StandInServer.initInNewActivity();
    }

    @After
    public void tearDown() {
        ConnectAd.IsShowAdFunc = null;
    }

    private Map<Integer, String> units(int... types) {
        // The index is the ad type, so units(2, 4) maps 2 to "mopub-rewarded" and 4 to
        // "adsmanager-rewarded". Slot 0 is never used.
        String[] ids = {null, "admob-rewarded", "mopub-rewarded", "connected-rewarded", "adsmanager-rewarded"};
        Map<Integer, String> units = new HashMap<>();
        for (int type : types) units.put(type, ids[type]);
        return units;
    }

    @Test
    public void aFilledAdMobVideoIsShownAndItsRewardHandedOn() {
        MobileAds.fillForTest("ca-app-pub-0000000000000000/1000000004");
        ConnectAdReward.showAd(activity, recorder, units(1, 2));
        recorder.waitForEvents(1);
        RewardedVideoAdListener player = ((RewardedVideoAd) MobileAds.loadedForTest().get(0)).getRewardedVideoAdListener();
        // Reward, close and leaving the app are fed in turn; only the first two are expected to
        // add events.
        player.onRewarded(new RewardItem() {
            @Override public String getType() { return "coins"; }
            @Override public int getAmount() { return 5; }
        });
        player.onRewardedVideoAdClosed();
        player.onRewardedVideoAdLeftApplication();
        assertEquals(Arrays.asList("onRewardVideoStarted 1", "onRewardedVideoCompleted 1 5 coins", "onRewardVideoClosed 1"),
                recorder.events);
    }

    @Test
    public void afterAdMobHasNoFillMoPubsRewardLabelIsTheCurrency() {
        MoPub.fillForTest(MOPUB_ID);
        AdUnitList list = new AdUnitList();
        list.addAdUnit(1, "admob-rewarded");
        list.addAdUnit(2, "mopub-rewarded");
        ConnectAdReward.showAd(activity, recorder, list);
        recorder.waitForEvents(2);
        // The MoPub reward label "gems" is expected as the currency, and 10 as the amount.
        MoPubRewardedVideos.getRewardedVideoListenerForTest().onRewardedVideoCompleted(Collections.singleton(MOPUB_ID), MoPubReward.success("gems", 10));
        assertEquals(Arrays.asList("onRewardFail 1", "onRewardVideoStarted 2", "onRewardedVideoCompleted 2 10 gems"), recorder.events);
    }

    @Test
    public void aMoPubPlaybackErrorIsReportedWhenThePlayerClosesOrAtOnceBeforeStart() {
        MoPub.fillForTest(MOPUB_ID);
        ConnectAdReward.showAd(activity, recorder, units(2, 4));
        recorder.waitForEvents(1);
        MoPubRewardedVideoListener player = MoPubRewardedVideos.getRewardedVideoListenerForTest();
        // A playback error after the start is held back: nothing is reported, and the next type is
        // not loaded until the player closes.
        player.onRewardedVideoPlaybackError(MOPUB_ID, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        assertEquals(Collections.singletonList("onRewardVideoStarted 2"), recorder.events);
        assertTrue(MobileAds.loadedForTest().isEmpty());
        player.onRewardedVideoClosed(MOPUB_ID);
        recorder.waitForEvents(4);
        // On close, type 2 fails, type 4 is tried and fails unfilled, and no-ad follows.
        assertEquals(Arrays.asList("onRewardVideoStarted 2", "onRewardFail 2", "onRewardFail 4", "onRewardNoAdAvailable"), recorder.events);

        recorder.events.clear();
        MobileAds.resetForTest();
        ConnectAdReward.showAd(activity, recorder, units(2, 4));
        // Fired straight after showAd, before the looper has run. No start was reported, so the
        // failure comes at once, with one Google load for type 4.
        MoPubRewardedVideos.getRewardedVideoListenerForTest().onRewardedVideoPlaybackError(MOPUB_ID, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        assertEquals(Collections.singletonList("onRewardFail 2"), recorder.events);
        assertEquals(1, MobileAds.loadedForTest().size());
    }

    @Test
    public void noAdAvailableFiresWhenEveryNetworkFailsBesideAConnectedEntry() {
        ConnectAdReward.showAd(activity, recorder, units(1, 2, 3, 4));
        recorder.waitForEvents(4);
        // Type 3 adds no event in the rewarded walk: types 1, 2 and 4 fail and no-ad is reported.
        assertEquals(Arrays.asList("onRewardFail 1", "onRewardFail 2", "onRewardFail 4", "onRewardNoAdAvailable"), recorder.events);
    }

    @Test
    public void aFilledAdsManagerVideoIsReportedAsType4() {
        MobileAds.fillForTest("/0000001/connectad/rewarded");
        ConnectAdReward.showAd(activity, recorder, units(4));
        recorder.waitForEvents(1);
        assertEquals(Collections.singletonList("onRewardVideoStarted 4"), recorder.events);
    }

    @Test
    public void isShowAdFuncCanKeepRewardedVideosOut() {
        StandInServer.refuseAdsIn(ConnectAdReward.class);
        ConnectAdReward.showAd(activity, recorder, units(1, 2));
        // A condition that holds at once still idles the main looper one time, letting any posted
        // callback run before the check.
        StandInServer.waitFor(() -> true);
        // Unlike banners and interstitials, a refused rewarded video reports nothing at all.
        assertTrue(recorder.events.isEmpty());
        assertTrue(MobileAds.loadedForTest().isEmpty() && MoPub.loadedForTest().isEmpty());
    }
}
