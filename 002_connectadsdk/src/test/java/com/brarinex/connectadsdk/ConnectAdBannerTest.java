/*
 * Tests ConnectAdBanner end to end: the walk from AdMob and MoPub to the server's own HTML banner,
 * where the banner is placed, and how taps on it are reported. It also covers resetOrder, refusal
 * through IsShowAdFunc and what destroy removes. Every test starts from
 * StandInServer.initInNewActivity with AdMob as type 1 and MoPub as type 2. BannerRecorder adds
 * the banner callbacks to Recorder's event list.
 */
package com.brarinex.connectadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brarinex.connectadsdk.models.AdUnitList;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectAdBannerTest {

    private Activity activity;
    private final BannerRecorder recorder = new BannerRecorder();
    private final AdUnitList adUnitList = new AdUnitList();

    /**
     * Adds the banner callbacks, keeping only the order number from onBannerFailed.
     */
    static class BannerRecorder extends Recorder implements ConnectAdBanner.OnConnectAdBannerListener {
        @Override public void onBannerDone(int adOrder) { add("onBannerDone " + adOrder); }
        @Override public void onBannerFailed(int adOrder, String error) { add("onBannerFailed " + adOrder); }
        @Override public void onBannerClicked(int adOrder) { add("onBannerClicked " + adOrder); }
        @Override public void onBannerExpanded(int adOrder) { add("onBannerExpanded " + adOrder); }
        @Override public void onBannerCollapsed(int adOrder) { add("onBannerCollapsed " + adOrder); }
    }

    @Before
    public void setUp() throws Exception {
        activity = StandInServer.initInNewActivity();
        adUnitList.addAdUnit(1, "admob-banner");
        adUnitList.addAdUnit(2, "mopub-banner");
    }

    @After
    public void tearDown() {
        ConnectAd.IsShowAdFunc = null;
        StandInServer.answers.clear();
    }

    /**
     * y restarts at 10 and grows by 40 per event, so a DOWN, MOVE, UP sequence lands at 50, 90 and
     * 130. The gesture with a MOVE therefore drifts 40 pixels per step, which the test expects not
     * to count as a tap.
     */
    private void touch(WebView webView, int... actions) {
        long now = SystemClock.uptimeMillis();
        int y = 10;
        for (int action : actions) webView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y += 40, 0));
    }

    @Test
    public void afterNoFillTheServersOwnBannerSitsAtTheBottomAndReportsTaps() {
        StandInServer.answers.put("/ads/banner.json", "{\"components\": {\"html\": \"<b>ConnectAd banner</b>"
                + "<img src='//127.0.0.1/a.png'><a href='https://127.0.0.1/b'>b</a>\"}}");
        ConnectAdBanner banner = ConnectAdBanner.createAndShowAd(activity, adUnitList, Gravity.BOTTOM, recorder);
        recorder.waitForEvents(3);
        assertEquals(Arrays.asList("onBannerFailed 1", "onBannerFailed 2", "onBannerDone 3"), recorder.events);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is added as the last child of the content view.
        assertSame(banner, content.getChildAt(content.getChildCount() - 1));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        WebView webView = (WebView) banner.getChildAt(0);
        assertEquals(1, banner.getChildCount());
        String html = shadowOf(webView).getLastLoadData().data;
        // The protocol-relative src is expected to come back as https, as in the interstitial.
        assertTrue(html, html.contains("ConnectAd banner</b><img src='https://127.0.0.1/a.png'><a href='https://127.0.0.1/b'>"));

        touch(webView, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // Of the two gestures, only the plain tap is expected to be reported as a click.
        touch(webView, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(Collections.singletonList("onBannerClicked 3"), recorder.events.subList(3, recorder.events.size()));
    }

    @Test
    public void aFilledAdMobBannerIsTheOnlyChildAndResetOrderStartsTheOrderAgain() {
        MobileAds.fillForTest("ca-app-pub-0000000000000000/1000000001");
        ConnectAdBanner banner = ConnectAdBanner.createAndShowAd(activity, adUnitList, Gravity.BOTTOM, recorder);
        recorder.waitForEvents(1);
        assertEquals(Collections.singletonList("onBannerDone 1"), recorder.events);
        assertEquals(1, banner.getChildCount());
        // The AdView is expected to request the smart banner size.
        assertSame(AdSize.SMART_BANNER, ((AdView) banner.getChildAt(0)).getAdSize());

        MobileAds.resetForTest();
        banner.resetOrder();
        // resetOrder lets showAd(1) walk types 1, 2 and 3 again. With AdMob now unfilled, both SDK
        // types fail and the server's banner is done.
        banner.showAd(1);
        recorder.waitForEvents(4);
        assertEquals(Arrays.asList("onBannerDone 1", "onBannerFailed 1", "onBannerFailed 2", "onBannerDone 3"), recorder.events);
    }

    @Test
    public void aServerWithNoBannerOfItsOwnFailsThatSlot() throws Exception {
        // Empties the config's list of connected banner URLs, so type 3 has nothing to load and
        // fails.
        StandInServer.initWithConfig(activity, "\"banner\": [\"http://127.0.0.1:8135/ads/banner.json\"]", "\"banner\": []");
        ConnectAdBanner.createAndShowAd(activity, adUnitList, Gravity.BOTTOM, recorder);
        recorder.waitForEvents(3);
        assertEquals(Arrays.asList("onBannerFailed 1", "onBannerFailed 2", "onBannerFailed 3"), recorder.events);
    }

    @Test
    public void anEmptyAnswerFailsTheServersBannerAndOneAfterDestroyIsIgnored() throws Exception {
        // An empty answer is served as 204, which is expected to fail type 3.
        StandInServer.answers.put("/ads/banner.json", "");
        ConnectAdBanner banner = ConnectAdBanner.createAndShowAd(activity, adUnitList, Gravity.BOTTOM, recorder);
        recorder.waitForEvents(3);
        assertEquals(Arrays.asList("onBannerFailed 1", "onBannerFailed 2", "onBannerFailed 3"), recorder.events);

        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Standard error is captured to catch an exception printed from a background response.
        System.setErr(new PrintStream(err, true));
        StandInServer.answers.clear();
        int asked = Collections.frequency(StandInServer.paths, "/ads/banner.json");
        try {
            // The request is started and the banner destroyed at once. Waiting for the server to
            // see the request, and then 500 ms more, lets the response arrive after destroy.
            banner.showAd(3);
            banner.destroy();
            StandInServer.waitFor(() -> Collections.frequency(StandInServer.paths, "/ads/banner.json") > asked);
            Thread.sleep(500);
        } finally {
            System.setErr(stderr);
        }
        // Handling that late response must not print a NullPointerException.
        assertFalse(err.toString(), err.toString().contains("NullPointerException"));
    }

    @Test
    public void isShowAdFuncCanKeepBannersOut() {
        StandInServer.refuseAdsIn(ConnectAdBanner.class);
        ConnectAdBanner banner = ConnectAdBanner.createAndShowAd(activity, adUnitList, Gravity.BOTTOM, recorder);
        // Checked without waiting: a refusal reports done with -1 during createAndShowAd, and no
        // view is added.
        assertEquals(Collections.singletonList("onBannerDone -1"), recorder.events);
        assertEquals(0, banner.getChildCount());
        assertTrue(MobileAds.loadedForTest().isEmpty() && MoPub.loadedForTest().isEmpty());
    }

    @Test
    public void destroyRemovesTheViewsOfABannerFromXmlAndSilencesItsListener() {
        ConnectAdBanner banner = new ConnectAdBanner(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(banner);
        banner.setOnConnectAdBannerListener(recorder);
        MobileAds.fillForTest("ca-app-pub-0000000000000000/1000000001");
        AdUnitList admob = new AdUnitList();
        admob.addAdUnit(1, "admob-banner");
        // Setting the unit list is expected to start loading by itself, giving done for type 1
        // before any showAd call.
        banner.setAdUnitId(admob);
        recorder.waitForEvents(1);
        banner.showAd(3);
        recorder.waitForEvents(2);
        assertEquals(Arrays.asList("onBannerDone 1", "onBannerDone 3"), recorder.events);
        // The server's WebView replaces the AdView, leaving one child.
        assertEquals(1, banner.getChildCount());
        WebView webView = (WebView) banner.getChildAt(0);

        banner.destroy();
        // A tap after destroy is expected to add no event.
        touch(webView, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        // Runs the looper once, so a late callback would show in the count.
        StandInServer.waitFor(() -> true);
        assertEquals(0, banner.getChildCount());
        assertEquals(2, recorder.events.size());
    }
}
