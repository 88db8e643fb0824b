package kr.co.callalin.toy.android.ui.board;

import android.net.Uri;

/**
 * A support-site page ("title", "url") that is handed the game's "params" (JSON) as the query
 * parameter params.
 */
public class NXToyNCSActivity extends NXToyWebActivity {

    @Override
    protected String getURL() {
        // Without params the base URL is used as is. Otherwise params is URL-encoded and appended
        // to any query the URL already has.
        String params = getIntent().getStringExtra("params");
        if (params == null) {
            return super.getURL();
        }
        return Uri.parse(super.getURL()).buildUpon().appendQueryParameter("params", params).build().toString();
    }
}
