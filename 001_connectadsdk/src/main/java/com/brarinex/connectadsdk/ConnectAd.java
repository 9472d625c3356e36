/*
 * Initializes the ad SDK by fetching an app configuration from a server and storing its results in
 * static fields that the rest of the SDK reads. connectAdInit starts an asynchronous Retrofit
 * call; its callback records the ad-network order, maps each connected id to a network ad unit id,
 * and keeps the self-served and VAST unit lists. It then starts MoPub and then Google Mobile Ads
 * if the server listed them, and finally reports a single success or failure to the caller's
 * listener. All state is static and process-wide, and nothing here clears it between init calls.
 */
package com.brarinex.connectadsdk;

import android.content.Context;
import android.util.Log;

import com.brarinex.connectadsdk.apicall.Api;
import com.brarinex.connectadsdk.models.AdUnitIds;
import com.brarinex.connectadsdk.models.Banner;
import com.brarinex.connectadsdk.models.InitApiResponse;
import com.brarinex.connectadsdk.models.InterstitialAd;
import com.brarinex.connectadsdk.models.RewardedVideo;
import com.brarinex.connectadsdk.models.VastAdUnits;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every member is static, so the configuration written during init is shared by every caller in
 * the process.
 */
public class ConnectAd {

    /**
     * Request path for the init call; it is read when the call is built, so setConnectAppid must
     * run before connectAdInit to take effect.
     */
    private static String CONNECTED_APPID = "/appbyidnew/135";

    /**
     * Ad provider codes used as the elements of the order arrays below; randomAdOrder only ever
     * returns AD_TYPE_ADMOB or AD_TYPE_MOPUB.
     */
    public final static int AD_TYPE_PASS = -1;  //pass ad
    public final static int AD_TYPE_RANDOM = 0; //will be handled by Connected SDK internally {AD_TYPE_MOPUB or AD_TYPE_ADMOB}
    public final static int AD_TYPE_ADMOB = 1;
    public final static int AD_TYPE_MOPUB = 2;
    public final static int AD_TYPE_CONNECTED_SDK = 3;
    public final static int AD_TYPE_GOOGLE_ADS_MANAGER_SDK = 4;

    /**
     * On every path through the init sequence, exactly one of these two methods is called once per
     * connectAdInit call.
     */
    public interface ConnectAdInitListener {
        void onInitializationFinished();
        void onInitializationFailed(String message);
    }

    /**
     * Optional gate consulted by IsShowAd; getAvailClass names the caller classes that the gate
     * applies to.
     */
    public interface IsShowAdListener {
        boolean isShowAd();
        Class[] getAvailClass();
    }

    /** The order in which the ad providers are used for each ad format.
     * These defaults are replaced by the ad order returned from the server on init.
     */

    public static int[] BANNER_ORDER_IDS = {AD_TYPE_ADMOB,AD_TYPE_MOPUB,AD_TYPE_CONNECTED_SDK};
    public static int[] INTERSTITIAL_ORDER_IDS = {AD_TYPE_ADMOB,AD_TYPE_MOPUB,AD_TYPE_CONNECTED_SDK};
    public static int[] REWARDVIDEO_ORDER_IDS = {AD_TYPE_ADMOB,AD_TYPE_MOPUB,AD_TYPE_CONNECTED_SDK};
    /**
     * When null, IsShowAd always returns true, so every caller may show ads.
     */
    public static IsShowAdListener IsShowAdFunc = null;

    /**
     * Maps a connected id from the server to the ad unit id of AdMob, Ads Manager or MoPub; a
     * repeated connected id keeps the value written last, and entries from earlier inits are never
     * removed.
     */
    static HashMap<String,String> adUnitsIds = new HashMap<>();

    /**
     * Set to true when the server lists the matching network and never reset to false, so a later
     * init keeps networks seen earlier.
     */
    static boolean isMobPubExist = false;
    static boolean isAdMobExist = false;
    static boolean isAdsManagerExist = false;

    /**
     * Self-served ad units, still null until a response carries a connected ad unit block.
     */
    static List<String> connectedAPIBanner = null;
    static List<String> connectedAPIIntersistial = null;
    static List<String> connectedAPIRewardVideo = null;

    /**
     * Still null until a response carries a non-empty VAST list; an empty list in a later response
     * leaves the previous value in place.
     */
    static List<VastAdUnits> connectedVastAdUnits = null;

