/*
 * Opens the plate, customer service, terms list, account and game info screens for a caller's
 * Activity. Each show method first logs an action through NPMapWrapper. It then either starts an
 * Activity at once from session or cached preference data, or sends an async server request whose
 * listener serializes the result set with Gson into an Intent extra. Failures are logged and shown
 * in an alert titled with the result's error text. The plateListener field links calls: showPlate
 * stores it, and onPlateActionPerformedResult later finishes the plate Activity and hands it the
 * server result, so showPlate must run first for that callback to reach anyone.
 */
package kr.co.callalin.npaccount.plate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callalin.npaccount.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.npaccount.stats.NPMapWrapper;
import kr.co.callalin.toy.android.ui.baseplate.NXToyCustomerServiceActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyGameInfoActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyPlateActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyTermsListActivity;
import kr.co.callalin.toy.android.ui.baseplate.NXToyUserInfoActivity;
import kr.co.callalin.toy.api.request.NXToyGetCustomerServiceInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetGameInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetPlateInfoRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.model.NXToyBasePlate;

/**
 *	NXPlateManager.showPlate 등의 조건으로 플레이트 창을 바로 실행할 수 있다.
 */
public class NXPlateManager {
	/**
	 * Single shared instance; volatile so the double-checked locking in getInstance publishes a
	 * fully built object to other threads.
	 */
	public static volatile NXPlateManager instance;
	private NXToySessionManager sessionManager;
	private NXToyLocaleManager localeManager;
	private NPCommonPrefCtl commonPrefCtl;
	private NPPlateListener plateListener;
	private ProgressDialog csLoadDialog;
	
	/**
	 * Public, so callers can still build separate managers that don't share plateListener or
	 * csLoadDialog with the singleton.
	 */
	public NXPlateManager(Context context) {
		sessionManager = NXToySessionManager.getInstance(context);
		localeManager  = NXToyLocaleManager.getInstance();
		commonPrefCtl  = NPCommonPrefCtl.getInstance();
	}

