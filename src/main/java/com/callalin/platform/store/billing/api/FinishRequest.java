/*
 * Sends a finish call for a stamp token to the server API, reporting a parameter error through the
 * callback, without any network call, when the token is null or empty.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request.Method;

import java.util.Map;

public class FinishRequest {

    private static final String TAG = FinishRequest.class.getName();

    public static void request(String stampToken, StampApiRequest.Callback callback) {
        if (Utility.isNullOrEmpty(stampToken)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. stampToken:" + stampToken);
            return;
        }

        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("stamp_token", stampToken);
        // finish_type is always "normal" here.
        parameters.put("finish_type", "normal");

        StampApiRequest.request(Method.POST, "finish", parameters, callback);
    }
}
