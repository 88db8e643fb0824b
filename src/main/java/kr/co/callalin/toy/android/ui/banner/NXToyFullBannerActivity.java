/*
 * Shows a queue of full-screen banners one at a time, using a banner list passed in as JSON under
 * an intent extra. Each banner's image is drawn in a WebView from an HTML template. A tap on the
 * image navigates to a custom scheme, and the WebViewClient intercepts that navigation to report a
 * banner click. The close button and the back key both advance currentBannerIdx, then either load
 * the next banner or ask NPAccount to dismiss the activity once the index passes the end. A toggle
 * stores or clears a "don't show today" date per banner through NXBannerManager, and an optional
 * go button reports a click through the same NPAccount call with a different type value.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.banner.NXBannerManager;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.model.NXToyBanner;

/**
 * JavaScript is enabled in onCreate because the banner HTML uses an inline script to turn image
 * taps into a custom-scheme navigation.
 */
@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
public class NXToyFullBannerActivity extends NPActivity{
	private WebView wv;
	// Index into bannerList of the banner on screen; it starts at 0 and only grows, and after the
	// last banner it can equal the list size, which is why the click handlers check bounds.
	private int currentBannerIdx;
	private List<NXToyBanner> bannerList;
	private NPAccount npAccount;
	private NXBannerManager bannerManager;
	
	private ImageView ivClose;
	private LinearLayout llToggleStatus;
	private LinearLayout llToggle;
	private LinearLayout llGo;
	
	private TextView tvGoText;
	
	protected NXProgressDialog progressDialog;
	
	@Override
	public void onBackPressed() {
		
		// Back is ignored while the progress dialog shows a page load, so a banner cannot be
		// skipped mid-load.
		if(progressDialog != null && progressDialog.isShowing()) return;
		
		// Example with 3 banners: the index goes 0 to 1 to 2, and the next press makes it 3, which
		// equals the size and dismisses the activity.
		currentBannerIdx++;		
		
		if(currentBannerIdx < bannerList.size())
			loadBanner();
		else{
			npAccount.dismissBannerActivity(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner);
	
		currentBannerIdx = 0;
		npAccount = NPAccount.getInstance(NXToyFullBannerActivity.this);
		bannerManager = NXBannerManager.getInstance(NXToyFullBannerActivity.this);
		
		wv = (WebView) findViewById(R.id.npbanner_webview);		
		
		wv.setWebViewClient(new NPBannerWebViewClient());
		
		wv.setVerticalScrollbarOverlay(true);
		wv.setBackgroundColor(Color.DKGRAY);
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		// Wide viewport with overview mode lets the page scale to the screen, and the dark gray
		// matches the template's body background.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		
		progressDialog = new NXProgressDialog(this);
		
		String strBannerList = getIntent().getStringExtra("NPGetBannerListResultSet");
		
		// Only bannerList is kept from the parsed result set; loadBanner below reads element 0 at
		// once, so the list is expected to hold at least one banner.
		NXToyBannerListResult.ResultSet resultSet = new Gson().fromJson(strBannerList, NXToyBannerListResult.ResultSet.class);
		bannerList = resultSet.bannerList;
		
		ivClose = (ImageView) findViewById(R.id.npbanner_close_iv);
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {								

				// Same advance-or-dismiss step as the back key, but without the progress-dialog
				// check.
				currentBannerIdx++;
				
				if(currentBannerIdx < bannerList.size())
					loadBanner();
				else{
					npAccount.dismissBannerActivity(NXToyFullBannerActivity.this);
				}
			}
		});						
				
		llToggleStatus = (LinearLayout) findViewById(R.id.npbanner_toggle_status_ll);
		llToggle = (LinearLayout) findViewById(R.id.npbanner_toggle_ll);
		
		llToggle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentBannerIdx<bannerList.size()) {
					// GONE means unchecked. Checking stores today's date as yyyyMMdd under the
					// banner's sn, and unchecking stores an empty string for it.
					if(llToggleStatus.getVisibility() == View.GONE) {
						toggleOn();
						Toast.makeText(NXToyFullBannerActivity.this, NXToyLocaleManager.getInstance().getString(R.string.dont_show_today), Toast.LENGTH_SHORT).show();
						bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));
					} else {
						toggleOff();
						bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
					}
				}
			}
		});
		
		

		llGo = (LinearLayout) findViewById(R.id.npbanner_go_ll);	
		llGo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The last argument is 1 for the go button, against 0 for a tap on the image
				// itself.
				npAccount.clickBanner(NXToyFullBannerActivity.this, bannerList.get(currentBannerIdx), 1);
			}
		});
		
		tvGoText = (TextView) findViewById(R.id.npbanner_go_text_tv);		
		// Caps the button text at half the screen width, e.g. 540 px on a 1080 px wide display.
		tvGoText.setMaxWidth((int) (getResources().getDisplayMetrics().widthPixels*0.5));		
		
		loadBanner();	
	}
	
	private String formattedHtml = "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0\"></head><body style='margin:0;padding:0; background-color:darkgray;'><script>function c(){document.location.href='npbanner://clickimg';}</script><style type='text/css'>img { width: 100%% ; height: auto; }</style><img onclick='c()' src=\"%s\"/></body></html>";
	
	
	// Show banner image
	private void loadBanner() {
		String imgURL = bannerList.get(currentBannerIdx).imgURL;
		// htmlEncode escapes quotes and angle brackets so the URL stays inside the src attribute;
		// a null URL becomes an empty src.
		String encodedImgURL = imgURL == null ? "" : TextUtils.htmlEncode(imgURL);
		wv.loadDataWithBaseURL(null, String.format(formattedHtml, encodedImgURL), "text/html", "UTF8", null);

		// Every banner starts with the toggle shown unchecked, whatever date was stored for it
		// before.
		toggleOff();
		
		// The go button appears only when buttonText is non-empty; INVISIBLE rather than GONE
		// keeps its space in the layout.
		if (bannerList.get(currentBannerIdx).buttonText != null && !bannerList.get(currentBannerIdx).buttonText.equals("")) {
			llGo.setVisibility(View.VISIBLE);
			tvGoText.setText(bannerList.get(currentBannerIdx).buttonText);
		} else {
			llGo.setVisibility(View.INVISIBLE);
		}
	}	
	
	// following two functions show 2 toggles (unchecked / checked)
	private void toggleOn() {
		llToggleStatus.setVisibility(View.VISIBLE);						
		llToggle.setBackgroundResource(R.drawable.toggle_bg_t);					
	}
	
	private void toggleOff() {
		llToggleStatus.setVisibility(View.GONE);
		llToggle.setBackgroundResource(R.drawable.toggle_bg_n);	
	}
	
	class NPBannerWebViewClient extends WebViewClient {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// Runs for each page load, including every banner swap, so the dialog covers each
			// image load.
			progressDialog.show();	// display progress dialog
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// dismiss progress dialog when webview loading is finished										
			if( progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {			
			// Returning true stops the WebView from trying to load the custom scheme; the bounds
			// check covers a tap arriving after the index has passed the last banner.
			if (url.startsWith("npbanner://clickimg")) {
				if (currentBannerIdx<bannerList.size())
					npAccount.clickBanner(NXToyFullBannerActivity.this, bannerList.get(currentBannerIdx), 0);
				return true;
			}
			else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
		
		@Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        super.onReceivedError(view, errorCode, description, failingUrl);     
	        Log.e("BANNERERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl); 
	    }
		
	}
	
}
