/*
 * Gathers the app's package facts for the install payload. init reads version name and code,
 * first-install time and last-update time from the package manager. Until it runs, or if the
 * lookup fails, the getters and the JSON give null and zeros. getJSONObject adds the app guid, the
 * package name and the var given at construction.
 */
package com.fenlavik.tracker.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenlavik.tracker.lib.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's facts for the install, with the var given through FenlavikTracker.setVar.
 */
public class App {

    private static final String TAG = "FenlavikTracker-" + App.class.getSimpleName();

    private final Context mContext;
    private final String mAppGuid;
    private final String mVar;
    private String mVersionName;
    private int mVersionCode;
    private long mFirstInstallTime;
    private long mLastUpdateTime;

    public App(Context context, SharedPreferences pref, String appGuid, String var) {
        mContext = context;
        mAppGuid = appGuid;
        mVar = var;
    }

    @SuppressWarnings("deprecation")
    public void init() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            mVersionName = info.versionName;
            // versionCode is the deprecated int field, which is why the warning is suppressed.
            mVersionCode = info.versionCode;
            mFirstInstallTime = info.firstInstallTime;
            mLastUpdateTime = info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.e(TAG, e.getMessage());
        }
    }

    public long getFirstInstallTime() {
        return mFirstInstallTime;
    }

    public int getCurrentAppVersionCode() {
        return mVersionCode;
    }

    public JSONObject getJSONObject() throws JSONException {
        // put drops null values, so a null version name or var leaves its key out, while the
        // numeric fields show as 0 before init.
        return new JSONObject()
                .put("app_guid", mAppGuid)
                .put("package_name", mContext.getPackageName())
                .put("version_name", mVersionName)
                .put("version_code", mVersionCode)
                .put("first_install_time", mFirstInstallTime)
                .put("last_update_time", mLastUpdateTime)
                .put("var", mVar);
    }
}
