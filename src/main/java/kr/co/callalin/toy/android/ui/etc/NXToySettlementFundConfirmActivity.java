package kr.co.callalin.toy.android.ui.etc;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Confirms the paid item for a minor (2503): a guardian's consent is asked for under the
 * policy terms.
 */
public class NXToySettlementFundConfirmActivity extends NXToySettlementFundItemConfirmActivity {

    /**
     * Only the message differs from the item confirm: the policy terms text from the intent fills
     * the consent message's placeholder.
     */
    @Override
    protected String getMessage() {
        return String.format(NXToyLocaleManager.getInstance().getString(R.string.settlement_consent_msg),
                getIntent().getStringExtra(NXToySettlementFundActivity.EXTRA_POLICY_TERMS));
    }
}
