/*
 * Runs the account flows as one process-wide instance: it starts the SDK's screens and server
 * requests, keeps the answers later steps need, and turns each outcome into an NPListener
 * callback. A login goes from login(type) to a screen or to sendLogin, then to onLoginAnswer,
 * which stores the session and either opens the terms screen or calls completeLogin. Results of
 * started screens arrive only when the host activity forwards its onActivityResult here, which
 * routes them by request code. Shared state lives in instance fields, the last login and enter
 * answers, the last login type and the listeners of open screens, so each new call of a kind
 * replaces the previous one's.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.android.NXNexonCom;
import com.callalin.npaccount.R;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPGoogleGame;
import kr.co.callalin.android.sns.NXAuthListener;
import kr.co.callalin.android.sns.ui.NPEmailLoginCheckActivity;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.plate.NXPlateManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.auth.NXToyLoginATypeSelectActivity;
import kr.co.callalin.toy.android.ui.auth.NXToyTermsActivity;
import kr.co.callalin.toy.android.ui.backup.NXToyDataBackupActivity;
import kr.co.callalin.toy.android.ui.backup.NXToyDataRestoreActivity;
import kr.co.callalin.toy.android.ui.banner.NXToyEndingBannerActivity;
import kr.co.callalin.toy.android.ui.banner.NXToyFullBannerActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyPushNSMSActivity;
import kr.co.callalin.toy.android.ui.board.NXToyCSActivity;
import kr.co.callalin.toy.android.ui.board.NXToyWebActivity;
import kr.co.callalin.toy.android.ui.constants.NXToyRequestCodes;
import kr.co.callalin.toy.android.ui.etc.NXToySettlementFundActivity;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyBillingResult;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyCloseResult;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyNpsnResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.listener.NPListener;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONObject;

/**
 * The account SDK's hub: the game and the SDK's screens call it for login, terms and the
 * account's values; it routes the results of the screens it starts.
 */
public class NPAccount {

    /**
     * Sent when a screen is left or terms are declined; onScreenLogin also treats a screen
     * answering with this code as a cancel.
     */
    public static final int CODE_USER_CANCELED = 90401;
    /**
     * Answer of login(activity, type, listener) for a type its switch has no case for, e.g. 2.
     */
    public static final int CODE_NOT_SUPPORTED = 90400;
    /** The login types that have a path here, in the order the select screen shows them. */
    private static final List<Integer> LOGIN_TYPES = Arrays.asList(9999, 4, 1, 9998);
    /**
     * Answer when the push service call itself throws, before any server request is sent; its
     * requestTag names the request type.
     */
    public static final int CODE_PUSH_ERROR = 90501;
    /** The action of the local pushes dispatchLocalPush schedules; the app's receiver takes it. */
    public static final String ACTION_LOCAL_PUSH = "kr.co.callalin.npaccount.LOCAL_PUSH";
    /**
     * Read through System.getProperty in billingPayment; when unset, the empty default parses to a
     * Uri with no scheme or authority.
     */
    public static final String STORE_SERVER_PROPERTY = "npaccount.store.server";
    /**
     * Name of the manifest meta-data entry that holds the sender id, not the id itself; read
     * through getMetaData.
     */
    private static final String GCM_SENDER_ID = "NPAccountGCMSenderID";
    /**
     * Manifest meta-data key that isEnableGamePlatform requires to be non-empty.
     */
    private static final String GAMES_APP_ID = "com.google.android.gms.games.APP_ID";

    /**
     * Created by the first getInstance call and kept for the process; later Activity arguments do
     * not rebuild it.
     */
    private static NPAccount instance;

    /**
     * Outlives any one activity; used for prefs, meta-data, alarms and the push and event
     * services.
     */
    private final Context applicationContext;
    private final NXToySessionManager sessionManager;
    private final NXNexonCom nexonCom;
    private final NPGoogleGame googleGame;

    /** The last login answer: reported when the select screen closes, and kept for 1301. */
    private NXToyLoginResult loginResult;
    /**
     * Stays -1 until a login(type) call; resolveAlreadyLoginedUser reuses it, so that call needs a
     * login to have been started first.
     */
    private int loginType = -1;
    /**
     * The last EnterToy answer, reported when the additional terms screen returns OK.
     */
    private NXToyLoginResult enterResult;

    /**
     * Prefs and the locale manager are initialized first; every later
     * NPCommonPrefCtl.getInstance() call in this class relies on that.
     */
    private NPAccount(Activity activity) {
        applicationContext = activity.getApplicationContext();
        NPCommonPrefCtl.initialize(applicationContext);
        NXToyLocaleManager.getInstance().initialize(applicationContext);
        sessionManager = NXToySessionManager.getInstance(applicationContext);
        nexonCom = new NXNexonCom(applicationContext);
        googleGame = new NPGoogleGame(activity);
    }

