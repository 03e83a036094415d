// Stand-in for the ad service's reward (not served here); nothing in the stand-ins creates one.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
