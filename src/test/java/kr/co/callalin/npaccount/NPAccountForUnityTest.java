/*
 * Drives the Unity bridge the way the game's scripts do. Each test calls ExecuteMethod with a
 * method name, a JSON argument array and a call id, then reads the answers the bridge posts
 * through UnityPlayer's recorded messages. Answers are taken in order through the shared counter
 * sent, so each reply() must pair with one call that answers, in the order the calls were made. A
 * payload is a JSON object followed by "$" and the call id, which result() checks and cuts off.
 * Most tests first log in with login type 9999, the guest login, because the session made there is
 * what later calls read.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.InMemoryBillingService;
import com.callalin.android.ui.NPGetNexonSNActivity;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.facebook.appevents.AppEventsLogger;
import com.obrovex.protac.HrballMainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Hosts;
import standin.Screens;
import standin.StampServer;
import standin.ToyServer;

/**
 * The game's calls through the bridge, as Unity's scripts make them.
 */
@RunWith(RobolectricTestRunner.class)
public class NPAccountForUnityTest {

    private ToyServer server;
    private HrballMainActivity game;
    private NPAccountForUnity bridge;
    /**
     * Index of the next unread entry in UnityPlayer.getMessages(). setUp starts it at the count
     * already recorded, so messages from earlier tests or from building the activity are skipped.
     */
    private int sent;

