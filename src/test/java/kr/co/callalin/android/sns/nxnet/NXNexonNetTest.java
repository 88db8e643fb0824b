/*
 * Runs NXNexonNet against a local NXNetServer: setUp registers a product, points the request layer
 * at the server through a system property and clears the session manager singleton. Login is done
 * as a user would, by posting the dialog page's form to the server and handing the returned
 * redirect to the dialog's WebView client. Every plugin call goes through call, which waits until
 * the listener has answered. The tests cover a session surviving a new plugin instance, the
 * refresh of an expired token, and a cancelled login dialog.
 */
package kr.co.callalin.android.sns.nxnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import kr.co.callalin.android.sns.NXAuthListener;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetRequest;
import kr.co.callalin.android.sns.nxnet.session.NXNetSessionManager;
import kr.co.callalin.android.sns.nxnet.ui.NXNetAuthDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Hosts;
import standin.NXNetServer;

@RunWith(RobolectricTestRunner.class)
public class NXNexonNetTest {

    /**
     * One listener answer; call publishes it as a whole record through an AtomicReference so the
     * waiting test sees all three fields together.
     */
    record Answer(int code, String message, Bundle extras) {
    }

    private NXNetServer server;
    private Activity host;
    private Context app;
    private NXNexonNet plugin;

    @Before
    public void setUp() throws Exception {
        server = new NXNetServer();
        server.addProduct("prod-7", "s3cret", "game7://nxnet/done");
        // The request layer takes the server's base URL from this property, so it is set before
        // the plugin makes any request.
        System.setProperty(NXNetRequest.SERVER_PROPERTY, "http://" + server.getAddress());
        // Clears the session manager singleton so a session left by an earlier test cannot make
        // the plugin start connected.
        Hosts.resetSingletons(NXNetSessionManager.class);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        app = host.getApplicationContext();
        plugin = new NXNexonNet(app);
        // These three values match the product registered on the server above, including the
        // redirect URI the server sends the sign-in to.
        plugin.setNXNetInfo(Map.of(NXNexonNet.CODE_PREF_KEY_PRODUCT_ID, "prod-7",
                NXNexonNet.CODE_PREF_KEY_SECRET_KEY, "s3cret", NXNexonNet.CODE_PREF_KEY_REDIRECT_URI, "game7://nxnet/done"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Answer call(Consumer<NXAuthListener> action) {
        AtomicReference<Answer> answer = new AtomicReference<>();
        // The listener may run on another thread; the AtomicReference makes the stored answer
        // visible to the waiting test.
        action.accept((code, message, extras) -> answer.set(new Answer(code, message, extras)));
        Hosts.await(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * The user signs in on the dialog's page: its form posts id and password back to the page's
     * URL, and the server's redirect goes to the dialog's WebView.
     */
    private Answer login(String id, String password) {
        return call(listener -> {
            plugin.login(host, listener);
            // The dialog's content view holds the WebView as its first child, and the page it last
            // loaded is the server's sign-in form.
            NXNetAuthDialog dialog = (NXNetAuthDialog) ShadowDialog.getLatestDialog();
            WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // Posting to the page's URL does what submitting its form would; only the redirect's
            // Location header is kept.
            String redirect = post(shadowOf(page).getLastLoadedUrl(), "id=" + id + "&password=" + password, "Location");
            // The dialog's client must claim the redirect URL, returning true, rather than let the
            // WebView load it; call then waits for the login answer.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        });
    }

    /** Posts a form, following no redirect; returns the header asked for, or the body. */
    private static String post(String url, String form, String header) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Without this the connection would follow the redirect and the Location header would
            // be lost.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // A null header reads the body instead, which the token validation check below needs.
            return header == null ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : connection.getHeaderField(header);
        } catch (IOException e) {
            // An I/O failure becomes an AssertionError so the test fails with the cause attached.
            throw new AssertionError(e);
        }
    }

    @Test
    public void loginReadsTheUserKeepsTheSessionAndLogoutEndsIt() {
        // addUser returns the server's user number, which the login answers as KEY_ID rather than
        // the login name.
        String userNo = server.addUser("mira", "pw-mira", "Mira K");
        Answer login = login("mira", "pw-mira");
        assertEquals(0, login.code());
        assertEquals(userNo, login.extras().getString("KEY_ID"));
        String token = login.extras().getString("KEY_ACCESSTOKEN");

        // The app starts again: the session comes back from the preferences.
        Hosts.resetSingletons(NXNetSessionManager.class);
        // A new plugin object, so nothing held by the old one plays a part.
        plugin = new NXNexonNet(app);
        Answer info = call(l -> plugin.getUserInfo(app, l));
        assertEquals(0, info.code());
        assertEquals(userNo, info.extras().getString("KEY_ID"));
        assertEquals("Mira K", info.extras().getString("KEY_PERSON_NAME"));
        assertEquals(token, call(l -> plugin.getAccessToken(app, l)).extras().getString("KEY_ACCESSTOKEN"));
        assertEquals(0, call(l -> plugin.isConnect(app, l)).code());
        assertEquals(0, call(l -> plugin.validateToken(app, l)).code());

        assertEquals(0, call(l -> plugin.logout(app, l)).code());
        // After logout isConnect answers 94021 instead of 0.
        assertEquals(94021, call(l -> plugin.isConnect(app, l)).code());
        // Asks the server directly, so the check shows the token was ended on the server and not
        // only dropped on the device; the body then carries error_code 11.
        String validate = post("http://" + server.getAddress() + "/token/validate", "token=" + token, null);
        assertTrue(validate, validate.contains("\"error_code\":11"));
    }

    @Test
    public void getUserInfoRefreshesAnExpiredToken() throws InterruptedException {
        server.addUser("ode", "pw-ode", "Ode");
        // A 2-second lifetime makes the login token expire quickly; the lifetime is raised again
        // so the refreshed token stays valid for the rest of the test.
        server.setLifetime(2);
        String old = login("ode", "pw-ode").extras().getString("KEY_ACCESSTOKEN");
        server.setLifetime(3600);
        // The expiry is in epoch seconds, compared with wall-clock seconds, so the loop sleeps in
        // 50 ms steps until that second has passed.
        long expires = NXNetSessionManager.getInstance(app).getSession().getTokenExpires();
        while (System.currentTimeMillis() / 1000 < expires) {
            Thread.sleep(50);
        }

        Answer info = call(l -> plugin.getUserInfo(app, l));
        // The answer's message is the failure text, so a failed refresh reports why.
        assertEquals(info.message(), 0, info.code());
        assertEquals("Ode", info.extras().getString("KEY_PERSON_NAME"));
        // The session now holds a new access token in place of the expired one.
        assertNotEquals(old, NXNetSessionManager.getInstance(app).getSession().getAccessToken());
    }

    @Test
    public void closingTheLoginPageAnswersUserCanceled() {
        Answer answer = call(listener -> {
            plugin.login(host, listener);
            // Cancelling the dialog is the user closing the login page before signing in.
            ShadowDialog.getLatestDialog().cancel();
        });
        assertEquals(NXNexonNet.CODE_NXNET_USER_CANCELED, answer.code());
        assertFalse(plugin.isConnected());
    }
}
