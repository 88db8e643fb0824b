/*
 * Process-wide entry for the e-mail login screens: each operation looks up the adapter for the
 * login type, gives it the caller's session, then forwards the e-mail, password and a new empty
 * Bundle along with the listener. determineEmailLoginProcess takes the registration check's answer
 * and opens the matching screen, passing email, login type, mode and the serialized session as
 * extras.
 */
package kr.co.callalin.android.sns.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kr.co.callalin.android.sns.ui.NPEmailLoginActivity;
import kr.co.callalin.android.sns.ui.NPEmailSignUpActivity;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.toy.android.ui.constants.NXToyRequestCodes;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Picks the e-mail adapter of a login type and runs the e-mail screens' operations through it.
 */
public class NXToyEmailManager {

    private static NXToyEmailManager instance;

    private final NXEmailManager emailManager;

    private NXToyEmailManager(Context context) {
        // Keeps the application context, so the long-lived singleton holds no Activity.
        emailManager = new NXEmailManager(context.getApplicationContext());
    }

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static synchronized NXToyEmailManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToyEmailManager(context);
        }
        return instance;
    }

    /** E-mail (4) is the only e-mail login type here. */
    public NXToyEmailAdapter getEmailAdapter(int loginType) {
        // Returns the same NXEmailManager whatever loginType is, so setToySession calls from
        // different operations all land on one object.
        return emailManager;
    }

    public void signIn(NXToyEmailParam param, NXToySession session, NXToyEmailListener listener) {
        NXToyEmailAdapter adapter = getEmailAdapter(param.loginType);
        // The adapter is shared, so the session is set again right before each call.
        adapter.setToySession(session);
        adapter.signIn(param.email, param.paswword, new Bundle(), listener);
    }

    public void queryNpsn(NXToyEmailParam param, NXToySession session, NXToyEmailListener listener) {
        NXToyEmailAdapter adapter = getEmailAdapter(param.loginType);
        adapter.setToySession(session);
        adapter.queryNpsn(param.email, param.paswword, new Bundle(), listener);
    }

    public void signUp(NXToyEmailParam param, NXToySession session, NXToyEmailListener listener) {
        NXToyEmailAdapter adapter = getEmailAdapter(param.loginType);
        adapter.setToySession(session);
        adapter.signUp(param.email, param.paswword, new Bundle(), listener);
    }

    public void findPassword(String email, int loginType, NXToySession session, NXToyEmailListener listener) {
        NXToyEmailAdapter adapter = getEmailAdapter(loginType);
        adapter.setToySession(session);
        adapter.findPassword(email, new Bundle(), listener);
    }

    /**
     * A registered e-mail goes on to the password screen, a new one to sign-up.
     */
    public void determineEmailLoginProcess(Activity activity, NXToyEmailParam param, NXToySession session, Bundle respData) {
        // getBoolean gives false when the key is missing, so such an answer leads to sign-up.
        boolean registered = respData.getBoolean("key_account_registered");
        Intent intent = new Intent(activity, registered ? NPEmailLoginActivity.class : NPEmailSignUpActivity.class);
        intent.putExtra("email", param.email);
        intent.putExtra("loginType", param.loginType);
        intent.putExtra("mode", param.mode);
        // The session travels as a JSON string, which fits in an Intent extra.
        intent.putExtra("toySession", NXJsonUtil.toJsonString(session));
        // The request code tells the caller's onActivityResult which of the two screens answered.
        activity.startActivityForResult(intent, registered ? NXToyRequestCodes.REQ_EMAIL_LOGIN : NXToyRequestCodes.REQ_EMAIL_SIGNUP);
    }
}
