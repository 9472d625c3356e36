// Stand-in of the MoPub SDK (see com.mopub.common.MoPub): why a load or a video failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    VIDEO_PLAYBACK_ERROR("Error playing a video.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
