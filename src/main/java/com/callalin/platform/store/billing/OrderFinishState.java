/*
 * Entered from Order.process for a Verified transaction, it sends the transaction's stamp token to
 * the finish API. Success marks the transaction Finished and moves the order to
 * OrderCompleteState, which fires the order's completion callback. An error is stored and the
 * order moves to OrderFailState.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.api.FinishRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;

import org.json.JSONObject;

class OrderFinishState extends OrderState {
    private static final String TAG = OrderFinishState.class.getName();

    @Override
    void process(final Order order) {
        Transaction transaction = order.getTransaction();
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "]");

        // Sends the stamp token, the value the consume and refresh states set, rather than the
        // stamp id.
        FinishRequest.request(transaction.getStampToken(), new FinishCallback(order));
    }

    private class FinishCallback implements StampApiRequest.Callback {
        private Order order;

        public FinishCallback(Order order) {
            this.order = order;
        }

        @Override
        public void onResponse(JSONObject response) {
            Transaction transaction = order.getTransaction();

            transaction.setState(Transaction.State.Finished);
            order.setOrderState(new OrderCompleteState());
        }

        @Override
        public void onError(StampApiError error) {
            Transaction transaction = order.getTransaction();

            transaction.setError(error);
            order.setOrderState(new OrderFailState());
        }
    }

}
