/*
 * Confirmation screen after a reset mail, showing the localized title and a message built from the
 * email extra.
 */
package kr.co.callalin.android.sns.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.util.NXLocalizedStringWrapper;
import kr.co.callalin.mdev.android.activity.NPActivity;

/**
 * Tells that the reset mail was sent to "email"; closing answers 1000, which closes the reset
 * screen too.
 */
public class NPEmailResetPasswordSuccessActivity extends NPActivity {

    private static final int RESULT_CLOSE = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npemail_reset_success);

        // Strings come from NXToyLocaleManager through the wrapper, so they follow the SDK's
        // language rather than the device's.
        NXLocalizedStringWrapper stringWrapper = new NXLocalizedStringWrapper(getApplicationContext());
        ((TextView) findViewById(R.id.title)).setText(stringWrapper.getString(R.string.np_email_reset_password_title));
        ((TextView) findViewById(R.id.tvMessageArea)).setText(String.format(
                stringWrapper.getString(R.string.np_email_reset_password_success_msg), getIntent().getCharSequenceExtra("email")));
    }

    /**
     * The back button, the close button and the system back all go through onCloseBtnClick, so the
     * caller gets RESULT_CLOSE from each of them.
     */
    public void onBackBtnClick(View v) {
        onCloseBtnClick(v);
    }

    public void onCloseBtnClick(View v) {
        setResult(RESULT_CLOSE);
        finish();
    }

    @Override
    public void onBackPressed() {
        onCloseBtnClick(null);
    }
}
