/*
 * Fetches the install referrer through InstallReferrerClient and keeps the referrer, click time
 * and install-begin time, both in seconds, in shared preferences. init reports to the
 * ComponentInitListener whether the data was stored, not allowed, newly got or unavailable. A
 * stored referrer string marks the data as got, and the two times are loaded only together with
 * it. The getters read what init has filled so far.
 */
package com.fenlavik.tracker.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.fenlavik.tracker.lib.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install referrer from Google Play, requested once per round until it is got, then kept.
 */
public class GooglePlay {

    private static final String TAG = "FenlavikTracker-" + GooglePlay.class.getSimpleName();
    private static final String PREF_REFERRER = "gpReferrer";
    private static final String PREF_CLICK_TIME = "gpClickTime";
    private static final String PREF_INSTALL_BEGIN_TIME = "gpInstallBeginTime";

    private final Context mContext;
    private final SharedPreferences mPref;
    private boolean mIsInit;
    private String mReferrer;
    private long mClickTime;
    private long mInstallBeginTime;

    public GooglePlay(Context context, SharedPreferences pref) {
        mContext = context;
        mPref = pref;
    }

    public void init(boolean isRequestAllowed, ComponentInitListener listener) {
        // Set at the start, so isInit is true while the connection is still being set up.
        mIsInit = true;
        mReferrer = mPref.getString(PREF_REFERRER, null);
        if (mReferrer != null) {
            // The times are restored only with a stored referrer; without one they stay 0 until a
            // fetch succeeds.
            mClickTime = mPref.getLong(PREF_CLICK_TIME, 0);
            mInstallBeginTime = mPref.getLong(PREF_INSTALL_BEGIN_TIME, 0);
            listener.onLoadedFromPref();
            return;
        }
        if (!isRequestAllowed) {
            listener.onRequestNotAllowed();
            return;
        }
        InstallReferrerClient client = InstallReferrerClient.newBuilder(mContext).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    // Only the OK code reads details. Any other code is logged and falls through
                    // to the shared close-and-error path below.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        ReferrerDetails details = client.getInstallReferrer();
                        mReferrer = details.getInstallReferrer();
                        mClickTime = details.getReferrerClickTimestampSeconds();
                        mInstallBeginTime = details.getInstallBeginTimestampSeconds();
                        mPref.edit()
                                .putString(PREF_REFERRER, mReferrer)
                                .putLong(PREF_CLICK_TIME, mClickTime)
                                .putLong(PREF_INSTALL_BEGIN_TIME, mInstallBeginTime)
                                .apply();
                        // The connection is closed before the listener runs, and return skips the
                        // error path.
                        client.endConnection();
                        listener.onGotResponse();
                        return;
                    }
                    MyLog.i(TAG, "Install referrer response code " + responseCode);
                } catch (RemoteException e) {
                    MyLog.e(TAG, e.getMessage());
                }
                // Reached for non-OK codes and after a RemoteException; in both cases the
                // connection is closed and an error is reported.
                client.endConnection();
                listener.onResponseError();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A disconnect is only logged: it neither ends the connection nor calls the
                // listener.
                MyLog.i(TAG, "Install referrer service disconnected");
            }
        });
    }

    public String getReferrer() {
        return mReferrer;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public boolean isDataFilled() {
        return mReferrer != null;
    }

    public JSONObject getJSONObject() throws JSONException {
        // A null referrer is dropped by put, while unset times show as 0.
        return new JSONObject()
                .put("referrer", mReferrer)
                .put("referrer_click_time", mClickTime)
                .put("install_begin_time", mInstallBeginTime);
    }
}
