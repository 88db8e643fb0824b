/*
 * Opens a purchase on the server before any store purchase happens. If the store module isn't
 * initialized, it fails at once with a not-initialized error. Otherwise it sends the user id,
 * product id, client id and meta string. The response's stamp id and payload are saved, the
 * transaction becomes Issued, and the order moves on to OrderVendorPurchaseState. API errors are
 * stored and fail the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.api.IssueRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import junit.framework.Assert;

import org.json.JSONObject;

class OrderIssueState extends OrderState {
    private static final String TAG = OrderIssueState.class.getName();

    @Override
    void process(final Order order) {
        Transaction transaction = order.getTransaction();
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to issue request");

        // Checked before NexonStore.getClientId() is read, so no issue request is sent while the
        // store is uninitialized.
        if (!NexonStore.isInitialized()) {
            Error error = Error.createError(Constants.ErrorCode.BillingIabNotInitializedError);
            transaction.setError(error);
            order.setOrderState(new OrderFailState());
        } else {
            IssueRequest.request(transaction.getUserId(), transaction.getProductId(), NexonStore.getClientId(), transaction.getMetaString(), new IssueCallback(order));
        }
    }

    private class IssueCallback implements StampApiRequest.Callback {
        private Order order;

        public IssueCallback(Order order) {
            this.order = order;
        }

        @Override
        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            String stampId = null;
            String payload = null;

            // Missing keys come back from optString as empty strings, not null, and are stored as
            // such.
            stampId = response.optString("stamp_id");
            payload = response.optString("payload");

            Assert.assertNotNull(stampId);
            Assert.assertNotNull(payload);

            transaction.setPayload(payload);
            transaction.setStampId(stampId);
            transaction.setState(Transaction.State.Issued);

            order.setOrderState(new OrderVendorPurchaseState());
        }

        @Override
        public void onError(StampApiError error) {
            Transaction transaction = order.getTransaction();

            transaction.setError(error);
            order.setOrderState(new OrderFailState());
        }
    }

}
