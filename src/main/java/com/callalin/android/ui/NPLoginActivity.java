/*
 * Shows the sign-in form and reads an optional session and mode from the launching intent. Each
 * press of the login button sends one asynchronous request built from the typed id and password.
 * The mode chooses between a plain login request and an NPSN lookup by email, and both share the
 * session object and the listener. The listener returns to the UI thread and closes the progress
 * dialog. It then either ends the activity with the result and session as JSON, or shows the error
 * text and code under the form so the user can try again.
 */
package com.callalin.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.request.NXToyGetNpsnRequest;
import kr.co.callalin.toy.api.request.NXToyLoginRequest;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Member sign-in with id and password (login type 1). Answers RESULT_OK with "result" (the login,
 * or in mode "getNpsn" the NPSN, as JSON) and "toysession", also for another account logged in
 * (1202) and a withdrawn account (1301); a wrong password stays on the screen.
 */
public class NPLoginActivity extends NPActivity {

    /**
     * Login type 1 is passed to both request kinds, and for the plain login it also picks the
     * request type.
     */
    private static final int LOGIN_TYPE = 1;

    private NXToySession session;
    private String mode;
    private EditText etId;
    private EditText etPassword;
    private TextView tvMessageArea;
    private NXProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nplogin);

        String sessionJson = getIntent().getStringExtra("toySession");
        // Without the toySession extra, a new empty session is made instead of decoding one.
        session = sessionJson == null ? new NXToySession() : NXJsonUtil.fromObject(sessionJson, NXToySession.class);
        // Null unless the caller set it; only the exact string "getNpsn" switches the button to
        // the NPSN lookup.
        mode = getIntent().getStringExtra("mode");

        ((TextView) findViewById(R.id.title)).setText(NXToyLocaleManager.getInstance().getString(R.string.np_login_title));
        etId = (EditText) findViewById(R.id.etId);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvMessageArea = (TextView) findViewById(R.id.tvMessageArea);
        // Created once here and shown again on each button press.
        progressDialog = new NXProgressDialog(this);
    }

    /**
     * Each press builds and sends a new request from the current field text.
     */
    public void onLoginBtnClick(View v) {
        String id = etId.getText().toString();
        String password = etPassword.getText().toString();
        NXToyRequest request;
        if ("getNpsn".equals(mode)) {
            NXToyGetNpsnRequest npsnRequest = (NXToyGetNpsnRequest) NXToyRequestFactory.createRequest(NXToyRequestType.GetNpsnWithEmail, session);
            npsnRequest.set(id, password, LOGIN_TYPE);
            request = npsnRequest;
        } else {
            // getTypeFromLoginType maps the login type to a request type, and the factory's
            // request is cast to the login class so the credentials can be set.
            NXToyLoginRequest loginRequest = (NXToyLoginRequest) NXToyRequestFactory.createRequest(NXToyRequestType.getTypeFromLoginType(LOGIN_TYPE), session);
            loginRequest.set(id, password, LOGIN_TYPE);
            request = loginRequest;
        }
        progressDialog.show();
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // 1202 and 1301 end the activity like success, so the caller gets the full
                        // result JSON and must check its errorCode itself.
                        if (result.errorCode == 0 || result.errorCode == 1202 || result.errorCode == 1301) {
                            Intent data = new Intent();
                            data.putExtra("result", NXJsonUtil.toJsonString(result));
                            data.putExtra("toysession", NXJsonUtil.toJsonString(session));
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            // The code follows the text in parentheses; for example, errorText
                            // "Failed" with code 5 shows as "Failed(5)".
                            tvMessageArea.setText(result.errorText + "(" + result.errorCode + ")");
                            tvMessageArea.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        request.execAsync();
    }

    public void onBackBtnClick(View v) {
        onCloseBtnClick(v);
    }

    public void onCloseBtnClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
