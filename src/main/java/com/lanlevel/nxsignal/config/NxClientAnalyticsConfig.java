/*
 * Copies the analytics_configuration JSON object into a HashMap, so callers read values through
 * getConfigValue without touching JSON.
 */
package com.lanlevel.nxsignal.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The "analytics_configuration" block as key/value pairs; a nested object comes back as a Map.
 */
public class NxClientAnalyticsConfig {
    private final Map<String, Object> values;

    NxClientAnalyticsConfig(JSONObject block) throws JSONException {
        values = toMap(block);
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Nested objects become maps recursively, while arrays stay JSONArray and scalars stay
            // as org.json returned them.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }

    /**
     * Returns null for a key the block does not contain.
     */
    public Object getConfigValue(String key) {
        return values.get(key);
    }
}
