/*
 * Requests a backup code from the server as soon as the screen is created, then shows the code or
 * the server's error text when the answer arrives. Closing by button or by the back key reports
 * exactly one result and then finishes. That result is a cancel placeholder until the request
 * answers, and the answer replaces it.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyDataBackupResult;
import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Shows the signed-in account's backup code in four groups of four; another account enters it on
 * the restore screen. Closing reports the server's answer (the code in result.mgToken) to
 * NPAccount.dataBackupListener, or a cancel when no answer has come yet.
 */
public class NXToyDataBackupActivity extends NPActivity {

    /**
     * Starts as a cancel tagged DataBackup; it is overwritten on the UI thread once the request
     * answers.
     */
    private NXToyResult backupResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_backup);

        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(NXStringUtil.isNotNull(title) ? title
                : NXToyLocaleManager.getInstance().getString(R.string.npres_data_backup_title));

        backupResult = new NXToyResult(NPAccount.CODE_USER_CANCELED, "user canceled", "user canceled");
        backupResult.requestTag = NXToyRequestType.DataBackup.getCode();
        final TextView codeView = (TextView) findViewById(R.id.dataBackupCode);
        NXToyRequest request = NXToyRequestUtil.create(NXToyRequestType.DataBackup, NXToySessionManager.getInstance(this));
        // The listener runs on a request worker thread, so the field update and the view change
        // are both posted to the UI thread.
        request.setListener(result -> runOnUiThread(() -> {
            backupResult = result;
            // On success the code is split after every four characters. A 16-character code
            // ABCDEFGHIJKLMNOP becomes "ABCD EFGH IJKL MNOP", and the lookahead keeps a space from
            // following the last group; a 10-character code gives "ABCD EFGH IJ".
            codeView.setText(result.errorCode == 0
                    ? ((NXToyDataBackupResult) result).result.mgToken.replaceAll("(.{4})(?!$)", "$1 ")
                    : result.errorText);
        }));
        request.execAsync();
    }

    public void onCloseBtnClick(View v) {
        NPAccount.getInstance(this).dataBackupListener.onResult(backupResult);
        finish();
    }

    @Override
    public void onBackPressed() {
        onCloseBtnClick(null);
    }
}
