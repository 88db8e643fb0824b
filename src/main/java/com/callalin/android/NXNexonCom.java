/*
 * Implements an auth plugin that hands login to an in-app login activity and keeps the outcome in
 * preferences. login, queryNpsn and getNexonSN start activities for result, each passing the
 * inherited extraData as the "toySession" extra. The host must then route the activity result to
 * onActivityResult, which picks a parsing helper by request code and reports to the listener
 * passed to that call. A successful login result is stored as JSON under a preferences key.
 * isConnect and getUserInfo answer only from that stored string, and logout clears it.
 */
package com.callalin.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.callalin.android.ui.NPGetNexonSNActivity;
import com.callalin.android.ui.NPLoginActivity;

import kr.co.callalin.android.sns.NXAuthFriendsListener;
import kr.co.callalin.android.sns.NXAuthListener;
import kr.co.callalin.android.sns.NXAuthPlugin;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyNpsnResult;
import kr.co.callalin.toy.api.result.NXToyResult;

public class NXNexonCom extends NXAuthPlugin {

    /**
     * Request codes given to startActivityForResult; onActivityResult matches on these values, so
     * they must stay distinct.
     */
    public static final int REQ_NXCOM_CODE = 38931;
    public static final int REQ_GET_NPSN_CODE = 38944;
    public static final int REQ_GETNEXONSN_CODE = 38935;

    /**
     * Bundle keys under which listeners receive the session and the raw result JSON; the session
     * key is also read back from the returned Intent's extras.
     */
    public static final String KEY_TOY_SESSION = "toysession";
    public static final String KEY_TOY_RESULT = "toyresult";
    public static final String KEY_NPSN = "nspn";

    /**
     * Reported when the login activity returns no Intent, or one without a "result" extra.
     */
    private static final int CODE_NX_UNKNOWN_ERR = 90900;

    /**
     * Preferences key holding the last successful login result JSON; isConnect reads it to decide
     * whether a login is stored.
     */
    private static final String NPSNS_PREF_NXCOM = "nxcom";
    public static String SERVICE_NAME = "nexon";
    private static final int CODE_NX_NOT_CONNECT = 90901;


    private NXAuthListener loginListener;


    public NXNexonCom(Context context) {
        super(context);
    }

    @Override
    public void login(Activity activity, NXAuthListener loginListener) {
        this.loginListener = loginListener;

        // Uses REQ_NXCOM_CODE so that onActivityResult sends the returned data to
        // processNexonComLoginProcess.
        Intent intent = new Intent(activity, NPLoginActivity.class);
        intent.putExtra("toySession", extraData);
        activity.startActivityForResult(intent, REQ_NXCOM_CODE);
    }

    @Override
    public void logout(Context context, NXAuthListener logoutListener) {
        // Overwrites the stored login with an empty string instead of removing the key; commit()
        // writes synchronously, so a following isConnect sees the cleared value.
        getEditor().putString(NPSNS_PREF_NXCOM, "").commit();

        // The listener is optional here, unlike in the other callbacks; when present it always
        // gets result 0 with no message or extras.
        if (logoutListener != null) {
            logoutListener.onResult(0, null, null);
        }
    }

    @Override
    public void getUserInfo(Context context, final NXAuthListener userInfoListener) {
        // User info is only the connection check: the caller gets 0 or 90400 from isConnect, with
        // no message and no extras.
        isConnect(context, new NXAuthListener() {
            @Override
            public void onResult(int resultCode, String resultMessage, Bundle extras) {
                userInfoListener.onResult(resultCode, resultMessage, extras);
            }
        });
    }