	/**
	 * Only the first call that builds the instance uses its context; later calls ignore their
	 * argument and return the same object.
	 */
	public static NXPlateManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NXPlateManager.class) {
				if (instance == null) {
					instance = new NXPlateManager(context);
				}
			}
		}

		return instance;
	}

	/**
	 *	지원센터를 띄운다
	 *
	 *	@param activity
	 */
	public void showCustomerService(Activity activity) {
		showCustomerService(activity, null);
	}

	/**
	 *	지원센터를 띄운다
	 *	@param activity
	 *	@param param
	 */
	public void showCustomerService(Activity activity, Map<String, Object> param) {
		showCustomerService(activity, param, null);
	}

	/**
	 *	지원센터를 띄운다
	 *	@param activity
	 *	@param param
	 */
	public void showCustomerService(final Activity activity, Map<String, Object> param, NPPlateListener btnListener) {

		HashMap<String, String> npMap = new HashMap<String, String>();
		// String concatenation turns a null map into the text "null", so the logged action always
		// has a params entry.
		npMap.put("params", ""+param);
		NPMapWrapper.action("showCustomerService", npMap);

		String strParams= null;

		// A null or empty map leaves strParams null, so no params extra is added to the customer
		// service Intent below.
		if (param != null && param.size() > 0) {
			try {
				Gson g = new Gson();
				strParams = g.toJson(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		NXLog.debug(""+strParams);
		
		// Global sessions skip the customer service request and open plate group 0 instead,
		// passing btnListener on so showPlate stores it as plateListener.
		if (sessionManager.getSession().isGlobal()) {
			showPlate(activity, 0, param, btnListener);
		} else {
			
			final String tmpParams = strParams;
			
			// The dialog is created on the UI thread and kept in a field so the request callback
			// can dismiss it; a second call before the first completes replaces the reference.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					csLoadDialog = new ProgressDialog(activity);
					csLoadDialog.setOwnerActivity(activity);
					csLoadDialog.setCancelable(false);
					csLoadDialog.setMessage("Loading...");
					csLoadDialog.show();
				}
			});

			NXToyGetCustomerServiceInfoRequest getCustomerServiceRequest = (NXToyGetCustomerServiceInfoRequest) NXToyRequestUtil
					.create(NXToyRequestType.GetSvcInfoForCS, sessionManager);

			getCustomerServiceRequest.setListener(new NXToyRequestListener() {

				@Override
				public void onComplete(final NXToyResult result) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (csLoadDialog != null && csLoadDialog.isShowing()) {
								csLoadDialog.dismiss();
							}
							
							// On success the result set is saved as JSON in the common
							// preferences, and the Intent below reads it back from there rather
							// than from the result.
							if (result.errorCode == 0) {
								NXToyCustomerServiceInfoResult csResult = (NXToyCustomerServiceInfoResult) result;
								NXToyCustomerServiceInfoResult.ResultSet csInfo = csResult.result;

								commonPrefCtl.setCustomerService(new Gson().toJson(csInfo, NXToyCustomerServiceInfoResult.ResultSet.class));
							} else {
								NXLog.error(result.toString());
							}
							
							// The check reads the stored value, not this result, so a failed
							// request still opens the screen when an earlier call saved data; only
							// an empty stored value leads to the alert with this result's error
							// text.
							if (commonPrefCtl.getCustomerService().equals("")) {
								new AlertDialog.Builder(activity)
								.setTitle(result.errorText)
								.setNegativeButton(localeManager.getString(R.string.confirm), null)
								.create()
								.show();
							} else {
								Intent intent = new Intent(activity, NXToyCustomerServiceActivity.class);
								intent.putExtra("customerService", commonPrefCtl.getCustomerService());
								// Omitted when no params were given.
								if (tmpParams != null)
									intent.putExtra("params", tmpParams);
								activity.startActivity(intent);
							}
						}
					});
				}
			});

			getCustomerServiceRequest.execAsync();
		}
	}

	/**
	 *  플레이트를 보여준다.
	 *  @param activity
	 *  @param param
	 */
	public void showPlate(Activity activity, Map<String, Object> param) {
		showPlate(activity, 0, param, null);
	}

	/**
	 *  플레이트를 그룹값에 따라 보여준다.
	 *  @param activity
	 *  @param group
	 *  @param param
	 */
	public void showPlate(Activity activity, int group, Map<String, Object> param) {
		showPlate(activity, group, param, null);
	}

	/**
	 *  플레이트를 그룹값에 따라 보여준다.
	 *  @param activity
	 *  @param group
	 *  @param param
	 */
	public void showPlate(final Activity activity, int group, Map<String, Object> param, NPPlateListener plateListener) {

		HashMap<String, String> npMap = new HashMap<String, String>();
		npMap.put("group", ""+group);
		npMap.put("params", ""+param);
		NPMapWrapper.action("showPlate", npMap);
		
		// Overwrites any listener from an earlier call, including with null, so only the latest
		// showPlate caller is notified.
		this.plateListener = plateListener;
		
		final Activity tempActivity = activity;
		final int tempGroup = group;

		String strParams= null;

		// Here a null or empty map becomes "{}", so the plate Activity always gets a params extra;
		// if Gson throws, strParams stays null and the extra is null.
		if (param != null && param.size() > 0) {
			try {
				Gson g = new Gson();
				strParams = g.toJson(param);
			} catch (Exception e) {

			}
		} else {
			strParams = "{}";
		}

		final String tmpParams = strParams;

		NXLog.debug(""+strParams);

		// Cached plate definitions are stored per locale code; when present, no request is sent.
		String basePlate = commonPrefCtl.getBasePlate(localeManager.getLocale().getLocaleCode());

		if (NXStringUtil.isNotNull(basePlate)) {
			Type type = new TypeToken<ArrayList<NXToyBasePlate>>(){}.getType();
			List<NXToyBasePlate> basePlateList = NXJsonUtil.fromObject(basePlate, type);
			// Walks the cached list and opens the first entry whose group equals the requested
			// one, returning right after; for group 2 against entries with groups 0, 2, 2, the
			// second entry is passed as plateInfo.
			for ( int count = 0; count < basePlateList.size(); count++ ) {
				NXToyBasePlate nxToyBasePlate = basePlateList.get(count);
				if ( nxToyBasePlate.group == group ) {
					Intent intent = new Intent(tempActivity, NXToyPlateActivity.class);
					intent.putExtra("plateInfo", new Gson().toJson(nxToyBasePlate, NXToyBasePlate.class));
					intent.putExtra("params", tmpParams);
					activity.startActivity(intent);
					return;
				}
			}
		} else {
			// Without a cache the server is asked for the plate of the given group, and the whole
			// result set is passed as plateInfo instead of a single cached entry.
			NXToyGetPlateInfoRequest plateInfoRequest = (NXToyGetPlateInfoRequest) NXToyRequestUtil.create(NXToyRequestType.GetPlateInfo,	sessionManager);

			plateInfoRequest.setListener(new NXToyRequestListener() {

				@Override
				public void onComplete(final NXToyResult result) {
					if (result.errorCode == 0) {
						NXToyPlateInfoResult plateInfoResult = (NXToyPlateInfoResult) result;
						NXToyPlateInfoResult.ResultSet plateInfoSet = plateInfoResult.result;
	
						Intent intent = new Intent(tempActivity, NXToyPlateActivity.class);
						intent.putExtra("plateInfo", new Gson().toJson(plateInfoSet, NXToyPlateInfoResult.ResultSet.class));
						intent.putExtra("params", tmpParams);
						activity.startActivity(intent);
	
					} else {
						NXLog.error(result.toString());
	
						// Only the error alert is posted to the UI thread; the success path calls
						// startActivity from the listener directly.
						activity.runOnUiThread(new Runnable() {
	
							@Override
							public void run() {
								new AlertDialog.Builder(tempActivity)
								.setTitle(result.errorText)
								.setPositiveButton(localeManager.getString(R.string.confirm), null)
								.create()
								.show();
							}
						});
					}
				}
			});
			// The group is set after the listener and before execAsync, so the request carries it
			// when sent.
			plateInfoRequest.setGroup(tempGroup);
			plateInfoRequest.execAsync();
		}
	}

	/**
	 *  약관 리스트 액티비티를 실행한다.
	 *  @param activity
	 *  @param title
	 */
	public void showTermsList(final Activity activity, final String title) {
		NPMapWrapper.action("showTermsList", "");
		
		NXToyGetTermsListRequest termsListRequest = (NXToyGetTermsListRequest) NXToyRequestUtil.create(NXToyRequestType.GetTermsList, sessionManager);
		
		termsListRequest.setListener(new NXToyRequestListener() {
			
			@Override
			public void onComplete(final NXToyResult result) {
				if (result.errorCode == 0) {
					
					NXToyTermsListResult termsListResult = (NXToyTermsListResult)result;
					
					NXToyTermsListResult.ResultSet termsListSet = termsListResult.result;
					
					Intent intent = new Intent(activity, NXToyTermsListActivity.class);
					intent.putExtra("termsList", new Gson().toJson(termsListSet, NXToyTermsListResult.ResultSet.class));
					intent.putExtra("title", title);
					activity.startActivity(intent);
				} else {
					NXLog.error(result.toString());
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							new AlertDialog.Builder(activity)
							.setTitle(result.errorText)
							.setPositiveButton(localeManager.getString(R.string.confirm), null)
							.create()
							.show();
						}
					});
				}
			}
		});
		// The terms method is the same fixed "baseplate" for every call; the caller's title is not
		// sent in the request and only travels in the Intent.
		termsListRequest.setTermsMethod("baseplate");
		termsListRequest.execAsync();
	}

	/**
	 *  내 계정 정보 액티비티를 실행한다.
	 *  @param activity
	 *  @param title
	 */
	public void showMyAccount(final Activity activity, final String title) {
		NPMapWrapper.action("showMyAccount", "");
		
		// A session type of -1 opens nothing and reports nothing; otherwise the type is handed to
		// the user info Activity as loginTypeCode.
		if(sessionManager.getSession().getType() != -1) {
			Intent intent = new Intent(activity, NXToyUserInfoActivity.class);
			intent.putExtra("loginTypeCode", sessionManager.getSession().getType());
			intent.putExtra("title", title);
			activity.startActivity(intent);
		}
	}

	/**
	 *  게임 정보 액티비티를 실행한다.
	 *  @param activity
	 */
	public void showGameInfo(final Activity activity) {
		NPMapWrapper.action("showGame", "");
		
		// Same pattern as showTermsList: on success the game info result set travels as JSON in
		// the gameInfo extra, on failure an alert shows the error text.
		NXToyGetGameInfoRequest gameInfoRequest = (NXToyGetGameInfoRequest) NXToyRequestUtil.create(NXToyRequestType.GetGameInfo, sessionManager);
		
		gameInfoRequest.setListener(new NXToyRequestListener() {
			
			@Override
			public void onComplete(final NXToyResult result) {
				if (result.errorCode == 0) {
					
					NXToyGameInfoResult gameInfoResult = (NXToyGameInfoResult)result;
					
					NXToyGameInfoResult.ResultSet gameInfoSet = gameInfoResult.result;
					
					Intent intent = new Intent(activity, NXToyGameInfoActivity.class);
					intent.putExtra("gameInfo", new Gson().toJson(gameInfoSet, NXToyGameInfoResult.ResultSet.class));
					activity.startActivity(intent);
				} else {
					NXLog.error(result.toString());
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							new AlertDialog.Builder(activity)
							.setTitle(result.errorText)
							.setPositiveButton(localeManager.getString(R.string.confirm), null)
							.create()
							.show();
						}
					});
				}
			}
		});
		gameInfoRequest.execAsync();
	}
	
	/**
	 *	플레이트 창에서 주요 기능을 수행한 뒤에 호출된다.
	 *	@param activity
	 *	@param result 서버와 통신한 결과값이 담긴 객체
	 */
	public void onPlateActionPerformedResult(final Activity activity, NXToyResult result) {
		// The plate Activity is asked to finish before the listener runs; with no stored listener
		// only the finish and the logged action happen.
		activity.finish();
		
		NPMapWrapper.action("onPlateActionPerformed", "");
		
		if (plateListener != null)
			plateListener.onActionPerformedResult(result);
	}
}
