/*
 * Runs NPAccount's banner, push and SMS setting, and settlement screens in Robolectric against a
 * ToyServer from Hosts.accountServer. setUp resets the banner manager singleton, gets the
 * NPAccount instance for "svc-7" and starts a login by clicking the option tagged 9999 on the
 * login selection screen. Each test opens screens through NPAccount, drives them with Screens and
 * alert clicks, then checks what reached the listeners, the preferences or the server. Banner
 * callbacks land in BannerEvents in arrival order; other results land in gameResult or in a
 * per-call AtomicReference. tearDown stops the server.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.callalin.npaccount.R;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.android.ui.auth.NXToyLoginATypeSelectActivity;
import kr.co.callalin.toy.android.ui.banner.NXToyEndingBannerActivity;
import kr.co.callalin.toy.android.ui.banner.NXToyFullBannerActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyPushNSMSActivity;
import kr.co.callalin.toy.android.ui.constants.NXToyPermissionRequestCodes;
import kr.co.callalin.toy.android.ui.constants.NXToyRequestCodes;
import kr.co.callalin.toy.android.ui.etc.NXToySettlementFundActivity;
import kr.co.callalin.toy.android.ui.etc.NXToySettlementFundConfirmActivity;
import kr.co.callalin.toy.android.ui.etc.NXToySettlementFundItemConfirmActivity;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyOnPushResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.Hosts;
import standin.Screens;
import standin.ToyServer;

@RunWith(RobolectricTestRunner.class)
public class NPAccountBannerTest {

    /** What the game hears from the banner screens, in order. */
    private static class BannerEvents extends CopyOnWriteArrayList<String> implements NPBannerListener, NPEndingBannerListener {
        /**
         * The activity passed to onExit, kept so a test can check which screen reported the exit.
         */
        Activity screen;

        @Override
        public void onBannerClick(Activity bannerActivity, String landInfo) {
            // Each event is a plain string, so a whole sequence can be compared with List.of in
            // one assertion.
            add("click " + landInfo);
        }

        @Override
        public void onDismissBanner() {
            add("dismiss");
        }

        @Override
        public void onFailed(NXToyResult result) {
            add("failed " + result.errorCode);
        }

        @Override
        public void onExit(Activity bannerActivity) {
            screen = bannerActivity;
            add("exit");
        }
    }

    private ToyServer server;
    private Activity host;
    private NPAccount account;
    /**
     * One event list per test, shared by showBanner and showEndingBanner so their events form one
     * sequence.
     */
    private final BannerEvents events = new BannerEvents();
    /**
     * Holds only the newest NXToyResult from the login and screen listeners.
     */
    private final AtomicReference<NXToyResult> gameResult = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = Hosts.accountServer();
        Hosts.resetSingletons(NXBannerManager.class);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        account = NPAccount.getInstance(host, "svc-7");
        account.login(host, gameResult::set);
        NXToyLoginATypeSelectActivity select = Screens.open(host, NXToyLoginATypeSelectActivity.class);
        // performClick returns true only when the view has a click listener, so the assertion also
        // fails if the option cannot be clicked.
        assertTrue(select.getWindow().getDecorView().findViewWithTag(9999).performClick());
        // Waiting for the selection screen to finish means the pick has been handled before any
        // test starts.
        Hosts.await(select::isFinishing);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void confirmAlert() {
        // The alert may appear later, so this waits for one; reset afterwards clears it so the
        // next call waits for a new alert instead of clicking this one again.
        Hosts.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }

    /**
     * Opens the push and SMS settings and, once row shows, turns its switch and confirms; setting
     * then holds the listener's answer.
     */
    private NXToyPushNSMSActivity toggleSetting(int row, int toggle, AtomicReference<NXToyResult> setting) {
        // Cleared first so the final wait cannot return an answer left by an earlier toggle.
        setting.set(null);
        account.showPushNSmsSetting(host, "Settings", null, null, setting::set);
        NXToyPushNSMSActivity screen = Screens.open(host, NXToyPushNSMSActivity.class);
        // The row may be hidden at first, so the switch is clicked only once its row shows.
        Hosts.await(() -> screen.findViewById(row).isShown());
        Screens.click(screen, toggle);
        confirmAlert();
        // The answer comes after the confirmation, through the listener given to
        // showPushNSmsSetting.
        Hosts.await(() -> setting.get() != null);
        return screen;
    }

    @Test
    public void pushToggleOnSendsOnPushAndTellsTheListener() {
        AtomicReference<NXToyResult> setting = new AtomicReference<>();
        NXToyPushNSMSActivity push = toggleSetting(R.id.pushset_layout, R.id.push_set_on_off, setting);

        NXToyOnPushResult result = (NXToyOnPushResult) setting.get();
        // The answer is tagged with the OnPush request type's code.
        assertEquals(NXToyRequestType.OnPush.getCode(), result.requestTag);
        assertTrue(result.result.createdAt.matches("\\d{14}"));
        // Turning push on stores 1 as the push agreement in the common preferences and switches
        // the icon to check_t.
        assertEquals(1, NPCommonPrefCtl.getInstance().getPushAgree());
        ImageView icon = push.findViewById(R.id.push_set_on_off);
        assertEquals(R.drawable.check_t, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The server now answers as global with a Korean policy, and a second login with the same
        // option makes the account global before the phone row is used.
        server.setGlobal(true);
        server.setPolicies("KR", NXToyPushNSMSActivity.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER);
        account.setCountry(NXLocale.COUNTRY.Korea);
        account.login(host, 9999, gameResult::set);
        // isGlobal turns true only once that login's answer is handled, hence the wait.
        Hosts.await(account::isGlobal);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The phone permission and a line number are set so the phone row has a number to read.
        shadowOf(host.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("010-5550-1234");
        toggleSetting(R.id.phoneset_layout, R.id.phone_set_on_off, setting);
        // The phone switch answers an NXToyValidatePolicyResult with result code 2501, not an
        // OnPush result.
        assertEquals(2501, ((NXToyValidatePolicyResult) setting.get()).result.code);

        // The consent query fails once the phone permission is granted: the push row still shows.
        shadowOf(host.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Opened with the phone permission denied; the alert that comes up is confirmed before the
        // server stops.
        account.showPushNSmsSetting(host, "Settings", null, null, setting::set);
        NXToyPushNSMSActivity offline = Screens.open(host, NXToyPushNSMSActivity.class);
        confirmAlert();
        // Stopping the server makes the query that follows the permission grant fail.
        server.stop();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The permission result is delivered by hand, as the system would after the user grants
        // it.
        offline.onRequestPermissionsResult(NXToyPermissionRequestCodes.REQUEST_PHONE_NUMBER_PERMISSION, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Hosts.await(() -> offline.findViewById(R.id.pushset_layout).isShown());
        assertFalse(offline.findViewById(R.id.phoneset_layout).isShown());
    }

    @Test
    public void bannerClickAndDismissThenEndingBannerExit() {
        // Banner 7 has a "Go" button and land info "event:7", which the click passes on to
        // onBannerClick.
        server.addBanner(7, "http://img.example/7.png", "Go", "event:7");
        account.showBanner(host, events);
        NXToyFullBannerActivity banner = Screens.open(host, NXToyFullBannerActivity.class);
        // Go and then close on the same screen, so the click is reported before the dismiss.
        Screens.click(banner, R.id.npbanner_go_ll);
        Screens.click(banner, R.id.npbanner_close_iv);
        assertTrue(banner.isFinishing());
        // The server counts the click; the wait allows for the count arriving after the screen has
        // finished.
        Hosts.await(() -> server.getBannerClicks(7) == 1);

        // The ending banner has empty button text; only its exit is used.
        server.setEndingBanner(9, "http://img.example/9.png", "", "ending:9");
        account.showEndingBanner(host, events);
        NXToyEndingBannerActivity ending = Screens.open(host, NXToyEndingBannerActivity.class);
        Screens.click(ending, R.id.ending_banner_exit);
        assertTrue(ending.isFinishing());
        // onExit received the ending banner screen itself.
        assertEquals(ending, events.screen);
        // The ending banner adds only exit, after the full banner's click and dismiss.
        assertEquals(List.of("click event:7", "dismiss", "exit"), events);
    }

    private NXToySettlementFundActivity openSettlement() {
        // The settlement screen gets item name, price and terms text; its result reaches
        // gameResult only through closeSettlement.
        account.showSettlementFund(host, "Gem pack", "480 JPY", "Payment terms", gameResult::set);
        return Screens.open(host, NXToySettlementFundActivity.class);
    }

    private static void enterBirthMonth(NXToySettlementFundActivity settle, int year, int month) {
        // Tapping the birthday field opens a dialog of number pickers, found as the latest dialog.
        Screens.click(settle, R.id.etBirthDay);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.number_pciker_year)).setValue(year);
        ((NumberPicker) picker.findViewById(R.id.number_pciker_month)).setValue(month);
        // OK on the picker fills the field; confirm then raises an alert that confirmAlert
        // accepts.
        picker.findViewById(R.id.number_picker_ok_btn).performClick();
        Screens.click(settle, R.id.btnConfirm);
        confirmAlert();
    }

    /** The confirm screen closes, the settlement screen hands its result up, and the bridge passes it on. */
    private NXToyResult closeSettlement(NXToySettlementFundActivity settle, Activity confirm) {
        Screens.close(settle, confirm);
        Hosts.await(settle::isFinishing);
        // The settlement screen's result code and intent are passed to NPAccount as
        // onActivityResult would receive them for REQ_SETTLEMENT_FUND.
        account.onActivityResult(host, NXToyRequestCodes.REQ_SETTLEMENT_FUND, shadowOf(settle).getResultCode(),
                shadowOf(settle).getResultIntent(), gameResult::set);
        return gameResult.get();
    }

    @Test
    public void adultBirthMonthConfirmsTheItemAndAnswersSuccess() {
        NXToySettlementFundActivity settle = openSettlement();
        // May 1990 is an adult's birth month, so the item confirmation screen opens, not the
        // consent screen.
        enterBirthMonth(settle, 1990, 5);
        NXToySettlementFundItemConfirmActivity item = Screens.open(settle, NXToySettlementFundItemConfirmActivity.class);
        Screens.click(item, R.id.btnOk);
        assertEquals(0, closeSettlement(settle, item).errorCode);
    }

    @Test
    public void minorWhoCancelsTheConsentScreenAnswersCancel() {
        NXToySettlementFundActivity settle = openSettlement();
        // Ten years before the current year is a minor's birth month, which leads to the consent
        // screen instead.
        enterBirthMonth(settle, Calendar.getInstance().get(Calendar.YEAR) - 10, 1);
        NXToySettlementFundConfirmActivity consent = Screens.open(settle, NXToySettlementFundConfirmActivity.class);
        // Closed with a null view, as the close button's click would.
        consent.onCloseBtnClick(null);
        // The closed consent reaches the game as CODE_SETTLEMENT_CANCELED.
        assertEquals(NPAccount.CODE_SETTLEMENT_CANCELED, closeSettlement(settle, consent).errorCode);
    }

    @Test
    public void notTodayHidesTheBannerTheNextTime() {
        server.addBanner(1, "http://img.example/1.png", "", "a");
        server.addBanner(2, "http://img.example/2.png", "", "b");
        account.showBanner(host, events);
        NXToyFullBannerActivity banner = Screens.open(host, NXToyFullBannerActivity.class);
        // The toggle is pressed while the first banner shows, and later only banner 1 is missing.
        Screens.click(banner, R.id.npbanner_toggle_ll);
        // Two closes are needed for the two banners, yet only one dismiss reaches the listener.
        Screens.click(banner, R.id.npbanner_close_iv);
        Screens.click(banner, R.id.npbanner_close_iv);
        assertEquals(List.of("dismiss"), events);

        account.showBanner(host, events);
        banner = Screens.open(host, NXToyFullBannerActivity.class);
        // The banner list reaches the screen as JSON in this intent extra; parsing it shows which
        // banners were sent.
        List<NXToyBanner> shown = NXJsonUtil.fromObject(banner.getIntent().getStringExtra("NPGetBannerListResultSet"),
                NXToyBannerListResult.ResultSet.class).bannerList;
        assertEquals(1, shown.size());
        // Only the banner with sn 2 is left.
        assertEquals(2, shown.get(0).sn);
    }

    @Test
    public void noBannerAnswersFailed() {
        // With no banner added on the server, the wait ends at the first event, and that event
        // must be the only one: a failure with CODE_NO_BANNER.
        account.showBanner(host, events);
        Hosts.await(() -> !events.isEmpty());
        assertEquals(List.of("failed " + NPAccount.CODE_NO_BANNER), events);
    }
}
