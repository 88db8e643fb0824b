/*
 * Tests the web pages, customer service and plate screens the game opens through the bridge. setUp
 * logs in as a guest through the bridge first, so every test has a session and the login reply has
 * already been read. Every call uses call id "9", so reply() checks the method name and cuts off
 * "$9". Robolectric only records the intents a screen starts, so started() waits for a screen of
 * the wanted class and builds it from that intent. Plate contents come from server.setPlate, and
 * the test checks each item click by the screen it opens or by the message the game receives.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.obrovex.protac.HrballMainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.auth.NXToyTermViewActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyCustomerServiceActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyGameInfoActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyPlateActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyTermsListActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyUserInfoActivity;
import kr.co.callalin.toy.android.ui.board.NXToyCSActivity;
import kr.co.callalin.toy.android.ui.board.NXToyNCSActivity;
import kr.co.callalin.toy.android.ui.board.NXToyWebActivity;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.Hosts;
import standin.Screens;
import standin.ToyServer;

/**
 * Web pages, customer service and the plate, called by the game through the bridge with a guest
 * signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class NPAccountPlateTest {

    private ToyServer server;
    /**
     * Base URL of the account server, which also serves the pages (notice, auth, help center)
     * checked below.
     */
    private String pages;
    private HrballMainActivity game;
    private NPAccountForUnity bridge;
    private int sent;

    @Before
    public void setUp() throws Exception {
        server = Hosts.accountServer();
        pages = "http://" + server.getAddress();
        // NXPlateManager is reset so plate state from an earlier test does not carry over.
        Hosts.resetSingletons(NXPlateManager.class);
        NPAccountForUnity.instance = null;
        Hosts.bindBilling(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(HrballMainActivity.class).setup().get();
        bridge = NPAccountForUnity.getInstance(game, "svc-7");
        sent = UnityPlayer.getMessages().size();
        call("login", "[9999]");
        // The login reply is read here, so sent points past it when each test starts.
        assertEquals(0, reply("OnResult").getInt("errorCode"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void call(String method, String args) {
        bridge.ExecuteMethod(game, method, args, "9");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's next reply, which must be method's, without its "$9". */
    private JSONObject reply(String method) throws Exception {
        Hosts.await(() -> UnityPlayer.getMessages().size() > sent);
        String[] message = UnityPlayer.getMessages().get(sent++);
        assertEquals(method, message[1]);
        assertTrue(message[2].endsWith("$9"));
        // For example, "{\"errorCode\":0}$9" loses its last two characters and leaves the JSON
        // object.
        return new JSONObject(message[2].substring(0, message[2].length() - 2));
    }

    /** Waits until parent starts a screen of the class, then creates it as the system would. */
    private static <T extends Activity> T started(Activity parent, Class<T> screen) {
        AtomicReference<Intent> intent = new AtomicReference<>();
        Hosts.await(() -> {
            // getNextStartedActivity takes each intent off the queue as it reads it, so intents
            // for other classes are skipped and lost while waiting.
            Intent next = shadowOf(parent).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                intent.set(next);
            }
            return intent.get() != null;
        });
        // setup() runs the activity through create, start and resume, as launching it would.
        return Robolectric.buildActivity(screen, intent.get()).setup().get();
    }

    private static void click(Activity list, int position) {
        // The rows of the plate and list screens are tagged with their position, so 0 is the first
        // item.
        assertTrue(list.getWindow().getDecorView().findViewWithTag(position).performClick());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String lastUrl(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.npcommon_webview)).getLastLoadedUrl();
    }

    /** The server's plate for group with the items; the game shows it with params. */
    private NXToyPlateActivity plate(int group, String items, String params) throws Exception {
        server.setPlate(group, "Settings", items);
        // quote makes the params a JSON string inside the argument array. For example, group 2
        // with params "{}" sends [2, "{}"].
        call("showPlate", "[" + group + ", " + JSONObject.quote(params) + "]");
        return started(game, NXToyPlateActivity.class);
    }

    @Test
    public void noticePageOpensAndClosingItAnswersOnClose() throws Exception {
        server.addPost("notice", "Maintenance", "The servers stop at four.");
        call("showNotice", "[]");
        NXToyWebActivity notice = Screens.open(game, NXToyWebActivity.class);
        assertEquals(pages + "/notice", lastUrl(notice));
        WebView page = notice.findViewById(R.id.npcommon_webview);
        assertEquals(String.valueOf(NXToySessionManager.getInstance(game).getSession().getNpsn()),
                shadowOf(page).getLastAdditionalHttpHeaders().get("x-toy-npsn"));
        assertTrue(Hosts.get(lastUrl(notice)).contains("<h2>Maintenance</h2>"));

        notice.onCloseBtnClick(null);
        Screens.close(game, notice);
        // Only the close button's path answers OnClose, and it reports errorCode 0.
        assertEquals(0, reply("OnClose").getInt("errorCode"));
    }

    @Test
    public void customerServiceShowsTheServersInfoAndItsHelpCenterCarriesTheSessionOrIsThePlateWhenGlobal() throws Exception {
        server.setCustomerService("{email: 'help@game.example', phone: '02-555-0100', hours: '10-19'}");
        // The arguments here are a bare JSON object, not an array.
        call("showCustomerService", "{\"server\": \"east\"}");
        NXToyCustomerServiceActivity cs = started(game, NXToyCustomerServiceActivity.class);
        // The server's fields appear as labelled lines in the order e-mail, phone and hours.
        assertEquals("E-mail: help@game.example\nPhone: 02-555-0100\nHours: 10-19", text(cs, R.id.infoText));

        Screens.click(cs, R.id.csHelpCenterBtn);
        NXToyCSActivity help = started(cs, NXToyCSActivity.class);
        assertEquals("{\"server\":\"east\"}", help.getIntent().getStringExtra("meta"));
        NXToySession session = NXToySessionManager.getInstance(game).getSession();
        // The help center opens through the auth page with the service id, the session's npsn and
        // token, and redirect_uri /cc. The meta extra is the game's object in compact form.
        String url = pages + "/auth?client_id=svc-7&npsn=" + session.getNpsn() + "&np_token=" + session.getNptoken() + "&redirect_uri=/cc";
        assertEquals(url, lastUrl(help));
        assertTrue(Hosts.get(url).contains("<h1>Help center</h1>"));

        server.setGlobal(true);
        call("login", "[9999]");
        assertEquals(0, reply("OnResult").getInt("errorCode"));
        server.setPlate(0, "Support", "[{title: 'Help center', code: 'cc', meta: {}}]");
        call("showCustomerService", "{\"server\": \"east\"}");
        // After a global login the same call shows the server's group 0 plate, titled Support,
        // instead of the customer service screen.
        assertEquals("Support", text(started(game, NXToyPlateActivity.class), R.id.title));
    }

    @Test
    public void plateItemsAnswerTheGameOrOpenTheirScreen() throws Exception {
        NXToyPlateActivity plate = plate(2, "[{title: 'My account', code: 'account', meta: {}},"
                + " {title: 'Coupon', code: 'meta_js', meta: {action: 'coupon'}}]", "{}");
        assertEquals("Settings", text(plate, R.id.title));
        click(plate, 0);
        // An account item opens the user info screen for the guest.
        assertEquals("Logged in as a guest", text(started(plate, NXToyUserInfoActivity.class), R.id.login_text));

        click(plate, 1);
        assertTrue(plate.isFinishing());
        // A meta_js item closes the plate and sends its meta to the game as a PlateButtonClick
        // result, with the meta as a JSON string.
        JSONObject performed = reply("OnActionPerformedResult");
        assertEquals(NXToyRequestType.PlateButtonClick.getCode(), performed.getInt("requestTag"));
        assertEquals("coupon", new JSONObject(performed.getString("result")).getString("action"));
    }

    @Test
    public void termsListAndGameInfoComeFromTheServer() throws Exception {
        server.addTerm(1, "service", "Terms of service", "Play fair.");
        server.setGameInfo("{gameName: 'Protac', company: 'Obrovex', rating: '12+', ratingNumber: 'CC-0001'}");
        NXToyPlateActivity plate = plate(0, "[{title: 'Terms', code: 'terms', meta: {}}, {title: 'About', code: 'gameinfo', meta: {}}]", "{}");
        click(plate, 0);
        NXToyTermsListActivity terms = started(plate, NXToyTermsListActivity.class);
        // The terms list takes its title from the plate item, and opening a term shows the text
        // the server holds for it.
        assertEquals("Terms", text(terms, R.id.title));
        click(terms, 0);
        assertEquals("Play fair.", text(started(terms, NXToyTermViewActivity.class), R.id.termContent));

        click(plate, 1);
        assertEquals("Title: Protac\nCompany: Obrovex\nRating: 12+\nRating number: CC-0001",
                text(started(plate, NXToyGameInfoActivity.class), R.id.infoText));
    }

    @Test
    public void urlItemsOpenTheWebScreenAndSupportPagesAreHandedTheGamesParams() throws Exception {
        NXToyPlateActivity plate = plate(3, "[{title: 'News', code: 'url', meta: {url: 'http://site.example/news', query: 'page=2'}},"
                + " {title: 'Ask', code: 'url', meta: {url: 'http://support.vendor.example/ask'}}]", "{\"server\":\"east\"}");
        click(plate, 0);
        NXToyWebActivity news = started(plate, NXToyWebActivity.class);
        assertEquals("News", text(news, R.id.tvWebtitle));
        // The item's query is appended after "?", and its title becomes the web screen's title.
        assertEquals("http://site.example/news?page=2", lastUrl(news));
        // A page that fails to load is hidden; the next page that loads shows again.
        WebView page = news.findViewById(R.id.npcommon_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "offline", lastUrl(news));
        client.onPageFinished(page, lastUrl(news));
        // A load error followed by a finished load hides the web view.
        assertEquals(View.GONE, page.getVisibility());
        client.onPageStarted(page, "http://site.example/news?page=3", null);
        client.onPageFinished(page, "http://site.example/news?page=3");
        // Starting a new page clears the hidden state, so the next finished load shows the web
        // view again.
        assertEquals(View.VISIBLE, page.getVisibility());

        click(plate, 1);
        // The second item has no query and opens NXToyNCSActivity instead of the web screen. The
        // game's showPlate params are appended to its URL, URL-encoded, as params.
        assertEquals("http://support.vendor.example/ask?params=" + Uri.encode("{\"server\":\"east\"}"),
                lastUrl(started(plate, NXToyNCSActivity.class)));
    }

    /** The gallery's answer (10002) reaches the page on current Android too. */
    @Test
    public void helpCenterAttachesThePickedImageToThePage() throws Exception {
        call("showHelpCenter", "[\"{}\"]");
        NXToyCSActivity help = started(game, NXToyCSActivity.class);
        File image = new File(help.getCacheDir(), "shot.png");
        // The three bytes 1, 2 and 3 encode in Base64 as AQID, which the page must receive below.
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        help.callGallery("attach");
        ShadowActivity.IntentForResult pick = Screens.awaitStarted(help);
        // The gallery is opened for a result under request code 10002.
        assertEquals(10002, pick.requestCode);
        shadowOf(help).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The picked file reaches the page through a javascript: URL that carries the file's
        // Base64 content and its name.
        Hosts.await(() -> lastUrl(help).startsWith("javascript:"));
        assertTrue(lastUrl(help).contains("value='AQID'"));
        assertTrue(lastUrl(help).contains("value='shot.png'"));
    }
}
