/*
 * First step of an email sign-in: collects an email address, checks its format locally, and asks
 * the email adapter chosen by the login type whether the account is registered. On success it
 * hands the email, login type, mode and the check's response data to the manager's
 * determineEmailLoginProcess together with this activity. Results of activities started for this
 * one come back through onActivityResult, which adds the typed email and forwards the result code
 * to this screen's caller, or cancels on 1000. It hides the top container while the keyboard is
 * shown, as the password screen does, and requests the keyboard on the email field 100 ms after
 * setup.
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

import kr.co.callalin.android.sns.manager.NXToyEmailAdapter;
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
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.session.NXToySession;

public class NPEmailLoginCheckActivity extends NPActivity implements NXEditText.NPTextChangedListener, TextView.OnEditorActionListener {

    /**
     * Result-Intent keys, matching the strings the password screen writes into its results.
     */
    public static final String DATA_TOYSESSION = "toysession";
    public static final String DATA_RESULT = "result";

    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_MODE = "mode";
    /**
     * Differs in case from DATA_TOYSESSION: "toySession" is read from the launch Intent, while
     * "toysession" names the session extra in results.
     */
    public static final String EXTRA_TOY_SESSION = "toySession";
    public static final String EXTRA_LOGIN_TYPE = "loginType";

    /**
     * Same mode string the password screen checks to choose queryNpsn; here mode is only forwarded
     * in the request parameters.
     */
    public static final String MODE_GET_NPSN = "getNpsn";

    private NXSoftKeyboardDectectorView softKeyboardDecector;
    private TextView title;
    private NXEditText npEditText;
    private TextView tvMessageArea;
    private NXCommmonButton btContinue;
    private NXLocalizedStringWrapper stringWrapper;
    private NXToyEmailManager toyEmailManager;
    private NXProgressDialog progressDialog;

    private NXToySession session = null;
    private int loginType;
    private String mode = null;

    private View topContainer;
    private View midContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nplogin_email_check);


        stringWrapper = new NXLocalizedStringWrapper(getApplication());
        toyEmailManager = NXToyEmailManager.getInstance(this);

        if (getIntent() != null) {
            mode = getIntent().getStringExtra(EXTRA_MODE);
            // Defaults to -1 when absent; it selects the email adapter in
            // determineEmailLoginProcess.
            loginType = getIntent().getIntExtra(EXTRA_LOGIN_TYPE, -1);
            if(getIntent().hasExtra(EXTRA_TOY_SESSION)) {
                String tmpSessionString = getIntent().getStringExtra(EXTRA_TOY_SESSION);
                session = NXJsonUtil.fromObject(tmpSessionString, NXToySession.class);
            } else {
                session = new NXToySession();
            }

        }


        setInitData();
        setSoftKeyBoardListener();
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        getWindow().setAttributes(wlp);
    }

    private View rootLayout;

    public void setInitData() {
        rootLayout = findViewById(R.id.rootLayout);

        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);

        title = (TextView) findViewById(R.id.title);
        title.setText(stringWrapper.getString(R.string.np_email_login_title));

        npEditText = (NXEditText) findViewById(R.id.etEmailInput);
        npEditText.setTextColorHint(Color.GRAY);
        npEditText.setListener(this);
        npEditText.setEditorActionListener(this);
        npEditText.setImeOption(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        npEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        btContinue = (NXCommmonButton) findViewById(R.id.btContinue);
        tvMessageArea = (TextView) findViewById(R.id.tvMessageArea);

        tvMessageArea.setVisibility(View.GONE);

        npEditText.setHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));
        btContinue.setText(stringWrapper.getString(R.string.np_btn_continue));

        npEditText.setFocus();
        btContinue.setEnabled(false);

        // The keyboard request is posted 100 ms after focus is set; onDestroy removes it if it is
        // still pending.
        handler.postDelayed(showImeRunnable, 100);

        // getCallingActivity is non-null only when this activity was started for a result, so this
        // line relies on that kind of launch.
        String parentClassName = getCallingActivity().getClassName();
        // 로그인 선택 화면이 아닌 곳에서 호출되면 로그인 배경색을 사용
        if(!parentClassName.contains("NPLoginSelectActivity") && !parentClassName.contains("NPLoginATypeSelectActivity")) {
            rootLayout.setBackgroundResource(R.color.np_login_background);
        }
        progressDialog = new NXProgressDialog(this);
    }


    /**
     * Field initializers run at construction, before onCreate, so this handler and the runnables
     * already exist when setInitData posts showImeRunnable.
     */
    private Handler handler = new Handler();

    private Runnable hideImeRunnable = new Runnable() {
        @Override
        public void run() {
            npEditText.hideSoftKeyBoard();
        }
    };

    private Runnable showImeRunnable = new Runnable() {
        @Override
        public void run() {
            npEditText.showSoftKeyBoard();
        }
    };

    private Handler topLayoutHandler = new Handler();
    public void setSoftKeyBoardListener(){

        softKeyboardDecector = new NXSoftKeyboardDectectorView(this);
        addContentView(softKeyboardDecector, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        softKeyboardDecector.setOnShownKeyboard(new NXSoftKeyboardDectectorView.OnShownKeyboardListener() {
            @Override
            public void onShowSoftKeyboard() {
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
    public void onBackPressed() {
        if(!progressDialog.isShowing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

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
    protected void onDestroy() {
        super.onDestroy();
        // Both handlers drop pending runnables so none of them touches the edit text or containers
        // after destruction.
        handler.removeCallbacks(hideImeRunnable);
        handler.removeCallbacks(showImeRunnable);
        handler = null;


        topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
        topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
        topLayoutHandler = null;
    }

    @SuppressWarnings("deprecation")
    public void onContinueBtnClick(View v) {
        // Input longer than 50 characters fails without calling the validator; otherwise
        // NXStringUtil.isValidEmail decides. For example, a 51-character address gets the format
        // warning even if well formed.
        boolean isSuccess = (npEditText.getText().length() > 50) ? false : NXStringUtil.isValidEmail(npEditText.getText());

        if (isSuccess) {
            progressDialog.show();
            determineEmailLoginProcess();
        } else {
            tvMessageArea.setText(stringWrapper.getString(R.string.np_email_login_check_email_format_warning_msg));
            tvMessageArea.setVisibility(View.VISIBLE);
            // The failure background stays until the field is emptied, when onTextChanged restores
            // form_nor.
            npEditText.setBackgroundResource(R.drawable.form_fail);
        }
    }

    private void determineEmailLoginProcess() {
        // The adapter picked by loginType receives the session both directly and as JSON under
        // "key_toy_session" in the extra bundle.
        NXToyEmailAdapter emailAdapter = toyEmailManager.getEmailAdapter(loginType);
        emailAdapter.setToySession(session);
        Bundle extra = new Bundle();
        extra.putString("key_toy_session", NXJsonUtil.toJsonString(session));
        emailAdapter.checkAccountRegistered(npEditText.getText().toString(), extra, new NXToyEmailListener() {
            @Override
            public void onComplete(int respKey, String respMsg, Bundle respData) {
                progressDialog.dismiss();
                // Only respKey 0 continues, with a new parameter object that carries no password;
                // any other key toasts respMsg and the screen stays open.
                if(respKey == 0) {
                    NXToyEmailParam newParam = new NXToyEmailParam();
                    newParam.email = npEditText.getText().toString();
                    newParam.loginType = loginType;
                    newParam.mode = mode;

                    toyEmailManager.determineEmailLoginProcess(NPEmailLoginCheckActivity.this, newParam, session, respData);
                } else {
                    showToastMessage(respMsg);
                }
            }

        });
    }


    public void onBackBtnClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Without setResult the caller receives RESULT_CANCELED, unlike the password screen's close,
     * which returns 1000.
     */
    public void onCloseBtnClick(View v) {
        this.finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Only emptiness is checked while typing; format is checked on continue. Emptying the
        // field hides the warning and resets the background.
        if (s.length() > 0) {
            btContinue.setEnabled(true);
        } else {
            tvMessageArea.setVisibility(View.GONE);
            btContinue.setEnabled(false);
            npEditText.setBackgroundResource(R.drawable.form_nor);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A 1000 from a later screen closes this one too, but reports RESULT_CANCELED to the
        // caller.
        if (resultCode == 1000) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_EMAIL, npEditText.getText());
            setResult(RESULT_CANCELED);
            finish();
        } else if(resultCode != RESULT_CANCELED){

            if(data != null) {
                data.putExtra(EXTRA_EMAIL, npEditText.getText());
                setResult(resultCode, data);
            } else {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_EMAIL, npEditText.getText());
                setResult(resultCode, intent);
            }
            finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            // Done calls the continue handler without checking whether the button is enabled, so
            // validation alone decides what happens.
            onContinueBtnClick(null);
            return true;
        }

        return false;
    }

    /**
     * Posts to the UI thread so the adapter callback can call it from any thread.
     */
    public void showToastMessage(final String text)
    {
        NPEmailLoginCheckActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(NPEmailLoginCheckActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
