package com.callalin.platform.store.billing;

/**
 * The order ends here, finished, canceled or failed.
 */
class OrderCompleteState extends OrderState {
    private static final String TAG = OrderCompleteState.class.getName();

    @Override
    void process(Order order) {
        // This state only logs and moves the order no further.
        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Completed");
    }
}
