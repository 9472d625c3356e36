// Stand-in of the Google Mobile Ads SDK (see MobileAds): the reward a user earned.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
