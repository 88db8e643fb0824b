/*
 * Drives one Transaction through a chain of OrderState objects. process picks the entry state from
 * the transaction's current state, so a stored order can resume where it stopped: Initialized
 * starts at the vendor check, VendorPurchased at server purchase, Consumed at token refresh, and
 * Verified at finish. Each state does its work and calls setOrderState with the next state.
 * setOrderState runs that state only after BreakPoint.checkContinue allows it. Once a completed
 * state is reached, the ProcessCallback fires once and is cleared.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import junit.framework.Assert;

class Order {
    private static final String TAG = Order.class.getName();
    /**
     * Counter shared by all orders, starting at 1111. Each new Order takes the current value and
     * increments it, so the first order logs as Billing#1111 and the next as Billing#1112.
     */
    private static Integer g_serialNumberCounter = 1111;

    private Activity activity;
    private Transaction transaction;
    private Integer loggerSerialNumber;
    private OrderState orderState;
    /**
     * Cleared after its onCompleted call, so later completed states don't notify again.
     */
    private ProcessCallback processCallback;

    Order(Transaction transaction) {
        this.transaction = transaction;
        loggerSerialNumber = generateSerialNumber();
    }

    void process(ProcessCallback callback) {
        Logger.d(TAG, "==================================");
        // junit's Assert throws AssertionFailedError if the order was built with a null
        // transaction.
        Assert.assertNotNull("Transaction shouldn't be null.", transaction);

        processCallback = callback;

        switch (transaction.getState()) {
            case Initialized:
                setOrderState(new OrderVendorCheckState());
                break;
            case VendorPurchased:
                setOrderState(new OrderPurchaseState());
                break;
            case Consumed:
                setOrderState(new OrderRefreshTokenState());
                break;
            case Verified:
                setOrderState(new OrderFinishState());
                break;
            // Any other state, such as Issued or Purchased, has no resume entry here and fails the
            // order with an invalid-state error.
            default:
                Logger.e(TAG, "In process, transaction state not matched. state:" + transaction.getState());
                transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                setOrderState(new OrderFailState());
                break;
        }
    }

    /**
     * The new state is recorded first and runs only when the breakpoint callback fires. If the
     * check supplies an error, it is stored on the transaction and OrderCompleteState runs instead
     * of the chosen state.
     */
    void setOrderState(OrderState orderState) {
        this.orderState = orderState;

        final Order outerOrder = this;
        BreakPoint.checkContinue(this.orderState.getClass().getSimpleName(),
                isCompletedOrderState(this.orderState), new BreakPoint.ActionCallback() {
                    @Override
                    public void onContinued(Error error) {
                        if (error != null) {
                            outerOrder.transaction.setError(error);
                            outerOrder.orderState = new OrderCompleteState();
                        }
                        // Completion is tested on the field after processing, since a state may
                        // already have replaced it through a nested setOrderState call.
                        processOrderState();
                        if (isCompletedOrderState(outerOrder.orderState)) {
                            if (outerOrder.processCallback != null) {
                                outerOrder.processCallback.onCompleted(outerOrder.transaction);
                                outerOrder.processCallback = null;
                            }
                        }
                    }
                });
    }

    void processOrderState() {
        if (orderState != null) {
            Logger.d(TAG, "--------------------------------");
            Logger.d(TAG, "[Billing#" + getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() + " will process.");
            Logger.d(TAG, "[" + transaction + "]");
            orderState.process(this);
        }
    }

    /**
     * Only OrderCompletePaymentState and OrderCompleteState count as completed; every other state,
     * including null and unlisted ones, returns false. The result is also passed to
     * BreakPoint.checkContinue.
     */
    boolean isCompletedOrderState(OrderState orderState) {
        if (orderState == null) {
            return false;
        }
        if (orderState instanceof OrderVendorCheckState ||
                orderState instanceof OrderIssueState ||
                orderState instanceof OrderVendorPurchaseState ||
                orderState instanceof OrderPurchaseState ||
                orderState instanceof OrderVendorPreConsumeState ||
                orderState instanceof OrderConsumeState ||
                orderState instanceof OrderVendorPostConsumeState ||
                orderState instanceof OrderRefreshTokenState) {
            return false;
        }
        else if (orderState instanceof OrderCompletePaymentState) {
            return true;
        }
        else if (orderState instanceof OrderFinishState ||
                orderState instanceof OrderCancelState ||
                orderState instanceof OrderFailState) {
            return false;
        }
        else if (orderState instanceof OrderCompleteState) {
            return true;
        }
        return false;
    }

    Transaction getTransaction() {
        return transaction;
    }

    Integer getLoggerSerialNumber() {
        return loggerSerialNumber;
    }

    private Integer generateSerialNumber() {
        return g_serialNumberCounter++;
    }

    Activity getActivity() {
        return activity;
    }

    /**
     * Not set by the constructor, so getActivity returns null until this is called.
     */
    void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called at most once per registered callback, with the transaction holding its final state or
     * error.
     */
    interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }
}
