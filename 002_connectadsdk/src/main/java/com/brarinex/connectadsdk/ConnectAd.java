/*
 * Initializes the ad SDK from a remote configuration and keeps the result in static state for the
 * rest of the SDK to read. connectAdInit sends a request for the app path set by setConnectAppid.
 * On a usable reply it replaces the three order arrays, fills adUnitsIds with each network's ad
 * unit ids keyed by connected id, and stores the connected and VAST unit lists. It then starts the
 * Google Mobile Ads and MoPub SDKs as the reply requires. The caller's ConnectAdInitListener
 * learns of success, either directly or after MoPub finishes, or of failure.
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
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectAd {
    public static final int AD_TYPE_PASS = -1;
    public static final int AD_TYPE_RANDOM = 0;
    public static final int AD_TYPE_GOOGLE = 1;
    public static final int AD_TYPE_MOPUB = 2;
    public static final int AD_TYPE_CONNECTED_SDK = 3;
    /**
     * Default order of ad networks for each format. Each array is replaced by the server's ad
     * order after a successful init, so reads made before then see this default.
     */
    public static int BANNER_ORDER_IDS[] = {AD_TYPE_GOOGLE,AD_TYPE_MOPUB, AD_TYPE_CONNECTED_SDK};
    public static int INTERSTITIAL_ORDER_IDS[] = {AD_TYPE_GOOGLE,AD_TYPE_MOPUB, AD_TYPE_CONNECTED_SDK};
    public static int REWARDVIDEO_ORDER_IDS[] = {AD_TYPE_GOOGLE,AD_TYPE_MOPUB, AD_TYPE_CONNECTED_SDK};
    /**
     * Optional hook consulted by IsShowAd; while it is null, every placement may show ads.
     */
    public static IsShowAdListener IsShowAdFunc = null;

    /**
     * Must be called before connectAdInit, because the request path is read when the call is made;
     * without it the default app id path is used.
     */
    public static void setConnectAppid(String AppId) {
        CONNECTED_APPID = "/appbyidnew/"+AppId;
    }

    private static String CONNECTED_APPID = "/appbyidnew/"+"135";
    private static String ADMOB_APPID;
    /**
     * Maps a connected id to a network's ad unit id, for both networks and all three formats. A
     * repeated connected id keeps the last value written, and nothing here removes entries, so a
     * second init adds to the first.
     */
    static HashMap<String, String> adUnitsIds = new HashMap<>();
    static List<String> connectedAPIBanner;
    static List<String> connectedAPIIntersistial;
    static List<String> connectedAPIRewardVideo;

    static List<VastAdUnits> connectedVastAdUnits;

    /**
     * Set true when the reply lists the matching network; nothing here sets them back to false.
     */
    static boolean isAdMobExist, isMobPubExist;
    private static List<String> mGoogleTestDevices = new ArrayList<>();

    static public void connectAdInit(final Context context, final ConnectAdInitListener connectAdInitListener) {
        connectedAdApiInitCall(context, connectAdInitListener);
    }

    /**
     * Wraps the caller's listener so that MoPub's completion is forwarded as
     * onInitializationFinished; onInitializationFailed is never reached through it.
     */
    public static SdkInitializationListener initSdkListener(final ConnectAdInitListener connectAdInitListener) {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                connectAdInitListener.onInitializationFinished();
            }
        };
    }

    public interface ConnectAdInitListener {
        void onInitializationFinished();
        void onInitializationFailed(String message);
    }


    /**
     * Lets the host app switch ads off for chosen placement classes.
     */
    public interface IsShowAdListener {
        boolean isShowAd();
        Class[] getAvailClass();
    }


    /**
     * The hook is asked only when the caller's exact runtime class appears in getAvailClass;
     * subclasses do not match, because classes are compared with ==. With no hook or no listed
     * class, the method returns true.
     */
    protected static boolean IsShowAd(Object CallAdPlace) {
        if(IsShowAdFunc != null) {
            for (Class ShowAdClass :IsShowAdFunc.getAvailClass()){
                if(CallAdPlace.getClass() == ShowAdClass) return IsShowAdFunc.isShowAd();
            }
        }
        return true;
    }

    /**
     * Null until an init reply carries at least one VAST unit.
     */
    public static List<VastAdUnits> listVastUnits() {
        return connectedVastAdUnits;
    }
    /**
     * Only AD_TYPE_GOOGLE keys are kept; other ad types are ignored.
     */
    public static void addTestDevice(int adType, String testDeviceKey) {
        switch (adType) {
            case AD_TYPE_GOOGLE:
                mGoogleTestDevices.add(testDeviceKey);
                break;
        }
    }

    /**
     * Builds a fresh request on each call, with every Google test device added so far, so devices
     * must be added before requests are built.
     */
    public static AdRequest getGoogleAdRequest() {
        AdRequest.Builder req = new AdRequest.Builder();
        for (int i=0; i<mGoogleTestDevices.size(); i++){
            req.addTestDevice(mGoogleTestDevices.get(i));
        }
        return req.build();
    }


    /**
     * Picks Google or MoPub with equal chance; it never returns AD_TYPE_CONNECTED_SDK.
     */
    public static int randomAdOrder() {
        return new Random().nextBoolean() ? AD_TYPE_GOOGLE : AD_TYPE_MOPUB;
    }

    public static void connectedAdApiInitCall(final Context context, final ConnectAdInitListener connectAdInitListener) {

        Api.getInitClient().getInitResponse(CONNECTED_APPID).enqueue(new Callback<InitApiResponse>() {
            @Override
            public void onResponse(Call<InitApiResponse> call, Response<InitApiResponse> response) {
                // Retrofit gives a null body for an HTTP error, so that case lands in the failure
                // branch, the same as a missing or empty ad unit list.
                if (null != response && null != response.body() && null != response.body().getAdUnitIds() && response.body().getAdUnitIds().size() > 0) {

                    List<AdUnitIds> adUnitIds = response.body().getAdUnitIds();
                    String moPubSampleId = "";
                    // All three format orders take the same server order.
                    BANNER_ORDER_IDS = response.body().getAdOrder();
                    INTERSTITIAL_ORDER_IDS = response.body().getAdOrder();
                    REWARDVIDEO_ORDER_IDS = response.body().getAdOrder();
                    
                    for (int y = 0; y < adUnitIds.size(); y++) {

                        // Names are matched exactly and are case-sensitive; entries with other
                        // names are skipped. If several admob entries exist, the last one's app id
                        // is kept.
                        if (adUnitIds.get(y).getAdUnitName().equals("admob")) {

                            ADMOB_APPID = adUnitIds.get(y).getAppId();
                            isAdMobExist = true;

                            AdUnitIds adMobAdUnit = adUnitIds.get(y);

                            for (int f = 0; f < adMobAdUnit.getBanner().size(); f++) {
                                String connectedId = adMobAdUnit.getBanner().get(f).getConnectedId();
                                String adMobBannerAdUnitId = adMobAdUnit.getBanner().get(f).getAdUnitId();
                                adUnitsIds.put(connectedId, adMobBannerAdUnitId);
                            }


                            for (int s = 0; s < adMobAdUnit.getInterstitial().size(); s++) {
                                String connectedId = adMobAdUnit.getInterstitial().get(s).getConnectedId();
                                String adMobInterstitialAdUnitId = adMobAdUnit.getInterstitial().get(s).getAdUnitId();

                                adUnitsIds.put(connectedId, adMobInterstitialAdUnitId);
                            }


                            for (int t = 0; t < adMobAdUnit.getRewardedVideo().size(); t++) {
                                String connectedId = adMobAdUnit.getRewardedVideo().get(t).getConnectedId();
                                String adMobRewardVideoAdUnitId = adMobAdUnit.getRewardedVideo().get(t).getAdUnitId();
                                adUnitsIds.put(connectedId, adMobRewardVideoAdUnitId);
                            }
                        }



                        if (adUnitIds.get(y).getAdUnitName().equals("mopub")) {
                            isMobPubExist = true;

                            AdUnitIds adMobAdUnit = adUnitIds.get(y);

                            for (int f = 0; f < adMobAdUnit.getBanner().size(); f++) {

                                String connectedId = adMobAdUnit.getBanner().get(f).getConnectedId();
                                String adMobBannerAdUnitId = adMobAdUnit.getBanner().get(f).getAdUnitId();
                                // Keeps the first MoPub unit id seen, trying banners, then
                                // interstitials, then rewarded videos, because MoPub needs one
                                // unit id to build its SdkConfiguration.
                                if (moPubSampleId == "") moPubSampleId = adMobBannerAdUnitId;
                                adUnitsIds.put(connectedId, adMobBannerAdUnitId);
                            }


                            for (int s = 0; s < adMobAdUnit.getInterstitial().size(); s++) {
                                String connectedId = adMobAdUnit.getInterstitial().get(s).getConnectedId();
                                String adMobInterstitialAdUnitId = adMobAdUnit.getInterstitial().get(s).getAdUnitId();
                                if (moPubSampleId == "") moPubSampleId = adMobInterstitialAdUnitId;

                                adUnitsIds.put(connectedId, adMobInterstitialAdUnitId);
                            }


                            for (int t = 0; t < adMobAdUnit.getRewardedVideo().size(); t++) {
                                String connectedId = adMobAdUnit.getRewardedVideo().get(t).getConnectedId();
                                String adMobRewardVideoAdUnitId = adMobAdUnit.getRewardedVideo().get(t).getAdUnitId();
                                if (moPubSampleId == "") moPubSampleId = adMobRewardVideoAdUnitId;

                                adUnitsIds.put(connectedId, adMobRewardVideoAdUnitId);
                            }
                        }
                    }


                    // Left unchanged when the reply has no connected unit block, so earlier
                    // values, or null, remain.
                    if (response.body().getConnectedAdUnit() != null) {
                        connectedAPIBanner = response.body().getConnectedAdUnit().getBanner();
                        connectedAPIIntersistial = response.body().getConnectedAdUnit().getInterstitial();
                        connectedAPIRewardVideo = response.body().getConnectedAdUnit().getRewardedVideo();
                    }

                    // An empty or missing VAST list keeps the previous list instead of clearing
                    // it.
                    if(response.body().getVastAdUnits() != null &&  response.body().getVastAdUnits().size() >0){
                        connectedVastAdUnits = response.body().getVastAdUnits();
                    }

                    if (isAdMobExist) MobileAds.initialize(context, ADMOB_APPID);

                    // When MoPub is set up, success is reported from MoPub's own initialization
                    // callback through initSdkListener. With no MoPub entry or no MoPub unit id,
                    // success is reported at once.
                    if (isMobPubExist && moPubSampleId != "") {

                        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(moPubSampleId);

                        // Initialize the MoPub SDK
                        MoPub.initializeSdk(context, configBuilder.build(), initSdkListener(connectAdInitListener));

                    } else {
                        connectAdInitListener.onInitializationFinished();
                    }
                }else {
                    Log.e("Failure", "ConnectedSDK Failed to initialize.The AP Id doesnot exist. Please check dashboard.");
                    connectAdInitListener.onInitializationFailed("ConnectedSDK Failed to initialize.The APId does not exist. Please check dashboard.");
                }
                }




            // Network or parsing failures end here, and the static state is left as it was.
            @Override
            public void onFailure(Call<InitApiResponse> call, Throwable t) {
                Log.e("Failure", "ConnectedSDK Failed to initialize.API Failure");
                connectAdInitListener.onInitializationFailed("ConnectedSDK Failed to initialize.API Failure");
            }
        });


    }

}
