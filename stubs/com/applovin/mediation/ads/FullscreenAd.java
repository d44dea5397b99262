// Plain stand-in for the AppLovin MAX SDK (an ad service): no ads are fetched or shown.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/** Loads at once on the main looper; a shown ad is displayed, then hidden after SHOW_MILLIS. */
public abstract class FullscreenAd {
    static final String TAG = "AppLovinStandIn";
    static final long SHOW_MILLIS = 1000;
    final Handler mMain = new Handler(Looper.getMainLooper());
    final MaxAd mAd = new MaxAd();
    final String mUnitId;
    MaxAdListener mListener;
    private boolean mReady;

    FullscreenAd(String unitId) {
        mUnitId = unitId;
    }

    public void setListener(MaxAdListener listener) {
        mListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    public void loadAd() {
        mMain.post(() -> {
            // Any non-empty unit id loads here, whereas the real SDK can also fail a load for a
            // valid id, for example when no ad is available.
            if (TextUtils.isEmpty(mUnitId)) {
                mListener.onAdLoadFailed(mUnitId, new MaxError("Invalid ad unit id"));
            } else {
                mReady = true;
                mListener.onAdLoaded(mAd);
            }
        });
    }

    public void showAd(String placement) {
        showAd(placement, null);
    }

    public void showAd(String placement, String customData) {
        Log.i(TAG, mUnitId + " show placement=" + placement + " customData=" + customData);
        if (!mReady) {
            mMain.post(() -> mListener.onAdDisplayFailed(mAd, new MaxError("Ad not ready")));
            return;
        }
        mReady = false;
        mMain.post(() -> {
            mListener.onAdDisplayed(mAd);
            onStarted();
        });
        mMain.postDelayed(() -> {
            onWatched();
            mListener.onAdHidden(mAd);
        }, SHOW_MILLIS);
    }

    void onStarted() {
    }

    void onWatched() {
    }

    public void destroy() {
        mMain.removeCallbacksAndMessages(null);
        mReady = false;
    }
}
