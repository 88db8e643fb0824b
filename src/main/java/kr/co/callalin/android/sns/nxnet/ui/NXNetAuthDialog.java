/*
 * Login dialog that shows the server's login page and watches each navigation; a URL that begins
 * with the redirect URI ends the flow, and callers read errorCode, errorDetail and bundle once the
 * dialog is dismissed.
 */
package kr.co.callalin.android.sns.nxnet.ui;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.callalin.android.sns.nxnet.NXNetInfo;
import kr.co.callalin.android.sns.nxnet.NXNexonNet;
import kr.co.callalin.android.sns.nxnet.api.request.NXNetRequest;
import kr.co.callalin.mdev.util.NXStringUtil;

/**
 * The web-account login page in a WebView. When the page sends the browser to the redirect URI
 * with a ticket, errorCode becomes 0, bundle holds "ticket" and the dialog closes; closed any
 * other way, it keeps the user-cancel code.
 */
public class NXNetAuthDialog extends Dialog {

    public int errorCode = NXNexonNet.CODE_NXNET_USER_CANCELED;
    public String errorDetail = "User canceled";
    public final Bundle bundle = new Bundle();

    public NXNetAuthDialog(Context context, final NXNetInfo info) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other URL returns false, which lets the WebView load it itself.
                if (!url.startsWith(info.getRedirectUri())) {
                    return false;
                }
                // Example: a redirect to the redirect URI with the CODE_TICKET parameter set to T
                // puts T in bundle; the same redirect without that parameter still closes the
                // dialog but keeps the cancel code.
                String ticket = Uri.parse(url).getQueryParameter(NXNexonNet.CODE_TICKET);
                if (NXStringUtil.isNotNull(ticket)) {
                    errorCode = 0;
                    errorDetail = "";
                    bundle.putString(NXNexonNet.CODE_TICKET, ticket);
                }
                dismiss();
                return true;
            }
        });
        // appendQueryParameter encodes the product id and the redirect URI, so both reach the
        // server intact.
        webView.loadUrl(Uri.parse(NXNetRequest.getServerURL() + "/auth/login").buildUpon()
                .appendQueryParameter("product_id", info.getProductId())
                .appendQueryParameter("redirect_uri", info.getRedirectUri()).build().toString());
        setContentView(webView);
        // Set after the content so that the dialog fills the screen instead of wrapping the
        // WebView.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
