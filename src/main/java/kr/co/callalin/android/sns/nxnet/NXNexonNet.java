/*
 * Auth plugin for the NXNet service: tokens live in the singleton NXNetSessionManager session, and
 * the app credentials (product id, secret key, redirect URI) live in the plugin's preferences.
 * Login chains three steps: an NXNetAuthDialog yields a ticket, the ticket is exchanged for access
 * and refresh tokens that are saved to the session, then the user id and number are fetched and
 * returned in a Bundle. getUserInfo refreshes the token only after the stored expiry has passed,
 * then asks for the profile name. Failures map server codes through
 * NXNetRequest.getNXNetErrorCode.
 */
package kr.co.callalin.android.sns.nxnet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Date;
import java.util.Map;

import kr.co.callalin.android.sns.NXAuthFriendsListener;
import kr.co.callalin.android.sns.NXAuthListener;
import kr.co.callalin.android.sns.NXAuthPlugin;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetGetProfileNameRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetGetTokenRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetGetUserIdRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetLogoutRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetRefreshTokenRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetRequest;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetRequestListener;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetValidateTokenRequest;
import kr.co.callalin.android.sns.nxnet.api.result.NXNetGetProfileNameResult;
import kr.co.callalin.android.sns.nxnet.api.result.NXNetGetTokenResult;
import kr.co.callalin.android.sns.nxnet.api.result.NXNetGetUserIdResult;
import kr.co.callalin.android.sns.nxnet.api.result.NXNetRefreshTokenResult;
import kr.co.callalin.android.sns.nxnet.api.result.NXNetResult;
import kr.co.callalin.android.sns.nxnet.session.NXNetSession;
import kr.co.callalin.android.sns.nxnet.session.NXNetSessionManager;
import kr.co.callalin.android.sns.nxnet.ui.NXNetAuthDialog;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;

public class NXNexonNet extends NXAuthPlugin {
    /**
     * Divisor that turns millisecond clock readings into seconds for the expiry check.
     */
    public static final int DATE_SECOND = 1000;
    /**
     * Bundle key under which the auth dialog hands back the ticket.
     */
    public static final String CODE_TICKET = "ticket";
    /**
     * Preference keys; setNXNetInfo also expects its input map to use these same keys.
     */
    public static final String CODE_PREF_KEY_PRODUCT_ID = "nexonNetProductId";
    public static final String CODE_PREF_KEY_SECRET_KEY = "nexonNetSecretKey";
    public static final String CODE_PREF_KEY_REDIRECT_URI = "nexonNetRedirectUri";
    public static final String SERVICE_NAME = "nexonNet";
    public static final int CODE_NXNET_EXPIRE_ACCESS_TOKEN = 94017;

    public static final int CODE_NXNET_INVALID_ACCESS_TOKEN = 94011;		// Accesstoken이 유효하지 않음
    public static final int CODE_NXNET_INVALID_REFRESH_TOKEN = 94020;		// Refreshtoken 유효하지 않음

    /**
     * Kept in fields because the dismiss listener and the getUserId callback, which run later,
     * read them; each login call replaces both.
     */
    private NXNetAuthDialog authDialog;
    private NXProgressDialog progressDialog;
    public static final int CODE_NXNET_USER_CANCELED = 94022;

    public NXNexonNet(Context applicationContext) {
        super(applicationContext);

        // Loads the stored session if the manager has none yet, so isConnected and getAccessToken
        // can read it.
        init(applicationContext);
    }

