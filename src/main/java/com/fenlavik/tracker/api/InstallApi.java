/*
 * Sends each request to the tracker server as a JSON POST to the configured base URL plus a path.
 * sendInstallToServerAsync and getCampaignAsync build their bodies and hand them to postAsync,
 * which adds the app guid, runs the blocking post on a new thread and passes the parsed reply back
 * through a main-looper Handler. Network or parse errors reach the listener as null. When a body
 * cannot be built, the listener gets null right away on the caller's thread.
 */
package com.fenlavik.tracker.api;

import android.os.Handler;
import android.os.Looper;

import com.fenlavik.tracker.TrackerConfig;
import com.fenlavik.tracker.lib.MyLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the tracker server. Each runs on its own thread; the listener gets the response JSON,
 * or null when there is none, on the main thread.
 */
public class InstallApi {

    private static final String TAG = "FenlavikTracker-" + InstallApi.class.getSimpleName();
    /**
     * The 15,000 ms apply to connecting and to each read separately, so one request can take
     * longer in total.
     */
    private static final int TIMEOUT = 15_000;

    public interface ResponseListener {
        void onResponse(JSONObject response);
    }

    public static void sendInstallToServerAsync(TrackerConfig config, String data, String androidId,
            ResponseListener listener) {
        try {
            // The install data comes as JSON text and is parsed to nest it as an object; malformed
            // text lands in the catch. A null data makes put drop the install key.
            postAsync(config, "/install", new JSONObject()
                    .put("android_id", androidId)
                    .put("install", data == null ? null : new JSONObject(data)), listener);
        } catch (JSONException e) {
            MyLog.e(TAG, e.getMessage());
            listener.onResponse(null);
        }
    }

    public static void getCampaignAsync(TrackerConfig config, String installGuid, ResponseListener listener) {
        try {
            postAsync(config, "/whoami", new JSONObject().put("install_guid", installGuid), listener);
        } catch (JSONException e) {
            MyLog.e(TAG, e.getMessage());
            listener.onResponse(null);
        }
    }

    /**
     * Posts body, with the app guid added, to the server URL + path.
     */
    public static void postAsync(TrackerConfig config, String path, JSONObject body, ResponseListener listener)
            throws JSONException {
        String url = config.getServerUrl() + path;
        // The caller's body object is changed in place, and the text is fixed here on the caller's
        // thread, so later changes to body do not reach the request.
        String text = body.put("app_guid", config.getAppGuid()).toString();
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject response = null;
            String error = null;
            try {
                response = post(url, text);
            } catch (Exception e) {
                // Any exception, including a timeout, an I/O error or a reply that is not JSON,
                // becomes a null response with its text logged.
                error = e.toString();
            }
            final JSONObject result = response;
            final String message = error;
            handler.post(() -> {
                if (message != null) {
                    MyLog.e(TAG, path + " failed: " + message);
                }
                listener.onResponse(result);
            });
        }).start();
    }

    private static JSONObject post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // a refusal (success false) comes with an error code and is read all the same
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                // readLine drops line breaks; JSON ignores whitespace between tokens, so parsing
                // is unaffected.
                for (String line; (line = reader.readLine()) != null; ) {
                    sb.append(line);
                }
            }
            // The reply must be a JSON object; an empty body or an array throws.
            return new JSONObject(sb.toString());
        } finally {
            connection.disconnect();
        }
    }
}
