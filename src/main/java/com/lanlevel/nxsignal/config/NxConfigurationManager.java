/*
 * Parses the configuration string once per load and keeps the result as the only shared
 * NxAnalyticsConfiguration. NxSignal.start calls load before anything else, and reportCustomEvent
 * drops events until isReady is true. The server override is written into the parsed JSON before
 * the analytics configuration is built, so getApiServerUrl returns the overridden URL.
 */
package com.lanlevel.nxsignal.config;

import com.lanlevel.nxsignal.logging.NxLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the configuration JSON given with the options. When the system property nxsignal.server
 * is set (a base URL ending with "/"), it replaces the api_server_url of every environment.
 */
public class NxConfigurationManager {
    private static final String TAG = "NxConfigurationManager";
    public static final String SERVER_PROPERTY = "nxsignal.server";

    private static NxConfigurationManager instance;

    private NxAnalyticsConfiguration analyticsConfiguration;

    public static synchronized NxConfigurationManager getInstance() {
        if (instance == null) {
            instance = new NxConfigurationManager();
        }
        return instance;
    }

    /**
     * A string that fails to parse is logged and leaves the previous configuration in place; on
     * the first load this means isReady stays false.
     */
    public void load(String configJson) {
        try {
            JSONObject config = new JSONObject(configJson);
            String server = System.getProperty(SERVER_PROPERTY);
            JSONObject serverUrls = config.getJSONObject("analytics_configuration").optJSONObject("api_server_url");
            JSONArray environments = serverUrls == null ? null : serverUrls.names();
            if (server != null && environments != null) {
                for (int i = 0; i < environments.length(); i++) {
                    serverUrls.put(environments.getString(i), server);
                }
            }
            // This is assigned only after the whole parse has succeeded, so readers never see a
            // partly built configuration.
            analyticsConfiguration = new NxAnalyticsConfiguration(config);
        } catch (JSONException e) {
            NxLogger.error(TAG, "[load] Configuration does not parse: %s", e.getMessage());
        }
    }

    public boolean isReady() {
        return analyticsConfiguration != null;
    }

    public NxAnalyticsConfiguration getAnalyticsConfiguration() {
        return analyticsConfiguration;
    }
}