    /* set dashboard/appbyidnew/{appID} */
    public static void setConnectAppid(String appid) {
        // For example, appid "42" produces the path "/appbyidnew/42".
        CONNECTED_APPID = "/appbyidnew/" + appid;
    }

    /**
     * entry point for all connect ad calls
     */
    public static void connectAdInit(Context cxt, ConnectAdInitListener connectAdInitListener) {
                // Returns at once; the listener is called later from the Retrofit callback.
                connectedAdApiInitCall(cxt,connectAdInitListener);
    }

    /**
     * Returns the gate's answer only when the caller's runtime class is one of the listed classes;
     * otherwise it returns true, and it also returns true when no gate is set.
     */
    protected static boolean IsShowAd(Object caller) {
        if(IsShowAdFunc != null) {
            for(Class cl: IsShowAdFunc.getAvailClass()) {
                // The comparison uses exact class identity, so a subclass of a listed class does
                // not match; caller must not be null whenever a gate is set and its class list is
                // non-empty.
                if(caller.getClass() == cl) return IsShowAdFunc.isShowAd();
            }
        }
        return true;
    }

    /**
     * returns the list of vast ad units
     */
    public static List<VastAdUnits> listVastUnits(){
        // Returns null before a successful init, or when no response has yet included VAST units.
        return connectedVastAdUnits;
    }

    //provide the google test devices once by once e.g. call addTestDevice(AD_TYPE_ADMOB, mymobiledeviceid)
    private static List<String> mGoogleTestDevices = new ArrayList<>();

    /**
     * Only AD_TYPE_ADMOB ids are recorded; any other ad type is ignored without an error.
     */
    public static void addTestDevice(int adType, String testDeviceId) {
        switch (adType) {
            case AD_TYPE_ADMOB:
                mGoogleTestDevices.add(testDeviceId);
                break;

        }
    }

    /**
     * Builds a new request on each call, with every test device registered so far.
     */
    public static AdRequest getGoogleAdRequest() {
        AdRequest.Builder adReqBuilder = new AdRequest.Builder();
        for(int i=0;i<mGoogleTestDevices.size();i++) adReqBuilder.addTestDevice(mGoogleTestDevices.get(i));
        return adReqBuilder.build();
    }

    public static int randomAdOrder(){
        // Picks AdMob or MoPub with equal odds, using a new Random on each call.
        return new Random().nextBoolean() ? AD_TYPE_ADMOB : AD_TYPE_MOPUB;
    }

