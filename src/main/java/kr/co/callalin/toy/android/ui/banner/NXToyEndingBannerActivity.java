/*
 * Renders the first banner of the passed list as a full-width image in a WebView and relays the
 * user's choice to the ending banner listener, which is fetched once in onCreate. Go leaves the
 * screen open and passes the banner's landing info. Close and exit finish the screen first and
 * then call the listener.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

/**
 * The ending banner, shown as the player leaves the game: open it, close it, or exit the game.
 * Extra NPGetBannerListResultSet as the full banner screen's; the first banner is shown.
 */
public class NXToyEndingBannerActivity extends NPActivity {

    private NXToyBanner banner;
    private NPEndingBannerListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ending_banner);
        listener = NPAccount.getInstance(this).endingBannerListener;
        // Only index 0 is used. An empty bannerList makes get(0) throw, so callers must pass at
        // least one banner.
        banner = NXJsonUtil.fromObject(getIntent().getStringExtra("NPGetBannerListResultSet"),
                NXToyBannerListResult.ResultSet.class).bannerList.get(0);

        // The URL is HTML-escaped before it goes into the src attribute, so a quote inside it
        // cannot end the attribute. A null URL becomes an empty src.
        String image = banner.imgURL == null ? "" : TextUtils.htmlEncode(banner.imgURL);
        ((WebView) findViewById(R.id.ending_banner_webview)).loadDataWithBaseURL(null,
                "<html><body style='margin:0'><img style='width:100%' src=\"" + image + "\"/></body></html>",
                "text/html", "UTF-8", null);
        // Without button text, the go button keeps the label from its layout.
        if (NXStringUtil.isNotNull(banner.buttonText)) {
            ((Button) findViewById(R.id.ending_banner_go)).setText(banner.buttonText);
        }
    }

    public void onGoBtnClick(View v) {
        listener.onBannerClick(this, banner.landInfo);
    }

    public void onCloseBtnClick(View v) {
        finish();
        listener.onDismissBanner();
    }

    public void onExitBtnClick(View v) {
        finish();
        listener.onExit(this);
    }

    @Override
    public void onBackPressed() {
        onCloseBtnClick(null);
    }
}
