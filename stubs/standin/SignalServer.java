// Stand-in for the analytics collector: issues a signature per API key and device id, and receives and keeps the events in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /api/create_sig {api_key, nexon_device_id} answers {"sig"}, the same for the same pair.
 * POST /api/events {"events": [...]} takes a batch whose events each carry an event_type and a
 * signature issued for their nexon_device_id, and answers {"received": n}; else 403 or 400.
 */
public class SignalServer extends LocalServer {

    private final Map<String, String> signatures = new HashMap<>();
    private final Map<String, String> deviceBySignature = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    public SignalServer() throws IOException {
    }

    /** The base URL that the nxsignal.server setting takes. */
    public String getBaseUrl() {
        return "http://" + getAddress() + "/";
    }

    /** The signature issued for the key and device, or null. */
    public synchronized String getSignature(String apiKey, String deviceId) {
        return signatures.get(apiKey + "\n" + deviceId);
    }

    /** The events received so far of that type, in order. */
    public synchronized List<JSONObject> getEvents(String eventType) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events) {
            if (eventType.equals(event.optString("event_type"))) {
                found.add(event);
            }
        }
        return found;
    }

    @Override
    protected JSONObject answer(String path, Map<String, String> params, HttpExchange exchange)
            throws Failure, JSONException {
        switch (path) {
            case "/api/create_sig": {
                String pair = require(params, "api_key") + "\n" + require(params, "nexon_device_id");
                String sig = signatures.get(pair);
                if (sig == null) {
                    sig = UUID.randomUUID().toString().replace("-", "");
                    signatures.put(pair, sig);
                    deviceBySignature.put(sig, params.get("nexon_device_id"));
                }
                return new JSONObject().put("sig", sig);
            }
            case "/api/events": {
                JSONArray batch = new JSONArray(require(params, "events"));
                for (int i = 0; i < batch.length(); i++) {
                    JSONObject event = batch.getJSONObject(i);
                    if (event.optString("event_type").isEmpty()) {
                        throw failure(400, "event_type is missing");
                    }
                    String device = deviceBySignature.get(event.optString("signature"));
                    if (device == null || !device.equals(event.optString("nexon_device_id"))) {
                        throw failure(403, "signature is not valid for the device");
                    }
                }
                for (int i = 0; i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i));
                }
                return new JSONObject().put("received", batch.length());
            }
            default:
                throw failure(404, path);
        }
    }

    private static String require(Map<String, String> params, String name) throws Failure, JSONException {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw failure(400, name + " is missing");
        }
        return value;
    }

    private static Failure failure(int status, String error) throws JSONException {
        return new Failure(status, new JSONObject().put("error", error));
    }
}
