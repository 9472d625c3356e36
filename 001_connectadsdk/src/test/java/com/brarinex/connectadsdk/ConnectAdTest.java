/*
 * Tests ConnectAd's init against StandInServer: what it stores from the server's config, which
 * config path it asks for, and that a failed init leaves the stored state as it was. It also
 * covers the Google request and random order helpers. The server URL reaches the library through
 * the system property "connectad.api.url", and initOnce runs one init and returns its single
 * event.
 */
package com.brarinex.connectadsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarinex.connectadsdk.models.VastAdUnits;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectAdTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initStoresTheServersConfigAndStartsMoPubThenGoogle() throws Exception {
        MoPub.resetForTest();
        MobileAds.resetForTest();
        System.setProperty("connectad.api.url", StandInServer.url());
        // Records, at the moment init reports success, whether both SDKs have already been
        // started.
        Recorder recorder = new Recorder() {
            @Override
            public void onInitializationFinished() {
                add("finished, MoPub started: " + MoPub.isSdkInitialized() + ", Google started: " + MobileAds.isInitializedForTest());
            }
        };

        ConnectAd.connectAdInit(context, recorder);
        StandInServer.waitFor(() -> !recorder.events.isEmpty());

        assertEquals(Collections.singletonList("finished, MoPub started: true, Google started: true"), recorder.events);
        assertEquals("00000000000000000000000000000001", MoPub.getSdkConfigurationForTest().getAdUnitId());
        // Unit names map to the IDs in the server's config. The connected ad URLs carry this
        // server's own URL because the dispatcher rewrites them.
        assertEquals("ca-app-pub-0000000000000000/1000000003", ConnectAd.adUnitsIds.get("admob-interstitial-2"));
        assertEquals("/0000001/connectad/rewarded", ConnectAd.adUnitsIds.get("adsmanager-rewarded"));
        assertEquals("00000000000000000000000000000002", ConnectAd.adUnitsIds.get("mopub-interstitial"));
        int[] order = {1, 2, 3, 4};
        assertArrayEquals(order, ConnectAd.BANNER_ORDER_IDS);
        assertArrayEquals(order, ConnectAd.INTERSTITIAL_ORDER_IDS);
        assertArrayEquals(order, ConnectAd.REWARDVIDEO_ORDER_IDS);
        assertEquals(Collections.singletonList(StandInServer.url() + "ads/interstitial.json"), ConnectAd.connectedAPIIntersistial);
        assertEquals(Collections.singletonList(StandInServer.url() + "ads/banner.json"), ConnectAd.connectedAPIBanner);
        List<VastAdUnits> vast = ConnectAd.listVastUnits();
        assertEquals(1, vast.size());
        assertEquals("1.50", vast.get(0).getPrice());
    }

    @Test
    public void setConnectAppidChoosesTheConfigThatInitAsksFor() throws Exception {
        System.setProperty("connectad.api.url", StandInServer.url());
        ConnectAd.setConnectAppid("42");
        try {
            initOnce();
            // Only the requested path is checked, so it does not matter whether that config
            // exists.
            assertEquals("/appbyidnew/42", StandInServer.paths.get(StandInServer.paths.size() - 1));
        } finally {
            // Restored so later inits ask for the config that StandInServer answers and
            // initWithConfig replaces.
            ConnectAd.setConnectAppid("135");
        }
    }

    @Test
    public void anEmptyConfigOrNoServerFailsInitAndKeepsTheStoredState() throws Exception {
        // A full init runs first, so there is stored state to compare after the two failing ones.
        StandInServer.init(context);
        Map<String, String> ids = new HashMap<>(ConnectAd.adUnitsIds);
        List<String> banners = ConnectAd.connectedAPIBanner;
        // A config with no unit IDs is expected to fail with the APId message.
        StandInServer.answers.put("/appbyidnew/empty", "{\"adOrder\": [3], \"adUnitIds\": [], \"connectedAdUnit\": {\"banner\": []}}");
        ConnectAd.setConnectAppid("empty");
        try {
            assertEquals("onInitializationFailed ConnectedSDK Failed to initialize.The APId does not exist. Please check dashboard.", initOnce());
            ConnectAd.setConnectAppid("135");
            // Port 1 on the loopback address is not expected to answer, so the request itself
            // fails.
            System.setProperty("connectad.api.url", "http://127.0.0.1:1/");
            assertEquals("onInitializationFailed ConnectedSDK Failed to initialize.API Failure", initOnce());
        } finally {
            ConnectAd.setConnectAppid("135");
            System.setProperty("connectad.api.url", StandInServer.url());
        }
        // Neither failure may overwrite the IDs, orders or banner URLs from the first init.
        assertEquals(ids, ConnectAd.adUnitsIds);
        assertArrayEquals(new int[]{1, 2, 3, 4}, ConnectAd.BANNER_ORDER_IDS);
        assertEquals(banners, ConnectAd.connectedAPIBanner);
    }

    private String initOnce() {
        Recorder recorder = new Recorder();
        ConnectAd.connectAdInit(context, recorder);
        StandInServer.waitFor(() -> !recorder.events.isEmpty());
        // Exactly one event shows that init reports once. waitFor idles the looper again after the
        // first event, so a second queued event would show here.
        assertEquals(1, recorder.events.size());
        return recorder.events.get(0);
    }

    @Test
    public void testDevicesGoIntoGoogleRequestsAndRandomOrderIsAdMobOrMoPub() {
        ConnectAd.addTestDevice(ConnectAd.AD_TYPE_ADMOB, "admob-device");
        ConnectAd.addTestDevice(ConnectAd.AD_TYPE_MOPUB, "mopub-device");
        List<String> devices = ConnectAd.getGoogleAdRequest().getTestDevices();
        assertTrue(devices.contains("admob-device"));
        assertTrue(!devices.contains("mopub-device"));

        boolean[] seen = new boolean[3];
        // randomAdOrder is drawn 200 times. Seeing index 0 fails the test, and both 1 and 2 must
        // show up, so it picks AdMob or MoPub.
        for (int i = 0; i < 200; i++) seen[ConnectAd.randomAdOrder()] = true;
        assertTrue(Arrays.toString(seen), !seen[0] && seen[1] && seen[2]);
    }
}
