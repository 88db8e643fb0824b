package kr.co.callalin.android.sns.nxnet.api.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.callalin.android.sns.nxnet.api.result.NXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NXNetSession;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.request.NXToyRequest;

/**
 * One call to the web-account server: the params (and the session's access token, if any) go as
 * a JSON body, the JSON answer is read into the result class and handed to the listener on the main
 * looper.
 */
public class NXNetRequest {

    /** System property holding the web-account server's base URL. */
    public static final String SERVER_PROPERTY = "nxnet.server";
    public static final int CODE_NETWORK_ERROR = 90001;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "NXNetRequest");
        thread.setDaemon(true);
        return thread;
    });
    private static final Gson GSON = new Gson();

    private final String path;
    private final Class<? extends NXNetResult> resultClass;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private NXNetRequestListener listener;

    protected NXNetRequest(NXNetSession session, String path, Class<? extends NXNetResult> resultClass) {
        this.path = path;
        this.resultClass = resultClass;
        if (NXStringUtil.isNotNull(session.getAccessToken())) {
            params.put("token", session.getAccessToken());
        }
    }

    public static String getServerURL() {
        return System.getProperty(SERVER_PROPERTY, "");
    }

    /** The SDK code of a server code: the server's codes (1-999) become 94001-94999. */
    public static int getNXNetErrorCode(int errorCode) {
        return errorCode > 0 && errorCode < 1000 ? 94000 + errorCode : errorCode;
    }

    public void setListener(NXNetRequestListener listener) {
        this.listener = listener;
    }

    public void execAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(() -> {
            final NXNetResult result = exec();
            main.post(() -> {
                if (listener != null) {
                    listener.onComplete(result);
                }
            });
        });
    }

    private NXNetResult exec() {
        try {
            String answer = NXToyRequest.post(getServerURL() + "/" + path, GSON.toJson(params));
            NXNetResult result = GSON.fromJson(answer, resultClass);
            return result != null ? result : new NXNetResult(CODE_NETWORK_ERROR, "empty answer", path);
        } catch (IOException | JsonParseException e) {
            NXLog.error("NXNet " + path + " failed: " + e);
            return new NXNetResult(CODE_NETWORK_ERROR, "network error", e.toString());
        }
    }
}