    @Before
    public void setUp() throws Exception {
        server = Hosts.accountServer();
        // Clearing the static instance makes getInstance build a new bridge for this test's game
        // activity instead of returning one still tied to an earlier test's activity.
        NPAccountForUnity.instance = null;
        Hosts.bindBilling(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(HrballMainActivity.class).setup().get();
        bridge = NPAccountForUnity.getInstance(game, "svc-7");
        sent = UnityPlayer.getMessages().size();
    }

    @After
    public void tearDown() {
        // The vendor manager is a singleton, so it is disposed here to keep its state from
        // reaching the next test.
        BillingVendorManager.getInstance().dispose();
        server.stop();
    }

    /**
     * Idling the main looper runs whatever the call posted to the main thread before the test
     * looks at screens or messages. Answers produced later by background work are waited for in
     * reply().
     */
    private void call(String method, String args, String callId) {
        bridge.ExecuteMethod(game, method, args, callId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the game's next message to NPAccount and answers {method, payload}. */
    private String[] reply() {
        // Blocks until a message past sent exists. For example, with sent at 3 it waits for a
        // fourth message, reads index 3 and leaves sent at 4.
        Hosts.await(() -> UnityPlayer.getMessages().size() > sent);
        String[] message = UnityPlayer.getMessages().get(sent++);
        assertEquals("NPAccount", message[0]);
        return new String[] {message[1], message[2]};
    }

    private JSONObject result(String[] reply, String callId) throws Exception {
        // The call id after "$" must match, and then "$" plus the id is cut off. For
        // "{\"errorCode\":0}$2" and id "2", the length minus 1 minus 1 leaves just the JSON
        // object.
        assertTrue(reply[1].endsWith("$" + callId));
        return new JSONObject(reply[1].substring(0, reply[1].length() - callId.length() - 1));
    }

    private void loginAsGuest() throws Exception {
        call("login", "[9999]", "1");
        // A non-zero errorCode stops the test here, so later calls never run without a session.
        assertEquals(0, result(reply(), "1").getInt("errorCode"));
    }

    @Test
    public void loginAndSnComeBackThroughTheBridge() throws Exception {
        loginAsGuest();
        call("getNexonSN", "", "2");
        // getNexonSN answers only after its screen has been opened and closed, so the reply is
        // read after Screens.close.
        NPGetNexonSNActivity screen = Screens.open(game, NPGetNexonSNActivity.class);
        Screens.close(game, screen);
        JSONObject sn = result(reply(), "2").getJSONObject("result");
        long npsn = NXToySessionManager.getInstance(game).getSession().getNpsn();
        // The number returned must be the one the server holds for the npsn of the session the
        // guest login created.
        assertEquals(server.getNexonSN(npsn), sn.getLong("nexonSN"));
    }

    @Test
    public void sessionValuesAreReadAndSet() throws Exception {
        loginAsGuest();
        call("getLoginType", "", "3");
        String[] loginType = reply();
        assertEquals("OnResult", loginType[0]);
        // The first element of the reply is the method name the bridge invoked on the Unity side.
        assertEquals(9999, result(loginType, "3").getJSONObject("result").getInt("loginType"));

        // No reply is read for setLocale or setCountry. Their effect is checked through the
        // bridge's getters, and index 3 gives ja_JP and JP.
        call("setLocale", "[3]", "4");
        call("setCountry", "[3]", "5");
        assertEquals("ja_JP", bridge.getLocale().getLocaleCode());
        assertEquals("JP", bridge.getCountry().getCountryCode());
        assertEquals(NPCommonPrefCtl.getInstance().getUUID(), bridge.getUUID());
        assertTrue(bridge.isEnableGamePlatform());

        call("initAccount", "", "6");
        // After initAccount the login type reads -1, the same value the login tests see with
        // nobody logged in.
        assertEquals(-1, bridge.getLoginType());
    }

    @Test
    public void pushRegistrationReachesTheServer() throws Exception {
        loginAsGuest();
        long npsn = NXToySessionManager.getInstance(game).getSession().getNpsn();
        call("registerPush", "", "7");
        assertEquals(0, result(reply(), "7").getInt("errorCode"));
        // The server keeps the registered token for this npsn, and the token must begin with the
        // fixed prefix and a colon. Unregistering removes it, so the lookup afterwards returns
        // null.
        assertTrue(server.getPushToken(npsn).startsWith("104729583010:"));
        call("unregisterPush", "", "8");
        assertEquals(0, result(reply(), "8").getInt("errorCode"));
        assertNull(server.getPushToken(npsn));
    }

    @Test
    public void billingPaymentBuysThroughTheStore() throws Exception {
        // Binding again returns the billing service handle, which is needed to add the product and
        // to build the purchase answer.
        InMemoryBillingService billing = Hosts.bindBilling(RuntimeEnvironment.getApplication());
        billing.addProduct("gem100");
        // The store server is given the service id and the billing public key. The system property
        // points NPAccount at it, and finally stops the server even when an assertion fails.
        StampServer store = new StampServer("svc-7", billing.getPublicKey());
        System.setProperty(NPAccount.STORE_SERVER_PROPERTY, "http://" + store.getAddress());
        try {
            loginAsGuest();
            // The Java literal becomes the arguments ["gem100", "{\"server\":1}"]. The second
            // argument is a string that holds the JSON {"server":1}.
            call("billingPayment", "[\"gem100\", \"{\\\"server\\\":1}\"]", "9");
            ShadowActivity.IntentForResult buyScreen = Screens.awaitStarted(game);
            // The purchase screen was started for a result, so the test delivers RESULT_OK with
            // the purchase data that completeBuy builds for that intent, as the system would.
            shadowOf(game).receiveResult(buyScreen.intent, Activity.RESULT_OK, billing.completeBuy(buyScreen.intent));
            JSONObject payment = result(reply(), "9");
            assertEquals(0, payment.getInt("errorCode"));
            assertEquals("Consumed", payment.getJSONObject("result").getString("state"));
            // The payment must end consumed both in the reply and in the store server's record for
            // the returned stampId.
            assertEquals(StampServer.CONSUMED, store.getStatus(payment.getJSONObject("result").getString("stampId")));
        } finally {
            store.stop();
        }
    }

    @Test
    public void permissionRequestShowsTheRationaleAndAnswersTheGrants() throws Exception {
        // The arguments are a permission array, request code 100001 and the rationale text. The
        // rationale appears as an AlertDialog, and only clicking its positive button leads on to
        // the permission request.
        call("requestPermissions", "[[\"" + Manifest.permission.READ_PHONE_STATE + "\"], 100001, \"to find your number\"]", "10");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertNotNull(request);
        // Robolectric records the request without answering it, so the grant is handed to the game
        // activity by hand, the way the system delivers it.
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        String[] reply = reply();
        assertEquals("OnRequestPermissionsResult", reply[0]);
        JSONObject permissions = result(reply, "10");
        assertEquals(100001, permissions.getInt("requestCode"));
        assertEquals(PackageManager.PERMISSION_GRANTED, permissions.getJSONArray("grantResults").getInt(0));
    }

    @Test
    public void appEventsReachTheEventsService() {
        // Events logged by earlier tests are skipped by starting from the current count.
        int before = AppEventsLogger.getEvents().size();
        call("fbActivateApp", "", "11");
        call("fbLogEvent", "[\"level_up\"]", "12");
        call("fbLogEvent", "[\"level_up\", \"3\"]", "13");
        call("fbLogEvent", "[\"tutorial\", \"done\"]", "14");
        call("fbLogPurchase", "[\"1.99\", \"USD\"]", "15");
        assertTrue(AppEventsLogger.isActive());
        // Each recorded event reads name|value|parameter. In these calls "3" becomes the value
        // 3.0, "done" becomes the parameter, and a purchase is logged as purchase:CURRENCY with
        // the amount as its value.
        assertEquals(List.of("level_up|null|null", "level_up|3.0|null", "tutorial|null|done", "purchase:USD|1.99|null"),
                AppEventsLogger.getEvents().subList(before, before + 4));
        call("fbDeactivateApp", "", "16");
        assertFalse(AppEventsLogger.isActive());
    }
}
