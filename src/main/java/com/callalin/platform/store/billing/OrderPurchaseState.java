/*
 * Sends the store purchase data for the transaction's stamp id to the server. On success the
 * server's stamp id replaces the stored one, the transaction becomes Purchased, and the order goes
 * to OrderVendorPreConsumeState to consume in the store. On error the order fails. For an
 * already-consumed receipt or a canceled purchase, it first consumes the product in the store,
 * taking the product id from the purchase data.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.PurchaseRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

class OrderPurchaseState extends OrderState {
    private static final String TAG = OrderPurchaseState.class.getName();

    @Override
    void process(final Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to server purchase");

        PurchaseRequest.request(transaction.getStampId(), transaction.getPurchaseData(), new PurchaseCallback(order));
    }

    private class PurchaseCallback implements StampApiRequest.Callback {
        private Order order;

        public PurchaseCallback(Order order) {
            this.order = order;
        }

        @Override
        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            String stampId = null;

            stampId = response.optString("stamp_id");

            Assert.assertNotNull("stampId shouldn't be null", stampId);

            transaction.setStampId(stampId);
            transaction.setState(Transaction.State.Purchased);

            order.setOrderState(new OrderVendorPreConsumeState());
        }


        @Override
        public void onError(StampApiError error) {
            // Example: an AlreadyConsumedReceipt error triggers the store consume and then
            // OrderFailState; any other code goes straight to OrderFailState.
            int errorCode = error.getCode();
            if (errorCode == Constants.ErrorCode.AlreadyConsumedReceipt.getValue() ||
                    errorCode == Constants.ErrorCode.PurchaseCanceled.getValue()) {

                String purchaseData = order.getTransaction().getPurchaseData();
                String productId = getProductIdFromPurchaseData(purchaseData);
                // A null callback means the consume result is not observed; the order fails right
                // after, whatever the outcome.
                BillingVendorManager.getInstance().consumeProduct(productId, null);
                Logger.d(TAG, "receipt is invalid. force vendor consume completed. productId:" + productId);
            }
            Transaction transaction = order.getTransaction();

            transaction.setError(error);
            order.setOrderState(new OrderFailState());

        }

        /**
         * Decodes the purchase data with Utility.base64DecodeStr and reads product_id from the
         * JSON. A parse error is printed and yields null, so consumeProduct is then called with a
         * null product id.
         */
        private String getProductIdFromPurchaseData(String purchaseData) {
            String decodedPurchaseData = Utility.base64DecodeStr(purchaseData);

            String productId = null;
            try {
                JSONObject purchaseDataObject = new JSONObject(decodedPurchaseData);
                productId = purchaseDataObject.optString("product_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return productId;
        }

    }
}
