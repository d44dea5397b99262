/*
 * Queues purchases as one JSON object in shared preferences, keyed by purchase token, and posts
 * each one to the server's /purchase path. registerPurchase stores the purchase's original JSON,
 * signature and SKU details, then calls sendPurchasesIfNecessary. That method sends each stored
 * entry not already in flight once an install guid is known. A token leaves the store only when
 * the server reports success. mSendingTokens is a plain HashSet changed by callers and by the
 * main-thread callbacks.
 */
package com.fenlavik.tracker.purchase;

import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenlavik.tracker.TrackerConfig;
import com.fenlavik.tracker.api.InstallApi;
import com.fenlavik.tracker.lib.MyLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchases for the tracker server, kept in preferences (by purchase token) until the server takes
 * them. They are sent only with the install guid known when this is built or given to
 * registerPurchase; one that arrives later in the run reaches them on the next start or the next
 * registerPurchase.
 */
public class PurchaseManager {

    private static final String TAG = "FenlavikTracker-" + PurchaseManager.class.getSimpleName();
    private static final String PREF_PENDING_PURCHASES = "pendingPurchases";

    private final SharedPreferences mPref;
    private final TrackerConfig mConfig;
    private String mInstallGuid;
    private final Set<String> mSendingTokens = new HashSet<>();

    public PurchaseManager(SharedPreferences pref, TrackerConfig config, String installGuid) {
        mPref = pref;
        mConfig = config;
        mInstallGuid = installGuid;
    }

    public void registerPurchase(String installGuid, Purchase purchase, SkuDetails skuDetails) {
        // A null guid keeps the earlier one; a non-null guid replaces it.
        if (installGuid != null) {
            mInstallGuid = installGuid;
        }
        try {
            JSONObject pending = getPending();
            // Registering the same token again overwrites its entry, so each purchase is queued
            // once.
            pending.put(purchase.getPurchaseToken(), new JSONObject()
                    .put("purchase", new JSONObject(purchase.getOriginalJson()))
                    .put("signature", purchase.getSignature())
                    .put("sku_details", new JSONObject(skuDetails.getOriginalJson())));
            // The store is written before sending, so the purchase is still kept if the request
            // never finishes.
            mPref.edit().putString(PREF_PENDING_PURCHASES, pending.toString()).apply();
            MyLog.i(TAG, "Purchase registered " + purchase.getOrderId());
        } catch (JSONException e) {
            MyLog.e(TAG, e.getMessage());
        }
        sendPurchasesIfNecessary();
    }

    public void sendPurchasesIfNecessary() {
        JSONObject pending = getPending();
        if (pending.length() == 0) {
            return;
        }
        // An empty store returns before this check, so the missing-guid message appears only when
        // something is waiting.
        if (mInstallGuid == null) {
            MyLog.i(TAG, "No installGuid yet, purchases stay pending");
            return;
        }
        for (Iterator<String> it = pending.keys(); it.hasNext(); ) {
            String token = it.next();
            // add returns false for a token whose post has not answered yet, so calling again
            // meanwhile sends no duplicate.
            if (!mSendingTokens.add(token)) {
                continue; // already on its way
            }
            try {
                InstallApi.postAsync(mConfig, "/purchase",
                        pending.getJSONObject(token).put("install_guid", mInstallGuid), response -> {
                            mSendingTokens.remove(token);
                            if (response != null && response.optBoolean("success", false)) {
                                MyLog.i(TAG, "Purchase sent");
                                // The store is read again instead of using the loop's snapshot, so
                                // purchases registered while the request ran are kept. Example: A
                                // is sent, B is registered meanwhile, and A's success removes only
                                // A.
                                JSONObject left = getPending();
                                left.remove(token);
                                mPref.edit().putString(PREF_PENDING_PURCHASES, left.toString()).apply();
                            } else {
                                // A null response from a network failure also lands here.
                                MyLog.e(TAG, "Purchase not sent, kept for the next start");
                            }
                        });
            } catch (JSONException e) {
                // Clearing the mark lets a later call try this token again.
                mSendingTokens.remove(token);
                MyLog.e(TAG, e.getMessage());
            }
        }
    }

    private JSONObject getPending() {
        try {
            // A missing preference reads as an empty object. Unreadable text also gives an empty
            // object, so nothing is sent, and the next registerPurchase writes a store that holds
            // only its own purchase.
            return new JSONObject(mPref.getString(PREF_PENDING_PURCHASES, "{}"));
        } catch (JSONException e) {
            MyLog.e(TAG, e.getMessage());
            return new JSONObject();
        }
    }

    public void dumpInfo() {
        MyLog.i(TAG, "installGuid=" + mInstallGuid + "\n" +
                "pendingPurchases=" + getPending());
    }
}
