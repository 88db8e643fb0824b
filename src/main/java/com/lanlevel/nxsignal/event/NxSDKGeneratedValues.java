/*
 * Collects and persists the values this SDK generates for identifying a device: a stored random
 * device UUID, the advertising ID (or a fallback), a signature fetched from the server, and static
 * app and device metadata. It also persists the last-event-sent timestamp and the session ID.
 * Startup is a chain of storage loads: the timestamp file, then the session file, then the
 * generated-values JSON, and then onResume. onResume queues one update at a time on a serial
 * queue. The update builds newGeneratedValues and may POST a signature request. The HTTP callbacks
 * either retry or finish, and a successful finish persists storageJson, swaps in
 * currentGeneratedValues, marks the instance ready and notifies the activity manager.
 */
package com.lanlevel.nxsignal.event;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxClientAnalyticsConfig;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.networking.NxHttpTask;
import com.lanlevel.nxsignal.networking.NxHttpTaskHandler;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.storage.NxStorageLoadTask;
import com.lanlevel.nxsignal.storage.NxStorageLoadTaskHandler;
import com.lanlevel.nxsignal.storage.NxStorageSaveTask;
import com.lanlevel.nxsignal.storage.NxStorageSaveTaskHandler;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance acts as its own storage-load, storage-save and HTTP handler. Each callback tells
 * its task apart by the task's local file path or request URL, compared case-insensitively.
 */
