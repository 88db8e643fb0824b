/*
 * Runs login flows through NPAccount directly, on a plain Activity with no Unity bridge.
 * account.login opens the login-type select screen. The test clicks the icon tagged with a login
 * type, and the session types checked are 9999 for guest, 4 for email, 1 for member and 9998 for
 * Play Games. It then walks each child screen with Screens.open and Screens.close. Last, it hands
 * the select screen's result code to account.onActivityResult, as a game activity would, and that
 * call reports through gameResult. Session state is read from NXToySessionManager after each flow,
 * and clearing the session forces a fresh login.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.callalin.android.NXNexonCom;
import com.callalin.android.ui.NPGetNexonSNActivity;
import com.callalin.android.ui.NPLoginActivity;
import com.callalin.npaccount.R;
import com.google.android.gms.games.Games;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.NXAuthListener;
import kr.co.callalin.android.sns.ui.NPEmailLoginActivity;
import kr.co.callalin.android.sns.ui.NPEmailLoginCheckActivity;
import kr.co.callalin.android.sns.ui.NPEmailResetPasswordActivity;
import kr.co.callalin.android.sns.ui.NPEmailResetPasswordSuccessActivity;
import kr.co.callalin.android.sns.ui.NPEmailSignUpActivity;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.auth.NXToyLoginATypeSelectActivity;
import kr.co.callalin.toy.android.ui.auth.NXToyTermsActivity;
import kr.co.callalin.toy.android.ui.constants.NXToyRequestCodes;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Hosts;
import standin.Screens;
import standin.ToyServer;

@RunWith(RobolectricTestRunner.class)
public class NPAccountLoginTest {

    private ToyServer server;
    private Activity host;
    private NPAccount account;
    /**
     * Every callback in this file writes here, so it holds only the latest result, and a later
     * flow overwrites an earlier one.
     */
    private final AtomicReference<NXToyResult> gameResult = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = Hosts.accountServer();
        // A plain Activity host does not forward results by itself. Results reach NPAccount only
        // where the test calls onActivityResult.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        account = NPAccount.getInstance(host, "svc-7");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NXToySession session() {
        return NXToySessionManager.getInstance(host).getSession();
    }

    /** The game's login: the login-type screen opens on the game's activity. */
    private NXToyLoginATypeSelectActivity openLoginSelect() {
        account.login(host, gameResult::set);
        return Screens.open(host, NXToyLoginATypeSelectActivity.class);
    }

    private void choose(NXToyLoginATypeSelectActivity select, int loginType) {
        // The icons are tagged with their login type as an Integer, and findViewWithTag compares
        // with equals, so the boxed int matches. performClick returns true only when a click
        // listener ran.
        View icon = select.getWindow().getDecorView().findViewWithTag(loginType);
        assertTrue(icon.performClick());
    }

    /** The select screen closes; its result reaches NPAccount as the bridge hands it on. */
    private NXToyResult closeLoginSelect(NXToyLoginATypeSelectActivity select) {
        Hosts.await(select::isFinishing);
        // Data is passed as null because only the result code of the select screen is forwarded.
        // The return value is whatever the callback last stored.
        account.onActivityResult(host, NXToyRequestCodes.REQ_LOGINSELECT_CODE, shadowOf(select).getResultCode(), null, gameResult::set);
        return gameResult.get();
    }

    private void type(Activity screen, int id, String text) {
        View field = screen.findViewById(id);
        // Some screens use NXEditText, so that type is checked first. Any other view is cast to
        // EditText, so a field of a third type fails with ClassCastException.
        if (field instanceof NXEditText) {
            ((NXEditText) field).setText(text);
        } else {
            ((EditText) field).setText(text);
        }
    }

    /** The member screen that parent opened, with the id and password sent. */
    private NPLoginActivity signInMember(Activity parent, String id, String password) {
        NPLoginActivity login = Screens.open(parent, NPLoginActivity.class);
        type(login, R.id.etId, id);
        type(login, R.id.etPassword, password);
        // Returns right after the click without waiting for the server. Callers close the screen,
        // or wait on it, themselves.
        Screens.click(login, R.id.btLogin);
        return login;
    }

    /** The terms screen that parent opened, once it lists its terms. */
    private NXToyTermsActivity openTerms(Activity parent) {
        NXToyTermsActivity terms = Screens.open(parent, NXToyTermsActivity.class);
        // The box turns VISIBLE once the terms have loaded. Waiting for it keeps the test from
        // clicking rows that do not exist yet.
        Hosts.await(() -> terms.findViewById(R.id.nplogin_box).getVisibility() == View.VISIBLE);
        return terms;
    }

    /** Ticks every listed term and agrees. */
    private void agreeTerms(Activity parent, NXToyTermsActivity terms) {
        LinearLayout rows = terms.findViewById(R.id.npterms_terms);
        // Each row's checkbox is clicked exactly once before the agree button.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).findViewById(R.id.npterms_item_checkbox).performClick();
        }
        Screens.click(terms, R.id.npterms_agree);
        Screens.close(parent, terms);
    }

    @Test
    public void guestLoginToAGlobalServiceAgreesToTermsShownAsPagesAndKeepsTheSession() throws Exception {
        // Term id 1 is what the page URL below ends with.
        server.addTerm(1, "service", "Terms of service", "Play fair.");
        server.setGlobal(true);
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 9999);
        NXToyTermsActivity terms = openTerms(select);
        Screens.click(terms, R.id.npterms_item_view);
        String page = shadowOf(terms).getNextStartedActivity().getStringExtra("url");
        // Clicking a term's view button starts a page screen whose url extra is the page server
        // plus /term/text/ and the term id.
        assertEquals(NXToyRequestType.getPageServerURL() + "/term/text/1", page);
        // Fetching that URL shows the server serves the term's text, not just that a URL was
        // built.
        assertTrue(Hosts.get(page).contains("Play fair."));
        agreeTerms(select, terms);

        NXToyLoginResult result = (NXToyLoginResult) closeLoginSelect(select);
        assertEquals(0, result.errorCode);
        assertEquals(9999, session().getType());
        // The session must hold the npSN returned in the login result, and because the service is
        // global it is marked global.
        assertEquals(result.result.npSN, session().getNpsn());
        assertTrue(session().isGlobal());
    }

    @Test
    public void emailSignUpThenSignIn() {
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 4);
        NPEmailLoginCheckActivity check = Screens.open(select, NPEmailLoginCheckActivity.class);
        type(check, R.id.etEmailInput, "kim@example.com");
        Screens.click(check, R.id.btContinue);
        // The address is new, so Continue opens the sign-up screen. In the second round the same
        // address opens the sign-in screen.
        NPEmailSignUpActivity signUp = Screens.open(check, NPEmailSignUpActivity.class);
        // With no meta-data in the manifest, the terms link opens the locale's default terms.
        shadowOf(signUp.getPackageManager()).getInternalMutablePackageInfo(signUp.getPackageName()).applicationInfo.metaData = null;
        signUp.onTermsPolicyBtnClick(null);
        assertEquals(NXToyRequestType.getPageServerURL() + "/term/3", Screens.awaitStarted(signUp).intent.getStringExtra("url"));
        type(signUp, R.id.etPasswordInput, "secret77");
        Screens.click(signUp, R.id.btSignUp);
        Screens.close(check, signUp);
        Screens.close(select, check);
        assertEquals(0, closeLoginSelect(select).errorCode);
        long npsn = session().getNpsn();
        assertEquals(4, session().getType());

        // Clearing the session makes the second login a real sign-in rather than a reuse of the
        // stored session. The npsn it yields must equal the sign-up's.
        NXToySessionManager.getInstance(host).clear();
        select = openLoginSelect();
        choose(select, 4);
        check = Screens.open(select, NPEmailLoginCheckActivity.class);
        type(check, R.id.etEmailInput, "kim@example.com");
        Screens.click(check, R.id.btContinue);
        NPEmailLoginActivity signIn = Screens.open(check, NPEmailLoginActivity.class);
        type(signIn, R.id.etPasswordInput, "secret77");
        Screens.click(signIn, R.id.btLogin);
        Screens.close(check, signIn);
        Screens.close(select, check);
        assertEquals(0, closeLoginSelect(select).errorCode);
        assertEquals(npsn, session().getNpsn());
    }

    @Test
    public void memberLoginThroughTheLoginScreenConnectsThePlugin() {
        server.addMember("member1", "pw1234");
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 1);
        Screens.close(select, signInMember(select, "member1", "pw1234"));
        assertEquals(0, closeLoginSelect(select).errorCode);
        assertEquals(1, session().getType());

        NXNexonCom plugin = new NXNexonCom(host);
        // queryNpsn opens the member login screen on the host itself. Its result intent is handed
        // on under REQ_GET_NPSN_CODE and comes back as an NXToyNpsnResult.
        plugin.queryNpsn(host);
        NPLoginActivity query = signInMember(host, "member1", "pw1234");
        Hosts.await(query::isFinishing);
        account.onActivityResult(host, NXToyRequestCodes.REQ_GET_NPSN_CODE, Activity.RESULT_OK,
                shadowOf(query).getResultIntent(), gameResult::set);
        assertEquals(session().getNpsn(), ((kr.co.callalin.toy.api.result.NXToyNpsnResult) gameResult.get()).result.npSN);

        AtomicReference<Integer> state = new AtomicReference<>();
        NXAuthListener listener = (code, message, extras) -> state.set(code);
        plugin.isConnect(host, listener);
        // isConnect reports 0 while the member is signed in and 90400 after the plugin logs out.
        assertEquals(0, (int) state.get());
        plugin.logout(host, null);
        plugin.isConnect(host, listener);
        assertEquals(90400, (int) state.get());
    }

    @Test
    public void playGamesLoginSignsThePlayerInOnTheServer() {
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 9998);
        // Choosing Play Games starts a sign-in activity for a result. The player is signed in
        // before RESULT_OK is delivered, so the session's account id becomes player-42.
        ShadowActivity.IntentForResult signIn = Screens.awaitStarted(select);
        Games.signInPlayer("player-42", "Kim");
        shadowOf(select).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertEquals(0, closeLoginSelect(select).errorCode);
        assertEquals(9998, session().getType());
        assertEquals("player-42", session().getAccountId());
    }

    @Test
    public void enterToyAsksForTermsAddedAfterLogin() {
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 9999);
        closeLoginSelect(select);
        // Term 5 is added after login, so only enterToy, and not the earlier login, asks the
        // player to agree to it.
        server.addTerm(5, "toast", "Push notice", "We send notices.");

        account.enterToy(host, gameResult::set);
        agreeTerms(host, openTerms(host));
        // The answer carries the EnterToy request tag, which marks which request the callback is
        // for.
        account.onActivityResult(host, NXToyRequestCodes.REQ_ADDITIONAL_AGREETERM_CODE, Activity.RESULT_OK, null, gameResult::set);
        assertEquals(0, gameResult.get().errorCode);
        assertEquals(NXToyRequestType.EnterToy.getCode(), gameResult.get().requestTag);

        // Terms that do not load show the error, and back leaves the screen.
        server.addTerm(6, "service", "New rules", "Play fair.");
        account.enterToy(host, gameResult::set);
        // The terms screen has been requested but not yet built. Stopping the server before
        // building it makes its term load fail.
        Hosts.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        server.stop();
        NXToyTermsActivity terms = Screens.open(host, NXToyTermsActivity.class);
        Hosts.await(() -> "network error".equals(ShadowToast.getTextOfLatestToast()));
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void nexonSnScreenAnswersTheAccountsSn() {
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 9999);
        closeLoginSelect(select);

        account.getNexonSN(host);
        NPGetNexonSNActivity screen = Screens.open(host, NPGetNexonSNActivity.class);
        Hosts.await(screen::isFinishing);
        // The screen finishes by itself once it has the number. The extra defaults to 0, so a
        // missing extra fails the comparison.
        assertEquals(server.getNexonSN(session().getNpsn()), shadowOf(screen).getResultIntent().getLongExtra("nexonSN", 0));
    }

    @Test
    public void resetPasswordSendsTheMailAndShowsTheSuccessScreen() {
        // Runs the sign-up test first so an email account for this address exists.
        emailSignUpThenSignIn();
        Intent intent = new Intent(host, NPEmailResetPasswordActivity.class).putExtra("email", "kim@example.com")
                .putExtra("loginType", 4);
        NPEmailResetPasswordActivity reset = Robolectric.buildActivity(NPEmailResetPasswordActivity.class, intent).setup().get();
        // The reset screen must set FLAG_FULLSCREEN on its window.
        assertTrue((reset.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        type(reset, R.id.etEmailInput, "kim@example.com");
        Screens.click(reset, R.id.btResetPasswd);
        NPEmailResetPasswordSuccessActivity success = Screens.open(reset, NPEmailResetPasswordSuccessActivity.class);
        assertNotNull(success);
        // Exactly one reset mail, to this address, must reach the server.
        assertEquals(java.util.List.of("kim@example.com"), server.getResetMails());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenAndClosingAnswersCancel() {
        server.addMember("member1", "pw1234");
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 1);
        NPLoginActivity login = signInMember(select, "member1", "wrong");
        android.widget.TextView message = login.findViewById(R.id.tvMessageArea);
        Hosts.await(() -> message.getVisibility() == View.VISIBLE);
        // The error message ends with the server's code in parentheses, and the screen stays open
        // so the player can retry.
        assertTrue(message.getText().toString().endsWith("(1405)"));
        assertTrue(!login.isFinishing());

        login.onCloseBtnClick(null);
        Screens.close(select, login);
        select.onCloseBtnClick(null);
        // Closing both screens answers CODE_USER_CANCELED, and the session type -1 shows nobody is
        // logged in.
        assertEquals(NPAccount.CODE_USER_CANCELED, closeLoginSelect(select).errorCode);
        assertEquals(-1, session().getType());
    }

    @Test
    public void declinedTermsSignTheAccountOut() {
        server.addTerm(1, "service", "Terms of service", "Play fair.");
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 9999);
        NXToyTermsActivity terms = openTerms(select);
        Screens.click(terms, R.id.npterms_disagree);
        Screens.close(select, terms);
        // Disagreeing leaves no login, and the select screen stays open so another login type can
        // be chosen.
        assertEquals(-1, session().getType());
        assertTrue(!select.isFinishing());
    }

    @Test
    public void anotherAccountsLoginSignsTheFirstOneOutAndRetries() {
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 9999);
        closeLoginSelect(select);
        // The Play Games player is set before this select screen opens, so the 9998 login signs in
        // player-7.
        Games.signInPlayer("player-7", "Lee");

        select = openLoginSelect();
        choose(select, 9998);
        assertEquals(0, closeLoginSelect(select).errorCode);
        assertEquals("player-7", session().getAccountId());

        server.addMember("member1", "pw1234");
        select = openLoginSelect();
        choose(select, 1);
        Screens.close(select, signInMember(select, "member1", "pw1234"));
        // 1202: the select screen signed the player out and opened the member screen again.
        Screens.close(select, signInMember(select, "member1", "pw1234"));
        assertEquals(0, closeLoginSelect(select).errorCode);
        assertEquals("member1", session().getAccountId());
    }

    @Test
    public void withdrawnAccountIsRecoveredOnLogin() {
        NXToyLoginATypeSelectActivity select = openLoginSelect();
        choose(select, 9999);
        closeLoginSelect(select);
        long npsn = session().getNpsn();
        // The guest account is withdrawn by login type and device UUID, and the session is
        // cleared. The next guest login must bring back the same npsn.
        server.withdraw(9999, NPCommonPrefCtl.getInstance().getUUID());
        NXToySessionManager.getInstance(host).clear();

        select = openLoginSelect();
        choose(select, 9999);
        assertEquals(0, closeLoginSelect(select).errorCode);
        assertEquals(npsn, session().getNpsn());

        server.addMember("member1", "pw1234");
        // A member account is withdrawn by login type and id, and signing in again must still
        // succeed as member1.
        server.withdraw(1, "member1");
        NXToySessionManager.getInstance(host).clear();
        select = openLoginSelect();
        choose(select, 1);
        Screens.close(select, signInMember(select, "member1", "pw1234"));
        assertEquals(0, closeLoginSelect(select).errorCode);
        assertEquals("member1", session().getAccountId());
    }
}
