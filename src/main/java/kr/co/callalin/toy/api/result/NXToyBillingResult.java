/*
 * Builds the payment answer from a store transaction, with requestTag set to the BillingPayment
 * code. It copies the product, stamp id, stamp token and state as text, and fills the error fields
 * only when the transaction carries an error.
 */
package kr.co.callalin.toy.api.result;

import com.callalin.platform.store.billing.Transaction;

import kr.co.callalin.toy.api.request.NXToyRequestType;

/**
 * A payment's outcome: 0 once it is complete (the stamp consumed, the item to deliver), else the
 * store's error.
 */
public class NXToyBillingResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String productId;
        public String stampId;
        public String stampToken;
        public String state;
    }

    public NXToyBillingResult(Transaction transaction) {
        requestTag = NXToyRequestType.BillingPayment.getCode();
        result.productId = transaction.getProductId();
        result.stampId = transaction.getStampId();
        result.stampToken = transaction.getStampToken();
        // The state is stored as the String.valueOf text of the transaction's state value.
        result.state = String.valueOf(transaction.getState());
        // With no error, errorCode keeps its default 0, which NXToyResult treats as success.
        if (transaction.getError() != null) {
            errorCode = transaction.getError().getCode();
            errorText = transaction.getError().getMessage();
            errorDetail = transaction.getError().toString();
        }
    }
}
