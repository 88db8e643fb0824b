/*
 * Asks the buyer for a birth year and month before a purchase and sends them to
 * NPAccount.validatePolicy. Item name, price and policy terms arrive as intent extras. They are
 * forwarded unchanged to whichever confirmation activity the returned code selects. The picker's
 * OK callback stores currentYear and currentMonth and fills etBirthDay; the confirm button needs
 * that field to be non-empty before it asks the user to confirm and then calls validatePolicy. A
 * result from the started activity is passed straight back to this activity's caller, and close
 * reports a user-cancel result as JSON.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXCommmonButton;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.constants.NXToyRequestCodes;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXToySettlementFundActivity extends NPActivity {
    private String itemName;
    private String itemPrice;
    private String policyTerms;

    /**
     * Both fields stay -1 until the picker's OK button sets them.
     */
    private int currentYear;
    private int currentMonth;

    private NXToyDatePickerDialog datePickerDialog;

    /**
     * These keys serve both for this activity's incoming intent and for the intents it starts for
     * confirmation.
     */
    public static final String EXTRA_ITEM_NAME = "itemName";
    public static final String EXTRA_ITEM_PRICE = "itemPrice";
    public static final String EXTRA_POLICY_TERMS = "policyTerms";

    private TextView title;
    private TextView tvDesc;
    private EditText etBirthDay;
    private NXCommmonButton btnConfirm;
    private NXProgressDialog progressDialog;
    private NPAccount npAccount;

    /**
     * The extra key under which close stores the cancel result as a JSON string.
     */
    public final static String SETTLEMENT_RESULT = "settlement_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settlement_fund);
        npAccount = NPAccount.getInstance(this);
        itemName=this.getIntent().getStringExtra(EXTRA_ITEM_NAME);
        itemPrice=this.getIntent().getStringExtra(EXTRA_ITEM_PRICE);
        policyTerms=this.getIntent().getStringExtra(EXTRA_POLICY_TERMS);

        // The layout's back button is hidden, so leaving goes through onCloseBtnClick or the
        // system back key, and both call close.
        findViewById(R.id.backBtn).setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        etBirthDay = (EditText) findViewById(R.id.etBirthDay);
        btnConfirm = (NXCommmonButton) findViewById(R.id.btnConfirm);
        progressDialog = new NXProgressDialog(this);

        title.setText("年齢確認");

        String descMessage = "未成年者が[%s]を購入するには保護者（親権者）の同意が必要です。\n" +
                "年齢認証のため、あなたの生年月をご入力ください。";
        // The item name from the intent fills the single %s placeholder.
        tvDesc.setText(String.format(descMessage, itemName));

        // The dialog is built once here, and onBirthDayEditBtnClick reshows that same instance, so
        // its pickers keep the last values.
        initDatePickerData();

        this.currentYear = -1;
        this.currentMonth = -1;
    }

    private void initDatePickerData() {
        datePickerDialog = new NXToyDatePickerDialog(this, new NXToyDatePickerDialog.NXToyDatePickerDialogListener() {
            @Override
            public void onClickConfirmButton(final int year, final int month) {
                // Stores the 1-based month so validatePolicy can format it directly.
                currentYear = year;
                currentMonth = month;

                String dateMessage = String.format("%d年 %d月", year, month);
                etBirthDay.setText(dateMessage);
            }

            @Override
            public void onClickCancelButton() {
            }
        });
    }

    /**
     * Public with a single View argument, which is the signature a layout onClick attribute
     * expects; onConfirmBtnClick and onCloseBtnClick share it.
     */
    public void onBirthDayEditBtnClick(View v){
        datePickerDialog.show();
    }

    public void onConfirmBtnClick(View v){
        // The check is on the field's text, not on currentYear or currentMonth.
        if (NXStringUtil.isNotNull(etBirthDay.getText().toString())) {

            String tmpMessage = "あなたは、%s年%s月生まれで間違いありませんか？";
            // %s with int arguments prints them in decimal, so the message shows the same numbers
            // as the picker.
            String message = String.format(tmpMessage, currentYear, currentMonth);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setCancelable(true)
                    .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            validatePolicy();
                        }
                    })
                    .setNegativeButton("いいえ", null);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void validatePolicy(){
        Map<String, Object> data = new HashMap<>();
        // Four-digit year, then a zero-padded month: month 4 becomes 04 and month 12 stays 12.
        String birthDay = String.format("%d%02d", currentYear, currentMonth);
        data.put("yyyyMM", birthDay);

        // Shown before the request and dismissed first in the callback, whatever the outcome.
        progressDialog.show();

        npAccount.validatePolicy(2502, data, new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                progressDialog.dismiss();
                // On success the result is cast to NXToyValidatePolicyResult, and its inner code
                // picks the next screen. Any code other than the two checked leaves this screen
                // showing.
                if(result.errorCode == 0){
                    NXToyValidatePolicyResult validateResult = (NXToyValidatePolicyResult) result;
                    int code = validateResult.result.code;

                    if(code == 2503){
                        Intent intent = new Intent();
                        intent.setClass(NXToySettlementFundActivity.this, NXToySettlementFundConfirmActivity.class);
                        intent.putExtra(EXTRA_ITEM_NAME, itemName);
                        intent.putExtra(EXTRA_ITEM_PRICE, itemPrice);
                        intent.putExtra(EXTRA_POLICY_TERMS,policyTerms);
                        // Both branches use REQ_SETTLEMENT_FUND, and onActivityResult does not
                        // look at requestCode.
                        startActivityForResult(intent, NXToyRequestCodes.REQ_SETTLEMENT_FUND);
                    }
                    else if(code == 2504){
                        Intent intent = new Intent();
                        intent.setClass(NXToySettlementFundActivity.this, NXToySettlementFundItemConfirmActivity.class);
                        intent.putExtra(EXTRA_ITEM_NAME, itemName);
                        intent.putExtra(EXTRA_ITEM_PRICE, itemPrice);
                        intent.putExtra(EXTRA_POLICY_TERMS,policyTerms);
                        startActivityForResult(intent, NXToyRequestCodes.REQ_SETTLEMENT_FUND);
                    }
                }
                else{
                    // Posting through runOnUiThread lets the toast appear whichever thread
                    // delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NXToySettlementFundActivity.this, result.errorText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    public void onCloseBtnClick(View v){
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Builds a cancel result with error code 10102 and the GetPolicy request tag, serializes it
     * with NXJsonUtil, and returns it with RESULT_CANCELED.
     */
    private void close() {
        NXToyResult nxToyResult = new NXToyResult();
        nxToyResult.errorCode = 10102;
        nxToyResult.errorText = "user cancel";
        nxToyResult.errorDetail = "user cancel";
        nxToyResult.requestTag = NXToyRequestType.GetPolicy.getCode();

        Intent intent = new Intent();
        intent.putExtra(SETTLEMENT_RESULT, NXJsonUtil.toJsonString(nxToyResult));
        setResult(Activity.RESULT_CANCELED, intent);
        // Drops the dialog reference because the activity is finishing and will not show it again.
        datePickerDialog = null;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the child's result code and intent unchanged to this activity's caller and
        // finishes, for any requestCode, including a cancel.
        setResult(resultCode, data);
        datePickerDialog = null;
        finish();
    }

}
