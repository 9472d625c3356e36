/*
 * Loads one interstitial ad by trying ad networks in a fixed order and moving to the next entry
 * whenever a load fails. Each constructor copies ConnectAd.INTERSTITIAL_ORDER_IDS into a list that
 * is read as a one-pass queue, resolves the caller's ad unit keys through ConnectAd.adUnitsIds
 * into per-network id lists, and starts the first load. AdMob and Google Ads Manager share one
 * Google listener and MoPub has its own. The ConnectAd web ad is fetched with Retrofit and opened
 * in ConnectAdWebViewActivity, and web-view events reach this instance through the static
 * connectAdOnWebViewListener. Every failure path ends in loadAd(), so control moves through the
 * queue until an ad shows or the queue empties, and destroy() detaches the caller's listener so
 * later events go unreported.
 */
package com.brarinex.connectadsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brarinex.connectadsdk.activity.ConnectAdWebViewActivity;
import com.brarinex.connectadsdk.apicall.Api;
import com.brarinex.connectadsdk.models.AdUnitList;
import com.brarinex.connectadsdk.models.ApiResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Queue position and per-network counters only move forward; destroy() resets just the failure
 * count.
 */
public class ConnectAdInterstitial {

    /**
     * Listener for Ads
     */
    public interface OnConnectAdInterstitialListener extends Serializable {
        /**
         * Triggered when the event was completed.
         *
         * @param adType The type of ad which triggered the event. -1 in case of event when there is no ad.
         */
        void onInterstitialDone(int adType);

        /**
         * Sent from onFail when the failure count reaches one more than the number of ad unit
         * entries passed in; only instances built with an ad unit map can send it.
         */
        void onInterstitialNoAdAvailable();

        /**
         * Triggered when an error occurred in any communication.
         *
         * @param adType  The type of ad which triggered the event.
         * @param message The error of the triggered event.
         */
        void onInterstitialFailed(int adType, String message);

        /**
         * Triggered when the event user closed an ad.
         *
         * @param adType The type of ad which triggered the event.
         */
        void onInterstitialClosed(int adType);

        /**
         * Triggered when the event user clicked an ad.
         *
         * @param adType The type of ad which triggered the event.
         */
        void onInterstitialClicked(int adType);
    }

    /**
     * Receives events from the web view ad.
     */
    public static ConnectAdOnWebViewListener connectAdOnWebViewListener;

    /**
     * Holds the caller's listener, or the Context when it implements the interface. It is null
     * after destroy(), and each send checks it, so a destroyed instance reports nothing.
     */
    private OnConnectAdInterstitialListener mListener;
    /**
     * Caller's map from ad type to a key into ConnectAd.adUnitsIds, set only by the first
     * constructor. When it is null, failIncorrectId reports every bad id and onFail never sends
     * onInterstitialNoAdAvailable.
     */
    private Map<Integer, String> adUnitIds;
    private Context mContext;
    private boolean mIsAutoStart;
    /**
     * Resolved network ids, indexed by that network's incrementer; a constructor adds at most one
     * per map key.
     */
    private List<String> mAdMobID = new ArrayList<>();
    private List<String> mAdsManagerID = new ArrayList<>();
    private List<String> mMoPubID = new ArrayList<>();
    /**
     * Ad type taken from the queue by the latest loadAd() call.
     */
    private int mAdOrder = 0;
    /**
     * mAdMobAd and mAdsManagerInterstitial are the live Google ads; showLoadedAd() picks between
     * them using isAdManager.
     */
    private InterstitialAd mAdMobAd;
    private PublisherInterstitialAd mAdsManagerInterstitial;
    private MoPubInterstitial mInterstitial;
    /**
     * Source order shared with ConnectAd; adOrderIdUpdated is the working copy, where an extra
     * entry is inserted for a network that has more than one id.
     */
    private int[] adOrderId;
    private ArrayList<Integer> adOrderIdUpdated;
    /**
     * capacity, front and count form a queue over adOrderIdUpdated; every constructor replaces
     * these starting values with the list size.
     */
    private int capacity = 4;
    private int front = 0;
    private int rear = -1;
    private int count = 4;
    /**
     * Failures passed through onFail since creation or the last destroy(), compared with the ad
     * unit count to detect that no ad is left.
     */
    private int adFailures = 0;
    /**
     * Per-network count of load attempts. Each load uses the current value as the id index and
     * then bumps it, so a network's second queue entry tries its second id.
     */
    private int admobIncrementer = 0, mopubIncrementer = 0, adsmanagerIncrementer = 0;

