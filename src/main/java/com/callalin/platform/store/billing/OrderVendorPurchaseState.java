/*
 * Runs the vendor purchase on the order's activity with the transaction's product and payload,
 * then routes the order by the callback. Success goes to the purchase state, a cancel to the
 * cancel state, and any other error to the fail state.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;

/**
 * Buys the product in the vendor store with the issued payload; a user cancel cancels the stamp.
 */
class OrderVendorPurchaseState extends OrderState {
    private static final String TAG = OrderVendorPurchaseState.class.getName();

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Attempt to vendor purchase");

        BillingVendorManager.getInstance().purchaseProduct(order.getActivity(), transaction.getProductId(),
                transaction.getPayload(), new BillingVendorManager.IABPurchaseCallback() {
                    @Override
                    public void onSuccess(VendorPurchase vendorPurchase) {
                        // The encoded purchase data is saved and the state moved to
                        // VendorPurchased before handing on, so the next step finds both on the
                        // transaction.
                        transaction.setPurchaseData(vendorPurchase.getPurchaseData());
                        transaction.setState(Transaction.State.VendorPurchased);
                        order.setOrderState(new OrderPurchaseState());
                    }

                    @Override
                    public void onFailed(Constants.ErrorCode errorCode) {
                        // The error is set in both branches, so even a user cancel leaves
                        // PurchaseCanceled (3002) on the transaction.
                        transaction.setError(Error.createError(errorCode));
                        if (errorCode == Constants.ErrorCode.PurchaseCanceled) {
                            order.setOrderState(new OrderCancelState());
                        } else {
                            order.setOrderState(new OrderFailState());
                        }
                    }
                });
    }
}
