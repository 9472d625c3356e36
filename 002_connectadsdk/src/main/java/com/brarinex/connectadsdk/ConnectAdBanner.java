/*
 * Shows one banner ad inside a vertical LinearLayout by trying ad providers in turn: AdMob, MoPub,
 * and an HTML ad fetched over HTTP and shown in a WebView. setAdUnitId resolves provider IDs
 * through ConnectAd.adUnitsIds and builds a list of provider types from
 * ConnectAd.BANNER_ORDER_IDS, which is read as a queue through front, count and capacity. showAd
 * takes the next type and calls the matching show method. A provider's failure callback reports
 * through onFail and calls showAd again, so the chain walks the list until a provider loads or the
 * list runs out, which reports AD_TYPE_PASS. Results go to an OnConnectAdBannerListener, taken
 * from the hosting Context when it implements the interface or set explicitly.
 */
package com.brarinex.connectadsdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brarinex.connectadsdk.apicall.Api;
import com.brarinex.connectadsdk.models.AdUnitList;
import com.brarinex.connectadsdk.models.ApiResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds at most one ad view at a time, because showGoogle, showMoPub and showApiAd each call
 * clearAdViews before adding their own view.
 */
public class ConnectAdBanner extends LinearLayout {

    /**
     * Size choices read from mAdSize; getGoogleAdSize maps them to AdMob sizes, and onSizeChanged
     * uses them for its minimum-width warning.
     */
    public static final int AD_SIZE_AUTO = 0;
    public static final int AD_SIZE_SMALL = 1;
    public static final int AD_SIZE_LARGE = 2;
    public static final int AD_SIZE_RECTANGLE = 3;

    /**
     * Set on the first non-zero width so the width check in onSizeChanged runs once per banner.
     */
    private boolean mIsLoadedLayout = false;
    /**
     * Provider type most recently taken from the queue by showAd().
     */
    private int mAdOrder = 0;
    private AdView mGoogleAdView;
    private MoPubView mMoPubView;
    private OnConnectAdBannerListener mListener;
    /**
     * Never assigned in the Context constructor, so it keeps its default of 0, which equals
     * AD_SIZE_AUTO.
     */
    private int mAdSize;
    /**
     * Resolved AdMob IDs in the order their keys were met; admobIncrementer selects which one the
     * next AdMob attempt uses.
     */
    private List<String> mGoogleID;
    private List<String> mMoPubID;
    private int[] adOrderId;
    private int capacity = 3;
    /**
     * Queue contents; front, count and capacity index into this list, and its entries are never
     * removed, only skipped over.
     */
    private ArrayList<Integer> adOrderIdUpdated;
    /**
     * Index of the next entry showAd() will take.
     */
    private int front = 0;
    private int rear = -1;
    /**
     * Entries left to take; isEmpty() compares this to zero.
     */
    private int count = 3;
    /**
     * Index of the next ID for each provider. It is bumped on every attempt, even when no ID
     * exists at that index, so each queue slot of a provider consumes one index.
     */
    private int admobIncrementer = 0;
    private int mopubIncrementer = 0;
    /**
     * WebView for the API ad, or null when none is shown; the API response callback checks it
     * before use.
     */
    private WebView web_view;

    /**
     * For banners built in code, as createAndShowAd does.
     */
    public ConnectAdBanner(Context context) {
        super(context);
        setOrientation(VERTICAL);
        if (context instanceof OnConnectAdBannerListener) {
            mListener = (OnConnectAdBannerListener) context;
        }
        adOrderId=ConnectAd.BANNER_ORDER_IDS;

    }
// to dequeue an element

    public void dequeue() {
        // Advances front modulo capacity. With capacity 4, front 3 wraps to 0. No empty check is
        // done here; showAd() calls this only after isEmpty() is false.
        front = (front + 1) % (capacity);
        count--;
    }

    // Function to check whether the queue is empty
    public Boolean isEmpty() {
        return (size() == 0);
    }


    // Function to get the size of the queue
    public int size() {
        return count;
    }