    @Override
    public void getFriends(Context context, boolean refresh, NXAuthFriendsListener friendsListener) {
        // 미지원
        friendsListener.onResult(90400, null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NXAuthListener accessTokenListener) {
        // No tokens are read here; both keys are filled with empty strings and the result is 0.
        Bundle extras = new Bundle();
        extras.putString("KEY_ACCESSTOKEN", "");
        extras.putString("KEY_SECRETTOKEN", "");

        accessTokenListener.onResult(0, null, extras);
    }

    @Override
    public void isConnect(Context context, NXAuthListener nxAuthListener) {
        // Answers from the stored login JSON alone, without any request: 90400 when
        // NXStringUtil.isNull holds for it, 0 otherwise.
        if (NXStringUtil.isNull(getPref().getString(NPSNS_PREF_NXCOM, ""))) {
            nxAuthListener.onResult(90400, null, null);
        } else {
            nxAuthListener.onResult(0, null, null);
        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Must be called from the host Activity's onActivityResult. Returns false when the listener is
     * null or the request code is not one of the three handled codes, so the host can pass the
     * result elsewhere. A cancel with any request code still returns true and reports 90401.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NXAuthListener nxAuthListener) {
        boolean result = false;

        NXLog.debug("OnActivityResult " + resultCode);
        if (nxAuthListener != null) {
            result = true;

            // Cancel is checked before the request code. Any canceled flow therefore reports
            // 90401, with a serialized error result ("user canceled") under KEY_TOY_RESULT.
            if (resultCode == Activity.RESULT_CANCELED) {
                NXToyResult toyResult = new NXToyResult();
                toyResult.errorCode = 90401;
                toyResult.errorDetail = "user canceled";
                Bundle extras = new Bundle();

                extras.putString(KEY_TOY_RESULT, NXJsonUtil.toJsonString(toyResult));
                nxAuthListener.onResult(90401, null, extras);
            } else {
                switch (requestCode) {
                    case REQ_NXCOM_CODE:
                        processNexonComLoginProcess(data, nxAuthListener);
                        break;
                    case REQ_GETNEXONSN_CODE:

                        // No returned data is read for this flow; success is reported as 0 with an
                        // empty message.
                        nxAuthListener.onResult(0, "", null);
                        break;

                    case REQ_GET_NPSN_CODE:
                        processGetNpsn(data, nxAuthListener);
                        break;

                    default:
                        // Unknown request codes leave the listener uncalled and make this method
                        // return false.
                        result = false;
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Reuses the login activity with mode "getNpsn"; the result returns under REQ_GET_NPSN_CODE
     * and is parsed by processGetNpsn.
     */
    public void queryNpsn(Activity activity) {
        Intent nxLoginIntent = new Intent(activity, NPLoginActivity.class);
        nxLoginIntent.putExtra("toySession", extraData);
        nxLoginIntent.putExtra("mode", "getNpsn");
        activity.startActivityForResult(nxLoginIntent, REQ_GET_NPSN_CODE);
    }

    /**
     * The caller picks the request code, but onActivityResult only handles this activity's result
     * when that code is REQ_GETNEXONSN_CODE.
     */
    public void getNexonSN(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, NPGetNexonSNActivity.class);
        intent.putExtra("toySession", extraData);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Parses the "result" extra as a login result. Only errorCode 0 stores the JSON for isConnect.
     * Either way the listener gets that errorCode and errorDetail, plus the session and raw JSON
     * in extras. Example: errorCode 0 is saved and reported as 0; errorCode 5 is reported as 5 and
     * not saved.
     */
    private void processNexonComLoginProcess(Intent data, NXAuthListener nxAuthListener) {
        if (data != null && data.hasExtra("result")) {
            String strResult = data.getStringExtra("result");
            NXToyLoginResult loginResult = NXJsonUtil.fromObject(strResult, NXToyLoginResult.class);

            Bundle extras = new Bundle();
            if (loginResult.errorCode == 0) {
                getEditor().putString(NPSNS_PREF_NXCOM, strResult).commit();
            }

            extras.putString(KEY_TOY_SESSION, data.getStringExtra(KEY_TOY_SESSION));
            extras.putString(KEY_TOY_RESULT, strResult);

            nxAuthListener.onResult(loginResult.errorCode, loginResult.errorDetail, extras);
        } else {
            nxAuthListener.onResult(CODE_NX_UNKNOWN_ERR, "return data is null", null);
        }
    }

    /**
     * Unlike the login path, nothing is stored; the raw result JSON and session are passed through
     * with the parsed errorCode and errorDetail.
     */
    private void processGetNpsn(Intent data, NXAuthListener loginResponse) {
        Bundle extras = new Bundle();
        String strResult = data.getStringExtra("result");

        NXToyNpsnResult npsnResult = NXJsonUtil.fromObject(strResult, NXToyNpsnResult.class);

        extras.putString(KEY_TOY_RESULT, strResult);
        extras.putString(KEY_TOY_SESSION, data.getStringExtra(KEY_TOY_SESSION));
        loginResponse.onResult(npsnResult.errorCode, npsnResult.errorDetail, extras);
    }


}
