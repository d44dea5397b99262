// Stand-in for the Tenjin SDK (an ad attribution service): connecting sends nothing.
package com.tenjin.android;

import android.content.Context;

public class TenjinSDK {

    public enum AppStoreType { googleplay }

    private static TenjinSDK sInstance;

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (sInstance == null) {
            sInstance = new TenjinSDK();
        }
        return sInstance;
    }

    public void setAppStore(AppStoreType appStoreType) {
    }

    public void connect() {
    }
}
