// Stand-in for the vendor billing helper's SkuDetails: one product as the store describes it.
package com.callalin.platform.store.billing.vendor.google.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String itemType;
    private final String json;
    private final String sku;

    public SkuDetails(String itemType, String json) throws JSONException {
        if (json == null) {
            throw new JSONException("no sku details");
        }
        this.itemType = itemType;
        this.json = json;
        // Only productId is parsed; the sample helper also parses price and title.
        this.sku = new JSONObject(json).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails(" + itemType + "): " + json;
    }
}
