/*
 * Fetches the SDK's deferred app link target once and keeps it in shared preferences. Each path
 * through init leads to one ComponentInitListener call: stored link, request not allowed, no link,
 * or new link. The last two come from the SDK callback, re-posted to the main thread.
 * getJSONObject supplies the app id and the link for the install payload.
 */
package com.fenlavik.tracker.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.applinks.AppLinkData;
import com.fenlavik.tracker.lib.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook's deferred deep link, requested once per round until it is got, then kept.
 */
public class Facebook {

    private static final String TAG = "FenlavikTracker-" + Facebook.class.getSimpleName();
    private static final String PREF_DEEPLINK = "fbDeeplink";

    private final Context mContext;
    private final SharedPreferences mPref;
    private final String mFacebookAppId;
    private boolean mIsInit;
    private String mDeeplink;

    public Facebook(Context context, SharedPreferences pref, String facebookAppId) {
        mContext = context;
        mPref = pref;
        mFacebookAppId = facebookAppId;
    }

    public void init(boolean isRequestAllowed, ComponentInitListener listener) {
        // Set before any branch, so isInit is true even when the request is not allowed or the
        // answer is still pending.
        mIsInit = true;
        mDeeplink = mPref.getString(PREF_DEEPLINK, null);
        if (mDeeplink != null) {
            listener.onLoadedFromPref();
            return;
        }
        // Nothing is stored and no request is allowed, so isDataFilled stays false for this round.
        if (!isRequestAllowed) {
            listener.onRequestNotAllowed();
            return;
        }
        // the SDK may answer on its own thread; the tracker counts answers on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        AppLinkData.fetchDeferredAppLinkData(mContext, mFacebookAppId, appLinkData -> handler.post(() -> {
            // Missing data and a missing target URI both count as no link. Nothing is stored, so
            // the next allowed round asks again.
            if (appLinkData == null || appLinkData.getTargetUri() == null) {
                MyLog.i(TAG, "No deferred deep link");
                listener.onResponseError();
                return;
            }
            mDeeplink = appLinkData.getTargetUri().toString();
            mPref.edit().putString(PREF_DEEPLINK, mDeeplink).apply();
            listener.onGotResponse();
        }));
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean isDataFilled() {
        return mDeeplink != null;
    }

    public JSONObject getJSONObject() throws JSONException {
        // A null deeplink is dropped from the JSON by put.
        return new JSONObject()
                .put("app_id", mFacebookAppId)
                .put("deeplink", mDeeplink);
    }
}
