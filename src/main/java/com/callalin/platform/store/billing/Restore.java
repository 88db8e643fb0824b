/*
 * Restores purchases in two phases, starting on the main thread. First it queries the billing
 * vendor's inventory, reads a stamp id from each purchase's developer payload and runs each
 * purchase through an Order, one at a time. Then it asks the server for restorable stamps, turns
 * each consumed-status entry into a transaction, runs those through Order in the same way and
 * hands them to the caller. resolve drives both phases by popping from a shared LinkedList, so it
 * empties whatever list it is given.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;

import com.callalin.platform.store.billing.api.RestoreRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Restore {

    private static final String TAG = Restore.class.getName();

    /**
     * Default for optInt, so a missing or non-numeric tx_status returns this value and the entry
     * is skipped; an entry whose tx_status really equals it is skipped too.
     */
    private static final int EMPTY_INT = -18937;
    /**
     * Fired once resolve has drained its list.
     */
    private interface ResolveCallback {
        void onResolved();
    }

    private interface RestorePaymentCallback {
        void onRestored();
    }

    /**
     * Receives the transactions restored from the server; the shown paths always pass a list,
     * which is empty on error or when nothing was restored.
     */
    interface RestoreCallback {
        void onRestored(List<Transaction> restoreTransactions);
    }

    /**
     * Returns at once; the vendor phase must finish before restoreDelivery runs, so server restore
     * always follows local processing.
     */
    static void restore(final String userId, final RestoreCallback callback) {
        // 메인 스레드에서 처리
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "==================================================");
                Logger.d(TAG, "*** Start to Restore ***");

                restorePayment(new RestorePaymentCallback() {   // 마켓 정보 복원
                    @Override
                    public void onRestored() {
                        restoreDelivery(userId, callback);  // 서버에 복원 요청, 결과는 항상 callback의 onRestored로 전달됨.
                    }
                });
            }
        });
    }

    /**
     * Invokes the callback whether or not anything was found, so the server phase is never blocked
     * by an empty inventory.
     */
    private static void restorePayment(final RestorePaymentCallback callback) {
        BillingVendorManager.getInstance().queryInventory(new BillingVendorManager.IABQueryInventoryCallback() {
            @Override
            public void onResult(List<VendorPurchase> vendorPurchaseList) {
                Logger.d(TAG, "In restorePayment, Restore purchases size:" + vendorPurchaseList.size());

                // An empty inventory skips resolve entirely.
                if (vendorPurchaseList.size() == 0) {
                    callback.onRestored();
                    return;
                }

                LinkedList<Transaction> transactions = new LinkedList<>();
                for (int i=0; i < vendorPurchaseList.size(); i++) {
                    VendorPurchase item = vendorPurchaseList.get(i);

                    String payload = item.getDeveloperPayload();
                    String stampId = getStampIdFromPayload(payload);
                    // A purchase whose payload is null, not Base64 JSON, or lacks stamp_id is
                    // dropped from this restore run.
                    if (Utility.isNullOrEmpty(stampId)) {
                        Logger.e(TAG, "In restorePayment, stampId is null in payload. skipped restore.");
                        continue;
                    }

                    // Carries the sku, the payload's stamp id and the raw purchase data in the
                    // VendorPurchased state; the other fields are null.
                    Transaction transaction = new Transaction(Transaction.State.VendorPurchased, item.getSku(), stampId, null, null, null, item.getPurchaseData(), null);
                    transactions.add(transaction);
                }

                resolve(transactions, new ResolveCallback() {
                    @Override
                    public void onResolved() {
                        callback.onRestored();
                    }
                });
            }
        });
    }

    /**
     * Processes orders strictly one after another in list order, recursing only from the
     * completion callback. For example, with [A, B] it pops A, processes it, then on completion
     * pops B, and on B's completion finds the list empty and calls onResolved. A null or empty
     * list resolves immediately.
     */
    private static void resolve(final LinkedList<Transaction> transactions, final ResolveCallback resolveCallback) {
        if (transactions != null && !transactions.isEmpty()) {
            final Transaction transaction = transactions.pop();

            Order order = new Order(transaction);
            order.process(new Order.ProcessCallback() {
                @Override
                public void onCompleted(Transaction transaction) {
                    Logger.d(TAG, "*** Restored - " + transaction);

                    resolve(transactions, resolveCallback);
                }
            });
        } else {
            resolveCallback.onResolved();
        }
    }

    private static void restoreDelivery(String userId, final RestoreCallback callback) {
        RestoreRequest.request(userId, new StampRestoreCallback(callback));
    }

    /**
     * Adapts the server API callback to RestoreCallback, so every response or error ends in
     * onRestored.
     */
    private static class StampRestoreCallback implements StampApiRequest.Callback {
        private RestoreCallback callback;

        public StampRestoreCallback(RestoreCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onResponse(JSONObject serverResponse) {
            final LinkedList<Transaction> transactions = makeTransactions(serverResponse);
            if (transactions == null || transactions.size() == 0) {
                callback.onRestored(new LinkedList<Transaction>());
                return;
            }

            // resolve pops from the list it receives, so it is given a shallow copy and the
            // original list is still whole when reported to the caller.
            @SuppressWarnings("unchecked")
            LinkedList<Transaction> cloneTransactions = (LinkedList<Transaction>)transactions.clone();
            resolve(cloneTransactions, new ResolveCallback() {
                @Override
                public void onResolved() {
                    Logger.d(TAG, "==================================================");
                    callback.onRestored(transactions);
                }
            });
        }

        @Override
        public void onError(StampApiError error) {
            // Errors are reported as an empty result, the same as having nothing to restore.
            callback.onRestored(new LinkedList<Transaction>());
        }

        private LinkedList<Transaction> makeTransactions(JSONObject serverResponse) {
            LinkedList<Transaction> transactions = new LinkedList<>();
            // A missing or empty restore_stamps array yields an empty list.
            JSONArray infos = serverResponse.optJSONArray("restore_stamps");

            if (infos == null || infos.length() == 0) {
                return transactions;
            }

            for (int i = 0 ; i < infos.length() ; i++) {
                JSONObject info = infos.optJSONObject(i);
                if (info == null)
                    continue;

                // Only entries with tx_status 30 become transactions; every other status is
                // dropped. For example, [{tx_status:30, stamp_id:"a"}, {tx_status:10}] yields one
                // transaction.
                final int stateConsumed = 30;
                int txStatus = info.optInt("tx_status", EMPTY_INT);
                if (txStatus == EMPTY_INT)
                    continue;

                Transaction transaction = null;
                switch (txStatus) {
                    case stateConsumed:
                        transaction = makeConsumedStateTransaction(info);
                        break;
                    default:
                        break;
                }
                if (transaction == null)
                    continue;

                transactions.add(transaction);
            }

            return transactions;
        }

        /**
         * Returns null for a missing or empty stamp_id, which makeTransactions then skips.
         */
        private Transaction makeConsumedStateTransaction(JSONObject restoreItem) {
            Transaction transaction = null;

            String stampId = restoreItem.optString("stamp_id");
            if (Utility.isNullOrEmpty(stampId)) {
                Logger.e(TAG, "In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreItem);
                return transaction;
            }

            transaction = new Transaction(Transaction.State.Consumed, null, stampId, null, null, null, null, null);
            return transaction;
        }
    }

    /**
     * The payload is expected to be Base64 text of a JSON object with a stamp_id key; a null
     * payload, or any failure to decode, parse or find the key, yields null.
     */
    private static String getStampIdFromPayload(String payload) {
        String stampId = null;
        if (payload != null) {
            try {
                String payloadJsonStr = Utility.base64DecodeStr(payload);
                JSONObject payloadJson = new JSONObject(payloadJsonStr);
                stampId = payloadJson.getString("stamp_id");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "In getStampIdFromPayload, exception:" + e.toString());
            }
        }

        return stampId;
    }
}
