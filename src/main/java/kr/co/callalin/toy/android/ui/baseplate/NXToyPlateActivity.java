/*
 * Shows a settings menu built from plate info JSON passed in the "plateInfo" extra, and finishes
 * at once if that extra is missing or empty. The item titles feed NXToyPlateAdapter, and the
 * layout is chosen by orientation and rebuilt on configuration changes. A tapped item's code,
 * matched without regard to case, picks a handler. Handlers open NPAccount screens, open URLs, or
 * forward results to NPAccount.onPlateActionPerformedResult. An optional "params" JSON extra is
 * parsed into a map for the help-center and URL routes.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.board.NXToyNCSActivity;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.model.NXToyPlateInfo;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

public class NXToyPlateActivity extends NPActivity implements NXToyPlateAdapter.ItemClickListener{
		
	private NXToyPlateAdapter plateAdapter;	
	
	private NPAccount npAccount;
	private NXToyPlateInfoResult.ResultSet plateInfoResult;
	private List<NXToyPlateInfo> plateInfoList;
	private ArrayList<String> itemList;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		npAccount = NPAccount.getInstance(NXToyPlateActivity.this);
		// Fallback title, replaced by the payload's title whenever plateInfo is present.
		title = "Setting";	    
	    
	    String tmpPlateInfo = getIntent().getStringExtra("plateInfo");
	    
	    if(tmpPlateInfo != null && !tmpPlateInfo.equals("")) {
	    	plateInfoResult = new Gson().fromJson(tmpPlateInfo, NXToyPlateInfoResult.ResultSet.class);
	    	title = plateInfoResult.title;
	    	plateInfoList = plateInfoResult.items;
	    	
	    	// Titles are added in plateInfoList order, so an adapter position maps to the same
	    	// index in onItemClick.
	    	itemList = new ArrayList<String>();
	        for(NXToyPlateInfo item : plateInfoList) {
	        	itemList.add(item.title);
	        }
	    	
	    	setLayout(getResources().getConfiguration().orientation);
	    } else {
	    	finish();
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Swaps to the layout for the new orientation; setLayout also builds a new adapter,
		// because the old one was bound to views of the replaced layout.
		setLayout(newConfig.orientation);
	}

	private void setLayout(int orientationValue) {
		// Any orientation other than portrait, including undefined, gets the landscape layout.
		if (orientationValue == Configuration.ORIENTATION_PORTRAIT) {
	        setContentView(R.layout.plate_portrait);
	    } else {
	        setContentView(R.layout.plate_landscape);
	    }
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(title);
		
		RelativeLayout backBtnLayout = (RelativeLayout) findViewById(R.id.backBtn);
		// The back button is hidden, so onCloseBtnClick is the way out that this class provides.
		backBtnLayout.setVisibility(View.GONE);
		
		plateAdapter = new NXToyPlateAdapter(this, itemList);
	    plateAdapter.setOnItemClickListener(this);
	    plateAdapter.showItem(orientationValue);
	}
	
	public void onCloseBtnClick(View view) {
		finish();
	}	
	
	@Override
	public void onItemClick(int position) {
		// position indexes plateInfoList, which matches itemList order; a code that matches no
		// branch does nothing.
		final NXToyPlateInfo plateItem = plateInfoList.get(position);
		String code = plateItem.code;
		
		if (code.equalsIgnoreCase("notice")) {	
			npAccount.showNotice(NXToyPlateActivity.this);
		}
		else if (code.equalsIgnoreCase("faq")) {
			npAccount.showFAQ(NXToyPlateActivity.this);
		}
		else if (code.equalsIgnoreCase("terms")){
			npAccount.showTermsList(NXToyPlateActivity.this, plateItem.title);
		}
		else if (code.equalsIgnoreCase("account")) {
			npAccount.showMyAccount(NXToyPlateActivity.this, plateItem.title);
		}
		else if (code.equalsIgnoreCase("gameinfo")) {
			npAccount.showGameInfo(NXToyPlateActivity.this);
		}
		else if (code.equalsIgnoreCase("cc")) {
			handleCustomerCenter();
		}
		else if (code.equalsIgnoreCase("url")){
			handleURL(plateItem);
			
		}else if(code.equalsIgnoreCase("url_extern")){
			handleURLExtern(plateItem);
		
		}else if(code.equalsIgnoreCase("meta_js")){
			handleMeta(plateItem);
			
		}else if(code.equalsIgnoreCase("forum")) {
			handleForum(plateItem);
			
		}else if(code.equalsIgnoreCase("game_data_migration_backup")) {
			handleDataBackup(plateItem);
			
		}else if(code.equalsIgnoreCase("game_data_migration_restore")) {
			handleDataRestore(plateItem);
		}else if(code.equalsIgnoreCase("push_sms")) {
			handlePushSetting(plateItem);
		}			
	}
	
	private void handleCustomerCenter(){

		// params stays null when the extra is missing or fails to parse; a parse exception is
		// printed and showHelpCenter still runs with null.
		Map params = null;
	    String paramsJson = getIntent().getStringExtra("params");
	    if(paramsJson != null) { 	    	
			try {
				params = new Gson().fromJson(paramsJson, Map.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		 		
		npAccount.showHelpCenter(NXToyPlateActivity.this, params);
		
	}
	
	private void handleURL(NXToyPlateInfo plateItem){
		
		String url = "";
		
		if(!plateItem.meta.isEmpty()){
			if(plateItem.meta.containsKey("url")){
				url = plateItem.meta.get("url").toString();
			}
		}
		
		if(plateItem.meta.containsKey("query")){
			url = url+"?"+plateItem.meta.get("query").toString();
		}
		
		HashMap<String,String> npMap = new HashMap<String,String>(); 
		// The URL is the map key and "URL" is the value.
		npMap.put(""+url ,"URL");  
		NPMapWrapper.action("handleURL", npMap);			
		
		Map params = null;
	    String paramsJson = getIntent().getStringExtra("params");
	    if(paramsJson != null) { 	    	
			try {
				params = new Gson().fromJson(paramsJson, Map.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}				 	
	    // URLs containing this host string open in NXToyNCSActivity with the title, URL and raw
	    // params JSON; every other URL goes to showWeb.
	    if(url.contains("support.vendor.example")){
	    	NXLog.debug(url);
	    	final Intent intent = new Intent(this, NXToyNCSActivity.class);
	    	intent.putExtra("title", plateItem.title);
			intent.putExtra("url", url);
			intent.putExtra("params", paramsJson);
			startActivity(intent);
			
	    }else{
	    	npAccount.showWeb(NXToyPlateActivity.this, plateItem.title, url);
	    }
	}
					
	public void handleURLExtern(NXToyPlateInfo plateItem) {
	
		String url = "";
		
		// Without a url key, the intent carries an empty URI.
		if(plateItem.meta.containsKey("url")){
			url = plateItem.meta.get("url").toString();
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	public void handleMeta(NXToyPlateInfo plateItem) {
		// Code 0 with empty strings, tagged with the PlateButtonClick request code so the receiver
		// can identify the source.
		NXToyPlateActionPerformedResult result = new NXToyPlateActionPerformedResult(0,"","");
		result.requestTag = NXToyRequestType.PlateButtonClick.getCode();
		
		if(plateItem.meta != null) {

			NXLog.debug("meta "+plateItem.meta.toString());
	        // The whole meta map is sent as a JSON string; a null meta sends an empty string.
	        JSONObject jsonData = new JSONObject(plateItem.meta);
			result.result = jsonData.toString();
			npAccount.onPlateActionPerformedResult(NXToyPlateActivity.this, result);
		} else {
			result.result = "";
			npAccount.onPlateActionPerformedResult(NXToyPlateActivity.this, result);
		}
	}
	
	public void handleForum(NXToyPlateInfo plateItem) {

		// -1 is passed when there is no forumId; otherwise the value's string form is parsed, so
		// "12" gives 12 and a non-integer string throws NumberFormatException.
		int forumId = -1;
		
		if(plateItem.meta.containsKey("forumId")){
			forumId = Integer.valueOf(plateItem.meta.get("forumId").toString());
		}
		
		npAccount.showForum(NXToyPlateActivity.this, forumId);
	}
	
	public void handleDataBackup(NXToyPlateInfo plateItem) {
		// The backup, restore and push-setting flows all forward their result unchanged to
		// onPlateActionPerformedResult.
		npAccount.showDataBackup(NXToyPlateActivity.this, plateItem.title, new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				npAccount.onPlateActionPerformedResult(NXToyPlateActivity.this, result);
			}
		});
	}
	
	private void handleDataRestore(NXToyPlateInfo plateItem){
		npAccount.showDataRestore(NXToyPlateActivity.this, plateItem.title, new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				npAccount.onPlateActionPerformedResult(NXToyPlateActivity.this, result);
			}
		});
	}
	
	private void handlePushSetting(NXToyPlateInfo plateItem) {

		String pushLabel = "" ;
		String phoneLabel = "";
		
		// Each label stays empty unless meta has the matching key.
		if(!plateItem.meta.isEmpty() && plateItem.meta.containsKey("push_label")){
			pushLabel = plateItem.meta.get("push_label").toString();
		}
		
		if(!plateItem.meta.isEmpty() && plateItem.meta.containsKey("phone_label")){
			phoneLabel = plateItem.meta.get("phone_label").toString();
		}
		
		npAccount.showPushNSmsSetting(NXToyPlateActivity.this, plateItem.title, pushLabel, phoneLabel, new NPListener() {
			
			@Override
			public void onResult(NXToyResult result) {
				npAccount.onPlateActionPerformedResult(NXToyPlateActivity.this, result);
			}
		});
	}

}
