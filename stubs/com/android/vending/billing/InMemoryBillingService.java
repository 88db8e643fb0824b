// Stand-in for the Play Store's in-app billing service, kept in memory for tests.
// It answers unpaid: it owns nothing at start and grants no purchase on its own; only
// addOwnedPurchase or completeBuy (the test's own calls) add an owned purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InMemoryBillingService extends IInAppBillingService.Stub {

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final String INAPP = "inapp";

    private final Context context;
    /**
     * The key pair is generated fresh for each instance, so purchase signatures verify only
     * against this instance's getPublicKey(). The Play Store instead signs with the app's fixed
     * license key, the one the developer console shows.
     */
    private final KeyPair keyPair;
    private final Set<String> products = new LinkedHashSet<>();
    /** Owned purchases by purchase token, in the order they were granted. */
    private final Map<String, Owned> owned = new LinkedHashMap<>();
    private int nextRequestCode = 1;

    private static final class Owned {
        final String sku;
        final String data;
        final String signature;

        Owned(String sku, String data, String signature) {
            this.sku = sku;
            this.data = data;
            this.signature = signature;
        }
    }

    public InMemoryBillingService(Context context) {
        this.context = context;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the X.509 public key, as the developer console shows it. */
    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public synchronized void addProduct(String sku) {
        products.add(sku);
    }

    /** Test-only grant of an owned purchase. */
    public synchronized void addOwnedPurchase(String sku, String developerPayload) {
        record(sku, developerPayload, context.getPackageName());
    }

    /**
     * Stands for the user paying on the buy screen: records the purchase named by the buy
     * screen's intent and returns the result data to hand back with RESULT_OK.
     */
    public synchronized Intent completeBuy(Intent buyIntent) {
        String sku = buyIntent.getStringExtra("sku");
        String payload = buyIntent.getStringExtra("developerPayload");
        String packageName = buyIntent.getStringExtra("packageName");
        Owned purchase = record(sku, payload,
                packageName != null ? packageName : context.getPackageName());
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase.data);
        data.putExtra("INAPP_DATA_SIGNATURE", purchase.signature);
        return data;
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        // apiVersion and packageName are ignored here, and only "inapp" answers 0. The Play Store
        // also answers 0 for "subs" on devices that support subscriptions.
        return INAPP.equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
            Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (!INAPP.equals(type)) {
            answer.putInt("RESPONSE_CODE", 3);
            return answer;
        }
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", 5);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                if (products.contains(sku)) {
                    // Every listed product gets the fixed price "$0.99", its sku as title, and no
                    // other fields. The Play Store instead returns the price, title and
                    // description set for the product, with more price fields.
                    details.add(new JSONObject()
                            .put("productId", sku)
                            .put("type", INAPP)
                            .put("price", "$0.99")
                            .put("title", sku)
                            .toString());
                }
            }
        } catch (JSONException e) {
            answer.putInt("RESPONSE_CODE", 6);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        Bundle answer = new Bundle();
        int code;
        if (!INAPP.equals(type)) {
            code = 3;
        } else if (!products.contains(sku)) {
            code = 4;
        } else if (isOwned(sku)) {
            code = 7;
        } else {
            code = 0;
            Intent intent = new Intent(ACTION_PURCHASE);
            intent.putExtra("sku", sku);
            intent.putExtra("developerPayload", developerPayload);
            intent.putExtra("packageName", packageName);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, nextRequestCode++,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = new Bundle();
        if (!INAPP.equals(type)) {
            answer.putInt("RESPONSE_CODE", 3);
            return answer;
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // All owned purchases come back in one answer and continuationToken is ignored, so
        // INAPP_CONTINUATION_TOKEN is never set. The Play Store splits long purchase lists into
        // pages linked by that token.
        for (Owned purchase : owned.values()) {
            skus.add(purchase.sku);
            data.add(purchase.data);
            signatures.add(purchase.signature);
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchaseToken != null && owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private boolean isOwned(String sku) {
        for (Owned purchase : owned.values()) {
            if (purchase.sku.equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private Owned record(String sku, String developerPayload, String packageName) {
        if (sku == null) {
            throw new IllegalArgumentException("no sku");
        }
        String token = UUID.randomUUID().toString();
        String data;
        try {
            data = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Owned purchase = new Owned(sku, data, sign(data));
        owned.put(token, purchase);
        return purchase;
    }

    private String sign(String data) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keyPair.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
