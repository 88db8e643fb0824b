/*
 * Sends an issue call that creates a stamp for a user's product purchase, using StampApiRequest's
 * default path and headers.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request.Method;

import java.util.Map;

public class IssueRequest {

    private static final String TAG = IssueRequest.class.getName();

    public static void request(String userId, String productId, String clientId, String gameMeta, StampApiRequest.Callback callback) {
        // Only userId and productId are checked; clientId and gameMeta are put in the parameters
        // as given, even when null.
        if (Utility.isNullOrEmpty(userId) || Utility.isNullOrEmpty(productId)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. userId:" + userId + "productId:" + productId);
            return;
        }

        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("user_id", userId);
        // market_type and user_type are fixed literals, not taken from the caller.
        parameters.put("market_type", "gps");
        parameters.put("product_id", productId);
        parameters.put("client_id", clientId);
        parameters.put("user_type", "toy");

        parameters.put("game_meta", gameMeta);

        StampApiRequest.request(Method.POST, "issue", parameters, callback);
    }
}