    @Override
    public void login(final Activity activity, final NXAuthListener listener) {
        NXLog.debug("NXMP SDK : Nexon.net Login Start");

        progressDialog = new NXProgressDialog(activity);
        final NXNetInfo info = getNXNetInfo();

        // The old session is cleared before the checks below, so even a login that fails on a null
        // activity or missing info leaves the user logged out.
        NXNetSessionManager.getInstance(applicationContext).remove();

        if (activity == null) {
            NXLog.debug("NXMP SDK : Nexon.net Activity is null");
            if (listener != null) {
                listener.onResult(94001, "Activity is null", null);
            }
        } else if (!existInfo(info)) {
            NXLog.debug("NXMP SDK : Nexon.net Product id, secret Key or redirect uri is null");
            if (listener != null) {
                listener.onResult(94008, "Product id, secret key or redirect uri is null", null);
            }
        } else {
            authDialog = new NXNetAuthDialog(activity, info);

            authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    NXLog.debug("NXMP SDK : Nexon.net Login Dialog onDismiss");

                    // errorCode 0 means the dialog finished with a ticket; the progress dialog
                    // stays up across the token and user-id calls and is dismissed by getUserId or
                    // by the failure branch below.
                    if (authDialog.errorCode == 0) {
                        progressDialog.show();
                        // Ok
                        ticket = authDialog.bundle.getString(CODE_TICKET, "");

                        getNXNetAccessToken(activity, new NXNetRequestListener() {
                            @Override
                            public void onComplete(NXNetResult result) {
                                NXLog.debug("NXMP SDK : Nexon.net Get AccessToken : " + result.toString());

                                if (result.error_code == 0) {
                                    // The user id is fetched only after the tokens are saved,
                                    // since its request is built from the session.
                                    getUserId(activity, listener);
                                } else {
                                    // The session was already written by getNXNetAccessToken only
                                    // on success, but it is removed here as well so a failed
                                    // exchange leaves no tokens behind.
                                    progressDialog.dismiss();
                                    NXNetSessionManager.getInstance(applicationContext).remove();
                                    if (listener != null) {
                                        listener.onResult(NXNetRequest.getNXNetErrorCode(result.error_code), result.error_description, null);
                                    }
                                }
                            }
                        });
                    } else {
                        // Cancel or error
                        if (listener != null) {
                            // Cancel or dialog error: the dialog's own code, text and bundle pass
                            // through unmapped, and no progress dialog was shown on this path.
                            listener.onResult(authDialog.errorCode, authDialog.errorDetail, authDialog.bundle);
                        }
                    }
                }
            });
            authDialog.show();
        }
    }

    @Override
    public void logout(final Context applicationContext, final NXAuthListener listener) {
        // 세션 불러오기
        init(applicationContext);
        final NXNetSessionManager sessionManager = NXNetSessionManager.getInstance(applicationContext);

        // init above makes sure a session has been loaded before its token is read.
        final String accessToken = sessionManager.getSession().getAccessToken();

        // Without a token there is nothing to revoke on the server; the local session is removed
        // and success is reported at once.
        if (NXStringUtil.isNull(accessToken)) {
            sessionManager.remove();

            if (listener != null) {
                listener.onResult(0, "", null);
            }
        } else {
            // logout 요청
            NXNetLogoutRequest request = new NXNetLogoutRequest(applicationContext, sessionManager.getSession());

            request.setListener(new NXNetRequestListener() {
                @Override
                public void onComplete(NXNetResult result) {
                    NXLog.debug("NXMP SDK : Nexon.net Logout Result : " + result.toString());

                    // The session is removed and success (0) is reported whatever the server
                    // answered; the result is only logged.
                    sessionManager.remove();
                    if (listener != null) {
                        listener.onResult(0, "", null);
                    }
                }
            });

            request.execAsync();
        }
    }

    @Override
    public void getUserInfo(final Context applicationContext, final NXAuthListener listener) {
        // 세션 불러오기
        init(applicationContext);

        // 토큰 갱신
        refreshToken(applicationContext, new NXNetRequestListener() {
            @Override
            public void onComplete(NXNetResult result) {
                if (result.error_code == 0) {
                    getNXNetProfileName(applicationContext, new NXNetRequestListener() {
                        @Override
                        public void onComplete(NXNetResult result) {
                            NXLog.debug("NXMP SDK : Nexon.net UserInfo : " + result.toString());

                            if (result.error_code == 0) {
                                NXNetGetProfileNameResult profileNameResult = (NXNetGetProfileNameResult) result;

                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_ID", profileNameResult.user_no);
                                bundle.putString("KEY_PERSON_NAME", profileNameResult.profile_name);

                                if (listener != null) {
                                    listener.onResult(0, "", bundle);
                                }
                            } else {
                                // A failed profile lookup drops the session, while a failed
                                // refresh (the else branch below) leaves the session in place.
                                NXNetSessionManager.getInstance(applicationContext).remove();
                                if (listener != null) {
                                    listener.onResult(NXNetRequest.getNXNetErrorCode(result.error_code), result.error_description, null);
                                }
                            }
                        }
                    });
                } else {
                    if (listener != null) {
                        listener.onResult(NXNetRequest.getNXNetErrorCode(result.error_code), result.error_description, null);
                    }
                }
            }
        });
    }

    @Override
    public void getFriends(Context context, boolean isNewCall, NXAuthFriendsListener listener) {
        if (listener != null) {
            // Friend lists are not offered by this plugin; the call always answers 90400 with
            // isNewCall ignored.
            listener.onResult(90400, "Do not support", false, null);
        }
    }

    @Override
    public void getAccessToken(Context applicationContext, NXAuthListener listener) {
        // Reads the session without calling init, so it depends on the constructor or an earlier
        // call having loaded it.
        String accessToken = NXNetSessionManager.getInstance(applicationContext).getSession().getAccessToken();
        if (NXStringUtil.isNull(accessToken)) {
            NXLog.debug("NXMP SDK : Nexon.net AccessToken is null");
            NXNetSessionManager.getInstance(applicationContext).remove();

            // The listener is not null checked here.
            listener.onResult(CODE_NXNET_INVALID_ACCESS_TOKEN, "Accesstoeken is null", null);
        } else {
            Bundle bundle = new Bundle();
            // On success the bundle names the service as NXNet and carries the raw access token.
            bundle.putString("KEY_SNS_NAME", "NXNet");
            bundle.putString("KEY_ACCESSTOKEN", accessToken);

            listener.onResult(0, "", bundle);
        }
    }


    @Override
    public void isConnect(Context context, NXAuthListener listener) {
        // Connected means only that a non-empty access token is stored; its expiry is not checked
        // here.
        if (isConnected()) {
            if (listener != null) {
                listener.onResult(0, "", null);
            }
        } else {
            if (listener != null) {
                listener.onResult(94021, "NXNet account is not connect.", null);
            }
        }
    }

    @Override
    public boolean isConnected() {
        NXNetSessionManager sessionManager = NXNetSessionManager.getInstance(applicationContext);
        return NXStringUtil.isNotNull(sessionManager.getSession().getAccessToken());
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Unlike isConnected, this asks the server whether the stored token is still accepted;
     * failures report error_message rather than error_description and do not clear the session.
     */
    public void validateToken(Context applicationContext, final NXAuthListener listener) {
        // 세션 불러오기
        init(applicationContext);
        final NXNetSessionManager sessionManager = NXNetSessionManager.getInstance(applicationContext);
        NXNetSession nxNetSession = sessionManager.getSession();

        if (NXStringUtil.isNull(nxNetSession.getAccessToken())) {
            // 토큰 없음
            if (listener != null) {
                listener.onResult(CODE_NXNET_INVALID_ACCESS_TOKEN, "Accesstoken is null", null);
            }
        } else {
            // 토큰 있음
            NXNetValidateTokenRequest request = new NXNetValidateTokenRequest(applicationContext, nxNetSession);
            // 토큰 유효성 확인
            request.setListener(new NXNetRequestListener() {
                @Override
                public void onComplete(NXNetResult result) {
                    if (result.error_code == 0) {
                        if (listener != null) {
                            listener.onResult(0, "", null);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(NXNetRequest.getNXNetErrorCode(result.error_code), result.error_message, null);
                        }
                    }
                }
            });
            request.execAsync();
        }
    }

    // nexon.net 토큰 발급 메소드
    private void getNXNetAccessToken(Context applicationContext, final NXNetRequestListener listener) {
        final NXNetSessionManager sessionManager = NXNetSessionManager.getInstance(applicationContext);
        final NXNetSession nxNetSession = sessionManager.getSession();

        final NXNetInfo nxNetInfo = getNXNetInfo();
        // Both the dialog's ticket and all three app credentials are needed; otherwise a 94008
        // result is returned at once, without a request.
        if (NXStringUtil.isNull(ticket) || !existInfo(nxNetInfo)) {
            NXLog.debug("NXMP SDK : Nexon.net Ticket or nxNetInfo is null");
            listener.onComplete(new NXNetResult(94008, "Product id, sercret key or ticket is null", ""));
        } else {
            // The ticket reaches the request inside the info object, together with the product id,
            // secret key and redirect URI.
            nxNetInfo.setTicket(ticket);
            NXNetGetTokenRequest request = new NXNetGetTokenRequest(applicationContext, nxNetSession);
            request.setNxNetInfo(nxNetInfo);

            request.setListener(new NXNetRequestListener() {
                @Override
                public void onComplete(NXNetResult result) {
                    NXLog.debug("NXMP SDK : Neonx.net GetToken : " + result.toString());

                    if (result.error_code == 0) {
                        NXNetGetTokenResult nxNetGetTokenResult = (NXNetGetTokenResult) result;
                        // Tokens and expiry are copied onto the session and persisted through
                        // setSession before the caller's listener runs, so the next step reads the
                        // new values.
                        nxNetSession.setAccessToken(nxNetGetTokenResult.token);
                        nxNetSession.setRefreshToken(nxNetGetTokenResult.refresh_token);
                        nxNetSession.setTokenExpires(nxNetGetTokenResult.expires_in);

                        sessionManager.setSession(nxNetSession);
                    }

                    if (listener != null) {
                        // Called for success and failure alike; the caller decides how to react.
                        listener.onComplete(result);
                    }
                }
            });
            request.execAsync();
        }
    }


    // nexon.net getProfileName
    private void getNXNetProfileName(Context applicationContext, final NXNetRequestListener listener) {
        // The request is built from whatever session the manager holds now, which refreshToken may
        // just have updated.
        final NXNetSession nxNetSession = NXNetSessionManager.getInstance(applicationContext).getSession();

        NXNetGetProfileNameRequest request = new NXNetGetProfileNameRequest(applicationContext, nxNetSession);
        request.setListener(new NXNetRequestListener() {

            @Override
            public void onComplete(NXNetResult result) {
                NXLog.debug("NXMP SDK : Nexon.net GetProfilename : " + result.toString());

                if (listener != null) {
                    listener.onComplete(result);
                }
            }
        });

        request.execAsync();
    }

    // 사용자 ID 조회하는 메소드
    private void getUserId(Context applicationContext, final NXAuthListener listener) {

        final NXNetSession nxNetSession = NXNetSessionManager.getInstance(applicationContext).getSession();
        NXNetGetUserIdRequest getUserIdRequest = new NXNetGetUserIdRequest(applicationContext, nxNetSession);

        getUserIdRequest.setListener(new NXNetRequestListener() {
            @Override
            public void onComplete(NXNetResult result) {
                // Dismissed first so the spinner shown by login closes on success and failure
                // alike.
                progressDialog.dismiss();
                NXLog.debug("NXMP SDK : Nexon.Net Get User Id : " + result.toString());

                if (result.error_code == 0) {
                    NXNetGetUserIdResult nxNetGetUserIdResult = (NXNetGetUserIdResult) result;
                    nxNetSession.setUserId(nxNetGetUserIdResult.user_id);
                    nxNetSession.setUserNo(nxNetGetUserIdResult.user_no);

                    if (listener != null) {
                        Bundle bundle = new Bundle();
                        // KEY_ID carries the user number, not the user id string.
                        bundle.putString("KEY_ID", nxNetSession.getUserNo());
                        bundle.putString("KEY_ACCESSTOKEN", nxNetSession.getAccessToken());

                        listener.onResult(result.error_code, result.error_description, bundle);
                    }
                } else {
                    // A failed lookup discards the tokens just saved, so a half-finished login
                    // leaves no session.
                    NXNetSessionManager.getInstance(applicationContext).remove();

                    if (listener != null) {
                        listener.onResult(NXNetRequest.getNXNetErrorCode(result.error_code), result.error_description, null);
                    }
                }
            }
        });

        getUserIdRequest.execAsync();
    }

    // nexon previous token refresh
    private void refreshToken(Context applicationContext, final NXNetRequestListener listener) {
        final NXNetSessionManager sessionManager = NXNetSessionManager.getInstance(applicationContext);
        final NXNetSession nxNetSession = sessionManager.getSession();
        String refreshToken = nxNetSession.getRefreshToken();

        // Skips the network while the stored expiry lies in the future and reports success with an
        // empty result.
        if (isNotTokenExpiration(nxNetSession.getTokenExpires())) {
            NXLog.debug("NXMP SDK : Nexon.net Accesstoken is not expiration");
            if (listener != null) {
                listener.onComplete(new NXNetResult(0, "", ""));
            }
            return;
        }

        // An expired token can only be renewed with a stored refresh token; without one the caller
        // gets CODE_NXNET_INVALID_REFRESH_TOKEN.
        if (NXStringUtil.isNotNull(refreshToken)) {
            NXNetInfo nxNetInfo = getNXNetInfo();
            NXNetRefreshTokenRequest request = new NXNetRefreshTokenRequest(applicationContext, nxNetSession);
            request.setNxNetInfo(nxNetInfo);

            request.setListener(new NXNetRequestListener() {
                @Override
                public void onComplete(NXNetResult result) {
                    NXLog.debug("NXMP SDK : Nexon.net Get Refreshtoken : " + result.toString());

                    if (result.error_code == 0) {
                        NXNetRefreshTokenResult refreshTokenResult = (NXNetRefreshTokenResult) result;
                        nxNetSession.setAccessToken(refreshTokenResult.token);
                        nxNetSession.setRefreshToken(refreshTokenResult.refresh_token);
                        nxNetSession.setTokenExpires(refreshTokenResult.expires_in);

                        // The renewed tokens and expiry are persisted before the listener runs, as
                        // in getNXNetAccessToken.
                        sessionManager.setSession(nxNetSession);
                    }

                    if (listener != null) {
                        listener.onComplete(result);
                    }
                }
            });

            request.execAsync();
        } else {
            NXLog.debug("NXMP SDK : Nexon.net Refreshtoken is null or empty");

            listener.onComplete(new NXNetResult(CODE_NXNET_INVALID_REFRESH_TOKEN, "Refreshtoken is null", ""));
        }
    }

    /**
     * Loads from storage only when the manager holds no session, so repeated calls keep the
     * session already in memory.
     */
    private void init(Context applicationContext) {
        NXNetSessionManager sessionManager = NXNetSessionManager.getInstance(applicationContext);

        if (sessionManager.getSession() == null) {
            sessionManager.load();
        }
    }

    /**
     * Compares current epoch seconds with the stored expiry, strictly: with the clock at 5,000,000
     * ms, nowDate is 5,000, so an expiry of 5,001 returns true while 5,000 returns false and leads
     * refreshToken to renew.
     */
    private boolean isNotTokenExpiration(long tokenExpires) {
        Date date = new Date();
        long nowDate = date.getTime() / DATE_SECOND;

        if (nowDate < tokenExpires) {
            return true;
        }

        return false;
    }

    public boolean existInfo(NXNetInfo info) {
        // Login and the token exchange proceed only when NXStringUtil.isNotNull accepts all three
        // values.
        return NXStringUtil.isNotNull(info.getProductId()) && NXStringUtil.isNotNull(info.getSecretKey()) && NXStringUtil.isNotNull(info.getRedirectUri());
    }

    /**
     * Static, so the last dialog ticket is shared by every instance of this class; login sets it
     * and getNXNetAccessToken reads it.
     */
    private static String ticket;

    public void setNXNetInfo(Map<String, String> data) {
        // Each value is written and committed on its own under the same key it had in the map,
        // which is the key getNXNetInfo reads it back with.
        getEditor().putString(NXNexonNet.CODE_PREF_KEY_PRODUCT_ID, data.get(NXNexonNet.CODE_PREF_KEY_PRODUCT_ID)).commit();
        getEditor().putString(NXNexonNet.CODE_PREF_KEY_SECRET_KEY, data.get(NXNexonNet.CODE_PREF_KEY_SECRET_KEY)).commit();
        getEditor().putString(NXNexonNet.CODE_PREF_KEY_REDIRECT_URI, data.get(NXNexonNet.CODE_PREF_KEY_REDIRECT_URI)).commit();
    }

    /**
     * Application ID값과 Secret값 그리고 RedirectUri를 가져오는 메소드
     *
     * @return NXNetInfo (ProductId, SecretKey, RedirectUri)
     */
    public NXNetInfo getNXNetInfo() {
        // A new object on each call; any key that was never saved reads as an empty string.
        NXNetInfo info = new NXNetInfo();
        info.setProductId(getPref().getString(NXNexonNet.CODE_PREF_KEY_PRODUCT_ID, ""));
        info.setSecretKey(getPref().getString(NXNexonNet.CODE_PREF_KEY_SECRET_KEY, ""));
        info.setRedirectUri(getPref().getString(NXNexonNet.CODE_PREF_KEY_REDIRECT_URI, ""));

        return info;
    }
}
