package com.lanlevel.nxsignal;

import android.app.Activity;

import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The analytics entry: start reads the options' config and loads the generated values, whose
 * resume fetches the signature; reported events wait in NxActivityManager until it is ready.
 */
public class NxSignal {
    private static final String TAG = "NxSignal";

    /**
     * The options are stored before the load so that NxLogger, which reads them from the helper,
     * can print a configuration parse error.
     */
    public static void start(Activity activity, String apiKey, NxSignalOptions options) {
        NxAndroidHelper helper = NxAndroidHelper.getInstance();
        helper.setMainActivity(activity);
        helper.setApiKey(apiKey);
        helper.setOptions(options);
        // The configuration is ready before the generated values exist, so the resume that ends
        // their load chain goes on to the signature request.
        NxConfigurationManager.getInstance().load(options.getConfig());
        NxSDKGeneratedValues.getInstance();
        if (options.getAutoTrackLaunchEvents()) {
            // The launch event goes through the same checks as any other, so it is dropped when
            // the configuration did not parse or when the schema has no launch_f event with a
            // developer launch_type column.
            reportCustomEvent("launch_f", Collections.<String, Object>singletonMap("launch_type", "app_open"), null);
        }
    }

    /**
     * Queues the event when its params fit the schema's event parameters; the common fields are
     * added here (time, offset, type) and when the batch is sent (generated values, session).
     * The third argument is not used here; callers pass null.
     */
    public static void reportCustomEvent(String eventName, Map<String, Object> params, Object unused) {
        NxConfigurationManager configMgr = NxConfigurationManager.getInstance();
        // Not ready when start was never called or when its configuration failed to parse.
        if (!configMgr.isReady()) {
            NxLogger.error(TAG, "[reportCustomEvent] NxSignal is not started, %s dropped.", eventName);
            return;
        }
        if (!configMgr.getAnalyticsConfiguration().isValidEvent(eventName, params)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The copy leaves the caller's map untouched; the common fields below overwrite any param
        // of the same name.
        Map<String, Object> event = new HashMap<String, Object>(params);
        event.put("event_type", eventName);
        // Seconds with a millisecond fraction, e.g. 1234 ms gives 1.234.
        event.put("app_ts", now / 1000.0);
        // The offset at this instant, so daylight saving counts; UTC+9 gives 32400000 / 60000 =
        // 540, and integer division drops any part minute.
        event.put("utc_offset_minutes", TimeZone.getDefault().getOffset(now) / 60000);
        NxActivityManager.getInstance().queueEvent(event);
    }
}
