/*
 * Shows a progress dialog, decodes the session passed as JSON in the "toySession" extra, and sends
 * one asynchronous GetNexonSN request built from it. The request's listener switches back to the
 * UI thread, closes the dialog, sets the activity result from the error code and finishes. The
 * screen therefore stays open only for that one request.
 */
package com.callalin.android.ui;

import android.content.Intent;
import android.os.Bundle;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.toy.api.request.NXToyRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyNexonSNResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Asks the server for the SN of the "toySession" account and answers RESULT_OK with the long extra
 * "nexonSN", or RESULT_CANCELED when the server refuses.
 */
public class NPGetNexonSNActivity extends NPActivity {

    private NXProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new NXProgressDialog(this);
        progressDialog.show();

        NXToySession session = NXJsonUtil.fromObject(getIntent().getStringExtra("toySession"), NXToySession.class);
        NXToyRequest request = NXToyRequestFactory.createRequest(NXToyRequestType.GetNexonSN, session);
        request.setListener(new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult result) {
                // The listener may be called off the main thread, so dismissing the dialog,
                // setting the result and finishing all run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (result.errorCode == 0) {
                            // Only on errorCode 0 is the result cast to the SN result type to read
                            // nexonSN.
                            setResult(RESULT_OK, new Intent().putExtra("nexonSN", ((NXToyNexonSNResult) result).result.nexonSN));
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        // finish runs in both branches, so the caller always gets an answer once
                        // the request completes.
                        finish();
                    }
                });
            }
        });
        request.execAsync();
    }
}
