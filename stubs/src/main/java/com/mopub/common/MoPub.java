// Stand-in of the MoPub SDK, an ad service that no registry here serves: only the members that
// the library calls. Every load answers NO_FILL unless a test's own call to fillForTest names its
// ad unit id; every answer is posted to the main looper.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MoPub {

    private static final Set<String> filledAdUnitIds = ConcurrentHashMap.newKeySet();
    private static final List<Object> loadedAds = new CopyOnWriteArrayList<>();
    private static volatile SdkConfiguration sdkConfiguration;

    public static void initializeSdk(Context context, final SdkConfiguration configuration, final SdkInitializationListener listener) {
        post(() -> {
            sdkConfiguration = configuration;
            if (listener != null) listener.onInitializationFinished();
        });
    }

    public static boolean isSdkInitialized() {
        return sdkConfiguration != null;
    }

    /** Test hook: the configuration the SDK was started with, or null. */
    public static SdkConfiguration getSdkConfigurationForTest() {
        return sdkConfiguration;
    }

    /** Test hook: loads of this ad unit id fill from now on. */
    public static void fillForTest(String adUnitId) {
        filledAdUnitIds.add(adUnitId);
    }

    /** Test hook: every ad that started a load (a rewarded video by its ad unit id), oldest first. */
    public static List<Object> loadedForTest() {
        return loadedAds;
    }

    /** Test hook: back to no fill, no loads and not started. */
    public static void resetForTest() {
        filledAdUnitIds.clear();
        loadedAds.clear();
        sdkConfiguration = null;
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
}