    public static void connectedAdApiInitCall(final Context context, final ConnectAdInitListener connectAdInitListener) {
        // The request uses the value of CONNECTED_APPID at this moment.
        Call<InitApiResponse> call = Api.getInitClient().getInitResponse(CONNECTED_APPID);
        call.enqueue(new Callback<InitApiResponse>() {
            @Override
            public void onResponse(Call<InitApiResponse> call, Response<InitApiResponse> response) {

                // A response succeeds only if it has a body with a non-empty ad unit list; an
                // empty list is reported as failure, just as an unknown app id is.
                if(response != null && response.body() != null && response.body().getAdUnitIds() != null && response.body().getAdUnitIds().size() > 0 ) { // Success condition

                    //Getting AdUnitIDs
                    List<AdUnitIds> adUnitIds = response.body().getAdUnitIds();
                    //if moPub Exist then moPub is initialized with one AdUnitId
                    //Assigning first adUnitId by default
                    String sampleAdUnitId = "";

                    // Assigning Order of AdNetwork Responses
                    BANNER_ORDER_IDS = response.body().getAdOrder();
                    // All three formats take the one order the server returned, replacing the
                    // defaults.
                    INTERSTITIAL_ORDER_IDS = response.body().getAdOrder();
                    REWARDVIDEO_ORDER_IDS = response.body().getAdOrder();

                    //Looping all the ids and separating with Ad Type
                    for(int adUnitIndex = 0; adUnitIndex < adUnitIds.size(); adUnitIndex++) {
                        //Checking if AdMob Exist
                        if(adUnitIds.get(adUnitIndex).getAdUnitName().equals("admob")) {
                            // Matching on the network name is exact and case-sensitive; an entry
                            // with an unknown name adds nothing to the map.
                            isAdMobExist = true;
                            AdUnitIds adMob = adUnitIds.get(adUnitIndex);
                            //Looping Banner
                            for (int bannerIndex = 0; bannerIndex < adMob.getBanner().size(); bannerIndex++) {
                                String connectedId = adMob.getBanner().get(bannerIndex).getConnectedId();
                                String adUnitId = adMob.getBanner().get(bannerIndex).getAdUnitId();
                                // Banner, interstitial and rewarded ids all share the single
                                // adUnitsIds map, keyed by connected id.
                                adUnitsIds.put(connectedId,adUnitId);
                            }
                            // Looping Interstitial
                            for (int interstitialIndex = 0; interstitialIndex < adMob.getInterstitial().size(); interstitialIndex++) {
                                String connectedId = adMob.getInterstitial().get(interstitialIndex).getConnectedId();
                                String adUnitId = adMob.getInterstitial().get(interstitialIndex).getAdUnitId();
                                adUnitsIds.put(connectedId,adUnitId);
                            }
                            // Looping RewardedVideo
                            for (int rewardedVideoIndex = 0; rewardedVideoIndex < adMob.getRewardedVideo().size(); rewardedVideoIndex++) {
                                String connectedId = adMob.getRewardedVideo().get(rewardedVideoIndex).getConnectedId();
                                String adUnitId = adMob.getRewardedVideo().get(rewardedVideoIndex).getAdUnitId();
                                adUnitsIds.put(connectedId,adUnitId);
                            }
                        }//Close Admob

                        //Checking if AdManager Exist
                        if(adUnitIds.get(adUnitIndex).getAdUnitName().equals("adsmanager")) {
                            // Ads Manager ids go into the same map, and like AdMob they cause
                            // Google Mobile Ads to be initialized.
                            isAdsManagerExist = true;
                            AdUnitIds adsManager = adUnitIds.get(adUnitIndex);
                            //Looping Banner
                            for (int bannerIndex = 0; bannerIndex < adsManager.getBanner().size(); bannerIndex++) {
                                String connectedId = adsManager.getBanner().get(bannerIndex).getConnectedId();
                                String adUnitId = adsManager.getBanner().get(bannerIndex).getAdUnitId();
                                adUnitsIds.put(connectedId,adUnitId);
                            }
                            // Looping Interstitial
                            for (int interstitialIndex = 0; interstitialIndex < adsManager.getInterstitial().size(); interstitialIndex++) {
                                String connectedId = adsManager.getInterstitial().get(interstitialIndex).getConnectedId();
                                String adUnitId = adsManager.getInterstitial().get(interstitialIndex).getAdUnitId();
                                adUnitsIds.put(connectedId,adUnitId);
                            }
                            // Looping RewardedVideo
                            for (int rewardedVideoIndex = 0; rewardedVideoIndex < adsManager.getRewardedVideo().size(); rewardedVideoIndex++) {
                                String connectedId = adsManager.getRewardedVideo().get(rewardedVideoIndex).getConnectedId();
                                String adUnitId = adsManager.getRewardedVideo().get(rewardedVideoIndex).getAdUnitId();
                                adUnitsIds.put(connectedId,adUnitId);
                            }
                        }//Close AdManager

                        //Checking if MoPub Exist
                        if(adUnitIds.get(adUnitIndex).getAdUnitName().equals("mopub")) {
                            // The first MoPub ad unit id found, checking banners, then
                            // interstitials, then rewarded videos, becomes sampleAdUnitId, which
                            // MoPub needs for its SDK configuration.
                            isMobPubExist = true;
                            AdUnitIds moPub = adUnitIds.get(adUnitIndex);
                            // Looping Banner
                            for (int bannerIndex = 0; bannerIndex < moPub.getBanner().size(); bannerIndex++) {
                                String connectedId = moPub.getBanner().get(bannerIndex).getConnectedId();
                                String adUnitId = moPub.getBanner().get(bannerIndex).getAdUnitId();
                                if(sampleAdUnitId == "")
                                    sampleAdUnitId = adUnitId;
                                adUnitsIds.put(connectedId,adUnitId);
                            }
                            // Looping Interstitial
                            for (int interstitialIndex = 0; interstitialIndex < moPub.getInterstitial().size(); interstitialIndex++) {
                                String connectedId = moPub.getInterstitial().get(interstitialIndex).getConnectedId();
                                String adUnitId = moPub.getInterstitial().get(interstitialIndex).getAdUnitId();
                                if(sampleAdUnitId == "")
                                    sampleAdUnitId = adUnitId;
                                adUnitsIds.put(connectedId,adUnitId);
                            }
                            // Looping RewardedVideo
                            for (int rewardedVideoIndex = 0; rewardedVideoIndex < moPub.getRewardedVideo().size(); rewardedVideoIndex++) {
                                String connectedId = moPub.getRewardedVideo().get(rewardedVideoIndex).getConnectedId();
                                String adUnitId = moPub.getRewardedVideo().get(rewardedVideoIndex).getAdUnitId();
                                if(sampleAdUnitId == "")
                                    sampleAdUnitId = adUnitId;
                                adUnitsIds.put(connectedId,adUnitId);
                            }
                        }//Close MoPub
                    }//Close AdUnits Index Loop


                    //Getting Connected (Self) Ad Units
                    if(response.body().getConnectedAdUnit() != null) {
                        // The three lists are replaced only when the block is present; otherwise
                        // values from an earlier init remain.
                        connectedAPIBanner = response.body().getConnectedAdUnit().getBanner();
                        connectedAPIIntersistial = response.body().getConnectedAdUnit().getInterstitial();
                        connectedAPIRewardVideo = response.body().getConnectedAdUnit().getRewardedVideo();
                    }

                    //Getting Vast Ad Units
                    if(response.body().getVastAdUnits() != null && response.body().getVastAdUnits().size() > 0) {
                        connectedVastAdUnits = response.body().getVastAdUnits();
                    }

                    //Checking flow
                    if(isMobPubExist && sampleAdUnitId != "") {
                        // When MoPub is listed, init goes MoPub, then Google Mobile Ads, then the
                        // listener; without MoPub it goes straight to Google Mobile Ads; with
                        // neither, it finishes at once.
                        initMoPub(context,sampleAdUnitId,connectAdInitListener);
                    } else if(isAdMobExist || isAdsManagerExist) {
                        initAdMob(context,connectAdInitListener);
                    } else {
                        // Reached when only self-served or VAST units are configured, so no
                        // third-party SDK needs to start.
                        connectAdInitListener.onInitializationFinished();
                    }
                }
                else {
                    // An empty body and an empty ad unit list both end up here.
                    Log.e("Failure", "ConnectedSDK Failed to initialize.The AP Id doesnot exist. Please check dashboard.");
                    connectAdInitListener.onInitializationFailed("ConnectedSDK Failed to initialize.The APId does not exist. Please check dashboard.");

                }
            }

            @Override
            public void onFailure(Call<InitApiResponse> call, Throwable t) {
                // Network errors and failures to parse the response both arrive here.
                Log.e("Failure", "ConnectedSDK Failed to initialize.API Failure");
                connectAdInitListener.onInitializationFailed("ConnectedSDK Failed to initialize.API Failure");

            }
        });///Call End
    }

