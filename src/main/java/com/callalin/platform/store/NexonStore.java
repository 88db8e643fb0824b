/*
 * Keeps the store's settings in static fields that initialize sets and that the rest of the
 * billing code reads through the getters. initialize must run first. initializeVendor then sets up
 * vendor billing with the saved context and client id. purchase starts a new transaction in the
 * Initialized state, with the activity that hosts the vendor screen. finish moves an already
 * verified transaction on without an activity, and restore asks for the user's pending
 * transactions.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;

import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;

/**
 * The store's entry: holds its settings, sets up vendor billing, and starts purchases, finishes
 * and restores.
 */
public class NexonStore {

    private static final String TAG = NexonStore.class.getName();

    private static Context applicationContext;
    private static String clientId;
    private static String serverScheme;
    private static String serverDomain;
    private static String ticket;
    private static boolean debugEnabled;

    /**
     * serverDomain is the stamp server's host, with its port where it has one.
     */
    public static void initialize(Context context, String clientId, String serverScheme, String serverDomain,
                                  String ticket, boolean debug) {
        // Only the application context is kept, so the static field does not hold on to an
        // activity.
        NexonStore.applicationContext = context.getApplicationContext();
        NexonStore.clientId = clientId;
        NexonStore.serverScheme = serverScheme;
        NexonStore.serverDomain = serverDomain;
        // A null ticket is stored as an empty string, so after initialize getTicket does not
        // return null.
        NexonStore.ticket = ticket == null ? "" : ticket;
        NexonStore.debugEnabled = debug;
        Logger.d(TAG, "NexonStore " + NexonStoreVersion.BUILD + " initialized, server:" + serverScheme + "://" + serverDomain);
    }

    public static void initializeVendor(BillingVendorManager.IABInitCallback callback) {
        BillingVendorManager.getInstance().initializeIAB(applicationContext, clientId, callback);
    }

    public static void purchase(Activity activity, String userId, String productId, String metaString,
                                Billing.Callback callback) {
        // At the start only the product, user and meta string are known; stamp id, payload,
        // purchase data and stamp token are left null for the order to fill in.
        Billing.process(activity, new Transaction(Transaction.State.Initialized, productId, null, userId,
                metaString, null, null, null), callback);
    }

    /**
     * Confirms delivery of a transaction that the game's server has verified.
     */
    public static void finish(Transaction transaction, Billing.Callback callback) {
        // Setting Verified before processing makes the order resume from that state; the caller's
        // transaction object is changed in place.
        transaction.setState(Transaction.State.Verified);
        Billing.process(null, transaction, callback);
    }

    public static void restore(String userId, Billing.RestoreCallback callback) {
        Billing.restore(userId, callback);
    }

    public static boolean isInitialized() {
        // Scheme and ticket are not checked, so a null serverScheme still counts as initialized.
        return applicationContext != null && clientId != null && serverDomain != null;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getServerScheme() {
        return serverScheme;
    }

    public static String getServerDomain() {
        return serverDomain;
    }

    public static String getTicket() {
        return ticket;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
