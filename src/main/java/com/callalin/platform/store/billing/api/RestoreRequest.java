/*
 * Posts the restore call for one user id after rejecting a null or empty id locally.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request.Method;

import java.util.Map;

public class RestoreRequest {

    private static final String TAG = RestoreRequest.class.getName();

    /**
     * Asks for the user's stamps that are still to be restored (restore_stamps).
     */
    public static void request(String userId, StampApiRequest.Callback callback) {
        // A user id is required; without it the callback gets 1003 at once, before any request is
        // made.
        if (Utility.isNullOrEmpty(userId)) {
            Constants.ErrorCode eCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. userId:" + userId);
            return;
        }

        Map<String, String> parameters = new ArrayMap<>();
        parameters.put("user_id", userId);

        // The answer reaches the callback unparsed here; reading restore_stamps is left to the
        // callback.
        StampApiRequest.request(Method.POST, "restore", parameters, callback);
    }
}
