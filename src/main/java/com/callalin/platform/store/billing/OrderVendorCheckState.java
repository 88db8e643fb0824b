/*
 * Checks with the vendor that the product can be bought, then branches on the callback. No error
 * code goes on to issuing a stamp, and any code fails the order.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

/**
 * Asks the vendor whether the product can be bought before a stamp is issued.
 */
class OrderVendorCheckState extends OrderState {
    private static final String TAG = OrderVendorCheckState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to check the product in the vendor store");

        BillingVendorManager.getInstance().checkPurchasbleProduct(transaction.getProductId(),
                new BillingVendorManager.IABPurchasableProductCallback() {
                    @Override
                    public void onResult(Constants.ErrorCode code) {
                        // A null code means the product can be bought.
                        if (code == null) {
                            order.setOrderState(new OrderIssueState());
                        } else {
                            // The error is stored before the state change so the fail state can
                            // log it.
                            transaction.setError(Error.createError(code));
                            order.setOrderState(new OrderFailState());
                        }
                    }
                });
    }
}
