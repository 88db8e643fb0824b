/*
 * Performs one blocking POST with HttpURLConnection and records the status and body text for the
 * handler to read afterwards.
 */
package com.lanlevel.nxsignal.networking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One POST of a JSON body and its answer; valid once the answer was read.
 */
public class NxHttpTask {
    /**
     * This limit applies separately to connecting and to reading, so a slow server can take up to
     * about 30 seconds in total.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final String taskUrl;
    private final Object companionData;
    /**
     * These fields keep their defaults of 0, null and false until postJson finishes without an
     * exception.
     */
    private int statusCode;
    private String stringBody;
    private boolean valid;

    NxHttpTask(String taskUrl, Object companionData) {
        this.taskUrl = taskUrl;
        this.companionData = companionData;
    }

    void postJson(String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(taskUrl).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and waits for the status line.
            statusCode = connection.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Statuses of 400 and above are read from the error stream, which can be null; a null
            // stream leaves the body empty rather than failing.
            try (InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.transferTo(body);
                }
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            stringBody = body.toString(StandardCharsets.UTF_8.name());
            // This is set last, so an IOException at any earlier step leaves the task invalid.
            valid = true;
        } finally {
            // The connection is disconnected on success and on failure.
            connection.disconnect();
        }
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public Object getCompanionData() {
        return companionData;
    }

    public boolean isValid() {
        return valid;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStringBody() {
        return stringBody;
    }
}