    /**
     * Synchronized so two threads asking at once still get the same instance.
     */
    public static synchronized NPAccount getInstance(Activity activity) {
        if (instance == null) {
            instance = new NPAccount(activity);
        }
        return instance;
    }

    /**
     * serviceID is the game's client id on the account server.
     */
    public static synchronized NPAccount getInstance(Activity activity, String serviceID) {
        // The one-argument form runs first so the prefs exist; the service id and app label are
        // then written on every call, even when the instance already existed.
        NPAccount account = getInstance(activity);
        NPCommonPrefCtl prefs = NPCommonPrefCtl.getInstance();
        prefs.setServiceClientId(serviceID);
        prefs.setServiceTitle(String.valueOf(activity.getApplicationInfo().loadLabel(activity.getPackageManager())));
        NPMapWrapper.loggingStart(activity, serviceID);
        return account;
    }

    /**
     * Opens the login-type screen; its result comes back through onActivityResult
     * (REQ_LOGINSELECT_CODE).
     */
    public void login(Activity activity, NPListener listener) {
        // The outcome reaches the listener given to onActivityResult for REQ_LOGINSELECT_CODE, not
        // this one.
        Intent intent = new Intent(activity, NXToyLoginATypeSelectActivity.class);
        // Copied because the screen takes an ArrayList<Integer> extra and LOGIN_TYPES is a
        // fixed-size Arrays.asList list, not an ArrayList.
        intent.putIntegerArrayListExtra("useMembershipList", new ArrayList<>(LOGIN_TYPES));
        activity.startActivityForResult(intent, NXToyRequestCodes.REQ_LOGINSELECT_CODE);
    }

    public void login(final Activity activity, int loginType, final NPListener listener) {
        // Stored before the switch, so even an unsupported type is the one
        // resolveAlreadyLoginedUser retries.
        this.loginType = loginType;
        final NXToySession session = sessionManager.getSession();
        switch (loginType) {
            case 9999:
                // Sends the device UUID kept in the prefs as the id with an empty password; no
                // screen is shown.
                sendLogin(activity, loginType, NPCommonPrefCtl.getInstance().getUUID(), "", listener);
                break;
            case 4: {
                // The email screen gets the session as JSON; its answer is handled by the
                // REQ_EMAIL_LOGIN branch of onActivityResult, which reads its result and
                // toysession extras.
                Intent intent = new Intent(activity, NPEmailLoginCheckActivity.class);
                intent.putExtra("loginType", loginType);
                intent.putExtra("toySession", NXJsonUtil.toJsonString(session));
                activity.startActivityForResult(intent, NXToyRequestCodes.REQ_EMAIL_LOGIN);
                break;
            }
            case 1:
            case 8:
                // Types 1 and 8 share this path; the current session goes along to nexonCom as
                // JSON extra data.
                nexonCom.setExtraData(NXJsonUtil.toJsonString(session));
                nexonCom.login(activity, null);
                break;
            case 9998:
                googleGame.login(activity, new NXAuthListener() {
                    @Override
                    public void onResult(int resultCode, String resultMessage, Bundle extras) {
                        // Code 0 from the game sign-in means success; its gcId and a fixed token
                        // string are then sent as the login pair, and any other code goes to
                        // listener with the sign-in's message.
                        if (resultCode == 0) {
                            sendLogin(activity, 9998, googleGame.getGcId(), "GoogleGame_Token", listener);
                        } else {
                            listener.onResult(new NXToyResult(resultCode, resultMessage, resultMessage));
                        }
                    }
                });
                break;
            default:
                // Reported at once; no request or screen is started.
                listener.onResult(new NXToyResult(CODE_NOT_SUPPORTED, "login type " + loginType + " is not supported", ""));
                break;
        }
    }

