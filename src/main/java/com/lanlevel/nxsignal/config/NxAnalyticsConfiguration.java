/*
 * Builds the parsed view of the configuration JSON and checks each reported event against it. The
 * constructor reads the client block, the per-event parameter lists, the columns shared by all
 * events and the batch size. isValidEvent first matches each given parameter to a column and
 * checks its value with isValidValue, then checks that no required developer column is missing.
 * NxSignal.reportCustomEvent queues an event only when this check passes.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The parsed configuration: the client block, the events' parameter schema and the adapter's
 * batch size.
 */
public class NxAnalyticsConfiguration {
    private static final String TAG = "NxAnalyticsConfiguration";

    private final NxClientAnalyticsConfig clientConfig;
    private final JSONObject events;
    private final JSONArray parametersForAllEvents;
    private final int maxEventsPerBatchSend;

    /**
     * The analytics_configuration and events objects must be present, or a JSONException reaches
     * the configuration manager; the adapters and the shared parameters are optional.
     */
    NxAnalyticsConfiguration(JSONObject config) throws JSONException {
        clientConfig = new NxClientAnalyticsConfig(config.getJSONObject("analytics_configuration"));
        events = config.getJSONObject("events");
        // This may be null; findColumn treats a null array as having no columns.
        parametersForAllEvents = config.optJSONArray("parameters_for_all_events");
        JSONArray adapters = config.optJSONArray("adapters");
        // Only the first adapter's data object is read for the batch size.
        JSONObject data = adapters == null ? null : adapters.getJSONObject(0).optJSONObject("data");
        // The value is 30 when there are no adapters, when the first adapter has no data object,
        // or when that object has no max_events_per_batch_send.
        maxEventsPerBatchSend = data == null ? 30 : data.optInt("max_events_per_batch_send", 30);
    }

    public NxClientAnalyticsConfig getClientConfig() {
        return clientConfig;
    }

    /** The same block as getClientConfig; callers use both names. */
    public NxClientAnalyticsConfig getAnalyticsConfig() {
        return clientConfig;
    }

    public int getMaxEventsPerBatchSend() {
        return maxEventsPerBatchSend;
    }

    public String getApiServerUrl(String environment) {
        // The cast works because NxClientAnalyticsConfig turns the nested api_server_url object
        // into a Map, so the environment name is looked up as a key.
        return ((Map<String, String>) clientConfig.getConfigValue("api_server_url")).get(environment);
    }

    /**
     * True when the event is in the schema and every param is a developer column of the event
     * (or of all events) whose type and restrictions the value meets, and no required developer
     * column of the event is missing.
     */
    public boolean isValidEvent(String eventName, Map<String, Object> params) {
        JSONObject event = events.optJSONObject(eventName);
        JSONArray parameters = event == null ? null : event.optJSONArray("parameters");
        // An event name that is missing from the schema is rejected, and so is one whose entry has
        // no parameters array.
        if (parameters == null) {
            NxLogger.error(TAG, "[isValidEvent] Unknown event %s.", eventName);
            return false;
        }
        // Each parameter is looked up in the event's own columns first, then in the shared
        // columns, so an event column with the same name takes precedence.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            JSONObject column = findColumn(parameters, param.getKey());
            if (column == null) {
                column = findColumn(parametersForAllEvents, param.getKey());
            }
            // Only columns whose value_source includes DEVELOPER may come from the caller; any
            // other column name in params rejects the whole event.
            if (column == null || !column.optString("value_source").contains("DEVELOPER")
                    || !isValidValue(column, param.getValue())) {
                NxLogger.error(TAG, "[isValidEvent] %s: parameter %s does not fit the schema.", eventName, param.getKey());
                return false;
            }
        }
        // This loop covers only the event's own columns, so a required shared column is never
        // reported as missing.
        for (int i = 0; i < parameters.length(); i++) {
            JSONObject column = parameters.optJSONObject(i);
            if (column.optBoolean("required") && column.optString("value_source").contains("DEVELOPER")
                    && !params.containsKey(column.optString("column_name"))) {
                NxLogger.error(TAG, "[isValidEvent] %s: parameter %s is missing.", eventName, column.optString("column_name"));
                return false;
            }
        }
        return true;
    }

    private static JSONObject findColumn(JSONArray parameters, String name) {
        // The null check lets a schema without parameters_for_all_events fall through to null.
        for (int i = 0; parameters != null && i < parameters.length(); i++) {
            JSONObject column = parameters.optJSONObject(i);
            if (name.equals(column.optString("column_name"))) {
                return column;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray values, String text) {
        for (int i = 0; i < values.length(); i++) {
            if (text.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidValue(JSONObject column, Object value) {
        // A null value passes only for a column that is not required, and it skips the type and
        // restriction checks.
        if (value == null) {
            return !column.optBoolean("required");
        }
        // An integral value must be a boxed Integer, Long or Short, so a Byte or a Double is
        // rejected for INTEGER and SHORT columns.
        boolean integral = value instanceof Integer || value instanceof Long || value instanceof Short;
        // A transport type not listed here passes any non-null value through to the restriction
        // checks.
        switch (column.optString("transport_type")) {
            case "STRING":
                if (!(value instanceof String)) return false;
                break;
            case "INTEGER":
            case "SHORT":
                if (!integral) return false;
                break;
            case "FLOAT":
                if (!(value instanceof Number)) return false;
                break;
            case "BOOLEAN":
                if (!(value instanceof Boolean)) return false;
                break;
        }
        JSONObject restrictions = column.optJSONObject("restrictions");
        if (restrictions == null) {
            return true;
        }
        if (value instanceof String) {
            String text = (String) value;
            JSONArray validValues = restrictions.optJSONArray("valid_values");
            // The defaults leave a bound open when it is not given. pattern must match the whole
            // string, because String.matches is used. valid_values, when present, must hold the
            // exact text.
            if (text.length() > restrictions.optInt("length", Integer.MAX_VALUE)
                    || text.length() < restrictions.optInt("length_min", 0)
                    || (restrictions.has("pattern") && !text.matches(restrictions.optString("pattern")))
                    || (validValues != null && !contains(validValues, text))) {
                return false;
            }
        }
        JSONArray range = restrictions.optJSONArray("range");
        // For example, with range [0, 100] the value 150 fails because 150 <= 100 is false. A
        // one-entry range such as [5] checks only the lower bound.
        if (range != null && value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number >= range.optDouble(0) && (range.length() < 2 || number <= range.optDouble(1));
        }
        return true;
    }
}
