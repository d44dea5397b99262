/*
 * Singleton tracker that collects install data (app, device, Google Play install referrer,
 * Facebook) and sends it to a server to get an install GUID plus source, campaign, segment and
 * audience values, which it then uses for alive pings and purchase registration. initialize loads
 * saved state from SharedPreferences, builds the components and starts the external data requests.
 * Each component callback goes through onComponentInitFinished, which counts responses and forces
 * runSendingInstallDemon once all have answered; delayed Handler fallbacks cover components that
 * never answer. The install and campaign demons keep reposting themselves until the server returns
 * what they need. All state lives in fields shared by these posted callbacks, and most public
 * methods do nothing until initialize has finished.
 */
package com.fenlavik.tracker;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenlavik.tracker.alive.AliveManager;
import com.fenlavik.tracker.api.InstallApi;
import com.fenlavik.tracker.install.App;
import com.fenlavik.tracker.install.ComponentInitListener;
import com.fenlavik.tracker.install.Device;
import com.fenlavik.tracker.install.Facebook;
import com.fenlavik.tracker.install.GooglePlay;
import com.fenlavik.tracker.lib.MyLib;
import com.fenlavik.tracker.lib.MyLog;
import com.fenlavik.tracker.purchase.PurchaseManager;
import com.tenjin.android.TenjinSDK;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How-to use: <br/>
 * 1 Place {@link #initialize(Application context, TrackerConfig trackerConfig, String facebookAppId, String tenjinApiKey)}
 * in your Application Class <br/>
 * 2 Call {@link #registerPurchase(Purchase purchase, SkuDetails skuDetails)} just before you called
 * acknowledgePurchase().
 * Implement ActionListener for further specific actions.
 */

public class FenlavikTracker {

    /**
     * Prefix shared by every log line this class writes through MyLog.
     */
    private static final String TAG = "FenlavikTracker-" + FenlavikTracker.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile FenlavikTracker sFenlavikTracker;

    // saved to preferences
    private long mSdkFirstInitTime;
    /**
     * -1 means the install is not sent, or must be sent again because newer external data arrived;
     * onComponentInitFinished resets it to -1.
     */
    private long mInstallSentTime;
    /**
     * Null until a successful install response carries install_guid; alive sending, the campaign
     * demon and purchase registration all wait on it.
     */
    private String mInstallGuid;
    /**
     * -1 means unknown, both here and for mCampaignId; getCampaignIfNecessary keeps polling while
     * the campaign is -1.
     */
    private int mSourceId;
    private int mCampaignId;
    private String mSegment;
    private String mAudience;

    // Preference keys
    private final String PREF_SDK_FIRST_INIT_TIME = "sdkFirstInitTime";
    /**
     * saveAllToPref and loadAllFromPref both use these keys, so renaming one makes values saved by
     * earlier runs unreadable.
     */
    private final String PREF_INSTALL_SENT_TIME = "installSentTime";
    private final String PREF_INSTALL_GUID = "installGuid";
    private final String PREF_SOURCE_ID = "sourceId";
    private final String PREF_CAMPAIGN_ID = "campaignId";
    private final String PREF_SEGMENT = "segment";
    private final String PREF_AUDIENCE = "audience";

    // private
    private SharedPreferences mPref;
    private Context mContext;
    private TrackerConfig mTrackerConfig;
    private PurchaseManager mPurchaseManager;
    private AliveManager mAliveManager;
    private ActionListener mActionListener;
    private App mApp;
    private Device mDevice;
    private GooglePlay mGooglePlay;
    private Facebook mFacebook;
    /**
     * Passed to App only inside initialize, so a value set after initialize has no effect.
     */
    private String mVar;
    // for initExternalSdks
    private int mRequestAmount;
    /**
     * mRequestAmount is how many external components were asked in the current round and this
     * counts their callbacks; when the two are equal the round is complete.
     */
    private int mResponseAmount;
    /**
     * Sticky within a round: one component with fresh data is enough to force the install to be
     * sent again.
     */
    private boolean mIsNewDataAvailable;
    private boolean mIsRequestAllowed;
    /**
     * External requests are allowed only during the first 10 days after the first SDK init; at day
     * 11 timeSpent is past this and components get request-not-allowed.
     */
    private final long REQUEST_TRYING_DURATION = TimeUnit.DAYS.toMillis(10);

    // tenjin (mediation) sdk
    private String mTenjinApiKey;

    // demons
    private Runnable mSendInstallRunnable;
    /**
     * Reposts itself on its own Handler until mCampaignId is no longer -1.
     */
    private Runnable mGotCampaignRunnable;

    /**
     * Started is set on entry and finished on exit; public getters check only the finished flag.
     */
    private boolean mIsInitStarted = false;
    private boolean mIsInitFinished = false;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     */
    public static FenlavikTracker getInstance() {
        if (sFenlavikTracker == null) {
            synchronized (FenlavikTracker.class) {
                if (sFenlavikTracker == null) {
                    sFenlavikTracker = new FenlavikTracker();
                }
            }
        }
        return sFenlavikTracker;
    }

    public void initialize(Application context, TrackerConfig trackerConfig,
            String facebookAppId, String tenjinApiKey) {

        // A second call returns at once, so the config and keys from the first call stay in use.
        if (mIsInitStarted) {
            // protect from several initialization
            return;
        }
        mIsInitStarted = true;
        FbManager.logEvent("at_initialized");

        mTrackerConfig = trackerConfig;
        mTenjinApiKey = tenjinApiKey;
        mContext = context;
        mPref = context.getSharedPreferences("com.fenlavik.tracker", Context.MODE_PRIVATE);
        loadAllFromPref();
        // -1 comes from loadAllFromPref on a first launch; the time is saved right away so the
        // 10-day request window counts from this launch.
        if (mSdkFirstInitTime == -1) {
            mSdkFirstInitTime = System.currentTimeMillis();
            mPref.edit().putLong(PREF_SDK_FIRST_INIT_TIME, mSdkFirstInitTime).apply();
        }

        // Example: first init 3 days ago gives timeSpent of 3 days, which is under 10 days, so
        // requests are allowed.
        long timeSpent = System.currentTimeMillis() - mSdkFirstInitTime;
        mIsRequestAllowed = timeSpent < REQUEST_TRYING_DURATION;
        if (mIsRequestAllowed) {
            FbManager.logEvent("at_requestAllowed");
        }

        // mVar is read here, which is why setVar must come first.
        mApp = new App(context, mPref, mTrackerConfig.getAppGuid(), mVar);
        mApp.init();

        mDevice = new Device(context, mPref);
        mDevice.init();

        mGooglePlay = new GooglePlay(context, mPref);
        mFacebook = new Facebook(context, mPref, facebookAppId);

        // Without a Facebook app id only Google Play is requested, so one response completes the
        // round instead of two.
        initExternalSdks(facebookAppId != null);

        // Fallback: if the external components have not all answered within the configured
        // timeout, the install is sent with whatever data exists.
        sendInstallIfNecessary(mTrackerConfig.getExternalSdkTimeout());
        getCampaignIfNecessary();

        // The alive and purchase managers are created after the install demon may already be
        // queued; demon work and alive sending run later from posted callbacks, so these fields
        // are set by then when initialize runs on a looper thread.
        mAliveManager = new AliveManager(mPref, mTrackerConfig);
        scheduleAliveSending(false);

        // Gets the GUID as it is now, which is null on a first launch.
        mPurchaseManager = new PurchaseManager(mPref, mTrackerConfig, mInstallGuid);
        mPurchaseManager.sendPurchasesIfNecessary();

        mIsInitFinished = true;
        // onTrackerDataAvailable fires here only when a GUID was restored from preferences;
        // otherwise it fires later from a successful install or campaign response.
        if (mActionListener != null) {
            mActionListener.onInitFinished();
            if (mInstallGuid != null) {
                mActionListener.onTrackerDataAvailable();
            }
        }
    }

    /**
     * Must be set before initialize to receive onInitFinished.
     */
    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
        FbManager.setActionListener(actionListener);
    }

    public void setLogListener(LogListener logListener) {
        MyLog.setLogListener(logListener);
    }

    /**
     * This is to help to find out the source/campaign
     * <br/>Call it before {@link #initialize(android.app.Application,
     * com.fenlavik.tracker.TrackerConfig, String, String)} if necessary and with some value
     * that helps to understand the source/campaign.
     *
     * @param varValue value passed to the app info of the install
     */
    public void setVar(String varValue) {
        // Only read inside initialize.
        mVar = varValue;
    }

    public String getInstallGuid() {
        return mInstallGuid;
    }

    public int getSourceId() {
        return mSourceId;
    }

    public int getCampaignId() {
        return mCampaignId;
    }

    public String getAudience() {
        return mAudience;
    }

    /**
     * Returns null and logs an error until initialize has finished.
     */
    public String getInstallReferrer() {
        if (!mIsInitFinished) {
            MyLog.e(TAG, "SDK is not initialized");
            return null;
        }
        return mGooglePlay.getReferrer();
    }

    /**
     * Reads deeplink from the Facebook JSON; org.json optString gives an empty string when the key
     * is missing.
     */
    public String getFacebookDeeplink() {
        if (!mIsInitFinished) {
            MyLog.e(TAG, "SDK is not initialized");
            return null;
        }
        try {
            JSONObject json = mFacebook.getJSONObject();
            return json.optString("deeplink");
        } catch (JSONException e) {
            MyLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Ignored before init or for a null id; otherwise the id goes to AliveManager and an alive
     * send is scheduled that AliveManager may skip as unnecessary.
     */
    public void setAppodealSessionId(String sessionId) {
        if (!mIsInitFinished) {
            MyLog.e(TAG, "SDK is not initialized");
            return;
        }
        if (sessionId == null) {
            return;
        }
        FbManager.logEvent("at_appodeal_gotSessionId");
        mAliveManager.setAppodealSessionId(sessionId);
        scheduleAliveSending(false);
    }

    /**
     * Register purchase. You are supposed to call it before acknowledgePurchase()
     */
    public void registerPurchase(Purchase purchase, SkuDetails skuDetails) {
        if (!mIsInitFinished) {
            MyLog.e(TAG, "SDK is not initialized");
            return;
        }
        FbManager.logEvent("at_purchase_purchased");

        // Without a GUID the install is hurried with a zero timeout and the purchase waits 5 s; if
        // no GUID has arrived by then it is still registered, with a null GUID.
        if (mInstallGuid == null) {
            sendInstallIfNecessary(0); // hurry install sending
            // give the install a chance to get installGuid before registering
            new Handler().postDelayed(() -> onReadyToRegisterPurchase(purchase, skuDetails), 5_000);
        } else {
            onReadyToRegisterPurchase(purchase, skuDetails);
        }
    }

    /**
     * Returns MyLog's own list, not a copy.
     */
    public List<String> getLogItems() {
        return MyLog.sLogItems;
    }

    /**
     * Logs the persisted fields, the full install JSON (null if it failed to build) and both
     * managers' state.
     */
    public void dumpInfo() {
        if (!mIsInitFinished) {
            MyLog.e(TAG, "SDK is not initialized");
            return;
        }
        MyLog.i(TAG, "################");
        String installJson = null;
        try {
            installJson = getInstallJson().toString();
        } catch (JSONException e) {
            MyLog.e(TAG, e.getMessage());
        }
        MyLog.i(TAG, "sdkFirstInitTime=" + mSdkFirstInitTime + "\n" +
                "installSentTime=" + mInstallSentTime + "\n" +
                "installGuid=" + mInstallGuid + "\n" +
                "sourceId=" + mSourceId + "\n" +
                "campaignId=" + mCampaignId + "\n" +
                "segment=" + mSegment + "\n" +
                "audience=" + mAudience + "\n" +
                "installJson=" + installJson);
        mAliveManager.dumpInfo();
        mPurchaseManager.dumpInfo();
        MyLog.i(TAG, "################");
    }

    /**
     * Initializes Tenjin regardless of the campaign id, for testing
     */
    public void initTenjinForTest() {
        // Skips the campaign check that normally gates Tenjin, but still does nothing without an
        // API key.
        initTenjinIfPossible();
    }

    // sends install after the timeout if external sdks haven't responded yet
    private void sendInstallIfNecessary(long timeout) {
        // Schedules only when the GUID is missing or the install is marked unsent; every condition
        // is checked again when the callback runs.
        if (mInstallGuid == null || mInstallSentTime == -1) {
            new Handler().postDelayed(() -> {
                if (mInstallGuid != null && mInstallSentTime != -1) {
                    return;
                }
                // Equal counts mean onComponentInitFinished already forced the demon.
                if (mRequestAmount == mResponseAmount) {
                    // all external sdks responded, install is sent from onComponentInitFinished()
                    return;
                }
                // A request is in flight, so starting another would send twice.
                if (mIsInstallSendingNow) {
                    return;
                }
                FbManager.logEvent("at_sendInstallOnTimeout");
                // Not forced, so it backs off if a demon run is already queued.
                runSendingInstallDemon(false);
            }, timeout);
        }
    }

    /**
     * Gives the install and its campaign id 60 s; if the campaign is still -1 after that, a
     * polling demon starts.
     */
    private void getCampaignIfNecessary() {
        if (mCampaignId != -1) {
            return;
        }
        new Handler().postDelayed(() -> {
            if (mCampaignId != -1) {
                return;
            }
            FbManager.logEvent("at_getCampaignOnTimeout");
            runCampaignGettingDemon();
        }, 60_000);
    }

    /**
     * We need to update database with new info each time we got an install parameter,
     * that can be undetermined.
     */
    private void initExternalSdks(boolean isFacebook) {
        MyLog.i(TAG, "initExternalSdk");

        // One request for Google Play, plus one if Facebook is used.
        mRequestAmount = 1;
        if (isFacebook) {
            mRequestAmount++;
        }
        // Each round starts from zero, including the rounds scheduleExternalSdkRequest repeats
        // hourly.
        mResponseAmount = 0;
        mIsNewDataAvailable = false;

        // Maps every outcome to onComponentInitFinished; only a real response counts as new data,
        // while cached, failed and not-allowed results just count as answered.
        ComponentInitListener componentInitListener = new ComponentInitListener() {
            @Override
            public void onLoadedFromPref() {
                onComponentInitFinished(false);
            }

            @Override
            public void onGotResponse() {
                onComponentInitFinished(true);
            }

            @Override
            public void onResponseError() {
                onComponentInitFinished(false);
            }

            @Override
            public void onRequestNotAllowed() {
                onComponentInitFinished(false);
            }
        };

        // Wraps the shared listener so the app hears about the referrer when it is loaded or
        // received, but not on error or when requests are not allowed.
        mGooglePlay.init(mIsRequestAllowed, new ComponentInitListener() {
            @Override
            public void onLoadedFromPref() {
                componentInitListener.onLoadedFromPref();
                if (mActionListener != null) {
                    mActionListener.onInstallReferrerAvailable();
                }
            }

            @Override
            public void onGotResponse() {
                componentInitListener.onGotResponse();
                if (mActionListener != null) {
                    mActionListener.onInstallReferrerAvailable();
                }
            }

            @Override
            public void onResponseError() {
                componentInitListener.onResponseError();
            }

            @Override
            public void onRequestNotAllowed() {
                componentInitListener.onRequestNotAllowed();
            }
        });
        if (isFacebook) {
            mFacebook.init(mIsRequestAllowed, componentInitListener);
        }
    }

    /**
     * Separate handlers let hasMessages(0) and removeCallbacksAndMessages check only the install
     * demon or only the pending new-data resend; runnables posted with post carry what=0.
     */
    private final Handler mSendInstallHandler = new Handler();
    private final Handler mNewDataHandler = new Handler();
    private boolean mIsInstallSendingNow = false;

    /**
     * Forced runs clear queued retries and start over with fresh data; if a request is in flight
     * they try again every 10 s instead of sending twice. Non-forced runs quit when a retry is
     * already queued.
     */
    private synchronized void runSendingInstallDemon(boolean isForced) {
        if (isForced) {
            // remove old callbacks
            mSendInstallHandler.removeCallbacksAndMessages(null);
            if (mIsInstallSendingNow) {
                new Handler().postDelayed(() -> runSendingInstallDemon(true), 10_000);
                return;
            }
        } else {
            // exit if there is demon yet
            if (mSendInstallHandler.hasMessages(0)) {
                return;
            }
        }

        mSendInstallRunnable = new Runnable() {
            // Kept per demon instance, so a forced restart also restarts the backoff from 5 s.
            final long firstCheckTime = System.currentTimeMillis();
            long delay = 5_000L;

            @Override
            public void run() {
                // A later retry stops once both the GUID and the sent time are set.
                if (mInstallGuid != null && mInstallSentTime != -1) {
                    return;
                }
                // Rebuilt on each attempt so retries include external data that arrived since the
                // last one; null if the JSON failed to build.
                final String dataForSend = getDataForSend();
                MyLog.i(TAG, "Trying to send install and got installGuid");
                mIsInstallSendingNow = true;
                InstallApi.sendInstallToServerAsync(mTrackerConfig, dataForSend, mDevice.getAndroidId(),
                        response -> {
                            //noinspection ConstantConditions
                            if (response != null && response.optBoolean("success", false)) {
                                FbManager.logEvent("at_install_successTrue");

                                // Every field is overwritten from the response. A missing
                                // campaign_id or source_id becomes -1. A success without
                                // install_guid is saved with no sent time, so a later start sends
                                // it again, and falls through to the retry path below.
                                mInstallGuid = MyLib.optString(response, "install_guid");
                                mSourceId = response.optInt("source_id", -1);
                                mCampaignId = response.optInt("campaign_id", -1);
                                mSegment = MyLib.optString(response, "segment");
                                mAudience = MyLib.optString(response, "audience");
                                mInstallSentTime = mInstallGuid != null ? System.currentTimeMillis() : -1;
                                saveAllToPref();

                                if (mInstallGuid != null) {
                                    MyLog.i(TAG, "Got installGuid! " + mInstallGuid);
                                    // Forced, because a new GUID or new ids should reach the alive
                                    // endpoint even if AliveManager would skip it.
                                    scheduleAliveSending(true);
                                    // Tenjin is started only when the server gave no campaign for
                                    // this install.
                                    if (mCampaignId == -1) {
                                        initTenjinIfPossible();
                                    }
                                    if (mActionListener != null) {
                                        mActionListener.onTrackerDataAvailable();
                                    }
                                    // Cleared before the audience log and return; the failure path
                                    // below clears it as well.
                                    mIsInstallSendingNow = false;

                                    if (mAudience != null) {
                                        MyLog.i(TAG, "Got audience! " + mAudience);
                                        FbManager.logEventSegment("at_getAudience", mAudience);
                                    }
                                    return;
                                }

                            }
                            mIsInstallSendingNow = false;
                            // not succeeded. Retry
                            if (System.currentTimeMillis() - firstCheckTime > 60_000) {
                                delay *= 2;
                            }
                            MyLog.i(TAG, String.format("Can't get installGuid. Retry after %d ms", delay));
                            // Posts the same runnable, so firstCheckTime and delay carry over
                            // between attempts.
                            mSendInstallHandler.postDelayed(mSendInstallRunnable, delay);
                        });
            }
        };
        mSendInstallHandler.post(mSendInstallRunnable);
    }

    /**
     * mIsAliveSendingScheduled collapses bursts into one send per 5 s window;
     * mIsAliveSendingForced remembers whether any caller in that window asked for a forced send.
     */
    private boolean mIsAliveSendingScheduled = false;
    private boolean mIsAliveSendingForced = false;

    /**
     * @param isForced send alive even if it is not necessary
     */
    private void scheduleAliveSending(boolean isForced) {
        // Already scheduled: a forced request upgrades the pending send instead of adding a second
        // one.
        if (mIsAliveSendingScheduled) {
            if (isForced) {
                mIsAliveSendingForced = true;
            }
            return;
        }
        mIsAliveSendingScheduled = true;
        mIsAliveSendingForced = isForced;
        // Uses the main looper, unlike the other Handlers, which bind to the calling thread's
        // looper; the flag is cleared even when no GUID exists and nothing is sent.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mInstallGuid != null) {
                if (mIsAliveSendingForced) {
                    mAliveManager.sendAlive(mInstallGuid, mSourceId, mCampaignId,
                            mApp.getFirstInstallTime(), mApp.getCurrentAppVersionCode(), mAudience);
                } else {
                    mAliveManager.sendAliveIfNecessary(mInstallGuid, mSourceId, mCampaignId,
                            mApp.getFirstInstallTime(), mApp.getCurrentAppVersionCode(), mAudience);
                }
            }
            mIsAliveSendingScheduled = false;
        }, 5_000);
    }

    /**
     * With a null API key Tenjin is never started.
     */
    private void initTenjinIfPossible() {
        if (mTenjinApiKey == null) {
            return;
        }
        FbManager.logEvent("at_tenjin_initialized");
        TenjinSDK instance = TenjinSDK.getInstance(mContext, mTenjinApiKey);
        instance.setAppStore(TenjinSDK.AppStoreType.googleplay);
        instance.connect();
    }

    /**
     * Each call makes its own Handler on the current looper; the runnable waits in 60 s steps for
     * a GUID, then asks the server for the campaign until one is returned.
     */
    private void runCampaignGettingDemon() {
        Handler handler = new Handler();
        mGotCampaignRunnable = () -> {
            if (mCampaignId != -1) {
                return;
            }
            if (mInstallGuid == null) {
                // retry after pause
                handler.postDelayed(mGotCampaignRunnable, 60_000);
                return;
            }
            MyLog.i(TAG, "Trying to get campaign");
            InstallApi.getCampaignAsync(mTrackerConfig, mInstallGuid, response -> {
                //noinspection ConstantConditions
                if (response != null && response.optBoolean("success", false)) {
                    FbManager.logEvent("at_whoami_successTrue");

                    // Overwrites source, campaign and segment, but leaves audience as it was,
                    // unlike the install response.
                    mSourceId = response.optInt("source_id", -1);
                    mCampaignId = response.optInt("campaign_id", -1);
                    mSegment = MyLib.optString(response, "segment");
                    saveAllToPref();
                    if (mActionListener != null) {
                        mActionListener.onTrackerDataAvailable();
                    }

                    // Success with a campaign id of -1 still falls through to the 60 s retry.
                    if (mCampaignId != -1) {
                        // got campaignId later than the install
                        MyLog.i(TAG, "Got campaign!");
                        scheduleAliveSending(true);
                        return;
                    }
                }
                // not succeeded. Retry
                MyLog.i(TAG, String.format("Can't get campaign. Retry after %d ms", 60_000L));
                handler.postDelayed(mGotCampaignRunnable, 60_000);
            });
        };
        handler.post(mGotCampaignRunnable);
    }

    /**
     * Writes every persisted field in one asynchronous apply, so a null GUID or segment is saved
     * as null.
     */
    private void saveAllToPref() {
        mPref.edit()
                .putLong(PREF_SDK_FIRST_INIT_TIME, mSdkFirstInitTime)
                .putLong(PREF_INSTALL_SENT_TIME, mInstallSentTime)
                .putString(PREF_INSTALL_GUID, mInstallGuid)
                .putInt(PREF_SOURCE_ID, mSourceId)
                .putInt(PREF_CAMPAIGN_ID, mCampaignId)
                .putString(PREF_SEGMENT, mSegment)
                .putString(PREF_AUDIENCE, mAudience)
                .apply();
    }

    /**
     * Defaults of -1 and null mean never set and drive the first-launch checks in initialize.
     */
    private void loadAllFromPref() {
        mSdkFirstInitTime = mPref.getLong(PREF_SDK_FIRST_INIT_TIME, -1);
        mInstallSentTime = mPref.getLong(PREF_INSTALL_SENT_TIME, -1);
        mInstallGuid = mPref.getString(PREF_INSTALL_GUID, null);
        mSourceId = mPref.getInt(PREF_SOURCE_ID, -1);
        mCampaignId = mPref.getInt(PREF_CAMPAIGN_ID, -1);
        mSegment = mPref.getString(PREF_SEGMENT, null);
        mAudience = mPref.getString(PREF_AUDIENCE, null);
    }

    /**
     * Synchronized because component callbacks may arrive on other threads while they update the
     * shared counters.
     */
    private synchronized void onComponentInitFinished(boolean isNewDataAvailable) {
        mResponseAmount++;
        if (isNewDataAvailable) {
            mIsNewDataAvailable = true;
        }
        MyLog.i(TAG, "onInitFinished requestAmount=" + mRequestAmount + " responseAmount=" + mResponseAmount + " isNewDataAvailable=" + isNewDataAvailable);

        // Any new data marks the install unsent, in memory and in preferences, and queues at most
        // one forced resend 30 s later; the resend is dropped if the install has been sent by
        // then.
        if (mIsNewDataAvailable) {
            FbManager.logEvent("at_externalSdks_newData2");
            mInstallSentTime = -1;
            mPref.edit().putLong(PREF_INSTALL_SENT_TIME, mInstallSentTime).apply();
            // forced resend with the new data, at most one pending at a time
            if (!mNewDataHandler.hasMessages(0)) {
                mNewDataHandler.postDelayed(() -> {
                    if (mInstallSentTime > 0) {
                        return;
                    }
                    FbManager.logEvent("at_sendInstallOnTimeout2");
                    runSendingInstallDemon(true);
                }, 30_000);
            }
        }
        // Round complete: send the install now if it is unsent, then plan another round within the
        // request window if some component still lacks data.
        if (mRequestAmount == mResponseAmount) {
            FbManager.logEvent("at_externalSdks_initialized");
            if (mIsNewDataAvailable) {
                FbManager.logEvent("at_externalSdks_newData");
            }
            if (mInstallSentTime == -1) {
                runSendingInstallDemon(true);
            }
            if (!mIsRequestAllowed) {
                return;
            }
            if (isNeedToRequestExternalSdk()) {
                scheduleExternalSdkRequest();
            }
        }
    }

    /**
     * Retries after one hour; Facebook is asked again only if it was set up in the first round.
     */
    private void scheduleExternalSdkRequest() {
        FbManager.logEvent("at_externalSdks_scheduledRequest");
        MyLog.i(TAG, "scheduleExternalSdkRequest");
        long delay = TimeUnit.HOURS.toMillis(1);
        new Handler().postDelayed(() -> initExternalSdks(mFacebook.isInit()), delay);
    }

    /**
     * True when an initialized component has not yet filled its data.
     */
    private boolean isNeedToRequestExternalSdk() {
        if (mGooglePlay.isInit() && !mGooglePlay.isDataFilled()) {
            return true;
        }
        return mFacebook.isInit() && !mFacebook.isDataFilled();
    }

    /**
     * org.json drops a key whose value is null, so install_guid is left out until the server has
     * assigned one.
     */
    private JSONObject getInstallJson() throws JSONException {
        return new JSONObject()
                .put("install_guid", mInstallGuid)
                .put("app", mApp.getJSONObject())
                .put("device", mDevice.getJSONObject())
                .put("google_play", mGooglePlay.getJSONObject())
                .put("facebook", mFacebook.getJSONObject());
    }

    /**
     * Returns null when the JSON cannot be built; the install request then goes out with null
     * data.
     */
    private String getDataForSend() {
        String json = null;
        try {
            json = getInstallJson().toString();
        } catch (JSONException e) {
            MyLog.e(TAG, e.getMessage());

        }
        return json;
    }

    /**
     * Uses the GUID at call time, which the 5 s delay in registerPurchase may have filled in.
     */
    private void onReadyToRegisterPurchase(Purchase purchase, SkuDetails skuDetails) {
        mPurchaseManager.registerPurchase(mInstallGuid, purchase, skuDetails);
    }

    /**
     * Callbacks may come from Handler callbacks or component threads; onTrackerDataAvailable can
     * fire more than once, after install and after campaign responses.
     */
    public interface ActionListener {
        void onInitFinished(); // Initialization is complete and user can start getting data
        void onTrackerDataAvailable(); // install_guid is got
        void onInstallReferrerAvailable();
        void onEvent(String event, String segment);
    }

    /**
     * Set through setLogListener and handed straight to MyLog.
     */
    public interface LogListener {
        void onLog(String text);
    }
}