    private static void initMoPub(Context context, String sampleAdUnitId, final ConnectAdInitListener connectAdInitListener) {
        // MoPub is configured with one of the app's own ad unit ids, the sampleAdUnitId found
        // during parsing.
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(sampleAdUnitId);
        MoPub.initializeSdk(context, configBuilder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Google Mobile Ads starts only after MoPub finishes, so the caller's listener
                // fires once, after both SDKs are done.
                initAdMob(context,connectAdInitListener);
            }
        });
    }

    private static void initAdMob(final Context context, final ConnectAdInitListener connectAdInitListener) {
        if(isAdMobExist || isAdsManagerExist) {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {
                    Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
                    // Success depends only on the Google Mobile Ads adapter entry reporting READY;
                    // a missing entry counts as failure.
                    AdapterStatus adapterStatus = statusMap.get("com.google.android.gms.ads.MobileAds");
                    if(adapterStatus != null && adapterStatus.getInitializationState() == AdapterStatus.State.READY){
                        connectAdInitListener.onInitializationFinished();
                    }
                    else {
                        connectAdInitListener.onInitializationFailed("ConnectedSDK AdMob failed to initialize.");
                    }
                }
            });
        }
        else {
            // Reached from the MoPub path when neither AdMob nor Ads Manager was listed, so MoPub
            // alone completes the init.
            connectAdInitListener.onInitializationFinished();
        }
    }
}
