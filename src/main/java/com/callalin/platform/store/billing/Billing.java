package com.callalin.platform.store.billing;

import android.app.Activity;

import java.util.List;

/**
 * Public way into the package's orders and restore.
 */
public class Billing {

    public interface Callback {
        void onCompleted(Transaction transaction);
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    /**
     * Runs the transaction from its state on; the activity hosts the vendor purchase and may be
     * null for a transaction that is past it.
     */
    public static void process(Activity activity, Transaction transaction, final Callback callback) {
        // Each call makes a new Order over the given transaction, so processing starts from the
        // transaction's own state.
        Order order = new Order(transaction);
        order.setActivity(activity);
        order.process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                // callback must not be null, since it is called without a check when the order
                // completes.
                callback.onCompleted(transaction);
            }
        });
    }

    public static void restore(String userId, final RestoreCallback callback) {
        Restore.restore(userId, new Restore.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> restoreTransactions) {
                // The restored list is handed on as the restore step gives it.
                callback.onRestored(restoreTransactions);
            }
        });
    }
}
