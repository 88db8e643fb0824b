/*
 * Posts the store enter call with the client id, rejecting an empty id locally.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request.Method;

import java.util.Map;

public class EnterRequest {

    private static final String TAG = EnterRequest.class.getName();

    /**
     * Enters the store as the client; the answer holds the vendor public key (public_key_data).
     */
    public static void request(String clientId, StampApiRequest.Callback callback) {
        // A null or empty id fails at once with 1003 through onError, and nothing is sent.
        if (Utility.isNullOrEmpty(clientId)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. clientId:" + clientId);
            return;
        }

        Map<String, String> parameters = new ArrayMap<>();
        // The client id is the only parameter.
        parameters.put("client_id", clientId);

        // Uses the same POST helper as the other stamp calls, with the path "enter".
        StampApiRequest.request(Method.POST, "enter", parameters, callback);
    }
}
