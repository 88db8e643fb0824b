/*
 * Sends a verify call with a stamp token and product id under the api/v1 path, passing explicit
 * headers instead of StampApiRequest's defaults.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request.Method;

import java.util.Map;

public class VerifyRequest {

    private static final String TAG = VerifyRequest.class.getName();

    public static void request(String token, String sku, StampApiRequest.Callback callback) {
        // Both values must be non-empty, or a parameter error is reported and nothing is sent.
        if (Utility.isNullOrEmpty(token) || Utility.isNullOrEmpty(sku)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. productId:" + sku + ", stampToken:" + token);
            return;
        }

        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("stamp_token", token);
        parameters.put("product_id", sku);

        // Because headers are supplied, the default ticket from the store is not used; this call
        // sends the fixed literal below instead.
        Map<String, String> headers = new ArrayMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("X-Toy-Ticket", "tts.ne1.XXXXXX");


        StampApiRequest.request(Method.POST, "verify", parameters, "api/v1", headers, callback);
    }
}