public class NxSDKGeneratedValues implements
        NxStorageLoadTaskHandler, NxStorageSaveTaskHandler, NxHttpTaskHandler {
    private static final String TAG = "NxSDKGeneratedValues";
    private static final String NX_SDK_GENERATED_VALUES_STORAGE_FILE = "NxSDKGeneratedValuesStorageFile";
    private static final String NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE = "NxLastEventSentTimestampStorageFile";
    private static final String NX_SESSION_ID_STORAGE_FILE = "NxSessionIdStorageFile";
    private static final String JSON_KEY_LAST_EVENT_SENT_TIMESTAMP = "last_event_sent_timestamp";

    /**
     * Created lazily by getInstance. Creating it starts the storage load chain.
     */
    private static NxSDKGeneratedValues sharedInstance = null;

    /**
     * Set to true only in asynchronousFinishOnResume, after both a platform device ID and a
     * signature were obtained. No shown code sets it back to false.
     */
    private boolean isReady;

    /**
     * A serial queue, so queued resume updates run one after another and not on the caller's
     * thread.
     */
    private DispatchQueue internalQueue;

    /**
     * Static, so it guards the check-then-set in onResume across all callers.
     */
    private static final Object resumeLock = new Object();

    private static final String DISPATCH_QUEUE_NAME = "io.Nx.SDKGeneratedValues";

    private static final String SIGNATURE_PATH_URL = "api/create_sig";

    /**
     * Holds the persisted device UUID, platform device ID, signature and developer player ID. The
     * whole object is serialized each time the generated-values file is saved.
     */
    private JSONObject storageJson;

    // Minimum time between signature requests (in seconds)
    private static final int SIGNATURE_REQUEST_COOLDOWN_SECS = 15;

    /**
     * Lock for thread safety
     */
    private Object lastEventSentTimestampLock = new Object();

    /**
     * The timestamp when the last event was sent.
     * This keeps an instance of the state of the value. Values saved to storage must be retrieved with getLastEventSentTimestamp()
     */
    private long lastEventSentTimestamp = 0;

    /**
     * Lock for thread safety
     */
    private Object sessionIdLock = new Object();

    /**
     * The current session ID.
     */
    private long sessionId = 0;

    /**
     * In-progress flag for a resume update. onResume sets it before queuing the work, and
     * asynchronousFinishOnResume clears it.
     */
    private Object resumeUpdateInProgressLock = new Object();
    private boolean resumeUpdateInProgress = false;

    /**
     * The published values returned by getGeneratedValues. A successful update replaces this map
     * as a whole rather than editing it.
     */
    private Map<String, Object> currentGeneratedValues;
    /**
     * Working map for the update that is running now. It is rebuilt at the start of each
     * asynchronousOnResume.
     */
    private Map<String, Object> newGeneratedValues;

    // For delaying and retrying signature requests
    private long lastSigRequestTimestamp = 0;

    /**
     * Synchronized so that concurrent first calls still create only one instance. The first call
     * also starts the load chain from the constructor.
     */
    public static synchronized NxSDKGeneratedValues getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxSDKGeneratedValues();
        }

        return sharedInstance;
    }

    private NxSDKGeneratedValues() {
        isReady = false;
        currentGeneratedValues = new HashMap<String, Object>();
        newGeneratedValues = new HashMap<String, Object>();
        // Looks up the shared queue by key with SERIAL draining. The queue is unpaused next so
        // that added tasks actually drain.
        internalQueue = DispatchQueue.getQueueWithKey(DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
        internalQueue.setPauseState(false);

        //initialize json from storage
        storageJson = new JSONObject();
        // Starts the load chain. Each load's success or failure callback starts the next file, and
        // the last one calls onResume. The charset string "UTF8" travels as companion data, which
        // the success callback reads back to decode the file.
        NxStorage nxStorage = NxStorage.getInstance();
        nxStorage.loadFromFile(NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE, this, "UTF8");
        NxLogger.verbose(TAG, "[" + TAG + "] Loading storage file.");
    }

    @Override
    public void handleSuccessfulLoadTaskCallback(NxStorageLoadTask loadTask) {
        // Dispatches on which file finished loading. The paths are compared case-insensitively
        // against the three storage file names.
        if (loadTask.getLocalPath().equalsIgnoreCase(NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE)) {
            try {
                // The companion data names the charset the stored string is decoded with. A
                // missing or non-numeric value falls back to 0.
                setLastEventSentTimestamp(Long.parseLong(loadTask.getStringValue(loadTask.getCompanionData().toString())));
            } catch (Exception e) {
                // On a parse failure, such as an empty or non-numeric file, the timestamp falls
                // back to 0.
                NxLogger.error(TAG, e.getMessage());
                setLastEventSentTimestamp(0L);
            }
            // The next load starts whether or not parsing succeeded, so one bad file does not
            // stall startup.
            NxStorage nxStorage = NxStorage.getInstance();
            // Load session id
            nxStorage.loadFromFile(NX_SESSION_ID_STORAGE_FILE, this, "UTF8");
        } else if (loadTask.getLocalPath().equalsIgnoreCase(NX_SESSION_ID_STORAGE_FILE)) {
            try {
                // Same decoding as the timestamp file. A value that does not parse leaves the
                // session ID at 0.
                setSessionId(Long.parseLong(loadTask.getStringValue(loadTask.getCompanionData().toString())));
            } catch (Exception e) {
                NxLogger.error(TAG, e.getMessage());
                setSessionId(0L);
            }
            // Load Storage file for generated values
            NxStorage nxStorage = NxStorage.getInstance();
            nxStorage.loadFromFile(NX_SDK_GENERATED_VALUES_STORAGE_FILE, this, "UTF8");
        } else if (loadTask.getLocalPath().equalsIgnoreCase(NX_SDK_GENERATED_VALUES_STORAGE_FILE)) {
            try {
                // If the JSON does not parse, the object is reset to empty. getUUID then finds no
                // stored ID and generates a new one.
                storageJson = new JSONObject(loadTask.getStringValue(loadTask.getCompanionData().toString()));
            } catch (Exception e) {
                NxLogger.error(TAG, "[handleLoadTaskCallback] Error converting storage file to JSONObject %s.", e.getMessage());
                storageJson = new JSONObject();
            }

            // Start the refreshing
            onResume();
        }
    }

    @Override
    public void handleFailedLoadTaskCallback(NxStorageLoadTask loadTask) {
        // A missing file leaves the in-memory defaults (0) untouched and just moves the chain on
        // to the next file.
        NxLogger.warn(TAG, "[handleFailedLoadTaskCallback] Storage file %s does not exist",  loadTask.getLocalPath());
        if(loadTask.getLocalPath().equalsIgnoreCase(NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE))
        {
            NxStorage nxStorage = NxStorage.getInstance();
            nxStorage.loadFromFile(NX_SESSION_ID_STORAGE_FILE, this, "UTF8");
        }
        else if (loadTask.getLocalPath().equalsIgnoreCase(NX_SESSION_ID_STORAGE_FILE)) {
            NxStorage nxStorage = NxStorage.getInstance();
            nxStorage.loadFromFile(NX_SDK_GENERATED_VALUES_STORAGE_FILE, this, "UTF8");
        } else if (loadTask.getLocalPath().equalsIgnoreCase(NX_SDK_GENERATED_VALUES_STORAGE_FILE)) {
            // With an empty object there is no stored device UUID, so the resume update generates
            // one.
            storageJson = new JSONObject();
            // Start the refreshing
            onResume();
        }
    }

    /**
     * Does nothing but log until the configuration manager is ready, so a later call is needed to
     * start an update. The unlocked check skips the lock when an update is already running. The
     * re-check under resumeLock makes sure only one caller sets the flag and queues the work.
     */
    public void onResume(){
        NxConfigurationManager configMgr = NxConfigurationManager.getInstance();
        if(configMgr.isReady())
        {
            if(getResumeUpdateInProgress() == false)
            {
                synchronized (resumeLock)
                {
                    if(getResumeUpdateInProgress() == false)
                    {
                        // The flag is set before queuing, so a concurrent caller that takes the
                        // lock next sees it and does not queue a second update.
                        setResumeUpdateInProgress(true);
                        internalQueue.add(new Runnable() {
                            @Override
                            public void run() {
                                asynchronousOnResume();
                            }
                        });
                    }
                    else{
                        NxLogger.verbose(TAG, "[onResume] Resume update already in progress.");
                    }
                }
            } else{
                NxLogger.verbose(TAG, "[onResume] Resume update already in progress." );
            }
        }
        else{
            NxLogger.verbose(TAG,"[onResume] NxConfigurationManager not ready yet. Cannot perform resume for NxSDKGeneratedValues.");
        }
    }

    /**
     * Runs on internalQueue. It ends either in a direct call to asynchronousFinishOnResume or in a
     * pending HTTP request whose callback finishes later.
     */
    private void asynchronousOnResume(){
        NxLogger.info(TAG, "[asynchronousOnResume] NxSDKGeneratedValues update started.");
        // Reconstruct newGeneratedValues
        newGeneratedValues = new HashMap<String, Object>();
        // getUUID may put a newly generated UUID into storageJson in memory. It is saved to disk
        // only when a later save of the generated-values file runs.
        newGeneratedValues.put("nexon_device_id", getUUID());
        newGeneratedValues.put("platform_device_id", getAAID());
        newGeneratedValues.put("platform_device_id_type", "aaid");

        // Platform ID fallback order. First the fresh advertising ID. If that is null or empty,
        // the previously published platform ID is used, keeping type "aaid". If that is also
        // missing, the device UUID is used with type "custom". For example, on a device without
        // Play Services and on a first run, platform_device_id equals nexon_device_id.
        String aaid = (String)newGeneratedValues.get("platform_device_id");
        if (null == aaid || aaid.isEmpty())
        {
            //Use previously stored platform device id
            aaid = (String)currentGeneratedValues.get("platform_device_id");
            //re-populate the generated values
            newGeneratedValues.put("platform_device_id", aaid);
        }

        if(null == aaid || aaid.isEmpty())
        {
            NxLogger.warn(TAG, "[asynchronousOnResume] Unable to retrieve aaid, using Nexon device ID as platform device ID.");
            newGeneratedValues.put("platform_device_id", newGeneratedValues.get("nexon_device_id"));
            newGeneratedValues.put("platform_device_id_type", "custom");
        }

        // sendSignatureRequest decides whether the finish step runs at once or after the HTTP
        // response.
        sendSignatureRequest();
    }

    /**
     * Returns null when the Play Services classes are absent, when availability is anything other
     * than SUCCESS, or when the advertising ID lookup throws. getAdvertisingIdInfo is a blocking
     * call, and it is reached only from asynchronousOnResume.
     */
    private String getAAID() {

        String aaid = null;

        GoogleApiAvailability apiAvailability;
        // Catching NoClassDefFoundError covers apps built without the Play Services library on the
        // classpath.
        try {
            apiAvailability = GoogleApiAvailability.getInstance();
        }
        catch(NoClassDefFoundError ncfError)
        {
            NxLogger.error(TAG, "[getAAID] Android project is missing the Google Play Services folder. Unable to check for Google Play Services availability. %s", ncfError.toString());
            return aaid;
        }

        // Availability is checked against the main activity as the context.
        int retCode = apiAvailability.isGooglePlayServicesAvailable(NxAndroidHelper.getInstance().getMainActivity());
        if (retCode != ConnectionResult.SUCCESS)
        {
            NxLogger.warn(TAG, "[getAAID] Obtained status code %d for Google Play Services Available", retCode);
            if (retCode == ConnectionResult.SERVICE_MISSING)
            {
                NxLogger.warn(TAG, "[getAAID] Google Play Services appears to be missing. Ensure in your project that you copied the google-play-services-lib folder into the correct place.");
            }
        }
        else
        {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(NxAndroidHelper
                        .getInstance().getMainActivity().getApplicationContext());
                aaid = info.getId();
            } catch (IOException ioException) {
                NxLogger.error(TAG, "[getAAID] Error obtaining AAID: %s.", ioException.getMessage());
            } catch (GooglePlayServicesNotAvailableException notAvailableException) {
                NxLogger.error(TAG, "[getAAID] Error, Google Play Services not available: %s.", notAvailableException.getMessage());
            } catch (GooglePlayServicesRepairableException repairableException) {
                NxLogger.error(TAG, "[getAAID] Error, Google Play Services Repairable exception: %s.", repairableException.getMessage());
            }
        }

        return aaid;
    }

    /**
     * Returns the stored UUID when present and non-empty. Otherwise it generates one and puts it
     * into storageJson, so later calls return the same value. The result is null only if reading
     * or writing the JSON throws.
     */
    public String getUUID() {
        String uuid = null;

        try {
            if (!storageJson.isNull("nexon_device_id") && !storageJson.getString("nexon_device_id").isEmpty())
            {
                uuid = storageJson.getString("nexon_device_id");
            }
            else
            {
                //generate new nexon device id
                uuid = NxUtils.generateUUID();
                storageJson.put("nexon_device_id", uuid);
            }
        } catch (JSONException e) {
            NxLogger.error(TAG, "[getUUID] Error extracting the UUID from JSON object %s.", e.getMessage());
        }

        return uuid;
    }

    /**
     * Reads under sessionIdLock, so the value matches the last setSessionId call on any thread.
     */
    public long getSessionId() {
        synchronized (sessionIdLock)
        {
            return sessionId;
        }
    }

    /**
     * Do not call this directly.
     */
    private void setSessionId(long neoSessionId) {
        synchronized (sessionIdLock)
        {
            sessionId = neoSessionId;
        }
    }

    /**
     * Calling this function stores the given sessionId as the last sessionId.
     **/
    public void storeSessionId(long sessionId)
    {
        // Updates memory first. The file content is written later in
        // handleSuccessfulSaveTaskCallback from getSessionId, so the newest value at callback time
        // is what is saved.
        this.setSessionId(sessionId);
        //Save it to storage
        NxStorage nxStorage = NxStorage.getInstance();
        nxStorage.saveToFile(NX_SESSION_ID_STORAGE_FILE, this);
    }

    /**
     * Lock-guarded read of the in-memory copy. It reflects the loaded file only after the load
     * callback has run; before that it is 0.
     */
    public long getLastEventSentTimestamp() {
        synchronized (lastEventSentTimestampLock)
        {
            return lastEventSentTimestamp;
        }
    }

    /**
     * Do not call this directly.
     */
    private void setLastEventSentTimestamp(long neoLastEventSentTimestamp) {
        synchronized (lastEventSentTimestampLock)
        {
            lastEventSentTimestamp = neoLastEventSentTimestamp;
        }
    }

    /**
     * Calling this function stores the given lastEventSentTimestamp as the last event sent timestamp.
     **/
    public void storeLastEventSentTimestamp(long lastEventSentTimestamp)
    {
        // As with storeSessionId, the save callback reads the field when the write happens rather
        // than capturing this argument.
        this.setLastEventSentTimestamp(lastEventSentTimestamp);
        //Store the timestamp for later use. This timestamp represents the last
        //time the events were sent to the server.
        NxStorage nxStorage = NxStorage.getInstance();
        nxStorage.saveToFile(NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE, this);
    }

    /**
     * A null ID is ignored. The ID is put into storageJson, saved, and then published into the
     * current map. If the JSON put throws, neither storage nor the published map changes. Each
     * later finish copies the ID from storageJson into the new map.
     */
    public void storeDeveloperPlayerId(String pDeveloperPlayerId){
        if(null != pDeveloperPlayerId)
        {
            try {
                storageJson.put("developer_player_id", pDeveloperPlayerId);
                saveToStorage();
                currentGeneratedValues.put("developer_player_id", pDeveloperPlayerId);
            } catch (JSONException e) {
                NxLogger.error(TAG, "[storeDeveloperPlayerId] Failed to store developer player ID");
            }
        }
    }

    /**
     *******************************************************************************
     * Signature related methods **
     *******************************************************************************
     */
    private void sendSignatureRequest() {

        // Clears any earlier signature so that the finish step sees null unless a response
        // supplies one. This also applies when a timer retry calls this method again.
        newGeneratedValues.put("signature", null);

        // Each of the three early branches finishes immediately without a network call. With the
        // signature still null, the finish step leaves the published values as they are.
        if (newGeneratedValues.get("nexon_device_id") == null) {
            NxLogger.error(TAG, "[sendSignatureRequest] nexon device ID does not exist, cannot request signature.");
            asynchronousFinishOnResume ();
        } else if (!isNewSignatureRequired()) {
            NxLogger.verbose(TAG, "[sendSignatureRequest] New signature not needed for now.");
            asynchronousFinishOnResume ();
        } else {

            String serverUrl = getServerUrl();
            // The path is appended directly to the configured base URL without adding a separator.
            // A null or empty base yields null, which routes to the error branch.
            String serverUrlToSend = (serverUrl == null || serverUrl.isEmpty()) ? null : serverUrl + SIGNATURE_PATH_URL;
            NxLogger.verbose(TAG, "[sendSignatureRequest] Signature URL %s", serverUrlToSend);

            if (serverUrlToSend == null || serverUrlToSend.isEmpty()) {
                NxLogger.error(TAG,
                        "[sendSignatureRequest] Unable to make signature request, no server URL found for environment %s.",
                        NxActivityManager.getInstance().getNxSignalOptions().getEnvironment());
                asynchronousFinishOnResume ();
            } else {

                NxHttpService httpService = NxHttpService.getInstance();

                // The request body is a JSON object holding just the API key and the device UUID.
                Map<String, String> params = new HashMap<String, String>();
                String apiKey = NxAndroidHelper.getInstance().getApiKey();
                params.put("api_key", apiKey);
                params.put("nexon_device_id", (String) newGeneratedValues.get("nexon_device_id"));

                JSONObject signatureJson = new JSONObject(params);
                NxLogger.verbose(TAG, "[sendSignatureRequest] Sending signature request.");
                NxLogger.verbose(TAG, "[sendSignatureRequest] " + signatureJson.toString());
                // The reply arrives through handleSuccessfulHttpTaskCallback or
                // handleFailedHttpTaskCallback. The in-progress flag stays set until one of them
                // reaches the finish step.
                httpService.sendPostJson(serverUrlToSend, signatureJson.toString(), this, null);
                // The request time is recorded in seconds, after sending, and
                // isNewSignatureRequired compares against it.
                lastSigRequestTimestamp = System.currentTimeMillis() / 1000L;

            }
        }
    }

    /**
     * A signature is needed only when the device UUID differs from the published one and at least
     * 15 seconds have passed since the last request. For example, last request at 100 s and now
     * 110 s gives a difference of 10, so no request is made and 5 seconds remaining are logged.
     * The field starts at 0, so the first check passes the cooldown.
     */
    private boolean isNewSignatureRequired()
    {
        boolean bIsNewSignatureRequired = false;

        if(!didNexonDeviceIdChange())
        {
            NxLogger.verbose(TAG, "[isNewSignatureRequired] Nexon Device ID did not change.");
        }
        else
        {
            long currentTimestamp = System.currentTimeMillis() / 1000L;
            long cooldownDifference = currentTimestamp - lastSigRequestTimestamp;
            if(cooldownDifference < SIGNATURE_REQUEST_COOLDOWN_SECS)
            {
                NxLogger.verbose(TAG, "[isNewSignatureRequired] Signature request cooldown still ongoing, %d seconds left remaining", SIGNATURE_REQUEST_COOLDOWN_SECS - cooldownDifference);
            }
            else
            {
                bIsNewSignatureRequired = true;
            }
        }

        return bIsNewSignatureRequired;
    }

    private boolean didNexonDeviceIdChange()
    {
        // On the first update the current map is empty, so the current ID is null and counts as a
        // change.
        String currentNexonDeviceId = (String)currentGeneratedValues.get("nexon_device_id");
        String newNexonDeviceId = (String)newGeneratedValues.get("nexon_device_id");

        boolean nexonDeviceIdChanged = false;

        NxLogger.verbose(TAG, "[didNexonDeviceIdChange] Current nexon device id: %s", currentNexonDeviceId);
        NxLogger.verbose(TAG, "[didNexonDeviceIdChange] Latest nexon device id: %s", newNexonDeviceId);

        // The comparison ignores case, so IDs differing only in letter case are treated as
        // unchanged.
        if(currentNexonDeviceId == null || !currentNexonDeviceId.equalsIgnoreCase(newNexonDeviceId))
        {
            nexonDeviceIdChanged = true;
        }

        return nexonDeviceIdChanged;

    }


    /**
     * The config value "api_server_url" is cast to a map from environment name to base URL. The
     * result is null when the current environment has no entry.
     */
    private String getServerUrl() {
        NxAnalyticsConfiguration config = NxConfigurationManager.getInstance()
                .getAnalyticsConfiguration();

        Map<String, String> serverUrls = (Map<String, String>) config.getClientConfig().getConfigValue(
                "api_server_url");
        // Server URLs are keyed by environment
        return serverUrls.get(NxActivityManager.getInstance().getNxSignalOptions().getEnvironment());
    }

    @Override
    public void handleSuccessfulHttpTaskCallback(NxHttpTask httpTask) {
        // The URL is recomputed from configuration and matched against the task URL. Only a task
        // whose URL equals base plus signature path, ignoring case, is handled here.
        String serverUrlToSend = getServerUrl();

        if (httpTask.getTaskUrl().equalsIgnoreCase(serverUrlToSend + SIGNATURE_PATH_URL)) {
            // A retry is chosen for an invalid task or an HTTP 503. A 200 response, or any other
            // status, goes to the finish step, with or without a signature.
            boolean shouldRetry = false;
            if (httpTask.isValid()) {
                if (httpTask.getStatusCode() == 200) {
                    // We have a valid 200 response from the signature call.
                    String jsonBodyString = httpTask.getStringBody();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonBodyString);
                        // getString throws JSONException when "sig" is absent. The catch then
                        // leaves the signature null, so the finish step publishes nothing.
                        String signature = jsonObject.getString("sig");

                        if (null != signature && !signature.isEmpty()) {
                            newGeneratedValues.put("signature", signature);
                            NxLogger.verbose(TAG, "[handleHttpTaskCallback] Signature: %s", signature);
                        } else {
                            NxLogger.error(TAG, "[handleHttpTaskCallback] Signature was null or empty.");
                        }
                    } catch (JSONException e) {
                        NxLogger.error(TAG, "[handleHttpTaskCallback] Error extracting signature from JSON object %s.", e.getMessage());
                    }
                } else {
                    NxLogger.error(TAG, "[handleHttpTaskCallback] Got Non 200 status code %d for signature request.", httpTask.getStatusCode());
                    NxLogger.error(TAG, "[handleHttpTaskCallback] Body response:\n" + httpTask.getStringBody());

                    if(httpTask.getStatusCode() == 503)
                    {
                        shouldRetry = true;
                    }
                }
            } else {
                shouldRetry = true;
            }

            // While a retry is pending, the in-progress flag stays set, so onResume calls are
            // skipped until some response reaches the finish step.
            if(shouldRetry)
            {
                // Each retry creates a new Timer, so its thread runs sendSignatureRequest outside
                // internalQueue; the task cancels its Timer so that the thread ends.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask(){
                    @Override
                    public void run() {
                        sendSignatureRequest();
                        timer.cancel();
                    }
                };
                //Retries after 15 seconds
                long DELAY_IN_MILLISECONDS = 15000;
                // The 15000 ms delay matches the 15-second request cooldown, so the retried
                // request is not blocked by isNewSignatureRequired when the UUID still differs.
                timer.schedule(timerTask, DELAY_IN_MILLISECONDS);
            }
            else
            {
                asynchronousFinishOnResume ();
            }
        }
    }

    @Override
    public void handleFailedHttpTaskCallback(NxHttpTask httpTask) {
        // A failed task goes straight to the finish step with no retry. The signature stays null,
        // so published values are not replaced.
        NxLogger.error(TAG, "HTTP signature request failed. Status code: %d", httpTask.getStatusCode());
        asynchronousFinishOnResume ();
    }

    /**
     * Publishes new values only when both a platform device ID and a signature are present. In
     * every branch shown here it clears the in-progress flag at the end.
     */
    private void asynchronousFinishOnResume () {

        String nexon_device_id = (String)newGeneratedValues.get("nexon_device_id");
        String platform_device_id = (String)newGeneratedValues.get("platform_device_id");
        String sig = (String)newGeneratedValues.get("signature");

        //Check if we have a developer player id now
        if(storageJson.has("developer_player_id")){
            try {
                newGeneratedValues.put("developer_player_id", storageJson.getString("developer_player_id"));
            } catch (JSONException e) {
                NxLogger.warn(TAG, "[asynchronousFinishOnResume] No developer player id");
            }
        }

        // If new values were generated successfully, update the storage file.
        if (platform_device_id != null && sig != null) {
            try {

                // These three keys are written together and saved, so the stored signature always
                // matches the stored device UUID.
                storageJson.put("nexon_device_id", nexon_device_id);
                storageJson.put("platform_device_id", platform_device_id);
                storageJson.put("signature", sig);

                //Save dictionary to disk
                saveToStorage();

            } catch (JSONException e) {
                NxLogger.error(TAG, "[asynchronousFinishOnResume] Error putting new values into the storageJson object.");
            }

            // Static data
            generateStaticValues ();
            // Replace the current mapping rather than merging new with current.
            currentGeneratedValues = newGeneratedValues;

            isReady = true;

            // Notifies the activity manager only after the swap, so the new map is already
            // published when it is notified.
            NxActivityManager.getInstance().notifySignatureReady();
        }

        // Notify readiness status (failure case)
        if(!isReady)
        {
            if(platform_device_id == null)
            {
                NxLogger.warn(TAG, "[asynchronousFinishOnResume] NxSDKGeneratedValues not ready because AAID not obtained.");
            }
            if(sig == null)
            {
                NxLogger.warn(TAG, "[asynchronousFinishOnResume] NxSDKGeneratedValues not ready because signature not obtained.");
            }
        }

        if(nexon_device_id != null)
        {
            NxLogger.info(TAG, "[asynchronousFinishOnResume] Nexon Device ID: %s", nexon_device_id);
        }

        //Unset resume update in progress flag
        setResumeUpdateInProgress(false);
        // Logged after the flag is cleared, so a new onResume can already queue work by this
        // point.
        NxLogger.info(TAG, "[asynchronousFinishOnResume] NxSDKGeneratedValues update finished.");
    }

    /**
     * Only requests a write handle. The actual JSON text is written in
     * handleSuccessfulSaveTaskCallback.
     */
    private void saveToStorage() {
        NxStorage nxStorage = NxStorage.getInstance();
        nxStorage.saveToFile(NX_SDK_GENERATED_VALUES_STORAGE_FILE, this);
    }

    @Override
    public void handleSuccessfulSaveTaskCallback(NxStorageSaveTask saveTask) {
        // Writes the state as it is when the callback runs, not as it was when the save was
        // requested.
        if (saveTask.getLocalPath().equalsIgnoreCase(NX_SDK_GENERATED_VALUES_STORAGE_FILE)) {
            saveTask.saveString(storageJson.toString());
        } else if (saveTask.getLocalPath().equalsIgnoreCase(NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE)) {
            saveTask.saveString("" + getLastEventSentTimestamp());
        } else if (saveTask.getLocalPath().equalsIgnoreCase(NX_SESSION_ID_STORAGE_FILE)) {
            saveTask.saveString("" + getSessionId());
        }
    }

    @Override
    public void handleFailedSaveTaskCallback(NxStorageSaveTask saveTask) {
        // Only logs the failure. The in-memory values remain and are written on the next
        // successful save of that file.
        NxLogger.error(TAG, "[handleFailedSaveTaskCallback] Failure in getting a handle to write to storage file %s", NX_SDK_GENERATED_VALUES_STORAGE_FILE);
        NxLogger.error(TAG, "[handleFailedSaveTaskCallback] Failed to save to file %s", saveTask.getLocalPath());
    }

    /**
     * Adds app, locale, environment, device, OS and SDK metadata to newGeneratedValues. It is
     * called only on a successful finish, so failed updates do not refresh these values.
     */
    private void generateStaticValues() {
        NxAnalyticsConfiguration config = NxConfigurationManager.getInstance()
                .getAnalyticsConfiguration();
        NxClientAnalyticsConfig clientConfig = config.getAnalyticsConfig();

        // nexon partner id
        newGeneratedValues.put("partner_id", clientConfig.getConfigValue("partner_id"));

        if (NxUtils.isUnity()) {
            newGeneratedValues.put("app_type", "unity");
        } else {
            newGeneratedValues.put("app_type", "android_native");
        }

        Locale locale = Locale.getDefault();
        newGeneratedValues.put("app_locale", locale.toString());

        // NxSignal environment
        newGeneratedValues.put("env", NxAndroidHelper.getInstance().getOptions().getEnvironment());

        // The device type defaults to "tablet" and becomes "phone" only when NxUtils.isPhone is
        // true.
        String deviceType = "tablet";
        if (NxUtils.isPhone()) {
            deviceType = "phone";
        }

        // App version
        PackageManager packageManager = NxAndroidHelper.getInstance().getMainActivity().getPackageManager();
        String packageName = NxAndroidHelper.getInstance().getMainActivity().getPackageName();

        String version;
        try {
            // Reads versionName from the package info of the main activity's package. If the
            // package is not found, "0.0.0" is stored instead.
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            version = info.versionName;
            NxLogger.verbose(TAG, "[generateStaticValues] version:" + version);
            newGeneratedValues.put("app_version", version);
        } catch (PackageManager.NameNotFoundException nameNotFound) {
            NxLogger.error(TAG, "[generateStaticValues] Unable to obtain app version. Using 0.0.0. %s", nameNotFound.getMessage());
            newGeneratedValues.put("app_version", "0.0.0");
        }

        newGeneratedValues.put("device_type", deviceType);
        newGeneratedValues.put("device_make",NxAndroidHelper.getInstance().getDeviceMake());
        newGeneratedValues.put("device_model", NxAndroidHelper.getInstance().getDeviceModel());
        newGeneratedValues.put("device_name", NxAndroidHelper.getInstance().getDeviceName());

        newGeneratedValues.put("os_platform", NxAndroidHelper.getInstance().getOSPlatform());
        newGeneratedValues.put("os_name", NxAndroidHelper.getInstance().getOSName());

        // SDK version
        newGeneratedValues.put("sdk_version", NxActivityManager.getInstance().getSDKVersion());
        newGeneratedValues.put("sdk_version_config", clientConfig.getConfigValue("sdk_version_config"));
        NxLogger.info(TAG, "[generateStaticValues] SDK Version:%s", NxActivityManager.getInstance().getSDKVersion());
    }

    /**
     * Both the read and the write of the flag go through resumeUpdateInProgressLock.
     */
    private boolean getResumeUpdateInProgress(){
        boolean retVal;
        synchronized (resumeUpdateInProgressLock)
        {
            retVal = resumeUpdateInProgress;
        }
        return retVal;
    }

    private void setResumeUpdateInProgress(boolean neoValue){
        synchronized (resumeUpdateInProgressLock)
        {
            resumeUpdateInProgress = neoValue;
        }
    }

    /**
     * Returns true from the first successful finish onward.
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * Returns the live published map, not a copy. A later successful update replaces it with a new
     * map object.
     */
    public Map<String, Object> getGeneratedValues() {
        return currentGeneratedValues;
    }

}
