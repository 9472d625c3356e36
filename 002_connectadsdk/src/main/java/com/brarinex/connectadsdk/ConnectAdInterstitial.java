/*
 * Shows one interstitial ad by trying ad sources in a fallback order: Google AdMob (type 1), MoPub
 * (type 2), and a ConnectAd HTML ad fetched from a web API and shown in a web view activity (type
 * 3). Each constructor copies the order from ConnectAd.INTERSTITIAL_ORDER_IDS into a list,
 * collects unit IDs and starts loading at once. The list is read as a queue through front and
 * count. Every failure callback reports the failure and calls loadAd() to take the next entry,
 * until an ad shows or the queue runs out, which is reported as done with type -1.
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

public class ConnectAdInterstitial {
    private Context mContext;
    /**
     * Static, so each new instance replaces the web view listener set by any earlier instance; it
     * carries web view close and click events back to this object as type 3.
     */
    public static ConnectAdOnWebViewListener connectAdOnWebViewListener;
    /**
     * AdMob unit IDs in the order they were found; loadGoogle takes them one per attempt through
     * admobIncrementer.
     */
    private List<String> mGoogleID = new ArrayList<>();
    private List<String> mMoPubID = new ArrayList<>();

    private OnConnectAdInterstitialListener mListener;
    /**
     * The configured order as given; adOrderIdUpdated is the copy that is actually consumed.
     */
    private int[]  adOrderId;
    private int mAdOrder = 0;
    private InterstitialAd mGoogleAd;
    private boolean mIsAutoStart;
    private com.mopub.mobileads.MoPubInterstitial mInterstitial;
    /**
     * Queue of ad types (1, 2 or 3) read from index front onward, one entry per load attempt.
     */
    private ArrayList<Integer> adOrderIdUpdated;
    /**
     * Queue cursor: front is the next index to read and capacity the list length used for
     * wrapping; rear is only ever reset. Each constructor overwrites these defaults.
     */
    private int front = 0, rear = -1, capacity = 3;
    /**
     * Entries not yet tried. It starts at the full list length, so each entry is tried at most
     * once.
     */
    private int count = 3;
    /**
     * Next index into mGoogleID (and mopubIncrementer into mMoPubID). Each is bumped before its
     * attempt, so the first attempt uses ID 0 and the second ID 1, and an attempt past the end
     * falls through to the next queue entry.
     */
    private int admobIncrementer=0;
    private int mopubIncrementer=0;


    private MoPubInterstitial.InterstitialAdListener mMoPubListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Log.d("Loaded", interstitial.toString());
            // A MoPub ad is shown as soon as it loads, whatever mIsAutoStart says; only AdMob
            // waits for showLoadedAd().
            mInterstitial.show();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Log.e("Failure", "ConnectAdInterstitial : type = MoPub, error code = " + errorCode);
            // The failure is reported before the next source starts, so the listener may hear
            // several failures and then a success or a done with -1.
            onFail(2, "ConnectAdInterstitial : type = MoPub, error code = " + errorCode);
            if (mInterstitial != null) {
                mInterstitial = null;
            }

            loadAd();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            if (mListener != null) {

                // For MoPub, being shown is what counts as done.
                mListener.onInterstitialDone(2);
            }
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            if (mListener != null) {
                mListener.onInterstitialClicked(2);
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            if (mListener != null) {
                mListener.onInterstitialClosed(2);
            }

            // destroy() clears mListener, so any later callback from this instance reaches no one.
            destroy();
        }
    };

    public interface OnConnectAdInterstitialListener extends Serializable {
        void onInterstitialDone(int type);

        void onInterstitialFailed(int type, String error);

        void onInterstitialClosed(int type);

        void onInterstitialClicked(int type);
    }

    public ConnectAdInterstitial(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, Map<Integer, String> adUnits) {
        // An explicit callback wins; otherwise the context is used if it implements the listener;
        // otherwise mListener stays null and every report is dropped.
        if (callback != null)
            mListener = callback;
        else if (context instanceof OnConnectAdInterstitialListener)
            mListener = (OnConnectAdInterstitialListener) context;
        connectAdOnWebViewListener=new ConnectAdOnWebViewListener() {
            @Override
            public void onWebViewListenerClosed() {
                if (mListener != null) {
                    mListener.onInterstitialClosed(3);
                    // destroy() runs only when a listener is still set, so a close after an
                    // earlier destroy does nothing.
                    destroy();
                }
            }

            @Override
            public void onWebViewListenerClicked() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(3);
                }
            }
        };

        mContext = context;
        mIsAutoStart = isAutoStart;
        adOrderId=ConnectAd.INTERSTITIAL_ORDER_IDS;

        // Copied into a list so that extra entries can be inserted while units are read.
        adOrderIdUpdated = new ArrayList<Integer>();
        for (int i=0; i<adOrderId.length; i++){
            adOrderIdUpdated.add(adOrderId[i]);
        }


        // Key 1 means AdMob and key 2 MoPub; each value is looked up in ConnectAd.adUnitsIds to
        // get the network's unit ID. Other keys are ignored, because type 3 takes its URL from
        // ConnectAd.connectedAPIIntersistial instead.
        for(Integer key : adUnits.keySet()){
            switch (key){
                case 1:
                    try {
                        if(ConnectAd.adUnitsIds.get(adUnits.get(key))!=null){
                            mGoogleID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            //      Updating values of adOrder as per availability of adunits if units are more than one
                            if(mGoogleID.size()>1){
                                int index = adOrderIdUpdated.lastIndexOf(1);
                                adOrderIdUpdated.add(index+1, 1);
                            }
                        }else{
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    }catch(NullPointerException ne){
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                case 2:
                    try{
                        if(ConnectAd.adUnitsIds.get(adUnits.get(key))!=null){
                            mMoPubID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            //   Updating values of adOrder as per availability of adunits if units are more than one
                            if(mMoPubID.size()>1) {
                                int index = adOrderIdUpdated.lastIndexOf(2);
                                adOrderIdUpdated.add(index + 1, 2);
                            }
                        }else{
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    }catch(NullPointerException ne){
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
            }
        }
        // Reset after the loop, so that capacity and count match the final list size.
        capacity=adOrderIdUpdated.size();
        front = 0;
        rear = -1;
        count = adOrderIdUpdated.size();


        // Loading starts inside the constructor, so the caller gets back an object that is already
        // working.
        loadAd();
    }

    /*
    * Loads the given ad type directly
    *
    * */
    public ConnectAdInterstitial(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, Map<Integer, String> adUnits,int adType) {
        // Tries adType first, outside the queue. front stays at 0, so a later failure restarts
        // from the first queued entry, which may be the same type again.
        if (callback != null)
            mListener = callback;
        else if (context instanceof OnConnectAdInterstitialListener)
            mListener = (OnConnectAdInterstitialListener) context;
        connectAdOnWebViewListener=new ConnectAdOnWebViewListener() {
            @Override
            public void onWebViewListenerClosed() {
                if (mListener != null) {
                    mListener.onInterstitialClosed(3);
                    destroy();
                }
            }

            @Override
            public void onWebViewListenerClicked() {
                if (mListener != null) {
                    mListener.onInterstitialClicked(3);
                }
            }
        };

        mContext = context;
        mIsAutoStart = isAutoStart;
        front = 0;
        rear = -1;
        adOrderId=ConnectAd.INTERSTITIAL_ORDER_IDS;
        adOrderIdUpdated = new ArrayList<Integer>();
        for (int i=0; i<adOrderId.length; i++){
            adOrderIdUpdated.add(adOrderId[i]);
        }
        for(Integer key : adUnits.keySet()){
            switch (key){
                case 1:
                    try {
                        // Unlike the first constructor, an unknown unit is skipped here without a
                        // log.
                        if(ConnectAd.adUnitsIds.get(adUnits.get(key))!=null){
                            mGoogleID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
//                            Updating values of adOrder as per availability of adunits if units are more than one
                            if(mGoogleID.size()>1){
                                int index = adOrderIdUpdated.lastIndexOf(1);
                                adOrderIdUpdated.add(index+1, 1);
                            }
                        }
                    }catch(NullPointerException ne){
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
                case 2:
                    try{
                        if(ConnectAd.adUnitsIds.get(adUnits.get(key))!=null){
                            mMoPubID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            //   Updating values of adOrder as per availability of adunits if units are more than one
                            if(mMoPubID.size()>1) {
                                int index = adOrderIdUpdated.lastIndexOf(2);
                                adOrderIdUpdated.add(index + 1, 2);
                            }
                        }
                    }catch(NullPointerException ne){
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                    }
                    break;
            }
        }
        // A failure of the given type then walks every queued entry, the extra ones included.
        capacity=adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        // adType is not checked against the queue; a value outside 1 to 3 loads nothing and
        // reports nothing.
        loadAd(adType);
    }

    /*
* Loads the ConnectAd API interstitial directly
*
* */
    public ConnectAdInterstitial(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, int adType) {
        // With no unit map, mGoogleID and mMoPubID stay empty. If the API fails, type 1 and type 2
        // entries fall straight through in loadGoogle and loadMoPub. Only type 3 entries call the
        // API again, and the queue then ends with done -1.
        if (callback != null)
            mListener = callback;
        else if (context instanceof OnConnectAdInterstitialListener)
            mListener = (OnConnectAdInterstitialListener) context;
        connectAdOnWebViewListener=new ConnectAdOnWebViewListener() {
            @Override
            public void onWebViewListenerClosed() {
                if (mListener != null) {
                    mListener.onInterstitialClosed(3);
                    destroy();
                }
            }

            @Override
            public void onWebViewListenerClicked() {
                if (mListener != null)
                    mListener.onInterstitialClicked(3);

            }
        };

        mContext = context;
        mIsAutoStart = isAutoStart;
        front = 0;
        rear = -1;
        adOrderId=ConnectAd.INTERSTITIAL_ORDER_IDS;
        adOrderIdUpdated = new ArrayList<Integer>();
        for (int i=0; i<adOrderId.length; i++){
            adOrderIdUpdated.add(adOrderId[i]);
        }
        capacity=adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        loadAd(3);
    }

    /**
     * Construction starts loading, so the returned object is already fetching its first source.
     */
    public static ConnectAdInterstitial showAdWidthCallback(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, Map<Integer, String> adUnits) {
        ConnectAdInterstitial ad = new ConnectAdInterstitial(context, isAutoStart, callback, adUnits);
        return ad;
    }

    private static ConnectAdInterstitial showAdWidthCallback(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, Map<Integer, String> adUnits,int adType) {
        ConnectAdInterstitial ad = new ConnectAdInterstitial(context, isAutoStart, callback, adUnits,adType);
        return ad;
    }

    private static ConnectAdInterstitial showAdWidthCallback(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, int adType) {
        ConnectAdInterstitial ad = new ConnectAdInterstitial(context, isAutoStart, callback, adType);
        return ad;
    }

    public static ConnectAdInterstitial showAd(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, Map<Integer, String> adUnits) {
        return showAdWidthCallback(context, isAutoStart, callback, adUnits);
    }

    private static ConnectAdInterstitial showAd(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, Map<Integer, String> adUnits,int adType) {
        return showAdWidthCallback(context, isAutoStart, callback, adUnits,adType);
    }

    private static ConnectAdInterstitial showAd(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback,int adType) {
        return showAdWidthCallback(context, isAutoStart, callback, adType);
    }

    public static ConnectAdInterstitial showAd(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, AdUnitList adUnitList) {
        // Takes the unit map from the AdUnitList and follows the same path as the map overload.
        return showAdWidthCallback(context, isAutoStart, callback, adUnitList.getAdUnits());
    }

    private static ConnectAdInterstitial showAd(Context context, boolean isAutoStart, OnConnectAdInterstitialListener callback, AdUnitList adUnitList,int adType) {
        return showAdWidthCallback(context, isAutoStart, callback, adUnitList.getAdUnits(),adType);
    }

    /*
    *
    * dequeue() method is used for removing top value of the queue
    * */

    public void dequeue() {
        // Must not be called on an empty queue: with an empty order list capacity is zero and the
        // modulo would throw ArithmeticException. loadAd() checks isEmpty() first.
        front = (front + 1) % capacity;
        count--;
    }

    /*
    *
    *isEmpty()  method is used for getting the queue is empty or not
    * */
    public Boolean isEmpty() {
        return (size() == 0);
    }

    /*
    *
    *size()  method is used for getting queue's size
    * */
    public int size() {
        return (count);
    }

    /*
    *
    *loadAd()  method is used for getting adOrder values and calling the respective ad
    * */
    private void loadAd() {
        // Takes one step of the fallback. With order [2,1,3], the first call reads 2 at front 0
        // (front becomes 1, count 2). After MoPub fails it reads 1, then 3. After the API fails
        // count is 0, and the next call reports done with -1.
        if(!isEmpty()) {
            mAdOrder = adOrderIdUpdated.get(front);
            dequeue();
            // When ConnectAd.IsShowAd refuses, nothing is loaded; the caller is told done with -1
            // and the instance is destroyed.
            if(ConnectAd.IsShowAd(this)) {
                switch (mAdOrder) {
                    case 1:
                        // Passes the current counter, and loadGoogle bumps it, so consecutive
                        // AdMob entries use consecutive unit IDs.
                        loadGoogle(admobIncrementer);
                        break;
                    case 2:
                        loadMoPub(mopubIncrementer);
                        break;
                    case 3:
                        // Always the first API URL, so a repeated type 3 entry retries the same
                        // URL.
                        callApi(0);
                        break;
                }
            }

            else {
                onDone(-1);
                destroy();
            }

        }
        else{
            // Queue exhausted: no source produced an ad.
            onDone(-1);
            destroy();
        }

    }



    /*
    *
    *loadAd(int adType)  method is used for getting adType and calling the respective ad
    * */

    private void loadAd(int adType) {
        // Same dispatch as loadAd() but leaves the queue untouched, so the queue's first entry is
        // still the next one tried.
        if(ConnectAd.IsShowAd(this)) {
            switch (adType) {
                case 1:
                    loadGoogle(admobIncrementer);
                    break;
                case 2:
                    loadMoPub(mopubIncrementer);
                    break;
                case 3:
                    callApi(0);
                    break;
            }
        }
        else {
            onDone(-1);
            destroy();
        }

    }

    /**
     * Shows an AdMob ad that was loaded with mIsAutoStart off. It does nothing while the ad is
     * missing or still loading, and it never shows MoPub or API ads.
     */
    public void showLoadedAd() {
        if(ConnectAd.IsShowAd(this)) {
            if (mGoogleAd != null && mGoogleAd.isLoaded()) {
                mGoogleAd.show();
                onDone(1);
            }
        }
        else {
            onDone(-1);
            destroy();
        }
    }

    public void destroy() {
        // The listener is detached before the ad is dropped, so the AdMob SDK cannot call back
        // into this instance. The MoPub interstitial and the static web view listener are left as
        // they are.
        if (mGoogleAd != null) {
            mGoogleAd.setAdListener(null);
            mGoogleAd = null;
        }
        mListener = null;
    }

    /**
     * type is 1, 2 or 3 for the source that showed, or -1 when nothing will be shown.
     */
    private void onDone(int type) {
        if (mListener != null)
            mListener.onInterstitialDone(type);
    }

    private void onFail(int type, String message) {
        if (mListener != null)
            mListener.onInterstitialFailed(type, message);
    }


    private AdListener mGoogleListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // With auto start off, the loaded ad waits until the caller invokes showLoadedAd().
            if (mIsAutoStart) {
                showLoadedAd();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            Log.e("ConnectAd", "ConnectAdInterstitial : type = AdMob, error code = " + errorCode);
            onFail(1, "ConnectAdInterstitial : type = AdMob, error code = " + errorCode);
            // The failed ad is dropped before moving on; loadAd() may replace mGoogleAd anyway if
            // the next entry is AdMob again.
            mGoogleAd = null;
            loadAd();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (mListener != null) {

                mListener.onInterstitialClosed(1);
            }

            // Closing ends the sequence; no further source is tried.
            destroy();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            if (mListener != null)
            {
                // For AdMob, opening is reported as done.
                mListener.onInterstitialDone(1);
            }

        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (mListener != null)
                mListener.onInterstitialClicked(1);
        }
    };


    private void loadGoogle(int admobindex) {
        ++admobIncrementer;
        // An index past the end of mGoogleID, or a null ID, moves on to the next queue entry
        // instead of failing, and no failure is reported for it.
        if(mGoogleID.size()>admobindex) {
            if(mGoogleID.get(admobindex)!=null) {
                mGoogleAd = new InterstitialAd(mContext);
                mGoogleAd.setAdUnitId(mGoogleID.get(admobindex).toString());
                mGoogleAd.setAdListener(mGoogleListener);
                // The result arrives asynchronously in mGoogleListener, which either shows the ad
                // or advances the queue.
                mGoogleAd.loadAd(ConnectAd.getGoogleAdRequest());
            }
            else {
                loadAd();
            }
        }
        else {
            loadAd();
        }
    }


    private void loadMoPub(int mopubidindex) {
        ++mopubIncrementer;

        if(mMoPubID.size()>mopubidindex) {
            if(mMoPubID.get(mopubidindex)!=null) {
                // The context must be an Activity here; any other Context makes this cast throw
                // ClassCastException.
                mInterstitial = new com.mopub.mobileads.MoPubInterstitial((Activity) mContext, mMoPubID.get(mopubidindex));
                mInterstitial.setInterstitialAdListener(mMoPubListener);
                mInterstitial.load();
            }
            else {
                loadAd();
            }
        }
        else {
            loadAd();
        }
    }

    public void callApi(int index) {

        // Needs a configured list holding a non-null entry at index; otherwise the else branch
        // reports type 3 as failed and moves on.
        if(ConnectAd.connectedAPIIntersistial!=null&&ConnectAd.connectedAPIIntersistial.size()>index&&ConnectAd.connectedAPIIntersistial.get(index)!=null) {
            URL url = null;
            String interUrl= ConnectAd.connectedAPIIntersistial.get(index).toString();
            String path = "",base="",restOfPath="";
            try {
                url = new URL(interUrl);
                // Splits the URL at its last '/'. For a file part "/v1/ad?id=5", path is "/v1",
                // base becomes the protocol, "://", the host and "/v1/", and restOfPath is
                // "ad?id=5", the form the Retrofit client expects.
                path = url.getFile().substring(0, url.getFile().lastIndexOf('/'));
                base = url.getProtocol()+"://"+url.getHost()+path+"/";
                restOfPath = interUrl.replace(base,"");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Retrofit runs the request asynchronously, and its callbacks on Android run on the
            // main thread, so the follow-up loadAd() or startActivity happens there.
            Api.getClient(base).getAdResponse(restOfPath).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A failed HTTP status, no body, no components, or no HTML all count as
                    // failure. The listener hears of it before the next network is started.
                    if(!response.isSuccessful()||response.body()==null||response.body().getComponents()==null||response.body().getComponents().getHtml()==null){
                        Log.e("Failure","ConnectAdBanner type: ConnectAd , reason= API response is empty.");
                        onFail(3,"ConnectAdBanner type: ConnectAd , reason= API response is empty.");
                        loadAd();
                    }else{
                        Intent intent = new Intent(mContext, ConnectAdWebViewActivity.class);
                        String adHtml = response.body().getComponents().getHtml().replaceAll("(?<!:)//", "https://");
                        ConnectAdInterfaceWrapper connectAdInterfaceWrapper = new ConnectAdInterfaceWrapper(adHtml);
                        // The HTML reaches ConnectAdWebViewActivity as the "interface" extra;
                        // close and click come back through the static connectAdOnWebViewListener.
                        intent.putExtra("interface",  connectAdInterfaceWrapper);
                        mContext.startActivity(intent);
                        // Done is reported once the activity has been started, before it is on
                        // screen.
                        onDone(3);
                    }
                }
                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Log.e("Failure","ConnectedSDK Failed to initialize.API Failure");
                    onFail(3,"ConnectedSDK Failed to initialize.API Failure");
                    loadAd();
                }
            });
        }else{
            // No API ad is configured, so type 3 counts as failed and the queue advances.
            Log.e("Failure","ConnectAdBanner type: ConnectAd , reason= Ad is not added.Please check dashboard.");
            onFail(3,"ConnectAdBanner type: ConnectAd , reason= Ad is not added.Please check dashboard.");
            loadAd();
        }
    }

}
