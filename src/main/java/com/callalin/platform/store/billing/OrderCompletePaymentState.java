package com.callalin.platform.store.billing;

/**
 * Payment is done and the item is to be delivered; the order ends here.
 */
class OrderCompletePaymentState extends OrderState {
    private static final String TAG = OrderCompletePaymentState.class.getName();

    @Override
    void process(Order order) {
        // No next state is set, so the order stops here after logging.
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Payment completed");
    }
}
