// Stand-in of the Google Mobile Ads SDK, an ad service that no registry here serves: only the
// members that the library calls. Every load answers "no fill" unless a test's own call to
// fillForTest names its ad unit id; every answer is posted to the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileAds {

    public static final int ERROR_CODE_NO_FILL = 3;

    private static final Set<String> filledAdUnitIds = ConcurrentHashMap.newKeySet();
    private static final List<Object> loadedAds = new CopyOnWriteArrayList<>();
    private static volatile boolean initialized;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                final AdapterStatus ready = new AdapterStatus() {
                    @Override
                    public State getInitializationState() {
                        return State.READY;
                    }
                };
                listener.onInitializationComplete(() -> Collections.singletonMap("com.google.android.gms.ads.MobileAds", ready));
            }
        });
    }

    /**
     * Returns a new RewardedVideoAd on every call, whereas the SDK hands out one shared instance.
     * Listeners and load states are therefore not shared between callers here.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }

    /** Test hook: loads of this ad unit id fill from now on. */
    public static void fillForTest(String adUnitId) {
        filledAdUnitIds.add(adUnitId);
    }

    /** Test hook: every ad object that started a load, oldest first. */
    public static List<Object> loadedForTest() {
        return loadedAds;
    }

    /** Test hook: whether initialize has answered. */
    public static boolean isInitializedForTest() {
        return initialized;
    }

    /** Test hook: back to no fill, no loads and not initialized. */
    public static void resetForTest() {
        filledAdUnitIds.clear();
        loadedAds.clear();
        initialized = false;
    }

    /** Records the load of an ad and tells whether it fills. */
    public static boolean recordLoad(Object ad, String adUnitId) {
        loadedAds.add(ad);
        return filledAdUnitIds.contains(adUnitId);
    }

    /** Answers on the main looper, as the SDK does. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Answers a load of an ad that reports to an AdListener, read when the answer comes. */
    static void answerLoad(final Object ad, String adUnitId, final Runnable onFilled, final java.util.function.Supplier<AdListener> listener) {
        final boolean fill = recordLoad(ad, adUnitId);
        post(new Runnable() {
            @Override
            public void run() {
                AdListener current = listener.get();
                if (fill) {
                    onFilled.run();
                    if (current != null) current.onAdLoaded();
                } else if (current != null) {
                    current.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                    current.onAdFailedToLoad(new LoadAdError("No fill."));
                }
            }
        });
    }
}
