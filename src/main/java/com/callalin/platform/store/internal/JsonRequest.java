/*
 * A Request subclass whose body comes from getParams and whose answer is decoded as UTF-8 text and
 * parsed into one JSON object. Successful parses go to the listener through deliverResponse. Parse
 * failures become a ParseError for the error listener passed to the base class.
 */
package com.callalin.platform.store.internal;

import com.callalin.platform.volley.NetworkResponse;
import com.callalin.platform.volley.ParseError;
import com.callalin.platform.volley.Request;
import com.callalin.platform.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the params as a form body with the given headers and parses the answer as a JSON object.
 */
public class JsonRequest extends Request<JSONObject> {

    /**
     * Sent unchanged as the request headers.
     */
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public JsonRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Null values are left out, since a form body cannot carry them.
     */
    @Override
    protected Map<String, String> getParams() {
        // A new map is built on each call, so the caller's map is never changed. For example,
        // {a=1, b=null} sends only a=1, and a null map sends an empty body.
        Map<String, String> sent = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    sent.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return sent;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is read as UTF-8 whatever charset the response headers name.
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            // Text that is not a JSON object, including an empty body, becomes a ParseError rather
            // than an exception.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
