/*
 * Posts a stamp's encoded vendor purchase data to the stamp server's purchase call after checking
 * both inputs.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request.Method;

import java.util.Map;

public class PurchaseRequest {

    private static final String TAG = PurchaseRequest.class.getName();

    /**
     * Sends the vendor purchase data of a stamp for the server to check.
     */
    public static void request(String stampId, String purchaseData, StampApiRequest.Callback callback) {
        // Either value being null or empty stops the call with ParameterInvalidError; the log line
        // shows both values so it is clear which one was missing.
        if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(purchaseData)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId + ", purchaseData:" + purchaseData);
            return;
        }

        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("stamp_id", stampId);
        // The purchase data is sent as given, with no further encoding here.
        parameters.put("purchase_data", purchaseData);

        StampApiRequest.request(Method.POST, "purchase", parameters, callback);
    }
}
