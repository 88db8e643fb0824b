// Stand-in for the vendor billing helper's Inventory: owned purchases and product details.
package com.callalin.platform.store.billing.vendor.google.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    /**
     * Plain lists with no lookup by sku, unlike the vendor class.
     */
    private final List<SkuDetails> skuDetails = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<>(skuDetails);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.add(details);
    }

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }
}
