/* Stand-in for Google Mobile Ads (ads are not rebuilt). */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
