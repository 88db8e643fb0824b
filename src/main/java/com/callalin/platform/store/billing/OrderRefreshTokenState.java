/*
 * Requests the consume again for a transaction already in the Consumed state; Order.process enters
 * here to resume such orders. It calls the consume API with the refresh flag true. Like
 * OrderConsumeState, it stores the returned stamp token and first product id, marks the
 * transaction Consumed, and moves to OrderVendorPostConsumeState. Errors fail the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.ConsumeRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRefreshTokenState extends OrderState {
    private static final String TAG = OrderRefreshTokenState.class.getName();

    @Override
    void process(final Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to refresh token");

        // The true flag is the only difference from OrderConsumeState's request; the response
        // handling below matches it.
        ConsumeRequest.request(transaction.getStampId(), true, new ConsumeCallback(order));
    }

    private class ConsumeCallback implements StampApiRequest.Callback {
        private Order order;

        public ConsumeCallback(Order order) {
            this.order = order;
        }

        @Override
        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            String purchaseToken = response.optString("stamp_token");
            JSONArray productIdArray = response.optJSONArray("product_id");
            String productId = null;
            if (productIdArray != null) {
                // Only the first product id is kept. An empty array yields an empty string from
                // optString, while a missing array leaves null and fails the assertion.
                productId = productIdArray.optString(0);
            }

            Assert.assertNotNull("purchaseToken shouldn't be null", purchaseToken);
            Assert.assertNotNull("productId shouldn't be null", productId);

            transaction.setStampToken(purchaseToken);
            transaction.setProductId(productId);
            transaction.setState(Transaction.State.Consumed);

            order.setOrderState(new OrderVendorPostConsumeState());
        }

        @Override
        public void onError(StampApiError error) {
            Transaction transaction = order.getTransaction();

            transaction.setError(error);
            order.setOrderState(new OrderFailState());
        }
    }
}
