/*
 * Performs the server-side consume once the in-app billing consume has succeeded. It sends the
 * stamp id with the refresh flag false. The response supplies the stamp token and the first
 * product id, which are saved before the transaction is marked Consumed and the order moves to
 * OrderVendorPostConsumeState. A request error is stored and fails the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.ConsumeRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderConsumeState extends OrderState {
    private static final String TAG = OrderConsumeState.class.getName();

    @Override
    void process(final Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server consume");

        ConsumeRequest.request(transaction.getStampId(), false, new ConsumeCallback(order));
    }

    private class ConsumeCallback implements StampApiRequest.Callback {
        private Order order;

        public ConsumeCallback(Order order) {
            this.order = order;
        }

        @Override
        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            // optString yields an empty string for a missing key, so a missing stamp_token is
            // stored as empty; only a missing product_id array leaves productId null and trips the
            // assertion below.
            String purchaseToken = response.optString("stamp_token");
            JSONArray productIdArray = response.optJSONArray("product_id");
            String productId = null;
            // Only the first entry is kept. Example: {"stamp_token":"t","product_id":["a","b"]}
            // stores token "t" and product "a".
            if (productIdArray != null) {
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