    /**
     * XML-inflation constructor; it sets AD_SIZE_AUTO explicitly.
     */
    public ConnectAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (context instanceof OnConnectAdBannerListener) {
            mListener = (OnConnectAdBannerListener) context;
        }
        mAdSize = AD_SIZE_AUTO;
        adOrderId=ConnectAd.BANNER_ORDER_IDS;

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            if (!mIsLoadedLayout && w > 0) {
                mIsLoadedLayout = true;
                // Converts pixels to dp. At w = 600 px and density 2.0 the result is 300 dp, which
                // passes for AD_SIZE_RECTANGLE but is below 320 for every other size, so the
                // warning is logged.
                float widthPX = w / getContext().getResources().getDisplayMetrics().density;
                if ((mAdSize == AD_SIZE_RECTANGLE && widthPX < 300) ||
                        (mAdSize != AD_SIZE_RECTANGLE && widthPX < 320)) {
                    // The warning is only logged; the ad still loads at the current width.
                    Log.w("ConnectAd", "There is a problem with the width for displaying the ad!" +
                            "\n   - AD_SIZE_AUTO      : Min 320dp" +
                            "\n   - AD_SIZE_SMALL     : Min 320dp" +
                            "\n   - AD_SIZE_LARGE     : Min 320dp" +
                            "\n   - AD_SIZE_RECTANGLE : Min 300dp" +
                            "\n   - Current DP        : " + widthPX + "dp)");
                }
            }

        } catch (Exception ex) {
            // Clearing the flag lets the next size change run the check again.
            mIsLoadedLayout = false;
        }
    }

    /**
     * Consumes the next queue entry before checking ConnectAd.IsShowAd, so a refused entry is
     * still used up. An entry matching none of the three cases starts no load and triggers no
     * callback.
     */
    public void showAd() {
        if (!isEmpty()) {
            mAdOrder = adOrderIdUpdated.get(front);
            dequeue();
            if (ConnectAd.IsShowAd(this)) {

                switch (mAdOrder) {
                    case ConnectAd.AD_TYPE_ADMOB:
                    // Passes the current index; showGoogle then increments it for the next AdMob
                    // slot.
                    showGoogle(admobIncrementer);
                    break;
                    case ConnectAd.AD_TYPE_MOPUB:
                    showMoPub(mopubIncrementer);
                    break;
                    case ConnectAd.AD_TYPE_CONNECTED_SDK:
                    showApiAd();
                    break;
                }
            } else {
                onDone(ConnectAd.AD_TYPE_PASS);
            }
        } else {
            onDone(ConnectAd.AD_TYPE_PASS);
        }
    }

    /**
     * Starts the given provider without touching the queue. If that attempt fails, the listeners
     * call showAd(), which begins at the queue head and may try the same provider again with the
     * next ID index.
     */
    public void showAd(int adOrder) {
        if (ConnectAd.IsShowAd(this)) {
            switch (adOrder) {
                case ConnectAd.AD_TYPE_ADMOB:
                showGoogle(admobIncrementer);
                break;
                case ConnectAd.AD_TYPE_MOPUB:
                showMoPub(mopubIncrementer);
                break;
                case ConnectAd.AD_TYPE_CONNECTED_SDK:
                showApiAd();
                break;
            }
        } else {
            onDone(ConnectAd.AD_TYPE_PASS);
        }
    }


    public static ConnectAdBanner createAndShowAd(Activity activity, AdUnitList adUnitList, int position) {
        // Same as the four-argument form with no explicit listener.
        return createAndShowAd(activity, adUnitList, position, null);
    }

    public static ConnectAdBanner createAndShowAd(Activity activity, AdUnitList adUnitList, int position,
                                                  OnConnectAdBannerListener onConnectAdBannerListener) {
        ConnectAdBanner connectAdBanner = new ConnectAdBanner(activity);
        // A null argument keeps any listener the constructor took from the activity.
        if (onConnectAdBannerListener != null) {
            connectAdBanner.setOnConnectAdBannerListener(onConnectAdBannerListener);
        }
        // setAdUnitId already starts loading here, before the banner is attached to the activity
        // on the next line.
        connectAdBanner.setAdUnitId(adUnitList);
        activity.addContentView(connectAdBanner, ConnectAdHelper.getLayoutParams(position, activity));
        return connectAdBanner;
    }



    /**
     * Rebuilds the queue and the ID lists from scratch, then starts the chain at the queue head.
     */
    public void setAdUnitId(AdUnitList adUnitList) {
        Map<Integer, String> adUnits = adUnitList.getAdUnits();
        adOrderIdUpdated = new ArrayList<Integer>();
        adOrderId=ConnectAd.BANNER_ORDER_IDS;

        for(int i=0;i<adOrderId.length;i++)
        {
            adOrderIdUpdated.add(adOrderId[i]) ;
        }
        front = 0;
        rear = -1;
        count = 3;

        mGoogleID = new ArrayList<>();
        mMoPubID = new ArrayList<>();
        admobIncrementer = 0;
        mopubIncrementer = 0;

        // Keys are provider types and values are connected unit IDs. Keys other than AdMob and
        // MoPub are ignored, and the API slot from the base order stays in the queue regardless.
        for (Integer key : adUnits.keySet()) {
            switch (key) {
                case ConnectAd.AD_TYPE_ADMOB:
                    try {
                        // Maps the connected unit ID to the provider's own ID. A null result or a
                        // NullPointerException during the lookup only logs an error, leaving that
                        // provider's slot with no ID. showGoogle then finds nothing at the index
                        // and moves on.
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mGoogleID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            // Once more than one AdMob ID is held, another AdMob entry is inserted
                            // just after the last one, keeping a provider's slots together. For a
                            // base order of AdMob, MoPub, API, this gives AdMob, AdMob, MoPub,
                            // API.
                            if (mGoogleID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(ConnectAd.AD_TYPE_ADMOB);
                                adOrderIdUpdated.add(index + 1, ConnectAd.AD_TYPE_ADMOB);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    }catch (NullPointerException ne){
                        Log.e("ConnectAd", "ConnectAdBanner : reason: The connectedAdUnitId you have provided is invalid.");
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
                    }catch (NullPointerException ne){
                        Log.e("ConnectAd", "ConnectAdBanner : reason: The connectedAdUnitId you have provided is invalid.");
                    }

                break;
            }
        }
        // Both come from the final list length so inserted slots are counted; four entries allow
        // four dequeues before isEmpty() is true.
        capacity = adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        showAd();
    }

    /**
     * Same rebuild as the public overload, but the first attempt goes straight to adOrder through
     * showAd(int).
     */
    private void setAdUnitId(AdUnitList adUnitList, int adOrder) {
        Map<Integer, String> adUnits = adUnitList.getAdUnits();
        adOrderIdUpdated = new ArrayList<Integer>();
        mGoogleID = new ArrayList<>();
        mMoPubID = new ArrayList<>();
        adOrderId = ConnectAd.BANNER_ORDER_IDS;
        admobIncrementer = 0;
        mopubIncrementer = 0;
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        front = 0;
        rear = -1;
        count = 3;

        for (Integer key : adUnits.keySet()) {
            switch (key) {
                case ConnectAd.AD_TYPE_ADMOB:
                    try {
                        if (ConnectAd.adUnitsIds.get(adUnits.get(key)) != null) {
                            mGoogleID.add(ConnectAd.adUnitsIds.get(adUnits.get(key)));
                            if (mGoogleID.size() > 1) {
                                int index = adOrderIdUpdated.lastIndexOf(ConnectAd.AD_TYPE_ADMOB);
                                adOrderIdUpdated.add(index + 1, ConnectAd.AD_TYPE_ADMOB);
                            }
                        } else {
                            Log.e("connectedAdUnitIdError", "The connectedAdUnitId you have provided is invalid.");
                        }
                    } catch (NullPointerException ne) {
                        Log.e("connectedAdUnitIdError", "The connectedAdUnitId" + key +"you have provided is invalid.");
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
            }
        }
        capacity = adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        showAd(adOrder);
    }

    /**
     * Resets the queue but leaves both ID lists empty. An AdMob or MoPub attempt finds no ID, for
     * example showGoogle(0) sees size 0, and falls through showAd() to later slots; only the API
     * provider can load.
     */
    public void setAdUnitId(int adOrder) {
        adOrderIdUpdated = new ArrayList<Integer>();
        mGoogleID = new ArrayList<>();
        mMoPubID = new ArrayList<>();
        adOrderId = ConnectAd.BANNER_ORDER_IDS;
        admobIncrementer = 0;
        mopubIncrementer = 0;
        for (int i = 0; i < adOrderId.length; i++) {
            adOrderIdUpdated.add(adOrderId[i]);
        }
        front = 0;
        rear = -1;
        count = 3;
        capacity = adOrderIdUpdated.size();
        count = adOrderIdUpdated.size();
        showAd(adOrder);

    }


    /**
     * Replaces any listener taken from the context; null is accepted because every callback site
     * checks for it.
     */
    public void setOnConnectAdBannerListener(OnConnectAdBannerListener listener) {
        mListener = listener;
    }

    /**
     * Also used with AD_TYPE_PASS when nothing will be shown.
     */
    private void onDone(int adOrder) {
        if (mListener != null) {
            mListener.onBannerDone(adOrder);
        }
    }

    private void onFail(int adOrder, String onfailureError) {
        if (mListener != null) {
            mListener.onBannerFailed(adOrder,onfailureError);
        }
    }

    /**
     * The listener is cleared before the views are destroyed, so no further callbacks reach the
     * host.
     */
    public void destroy() {
        mListener = null;
        clearAdViews();
    }

    /**
     * Each field is nulled after its view is removed and destroyed. Later checks, such as the
     * web_view check in the API callback, then see that no view is present.
     */
    private void clearAdViews() {
        if (mGoogleAdView != null) {
            removeView(mGoogleAdView);
            mGoogleAdView.destroy();
            mGoogleAdView = null;
        }
        if (mMoPubView != null) {
            removeView(mMoPubView);
            mMoPubView.destroy();
            mMoPubView = null;
        }
        if(web_view!=null)
        {
            removeView(web_view);
            web_view.destroy();
            web_view=null;
        }
    }
    /**
     * This rewinds the queue to its head and the per-provider ID indices to their first IDs, and
     * resets count to 3, whatever the current queue length.
     */
    public void resetOrder(){
        adOrderId=ConnectAd.BANNER_ORDER_IDS;
        front = 0;
        rear = -1;
        count = 3;
        admobIncrementer = 0;
        mopubIncrementer = 0;
    }

    private void showGoogle(int admobIndex) {
        // Incremented before the check, so the next AdMob slot looks at the following ID even if
        // this one is missing.
        this.admobIncrementer++;
        if (mGoogleID.size() > admobIndex && mGoogleID.get(admobIndex) != null) {
            clearAdViews();
            mGoogleAdView = new AdView(getContext());
            addView(mGoogleAdView);
            // Size and unit ID are set before loadAd, which the Google Mobile Ads AdView needs.
            mGoogleAdView.setAdSize(getGoogleAdSize());
            mGoogleAdView.setAdUnitId(mGoogleID.get(admobIndex));
            mGoogleAdView.setAdListener(mGoogleListener);
            mGoogleAdView.loadAd(ConnectAd.getGoogleAdRequest());
        } else {
            // With no AdMob ID at this index, this slot is skipped and the next provider in the
            // queue is tried.
            showAd();
        }

    }

    private void showMoPub(int mopubIndex) {
        // Same index scheme as showGoogle: incremented before the check.
        this.mopubIncrementer++;
        if (mMoPubID.size() > mopubIndex && mMoPubID.get(mopubIndex) != null) {
            clearAdViews();
            mMoPubView = new MoPubView(getContext());
            addView(mMoPubView);
            mMoPubView.setAdUnitId(mMoPubID.get(mopubIndex));
            mMoPubView.setBannerAdListener(mMoPubListener);
            mMoPubView.loadAd();
        } else {
            // With no MoPub ID at this index, the queue moves on to the next provider.
            showAd();
        }
    }

    /**
     * Always requests entry 0 of ConnectAd.connectedAPIBanner, whichever API slot of the queue is
     * being served.
     */
    private void showApiAd() {
        clearAdViews();
        web_view = new WebView(getContext());
        addView(web_view);
        web_view.setOnTouchListener(new View.OnTouchListener() {
            // States that tell a tap from a drag, so that scrolling the ad is not reported as a
            // click.
            public static final int FINGER_RELEASED = 0;
            public static final int FINGER_TOUCHED = 1;
            public static final int FINGER_DRAGGING = 2;
            public static final int FINGER_UNDEFINED = 3;

            private int fingerState = FINGER_RELEASED;

            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second DOWN without an UP in between marks the gesture undefined.
                        if (fingerState == FINGER_RELEASED) fingerState = FINGER_TOUCHED;
                        else fingerState = FINGER_UNDEFINED;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Any UP not preceded by dragging counts as a click, including one from
                        // FINGER_UNDEFINED. Down then up reports a click; down, move, up only
                        // returns the state to FINGER_RELEASED.
                        if (fingerState != FINGER_DRAGGING) {
                            fingerState = FINGER_RELEASED;
                            if (mListener != null) {
                                mListener.onBannerClicked(ConnectAd.AD_TYPE_CONNECTED_SDK);
                            }

                        }
                        else if (fingerState == FINGER_DRAGGING) fingerState = FINGER_RELEASED;
                        else fingerState = FINGER_UNDEFINED;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // A MOVE counts as a drag only after a DOWN; otherwise the gesture becomes
                        // undefined.
                        if (fingerState == FINGER_TOUCHED || fingerState == FINGER_DRAGGING)
                            fingerState = FINGER_DRAGGING;
                        else fingerState = FINGER_UNDEFINED;
                        break;

                    default:
                        fingerState = FINGER_UNDEFINED;
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // follows links.
                return false;
            }
        });
        connectedAdApiCall(0);
    }

    /**
     * Any value other than the three fixed sizes, including AD_SIZE_AUTO, gives SMART_BANNER.
     */
    private AdSize getGoogleAdSize() {
        switch (mAdSize) {
            case AD_SIZE_SMALL:
                return AdSize.BANNER;
            case AD_SIZE_LARGE:
                return AdSize.LARGE_BANNER;
            case AD_SIZE_RECTANGLE:
                return AdSize.MEDIUM_RECTANGLE;
            default:
                return AdSize.SMART_BANNER;
        }
    }

    // Listeners

    private AdListener mGoogleListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (mListener != null) {
                mListener.onBannerDone(ConnectAd.AD_TYPE_ADMOB);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // After reporting the failure, the AdMob view is removed and destroyed before showAd()
            // moves on, so the next provider starts with an empty layout.
            super.onAdFailedToLoad(errorCode);
            Log.e("Failure","ConnectAdBanner : type = AdMob, error code = " + errorCode);
            onFail(ConnectAd.AD_TYPE_ADMOB,"ConnectAdBanner : type = Google, error code = " + errorCode);
            if (mGoogleAdView != null) {
                removeView(mGoogleAdView);
                mGoogleAdView.destroy();
                mGoogleAdView = null;
            }
            showAd();
        }

        @Override
        public void onAdClicked() {
            // Both a click and an open of the ad are reported as onBannerClicked.
            super.onAdClicked();
            if (mListener != null) {
                mListener.onBannerClicked(ConnectAd.AD_TYPE_ADMOB);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (mListener != null) {
                mListener.onBannerClicked(ConnectAd.AD_TYPE_ADMOB);
            }
        }
    };

    private MoPubView.BannerAdListener mMoPubListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView banner) {
            if (mListener != null) {
                mListener.onBannerDone(ConnectAd.AD_TYPE_MOPUB);
            }
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            Log.e("Failure","Failure : type = MoPub, error code = " + errorCode);
            // Same flow as the AdMob failure: report, drop the MoPub view, then try the next queue
            // entry.
            onFail(ConnectAd.AD_TYPE_MOPUB,"ConnectAdBanner : type = MoPub, error code = " + errorCode.toString());
            if (mMoPubView != null) {
                removeView(mMoPubView);
                mMoPubView.destroy();
                mMoPubView = null;
            }
            showAd();
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            if (mListener != null) {
                mListener.onBannerClicked(ConnectAd.AD_TYPE_MOPUB);
            }
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            if (mListener != null) {
                mListener.onBannerExpanded(ConnectAd.AD_TYPE_MOPUB);
            }

        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
            if (mListener != null) {
                mListener.onBannerCollapsed(ConnectAd.AD_TYPE_MOPUB);
            }
        }
    };

    public void connectedAdApiCall(final int adposition)
    {
        // Needs a non-null list with a non-null entry at adposition; otherwise the failure is
        // reported and the queue moves on.
        if(ConnectAd.connectedAPIBanner != null && ConnectAd.connectedAPIBanner.size() > adposition && ConnectAd.connectedAPIBanner.get(adposition)!=null) {
            String bannerUrl=ConnectAd.connectedAPIBanner.get(adposition);
            Log.v("ConnectAd","bannerUrl :"+bannerUrl);
            String baseUrl="";
            String restOfPath="";
            String path = "";
            URL url = null;
            try {
                url = new URL(bannerUrl);
                path=url.getFile().substring( 0, url.getFile().lastIndexOf( '/' ) );
                baseUrl=url.getProtocol() + "://" + url.getHost() + path+"/";
                restOfPath=bannerUrl.replace(baseUrl,"");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // The request is asynchronous, so the WebView may have been destroyed or replaced
            // before a callback runs.
            Api.getClient(baseUrl).getAdResponse(restOfPath).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> adresponse) {
                    // The WebView is gone once destroy() or another provider's view replaced it.
                    if (web_view == null) {
                        return;
                    }
                    // Set web chrome client
                    web_view.setWebChromeClient(new WebChromeClient());
                    WebSettings settings = web_view.getSettings();
                    settings.setJavaScriptEnabled(true);
                    // isSuccessful() and a body are checked first, so body() is only read on a
                    // successful response that has one.
                    if( adresponse.isSuccessful() && adresponse.body() != null && adresponse.body().getComponents() != null && adresponse.body().getComponents().getHtml() != null ) {
                        String ad_html = adresponse.body().getComponents().getHtml().replaceAll("(?<!:)//","https://");
                        web_view.loadData(ad_html, "text/html", "UTF-8");
                        // Reported right after loadData is called, not when the page finishes
                        // rendering.
                        onDone(ConnectAd.AD_TYPE_CONNECTED_SDK);
                    }else{
                        Log.e("Failure","ConnectAdBanner type: ConnectAd , reason= API response is empty.");
                        onFail(ConnectAd.AD_TYPE_CONNECTED_SDK,"ConnectAdBanner type: ConnectAd , reason= API response is empty.");
                        // An empty or unsuccessful response is handled like a provider failure:
                        // report it, then try the next queue entry.
                        showAd();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Log.e("Failure","ConnectAdBanner type: ConnectAd , reason= Failed to load ConnectBannerAd API.");
                    onFail(ConnectAd.AD_TYPE_CONNECTED_SDK,"ConnectAdBanner type: ConnectAd , reason= Failed to load ConnectBannerAd API.");
                    // Network or conversion errors from Retrofit also fall through to the next
                    // queue entry.
                    showAd();
                }
            });
        }else{
            Log.e("Failure","ConnectAdBanner type: ConnectAd , reason= Ad is not added.Please check dashboard.");
            onFail(ConnectAd.AD_TYPE_CONNECTED_SDK,"ConnectAdBanner type: ConnectAd , reason= Ad is not added.Please check dashboard.");
            showAd();
        }
    }


    /**
     * Each callback gets a ConnectAd.AD_TYPE_* value naming the provider. onBannerDone also
     * receives AD_TYPE_PASS when the queue runs out or ConnectAd.IsShowAd refuses, and
     * onBannerClicked also comes from taps on the API WebView.
     */
    public interface OnConnectAdBannerListener {
        void onBannerDone(int adOrder);
        void onBannerFailed(int adOrder,String onFailureerror);
        void onBannerClicked(int adOrder);
        void onBannerExpanded(int adOrder);
        void onBannerCollapsed(int adOrder);
    }

}
