// Plain stand-in for the AppLovin MAX SDK (an ad service): no ads are fetched or shown.
package com.applovin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;
    private final Context mContext;
    private final Settings mSettings = new Settings();
    private String mMediationProvider;
    private String mUserIdentifier;
    boolean mInitialized;

    private AppLovinSdk(Context context) {
        mContext = context;
    }

    /** One instance per application. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) sInstance = new AppLovinSdk(app);
        return sInstance;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public String getMediationProvider() {
        return mMediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        mMediationProvider = mediationProvider;
    }

    public String getUserIdentifier() {
        return mUserIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        mUserIdentifier = userIdentifier;
    }

    /**
     * Reports success on the next main-loop pass with an empty configuration, whereas the real SDK
     * contacts its servers before calling back.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mInitialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void showMediationDebugger() {
        mContext.startActivity(new Intent(mContext, MediationDebuggerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static class Settings {
        List<String> mTestDeviceIds = new ArrayList<>();

        public void setTestDeviceAdvertisingIds(List<String> ids) {
            mTestDeviceIds = ids;
        }
    }

    public static class AppLovinSdkConfiguration {
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
