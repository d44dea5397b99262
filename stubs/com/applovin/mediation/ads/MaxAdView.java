// Plain stand-in for the AppLovin MAX SDK (an ad service): no ads are fetched or shown.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/** A placeholder banner: a solid bar with the word "Ad"; reloads every REFRESH_MILLIS while auto-refresh is on. */
public class MaxAdView extends FrameLayout {
    static final long REFRESH_MILLIS = 30000;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Runnable mLoad = this::load;
    private final String mUnitId;
    private MaxAdViewAdListener mListener;
    private String mPlacement;
    private boolean mAutoRefresh = true;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        mUnitId = adUnitId;
        TextView tv = new TextView(activity);
        tv.setText("Ad");
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(0xFF546E7A);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(MaxAdViewAdListener listener) {
        mListener = listener;
    }

    public void setPlacement(String placement) {
        mPlacement = placement;
    }

    /**
     * The value is only logged, not kept, whereas the real SDK holds the custom data for the ads
     * this view loads.
     */
    public void setCustomData(String customData) {
        Log.i(FullscreenAd.TAG, mUnitId + " banner placement=" + mPlacement + " customData=" + customData);
    }

    public void loadAd() {
        mMain.removeCallbacks(mLoad);
        mMain.post(mLoad);
    }

    private void load() {
        if (TextUtils.isEmpty(mUnitId)) {
            mListener.onAdLoadFailed(mUnitId, new MaxError("Invalid ad unit id"));
            return;
        }
        mListener.onAdLoaded(new MaxAd());
        if (mAutoRefresh) mMain.postDelayed(mLoad, REFRESH_MILLIS);
    }

    public void startAutoRefresh() {
        if (mAutoRefresh) return;
        mAutoRefresh = true;
        mMain.postDelayed(mLoad, REFRESH_MILLIS);
    }

    public void stopAutoRefresh() {
        mAutoRefresh = false;
        mMain.removeCallbacks(mLoad);
    }

    public void destroy() {
        stopAutoRefresh();
    }
}
