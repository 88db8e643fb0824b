/*
 * Sends a consume call for one stamp to the server API, reporting a parameter error through the
 * callback without sending anything when the stamp id is null or empty.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request.Method;

import java.util.Map;

public class ConsumeRequest {

    private static final String TAG = ConsumeRequest.class.getName();

    public static void request(String stampId, boolean isRestored, StampApiRequest.Callback callback) {
        if (Utility.isNullOrEmpty(stampId)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId);
            return;
        }

        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("stamp_id", stampId);
        // isRestored picks consume_type "restore", otherwise "normal"; the call uses
        // StampApiRequest's default sdk/v1 path and default headers.
        if (isRestored) {
            parameters.put("consume_type", "restore");
        } else {
            parameters.put("consume_type", "normal");
        }

        StampApiRequest.request(Method.POST, "consume", parameters, callback);
    }
}
