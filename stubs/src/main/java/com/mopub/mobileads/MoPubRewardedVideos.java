// Stand-in of the MoPub SDK (see com.mopub.common.MoPub): rewarded videos by ad unit id, with one
// listener for all. Showing a filled video reports it started.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MoPubRewardedVideos {

    private static volatile MoPubRewardedVideoListener listener;
    private static final Set<String> ready = ConcurrentHashMap.newKeySet();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    /** Test hook: the listener that the videos report to. */
    public static MoPubRewardedVideoListener getRewardedVideoListenerForTest() {
        return listener;
    }

    public static void loadRewardedVideo(final String adUnitId, MediationSettings... mediationSettings) {
        final boolean fill = MoPub.recordLoad(adUnitId, adUnitId);
        MoPub.post(() -> {
            if (fill) ready.add(adUnitId);
            if (listener == null) return;
            if (fill) listener.onRewardedVideoLoadSuccess(adUnitId);
            else listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
        });
    }

    /**
     * Only onRewardedVideoStarted comes here. onRewardedVideoCompleted and onRewardedVideoClosed
     * never do, whereas the SDK sends them as the video ends and closes.
     */
    public static void showRewardedVideo(final String adUnitId) {
        if (!ready.remove(adUnitId)) return;
        MoPub.post(() -> { if (listener != null) listener.onRewardedVideoStarted(adUnitId); });
    }
}