    private void sendLogin(final Activity activity, int loginType, String id, String password, final NPListener listener) {
        // Captured here and stored by onLoginAnswer only when the answer succeeds.
        final NXToySession session = sessionManager.getSession();
        // The request class follows the login type and the factory's result is cast, so each type
        // routed here must map to a login request.
        NXToyLoginRequest request = (NXToyLoginRequest) NXToyRequestFactory.createRequest(
                NXToyRequestType.getTypeFromLoginType(loginType), session);
        request.set(id, password, loginType);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Cast because login requests answer with NXToyLoginResult.
                onLoginAnswer(activity, (NXToyLoginResult) result, session, listener);
            }
        });
        request.execAsync();
    }

    /**
     * A signed-in answer keeps the session and asks for the terms still to agree to; any other
     * answer goes to the listener as it is.
     */
    private void onLoginAnswer(final Activity activity, NXToyLoginResult result, NXToySession session, NPListener listener) {
        // Stored even on failure, so recoverUser and a later select-screen close see the newest
        // answer, e.g. a withdrawn account's.
        loginResult = result;
        if (result.errorCode != 0) {
            listener.onResult(result);
            return;
        }
        // Only a successful answer makes its session current; a failed one leaves the stored
        // session as it was.
        sessionManager.setSession(session);
        // A null or empty newTermList means nothing to agree to; any term ids open the terms
        // screen, and completeLogin then waits for REQ_AGREETERM_CODE.
        if (result.result.newTermList != null && !result.result.newTermList.isEmpty()) {
            startTerms(activity, result.result.newTermList, NXToyRequestCodes.REQ_AGREETERM_CODE);
            return;
        }
        completeLogin(activity, listener);
    }

    private void startTerms(Activity activity, ArrayList<Integer> newTermList, int requestCode) {
        Intent intent = new Intent(activity, NXToyTermsActivity.class);
        intent.putIntegerArrayListExtra("newTermList", newTermList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The select screen ignores a successful answer, so it is closed here.
     */
    private void completeLogin(final Activity activity, NPListener listener) {
        // Only when the login ran from the select screen: finishing it with RESULT_OK makes its
        // close report loginResult through REQ_LOGINSELECT_CODE.
        if (activity instanceof NXToyLoginATypeSelectActivity) {
            // Posted to the UI thread because this path can start in a request callback, and
            // setResult and finish are activity calls.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
        // Runs right after the post, so it can fire before the screen has finished.
        listener.onResult(loginResult);
    }

    /**
     * Signs out the account that is signed in, then logs in again with the last login type.
     */
    public void resolveAlreadyLoginedUser(Activity activity, NPListener listener) {
        // Drops the stored session so the repeated login starts signed out; with loginType still
        // -1 the login switch answers CODE_NOT_SUPPORTED.
        sessionManager.clear();
        login(activity, loginType, listener);
    }

    /**
     * Restores the withdrawn account of the last login answer (1301).
     */
    public void recoverUser(final Activity activity, final NPListener listener) {
        // A fresh session filled from the last login answer, because a failed answer such as a
        // withdrawn account's was never stored as the session.
        final NXToySession session = new NXToySession();
        session.setLogin(loginResult.result);
        NXToyRequest request = NXToyRequestFactory.createRequest(NXToyRequestType.RecoverUser, session);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Handled like a login: success stores this session and may open the terms screen.
                onLoginAnswer(activity, (NXToyLoginResult) result, session, listener);
            }
        });
        request.execAsync();
    }

    /**
     * Enters the game's service with the signed-in account; terms added since the login are asked
     * for first (REQ_ADDITIONAL_AGREETERM_CODE).
     */
    public void enterToy(final Activity activity, final NPListener listener) {
        final NXToySession session = sessionManager.getSession();
        NXToyRequest request = NXToyRequestFactory.createRequest(NXToyRequestType.EnterToy, session);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Kept for REQ_ADDITIONAL_AGREETERM_CODE, whose OK result reports it.
                enterResult = (NXToyLoginResult) result;
                if (result.errorCode == 0) {
                    sessionManager.setSession(session);
                    // New terms take over: listener is not called here, and the answer reaches the
                    // game only through onActivityResult.
                    if (enterResult.result.newTermList != null && !enterResult.result.newTermList.isEmpty()) {
                        startTerms(activity, enterResult.result.newTermList, NXToyRequestCodes.REQ_ADDITIONAL_AGREETERM_CODE);
                        return;
                    }
                }
                // Errors, and successes without new terms, go to listener as they are.
                listener.onResult(result);
            }
        });
        request.execAsync();
    }

    public void agree(Activity activity, List<NXToyTerm> terms, final NPListener listener) {
        NXToyRequest request = NXToyRequestFactory.createRequest(NXToyRequestType.AgreeTerms, sessionManager.getSession());
        request.addParam("terms", terms);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
        request.execAsync();
    }

    /**
     * Opens the SN screen of the signed-in account; it answers REQ_GETNEXONSN_CODE with the long
     * extra "nexonSN".
     */
    public void getNexonSN(Activity activity) {
        // The session goes along as JSON on each call, so the screen sees the current account.
        nexonCom.setExtraData(NXJsonUtil.toJsonString(sessionManager.getSession()));
        nexonCom.getNexonSN(activity, NXToyRequestCodes.REQ_GETNEXONSN_CODE);
    }

    public boolean isGlobal() {
        // Reads the stored session, so it follows the last successful login or enter.
        return sessionManager.getSession().isGlobal();
    }

    public NXLocale.LOCALE getLocale() {
        return NXToyLocaleManager.getInstance().getLocale();
    }

    public NXLocale.COUNTRY getCountry() {
        return NXToyLocaleManager.getInstance().getCountry();
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the manager can answer the listener given to requestPermissions.
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Routes the results of the screens the SDK starts; listener gets the outcome.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data, final NPListener listener) {
        NXLog.debug("onActivityResult " + requestCode + " " + resultCode);
        switch (requestCode) {
            // nexonCom decodes the answer; its extras carry the login result and session as JSON,
            // and missing extras fall into onScreenLogin's no-data branch.
            case NXToyRequestCodes.REQ_NXCOM_CODE:
                nexonCom.onActivityResult(activity, requestCode, resultCode, data, new NXAuthListener() {
                    @Override
                    public void onResult(int code, String message, Bundle extras) {
                        onScreenLogin(activity, code, extras == null ? null : extras.getString(NXNexonCom.KEY_TOY_RESULT),
                                extras == null ? null : extras.getString(NXNexonCom.KEY_TOY_SESSION), listener);
                    }
                });
                break;
            case NXToyRequestCodes.REQ_GET_NPSN_CODE:
                nexonCom.onActivityResult(activity, requestCode, resultCode, data, new NXAuthListener() {
                    @Override
                    public void onResult(int code, String message, Bundle extras) {
                        listener.onResult(NXJsonUtil.fromObject(extras.getString(NXNexonCom.KEY_TOY_RESULT), NXToyNpsnResult.class));
                    }
                });
                break;
            case NXToyRequestCodes.REQ_EMAIL_LOGIN:
                // RESULT_OK (-1) becomes 0, and RESULT_CANCELED is already 0, so a cancel without
                // data lands in onScreenLogin's cancel branch; other codes such as 1201 pass
                // through.
                onScreenLogin(activity, resultCode == Activity.RESULT_OK ? 0 : resultCode,
                        data == null ? null : data.getStringExtra("result"),
                        data == null ? null : data.getStringExtra("toysession"), listener);
                break;
            case NXToyRequestCodes.REQ_AGREETERM_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    completeLogin(activity, listener);
                } else {
                    // Declining signs the account out again, since onLoginAnswer had already
                    // stored the session.
                    sessionManager.clear();
                    cancel(listener);
                }
                break;
            case NXToyRequestCodes.REQ_LOGINSELECT_CODE:
                // completeLogin finishes the select screen with RESULT_OK; the answer it got is in
                // loginResult.
                if (resultCode == Activity.RESULT_OK) {
                    listener.onResult(loginResult);
                } else {
                    cancel(listener);
                }
                break;
            case NXToyRequestCodes.REQ_ADDITIONAL_AGREETERM_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    listener.onResult(enterResult);
                } else {
                    cancel(listener);
                }
                break;
            case NPGoogleGame.RC_SIGN_IN:
                // Handed to googleGame; this listener is not called for it.
                googleGame.onActivityResult(requestCode, resultCode, data);
                break;
            case NXToyRequestCodes.REQ_SETTLEMENT_FUND:
                listener.onResult(settlementResult(data));
                break;
            case REQ_NOTICE_CODE:
                // Any result code counts as closed; resultCode and data are not read.
                noticeCloseListener.onClose(new NXToyCloseResult());
                break;
            case BillingVendorManager.REQUEST_CODE_BILLING:
                BillingVendorManager.getInstance().handleActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * The answer of a login screen: 0 with the result and session it signed in, the screen's own
     * code (1201, 1202, 1301), or a cancel.
     */
    private void onScreenLogin(Activity activity, int code, String resultJson, String sessionJson, NPListener listener) {
        // Either JSON missing means no signed-in answer: code 0, e.g. a canceled email screen, or
        // CODE_USER_CANCELED is a cancel, and anything else, e.g. 1201, is a failure with that
        // code.
        if (resultJson == null || sessionJson == null) {
            if (code == 0 || code == CODE_USER_CANCELED) {
                cancel(listener);
            } else {
                listener.onResult(new NXToyResult(code, "login failed", ""));
            }
            return;
        }
        // Both strings are parsed, so the session passed on is a new object built from the
        // screen's JSON.
        NXToyLoginResult result = NXJsonUtil.fromObject(resultJson, NXToyLoginResult.class);
        onLoginAnswer(activity, result, NXJsonUtil.fromObject(sessionJson, NXToySession.class), listener);
    }

    private void cancel(NPListener listener) {
        // A null listener makes this a no-op.
        if (listener != null) {
            listener.onResult(new NXToyResult(CODE_USER_CANCELED, "user canceled", "user canceled"));
        }
    }

    // ---- data restore and backup ----

    public NPListener dataRestoreListener;
    /**
     * Public, like dataRestoreListener; each show call overwrites the previous listener.
     */
    public NPListener dataBackupListener;

    /** The restore screen reports a restore or a cancel (90105) to listener. */
    public void showDataRestore(Activity activity, String title, NPListener listener) {
        dataRestoreListener = listener;
        Intent intent = new Intent(activity, NXToyDataRestoreActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("parentClass", activity.getClass().getName());
        activity.startActivity(intent);
    }

    /** The backup screen shows the account's backup code and reports it to listener on close. */
    public void showDataBackup(Activity activity, String title, NPListener listener) {
        dataBackupListener = listener;
        activity.startActivity(new Intent(activity, NXToyDataBackupActivity.class).putExtra("title", title));
    }

    // ---- web pages, plate and customer service ----

    /** The request code of the notice page when the game waits for it to close. */
    public static final int REQ_NOTICE_CODE = 38954;

    /**
     * Set by the listener form of showNotice; onActivityResult calls it with an empty
     * NXToyCloseResult when REQ_NOTICE_CODE comes back.
     */
    private NPCloseListener noticeCloseListener;

    public void showNotice(Activity activity) {
        // Started without a request code, so nothing reports when this page closes.
        activity.startActivity(pageIntent(activity, R.string.np_notice_title, "/notice"));
    }

    /** The page's closing comes back through onActivityResult (REQ_NOTICE_CODE) to listener. */
    public void showNotice(Activity activity, NPCloseListener listener) {
        noticeCloseListener = listener;
        activity.startActivityForResult(pageIntent(activity, R.string.np_notice_title, "/notice"), REQ_NOTICE_CODE);
    }

    public void showFAQ(Activity activity) {
        activity.startActivity(pageIntent(activity, R.string.np_faq_title, "/faq"));
    }

    /** forumId -1 shows every forum. */
    public void showForum(Activity activity, int forumId) {
        // forumId goes into the query as a decimal, e.g. 12 gives /forum?forumId=12 and -1 gives
        // /forum?forumId=-1.
        activity.startActivity(pageIntent(activity, R.string.np_forum_title, "/forum?forumId=" + forumId));
    }

    public void showWeb(Activity activity, String title, String url) {
        // Unlike pageIntent, the URL is used as given and no account headers are asked for.
        activity.startActivity(new Intent(activity, NXToyWebActivity.class)
                .putExtra(NXToyWebActivity.EXTRA_TITLE, title)
                .putExtra(NXToyWebActivity.EXTRA_URL, url)
                .putExtra(NXToyWebActivity.EXTRA_VIEW_TYPE, NXToyWebActivity.WEBVIEW_VIEWTYPE_TITLE));
    }

    /** A page of the page server, which is sent the account's headers. */
    private Intent pageIntent(Activity activity, int title, String path) {
        // The title is a string resource looked up through the locale manager, so it appears in
        // the SDK's current language.
        return new Intent(activity, NXToyWebActivity.class)
                .putExtra(NXToyWebActivity.EXTRA_TITLE, NXToyLocaleManager.getInstance().getString(title))
                .putExtra(NXToyWebActivity.EXTRA_URL, NXToyRequestType.getPageServerURL() + path)
                .putExtra(NXToyWebActivity.EXTRA_VIEW_TYPE, NXToyWebActivity.WEBVIEW_VIEWTYPE_TITLE)
                .putExtra(NXToyWebActivity.EXTRA_HAS_EXTRA_HEADERS, true);
    }

    public void showCustomerService(Activity activity, Map<String, Object> params) {
        NXPlateManager.getInstance(activity).showCustomerService(activity, params);
    }

    public void showHelpCenter(Activity activity, Map<String, Object> params) {
        // A null map stays null instead of becoming the JSON text "null".
        showHelpCenter(activity, params == null ? null : NXJsonUtil.toJsonString(params));
    }

    /** The help center page, which is handed meta (the game's JSON) as gameMetaInfo. */
    public void showHelpCenter(Activity activity, String meta) {
        activity.startActivity(new Intent(activity, NXToyCSActivity.class).putExtra("meta", meta));
    }

    public void showPlate(Activity activity, int group, Map<String, Object> params, NPPlateListener listener) {
        NXPlateManager.getInstance(activity).showPlate(activity, group, params, listener);
    }

    public void showTermsList(Activity activity, String title) {
        NXPlateManager.getInstance(activity).showTermsList(activity, title);
    }

    public void showMyAccount(Activity activity, String title) {
        NXPlateManager.getInstance(activity).showMyAccount(activity, title);
    }

    public void showGameInfo(Activity activity) {
        NXPlateManager.getInstance(activity).showGameInfo(activity);
    }

    /** Closes the plate and hands result to the listener of the last showPlate. */
    public void onPlateActionPerformedResult(Activity activity, NXToyResult result) {
        NXPlateManager.getInstance(activity).onPlateActionPerformedResult(activity, result);
    }

    // ---- banners, push and SMS settings, settlement fund ----

    /** The answer of a banner call when there is no banner to show. */
    public static final int CODE_NO_BANNER = 90402;
    /** The answer of the settlement fund when the user leaves it. */
    public static final int CODE_SETTLEMENT_CANCELED = 10102;

    /**
     * Public; showPushNSmsSetting replaces it on each call.
     */
    public NPListener pushSettingListener;
    /** The listener of the last showEndingBanner, which the ending banner screen answers. */
    public NPEndingBannerListener endingBannerListener;
    /**
     * Set by showBanner and read by clickBanner and dismissBannerActivity, so those act for the
     * screen the last showBanner opened.
     */
    private NPBannerListener bannerListener;

    /**
     * Shows the server's banners one by one, less those marked "not today"; none or an error goes
     * to onFailed.
     */
    public void showBanner(Activity activity, NPBannerListener listener) {
        bannerListener = listener;
        // Only failures go through showBanners; clicks and dismissal come back through clickBanner
        // and dismissBannerActivity.
        showBanners(activity, NXToyRequestType.GetBannerList, NXToyFullBannerActivity.class, listener::onFailed);
    }

    /** Shows the ending banner, with which the player may leave the game (onExit). */
    public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
        endingBannerListener = listener;
        showBanners(activity, NXToyRequestType.GetEndingBanner, NXToyEndingBannerActivity.class, listener::onFailed);
    }

    /**
     * Opens screen with the banners of the answer that are not marked "not today" (extra
     * NPGetBannerListResultSet); an error or no banner goes to failed.
     */
    private void showBanners(final Activity activity, NXToyRequestType type, final Class<? extends Activity> screen, final NPListener failed) {
        final NXBannerManager bannerManager = NXBannerManager.getInstance(activity);
        NXToyRequest request = NXToyRequestFactory.createRequest(type, sessionManager.getSession());
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != 0) {
                    failed.onResult(result);
                    return;
                }
                NXToyBannerListResult.ResultSet banners = ((NXToyBannerListResult) result).result;
                // The filtered list replaces the answer's own, so the screen's JSON extra holds
                // only showable banners.
                banners.bannerList = bannerManager.getShowableBanners(banners.bannerList);
                if (banners.bannerList.isEmpty()) {
                    NXToyResult none = new NXToyResult(CODE_NO_BANNER, "no banner to show", "");
                    // Keeps the request's tag so the listener can tell which banner call had
                    // nothing to show.
                    none.requestTag = result.requestTag;
                    failed.onResult(none);
                    return;
                }
                final Intent intent = new Intent(activity, screen);
                intent.putExtra("NPGetBannerListResultSet", NXJsonUtil.toJsonString(banners));
                // Started on the UI thread because this callback may run on another thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                    }
                });
            }
        });
        request.execAsync();
    }

    /** Reports the click (clickType 0 image, 1 go button) and hands the banner's landInfo to the game. */
    public void clickBanner(Activity activity, NXToyBanner banner, int clickType) {
        NXToyRequest request = NXToyRequestFactory.createRequest(NXToyRequestType.ClickBanner, sessionManager.getSession());
        request.addParam("sn", banner.sn);
        request.addParam("clickType", clickType);
        // No listener is set: the game hears of the click at once, without waiting for the report.
        request.execAsync();
        bannerListener.onBannerClick(activity, banner.landInfo);
    }

    public void dismissBannerActivity(Activity activity) {
        activity.finish();
        bannerListener.onDismissBanner();
    }

    /** Opens the push and SMS settings; their changes go to listener. */
    public void showPushNSmsSetting(Activity activity, String title, String pushLabel, String phoneLabel, NPListener listener) {
        pushSettingListener = listener;
        Intent intent = new Intent(activity, NXToyPushNSMSActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("pushLabel", pushLabel);
        intent.putExtra("smsLabel", phoneLabel);
        activity.startActivity(intent);
    }

    /** agree 1 sends OnPush, 0 OffPush; the agreement is kept in the prefs once the server took it. */
    public void setPushAgreement(final int agree, final NPListener listener) {
        // Any agree other than 1, e.g. 0 or 2, sends OffPush.
        NXToyRequest request = NXToyRequestFactory.createRequest(agree == 1 ? NXToyRequestType.OnPush : NXToyRequestType.OffPush,
                sessionManager.getSession());
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == 0) {
                    // Stored only on success, so the prefs never hold a choice the server refused.
                    NPCommonPrefCtl.getInstance().setPushAgree(agree);
                }
                listener.onResult(result);
            }
        });
        request.execAsync();
    }

    /** The policies of the kind (e.g. "terms") that apply to the account in the SDK's country. */
    public void getPolicy(String kind, NPListener listener) {
        NXToyRequest request = NXToyRequestFactory.createRequest(NXToyRequestType.GetPolicy, sessionManager.getSession());
        request.addParam("kind", kind);
        // The locale manager's current country, sent as its two-letter code, e.g. COUNTRY.Japan
        // gives "JP".
        request.addParam("country", getCountry().getCountryCode());
        // listener::onResult fits the request listener's single method, so the answer goes out
        // unchanged.
        request.setListener(listener::onResult);
        request.execAsync();
    }

    /** Checks data against the policy (2502 {yyyyMM}, 2505 {phone, method get|put|delete}). */
    public void validatePolicy(int policyCode, Map<String, Object> data, NPListener listener) {
        NXToyRequest request = NXToyRequestFactory.createRequest(NXToyRequestType.ValidatePolicy, sessionManager.getSession());
        request.addParam("code", policyCode);
        request.addParam("data", data);
        request.setListener(listener::onResult);
        request.execAsync();
    }

    /**
     * Asks the birth month before a paid item; the answer comes back through onActivityResult
     * (REQ_SETTLEMENT_FUND) to the listener given there.
     */
    public void showSettlementFund(Activity activity, String itemName, String itemPrice, String policyTerms, NPListener listener) {
        Intent intent = new Intent(activity, NXToySettlementFundActivity.class);
        intent.putExtra(NXToySettlementFundActivity.EXTRA_ITEM_NAME, itemName);
        intent.putExtra(NXToySettlementFundActivity.EXTRA_ITEM_PRICE, itemPrice);
        intent.putExtra(NXToySettlementFundActivity.EXTRA_POLICY_TERMS, policyTerms);
        activity.startActivityForResult(intent, NXToyRequestCodes.REQ_SETTLEMENT_FUND);
    }

    /** The settlement screens' result, or a user cancel when a screen was left without one. */
    private static NXToyResult settlementResult(Intent data) {
        // Null data or a missing SETTLEMENT_RESULT extra both mean the screens closed without a
        // result.
        String json = data == null ? null : data.getStringExtra(NXToySettlementFundActivity.SETTLEMENT_RESULT);
        if (json != null) {
            return NXJsonUtil.fromObject(json, NXToyResult.class);
        }
        NXToyResult canceled = new NXToyResult(CODE_SETTLEMENT_CANCELED, "user cancel", "user cancel");
        canceled.requestTag = NXToyRequestType.GetPolicy.getCode();
        return canceled;
    }

    // ---- game bridge: session values, push, permissions, payment, app events ----

    public int getLoginType() {
        // Taken from the stored session, not the loginType field, so it reflects the last stored
        // login.
        return sessionManager.getSession().getType();
    }

    public String getUUID() {
        return NPCommonPrefCtl.getInstance().getUUID();
    }

    /** The game platform is there when play services are and the app has a games app id. */
    public boolean isEnableGamePlatform() {
        // Both must hold: play services report SUCCESS and the games app id is non-empty; a
        // missing entry gives null, which isNotNull rejects.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS
                && NXStringUtil.isNotNull(getMetaData(GAMES_APP_ID));
    }

    /** Signs the account out of this device. */
    public void clear() {
        sessionManager.clear();
    }

    /** A code number the SDK does not know leaves the language as it is. */
    public void setLocale(NXLocale.LOCALE locale) {
        // Null is what NXLocale's lookups return for unknown numbers, e.g.
        // getLocaleFromCodeNumber(9).
        if (locale != null) {
            NXToyLocaleManager.getInstance().setLocale(locale);
        }
    }

    public void setCountry(NXLocale.COUNTRY country) {
        if (country != null) {
            NXToyLocaleManager.getInstance().setCountry(country);
        }
    }

    /**
     * Registers this device for push messages with the messaging service (sender id from the
     * manifest meta-data NPAccountGCMSenderID) and the account server.
     */
    public void registerPush(final NPListener listener) {
        sendPushRegistration(NXToyRequestType.RegisterPush, listener);
    }

    public void unregisterPush(final NPListener listener) {
        sendPushRegistration(NXToyRequestType.UnregisterPush, listener);
    }

    private void sendPushRegistration(final NXToyRequestType type, final NPListener listener) {
        // A new thread because register and unregister block on the network, which the main thread
        // must not do.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(applicationContext);
                NXToyRequest request = NXToyRequestFactory.createRequest(type, sessionManager.getSession());
                try {
                    if (type == NXToyRequestType.RegisterPush) {
                        // The sender id is read from meta-data at call time, and the token the
                        // service returns is sent as pushToken.
                        request.addParam("pushToken", gcm.register(getMetaData(GCM_SENDER_ID)));
                    } else {
                        gcm.unregister();
                    }
                } catch (IOException e) {
                    // A service failure is answered on this background thread and the server
                    // request is skipped.
                    NXToyResult result = new NXToyResult(CODE_PUSH_ERROR, e.getMessage(), e.toString());
                    result.requestTag = type.getCode();
                    listener.onResult(result);
                    return;
                }
                request.setListener(new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        listener.onResult(result);
                    }
                });
                request.execAsync();
            }
        }).start();
    }

    private String getMetaData(String name) {
        try {
            // GET_META_DATA is needed; without it the returned ApplicationInfo carries no
            // metaData.
            Bundle metaData = applicationContext.getPackageManager().getApplicationInfo(
                    applicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            // Not expected for the app's own package, but the checked exception must be caught;
            // null then reads as not set.
            return null;
        }
    }

    /**
     * Schedules a local push; at its time the app's local push receiver shows it.
     */
    public void dispatchLocalPush(Activity activity, NPNotificationData data) {
        // setPackage limits the broadcast to this app's own receivers.
        Intent intent = new Intent(ACTION_LOCAL_PUSH).setPackage(applicationContext.getPackageName());
        intent.putExtra("message", data.message);
        intent.putExtra("meta", data.meta);
        intent.putExtra("notificationID", data.notificationID);
        intent.putExtra("repeat", data.repeat);
        intent.putExtra("msgType", data.msgType);
        intent.putExtra("senderNPSN", data.senderNPSN);
        intent.putExtra("isLocalPush", true);
        // notificationID is the PendingIntent request code, so scheduling the same id again
        // replaces the earlier alarm and FLAG_UPDATE_CURRENT refreshes its extras, while different
        // ids make separate alarms.
        PendingIntent operation = PendingIntent.getBroadcast(applicationContext, data.notificationID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        // delay is in seconds, e.g. 60 fires one minute from now; the 1000L keeps the product in
        // long.
        long at = System.currentTimeMillis() + data.delay * 1000L;
        if (data.repeat) {
            // The delay is also the interval, e.g. 3600 fires an hour from now and every hour
            // after.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at, data.delay * 1000L, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, at, operation);
        }
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, String rationale,
                                   final NPRuntimePermissionListener listener) {
        NXRuntimePermissionManager.getInstance().requestPermissions(activity, permissions, requestCode, rationale,
                new NXRuntimePermissionListener() {
                    @Override
                    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Passes the answer on unchanged, adapting the SDK's listener type to the
                        // manager's.
                        listener.onResult(requestCode, permissions, grantResults);
                    }
                });
    }

    /**
     * Buys the product for the signed-in account through the store: answers 0 with the consumed
     * stamp once the payment is complete, or the store's error. The store server's address is the
     * system property npaccount.store.server (scheme://host:port).
     */
    public void billingPayment(final String productId, final JSONObject meta, final Activity activity, final NPListener listener) {
        final NXToySession session = sessionManager.getSession();
        // Split into a scheme and an encoded authority, the host and port, for the store's
        // initialize call.
        Uri server = Uri.parse(System.getProperty(STORE_SERVER_PROPERTY, ""));
        // Initialized again on each payment, with the current session's token.
        NexonStore.initialize(activity, NPCommonPrefCtl.getInstance().getServiceClientId(), server.getScheme(),
                server.getEncodedAuthority(), session.getNptoken(), false);
        NexonStore.initializeVendor(new BillingVendorManager.IABInitCallback() {
            @Override
            public void onSuccess() {
                // The account's npsn goes as a string and meta as JSON text, null when no meta was
                // given.
                NexonStore.purchase(activity, String.valueOf(session.getNpsn()), productId,
                        meta == null ? null : meta.toString(), new Billing.Callback() {
                            @Override
                            public void onCompleted(Transaction transaction) {
                                // Every completed transaction, whatever its outcome, is wrapped
                                // and passed on.
                                listener.onResult(new NXToyBillingResult(transaction));
                            }
                        });
            }

            @Override
            public void onFailedToRequest(int code, String message) {
                // The vendor setup's code and message are passed on, the message as both message
                // and detail.
                listener.onResult(new NXToyResult(code, message, message));
            }
        });
    }

    public void fbLogPurchase(double amount, String currency, String parameters) {
        // The currency is folded into the event name, e.g. 2.99 in USD logs the event purchase:USD
        // with value 2.99.
        AppEventsLogger.newLogger(applicationContext).logEvent("purchase:" + currency, amount, parameters);
    }

    public void fbLogEvent(String eventName) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, null, null);
    }

    public void fbLogEvent(String eventName, double valueToSum) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, valueToSum, null);
    }

    public void fbLogEvent(String eventName, String parameters) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, null, parameters);
    }

    public void fbLogEvent(String eventName, double valueToSum, String parameters) {
        AppEventsLogger.newLogger(applicationContext).logEvent(eventName, valueToSum, parameters);
    }

    public void fbActivateApp() {
        AppEventsLogger.activateApp(applicationContext);
    }

    public void fbDeactivateApp() {
        AppEventsLogger.deactivateApp(applicationContext);
    }

    /** Answers the link the app was installed from in errorDetail, "" when there is none. */
    public void fbFetchDeferredAppLink(Activity activity, NPListener listener) {
        String link = AppEventsLogger.fetchDeferredAppLink(applicationContext);
        listener.onResult(new NXToyResult(0, "", link == null ? "" : link));
    }
}
