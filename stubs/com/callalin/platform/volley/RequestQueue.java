// Stand-in for the volley fork's RequestQueue: each request runs on a background thread over
// HttpURLConnection and its answer is delivered on the main looper.
package com.callalin.platform.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike Volley, there is no start(), cancelAll() or cache: add runs at once.
 */
public class RequestQueue {

    private static final ExecutorService NETWORK = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        NETWORK.execute(() -> {
            Response<T> response;
            try {
                NetworkResponse networkResponse = perform(request);
                if (networkResponse.statusCode >= 200 && networkResponse.statusCode < 300) {
                    response = request.parseNetworkResponse(networkResponse);
                } else {
                    // Non-2xx gives a plain VolleyError, where Volley throws ServerError,
                    // ClientError or AuthFailureError.
                    response = Response.error(new VolleyError(networkResponse));
                }
            } catch (IOException | VolleyError e) {
                response = Response.error(e instanceof VolleyError ? (VolleyError) e : new VolleyError(e));
            }
            final Response<T> answer = response;
            mainHandler.post(() -> {
                if (answer.isSuccess()) {
                    request.deliverResponse(answer.result);
                } else {
                    request.deliverError(answer.error);
                }
            });
        });
        return request;
    }

    private static NetworkResponse perform(Request<?> request) throws IOException, AuthFailureError {
        // No timeout or retry is set, unlike Volley, which applies the request's retry policy.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // No Content-Type is set for the body, unlike Volley, which sends getBodyContentType.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                stream.transferTo(data);
            }
        }
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, java.util.List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                headers.put(field.getKey(), field.getValue().get(0));
            }
        }
        connection.disconnect();
        return new NetworkResponse(status, data.toByteArray(), headers);
    }
}
