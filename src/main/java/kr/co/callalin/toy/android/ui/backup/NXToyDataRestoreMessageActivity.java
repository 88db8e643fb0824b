/*
 * Shows one message screen of the restore flow, chosen by an int extra. The title falls back to
 * the localized restore title. Only the confirm type sends a request: OK shows a progress dialog,
 * posts the restore with the code from the intent, and hands the outcome back through setResult
 * before finishing. For every other type, OK behaves like close. Only the done type calls the
 * restore listener, and the back key takes the same path as close.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * One step of the data restore, by "messageType": 0 asks to restore with "mgToken" and, on OK,
 * runs the restore and answers RESULT_OK with "errorCode" (0, or 6 on failure) and "errorText";
 * 2 tells that it is done and, on close, reports the success to NPAccount.dataRestoreListener;
 * 3 a code of the wrong length; 5 an e-mail not signed up or not in use; 6 the "message" extra.
 */
public class NXToyDataRestoreMessageActivity extends NPActivity {

    /**
     * These are the values of the messageType extra. The values 1 and 4 have no constant; like any
     * unknown value, they fall to the default branch, which shows the "message" extra.
     */
    private static final int MESSAGE_CONFIRM = 0;
    private static final int MESSAGE_DONE = 2;
    private static final int MESSAGE_BAD_CODE = 3;
    private static final int MESSAGE_EMAIL = 5;
    private static final int MESSAGE_TEXT = 6;

    private int messageType;
    private NXProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_restore_message);

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(NXStringUtil.isNotNull(title) ? title
                : localeManager.getString(R.string.npres_data_restore_title));

        // A missing extra defaults to MESSAGE_TEXT, so the screen then shows the "message" extra
        // as it is.
        messageType = getIntent().getIntExtra("messageType", MESSAGE_TEXT);
        String message;
        switch (messageType) {
            case MESSAGE_CONFIRM:
                message = localeManager.getString(R.string.npres_restore_confirm_msg);
                break;
            case MESSAGE_DONE:
                message = localeManager.getString(R.string.npres_restore_done_msg);
                break;
            case MESSAGE_BAD_CODE:
                message = localeManager.getString(R.string.npres_restore_code_length_msg);
                break;
            case MESSAGE_EMAIL:
                message = localeManager.getString(R.string.npres_restore_email_fail_msg);
                break;
            default:
                message = getIntent().getStringExtra("message");
                break;
        }
        ((TextView) findViewById(R.id.restoreMessage)).setText(message);
    }

    public void onConfirmBtnClick(View v) {
        if (messageType != MESSAGE_CONFIRM) {
            onCloseBtnClick(v);
            return;
        }
        progressDialog = new NXProgressDialog(this);
        progressDialog.show();
        NXToyRequest request = NXToyRequestUtil.create(NXToyRequestType.DataRestore, NXToySessionManager.getInstance(this));
        request.addParam("mgToken", getIntent().getStringExtra("mgToken"));
        // The answer arrives on a worker thread, so dismissing the dialog and finishing are posted
        // to the UI thread.
        request.setListener(result -> runOnUiThread(() -> {
            progressDialog.dismiss();
            // Any nonzero server code is collapsed to 6, the MESSAGE_TEXT value, while errorText
            // keeps the server's text; success gives 0. RESULT_OK is set in both cases, so the
            // caller must read errorCode to tell them apart.
            setResult(RESULT_OK, new Intent().putExtra("errorCode", result.errorCode == 0 ? 0 : MESSAGE_TEXT)
                    .putExtra("errorText", result.errorText));
            finish();
        }));
        request.execAsync();
    }

    /** Closing the confirm step leaves the code screen open (RESULT_CANCELED). */
    public void onCloseBtnClick(View v) {
        if (messageType == MESSAGE_DONE) {
            // The done screen reports success with empty texts, tagged as DataRestore. Every other
            // type closes without calling any listener.
            NXToyResult result = new NXToyResult(0, "", "");
            result.requestTag = NXToyRequestType.DataRestore.getCode();
            NPAccount.getInstance(this).dataRestoreListener.onResult(result);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        onCloseBtnClick(null);
    }
}
