// Stand-in of the MoPub SDK (see com.mopub.common.MoPub): a banner view. A filled load reports
// onBannerLoaded; the view draws nothing.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fill = MoPub.recordLoad(this, adUnitId);
        MoPub.post(() -> {
            if (listener == null) return;
            if (fill) listener.onBannerLoaded(this);
            else listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    /**
     * Only clears the listener, so a loadAd answer still queued is skipped; the SDK's own view
     * also stops loading and frees its resources.
     */
    public void destroy() {
        listener = null;
    }
}
