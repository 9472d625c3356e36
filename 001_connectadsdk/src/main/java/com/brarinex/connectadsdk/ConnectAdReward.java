/*
 * Shows one rewarded video by walking an ordered queue of ad networks (AdMob, MoPub, Google Ads
 * Manager, and a Connected slot that is simply skipped), falling through to the next entry
 * whenever a load fails or an ad unit id is missing. The constructor builds the queue from
 * ConnectAd.REWARDVIDEO_ORDER_IDS and resolves each requested network's unit id through
 * ConnectAd.adUnitsIds. After that, showAd pops one entry per attempt. Events from the MoPub and
 * Google listeners become OnConnectAdRewardListener calls tagged with a network type code. Each
 * failure path calls showAd again, and onDone drops the listener so later events are no longer
 * forwarded.
 */
package com.brarinex.connectadsdk;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brarinex.connectadsdk.models.AdUnitList;
import com.brarinex.connectadsdk.models.RewardItem;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConnectAdReward {

    // ad network types
    private static final int AdMob = 1;
    private static final int MoPub = 2;
    private static final int Connected = 3;
    private static final int AdsManager = 4;

    private Context mContext;
    private OnConnectAdRewardListener mListener;

    /**
     * Resolved unit ids per network; the matching incrementer field indexes into each list, so
     * each attempt for a network uses that network's next id.
     */
    private List<String> mAdMobID = new ArrayList<String>();
    private List<String> mAdsManagerID = new ArrayList<String>();
    private List<String> mMoPubID = new ArrayList<String>();
    private String currentMoPubID;
    /**
     * Network type popped from the queue by the most recent showAd().
     */
    private int mAdOrder = 0;
    private RewardedVideoAd mAdMobAd;
    private RewardedVideoAd mAdsManagerAd;
    private Map<Integer, String> adUnitIds;

    /**
     * Together with capacity, front and count this forms a circular queue over adOrderIdUpdated;
     * the initial values of 4 are replaced by the list size in the constructor.
     */
    private int[] adOrderId;
    private int capacity = 4;
    private int front = 0;
    private int rear = -1;
    private int count = 4;

    /**
     * Counted failures since the last onDone; onFail compares this with the number of requested
     * networks.
     */
    private int adFailures;
    private int admobIncrementer = 0;
    private int mopubIncrementer = 0;
    private int adsManagerIncrementer = 0;

    /**
     * MoPub state for the current attempt, used to defer a playback failure until the video is
     * closed; showAd() resets all three before each attempt.
     */
    private boolean videoStarted;
    private boolean videoFailed;
    private MoPubErrorCode playbackErrorCode;

    private ArrayList<Integer> adOrderIdUpdated;


    /**
     * showAd checks isEmpty before calling this; with a capacity of zero the modulo would throw.
     */
    public void dequeue() {
        front = (front + 1) % (capacity);
        count = count - 1;
    }

    public Boolean isEmpty() {
        return size() == 0;
    }

    public int size() {
        return count;
    }

    /**
     * Chooses which Google instance mGoogleListener shows and which type it reports; showAdMob and
     * showAdsManager set it before loading.
     */
    private boolean isAdsManager = false;

    public interface OnConnectAdRewardListener {

        void onRewardVideoStarted(int adType);

        void onRewardedVideoCompleted(int adType, com.brarinex.connectadsdk.models.RewardItem reward);

        void onRewardVideoClicked(int adType);

        void onRewardVideoClosed(int adType);

        void onRewardFail(int adType, String reason);

        /**
         * Fired from onFail once the counted failures equal the number of requested networks.
         */
        void onRewardNoAdAvailable();
    }

    /**
     * Before playback starts, the failure is reported at once and the next queue entry is tried.
     * After playback has started, reporting waits for onRewardedVideoClosed, so the fallback
     * begins only once the playing video is closed.
     */
    private void handleMoPubFailure(MoPubErrorCode errorCode) {
        videoFailed = true;
        playbackErrorCode = errorCode;

        if (!videoStarted) {

            Log.e("Failure", "ConnectAdReward : type = MoPub, error code = "+errorCode);
            onFail(MoPub, "ConnectAdReward : type = MoPub, error code = "+errorCode, true);
            showAd();
        }
    }

    /**
     * Copies the order ids, then stores each requested network's id only if it resolves in
     * ConnectAd.adUnitsIds. If that network's list already holds an id, another slot of its type
     * goes right after its last occurrence, so each id gets its own attempt. An unresolved id
     * leaves its slot in the queue for failIncorrectId to handle, and a NullPointerException
     * during lookup is only logged.
     */
    public ConnectAdReward(Context context, OnConnectAdRewardListener listener,
                           Map<Integer, String> ids) {
        //Loads ad order Ids from ConnectAd Class

        // check for callback in case user has used Inline Callback
        if (listener != null) {
            // An explicit listener wins; otherwise the context is used if it implements the
            // interface; failing both, mListener stays null and events are dropped.
            mListener = listener;
        } else if (context instanceof OnConnectAdRewardListener) {
            mListener = (OnConnectAdRewardListener) context;
        }

        mContext = context;

        adOrderId = ConnectAd.REWARDVIDEO_ORDER_IDS;

        adOrderIdUpdated = new ArrayList<>();

        for(int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }

        for (int key: ids.keySet()) {
            switch (key) {
                case AdMob:
                    try {
                        if(ConnectAd.adUnitsIds.get(ids.get(key)) != null){
                            mAdMobID.add(ConnectAd.adUnitsIds.get(ids.get(key)));

                            //Adds placeholder if Admob appears more than once
                            if(mAdMobID.size() > 1) {
                                // Example: the order [AdMob, MoPub] with a second AdMob id becomes
                                // [AdMob, AdMob, MoPub].
                                int index = adOrderIdUpdated.lastIndexOf(AdMob);
                                adOrderIdUpdated.add(index+1, AdMob);
                            }
                        }
                    } catch (NullPointerException ne) {
                        Log.e("ConnectAd", "connectedAdUnitIdError - The connectedAdUnitId you have provided is invalid.");
                    }

                    break;
                case MoPub:
                    try {
                        if(ConnectAd.adUnitsIds.get(ids.get(key)) != null){
                            mMoPubID.add(ConnectAd.adUnitsIds.get(ids.get(key)));

                            //Adds placeholder if MoPub appears more than once
                            if(mMoPubID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(MoPub);
                                adOrderIdUpdated.add(index+1, MoPub);
                            }
                        }
                    } catch (NullPointerException ne) {
                        Log.e("ConnectAd", "connectedAdUnitIdError - The connectedAdUnitId you have provided is invalid.");
                    }

                    break;
                case AdsManager:
                    try {
                        if(ConnectAd.adUnitsIds.get(ids.get(key)) != null){
                            mAdsManagerID.add(ConnectAd.adUnitsIds.get(ids.get(key)));

                            //Adds placeholder if AdsManager appears more than once
                            if(mAdsManagerID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(AdsManager);
                                adOrderIdUpdated.add(index+1, AdsManager);
                            }
                        }
                    } catch (NullPointerException ne) {
                        Log.e("ConnectAd", "connectedAdUnitIdError - The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
            }
        }

        //sets capacity and count only what ad units are defined
        capacity = adOrderIdUpdated.size();
        // Example: a queue of [AdMob, MoPub] gives capacity 2 and count 2. The first showAd pops
        // AdMob (front 1, count 1), and a fallback pops MoPub (front 0, count 0). The next
        // fallback finds the queue empty.
        count = adOrderIdUpdated.size();

        // Kept for failIncorrectId and for onFail's count of requested networks.
        adUnitIds = ids;
    }

    /**
     * Prepare and show ad
     */
    @SuppressWarnings("ConstantConditions")
    public void showAd() {
        // Reset so MoPub flags from an earlier attempt cannot steer this one.
        videoStarted = false;
        videoFailed = false;
        playbackErrorCode = null;

        if (!isEmpty() ) {
            mAdOrder = adOrderIdUpdated.get(front);
            dequeue();
            // ConnectAd.IsShowAd gates every attempt; when it returns false the chain ends through
            // onDone with AD_TYPE_PASS.
            if (ConnectAd.IsShowAd(this)) {
                switch (mAdOrder) {
                    case AdMob:
                        showAdMob(admobIncrementer);
                        break;
                    case MoPub:
                        showMoPub(mopubIncrementer);
                        break;
                    case Connected:
                        // Connected has no loader here, so its slot is passed over by moving
                        // straight to the next entry.
                        showAd();
                        break;
                    case AdsManager:
                        showAdsManager(adsManagerIncrementer);
                        break;
                }
            } else {
                onDone(ConnectAd.AD_TYPE_PASS);
            }
        } else {
            // Queue exhausted; onDone clears the listener, so this instance stops forwarding
            // events.
            onDone(ConnectAd.AD_TYPE_PASS);
        }
    }

    /**
     * Shows a given network directly instead of popping the queue. Resets front to 0 and count to
     * 4, and points adOrderId at ConnectAd.INTERSTITIAL_ORDER_IDS. adOrderIdUpdated is not
     * rebuilt, so any fallback call to showAd() pops from the list built in the constructor.
     */
    private void showAd(int adType) {
        //Resets front, rear, and count defaults so other order IDs will work
        front = 0;
        rear = -1;
        count = 4;
        //Loads Interstitial order Ids from ConnectAd Class
        adOrderId = ConnectAd.INTERSTITIAL_ORDER_IDS;

        if (ConnectAd.IsShowAd(this)) {
            switch (adType) {
                case AdMob:
                    showAdMob(admobIncrementer);
                    break;
                case MoPub:
                    showMoPub(mopubIncrementer);
                    break;
                case Connected:
                    showAd();
                    break;
                case AdsManager:
                    showAdsManager(adsManagerIncrementer);
                    break;
            }
        } else {
            onDone(ConnectAd.AD_TYPE_PASS);
        }
    }

    private static ConnectAdReward showAdWithCallback(Context context,
                                                      OnConnectAdRewardListener listener, Map<Integer, String> ids) {
        // The returned instance holds all per-attempt state and the SDK listeners for this ad.
        ConnectAdReward obj = new ConnectAdReward(context, listener, ids);
        obj.showAd();
        return obj;
    }

    private ConnectAdReward showAdWithCallback(Context context,
                                               OnConnectAdRewardListener listener, Map<Integer, String> ids, int adType) {
        // Builds and shows on a new instance; the receiver's own state is left untouched.
        ConnectAdReward obj = new ConnectAdReward(context, listener, ids);
        obj.showAd(adType);
        return obj;
    }


    public static ConnectAdReward showAd(Context context,
                                         OnConnectAdRewardListener listener, Map<Integer, String> ids) {
        return showAdWithCallback(context, listener, ids);
    }

    /**
     * Convenience method to display ad with an AdUnitList.
     *
     * @param context  The context for the base app/activity
     * @param listener Listener callback for ad events
     * @param list     List of AdUnits that can be easily constructed via (@link AdUnitList#Builder)
     * @return Returns instance of the ConnectAdReward instance.
     */
    public static ConnectAdReward showAd(Context context,
                                         OnConnectAdRewardListener listener, AdUnitList list) {
        Log.d("ConnectAd", "gotshowadcall");
        // getAdUnits supplies the same type-to-key map the other overload takes.
        return showAdWithCallback(context, listener, list.getAdUnits());
    }

    /**
     * delegation call back method on successful showing of the ad.
     *
     * @param adtype that is getting called.
     */
    private void onDone(int adtype) {
        // Clearing mListener stops later SDK events from reaching the app, and resetting
        // adFailures starts the next count from zero.
        if (mListener != null) {
            mListener = null;
        }

        //once a video has been shown (or not) by either AdMob or MoPub, it is invalid so release memory

        mAdMobAd = null;

        adFailures = 0;
    }

    /**
     * delegation call back method on Fail that showing of the ad
     */
    private void onFail(int adtype, String error, boolean preventOrderIdRetry) {
        // The app hears about each failure first; the count and the no-ad check follow.
        if (mListener != null) {
            mListener.onRewardFail(adtype, error);
        }

        adFailures++;

        mAdMobAd = null;

        //showAd will loop through provided adUnits,
        // if there are no more AdUnits available
        //we will notify dev that no ads loaded, such that they can prevent ad prompt etc.
        // A Connected entry has no loader here and never fails, so it is not counted.
        if (preventOrderIdRetry && (adUnitIds != null) && (adFailures == adUnitIds.size() - (adUnitIds.containsKey(Connected) ? 1 : 0))) {
            // Example: ids {AdMob, MoPub, Connected} gives 3 - 1 = 2, so the second counted
            // failure fires this. Calls with preventOrderIdRetry false still raise adFailures but
            // cannot fire the check themselves.
            if (mListener != null) {
                mListener.onRewardNoAdAvailable();
            }
        }
    }

    /**
     * Admob integration method
     */
    private void showAdMob(int i) {
        // Set first so mGoogleListener shows mAdMobAd and reports the AdMob type.
        isAdsManager = false;
        // Incremented before loading while i keeps the old value, so the first AdMob slot uses id
        // 0 and the next uses id 1.
        admobIncrementer++;

        if (mAdMobID.size() > 0 && mAdMobID.get(i) != null) {
            mAdMobAd = MobileAds.getRewardedVideoAdInstance(mContext);
            mAdMobAd.setRewardedVideoAdListener(mGoogleListener);
            mAdMobAd.loadAd(mAdMobID.get(i), ConnectAd.getGoogleAdRequest());
        } else {
            // No id for this slot: report it (unless AdMob was never requested) and try the next
            // queue entry.
            failIncorrectId(AdMob);
            showAd();
        }
    }

    private void showAdsManager(int i) {
        // Set first so mGoogleListener shows mAdsManagerAd and reports the AdsManager type.
        isAdsManager = true;
        adsManagerIncrementer++;

        if (mAdsManagerID.size() > 0 && mAdsManagerID.get(i) != null) {
            mAdsManagerAd = MobileAds.getRewardedVideoAdInstance(mContext);
            mAdsManagerAd.setRewardedVideoAdListener(mGoogleListener);
            // Ads Manager uses a bare PublisherAdRequest instead of
            // ConnectAd.getGoogleAdRequest().
            mAdsManagerAd.loadAd(mAdsManagerID.get(i), new PublisherAdRequest.Builder().build());
        } else {
            // isAdsManager is true here, so the failure is reported as AdsManager.
            failIncorrectId(getGoogleAdType());
            showAd();
        }

    }

    /**
     * A slot from the default order whose type is not a key in adUnitIds returns quietly, without
     * adding to adFailures. Only networks the caller asked for are reported as having a bad id.
     */
    private void failIncorrectId(int type) {
        if (adUnitIds != null && !adUnitIds.containsKey(type)) {
            return;
        }

        onFail(type, mContext.getString(R.string.incorrect_ad_unit_id_message), true);
    }

    /**
     * MoPub integration method
     */
    private void showMoPub(int i) {
        // Same rule as AdMob: the old value of the incrementer picks the id for this attempt.
        mopubIncrementer++;

        if (mMoPubID.size() > 0 && mMoPubID.get(i) != null) {
            // Stored because onRewardedVideoLoadSuccess shows this id rather than the id the
            // callback passes in.
            currentMoPubID = mMoPubID.get(i);
            MoPubRewardedVideos.loadRewardedVideo(mMoPubID.get(i), new MediationSettings[0]);
            MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);
        } else {
            failIncorrectId(MoPub);
            showAd();
        }
    }

    /**
     * Turns the shared isAdsManager flag into the type code used in Google callbacks.
     */
    private int getGoogleAdType() {
        return isAdsManager ? AdsManager : AdMob;
    }

    /**
     * MoPub Listeners
     */
    public MoPubRewardedVideoListener rewardedVideoListener = new MoPubRewardedVideoListener() {

        // Shows right after loading, so one showAd call both loads and displays.
        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            MoPubRewardedVideos.showRewardedVideo(currentMoPubID);
        }

        // Load failures come before playback, so videoStarted is false and the fallback happens at
        // once.
        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            handleMoPubFailure(errorCode);
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            // Set before notifying, so a later playback error is held until close.
            videoStarted = true;

            if (mListener != null) {
                mListener.onRewardVideoStarted(MoPub);
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            handleMoPubFailure(errorCode);
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            if (mListener != null) {
                mListener.onRewardVideoClicked(MoPub);
            }
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            // Started-then-failed: the failure is reported with preventOrderIdRetry false so it
            // cannot fire onRewardNoAdAvailable, then the next entry is tried. A normal close
            // notifies the app and ends the chain.
            if (videoStarted && videoFailed) {
                onFail(MoPub, "ConnectAdReward : type = MoPub, error code = "+playbackErrorCode, false);
                showAd();
            } else {
                if (mListener != null) {
                    mListener.onRewardVideoClosed(MoPub);
                }

                onDone(MoPub);
            }
        }


        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            // MoPub's amount and label become the reward's amount and currency type.
            if (mListener != null) {
                com.brarinex.connectadsdk.models.RewardItem rewardItem = new RewardItem();
                rewardItem.setAmount(reward.getAmount());
                rewardItem.setCurrencyType(reward.getLabel());
                mListener.onRewardedVideoCompleted(MoPub, rewardItem);
            }
        }

    };

    /**
     * One listener serves both AdMob and Ads Manager loads; isAdsManager decides which instance is
     * shown and which type is reported.
     */
    private RewardedVideoAdListener mGoogleListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {
            // Shows the ad as soon as it loads.
            if (isAdsManager) {
                mAdsManagerAd.show();
            } else {
                mAdMobAd.show();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {
            if (mListener != null) {
                mListener.onRewardVideoStarted(getGoogleAdType());
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // The close event is forwarded before onDone clears mListener; reversing the order
            // would drop it.
            if (mListener != null) {
                mListener.onRewardVideoClosed(getGoogleAdType());
            }
            onDone(getGoogleAdType());
        }

        @Override
        public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
            // The Google reward's type string becomes the currency type.
            if (mListener != null) {
                com.brarinex.connectadsdk.models.RewardItem updatedRewardItem = new RewardItem();
                updatedRewardItem.setAmount(rewardItem.getAmount());
                updatedRewardItem.setCurrencyType(rewardItem.getType());
                mListener.onRewardedVideoCompleted(getGoogleAdType(), updatedRewardItem);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            // Leaving the app is reported to the listener as a click.
            if (mListener != null) {
                mListener.onRewardVideoClicked(getGoogleAdType());
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorcode) {
            String adType;

            if (isAdsManager) {
                adType = "Google Ads Manager";
            } else {
                adType = "AdMob";
            }

            Log.e("Failure", "ConnectAdReward : type = "+adType+", error code = " + errorcode);


            // onFail runs while the failed instance is still set; the instance is then released
            // and the next queue entry is tried.
            onFail(getGoogleAdType(), "ConnectAdReward : type = "+adType+", error code = " + errorcode, true);

            if (isAdsManager) {
                mAdsManagerAd = null;
            } else {
                mAdMobAd = null;
            }
            showAd();
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };


}
