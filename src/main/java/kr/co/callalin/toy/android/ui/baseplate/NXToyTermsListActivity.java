/*
 * Parses the terms list from the intent, shows each term's title as a one-column list in the
 * portrait plate layout, and opens the chosen term on a tap. The terms field keeps the parsed list
 * in the same order as the titles, so the adapter's position indexes straight into it. When
 * NPAccount reports global, the term opens in the web screen; otherwise its title and contents go
 * to NXToyTermViewActivity.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.auth.NXToyTermViewActivity;
import kr.co.callalin.toy.android.ui.board.NXToyWebActivity;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

/**
 * Lists the terms ("termsList", JSON of NXToyTermsListResult.ResultSet) under "title"; a tap
 * shows the term: a global service's as its page on the page server, another's as its text.
 */
public class NXToyTermsListActivity extends NPActivity {

    private List<NXToyTerm> terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plate_portrait);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.backBtn).setVisibility(View.GONE);

        terms = NXJsonUtil.fromObject(getIntent().getStringExtra("termsList"), NXToyTermsListResult.ResultSet.class).terms;
        ArrayList<String> titles = new ArrayList<>();
        for (NXToyTerm term : terms) {
            titles.add(term.title);
        }
        NXToyPlateAdapter adapter = new NXToyPlateAdapter(this, titles);
        adapter.setOnItemClickListener(this::showTerm);
        // Portrait is passed whatever the device orientation, so the list always has one column.
        adapter.showItem(Configuration.ORIENTATION_PORTRAIT);
    }

    private void showTerm(int position) {
        NXToyTerm term = terms.get(position);
        if (NPAccount.getInstance(this).isGlobal()) {
            startActivity(new Intent(this, NXToyWebActivity.class)
                    .putExtra(NXToyWebActivity.EXTRA_TITLE, term.title)
                    .putExtra(NXToyWebActivity.EXTRA_URL, NXToyRequestType.getPageServerURL() + "/term/text/" + term.termID));
        } else {
            startActivity(new Intent(this, NXToyTermViewActivity.class)
                    .putExtra("termTitle", term.title)
                    .putExtra("termContent", term.contents));
        }
    }

    public void onCloseBtnClick(View v) {
        finish();
    }
}
