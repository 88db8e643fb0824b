/*
 * Builds and posts the stamp server's cancel call; a missing stamp id is rejected locally before
 * any network use.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request.Method;

import java.util.Map;

public class CancelRequest {

    private static final String TAG = CancelRequest.class.getName();

    /**
     * Cancels an issued stamp, with the reason the order gives.
     */
    public static void request(String stampId, String reasonCode, String reasonMessage, StampApiRequest.Callback callback) {
        // The callback is called synchronously with ParameterInvalidError (1003), so callers must
        // handle an error that arrives before this method returns.
        if (Utility.isNullOrEmpty(stampId)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId);
            return;
        }

        // The reason code and message are not checked and go as given.
        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("stamp_id", stampId);
        parameters.put("reason_code", reasonCode);
        parameters.put("reason_message", reasonMessage);

        // The relative path "cancel" is passed to StampApiRequest together with the same callback.
        StampApiRequest.request(Method.POST, "cancel", parameters, callback);
    }
}
