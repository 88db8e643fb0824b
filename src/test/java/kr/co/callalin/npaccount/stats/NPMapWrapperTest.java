/*
 * Robolectric tests checking that analytics events sent through NPMapWrapper reach a local
 * SignalServer with the expected fields. setUp starts the server, sets the SDK's server property
 * to its URL, builds an activity and calls start(). start() drops the SDK's singletons and calls
 * NPAccount.getInstance, which starts analytics. Each test then calls NPMapWrapper and waits,
 * through awaitEvent, until the server has received the event. tearDown clears the property and
 * stops the server.
 */
package kr.co.callalin.npaccount.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.utils.NxAndroidHelper;

import java.io.File;
import java.util.HashMap;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Hosts;
import standin.SignalServer;

@RunWith(RobolectricTestRunner.class)
public class NPMapWrapperTest {

    /**
     * Collects the events the SDK posts. awaitEvent treats getEvents(type) as ordered, taking the
     * count-th event of that type.
     */
    private SignalServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new SignalServer();
        // Set before start(), which resets NxConfigurationManager along with the other singletons.
        System.setProperty(NxConfigurationManager.SERVER_PROPERTY, server.getBaseUrl());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        start();
    }

    @After
    public void tearDown() {
        // System properties are global to the JVM, so clearing this keeps a later test from being
        // given this stopped server's URL.
        System.clearProperty(NxConfigurationManager.SERVER_PROPERTY);
        server.stop();
    }

    /** The app's start in a fresh process: NPAccount's set-up starts analytics. */
    private void start() {
        // Nulls each class's static instance field so the SDK is built again from this test's
        // activity, as in a fresh process. Calling start() a second time therefore acts as a
        // restart.
        Hosts.resetSingletons(NPAccount.class, NXToySessionManager.class, NPCommonPrefCtl.class,
                NxAndroidHelper.class, NxActivityManager.class, NxConfigurationManager.class);
        // NxSDKGeneratedValues keeps its singleton in sharedInstance rather than instance, so
        // resetSingletons would not clear it.
        Hosts.clear(NxSDKGeneratedValues.class, "sharedInstance");
        NPAccount.getInstance(host, "svc-7");
    }

    /**
     * Idles the main looper for up to ten seconds until at least count events of the type have
     * arrived, then returns the count-th one, 1-based: count 2 returns index 1.
     */
    private JSONObject awaitEvent(String eventType, int count) {
        Hosts.await(() -> server.getEvents(eventType).size() >= count);
        return server.getEvents(eventType).get(count - 1);
    }

    @Test
    public void startLoadsTheValuesAndGetsTheSignature() throws JSONException {
        NxSDKGeneratedValues values = NxSDKGeneratedValues.getInstance();
        // The values load in the background, so the UUID is read only once isReady holds.
        Hosts.await(values::isReady);
        String deviceId = values.getUUID();
        String signature = server.getSignature("YOUR_NXSIGNAL_API_KEY", deviceId);
        assertNotNull(signature);
        assertEquals(signature, values.getGeneratedValues().get("signature"));
        assertEquals("aaid", values.getGeneratedValues().get("platform_device_id_type"));

        JSONObject launch = awaitEvent("launch_f", 1);
        assertEquals("app_open", launch.getString("launch_type"));
        assertEquals(deviceId, launch.getString("nexon_device_id"));
        assertEquals("prod", launch.getString("env"));
        // These files in the activity's files directory hold the generated values, the session id
        // and the last send time, which the restart test reads back.
        Hosts.await(() -> new File(host.getFilesDir(), "NxSDKGeneratedValuesStorageFile").exists()
                && new File(host.getFilesDir(), "NxSessionIdStorageFile").exists()
                && new File(host.getFilesDir(), "NxLastEventSentTimestampStorageFile").exists());
    }

    @Test
    public void actionSendsSdkActionEvent() throws JSONException {
        NXToyLoginResult.ResultSet login = new NXToyLoginResult.ResultSet();
        login.npSN = 4242;
        NXToySession session = new NXToySession();
        session.setLogin(login);
        // The session's npSN of 4242 is expected back as the string "4242" in toy_user_id.
        NXToySessionManager.getInstance(host).setSession(session);

        NPMapWrapper.action("showPlate", new HashMap());
        JSONObject event = awaitEvent("sdk_action_f", 1);
        assertEquals("showPlate", event.getString("action"));
        assertEquals("svc-7", event.getString("service_id"));
        assertEquals("4242", event.getString("toy_user_id"));
        assertEquals(NxSDKGeneratedValues.getInstance().getSessionId(), event.getLong("session_id"));
    }

    @Test
    public void responseElapsedTimeSendsSdkResponseEvent() throws JSONException {
        NPMapWrapper.responseElapsedTime("login", 250);
        JSONObject event = awaitEvent("sdk_response_f", 1);
        assertEquals("login", event.getString("response"));
        assertEquals("svc-7", event.getString("response_service_id"));
        assertEquals(250, event.getLong("elapsed_time"));
    }

    @Test
    public void sessionDeviceAndPlayerIdsOutliveARestart() throws JSONException {
        NPMapWrapper.action("showMyAccount", "");
        JSONObject first = awaitEvent("sdk_action_f", 1);
        NxSDKGeneratedValues values = NxSDKGeneratedValues.getInstance();
        // Waiting for a nonzero send timestamp puts the first event on record before the stored
        // session id and player id are replaced.
        Hosts.await(() -> values.getLastEventSentTimestamp() > 0);
        values.storeSessionId(12345);
        values.storeDeveloperPlayerId("player-9");

        // The second start() drops the singletons, so the values come back from the storage files.
        start();
        NPMapWrapper.action("showMyAccount", "");
        JSONObject second = awaitEvent("sdk_action_f", 2);
        // the last event went out moments ago, so the stored session goes on
        assertEquals(12345, second.getLong("session_id"));
        assertEquals(first.getString("nexon_device_id"), second.getString("nexon_device_id"));
        assertEquals("player-9", second.getString("developer_player_id"));
    }

    @Test
    public void eventBreakingTheSchemaIsNotSent() throws JSONException {
        // A 65-character response name is expected to break the event schema. Because the count is
        // checked only after the login event has arrived, a count of one shows the long event was
        // dropped.
        NPMapWrapper.responseElapsedTime("r".repeat(65), 10);
        NPMapWrapper.responseElapsedTime("login", 10);
        awaitEvent("sdk_response_f", 1);
        assertEquals(1, server.getEvents("sdk_response_f").size());
        assertEquals("login", server.getEvents("sdk_response_f").get(0).getString("response"));
    }
}
