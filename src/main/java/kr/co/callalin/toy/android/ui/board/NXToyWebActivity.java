/*
 * Hosts one or more WebViews for a page whose URL, title, view type, optional POST body and header
 * mode come from the launching intent. onCreate gets the managers, picks a layout, configures that
 * layout's WebView and loads the URL either as a UTF-8 POST or as a GET carrying x-toy headers.
 * Each new window a page opens becomes a fresh WebView pushed onto webViewList and shown in
 * webViewContainer; back navigation uses page history first, then pops windows through
 * closeWindow, then leaves the activity. Images come either from the file chooser (request 1) or
 * from the page bridge's open call (request 10002), both gated by isPermission; the second path
 * writes the picked image into the page element whose id is held in tagId.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.session.NXToySession;

import org.json.JSONObject;

public class NXToyWebActivity extends NPActivity{
	/**
	 * Type 0 inflates the web layout with a title view and no back button; type 1 inflates
	 * commonweb with a back button.
	 */
	public static final int WEBVIEW_VIEWTYPE_TITLE = 0;
	public static final int WEBVIEW_VIEWTYPE_NOTITLE = 1;
	
	/**
	 * Intent extra keys read in onCreate and initContentView; the title is used only by the title
	 * layout.
	 */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_VIEW_TYPE = "viewType";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_POST_DATA = "postData";
	public static final String EXTRA_HAS_EXTRA_HEADERS = "hasExtraHeaders";
	
	protected LinearLayout webViewContainer;
	protected TextView tvTitle;
	protected Button btnClose;
	protected Button btnBack;
	
	/**
	 * initWebView and closeWindow keep this equal to the last entry of webViewList.
	 */
	protected WebView currentWebView;
	/**
	 * Window stack: the first entry is the layout's WebView, and each later entry is a window
	 * created by onCreateWindow.
	 */
	protected ArrayList<WebView> webViewList;
	
	protected String url;
	protected String postData;
	protected int viewType;
	private boolean hasExtraHeaders;
	
	/**
	 * Set by onReceivedError and cleared in onPageStarted, so onPageFinished leaves a failed page
	 * hidden.
	 */
	private boolean webViewErrorFlag;
	
	protected WebViewClient webviewClient;
	protected NXWebChromeClient webChromeClient;
	
	protected NXToySessionManager sessionManager;
	protected NXToyLocaleManager localeManager;
	protected NPAccount npAccount;
	protected NPCommonPrefCtl commonPrefCtl;
	
	protected NXProgressDialog progressDialog;
	
	/**
	 * Starts true; subclasses clear it when storage access is refused, and both image pickers
	 * check it.
	 */
	protected boolean isPermission = true;
	/**
	 * Element id passed in by the page's open call, read later when uploadImage builds its script.
	 */
	private String tagId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sessionManager = NXToySessionManager.getInstance(getApplicationContext());
		localeManager = NXToyLocaleManager.getInstance();
		npAccount = NPAccount.getInstance(this);
		commonPrefCtl = NPCommonPrefCtl.getInstance();
		progressDialog = new NXProgressDialog(this);

		webViewList = new ArrayList<WebView>();
		
		// initContentView overwrites this with getViewType(), which subclasses may override.
		viewType = getIntent().getIntExtra(EXTRA_VIEW_TYPE, NXToyWebActivity.WEBVIEW_VIEWTYPE_TITLE);
		// Runs before initContentView, so a subclass URL built from the session or prefs sees the
		// managers assigned above.
		url = getURL();
		postData = getIntent().getStringExtra(EXTRA_POST_DATA);
		hasExtraHeaders = getIntent().getBooleanExtra(EXTRA_HAS_EXTRA_HEADERS, false);
		
		// Order matters: initContentView finds currentWebView, initWebView configures it and puts
		// it on the stack, and loadData needs url and the client already set.
		initContentView();
		initWebView(currentWebView);
		loadData();
		
		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		getWindow().setAttributes(wlp);
	}
	
	protected String getURL(){
		return getIntent().getStringExtra(NXToyWebActivity.EXTRA_URL);
	}
	

	protected int getViewType(){
		return getIntent().getIntExtra(NXToyWebActivity.EXTRA_VIEW_TYPE, NXToyWebActivity.WEBVIEW_VIEWTYPE_TITLE);
	}
	
	/**
	 * Only the two known view types set a layout; btnBack is found only in the no-title layout and
	 * stays null otherwise, so every back-button update is skipped for the title layout.
	 */
	protected void initContentView(){
		viewType = getViewType();
		if(viewType == NXToyWebActivity.WEBVIEW_VIEWTYPE_TITLE)	{
			setContentView(R.layout.web);
			String title = getIntent().getStringExtra(EXTRA_TITLE);
			tvTitle = (TextView)findViewById(R.id.tvWebtitle);
			
			if(NXStringUtil.isNotNull(title))
				tvTitle.setText(title);
		}
		else if(viewType == NXToyWebActivity.WEBVIEW_VIEWTYPE_NOTITLE){
			setContentView(R.layout.commonweb);
			btnBack = (Button)findViewById(R.id.btnBack);
		}
		
		webViewContainer = (LinearLayout) this.findViewById(R.id.webViewContainer);
		currentWebView = (WebView) this.findViewById(R.id.npcommon_webview);
		btnClose = (Button) this.findViewById(R.id.btnClose);
	}
	
	protected void initWebView(WebView webView){
		// A new chrome client is made on each call, so webChromeClient always belongs to the most
		// recently set-up WebView, and onActivityResult delivers file results to that one.
		webChromeClient = new NXToyBaseChromeClient(this);
		
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		
		// Mixed-content mode exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		
		webviewClient = getWebViewClient();
		webView.setWebViewClient(webviewClient);
		// The object registered as "Android" is what injected page scripts call as
		// window.Android.open.
		webView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "Android");
		webView.setWebChromeClient(webChromeClient);

		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
		
		// Appending and then setting currentWebView makes this view the top of the window stack.
		webViewList.add(webView);
		currentWebView = webView;
	}
	
	private void loadData(){
		// The dialog shown here is dismissed in onPageFinished, which also reveals the close
		// button.
		progressDialog.show();
		// Only the GET path sends x-toy headers; a POST carries the body alone.
		if(NXStringUtil.isNotNull(postData))
			currentWebView.postUrl(url, postData.getBytes(Charset.forName("UTF-8")));
		else
			currentWebView.loadUrl(url, getToyExtraHeader());
	}
	
	/**
	 * With hasExtraHeaders, the headers carry session identity plus country, language and OS;
	 * otherwise only the locale and client id, with underscores turned into hyphens, so "ko_KR" is
	 * sent as "ko-KR".
	 */
	private Map<String, String> getToyExtraHeader(){
		Map<String, String> extraHeaders = new HashMap<String, String>();
		String locale = npAccount.getLocale().getLocaleCode();
		
		if(hasExtraHeaders){
			NXToySession session = sessionManager.getSession();
			
			extraHeaders.put("x-toy-npsn", String.valueOf(session.getNpsn()));
			extraHeaders.put("x-toy-nptoken", session.getNptoken());
			extraHeaders.put("x-toy-npacode", session.getNpaCode());
			
			extraHeaders.put("x-toy-country", npAccount.getCountry().getCountryCode());
			extraHeaders.put("x-toy-language", locale);
			extraHeaders.put("x-toy-os", "Android_" + Build.VERSION.RELEASE);
		}
		else{
			extraHeaders.put("x-toy-locale", locale.replace("_", "-"));
			extraHeaders.put("x-toy-client-id", commonPrefCtl.getServiceClientId());
		}

		return extraHeaders;
	}
	
	public WebViewClient getWebViewClient(){
		return new NXToyBaseWebViewClient();
	}
	
	private boolean isPageHost(String targetUrl){
		if(url == null || targetUrl == null)
			return false;
		Uri pageUri = Uri.parse(url);
		Uri targetUri = Uri.parse(targetUrl);
		String pageHost = pageUri.getHost();
		if(pageHost == null || !pageHost.equalsIgnoreCase(targetUri.getHost()))
			return false;
		return !"https".equalsIgnoreCase(pageUri.getScheme()) || "https".equalsIgnoreCase(targetUri.getScheme());
	}
	
	public class NXToyBaseWebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page starts with the error flag cleared and the close and back buttons
			// hidden until loading finishes.
			webViewErrorFlag = false;
			btnClose.setVisibility(View.GONE);
			if(btnBack != null)
				btnBack.setVisibility(View.GONE);
			
			// The dialog is not shown while the activity is finishing.
			if(!NXToyWebActivity.this.isFinishing()){
				progressDialog.show();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The close button and back state are updated only when the loading dialog was still
			// showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
		        btnClose.setVisibility(View.VISIBLE);
		        checkCanGoBack(view, url);
			}
			
			if(!webViewErrorFlag)
				view.setVisibility(View.VISIBLE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every URL returns true, so the WebView never navigates on its own: http and https
			// links load in currentWebView, with session headers removed when the host differs
			// from the launch page, and other schemes go to an ACTION_VIEW intent whose failures,
			// such as no handler, are only logged.
			if(url.startsWith("http")){ 
				Map<String, String> extraHeaders = getToyExtraHeader();
				if(!isPageHost(url)){
					extraHeaders.remove("x-toy-npsn");
					extraHeaders.remove("x-toy-nptoken");
					extraHeaders.remove("x-toy-npacode");
				}
				currentWebView.loadUrl(url, extraHeaders);
			}
			else{ 
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} 
				catch (Exception e) {
				    NXLog.debug("" + e.getMessage());
				}
			}
	
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
			webViewErrorFlag = true;
			view.setVisibility(View.GONE);
			
			// Connect, host-lookup and unknown errors show a short network toast and keep the
			// activity open; any other error shows a dialog titled with the description whose
			// confirm button finishes the activity.
			String chromeErrorText = getWebViewClientErrorText(errorCode);
			if(NXStringUtil.isNotNull(chromeErrorText))
			{
				Toast.makeText(getApplicationContext(), chromeErrorText, Toast.LENGTH_SHORT).show();
			}
			else
			{
				new AlertDialog.Builder(NXToyWebActivity.this).setTitle(description).setPositiveButton(localeManager.getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
			}
		}			

		/**
		 * While a popup window is open the back button is always shown, because back then closes
		 * that window; with a single window it follows the page history.
		 */
		public void checkCanGoBack(WebView view, String url){
			if (btnBack != null){
				if(webViewList.size() > 1) {
					btnBack.setVisibility(View.VISIBLE);
				}
				else{
					if (view.canGoBack())
						btnBack.setVisibility(View.VISIBLE);
					else
						btnBack.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public class NXToyBaseChromeClient extends NXWebChromeClient{
		public NXToyBaseChromeClient(Activity activity){
			super(activity);
		}
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			boolean canCreateWindow = false;
			
			try {
				webViewContainer.removeAllViews();
				webViewContainer.setVisibility(View.VISIBLE);
				
				WebView newWindowWebView = new WebView(NXToyWebActivity.this);
				initWebView(newWindowWebView);
				newWindowWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				
				webViewContainer.addView(newWindowWebView);
	
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(newWindowWebView);
				resultMsg.sendToTarget();
				canCreateWindow = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	
			return canCreateWindow;
		}
	
		
		@Override
		public void onCloseWindow(WebView window){
			NXLog.debug("============onCloseWindow================");
			closeWindow();
		}
		
		@Override
		protected void showFileSelector(){
			// Request code 1 matches the file-chooser branches of onActivityResult.
			if(isPermission){
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i,"Select Image"), 1);
			}
			else{
				showPermissionDenyMsgToast();
			}
		}
	}
	
	public class WebViewJavaScriptInterface {
	    
	    public WebViewJavaScriptInterface(Activity activity) {
	    }

	    @JavascriptInterface
		public void open(final String popupId){
	    	// JavaScript calls this on a WebView background thread; callGallery records the
	    	// element id and starts the picker.
	    	callGallery(popupId);
		}
	}

	public void onCloseBtnClick(View v){
		webViewList.clear();
		finish();
	}
	
	public void onBackBtnClick(View v){
		// Back is ignored while a page is loading; otherwise it goes back in history, then closes
		// a popup window, then performs the default back.
		if(progressDialog == null || !progressDialog.isShowing()){
			if(currentWebView.canGoBack()){
				currentWebView.goBack();
			}
			else
			{
				if(webViewList.size() > 1) {
					closeWindow();
				}
				else{ 
					webViewList.clear();
					super.onBackPressed();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back key follows the same order as the on-screen back button.
		if(progressDialog == null || !progressDialog.isShowing()){
			if(currentWebView.canGoBack()){
				currentWebView.goBack();
			}
			else{
				if(webViewList.size() > 1) {
					closeWindow();
				}
				else{
					webViewList.clear();
					super.onBackPressed();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The container is emptied first so each WebView is detached before it is stopped, blanked
		// and destroyed.
		for(int count = 0; count < webViewList.size(); count++)
		{
			if(webViewContainer != null)
				webViewContainer.removeAllViews();
			
			WebView webView = webViewList.get(count);
			webView.stopLoading();
			webView.loadUrl("about:blank");
			webView.clearCache(true);
	        webView.destroyDrawingCache();
			webView.removeAllViews();
			webView.destroy();
		}
		
		webViewList.clear();
		
		super.onDestroy();
	}

	/**
	 * Pops the last stack entry, which is currentWebView, tears it down and shows the new last
	 * entry: with two windows the size drops to one and the first WebView becomes current again.
	 * The back-button refresh casts webviewClient and passes an empty URL, so the CS subclass's
	 * check treats the page as not /cc. Exceptions, such as an empty stack, are only printed.
	 */
	protected void closeWindow() {
		try {
			webViewList.remove(webViewList.size()-1);
			currentWebView.stopLoading();
			currentWebView.loadUrl("about:blank");
			currentWebView.clearCache(true);
	        currentWebView.destroyDrawingCache();
			currentWebView.removeAllViews();
			webViewContainer.removeView(currentWebView);
			currentWebView.destroy();
			
			currentWebView = webViewList.get(webViewList.size() -1);
			webViewContainer.addView(currentWebView);
			((NXToyBaseWebViewClient)webviewClient).checkCanGoBack(currentWebView, "");
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void callGallery(String popupId) {
		// tagId is stored before the picker starts so the later upload targets the right page
		// element; request 10002 routes the result to uploadImage.
		if(isPermission){
			tagId = popupId;

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			
			startActivityForResult(Intent.createChooser(intent, "Select Image"), 10002);
		}
		else{
			showPermissionDenyMsgToast();
		}
	}
	
	public void showPermissionDenyMsgToast() {
		// Joins two localized strings as "[group] message".
		final String denyMessage = String.format("[%s] %s", localeManager.getString(R.string.npres_runtime_permission_group_storage), localeManager.getString(R.string.npres_runtime_permission_message_after));
		Toast.makeText(this, denyMessage, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		// Forwarded to npAccount, through which the CS subclass requested storage permission.
		npAccount.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// From API 21 every request other than 10002 goes through the Uri[] file callback: codes
		// other than 1, or no pending callback, go to the superclass. An OK result with a data
		// string delivers one Uri, anything else delivers null, and the callback is cleared so a
		// later chooser can register a new one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode != 10002) {
			if (requestCode != 1 || webChromeClient.getFilePathCallback() == null) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
	
			Uri[] results = null;
	
			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String dataString = data.getDataString();
					if (dataString != null) {
						results = new Uri[] { Uri.parse(dataString) };
					}
				}
			}
	
			if (webChromeClient.getFilePathCallback() != null) {
				webChromeClient.getFilePathCallback().onReceiveValue(results);
				webChromeClient.setFilePathCallback(null);
			}
		} else {
			// Older APIs and request 10002 use this path: code 1 passes one Uri to the upload
			// message, 10002 uploads the picked image, and other codes send null. A cancelled
			// result sends null to any pending upload message and leaves tagId unchanged.
			if (resultCode == RESULT_OK) {
				if(requestCode == 1){
					if(webChromeClient.getUploadMessage() != null) {
						Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
						webChromeClient.getUploadMessage().onReceiveValue(result);
						webChromeClient.setUploadMessage(null);
					}
				}
				else if(requestCode == 10002){//Toy CS에서 사용하는 browse 버튼
					Uri imageUri = data != null && resultCode == RESULT_OK ? data.getData() : null;
					if(imageUri != null){
						uploadImage(imageUri);
					}
				}
				else{
					if(webChromeClient.getUploadMessage() != null) {
						webChromeClient.getUploadMessage().onReceiveValue(null);
						webChromeClient.setUploadMessage(null);
					}
				}
			} else if (webChromeClient.getUploadMessage() != null) {
				webChromeClient.getUploadMessage().onReceiveValue(null);
				webChromeClient.setUploadMessage(null);
			}
		}
	}
	
	/**
	 * The Uri becomes a File on the UI thread; reading the file into a string happens in the
	 * background, and onPostExecute runs the resulting script on the UI thread in whichever
	 * WebView is current at that moment.
	 */
	private void uploadImage(final Uri uri) {
		final File file = NXFileUtil.uriToFile(getApplicationContext(), uri);
		
		
		new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(Void... params) {
				
				String base64EncodedImage = NXFileUtil.fileToString(file);
				// JSONObject.quote turns both the selector and the HTML into valid JavaScript
				// string literals; the script replaces the tagId element's content with two hidden
				// inputs holding the image string and the HTML-encoded file name, then calls the
				// page's addImage.
				return "javascript:$(" + JSONObject.quote("#" + tagId) + ").html(" + JSONObject.quote("<input id='image' name='image_base64' type='text' style='display:none !important;' value='" + base64EncodedImage +
						"' /> <input id='image-name' name='image_name' type='text' style='display:none !important;' value='" + TextUtils.htmlEncode(file.getName()) +
						"' />") + ");addImage($('#image-name'));";
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				currentWebView.loadUrl(result);
			}
		}.execute();
	}
	
	/**
	 * WebviewClient Onerror시 내려주는 error text를 String res로 변환
	 * @param errorCode
	 */
	public String getWebViewClientErrorText(int errorCode) {
		// Connect, host-lookup and unknown errors map to the localized check-network text; every
		// other code returns an empty string, which onReceivedError tests with
		// NXStringUtil.isNotNull to choose between a toast and a dialog.
		String errorText = "";

		switch (errorCode) {
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_HOST_LOOKUP :
			case WebViewClient.ERROR_UNKNOWN :
				errorText = localeManager.getString(R.string.npres_check_network);
				break;
		}
		return errorText;
	}
}
