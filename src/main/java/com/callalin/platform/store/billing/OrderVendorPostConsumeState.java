/*
 * Moves straight to OrderCompletePaymentState, which Order counts as completed, so unless the
 * breakpoint check supplies an error, the completion callback fires next.
 */
package com.callalin.platform.store.billing;

public class OrderVendorPostConsumeState extends OrderState {
    private static final String TAG = OrderVendorPostConsumeState.class.getName();

    @Override
    void process(final Order order) {
        Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "]");

        order.setOrderState(new OrderCompletePaymentState());
    }
}
