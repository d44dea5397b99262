/*
 * Decides whether to report the install's current state to the server's /alive path, and records
 * each successful report in shared preferences. Both public senders build the same JSON and differ
 * only in the force flag. The session id from setAppodealSessionId is stored, not sent, and goes
 * into the next report's JSON. Time and text are saved only in the success callback, so a failed
 * report leaves the next unforced call free to send again.
 */
package com.fenlavik.tracker.alive;

import android.content.SharedPreferences;

import com.fenlavik.tracker.TrackerConfig;
import com.fenlavik.tracker.api.InstallApi;
import com.fenlavik.tracker.lib.MyLog;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the tracker server the install is alive: when forced, once a day, or when its data changed.
 */
public class AliveManager {

    private static final String TAG = "FenlavikTracker-" + AliveManager.class.getSimpleName();
    private static final String PREF_ALIVE_SENT_TIME = "aliveSentTime";
    private static final String PREF_ALIVE_SENT_DATA = "aliveSentData";
    private static final String PREF_APPODEAL_SESSION_ID = "appodealSessionId";
    private static final long ALIVE_PERIOD = TimeUnit.DAYS.toMillis(1);

    private final SharedPreferences mPref;
    private final TrackerConfig mConfig;

    public AliveManager(SharedPreferences pref, TrackerConfig config) {
        mPref = pref;
        mConfig = config;
    }

    public void setAppodealSessionId(String sessionId) {
        mPref.edit().putString(PREF_APPODEAL_SESSION_ID, sessionId).apply();
    }

    public void sendAlive(String installGuid, int sourceId, int campaignId, long firstInstallTime,
            int versionCode, String audience) {
        send(installGuid, sourceId, campaignId, firstInstallTime, versionCode, audience, true);
    }

    public void sendAliveIfNecessary(String installGuid, int sourceId, int campaignId, long firstInstallTime,
            int versionCode, String audience) {
        send(installGuid, sourceId, campaignId, firstInstallTime, versionCode, audience, false);
    }

    private void send(String installGuid, int sourceId, int campaignId, long firstInstallTime,
            int versionCode, String audience, boolean isForced) {
        try {
            JSONObject data = new JSONObject()
                    .put("install_guid", installGuid)
                    .put("source_id", sourceId)
                    .put("campaign_id", campaignId)
                    .put("first_install_time", firstInstallTime)
                    .put("version_code", versionCode)
                    .put("audience", audience)
                    .put("appodeal_session_id", mPref.getString(PREF_APPODEAL_SESSION_ID, null));
            String dataText = data.toString();
            // A report never sent reads as time 0, so it is due. Example: sent 86,460,000 ms ago
            // is due, while exactly 86,400,000 ms ago is not, because the check is strict.
            boolean isDue = System.currentTimeMillis() - mPref.getLong(PREF_ALIVE_SENT_TIME, 0) > ALIVE_PERIOD;
            // The whole JSON text is compared, so any changed field, including a new session id,
            // sends again. A null audience or session id is dropped from the JSON by put, which
            // gives a text different from one that holds them.
            if (!isForced && !isDue && dataText.equals(mPref.getString(PREF_ALIVE_SENT_DATA, null))) {
                MyLog.i(TAG, "Alive is up to date");
                return;
            }
            MyLog.i(TAG, "Sending alive");
            // The callback runs on the main thread and saves the very text that was sent, which is
            // what the next comparison reads.
            InstallApi.postAsync(mConfig, "/alive", data, response -> {
                if (response != null && response.optBoolean("success", false)) {
                    MyLog.i(TAG, "Alive sent");
                    mPref.edit()
                            .putLong(PREF_ALIVE_SENT_TIME, System.currentTimeMillis())
                            .putString(PREF_ALIVE_SENT_DATA, dataText)
                            .apply();
                } else {
                    MyLog.e(TAG, "Alive not sent");
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, the error is logged and no request is made.
            MyLog.e(TAG, e.getMessage());
        }
    }

    public void dumpInfo() {
        MyLog.i(TAG, "aliveSentTime=" + mPref.getLong(PREF_ALIVE_SENT_TIME, -1) + "\n" +
                "aliveSentData=" + mPref.getString(PREF_ALIVE_SENT_DATA, null) + "\n" +
                "appodealSessionId=" + mPref.getString(PREF_APPODEAL_SESSION_ID, null));
    }
}
