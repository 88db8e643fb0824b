package kr.co.callalin.toy.android.ui.baseplate;

import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;

/**
 * Shows how to reach customer service ("customerService", JSON of
 * NXToyCustomerServiceInfoResult.ResultSet) and opens the help center, which is handed the
 * game's "params" (JSON) as its meta.
 */
public class NXToyCustomerServiceActivity extends NPActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present and parse. Its fields fill the info format in this order:
        // email, phone, hours.
        NXToyCustomerServiceInfoResult.ResultSet info = NXJsonUtil.fromObject(getIntent().getStringExtra("customerService"),
                NXToyCustomerServiceInfoResult.ResultSet.class);
        NXToyGameInfoActivity.showInfo(this, R.layout.customer_service, R.string.np_cs_title, R.string.np_cs_info_text,
                info.email, info.phone, info.hours);
    }

    /**
     * The game's params go unchanged to the help center as its meta.
     */
    public void onHelpCenterBtnClick(View v) {
        NPAccount.getInstance(this).showHelpCenter(this, getIntent().getStringExtra("params"));
    }

    public void onCloseBtnClick(View v) {
        finish();
    }
}
