/*
 * Sends one server API call through Volley and relays its outcome to a Callback. The constructor
 * does the work: it builds the URL from the store's scheme and domain plus path and API name, adds
 * default form-encoded headers with the store ticket unless the caller passed headers, and queues
 * a JsonRequest with this object as both listeners. Success bodies are forwarded unchanged, and
 * failures are turned into a StampApiError. The store must be initialized first, or the callback
 * gets an error and nothing is sent.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.JsonRequest;
import com.callalin.platform.volley.Request;
import com.callalin.platform.volley.RequestQueue;
import com.callalin.platform.volley.Response;
import com.callalin.platform.volley.VolleyError;
import com.callalin.platform.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StampApiRequest implements Response.ErrorListener, Response.Listener<JSONObject> {

    private static final String TAG = "StampApiRequest";

    /**
     * Set only once the store check passes; the listener methods rely on it.
     */
    private Callback callback;

    public interface Callback {
        void onResponse(JSONObject response);
        void onError(StampApiError error);
    }

    /**
     * Default form for SDK calls: path sdk/v1 and the default headers.
     */
    static void request(int method, String apiName, Map<String, String> params, Callback callback) {
        new StampApiRequest(method, apiName, params, "sdk/v1", null, callback);
    }

    static void request(int method, String apiName, Map<String, String> params, String path, Map<String, String> headers, Callback callback) {
        new StampApiRequest(method, apiName, params, path, headers, callback);
    }


    /**
     * With path "sdk/v1" and apiName "consume", the URL becomes
     * "<scheme>://<domain>/sdk/v1/consume".
     */
    public StampApiRequest(int method, String apiName, Map<String, String> params, String path, Map<String, String> headers, Callback callback) {
        if (!NexonStore.isInitialized()) {
            if (callback != null) {
                Constants.ErrorCode eCode = Constants.ErrorCode.BillingIabNotInitializedError;
                StampApiError error = new StampApiError(eCode.getValue(), eCode.getMessage(), eCode.getMessage());
                callback.onError(error);
            }
            return;
        }

        this.callback = callback;

        String requestURL = NexonStore.getServerScheme() + "://" + NexonStore.getServerDomain() + "/" + path + "/" + apiName;

        // Caller-supplied headers replace the defaults entirely, so they must carry their own
        // content type and ticket.
        if (headers == null) {
            headers = new ArrayMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("X-Toy-Ticket", NexonStore.getTicket());
        }

        Request<JSONObject> req = new JsonRequest(method, requestURL, headers, params, this, this);

        // Each request gets its own queue built from the application context.
        RequestQueue queue = Volley.newRequestQueue(NexonStore.getApplicationContext());
        queue.add(req);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        StampApiError apiError;
        String responseBody= null;
        try {
            // A non-200 response is expected to carry a JSON body with error_code, error and
            // error_description. No response at all, such as a timeout or no connectivity, becomes
            // a NetworkError built from the Volley error.
            if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode != 200) {
                responseBody = new String(volleyError.networkResponse.data, "utf-8");
                JSONObject errorResult = new JSONObject(responseBody);

                apiError = new StampApiError(
                        errorResult.getInt("error_code"),
                        errorResult.getString("error"),
                        errorResult.getString("error_description"));
            } else {
                apiError = new StampApiError(Constants.ErrorCode.NetworkError.getValue(), volleyError.getMessage(), volleyError.toString());
            }
        } catch (JSONException e) {

            // The body was not JSON or lacked one of the three keys; the raw body is logged and an
            // InternalParseError is reported.
            Logger.d(TAG, "server response string:" + responseBody);
            apiError = new StampApiError(Constants.ErrorCode.InternalParseError.getValue(), e.getMessage(), e.toString());
        }  catch (UnsupportedEncodingException e) {
            apiError = new StampApiError(Constants.ErrorCode.InternalParseError.getValue(), e.getMessage(), e.toString());
        }

        Logger.d(TAG, "*** [ error response ]:" + apiError.toString());
        callback.onError(apiError);
    }

    @Override
    public void onResponse(JSONObject response) {
        Logger.d(TAG, "*** [ response ]:" + response.toString());
        callback.onResponse(response);
    }
}
