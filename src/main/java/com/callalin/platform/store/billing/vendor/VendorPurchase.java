package com.callalin.platform.store.billing.vendor;

import android.util.Base64;

import com.callalin.platform.store.billing.vendor.google.util.Purchase;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vendor purchase with the purchase data that the stamp server checks.
 */
public class VendorPurchase extends Purchase {

    private final String purchaseData;

    public VendorPurchase(Purchase purchase) throws JSONException {
        // Built from the helper's purchase with the same type, JSON and signature, so the
        // inherited getters return the same values.
        super(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
        JSONObject data = new JSONObject();
        data.put("product_id", getSku());
        data.put("original_json", getOriginalJson());
        data.put("signature", getSignature());
        // NO_WRAP keeps the base64 on one line, so it travels as a single form value.
        purchaseData = Base64.encodeToString(data.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Base64 of a JSON object with product_id, original_json and signature.
     */
    public String getPurchaseData() {
        return purchaseData;
    }
}
