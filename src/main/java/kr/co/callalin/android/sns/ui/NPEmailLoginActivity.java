/*
 * Second step of an email sign-in, where the user types the password for an email received in the
 * launch Intent, along with the login type, a mode and an optional JSON session. The login button,
 * or the keyboard's Done action when the button is enabled, shows a progress dialog and sends
 * email, password and login type to the email manager. It uses queryNpsn when the mode is
 * "getNpsn" and signIn otherwise. The manager's listener dismisses the dialog, then either
 * finishes with a result Intent carrying the serialized session and result data, shows a
 * password-mismatch message, or toasts the server message. A keyboard detector view hides the top
 * container while the soft keyboard is up.
 */
package kr.co.callalin.android.sns.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.Session.NXOneIdSessionManager;
import kr.co.callalin.android.sns.manager.NXToyEmailListener;
import kr.co.callalin.android.sns.manager.NXToyEmailManager;
import kr.co.callalin.android.sns.manager.NXToyEmailParam;
import kr.co.callalin.android.sns.util.NXLocalizedStringWrapper;
import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.toy.session.NXToySession;

public class NPEmailLoginActivity extends NPActivity implements NXEditText.NPTextChangedListener, TextView.OnEditorActionListener {

    /**
     * Read from the "mode" extra; only the exact string "getNpsn" routes the login button to
     * queryNpsn, any other value including null goes to signIn.
     */
    private String mode = null;

    private NXOneIdSessionManager oneIdSessionManager;
    private TextView tvMessageArea;
    private NXCommmonButton btLogin;

    /**
     * Taken from the "loginType" extra, -1 when absent; passed unchanged into every request and to
     * the reset-password screen.
     */
    private int loginType;
    private TextView loginEmail;
    private NXEditText npEditText;

    private NXSoftKeyboardDectectorView softKeyboardDecector;
    private TextView title;
    private TextView forgot_btn;
    private NXLocalizedStringWrapper stringWrapper;
    private NXToyEmailManager toyEmailManager;


    /**
     * Deserialized from the "toySession" extra, or a fresh object when that extra is missing;
     * handed to the manager calls and serialized back into each result Intent and the
     * reset-password Intent.
     */
    private NXToySession session = null;

