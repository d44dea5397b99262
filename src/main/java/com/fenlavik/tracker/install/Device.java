/*
 * Supplies the device identity and environment for the install payload. init must run first, or
 * getAndroidId and the id in the JSON are null. It takes the system's secure Android id and falls
 * back to a stored random UUID. The other fields are read fresh on each getJSONObject call.
 */
package com.fenlavik.tracker.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's facts for the install. Where the system gives no Android id, a random one is made
 * once and kept.
 */
public class Device {

    private static final String PREF_DEVICE_ID = "deviceId";

    private final Context mContext;
    private final SharedPreferences mPref;
    private String mAndroidId;

    public Device(Context context, SharedPreferences pref) {
        mContext = context;
        mPref = pref;
    }

    public void init() {
        mAndroidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (mAndroidId == null) {
            // The fallback is kept under deviceId, so later init calls with the same preferences
            // get the same UUID.
            mAndroidId = mPref.getString(PREF_DEVICE_ID, null);
            if (mAndroidId == null) {
                mAndroidId = UUID.randomUUID().toString();
                // apply writes in the background, but the new value is already visible to
                // getString in this process.
                mPref.edit().putString(PREF_DEVICE_ID, mAndroidId).apply();
            }
        }
    }

    public String getAndroidId() {
        return mAndroidId;
    }

    public JSONObject getJSONObject() throws JSONException {
        return new JSONObject()
                .put("android_id", mAndroidId)
                .put("manufacturer", Build.MANUFACTURER)
                .put("model", Build.MODEL)
                .put("os_version", Build.VERSION.RELEASE)
                .put("sdk_int", Build.VERSION.SDK_INT)
                .put("locale", Locale.getDefault().toString())
                .put("timezone", TimeZone.getDefault().getID());
    }
}
