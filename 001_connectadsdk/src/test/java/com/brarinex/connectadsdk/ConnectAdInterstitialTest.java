/*
 * Drives ConnectAdInterstitial against StandInServer and the test hooks of the Google and MoPub
 * SDKs, and checks the order of listener events. Each test starts from an activity whose init ran
 * against the server and whose SDKs fill nothing, so a unit fills only after fillForTest. Recorder
 * turns the callbacks into strings, and waitForEvents runs the main looper until enough of them
 * have come. The ad types are 1 AdMob, 2 MoPub, 3 the server's own HTML ad and 4 Ads Manager, and
 * -1 means no ad is shown.
 */
package com.brarinex.connectadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brarinex.connectadsdk.activity.ConnectAdWebViewActivity;
import com.brarinex.connectadsdk.models.AdUnitList;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubInterstitial;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConnectAdInterstitialTest {

    /**
     * The unit ID that init maps "admob-interstitial" to, as the second test checks.
     */
    private static final String ADMOB_ID = "ca-app-pub-0000000000000000/1000000002";
    private Activity activity;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        activity = StandInServer.initInNewActivity();
    }

    @After
    public void tearDown() {
        // Both are static, so they are reset to keep one test's refusal or canned answer out of
        // the next test.
        ConnectAd.IsShowAdFunc = null;
        StandInServer.answers.clear();
    }

    /**
     * Builds a type-to-ID map from alternating pairs. For example, units(1, "a", 2, "b") gives
     * {1=a, 2=b}, and a repeated type keeps its last ID.
     */
    private Map<Integer, String> units(Object... typesAndIds) {
        Map<Integer, String> units = new HashMap<>();
        for (int i = 0; i < typesAndIds.length; i += 2) units.put((Integer) typesAndIds[i], (String) typesAndIds[i + 1]);
        return units;
    }

    @Test
    public void afterNoFillTheServersOwnAdIsShownAndReportsItsClickAndClose() {
        // Replaces the server's file so the interstitial HTML is known. The image uses a
        // protocol-relative src.
        StandInServer.answers.put("/ads/interstitial.json", "{\"components\": {\"html\": \"<h1>ConnectAd interstitial</h1>"
                + "<img src='//127.0.0.1/a.png'><a href='https://127.0.0.1/b'>b</a>\"}}");
        AdUnitList list = new AdUnitList();
        list.addAdUnit(1, "admob-interstitial");
        list.addAdUnit(2, "mopub-interstitial");
        ConnectAdInterstitial.showAd(activity, true, recorder, list);
        recorder.waitForEvents(3);
        // Both SDKs are unfilled, so types 1 and 2 fail and the server's HTML (type 3) is done.
        assertEquals(Arrays.asList("onInterstitialFailed 1", "onInterstitialFailed 2", "onInterstitialDone 3"), recorder.events);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectAdWebViewActivity.class.getName(), intent.getComponent().getClassName());
        String html = ((ConnectAdInterfaceWrapper) intent.getSerializableExtra("interface")).getAdHtml();
        // The HTML handed on is expected to have the protocol-relative src turned into an https
        // one.
        assertTrue(html, html.contains("ConnectAd interstitial</h1><img src='https://127.0.0.1/a.png'><a href='https://127.0.0.1/b'>"));

        ConnectAdWebViewActivity adActivity = Robolectric.buildActivity(ConnectAdWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) adActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(html, shadowOf(webView).getLastLoadData().data);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart make a single tap, which the activity
        // reports as a click; the back press then reports the close.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        adActivity.onBackPressed();
        assertEquals(Arrays.asList("onInterstitialClicked 3", "onInterstitialClosed 3"), recorder.events.subList(3, 5));
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void aFilledAdMobAdShowsAtOnceOnlyWithAutoStart() {
        MobileAds.fillForTest(ADMOB_ID);
        ConnectAdInterstitial.showAd(activity, true, recorder, units(1, "admob-interstitial"));
        recorder.waitForEvents(1);
        InterstitialAd ad = (InterstitialAd) MobileAds.loadedForTest().get(0);
        assertEquals(ADMOB_ID, ad.getAdUnitId());
        AdListener user = ad.getAdListener();
        // Only the close is expected to reach the recorder here.
        user.onAdClosed();
        user.onAdClicked();
        assertEquals(Arrays.asList("onInterstitialDone 1", "onInterstitialClosed 1"), recorder.events);

        recorder.events.clear();
        // With autoStart false the ad loads, but nothing is reported until showLoadedAd is called.
        // The loaded list was not reset, so the second load makes its size 2.
        ConnectAdInterstitial held = ConnectAdInterstitial.showAd(activity, false, recorder, units(1, "admob-interstitial"));
        StandInServer.waitFor(() -> MobileAds.loadedForTest().size() == 2);
        assertEquals(Collections.emptyList(), recorder.events);
        held.showLoadedAd();
        recorder.waitForEvents(1);
        assertEquals(Collections.singletonList("onInterstitialDone 1"), recorder.events);
    }

    @Test
    public void aFilledAdsManagerAdIsReportedAsType4() {
        MobileAds.fillForTest("/0000001/connectad/interstitial");
        // Calls the constructor with type 4 directly, so Ads Manager is tried first.
        new ConnectAdInterstitial(activity, true, recorder, units(4, "adsmanager-interstitial"), 4);
        recorder.waitForEvents(1);
        assertEquals(Collections.singletonList("onInterstitialDone 4"), recorder.events);
    }

    @Test
    @SuppressWarnings({"deprecation", "removal"})
    public void theSecondAdMobIdIsLoadedAfterTheFirstFails() {
        // IdentityHashMap keeps two distinct Integer(1) keys, so type 1 appears twice with two
        // IDs; a HashMap would keep only the last.
        Map<Integer, String> units = new IdentityHashMap<>();
        units.put(new Integer(1), "admob-interstitial");
        units.put(new Integer(1), "admob-interstitial-2");
        ConnectAdInterstitial.showAd(activity, true, recorder, units);
        recorder.waitForEvents(3);
        assertEquals(Arrays.asList("onInterstitialFailed 1", "onInterstitialFailed 1", "onInterstitialDone 3"), recorder.events);
        Set<String> loaded = new HashSet<>();
        for (Object ad : MobileAds.loadedForTest()) loaded.add(((InterstitialAd) ad).getAdUnitId());
        // Both AdMob IDs are expected to have been requested, one per entry.
        assertEquals(new HashSet<>(Arrays.asList(ADMOB_ID, "ca-app-pub-0000000000000000/1000000003")), loaded);
    }

    @Test
    public void noAdAvailableFiresOnceWhenFailuresPassTheConfiguredTypes() {
        // An empty JSON object gives no HTML, so type 3 fails as well.
        StandInServer.answers.put("/ads/interstitial.json", "{}");
        ConnectAdInterstitial.showAd(activity, true, recorder, units(1, "admob-interstitial", 2, "mopub-interstitial"));
        recorder.waitForEvents(5);
        // After every type in the map and the server's own ad have failed, no-ad is reported once,
        // followed by done with -1.
        assertEquals(Arrays.asList("onInterstitialFailed 1", "onInterstitialFailed 2", "onInterstitialFailed 3",
                "onInterstitialNoAdAvailable", "onInterstitialDone -1"), recorder.events);
    }

    @Test
    public void theAdTypeConstructorWalksAServerOrderOfThreeEntriesToTheEnd() throws Exception {
        StandInServer.answers.put("/ads/interstitial.json", "{}");
        // Swaps every "[1, 2, 3, 4]" in the config for "[1, 2, 3]" and runs init again.
        StandInServer.initWithConfig(activity, "[1, 2, 3, 4]", "[1, 2, 3]");
        new ConnectAdInterstitial(activity, true, recorder, units(1, "admob-interstitial"), 1);
        recorder.waitForEvents(5);
        // The given type 1 is tried first. Then the order is walked from its start: types 1, 2 and
        // 3 fail, and done -1 ends the walk.
        assertEquals(Arrays.asList("onInterstitialFailed 1", "onInterstitialFailed 1", "onInterstitialFailed 2",
                "onInterstitialFailed 3", "onInterstitialDone -1"), recorder.events);
    }

    @Test
    public void isShowAdFuncCanKeepInterstitialsOut() {
        StandInServer.refuseAdsIn(ConnectAdInterstitial.class);
        ConnectAdInterstitial.showAd(activity, true, recorder, units(1, "admob-interstitial"));
        // Checked without waiting: the refusal is reported during the showAd call, and no SDK is
        // asked to load.
        assertEquals(Collections.singletonList("onInterstitialDone -1"), recorder.events);
        assertTrue(MobileAds.loadedForTest().isEmpty());
    }

    @Test
    public void anUnknownIdIsLoggedAndSkippedAndTheAdTypeConstructorWalksTheQueueAfterItsNetwork() {
        // An ID that init did not supply is logged under connectedAdUnitIdError, and its type
        // fails without any load.
        ConnectAdInterstitial.showAd(activity, true, recorder, units(1, "not-from-init"));
        recorder.waitForEvents(2);
        assertEquals(Arrays.asList("onInterstitialFailed 1", "onInterstitialDone 3"), recorder.events);
        assertTrue(MobileAds.loadedForTest().isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("connectedAdUnitIdError").size());

        recorder.events.clear();
        // Starting at type 2 fails type 2 first, then walks types 1 and 2 again before the
        // server's ad is done. MoPub is expected to have loaded the mopub-interstitial ID once.
        new ConnectAdInterstitial(activity, true, recorder, units(1, "admob-interstitial", 2, "mopub-interstitial"), 2);
        recorder.waitForEvents(4);
        assertEquals(Arrays.asList("onInterstitialFailed 2", "onInterstitialFailed 1", "onInterstitialFailed 2",
                "onInterstitialDone 3"), recorder.events);
        assertEquals(1, MoPub.loadedForTest().size());
        assertEquals("00000000000000000000000000000002", ((MoPubInterstitial) MoPub.loadedForTest().get(0)).getAdUnitId());
    }
}
