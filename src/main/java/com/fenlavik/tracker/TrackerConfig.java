package com.fenlavik.tracker;

/**
 * The app's guid on the tracker server, the tracker server's base URL, and how long the install
 * waits for the external SDKs before it is sent without them.
 */
public class TrackerConfig {

    private final String mAppGuid;
    private final String mServerUrl;
    private final long mExternalSdkTimeout;

    public TrackerConfig(String appGuid, String serverUrl, long externalSdkTimeout) {
        mAppGuid = appGuid;
        mServerUrl = serverUrl;
        mExternalSdkTimeout = externalSdkTimeout;
    }

    public String getAppGuid() {
        return mAppGuid;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public long getExternalSdkTimeout() {
        return mExternalSdkTimeout;
    }
}
