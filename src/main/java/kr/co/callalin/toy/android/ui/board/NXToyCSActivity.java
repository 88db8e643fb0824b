/*
 * Shows a customer-support web page with no title bar, reached through an auth URL built from the
 * page server address, the service client id and the current session's npsn and token. After every
 * page load it injects a page object named npaInfo whose functions return JSON strings built from
 * account, device and intent data. Back-button visibility is tied to whether the current page is
 * the /cc landing page. After the base setup has started loading, it asks for read-storage
 * permission, and a denial or a missing manifest entry clears the inherited isPermission flag that
 * gates image picking.
 */
package kr.co.callalin.toy.android.ui.board;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.toy.android.ui.constants.NXToyPermissionRequestCodes;
import kr.co.callalin.toy.api.request.NXToyRequestType;

import org.json.JSONException;
import org.json.JSONObject;

public class NXToyCSActivity extends NXToyWebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPermission();
	}
	
	@Override
	protected int getViewType() {
		// Returns the no-title type whatever the intent says; the base initContentView calls this,
		// so it always inflates the commonweb layout and looks up btnBack.
		return NXToyWebActivity.WEBVIEW_VIEWTYPE_NOTITLE;
	}

	@Override
	public String getURL() {
		// The base onCreate calls this after assigning sessionManager and commonPrefCtl, so both
		// are set here; redirect_uri=/cc is the landing page that checkCanGoBack below treats as
		// home.
		return NXToyRequestType.getPageServerURL() + "/auth?client_id=" + commonPrefCtl.getServiceClientId() + "&npsn=" + sessionManager.getSession().getNpsn() + "&np_token=" + sessionManager.getSession().getNptoken() + "&redirect_uri=/cc";
	}
	
	@Override
	protected void initContentView(){
		super.initContentView();
	}
	
	@Override
	public WebViewClient getWebViewClient(){
		// Only onPageFinished and checkCanGoBack add behaviour; the other overrides just call the
		// base client.
		return new NXToyBaseWebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
		
				// Expose the npaInfo object to the loaded page
				String npaInfoScript = "javascript:npaInfo = { getInfoData: function() { return "+getMetaInfo()+"; },getAcceptLanguage: function() { return " + getLanguage() + "; },getEmailAddr: function() {return " + getEmailAddress() + "; } }";
				// Each helper returns a JSONObject string, so the injected functions return object
				// literals directly; this runs on every finished page, so each navigated page gets
				// npaInfo again.
				view.loadUrl(npaInfoScript);
				// A release string such as "4.4.2" gets toyClientJS, while "10" does not; popImage
				// calls the bridge registered as "Android", which calls callGallery.
				if (Build.VERSION.RELEASE.startsWith("4.")){
					String toyClientJS = "javascript:toyClientJS = { popImage: function(popupId) { return window.Android.open(popupId); } }";
					view.loadUrl(toyClientJS);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void checkCanGoBack(WebView view, String url) {
				// On the /cc page the history is cleared so going back cannot return to the auth
				// redirect, and the back button is hidden; elsewhere it is shown only when history
				// exists, and the base onPageStarted hides it at each page start.
				if(url.equals(NXToyRequestType.getPageServerURL() + "/cc")){
					view.clearHistory();
					if(btnBack != null)
						btnBack.setVisibility(View.GONE);
				} else {
					if (view.canGoBack() && btnBack != null){
						btnBack.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}
	
	/**
	 * Builds the meta information JSON handed to the CS page.
	 */
	private String getMetaInfo(){
		// A null or empty meta extra gives an empty gameMetaInfo object; meta that is not valid
		// JSON throws in the JSONObject constructor, so the result keeps the five fields already
		// put but has no gameMetaInfo.
		String meta = getIntent().getStringExtra("meta");
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("language",npAccount.getLocale().getLocaleCode());
			jsonData.put("country", npAccount.getCountry().getCountryCode());
			jsonData.put("os", "Android " + Build.VERSION.RELEASE);
			jsonData.put("device", Build.MODEL);
			jsonData.put("sdk", "1.3.28");
			
	        if(meta != null && !meta.equals("")){
	        	JSONObject gameMetaInfoJson = new JSONObject(meta);
	        	jsonData.put("gameMetaInfo", gameMetaInfoJson);
	        }
	        else{
	        	jsonData.put("gameMetaInfo", new JSONObject());
	        }
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonData.toString();
	}
	
	private String getEmailAddress(){
		JSONObject jsonData = new JSONObject();
		
		try {
			// Only login type 4 exposes the session account id as emailAddr; every other type gets
			// an empty string.
			if(npAccount.getLoginType() == 4){
				jsonData.put("emailAddr", sessionManager.getSession().getAccountId());
			}
			else{
				jsonData.put("emailAddr", "");
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		return jsonData.toString();
	}
	
	private String getLanguage(){
		JSONObject jsonData = new JSONObject();
		
		try {
			jsonData.put("language",npAccount.getLocale().getLocaleCode());
			jsonData.put("country", npAccount.getCountry().getCountryCode());
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonData.toString();
	}
	
	/**
	 * Requests only when the manifest declares the permission; a grant just logs, while a denial
	 * or an undeclared permission sets isPermission to false, which showFileSelector and
	 * callGallery check.
	 */
	private void checkPermission() {
		NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
		final String[] permissions = new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
		final int requestCode = NXToyPermissionRequestCodes.REQUEST_READ_EXTERNAL_STORAGE;
		
		if(permissionManager.isPermissionFromManifest(this, permissions[0])){
			npAccount.requestPermissions(this, permissions, requestCode, null, new NPRuntimePermissionListener() {
				@Override
				public void onResult(int requestCode, String[] permissions, int[] grantResults) {
					if(NXRuntimePermissionManager.isGrantsAllPermission(grantResults)){
						NXLog.debug("Has External Storage");
					}
					else{
						isPermission = false;
					}
				}
			});
		}
		else{
			isPermission = false;
		}
	}
}
