/*
 * Consumes the purchased product in the platform's in-app billing through BillingVendorManager,
 * before the server-side consume. Success moves the order to OrderConsumeState. Failure logs the
 * store error code and message, stores it on the transaction as an Error, and moves to
 * OrderFailState. The transaction is captured as final so the callback can use it after process
 * returns.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

public class OrderVendorPreConsumeState extends OrderState {
    private static final String TAG = OrderVendorPreConsumeState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor-consume in Android In-App Billing");

        BillingVendorManager.getInstance().consumeProduct(transaction.getProductId(), new BillingVendorManager.IABConsumeCallback() {
            @Override
            public void onFailed(Constants.ErrorCode error) {
                Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber()
                        + "] Vendor consume failure - errorCode:" + error.getValue() + ", errorMsg:" + error.getMessage());

                transaction.setError(Error.createError(error));
                order.setOrderState(new OrderFailState());
            }

            @Override
            public void onSuccess() {
                order.setOrderState(new OrderConsumeState());
            }
        });
    }
}
