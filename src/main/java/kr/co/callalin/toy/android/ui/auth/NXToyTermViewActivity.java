/*
 * Displays one term's title and body text taken from the launching intent; nothing is returned to
 * the caller.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;

/**
 * Shows one term: "termTitle" and "termContent".
 */
public class NXToyTermViewActivity extends NPActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npterm_view);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("termTitle"));
        ((TextView) findViewById(R.id.termContent)).setText(getIntent().getStringExtra("termContent"));
    }

    /**
     * The back and close buttons behave the same way: the screen finishes and sets no result.
     */
    public void onBackBtnClick(View v) {
        finish();
    }

    public void onCloseBtnClick(View v) {
        finish();
    }
}
