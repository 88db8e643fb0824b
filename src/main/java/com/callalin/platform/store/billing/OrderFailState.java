/*
 * Final step of a failed order: it logs the error stored earlier on the transaction and hands over
 * to the complete state.
 */
package com.callalin.platform.store.billing;

/**
 * Logs the transaction's error and completes the order.
 */
class OrderFailState extends OrderState {
    private static final String TAG = OrderFailState.class.getName();

    @Override
    void process(Order order) {
        Logger.e(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Failed - " + order.getTransaction().getError());
        order.setOrderState(new OrderCompleteState());
    }
}
