/*
 * Lets the user ask for a password reset on an email account. onCreate reads the login type and a
 * JSON-encoded session from the launching intent. It then builds the form, prefilled with any
 * passed email, and adds a keyboard detector that hides the top area while the soft keyboard is
 * up. The reset button and the keyboard's Done key run the same check, then send the address,
 * login type and session to the email manager. On success a success screen opens for a result; on
 * failure the detail text is shown as a toast.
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

import kr.co.callalin.android.sns.manager.NXToyEmailListener;
import kr.co.callalin.android.sns.manager.NXToyEmailManager;
import kr.co.callalin.android.sns.util.NXLocalizedStringWrapper;
import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXEditText;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.session.NXToySession;

public class NPEmailResetPasswordActivity extends NPActivity implements NXEditText.NPTextChangedListener, TextView.OnEditorActionListener{

    private NXSoftKeyboardDectectorView softKeyboardDecector;
    private TextView tvMessageArea;
    private NXEditText npEditText;
    private NXCommmonButton btResetPasswd;
    private TextView title;
    private NXProgressDialog progressDialog;
    private NXToyEmailManager toyEmailManager;
    /**
     * Holds -1 when the launching intent has no "loginType" extra.
     */
    private int loginType;
    private NXLocalizedStringWrapper stringWrapper;
    /**
     * Stays null only if there was no launching intent; otherwise it is decoded from the
     * "toySession" extra or is a fresh empty session, and it is passed unchanged to the reset
     * request.
     */
    private NXToySession session = null;
    private View topContainer;
    private View midContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reset_passwd);

        stringWrapper = new NXLocalizedStringWrapper(getApplicationContext());
        toyEmailManager = NXToyEmailManager.getInstance(this);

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

        // setInitData must run before setSoftKeyBoardListener and before onResume, because the
        // runnables and lifecycle methods use topContainer, which is only looked up there.
        setInitData();
        setSoftKeyBoardListener();

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // OR-ing keeps any flags already on the window and adds fullscreen and inset-decor layout
        // on top of them.
        wlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        getWindow().setAttributes(wlp);
    }

    private void setInitData() {

        topContainer = findViewById(R.id.topContainer);
        midContainer = findViewById(R.id.midContainer);
        title = (TextView) findViewById(R.id.title);
        tvMessageArea = (TextView) findViewById(R.id.tvMessageArea);
        npEditText = (NXEditText) findViewById(R.id.etEmailInput);
        btResetPasswd = (NXCommmonButton) findViewById(R.id.btResetPasswd);

        title.setText(stringWrapper.getString(R.string.np_email_reset_password_title));
        npEditText.setHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));
        npEditText.setTextColorHint(Color.GRAY);
        npEditText.setListener(this);
        npEditText.setEditorActionListener(this);
        // IME_ACTION_DONE is the action onEditorAction checks for, so the keyboard's Done key
        // submits the form.
        npEditText.setImeOption(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        npEditText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
        npEditText.setFocus();

        // With no "email" extra this is null, and the field starts empty for the user to fill.
        String email = getIntent().getStringExtra("email");
        npEditText.setText(email);

        btResetPasswd.setText(stringWrapper.getString(R.string.np_btn_reset_password));
        tvMessageArea.setVisibility(View.GONE);

        // Created once and reused for every request; onBackPressed reads its isShowing state.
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

                // Both keyboard callbacks post to the same handler with the same 100 ms delay, so
                // a quick show followed by a hide runs both runnables in that order and the last
                // event decides the header's visibility.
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
    protected void onResume() {
        super.onResume();

        topContainer.setVisibility(View.VISIBLE);
        midContainer.setVisibility(View.VISIBLE);
        softKeyboardDecector.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // These views are hidden while paused, for example while the success screen is on top, and
        // onResume makes them visible again.
        topContainer.setVisibility(View.GONE);
        midContainer.setVisibility(View.GONE);
        softKeyboardDecector.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Pending delayed runnables are removed so they cannot change topContainer after the
        // activity is destroyed.
        topLayoutHandler.removeCallbacks(topLayoutShowRunnable);
        topLayoutHandler.removeCallbacks(topLayoutGoneRunnable);
        topLayoutHandler = null;
    }

    // 패스워드 재설정 버튼 클릭 리스너
    public void onResetPasswdBtnClick(View v) {

        boolean isValid;

        // Anything over 50 characters is rejected before the format check, so a well-formed
        // 51-character address still shows the format warning.
        if(npEditText.getText().length() > 50)
            isValid = false;
        else
            isValid = NXStringUtil.isValidEmail(npEditText.getText());

        if(isValid) {

            tvMessageArea.setText("");
            tvMessageArea.setVisibility(View.GONE);
            // The dialog stays up until the listener's onComplete dismisses it, and back presses
            // are ignored until then.
            progressDialog.show();
            toyEmailManager.findPassword(npEditText.getText().toString(), loginType, session, new NXToyEmailListener() {

                @Override
                public void onComplete(int errorCode, String errorDetail, Bundle bundle) {

                    progressDialog.dismiss();

                    // Only errorCode 0 counts as success; any other code shows errorDetail and
                    // leaves the form as it was.
                    if(errorCode == 0) {

                        moveToSuccessPage();
                    }
                    else {

                        showToastMessage(errorDetail);
                    }
                }
            });
        }
        else {

            tvMessageArea.setText(stringWrapper.getString(R.string.np_email_reset_check_email_format_warning_msg));
            tvMessageArea.setVisibility(View.VISIBLE);
            npEditText.setBackgroundResource(R.drawable.form_fail);
        }
    }

    @Override
    public void onBackPressed() {

        // While a request is in progress, the system back key does nothing.
        if(!progressDialog.isShowing())
            super.onBackPressed();
    }

    public void onBackBtnClick(View v) {

        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCloseBtnClick(View v) {

        // 1000 is the close code; a caller that gets it in onActivityResult also finishes, so one
        // close tap can unwind several screens.
        setResult(1000);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a 1000 result from the success screen finishes this screen; any other result leaves
        // the user on the form.
        if(resultCode == 1000) {

            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The button is enabled only while there is text; emptying the field also clears any shown
        // warning.
        if(s.length() > 0) {

            btResetPasswd.setEnabled(true);
        }
        else {

            tvMessageArea.setText("");
            tvMessageArea.setVisibility(View.GONE);
            btResetPasswd.setEnabled(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            // onResetPasswdBtnClick never reads its view argument, so null is passed; returning
            // true consumes the Done action.
            onResetPasswdBtnClick(null);
            return true;
        }

        return false;
    }

    public void moveToSuccessPage() {

        Intent intent = new Intent();
        // The field's CharSequence is stored under "email", not a String copy.
        intent.putExtra("email", npEditText.getText());
        intent.setClass(this, NPEmailResetPasswordSuccessActivity.class);
        // onActivityResult never checks this request code; only the result code decides what
        // happens.
        startActivityForResult(intent, 38941);
    }

    public void showToastMessage(final String text){

        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(NPEmailResetPasswordActivity.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
