/*
 * Fills the item name and price from intent extras and the message from getMessage.
 * NXToySettlementFundConfirmActivity overrides getMessage to build a consent text around the
 * policy terms.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;

/**
 * Confirms the paid item once the age check passed (2504). OK answers RESULT_OK with
 * settlement_result errorCode 0; cancel answers RESULT_CANCELED with no data.
 */
public class NXToySettlementFundItemConfirmActivity extends NPActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settlement_fund_confirm);
        ((TextView) findViewById(R.id.tvItem)).setText(getIntent().getStringExtra(NXToySettlementFundActivity.EXTRA_ITEM_NAME));
        ((TextView) findViewById(R.id.tvPrice)).setText(getIntent().getStringExtra(NXToySettlementFundActivity.EXTRA_ITEM_PRICE));
        ((TextView) findViewById(R.id.tvMessage)).setText(getMessage());
    }

    /**
     * Called once from onCreate, after the layout is set; a subclass returns its own text here.
     */
    protected String getMessage() {
        return NXToyLocaleManager.getInstance().getString(R.string.settlement_item_confirm_msg);
    }

    public void onOkBtnClick(View v) {
        NXToyResult result = new NXToyResult(0, "", "");
        // The success result carries the GetPolicy request tag. It is stored as a JSON string
        // rather than an object, so the caller has to parse it back into an NXToyResult.
        result.requestTag = NXToyRequestType.GetPolicy.getCode();
        Intent data = new Intent();
        data.putExtra(NXToySettlementFundActivity.SETTLEMENT_RESULT, NXJsonUtil.toJsonString(result));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public void onCloseBtnClick(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
