// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the reward a played video
// hands to its listener.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
