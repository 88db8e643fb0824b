// Stand-in for the vendor in-app billing helper: a small client of the Play billing service
// (IInAppBillingService, API version 3, "inapp" items only).
package com.callalin.platform.store.billing.vendor.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    private static final int API_VERSION = 3;
    private static final String INAPP = "inapp";

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile IInAppBillingService service;
    private volatile boolean setupDone;
    private ServiceConnection connection;
    private boolean bound;

    private boolean asyncInProgress;
    private String asyncOperation = "";

    private boolean purchasePending;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.publicKey = base64PublicKey;
    }

    public boolean isCompleteSetup() {
        return setupDone;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (setupDone) {
            throw new IllegalStateException("IabHelper is already set up.");
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                if (s == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service not reachable.");
                } else {
                    try {
                        // Only "inapp" support is checked; the vendor helper also checks "subs"
                        // support during setup.
                        int code = s.isBillingSupported(API_VERSION, context.getPackageName(), INAPP);
                        if (code == BILLING_RESPONSE_RESULT_OK) {
                            service = s;
                            setupDone = true;
                            result = new IabResult(code, "Setup successful.");
                        } else {
                            result = new IabResult(code, "In-app billing not supported.");
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "RemoteException while setting up in-app billing.");
                    }
                }
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                setupDone = false;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound && listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds and clears at once, even while an async operation runs, unlike the vendor helper,
     * which waits for that operation to end before it disposes.
     */
    public void disposeWhenFinished() {
        if (bound && connection != null) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
        }
        bound = false;
        connection = null;
        service = null;
        setupDone = false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /** Subscriptions are not supported: moreSubsSkus is ignored. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
            final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        final IInAppBillingService s = checkSetup();
        startAsync("queryInventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(s, inv);
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(s, inv, moreItemSkus);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while refreshing inventory.");
                }
                final IabResult finalResult = result;
                final Inventory finalInv = result.isSuccess() ? inv : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync();
                        if (listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInv);
                        }
                    }
                });
            }
        }, "IabHelper-queryInventory").start();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        IInAppBillingService s = checkSetup();
        startAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buy = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, INAPP, extraData);
            int code = buy == null ? IABHELPER_BAD_RESPONSE : buy.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
            PendingIntent pendingIntent = code == BILLING_RESPONSE_RESULT_OK
                    ? (PendingIntent) buy.getParcelable("BUY_INTENT") : null;
            if (code != BILLING_RESPONSE_RESULT_OK) {
                failure = new IabResult(code, "Unable to buy item.");
            } else if (pendingIntent == null) {
                failure = new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent in the answer.");
            } else {
                purchasePending = true;
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                        new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow.");
        }
        purchasePending = false;
        purchaseListener = null;
        endAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(failure, null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchasePending || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchasePending = false;
        purchaseListener = null;
        endAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else if (resultCode == Activity.RESULT_OK) {
            int code = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (code != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(code, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Missing purchase data or signature.");
            } else if (!verify(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(INAPP, purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        final IInAppBillingService s = checkSetup();
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(s, purchase);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync();
                        if (listener != null) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        }, "IabHelper-consume").start();
    }

    public void consumeAsync(final List<Purchase> purchases,
            final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        final IInAppBillingService s = checkSetup();
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(consume(s, purchase));
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync();
                        if (listener != null) {
                            listener.onConsumeMultiFinished(purchases, results);
                        }
                    }
                });
            }
        }, "IabHelper-consumeMulti").start();
    }

    private IInAppBillingService checkSetup() {
        IInAppBillingService s = service;
        if (!setupDone || s == null) {
            throw new IllegalStateException("IabHelper is not set up.");
        }
        return s;
    }

    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + ": "
                    + asyncOperation + " is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
    }

    private synchronized void endAsync() {
        asyncInProgress = false;
        asyncOperation = "";
    }

    /** Adds the owned purchases whose signature verifies; unverified or unreadable ones are left out. */
    private IabResult queryPurchases(IInAppBillingService s, Inventory inv) throws RemoteException {
        String continuationToken = null;
        do {
            Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), INAPP, continuationToken);
            int code = owned == null ? IABHELPER_BAD_RESPONSE : owned.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
            if (code != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(code, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad owned items answer.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                String data = dataList.get(i);
                String signature = signatureList.get(i);
                // A purchase that fails verification is dropped and the refresh still ends OK; the
                // vendor helper ends it with IABHELPER_VERIFICATION_FAILED.
                if (!verify(data, signature)) {
                    continue;
                }
                try {
                    inv.addPurchase(new Purchase(INAPP, data, signature));
                } catch (JSONException e) {
                    // unreadable purchase data: left out
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null && !continuationToken.isEmpty());
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Asks details for moreItemSkus plus the owned skus. */
    private IabResult querySkuDetails(IInAppBillingService s, Inventory inv, List<String> moreItemSkus)
            throws RemoteException {
        ArrayList<String> skus = new ArrayList<>();
        if (moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                if (sku != null && !skus.contains(sku)) {
                    skus.add(sku);
                }
            }
        }
        for (Purchase purchase : inv.getAllPurchases()) {
            if (!skus.contains(purchase.getSku())) {
                skus.add(purchase.getSku());
            }
        }
        if (skus.isEmpty()) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle answer = s.getSkuDetails(API_VERSION, context.getPackageName(), INAPP, query);
        int code = answer == null ? IABHELPER_BAD_RESPONSE : answer.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
        if (code != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(code, "Error refreshing inventory (querying prices of items).");
        }
        ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
        if (details == null) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "No details list in the answer.");
        }
        try {
            for (String json : details) {
                inv.addSkuDetails(new SkuDetails(INAPP, json));
            }
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse sku details.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult consume(IInAppBillingService s, Purchase purchase) {
        if (purchase == null || !INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Only inapp items can be consumed.");
        }
        String token = purchase.getToken();
        if (token == null || token.isEmpty()) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "No purchase token for " + purchase.getSku());
        }
        try {
            int code = s.consumePurchase(API_VERSION, context.getPackageName(), token);
            if (code != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(code, "Error consuming " + purchase.getSku());
            }
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while consuming " + purchase.getSku());
        }
    }

    /** SHA1withRSA check of the purchase data against the developer's public key. */
    private boolean verify(String data, String signature) {
        if (publicKey == null || publicKey.isEmpty() || data == null
                || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