    /**
     * Queue-driven constructor, reached through showAd: builds the order, resolves ids, then
     * loadAd() starts at the first queue entry.
     */
    public ConnectAdInterstitial(Context context, boolean autoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnits) {
        // An explicit listener wins; otherwise a Context that implements the interface receives
        // events; with neither, events are dropped.
        if (listener != null) {
            this.mListener = listener;
        } else if (context instanceof OnConnectAdInterstitialListener) {
            this.mListener = (OnConnectAdInterstitialListener) context;
        }

        // Replaces the static web-view listener, so only the most recently created instance hears
        // web-view events; a close also destroys this instance.
        connectAdOnWebViewListener = new ConnectAdOnWebViewListener() {
            @Override
            public void onWebViewListenerClosed() {
                // A close is passed on, and destroys this instance, only while a listener is
                // attached; after destroy() the event is ignored.
                if (mListener != null) {
                    mListener.onInterstitialClosed(ConnectAd.AD_TYPE_CONNECTED_SDK);
                    destroy();
                }
            }

            @Override
            public void onWebViewListenerClicked() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(ConnectAd.AD_TYPE_CONNECTED_SDK);
                }
            }
        };

        this.adUnitIds = adUnits;
        this.mContext = context;
        this.mIsAutoStart = autoStart;
        // The shared array is copied into a fresh list, so inserting extra entries leaves
        // ConnectAd.INTERSTITIAL_ORDER_IDS unchanged.
        adOrderId = ConnectAd.INTERSTITIAL_ORDER_IDS;
        adOrderIdUpdated = new ArrayList<>();
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        // Each value in adUnits is a key into ConnectAd.adUnitsIds, and only a key that resolves
        // to a non-null id is kept; map keys other than the three network types are ignored.
        for (Integer key : adUnits.keySet()) {
            switch (key) {
                case ConnectAd.AD_TYPE_ADMOB:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mAdMobID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            // A second id for the same network gets its own queue entry right
                            // after that network's last one; for example, order A, B with two A
                            // ids becomes A, A, B.
                            if (mAdMobID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(ConnectAd.AD_TYPE_ADMOB);
                                adOrderIdUpdated.add(index + 1, ConnectAd.AD_TYPE_ADMOB);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    } catch (NullPointerException ne) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                case ConnectAd.AD_TYPE_MOPUB:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mMoPubID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            if (mMoPubID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(ConnectAd.AD_TYPE_MOPUB);
                                adOrderIdUpdated.add(index + 1, ConnectAd.AD_TYPE_MOPUB);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    } catch (NullPointerException ne) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                case ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mAdsManagerID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            if (mAdsManagerID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK);
                                adOrderIdUpdated.add(index + 1, ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    } catch (NullPointerException ne) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                default:
                    break;
            }
        }
        // Sizing from the final list lets the queue hold any inserted entries, and count equal to
        // capacity means each entry is taken once.
        capacity = adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        // Starts the chain; a failure callback or a missing id later calls loadAd() again to take
        // the next entry.
        loadAd();
    }

    /**
     * Loads adType first, outside the queue, then falls back through the full order. adUnitIds is
     * never assigned here, so failIncorrectId reports every out-of-range id and
     * onInterstitialNoAdAvailable is never sent.
     */
    public ConnectAdInterstitial(Context context, boolean autoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnits, int adType) {
        if (listener != null) {
            this.mListener = listener;
        } else if (context instanceof OnConnectAdInterstitialListener) {
            this.mListener = (OnConnectAdInterstitialListener) context;
        }
        connectAdOnWebViewListener = new ConnectAdOnWebViewListener() {
            @Override
            public void onWebViewListenerClosed() {
                if (mListener != null) {
                    mListener.onInterstitialClosed(ConnectAd.AD_TYPE_CONNECTED_SDK);
                    destroy();
                }
            }

            @Override
            public void onWebViewListenerClicked() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(ConnectAd.AD_TYPE_CONNECTED_SDK);
                }
            }
        };
        this.mContext = context;
        this.mIsAutoStart = autoStart;
        front = 0;
        rear = -1;
        adOrderId = ConnectAd.INTERSTITIAL_ORDER_IDS;
        adOrderIdUpdated = new ArrayList<>();
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        // For AdMob and MoPub an unresolved key is dropped without a log here; only Ads Manager
        // logs it.
        for (Integer key : adUnits.keySet()) {
            switch (key) {
                case ConnectAd.AD_TYPE_ADMOB:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mAdMobID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            if (mAdMobID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(ConnectAd.AD_TYPE_ADMOB);
                                adOrderIdUpdated.add(index + 1, ConnectAd.AD_TYPE_ADMOB);
                            }
                        }
                    } catch (NullPointerException ne) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                case ConnectAd.AD_TYPE_MOPUB:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mMoPubID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            if (mMoPubID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(ConnectAd.AD_TYPE_MOPUB);
                                adOrderIdUpdated.add(index + 1, ConnectAd.AD_TYPE_MOPUB);
                            }
                        }
                    } catch (NullPointerException ne) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                case ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mAdsManagerID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            if (mAdsManagerID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK);
                                adOrderIdUpdated.add(index + 1, ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    } catch (NullPointerException ne) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                default:
                    break;
            }
        }
        // After the first failure the fallback queue walks every entry, duplicates included.
        capacity = adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        // Example: adType AdMob with one AdMob id tries index 0. On failure the queue reaches its
        // AdMob entry, loadAdMob(1) finds no id, reports a failure and moves on.
        loadAd(adType);
    }

    /**
     * No ad unit ids are given, so only the ConnectAd API can succeed. After a failure, loadAd()
     * walks the entries of the order.
     */
    public ConnectAdInterstitial(Context context, boolean autoStart, OnConnectAdInterstitialListener listener, int adType) {
        if (listener != null) {
            this.mListener = listener;
        } else if (context instanceof OnConnectAdInterstitialListener) {
            this.mListener = (OnConnectAdInterstitialListener) context;
        }
        connectAdOnWebViewListener = new ConnectAdOnWebViewListener() {
            @Override
            public void onWebViewListenerClosed() {
                if (mListener != null) {
                    mListener.onInterstitialClosed(ConnectAd.AD_TYPE_CONNECTED_SDK);
                    destroy();
                }
            }

            @Override
            public void onWebViewListenerClicked() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(ConnectAd.AD_TYPE_CONNECTED_SDK);
                }
            }
        };
        this.mContext = context;
        this.mIsAutoStart = autoStart;
        front = 0;
        rear = -1;
        adOrderId = ConnectAd.INTERSTITIAL_ORDER_IDS;
        adOrderIdUpdated = new ArrayList<>();
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        capacity = adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        // Network entries in the queue then find empty id lists, and each reports
        // onInterstitialFailed before advancing; if the order lists ConnectAd, that entry calls
        // callApi(0) again.
        loadAd(ConnectAd.AD_TYPE_CONNECTED_SDK);
    }

    /**
     * Creates an interstitial and starts loading ads in the configured order.
     *
     * @param context   The Context associated with the View.
     * @param autoStart Whether a loaded Google ad is shown right away.
     * @param listener  The {@link OnConnectAdInterstitialListener} which will receive events.
     * @param adUnits   The ad unit ids keyed by ad type.
     */
    private static ConnectAdInterstitial showAdWithCallback(Context context, boolean autoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnits) {
        return new ConnectAdInterstitial(context, autoStart, listener, adUnits);
    }

    private ConnectAdInterstitial showAdWithCallback(Context context, boolean autoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnits, int adType) {
        return new ConnectAdInterstitial(context, autoStart, listener, adUnits, adType);
    }

    private ConnectAdInterstitial showAdWithCallback(Context context, boolean autoStart, OnConnectAdInterstitialListener listener, int adType) {
        return new ConnectAdInterstitial(context, autoStart, listener, adType);
    }

    /**
     * Creates an interstitial and starts loading ads in the configured order.
     *
     * @param context   The Context associated with the View.
     * @param autoStart Whether a loaded Google ad is shown right away.
     * @param listener  The {@link OnConnectAdInterstitialListener} which will receive events.
     * @param adUnits   The ad unit ids keyed by ad type.
     */
    public static ConnectAdInterstitial showAd(Context context, boolean autoStart, OnConnectAdInterstitialListener listener, Map<Integer, String> adUnits) {
        // Routes to the map constructor, which begins loading at once; the returned object is what
        // the caller later uses for showLoadedAd() when autoStart is false.
        return showAdWithCallback(context, autoStart, listener, adUnits);
    }

    /**
     * Creates an interstitial and starts loading ads in the configured order.
     *
     * @param context    The Context associated with the View.
     * @param autoStart  Whether a loaded Google ad is shown right away.
     * @param listener   The {@link OnConnectAdInterstitialListener} which will receive events.
     * @param adUnitList The ad unit ids keyed by ad type.
     */
    public static ConnectAdInterstitial showAd(Context context, boolean autoStart, OnConnectAdInterstitialListener listener, AdUnitList adUnitList) {
        // adUnitList must be non-null, since getAdUnits() is called on it directly.
        return showAdWithCallback(context, autoStart, listener, adUnitList.getAdUnits());
    }

    /**
     * Advances front with wrap-around and shrinks count without guarding against an empty queue;
     * its caller in this class, loadAd(), checks isEmpty() first.
     */
    public void dequeue() {
        front = (front + 1) % capacity;
        count--;
    }

    public Boolean isEmpty() {
        return size() == 0;
    }

    public int size() {
        return count;
    }

    /**
     * Takes the front entry, consumes it, then dispatches to that network's loader. Example with
     * three entries: calls take indexes 0, 1 and 2 as count falls 3, 2, 1, 0; the fourth call sees
     * an empty queue and reports AD_TYPE_PASS through onDone before destroying.
     */
    private void loadAd() {
        if (!isEmpty()) {
            mAdOrder = adOrderIdUpdated.get(front);
            dequeue();
            // The IsShowAd gate is checked on every step, so a refusal mid-chain also ends with
            // AD_TYPE_PASS, the same result as an exhausted queue.
            if (ConnectAd.IsShowAd(this)) {
                switch (mAdOrder) {
                    case ConnectAd.AD_TYPE_ADMOB:
                        loadAdMob(admobIncrementer);
                        break;
                    case ConnectAd.AD_TYPE_MOPUB:
                        loadMoPub(mopubIncrementer);
                        break;
                    case ConnectAd.AD_TYPE_CONNECTED_SDK:
                        callApi(0);
                        break;
                    case ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK:
                        loadAdsManager(adsmanagerIncrementer);
                        break;
                    default:
                        break;
                }
            } else {
                onDone(ConnectAd.AD_TYPE_PASS);
                destroy();
            }
        } else {
            onDone(ConnectAd.AD_TYPE_PASS);
            destroy();
        }
    }

    /**
     * Unlike loadAd(), this leaves the queue untouched, so the whole order stays available as
     * fallback.
     */
    private void loadAd(int adType) {
        if (ConnectAd.IsShowAd(this)) {
            switch (adType) {
                case ConnectAd.AD_TYPE_ADMOB:
                    loadAdMob(admobIncrementer);
                    break;
                case ConnectAd.AD_TYPE_MOPUB:
                    loadMoPub(mopubIncrementer);
                    break;
                case ConnectAd.AD_TYPE_CONNECTED_SDK:
                    callApi(0);
                    break;
                case ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK:
                    loadAdsManager(adsmanagerIncrementer);
                    break;
                default:
                    break;
            }
        } else {
            onDone(ConnectAd.AD_TYPE_PASS);
            destroy();
        }
    }

    /**
     * Set by the last Google load started; tells the shared Google listener and showLoadedAd()
     * which Google ad an event or show call refers to.
     */
    private boolean isAdManager = false;

    /**
     * Show ad which has been downloaded on last load. If it is found a ad, then the display is appear
     * immediately from this method call.
     */
    public void showLoadedAd() {
        if (ConnectAd.IsShowAd(this)) {
            // Only Google ads are shown here, since MoPub shows itself on load and the web ad
            // opens its own activity; with nothing loaded the call does nothing.
            if (isAdManager && mAdsManagerInterstitial != null && mAdsManagerInterstitial.isLoaded()) {
                mAdsManagerInterstitial.show();
            } else if (mAdMobAd != null && mAdMobAd.isLoaded()) {
                mAdMobAd.show();
            }
        } else {
            onDone(ConnectAd.AD_TYPE_PASS);
            destroy();
        }
    }

    /**
     * Destroy the object.
     */
    public void destroy() {
        // Only the AdMob ad is detached; the Ads Manager and MoPub objects keep their listeners,
        // whose callbacks then find a null mListener.
        if (mAdMobAd != null) {
            mAdMobAd.setAdListener(null);
            mAdMobAd = null;
        }
        mListener = null;
        adFailures = 0;
    }

    private void onDone(int adType) {
        if (mListener != null) {
            mListener.onInterstitialDone(adType);
        }
    }

    /**
     * Counts every failure, whether or not a listener is attached, and sends
     * onInterstitialNoAdAvailable only when the count equals the ad unit entries plus one.
     * Example: two entries make the third failure send it; a fourth does not.
     */
    private void onFail(int adType, String message) {
        if (mListener != null) {
            mListener.onInterstitialFailed(adType, message);
        }
        adFailures = adFailures + 1;
        if (adUnitIds != null && adUnitIds.size() + 1 == adFailures) {
            if (mListener != null) {
                mListener.onInterstitialNoAdAvailable();
            }
        }
    }


    private void loadAdMob(int admobindex) {
        // Cleared so events from mGoogleListener are attributed to AdMob; a later Ads Manager load
        // sets it again.
        isAdManager = false;
        // admobindex is the value before this increment, so the bump only affects the next AdMob
        // queue entry.
        admobIncrementer++;
        // An index past the id list counts as a failure and immediately moves on to the next queue
        // entry.
        if (mAdMobID.size() > admobindex && mAdMobID.get(admobindex) != null) {
            mAdMobAd = new InterstitialAd(mContext);
            mAdMobAd.setAdUnitId(mAdMobID.get(admobindex));
            mAdMobAd.setAdListener(mGoogleListener);
            // Success or failure arrives later in mGoogleListener; this method returns before the
            // result.
            mAdMobAd.loadAd(ConnectAd.getGoogleAdRequest());
        } else {
            failIncorrectId(ConnectAd.AD_TYPE_ADMOB);
            loadAd();
        }
    }

    private void loadAdsManager(int adsManagerindex) {
        // Set before loading so the shared listener and getGoogleAdType() attribute events to Ads
        // Manager.
        isAdManager = true;
        adsmanagerIncrementer++;
        if (mAdsManagerID.size() > adsManagerindex && mAdsManagerID.get(adsManagerindex) != null) {
            mAdsManagerInterstitial = new PublisherInterstitialAd(mContext);
            mAdsManagerInterstitial.setAdUnitId(mAdsManagerID.get(adsManagerindex));
            mAdsManagerInterstitial.setAdListener(mGoogleListener);
            // Uses a plain PublisherAdRequest rather than ConnectAd.getGoogleAdRequest(), which
            // the AdMob path uses.
            mAdsManagerInterstitial.loadAd(new PublisherAdRequest.Builder().build());
        } else {
            // isAdManager was just set true, so the failure is reported as Ads Manager.
            failIncorrectId(getGoogleAdType());
            loadAd();
        }
    }

    /**
     * Depends only on isAdManager, that is, on which Google load started last.
     */
    private int getGoogleAdType() {
        return isAdManager ? ConnectAd.AD_TYPE_GOOGLE_ADS_MANAGER_SDK : ConnectAd.AD_TYPE_ADMOB;
    }

    private void loadMoPub(int mopubidindex) {
        mopubIncrementer++;
        if (mMoPubID.size() > mopubidindex && mMoPubID.get(mopubidindex) != null) {
            // mContext must be an Activity here, or the cast throws ClassCastException.
            mInterstitial = new MoPubInterstitial((Activity) mContext, mMoPubID.get(mopubidindex));
            mInterstitial.setInterstitialAdListener(mMoPubListener);
            mInterstitial.load();
        } else {
            failIncorrectId(ConnectAd.AD_TYPE_MOPUB);
            loadAd();
        }
    }

    /**
     * With a caller map, a missing id is reported only for networks the caller configured; a
     * network that appears only in the order is skipped without a report. Without a map every miss
     * is reported.
     */
    private void failIncorrectId(int adType) {
        if (adUnitIds == null || adUnitIds.containsKey(adType)) {
            onFail(adType, mContext.getString(R.string.incorrect_ad_unit_id_message));
        }
    }

    /**
     * Method for CONNECT API for Inter
     */
    public void callApi(final int index) {
        // Every call in this class passes index 0; a missing list or entry fails at once and moves
        // on.
        if (ConnectAd.connectedAPIIntersistial != null && ConnectAd.connectedAPIIntersistial.size() > 0 && ConnectAd.connectedAPIIntersistial.get(index) != null) {
            String interUrl = ConnectAd.connectedAPIIntersistial.get(index);
            URL url = null;
            String path = "", base = "", restOfPath = "";

            try {
                url = new URL(interUrl);
                // Splits the URL into a Retrofit base ending in '/' and a relative remainder.
                // Example: a file part of /a/b/c?q=1 gives path /a/b, base made of protocol, host
                // and /a/b/, and restOfPath c?q=1.
                path = url.getFile().substring(0, url.getFile().lastIndexOf('/'));

                base = url.getProtocol() + "://" + url.getHost() + path + "/";

                restOfPath = interUrl.replace(base, "");

            } catch (MalformedURLException e) {
                // On a malformed URL, base and restOfPath stay empty; if building the client or
                // the request then throws, the outer catch reports the failure.
                e.printStackTrace();
            }

            try {
                // The request runs asynchronously and this method returns at once; the callback
                // continues the chain.
                Api.getClient(base).getAdResponse(restOfPath).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        try {
                            // A null body throws NullPointerException here, and the catch below
                            // turns it into the generic failure message.
                            if (response.isSuccessful() && response.body().getComponents() != null && response.body().getComponents().getHtml() != null) {
                                Intent intent = new Intent(mContext, ConnectAdWebViewActivity.class);
                                String adHtml = response.body().getComponents().getHtml().replaceAll("(?<!:)//", "https://");
                                ConnectAdInterfaceWrapper connectAdInterfaceWrapper = new ConnectAdInterfaceWrapper(adHtml);
                                intent.putExtra("interface", connectAdInterfaceWrapper);
                                mContext.startActivity(intent);
                                // Done is reported as soon as the activity is started, before the
                                // ad is seen or closed.
                                onDone(ConnectAd.AD_TYPE_CONNECTED_SDK);
                            } else {
                                failAndLoadAd("ConnectAdInterstitial type: ConnectAd , reason= API response is empty.");
                            }
                        } catch (Exception responseException) {
                            failAndLoadAd(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        failAndLoadAd(null);
                    }
                });
            } catch (Exception e) {
                failAndLoadAd(null);
            }
        } else {
            failAndLoadAd("ConnectAdInterstitial type: ConnectAd , reason= Ad is not added.Please check dashboard.");
        }
    }

    /**
     * Reports a failed ConnectAd load and moves on to the next ad in the order.
     */
    private void failAndLoadAd(String message) {
        if (message == null) {
            message = "ConnectedInterstitial type: ConnectAd reason= Failed to load ConnectedInterstitial API.";
        }
        Log.e("Failure", message);
        onFail(ConnectAd.AD_TYPE_CONNECTED_SDK, message);
        // Ends every ConnectAd failure path by taking the next queue entry.
        loadAd();
    }

    /**
     * Shared by the AdMob and Ads Manager ads; isAdManager, set by the latest load, decides which
     * type each event reports.
     */
    private AdListener mGoogleListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Without autoStart the loaded ad waits until the caller calls showLoadedAd().
            if (mIsAutoStart) {
                showLoadedAd();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError errorCode) {
            String adType = isAdManager ? "Google Ads Manager" : "AdMob";
            super.onAdFailedToLoad(errorCode);
            Log.e("ConnectAd", "ConnectAdInterstitial : type = " + adType + ", error code = " + errorCode.getMessage());
            onFail(getGoogleAdType(), "ConnectAdInterstitial : type = " + adType + ", error code = " + errorCode.getMessage());
            // Clears only the ad that failed, then moves on to the next queue entry.
            if (isAdManager) {
                mAdsManagerInterstitial = null;
            } else {
                mAdMobAd = null;
            }
            loadAd();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (mListener != null) {
                mListener.onInterstitialClosed(getGoogleAdType());
            }
            destroy();
        }

        @Override
        public void onAdOpened() {
            // Done is sent when the ad opens on screen, not when it loads.
            super.onAdOpened();
            if (mListener != null) {
                mListener.onInterstitialDone(getGoogleAdType());
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (mListener != null) {
                mListener.onInterstitialClicked(getGoogleAdType());
            }
        }
    };

    private MoPubInterstitial.InterstitialAdListener mMoPubListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.d("Loaded", interstitial.toString());
            // MoPub ignores mIsAutoStart: a loaded ad is shown at once.
            mInterstitial.show();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Log.e("Failure", "ConnectAdInterstitial : type = MoPub, error code = " + errorCode);
            onFail(ConnectAd.AD_TYPE_MOPUB, "ConnectAdInterstitial : type = MoPub, error code = " + errorCode);
            if (mInterstitial != null) {
                mInterstitial = null;
            }
            loadAd();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            // MoPub reports done when shown, matching onAdOpened for Google ads.
            onDone(ConnectAd.AD_TYPE_MOPUB);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            if (mListener != null) {
                mListener.onInterstitialClicked(ConnectAd.AD_TYPE_MOPUB);
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            if (mListener != null) {
                mListener.onInterstitialClosed(ConnectAd.AD_TYPE_MOPUB);
            }
            // Dismissal stops reporting the same way a closed Google ad does.
            destroy();
        }
    };
}
