/*
 * Runs a rewarded video waterfall across AdMob (type 1) and MoPub (type 2). The constructor turns
 * ConnectAd.REWARDVIDEO_ORDER_IDS and the caller's ad unit map into an order list plus one id list
 * per network, and showAd walks that order list as a circular queue. Each slot tries to load one
 * network's ad. A successful load is shown at once, while a load or playback failure reports
 * through onFail and calls showAd again for the next slot. SDK callbacks become
 * OnConnectAdRewardListener calls tagged with the network type, and closing an ad or draining the
 * queue drops the listener through onDone.
 */
package com.brarinex.connectadsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.brarinex.connectadsdk.models.AdUnitList;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectAdReward {
    private OnConnectAdRewardListener mListener;
    /**
     * AdMob unit ids resolved through ConnectAd.adUnitsIds; showGoogle reads this list at position
     * admobIncrementer.
     */
    private List<String> mGoogleID = new ArrayList<>();
    private List<String> mMoPubID = new ArrayList<>();
    private RewardedVideoAd mGoogleAd;
    private Context mContext;
    /**
     * Network type of the slot most recently taken from the queue.
     */
    private int mAdOrder = 0;
    private int[] adOrderId;
    /**
     * The order list actually walked by showAd; its size becomes both capacity and count.
     */
    private ArrayList<Integer> adOrderIdUpdated;
    /**
     * Starts at 3 so that the initializer of count has a value; the constructor replaces both with
     * the order list size.
     */
    private int capacity = 3;

    // Advances the circular queue of ad network order ids
    public void dequeue()
    {
        // With capacity 3, front goes 0, 1, 2, 0; count drops by one on each call, so after
        // capacity calls isEmpty is true and showAd stops.
        front = (front + 1) % capacity;
        count--;
    }

    public Boolean isEmpty()
    {
        return (size() == 0);
    }

    public int size()
    {
        return count;
    }

    private int front = 0;
    private int rear = -1;
    private int count = capacity;
    /**
     * Index of the next unit id for each network, bumped on every attempt, so a second AdMob or
     * MoPub slot would try the following id.
     */
    private int admobIncrementer = 0;
    private int mopubIncrementer = 0;

    /**
     * Kept by showMoPub so that the load-success callback shows the unit it requested.
     */
    private String currentMoPubID;

    private RewardedVideoAdListener mGoogleListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            // The ad is shown as soon as the load started in showGoogle finishes.
            mGoogleAd.show();
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
            if (mListener != null)
                mListener.onRewardVideoStarted(1);
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (mListener != null)
                mListener.onRewardVideoClosed(1);
            // Closing ends the waterfall: onDone drops the listener, and no further slot is tried.
            onDone(1);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            if (mListener != null) {
                // The SDK reward is wrapped in the library's RewardItem so listeners see one type
                // for both networks; AdMob's type string becomes the currency type.
                com.brarinex.connectadsdk.models.RewardItem mReward = new com.brarinex.connectadsdk.models.RewardItem();
                mReward.setAmount(rewardItem.getAmount());
                mReward.setCurrencyType(rewardItem.getType());
                mListener.onRewardedVideoCompleted(1, mReward);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (mListener != null)
                mListener.onRewardVideoClicked(1);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            Log.e("Failure", "ConnectAdReward : type = AdMob, error code = " + i);
            // Reports the failure, releases the ad, then falls through to the next slot in the
            // queue.
            onFail(1, "ConnectAdReward : type = AdMob, error code = " + i);
            if (mGoogleAd != null) {
                mGoogleAd = null;
            }
            showAd();
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    public MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {

        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            // Shows currentMoPubID rather than the adUnitId passed to this callback.
            MoPubRewardedVideos.showRewardedVideo(currentMoPubID);
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            Log.e("Failure", "ConnectAdReward : type = MoPub, error code = " + errorCode);
            onFail(2, "ConnectAdReward : type = MoPub, error code = " + errorCode);
            showAd();
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            if (mListener != null)
                mListener.onRewardVideoStarted(2);
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            Log.e("Failure", "ConnectAdReward : type = MoPub, error code = " + errorCode);
            onFail(2, "ConnectAdReward : type = MoPub, error code = " + errorCode);
            // A playback error also moves on to the next slot, after the listener has heard of the
            // failure.
            showAd();
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            if (mListener != null)
                mListener.onRewardVideoClicked(2);
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            if (mListener != null)
                mListener.onRewardVideoClosed(2);
            onDone(2);
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            if (mListener != null) {
                com.brarinex.connectadsdk.models.RewardItem mReward = new com.brarinex.connectadsdk.models.RewardItem();
                mReward.setAmount(reward.getAmount());
                // MoPub's reward label becomes the currency type.
                mReward.setCurrencyType(reward.getLabel());
                mListener.onRewardedVideoCompleted(2, mReward);
            }
        }
    };


    /**
     * Every callback from this class passes adType 1 for AdMob or 2 for MoPub.
     */
    public interface OnConnectAdRewardListener {
        void onRewardVideoStarted(int adType);

        void onRewardedVideoCompleted(int adType, com.brarinex.connectadsdk.models.RewardItem rewardItem);

        void onRewardVideoClosed(int adType);

        void onRewardFail(int adType, String error);

        void onRewardVideoClicked(int adType);
    }

    public ConnectAdReward(Context mContext, OnConnectAdRewardListener mListener, Map<Integer, String> adUnits) {
        // An explicit listener wins; otherwise a Context that implements the interface is used,
        // else mListener stays null and every callback is skipped.
        if (mListener != null)
            this.mListener = mListener;
        else if (mContext instanceof OnConnectAdRewardListener) {
            this.mListener = (OnConnectAdRewardListener) mContext;
        }
        this.mContext = mContext;
        adOrderId = ConnectAd.REWARDVIDEO_ORDER_IDS;

        adOrderIdUpdated = new ArrayList<>();
        // Copying the elements
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        // Keys are network types (1 AdMob, 2 MoPub), and each value is a connected id translated
        // through ConnectAd.adUnitsIds; a key of any other type, or an id that does not resolve,
        // adds nothing.
        Iterator it = adUnits.keySet().iterator();
        int key;
        while (it.hasNext()) {
            key = (int) it.next();
            switch (key) {
                case 1:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mGoogleID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            // Each extra AdMob unit gets its own slot after the last AdMob entry
                            if (mGoogleID.size() > 1) {
                                // For order [1, 2, 3], lastIndexOf(1) is 0, so a second AdMob id
                                // gives [1, 1, 2, 3].
                                int index = adOrderIdUpdated.lastIndexOf(1);
                                adOrderIdUpdated.add(index + 1, 1);
                            }
                        }
                    } catch (NullPointerException ne) {
                        // A NullPointerException during the lookup is logged and this network is
                        // left out.
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                case 2:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mMoPubID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            if (mMoPubID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(2);
                                adOrderIdUpdated.add(index + 1, 2);
                            }
                        }
                    } catch (NullPointerException ne) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
            }
        }
        // Set after all insertions so the queue visits each slot once: order [1, 2, 3] gives three
        // showAd steps before isEmpty.
        this.capacity = adOrderIdUpdated.size();
        this.count = adOrderIdUpdated.size();
    }

    public void showAd() {
        // Each call uses up one slot, even when that slot's network then fails or has no id.
        if (!isEmpty()) {
            mAdOrder = adOrderIdUpdated.get(front);
            this.dequeue();
            // ConnectAd.IsShowAd can refuse the attempt, which ends the waterfall without loading
            // anything.
            if (ConnectAd.IsShowAd(this)) {
                switch (mAdOrder) {
                    case 1:
                        showGoogle(admobIncrementer);
                        break;
                    case 2:
                        showMoPub(mopubIncrementer);
                        break;
                    // Type 3 loads nothing and moves straight on to the next slot; any other value
                    // starts nothing, so the chain stops there.
                    case 3:
                        showAd();
                        break;
                    default:
                        break;
                }
            } else {
                onDone(-1);
            }
        } else {
            // Reached once every slot has been tried.
            onDone(-1);
        }
    }

    public void showAd(int adType) {
        // Restarts the queue at index 0 with three entries, so if the chosen network fails, the
        // fallback showAd calls walk adOrderIdUpdated from its first slot.
        front = 0;
        rear = -1;
        count = 3;
        adOrderId = ConnectAd.INTERSTITIAL_ORDER_IDS;
        if (ConnectAd.IsShowAd(this)) {
            switch (adType) {
                case 1:
                    showGoogle(admobIncrementer);
                    break;
                case 2:
                    showMoPub(mopubIncrementer);
                    break;
                case 3:
                    showAd();
                    break;
                default:
                    break;
            }
        } else {
            onDone(-1);
        }
    }

    /**
     * Builds an instance, starts the waterfall at once and returns the instance to the caller.
     */
    public static ConnectAdReward showAdWidthCallback(Context mContext, OnConnectAdRewardListener mListener, Map<Integer, String> adUnits) {
        ConnectAdReward instance = new ConnectAdReward(mContext, mListener, adUnits);
        instance.showAd();
        return instance;
    }

    /**
     * Same, but the first attempt goes straight to the given network type instead of the front of
     * the order list.
     */
    private static ConnectAdReward showAdWidthCallback(Context mContext, OnConnectAdRewardListener mListener, Map<Integer, String> adUnits, int adType) {
        ConnectAdReward instance = new ConnectAdReward(mContext, mListener, adUnits);
        instance.showAd(adType);
        return instance;
    }

    public static ConnectAdReward showAd(Context mContext, OnConnectAdRewardListener mListener, Map<Integer, String> adUnits) {
        return showAdWidthCallback(mContext, mListener, adUnits);
    }

    private static ConnectAdReward showAd(Context mContext, OnConnectAdRewardListener mListener, Map<Integer, String> adUnits, int adType) {
        return showAdWidthCallback(mContext, mListener, adUnits, adType);
    }

    /**
     * Unpacks the type-to-id map from AdUnitList and starts the waterfall with it.
     */
    public static ConnectAdReward showAd(Context mContext, OnConnectAdRewardListener mListener, AdUnitList obj) {
        Log.d("ConnectAd", "gotshowadcall");
        return showAdWidthCallback(mContext, mListener, obj.getAdUnits());
    }

    private static ConnectAdReward showAd(Context mContext, OnConnectAdRewardListener mListener, AdUnitList obj, int adType) {
        return showAdWidthCallback(mContext, mListener, obj.getAdUnits(), adType);
    }

    /**
     * Drops the listener so no later callback reaches the caller, and releases the AdMob ad; -1 is
     * passed when the queue ran out or IsShowAd refused.
     */
    private void onDone(int responseCode) {
        if (mListener != null) {
            this.mListener = null;
        }
        mGoogleAd = null;
    }

    /**
     * Unlike onDone, the listener is kept, because showAd usually runs next and may report again.
     */
    private void onFail(int adType, String error) {
        if (mListener != null) {
           mListener.onRewardFail(adType, error);
        }
        mGoogleAd = null;
    }

    private void showGoogle(int admobindex) {
        // Incremented before the check, so the next AdMob slot moves to the next id even when this
        // one is skipped.
        admobIncrementer++;
        // With no AdMob ids, this slot is skipped by recursing into showAd.
        if (mGoogleID.size() > 0 && mGoogleID.get(admobindex) != null) {
            mGoogleAd = MobileAds.getRewardedVideoAdInstance(mContext);
            mGoogleAd.setRewardedVideoAdListener(mGoogleListener);
            // The result arrives through mGoogleListener, which either shows the ad or moves on.
            mGoogleAd.loadAd(mGoogleID.get(admobindex), ConnectAd.getGoogleAdRequest());
        } else {
            showAd();
        }
    }

    private void showMoPub(int mopubIndex) {
        // Incremented before the check, for the same reason as admobIncrementer.
        mopubIncrementer++;
        if (mMoPubID.size() > 0 && mMoPubID.get(mopubIndex) != null) {
            currentMoPubID = mMoPubID.get(mopubIndex);
            MoPubRewardedVideos.loadRewardedVideo(mMoPubID.get(mopubIndex), new MediationSettings[0]);
            // The listener is set through a static MoPubRewardedVideos call, made after the load
            // request.
            MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
        } else {
            showAd();
        }
    }
}
