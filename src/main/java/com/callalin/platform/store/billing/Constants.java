/*
 * Holds the store's error codes and the mapping from vendor billing helper responses to them.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.google.util.IabHelper;

public class Constants {

    /**
     * Store error codes; AlreadyConsumedReceipt and PurchaseCanceled are also the stamp server's
     * error_code values. 0 is success and no code uses it.
     */
    public enum ErrorCode {
        /**
         * Codes are grouped by range: 1001 to 1999 for general request and parse errors, 2001 to
         * 2103 for billing and vendor errors, and 3001 to 3002 for stamp server answers.
         */
        NetworkError(1001, "network error"),
        InternalParseError(1002, "response parse error"),
        ParameterInvalidError(1003, "invalid parameter"),
        UnknownError(1999, "unknown error"),
        BillingIabNotInitializedError(2001, "billing is not initialized"),
        BillingIabInProgressError(2002, "another billing operation is in progress"),
        BillingInvalidTransactionStateError(2003, "invalid transaction state"),
        BillingVendorError(2100, "vendor billing error"),
        BillingVendorAccountInvalidError(2101, "vendor account cannot purchase"),
        BillingVendorItemUnavailableError(2102, "item unavailable in the vendor store"),
        BillingVendorItemNotOwned(2103, "item not owned"),
        AlreadyConsumedReceipt(3001, "receipt already consumed"),
        PurchaseCanceled(3002, "purchase canceled");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Maps a vendor helper response; never null.
         */
        public static ErrorCode convertIABCodeToErrorCode(int iabResponse) {
            // Several helper responses can share one code. For example, the vendor's user-canceled
            // response and the helper's own user-cancelled code both give PurchaseCanceled, which
            // the purchase state turns into a cancel rather than a failure.
            switch (iabResponse) {
                case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                case IabHelper.IABHELPER_USER_CANCELLED:
                    return PurchaseCanceled;
                case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                    return BillingVendorAccountInvalidError;
                case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                    return BillingVendorItemUnavailableError;
                case IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                // A missing purchase token is treated like an item the user does not own.
                case IabHelper.IABHELPER_MISSING_TOKEN:
                    return BillingVendorItemNotOwned;
                case IabHelper.IABHELPER_BAD_RESPONSE:
                    return InternalParseError;
                case IabHelper.IABHELPER_UNKNOWN_ERROR:
                    return UnknownError;
                // Any response not listed here maps to 2100, so a success response passed in would
                // also give 2100.
                default:
                    return BillingVendorError;
            }
        }
    }
}
