/*
 * Parameters are collected with addParam, and execAsync then runs the call on a shared pool of
 * daemon threads. The session's npsn and npToken are added, the map is POSTed as JSON to the
 * server URL plus the type's path, and Gson parses the answer into the type's result class.
 * Network and parse failures become results of that same class, with codes 90001 and 90002,
 * instead of exceptions. Every result leaving exec carries the type's code as requestTag.
 */
package kr.co.callalin.toy.api.request;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * One call to the account server: the params and the session go as a JSON body, the JSON answer
 * is read into the type's result class and handed to the listener on a worker thread. A login
 * answer also signs the session in.
 */
public class NXToyRequest {

    public static final int CODE_NETWORK_ERROR = 90001;
    public static final int CODE_PARSE_ERROR = 90002;

    /**
     * The threads are daemons, so a pending request does not keep the process alive; idle threads
     * are reused.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "NXToyRequest");
        thread.setDaemon(true);
        return thread;
    });
    private static final Gson GSON = new Gson();

    private final NXToyRequestType type;
    private final NXToySession session;
    private final Map<String, Object> params = new HashMap<>();
    private NXToyRequestListener listener;

    public NXToyRequest(NXToyRequestType type, NXToySession session) {
        this.type = type;
        this.session = session;
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    public void setListener(NXToyRequestListener listener) {
        this.listener = listener;
    }

    public void execAsync() {
        WORKERS.execute(() -> {
            NXToyResult result = exec();
            // With no listener, the request still runs, including any session sign-in, and the
            // result is dropped.
            if (listener != null) {
                listener.onComplete(result);
            }
        });
    }

    private NXToyResult exec() {
        // The session's values overwrite any npsn or npToken parameters added earlier; a null
        // session sends the parameters alone.
        if (session != null) {
            params.put("npsn", session.getNpsn());
            params.put("npToken", session.getNptoken());
        }
        NXToyResult result;
        try {
            String answer = post(NXToyRequestType.getServerURL() + "/" + type.getPath(), GSON.toJson(params));
            result = GSON.fromJson(answer, type.getResultClass());
            // Gson returns null for an empty body, which here becomes a parse-error result instead
            // of a null.
            if (result == null) {
                result = failure(CODE_PARSE_ERROR, "empty answer", type.getPath());
            }
        } catch (IOException e) {
            NXLog.error(type + " failed: " + e);
            result = failure(CODE_NETWORK_ERROR, "network error", e.toString());
        } catch (JsonParseException e) {
            result = failure(CODE_PARSE_ERROR, "answer does not parse", e.toString());
        }
        result.requestTag = type.getCode();
        // Only a success whose result class is a login result signs the session in, for example
        // LoginWithEmail or EmailAccountSignUp with errorCode 0.
        if (result.errorCode == 0 && result instanceof NXToyLoginResult && session != null) {
            session.setLogin(((NXToyLoginResult) result).result);
        }
        return result;
    }

    /** A failure in the type's own result class, as listeners cast the answer before reading its code. */
    private NXToyResult failure(int errorCode, String errorText, String errorDetail) {
        // Serializing the base result and parsing it as the subclass gives an instance of that
        // subclass. Its error fields are filled, and its own fields stay unset.
        return GSON.fromJson(GSON.toJson(new NXToyResult(errorCode, errorText, errorDetail)), type.getResultClass());
    }

    /** POSTs a JSON body and returns the answer's text, whatever its status. */
    public static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Statuses of 400 and above are read from the error stream, so an error body still
            // reaches the JSON parser. A missing stream yields an empty string.
            int status = connection.getResponseCode();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.transferTo(data);
                }
            }
            return data.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
