/*
 * Second step of email sign-up: the address arrives as the "email" extra and is shown as a label,
 * and the user types a password. onCreate reads the login type and a JSON session from the intent,
 * builds the form, and adds a keyboard detector that hides the top area while the soft keyboard is
 * up. A password of at least 6 characters is sent with the shown email and the login type through
 * the email manager, together with the session. The outcome goes back to the caller as a result
 * code, with the session re-serialised as JSON. A terms link opens a web page whose id comes from
 * manifest meta-data or from the platform locale.
 */
package kr.co.callalin.android.sns.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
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

import kr.co.callalin.android.sns.manager.NXToyEmailListener;
import kr.co.callalin.android.sns.manager.NXToyEmailManager;
import kr.co.callalin.android.sns.manager.NXToyEmailParam;
import kr.co.callalin.android.sns.util.NXLocalizedStringWrapper;
import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.tools.platforminfo.NXToyPlatformInfo;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.session.NXToySession;

public class NPEmailSignUpActivity extends NPActivity implements NXEditText.NPTextChangedListener, TextView.OnEditorActionListener, NXToyRequestListener{

    private NXSoftKeyboardDectectorView softKeyboardDecector;
    private TextView tvEmail;
    private TextView tvMessageArea;
    private NXEditText npEditText;
    private NXCommmonButton btSignUp;
    private TextView tvTermsPolicy;
    private TextView title;
    private NXProgressDialog progressDialog;
    private NXToyEmailManager toyEmailManager;
    /**
     * Holds -1 when the launching intent has no "loginType" extra.
     */
    private int loginType;
    private NXLocalizedStringWrapper stringWrapper;
    /**
     * Stays null only if there was no launching intent; otherwise it is decoded from "toySession"
     * or created empty, and it is sent with the sign-up request and returned to the caller as
     * JSON.
     */
    private NXToySession session = null;
    private View topContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.npemail_signup);

        stringWrapper = new NXLocalizedStringWrapper(getApplicationContext());
        // The manager is obtained with the application context rather than this activity.
        toyEmailManager = NXToyEmailManager.getInstance(getApplicationContext());

        Intent intent = getIntent();

        if(intent != null) {

            loginType = intent.getIntExtra("loginType", -1);

            if(getIntent().hasExtra("toySession")) {

                String tmpSessionString = getIntent().getStringExtra("toySession");
                session = NXJsonUtil.fromObject(tmpSessionString, NXToySession.class);
            }
            else {

                session = new NXToySession();
            }
        }

        // setInitData must run first, because the keyboard callbacks and the runnables use
        // topContainer, which is only looked up there.
        setInitData();
        setSoftKeyBoardListener();

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // OR-ing keeps existing window flags and adds fullscreen and inset-decor layout.
        wlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        getWindow().setAttributes(wlp);
    }

    public void setInitData() {

        topContainer = findViewById(R.id.topContainer);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvMessageArea = (TextView) findViewById(R.id.tvMessageArea);
        npEditText = (NXEditText) findViewById(R.id.etPasswordInput);
        btSignUp = (NXCommmonButton) findViewById(R.id.btSignUp);
        title = (TextView) findViewById(R.id.title);
        tvTermsPolicy = (TextView) findViewById(R.id.tvTermsPolicy);

        title.setText(stringWrapper.getString(R.string.np_email_sign_up_title));
        npEditText.setHint(stringWrapper.getString(R.string.np_email_login_create_password_input_hint));
        npEditText.setTextColorHint(Color.GRAY);
        npEditText.setListener(this);
        npEditText.setEditorActionListener(this);
        // IME_ACTION_DONE matches the check in onEditorAction, so the keyboard's Done key submits
        // sign-up.
        npEditText.setImeOption(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        npEditText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
        npEditText.setTransformationMethod();
        npEditText.setFocus();

        btSignUp.setText(stringWrapper.getString(R.string.np_btn_signup));
        tvTermsPolicy.setText(stringWrapper.getString(R.string.np_login_terms_and_policy));

        String email = getIntent().getStringExtra("email");
        // This label is read back at submit as params.email, so the text shown here is the address
        // that gets registered.
        tvEmail.setText(email);
        tvMessageArea.setVisibility(View.GONE);

        // Created once and reused; onBackPressed ignores the back key while it is showing.
        progressDialog = new NXProgressDialog(this);
    }

    private Handler topLayoutHandler = new Handler();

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

    public void setSoftKeyBoardListener() {

        softKeyboardDecector = new NXSoftKeyboardDectectorView(this);
        addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        softKeyboardDecector.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {

            @Override
            public void onShowSoftKeyboard() {

                // Both callbacks post to one handler with the same 100 ms delay, so quick show and
                // hide events run in order and the last event decides the header's visibility.
                topLayoutHandler.postDelayed(topLayoutGoneRunnable, 100);
            }
        });
        softKeyboardDecector.setOnHiddenKeyboard(new NXSoftKeyboardDectectorView.OnHiddenKeyboardListener(){

            @Override
            public void onHiddenSoftKeyboard() {

                topLayoutHandler.postDelayed(topLayoutShowRunnable, 100);
            }

        });
    }

    @Override
    public void onBackPressed() {

        if(!progressDialog.isShowing())
            super.onBackPressed();
    }

    public void onBackBtnClick(View v) {

        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCloseBtnClick(View v) {

        // 1000 is the close code that callers handle by finishing as well.
        setResult(1000);
        finish();
    }

    public void onSignUpBtnClick(View v) {

        // Only the length is checked: "abcde" (5) shows the warning and "abcdef" (6) goes on to
        // the request.
        if(npEditText.getText().length() <= 5) {

            tvMessageArea.setText(stringWrapper.getString(R.string.np_email_login_password_length_warning_msg));
            tvMessageArea.setVisibility(View.VISIBLE);
            npEditText.setBackgroundResource(R.drawable.form_fail);
        }
        else {

            tvMessageArea.setText("");
            tvMessageArea.setVisibility(View.GONE);
            // Clears the failure background left by an earlier rejected attempt.
            npEditText.setBackgroundResource(R.drawable.form_nor);
            progressDialog.show();

            NXToyEmailParam params = new NXToyEmailParam();

            params.email = tvEmail.getText().toString();
            // The field name is used as it stands on the param class.
            params.paswword = npEditText.getText().toString();
            params.loginType = loginType;

            toyEmailManager.signUp(params, session, new NXToyEmailListener() {

                @Override
                public void onComplete(int errorCode, String errorDetail, Bundle data) {

                    progressDialog.dismiss();
                    Intent intent = new Intent();
                    // The session is serialised before the switch, so both the success case and
                    // the forwarded error codes return it under "toysession".
                    intent.putExtra("toysession", NXJsonUtil.toJsonString(session));

                    // On success this value is passed on to the caller under "result".
                    String resultString = data.getString("key_result_data");

                    switch(errorCode) {

                        case 0:

                            intent.putExtra("result", resultString);
                            setResult(RESULT_OK, intent);
                            finish();

                            break;

                        // these errors are handed back to the caller as the result code
                        case 1201:
                        case 1202:
                        case 1301:

                            // The error code itself becomes the result code, so the caller tells
                            // these cases apart by resultCode.
                            setResult(errorCode, intent);
                            finish();

                            break;
                        default:

                            // For any other code the screen stays open with the dialog dismissed,
                            // and no result is set, so the user can try again.
                            showToastMessage(errorDetail);
                            break;
                    }
                }
            });
        }
    }

    public void onTermsPolicyBtnClick(View v) {

        Intent intent = new Intent(this, NXEmailWebActivity.class);

        String termID = null;

        try {

            // A manifest meta-data entry can override the terms page; with no meta-data at all the
            // locale default below is used.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // If meta-data exists but lacks this key, getString gives null and the locale default
            // below applies.
            if (metaData != null)
                termID = metaData.getString("NPUILoginEmailSignupTermsCode");

        } catch (PackageManager.NameNotFoundException e) {
            // falls back to the locale default below
        }

        // When no id was found, the JA_JP platform locale selects "2" and every other locale
        // selects "3".
        if(NXStringUtil.isNull(termID)) {

            if(NXToyPlatformInfo.getDefaultPlatformInfo().getLocale() == NXLocale.LOCALE.JA_JP) {

                termID = "2";
            } else {

                termID = "3";
            }
        }

        // The page URL is the page server base, then "/term/", then the id; for example, a
        // non-Japanese locale with no meta-data gets base + "/term/3".
        intent.putExtra("url", NXToyRequestType.getPageServerURL() + "/term/" + termID);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The dialog is dismissed on any returning result; a 1000 close code is then passed on to
        // this screen's own caller, so the whole flow closes.
        progressDialog.dismiss();

        if(resultCode == 1000) {

            setResult(1000);
            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if(s.length() > 0) {

            // The button is enabled only while the field has text.
            btSignUp.setEnabled(true);
        }
        else {

            btSignUp.setEnabled(false);
            // Emptying the field disables the button and clears the failure background and the
            // warning, which returns the form to its starting look.
            npEditText.setBackgroundResource(R.drawable.form_nor);
            tvMessageArea.setText("");
            tvMessageArea.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            // onSignUpBtnClick never reads its view argument, so null is passed; returning true
            // consumes the Done action.
            onSignUpBtnClick(null);
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pending header runnables are removed so none of them touches topContainer after
        // destruction.
        topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
        topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
        topLayoutHandler = null;
    }

    /**
     * On errorCode 0 the result and the session are returned as JSON with RESULT_OK. For 1201,
     * 1202 and 1301 only the result is returned, with RESULT_CANCELED. Any other code shows
     * errorText on the UI thread and leaves the screen open.
     */
    @Override
    public void onComplete(final NXToyResult result) {

        progressDialog.dismiss();

        if(result.errorCode == 0) {

            Intent intent = new Intent();
            intent.putExtra("result", NXJsonUtil.toJsonString(result));
            intent.putExtra("toysession", NXJsonUtil.toJsonString(session));
            setResult(RESULT_OK, intent);
            finish();
        }
        else if(result.errorCode == 1201 ||
                result.errorCode == 1202 ||
                result.errorCode == 1301) {

            Intent intent = new Intent();
            intent.putExtra("result", NXJsonUtil.toJsonString(result));
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        else {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    Toast.makeText(NPEmailSignUpActivity.this, result.errorText, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void showToastMessage(final String text){

        // Posting to the UI thread lets the manager's listener call this from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(NPEmailSignUpActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
