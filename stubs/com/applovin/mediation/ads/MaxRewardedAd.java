// Plain stand-in for the AppLovin MAX SDK (an ad service): no ads are fetched or shown.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = sInstances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            sInstances.put(adUnitId, ad);
        }
        return ad;
    }

    @Override
    void onStarted() {
        ((MaxRewardedAdListener) mListener).onRewardedVideoStarted(mAd);
    }

    @Override
    void onWatched() {
        MaxRewardedAdListener listener = (MaxRewardedAdListener) mListener;
        listener.onRewardedVideoCompleted(mAd);
        // An empty reward, whereas the real SDK's reward carries a label and an amount.
        listener.onUserRewarded(mAd, new MaxReward());
    }

    @Override
    public void destroy() {
        super.destroy();
        sInstances.remove(mUnitId);
    }
}
