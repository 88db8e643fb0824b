/*
 * Displays the game's name, company, rating and rating number by formatting them into a localized
 * template through showInfo. The customer service screen calls the same helper with its own
 * layout, strings and values.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;

/**
 * Shows the game's information ("gameInfo", JSON of NXToyGameInfoResult.ResultSet).
 */
public class NXToyGameInfoActivity extends NPActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NXToyGameInfoResult.ResultSet info = NXJsonUtil.fromObject(getIntent().getStringExtra("gameInfo"), NXToyGameInfoResult.ResultSet.class);
        showInfo(this, R.layout.game_info, R.string.np_game_info_title, R.string.np_game_info_text,
                info.gameName, info.company, info.rating, info.ratingNumber);
    }

    /** Sets layout on screen with title in its title bar and format, filled with values, as its infoText. */
    static void showInfo(Activity screen, int layout, int title, int format, Object... values) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        // setContentView must run before the findViewById calls, which would otherwise find no
        // views. The layout passed in must contain title, backBtn and infoText views.
        screen.setContentView(layout);
        ((TextView) screen.findViewById(R.id.title)).setText(localeManager.getString(title));
        // The back button is hidden, leaving close as the only way out of these screens.
        screen.findViewById(R.id.backBtn).setVisibility(View.GONE);
        ((TextView) screen.findViewById(R.id.infoText)).setText(String.format(localeManager.getString(format), values));
    }

    public void onCloseBtnClick(View v) {
        finish();
    }
}