    private NXProgressDialog progressDialog;
    private View topContainer;
    private View midContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.npemail_login);

        toyEmailManager = NXToyEmailManager.getInstance(this);
        oneIdSessionManager = NXOneIdSessionManager.getInstance(this.getApplicationContext());
        stringWrapper = new NXLocalizedStringWrapper(this.getApplicationContext());

        Intent intent = getIntent();
        if(intent != null) {
            loginType = intent.getIntExtra("loginType", -1);
            mode = intent.getStringExtra("mode");

            if(getIntent().hasExtra("toySession")) {
                String tmpSessionString = getIntent().getStringExtra("toySession");
                session = NXJsonUtil.fromObject(tmpSessionString, NXToySession.class);
            } else {
                session = new NXToySession();
            }
        }

        // Must follow setContentView so findViewById finds the layout views, and must precede
        // setSoftKeyBoardListener and onResume, which use the containers it stores.
        setInitData();
        setSoftKeyBoardListener();
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // Flags are OR-ed onto the current attributes so window flags already set are kept.
        wlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        getWindow().setAttributes(wlp);
    }

    private void setInitData() {

        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);

        loginEmail = (TextView) findViewById(R.id.tvEmail);
        tvMessageArea = (TextView) findViewById(R.id.tvMessageArea);
        npEditText = (NXEditText) findViewById(R.id.etPasswordInput);
        forgot_btn = (TextView) findViewById(R.id.forgot_btn);
        btLogin = (NXCommmonButton) findViewById(R.id.btLogin);
        title = (TextView) findViewById(R.id.title);

        title.setText(stringWrapper.getString(R.string.np_email_login_title));
        npEditText.setHint(stringWrapper.getString(R.string.np_email_login_password_input_hint));

        npEditText.setTextColorHint(Color.GRAY);
        // The password variation masks typed characters; the transformation call after it applies
        // the matching display transformation on the custom edit text.
        npEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        npEditText.setTransformationMethod();
        npEditText.setListener(this);
        npEditText.setEditorActionListener(this);
        npEditText.setImeOption(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        String email = getIntent().getStringExtra("email");
        loginEmail.setText(email);
        forgot_btn.setText(stringWrapper.getString(R.string.np_btn_forgot));
        btLogin.setText(stringWrapper.getString(R.string.np_btn_login));

        // Starts disabled; onTextChanged enables it as soon as the password field holds at least
        // one character.
        btLogin.setEnabled(false);

        tvMessageArea.setVisibility(View.GONE);

        // Its showing state doubles as a busy flag: onBackPressed ignores Back while it is up.
        progressDialog = new NXProgressDialog(this);
    }


    /**
     * Field initializers run when the activity is constructed on the main thread, so the runnables
     * posted here run on the main thread.
     */
    private Handler topLayoutHandler = new Handler();
    public void setSoftKeyBoardListener(){

        softKeyboardDecector = new NXSoftKeyboardDectectorView(this);
        // A full-screen detector view is layered over the content so keyboard
        // show and hide can be observed.
        addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        softKeyboardDecector.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard() {
                // Both keyboard callbacks post with the same 100 ms delay, so a show followed
                // quickly by a hide queues both runnables and they run in posting order, leaving
                // the last state.
                topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100);
            }
        });


        softKeyboardDecector.setOnHiddenKeyboard(new NXSoftKeyboardDectectorView.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenSoftKeyboard() {
                topLayoutHandler.postDelayed(topLayoutShowRunnable, 100);

            }
        });
    }

    private Runnable topLayoutShowRunnable = new Runnable() {
        @Override
        public void run() {
            topContainer.setVisibility(View.VISIBLE);
        }
    };

    private Runnable topLayoutGoneRunnable = new Runnable() {
        @Override
        public void run() {
            topContainer.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the visibility that onPause clears, including the detector view.
        topContainer.setVisibility(View.VISIBLE);
        midContainer.setVisibility(View.VISIBLE);
        softKeyboardDecector.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        topContainer.setVisibility(View.GONE);
        midContainer.setVisibility(View.GONE);
        softKeyboardDecector.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if(!progressDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending visibility runnables are removed so they do not touch views after the activity
        // is destroyed.
        topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
        topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
        topLayoutHandler = null;
    }

    @SuppressWarnings("deprecation")
    public void onLoginBtnClick(View v) {
        // Shown before the request starts; each listener callback dismisses it first.
        progressDialog.show();
        if("getNpsn".equals(mode)) {
            queryNpsn();
        } else {
            signIn();
        }
    }

    private void signIn() {
        NXToyEmailParam params = new NXToyEmailParam();
        params.email = loginEmail.getText().toString();
        params.paswword = npEditText.getText().toString();
        params.loginType = loginType;

        // Result handling: 1201, 1202 and 1301 finish with respKey itself as the result code, 0
        // finishes with RESULT_OK, 1405 keeps the screen open with the mismatch text, and any
        // other key toasts respMsg and stays.
        toyEmailManager.signIn(params, session, new NXToyEmailListener() {
            @Override
            public void onComplete(int respKey, String respMsg, Bundle respData) {
                progressDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("toysession", NXJsonUtil.toJsonString(session));
                // respData is dereferenced directly, so the manager has to deliver a Bundle; a
                // missing key only makes resultString null.
                String resultString = respData.getString("key_result_data");

                switch (respKey) {

                    case 1201:
                    case 1202:
                    case 1301:
                        intent.putExtra("result", resultString);
                        NPEmailLoginActivity.this.setResult(respKey, intent);
                        NPEmailLoginActivity.this.finish();
                        break;

                    case 1405:
                        // View changes go through runOnUiThread because this callback's thread is
                        // not fixed by this class; the default branch does the same via
                        // showToastMessage.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //비밀번호가 일치하지 않습니다. 다시 입력해 주세요.
                                tvMessageArea.setText(stringWrapper.getString(R.string.np_email_login_check_password_msg));
                                tvMessageArea.setVisibility(View.VISIBLE);
                            }
                        });

                        break;
                    case 0:
                        intent.putExtra("result", resultString);
                        NPEmailLoginActivity.this.setResult(RESULT_OK, intent);
                        NPEmailLoginActivity.this.finish();
                        break;

                    default:
                        showToastMessage(respMsg);
                        break;

                }

            }
        });

    }

    private void queryNpsn() {
        NXToyEmailParam params = new NXToyEmailParam();
        params.email = loginEmail.getText().toString();
        params.paswword = npEditText.getText().toString();
        params.loginType = loginType;

        // Same flow as signIn, but only 1203 and 0 finish here, both with RESULT_OK.
        toyEmailManager.queryNpsn(params, session, new NXToyEmailListener() {
            @Override
            public void onComplete(int respKey, String respMsg, Bundle respData) {
                progressDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("toysession", NXJsonUtil.toJsonString(session));
                String resultString = respData.getString("key_result_data");

                switch (respKey) {
                    case 1203:
                        intent.putExtra("result", resultString);
                        NPEmailLoginActivity.this.setResult(RESULT_OK, intent);
                        NPEmailLoginActivity.this.finish();
                        break;

                    case 1405:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //비밀번호가 일치하지 않습니다. 다시 입력해 주세요.
                                tvMessageArea.setText(stringWrapper.getString(R.string.np_email_login_check_password_msg));
                                tvMessageArea.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                    case 0:
                        intent.putExtra("result", resultString);
                        NPEmailLoginActivity.this.setResult(RESULT_OK, intent);
                        NPEmailLoginActivity.this.finish();
                        break;

                    default:
                        showToastMessage(respMsg);
                        break;

                }

            }

        });

    }



    /**
     * Passes session, login type and email under the same keys this activity reads;
     * onActivityResult ignores the request code and reacts only to the result code.
     */
    public void onForgotBtnClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, NPEmailResetPasswordActivity.class);
        intent.putExtra("toySession", NXJsonUtil.toJsonString(session));
        intent.putExtra("loginType", loginType);
        intent.putExtra("email", loginEmail.getText().toString());
        startActivityForResult(intent, 38941);
    }

    public void onBackBtnClick(View v) {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Finishes with result code 1000, the same code onActivityResult forwards when the reset
     * screen returns it, so a close there also closes this screen and reaches the caller as 1000.
     */
    public void onCloseBtnClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("close",true);
        this.setResult(1000);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog is dismissed whatever came back; only result code 1000 closes this screen,
        // any other code leaves it open for another attempt.
        progressDialog.dismiss();
        if(resultCode == 1000) {
            setResult(1000);
            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing hides the forgot link and enables login; clearing the field to empty also clears
        // and hides any error text from a failed attempt and brings the link back.
        if (s.length() > 0) {
            forgot_btn.setVisibility(View.INVISIBLE);
            btLogin.setEnabled(true);
        } else {
            tvMessageArea.setText("");
            tvMessageArea.setVisibility(View.GONE);
            forgot_btn.setVisibility(View.VISIBLE);
            btLogin.setEnabled(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            // Done on the keyboard behaves like pressing the login button, which stays disabled
            // while the password field is empty.
            if (btLogin.isEnabled())
                onLoginBtnClick(null);
            return true;
        }

        // Other actions return false so the default editor handling applies.
        return false;
    }

    /**
     * Posts to the UI thread so manager callbacks can call it from any thread.
     */
    public void showToastMessage(final String text) {

        NPEmailLoginActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(NPEmailLoginActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
