/*
 * Holds one entry of the init response's adUnitIds list: a name, an app id, and the rewarded
 * video, interstitial and banner units, each a list of objects carrying connectedId, adUnitId and
 * adUnitUrl.
 */
package com.brarinex.connectadsdk.models;

import java.util.List;

public class AdUnitIds {
    /**
     * Gson fills these fields by field name, so renaming a field changes which JSON key it reads,
     * and a key missing from the response leaves its field null.
     */
    private List<RewardedVideo> rewardedVideo;

    private String adUnitName;

    private List<InterstitialAd> interstitial;

    private List<Banner> banner;

    private String appId;

    public List<RewardedVideo> getRewardedVideo() {
        return rewardedVideo;
    }

    public void setRewardedVideo(List<RewardedVideo> rewardedVideo) {
        this.rewardedVideo = rewardedVideo;
    }

    public String getAdUnitName() {
        return adUnitName;
    }

    public void setAdUnitName(String adUnitName) {
        this.adUnitName = adUnitName;
    }

    public List<InterstitialAd> getInterstitial() {
        return interstitial;
    }

    public void setInterstitial(List<InterstitialAd> interstitial) {
        this.interstitial = interstitial;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }

    public String getAppId() {
        return appId;
    }

    public void setAdUnitId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        return "ClassPojo [rewardedVideo = " + rewardedVideo + ", adUnitName = " + adUnitName + ", interstitial = " + interstitial + ", banner = " + banner + ", adUnitId = " + appId + "]";
    }
}
