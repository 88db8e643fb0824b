/*
 * Shows the terms the user must accept and reports the outcome to the activity that started it.
 * onCreate sends a terms request, using the list request for global accounts and the plain one
 * otherwise, and the shared listener reads the matching result type under the same isGlobal check.
 * It keeps only the terms named in the intent's new-term IDs, then builds one row per term with a
 * toggle image and a view button. Agreeing either returns the terms as JSON or sends them through
 * npAccount.agree before finishing with RESULT_OK.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.android.view.NXToast;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.board.NXToyWebActivity;
import kr.co.callalin.toy.api.request.NXToyGetTermsListRequest;
import kr.co.callalin.toy.api.request.NXToyGetTermsRequest;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyAgreeTermResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.model.NXToyTerm;
import kr.co.callalin.toy.app.NXToyRequestFactory;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 약관 동의를 위한 액티비티.
 */

public class NXToyTermsActivity extends NPActivity {

	/**
	 * Filled by the request listener. It holds every returned term, including those hidden by the
	 * new-term filter, and onAgreeBtnClick checks and sends all of them.
	 */
	private List<NXToyTerm> terms; //동의 해야 할 약관 리스트
	private NXToyLocaleManager localeManager;
	/**
	 * Number of hours passed to NXDateUtil.changeHour when the agreement time from the server is
	 * turned into the date shown in the push toast.
	 */
	public static final int UTC_KOREA = 9;
	public static final String EXTRA_NEW_TERM_LIST = "newTermList";
	public static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";          //날짜 포멧
	public static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";
	public static final String EXTRA_CHECK_CANCEL_CONFIRM = "checkCancelConfirm";
	
	/**
	 * When this extra is absent the field stays null and every returned term is shown.
	 */
	private List<Integer> newTermList; //신규 동의 받아야 할 약관 목록
	private LinearLayout termsLayout;
	private NXProgressDialog progressDialog;
	/**
	 * Set when any returned term's type contains "toast", hidden terms included. It gates the
	 * push-agreement toast, which is shown only for the Korea locale.
	 */
	private boolean isTermTypeToast;
	private boolean isTermTypePush;
	private boolean checkCancelConfirm;
	private NPAccount npAccount;
	private NXToySessionManager sessionManager;
	
	private NXToyRequestListener getTermsListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npterms);
		// getIntegerArrayListExtra returns null when the extra is missing, and makeTermsList
		// treats null as "show all terms".
		newTermList = getIntent().getIntegerArrayListExtra(EXTRA_NEW_TERM_LIST);
		checkCancelConfirm = getIntent().getBooleanExtra(EXTRA_CHECK_CANCEL_CONFIRM, false);
		
		npAccount = NPAccount.getInstance(this);
		sessionManager = NXToySessionManager.getInstance(getApplicationContext());
		
		localeManager = NXToyLocaleManager.getInstance();
		
		textViewSetting();
		
		progressDialog = new NXProgressDialog(this);
		// The dialog stays up until the terms request answers, and onBackPressed ignores back
		// while it is showing.
		progressDialog.show();
		
		makeGetTermsListener();
		
		termsLayout = (LinearLayout)findViewById(R.id.npterms_terms);
		
		// getCallingActivity is non-null only when this screen was started with
		// startActivityForResult, so callers must start it that way. It also has to report its
		// result through setResult in any case.
		String parentClassName = getCallingActivity().getClassName();
		// Matching is by substring of the caller's class name. Callers on this list get a
		// transparent terms background, and any other caller keeps the layout's default.
		if(parentClassName.contains("NXToyLoginActivity") || parentClassName.contains("NXToyLoginSelectActivity") || parentClassName.contains("NXToyTermsActivity")
				|| parentClassName.contains("NXToyLoginATypeSelectActivity") || parentClassName.contains("NXToyLoginBTypeSelectActivity")
				|| parentClassName.contains("NXToyEmailLoginActivity") || parentClassName.contains("NXToyEmailSignUpActivity")){
			
			LinearLayout tempLayout = (LinearLayout)findViewById(R.id.terms_layout);
			tempLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		
		NXToyGetTermsRequest getTermsRequest;
		if(npAccount.isGlobal()){
			NXToyGetTermsListRequest getTermsListRequest = (NXToyGetTermsListRequest)NXToyRequestFactory.createRequest(NXToyRequestType.GetTermsList, sessionManager.getSession());
			// Only the global list request is given the "app" terms method.
			getTermsListRequest.setTermsMethod("app");
			getTermsListRequest.setListener(getTermsListener);
			getTermsListRequest.execAsync();
		}else{
			getTermsRequest = (NXToyGetTermsRequest)NXToyRequestFactory.createRequest(NXToyRequestType.GetTerms, sessionManager.getSession());
			getTermsRequest.setListener(getTermsListener);
			getTermsRequest.execAsync();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		textViewSetting();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		textViewSetting();
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while a request is in flight. Otherwise it follows the same
		// confirm-or-cancel rule as the close and disagree buttons.
		if(!progressDialog.isShowing()){
			if(checkCancelConfirm){
				showCancelConfirmAlert();
			}else{
				super.onBackPressed();
			}
		}
	}
	
	private void makeGetTermsListener(){
		getTermsListener = new NXToyRequestListener() {
			
			@Override
			public void onComplete(NXToyResult result) {
				// A non-zero errorCode dismisses the progress dialog and shows the error, so that
				// back (ignored while the dialog is up) leaves the screen again.
				if(result.errorCode == 0){
					if(npAccount.isGlobal()){
						NXToyTermsListResult.ResultSet termsList = ((NXToyTermsListResult) result).result;
						terms = termsList.terms;
					}else{
						NXToyTermResult getTermResult = (NXToyTermResult) result;
						terms = getTermResult.result.terms;
					}
					
					// The list is built on whatever thread delivers the result. Only dialog and
					// view work is posted to the UI thread.
					final ArrayList<NXToyTerm> termList = makeTermsList();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Null-checked and isShowing-checked, so a result arriving after the
							// dialog was already dismissed does no harm.
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							showTermList(termList);
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(NXToyTermsActivity.this, result.errorText, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
	}
	
	/**
	 * Terms not named in newTermList are marked agreed (isAgree = 1) and left off the screen. For
	 * example, with returned IDs 1, 2 and 3 and newTermList [2], terms 1 and 3 become agreed and
	 * hidden, and only term 2 gets a row. The toast flag is checked for every term, shown or not.
	 */
	private ArrayList<NXToyTerm> makeTermsList(){
		final ArrayList<NXToyTerm> termList = new ArrayList<NXToyTerm>();
		
		for (NXToyTerm npTerm : terms) {
			boolean checkTerm = false;
			
			if(newTermList != null){
				for(int i = 0 ; i < newTermList.size() ; i++){
					if(npTerm.termID == newTermList.get(i).intValue()){
						checkTerm = true;
					}
				}
				if(!checkTerm){
					npTerm.isAgree = 1;
				}else{
					termList.add(npTerm);
				}
			}else{
				termList.add(npTerm);
			}
			
			if (npTerm.type.contains("toast")) {
				isTermTypeToast = true;
			}
		}
		
		return termList;
	}
	
	private void showTermList(ArrayList<NXToyTerm> termList){
		LayoutInflater layoutInflater = getLayoutInflater();
		for (NXToyTerm npTerm : termList) {
			// Inflated without a parent and attached later with termsLayout.addView, so the row
			// keeps the inflated view.
			View v = layoutInflater.inflate(R.layout.npterms_item, null, false);

			ImageView checkBox = (ImageView) v.findViewById(R.id.npterms_item_checkbox);
			TextView textView = (TextView) v.findViewById(R.id.npterms_item_title);
			Button showTerm = (Button) v.findViewById(R.id.npterms_item_view);

			textView.setText(npTerm.title);
			// The term object itself is the tag, so the click handler changes the same instance
			// held in terms. onAgreeBtnClick then sees the new isAgree value.
			checkBox.setTag(npTerm);
			checkBox.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView tmpCheckBox = (ImageView) v;
					NXToyTerm npTerm = (NXToyTerm) tmpCheckBox.getTag();
					// Toggles between 0 and 1 and swaps the check image to match. Any value other
					// than 0 is treated as checked and goes to 0.
					if (npTerm.isAgree == 0) {
						tmpCheckBox.setImageResource(R.drawable.check_t);
						npTerm.isAgree = 1;
					} else {
						tmpCheckBox.setImageResource(R.drawable.check_n);
						npTerm.isAgree = 0;
					}
				}
			});

			showTerm.setTag(npTerm);
			showTerm.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NXToyTerm term = (NXToyTerm) v.getTag();
					if (npAccount.isGlobal()) {
						// Global accounts view the term as a web page addressed by termID. Other
						// accounts pass the title and contents already received to the term view
						// screen.
						String url = NXToyRequestType.getPageServerURL() + "/term/text/" + term.termID ;
						
						Intent intent = new Intent(NXToyTermsActivity.this, NXToyWebActivity.class);
						intent.putExtra("title", term.title);
						intent.putExtra("url", url);
						startActivity(intent);
					} else {
						Intent intent = new Intent(NXToyTermsActivity.this, NXToyTermViewActivity.class);
						intent.putExtra("termTitle", term.title);
						intent.putExtra("termContent", term.contents);
						startActivity(intent);
					}
				}
			});

			termsLayout.addView(v);

			// 약관 목록 영역을 보여준다.
			findViewById(R.id.nplogin_box).setVisibility(View.VISIBLE);
			// Runs per row so each new view button gets its localized label.
			textViewSetting_TermViewBtn(showTerm);
		}
	}
	
	/**
	 * 닫기 버튼.
	 */
	public void onCloseBtnClick(View v) {
		// With the confirm extra set, closing only finishes after the alert is confirmed.
		// Otherwise it returns RESULT_CANCELED at once.
		if(checkCancelConfirm){
			showCancelConfirmAlert();
		}else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 동의 하지 않음 버튼.
	 */
	public void onDisagreeBtnClick(View v) {
		if(checkCancelConfirm){
			showCancelConfirmAlert();
		}else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/*
	 * 취소(닫기) 확인 버튼
	 * */
	private void showCancelConfirmAlert(){
		String confirm = localeManager.getString(R.string.confirm);
		String cancel = localeManager.getString(R.string.npres_cancel);
		String message = localeManager.getString(R.string.npres_term_cancel_confirm_msg);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// Not cancelable, so the alert only closes through its buttons. The negative button has no
		// listener and just dismisses it, leaving the terms screen open.
		builder.setMessage(message).setCancelable(false).setPositiveButton(confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id){
				setResult(RESULT_CANCELED);
				finish();
			}
		}).setNegativeButton(cancel, null);
		
		AlertDialog alert;
		alert = builder.create();
		alert.show();
	}
	
	/**
	 * 동의 버튼.
	 */
	public void onAgreeBtnClick(View v) {
		NXLog.debug(terms.toString());

		// Every term must have isAgree equal to 1. Hidden terms were pre-marked in makeTermsList,
		// so only the shown rows need tapping.
		for (NXToyTerm term : terms) {
			if (term.isAgree != 1) {
				Toast.makeText(this, localeManager.getString(R.string.need_terms_agree), Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// With the "useSave" extra the terms are handed back to the caller, and no agree call is
		// made here.
		if(getIntent() != null && getIntent().getBooleanExtra("useSave", false)){
			//결과값만 전달 하는경우.
			Intent intent = new Intent();
			
			NXToyTermResult termResult = new NXToyTermResult();
			
			// Titles and contents are blanked on the same objects before serialization, so the
			// returned JSON carries neither. The rows' data changes too, but the activity finishes
			// right after.
			termResult.result.terms = terms;
			for(NXToyTerm term : terms){
				term.contents = "";
				term.title = "";
			}
			
			// Passing an empty string makes the toast show today's date, because there is no
			// server agreement time on this path.
			if (localeManager.getCountry() == NXLocale.COUNTRY.Korea  && isTermTypeToast) {
				showToastOfPushAgreement("");
			}
			
			intent.putExtra("terms", new Gson().toJson(termResult.result));
			setResult(RESULT_OK, intent);
			finish();
			
		}else{
			// Blocks back while the agree call runs. The result callback dismisses the dialog on
			// the UI thread.
			progressDialog.show();
			
			NPListener agreeTermListener = new NPListener() {
				
				@Override
				public void onResult(final NXToyResult result) {
					// 약관동의한 시간 보여주기. 토스트 출력하기.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing())
								progressDialog.dismiss();
							if (result.errorCode == 0) {
								NXToyAgreeTermResult nxToyResult = (NXToyAgreeTermResult) result;
								if (localeManager.getCountry() == NXLocale.COUNTRY.Korea  && isTermTypeToast) {
									// The server's agreeAt uses format A. It goes through
									// changeHour with UTC_KOREA and is then reformatted from
									// format A to format B, so the toast shows only a date.
									String currentDate = NXDateUtil.formattedDate(NXDateUtil.changeHour(nxToyResult.result.agreeAt,DATE_FORMAT_TYPE_A, UTC_KOREA),
											DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B);
									showToastOfPushAgreement(currentDate);
								}
								setResult(RESULT_OK);
								finish();
							} else {
								// On failure the screen stays open with the checks as they were,
								// so the user can tap agree again.
								Toast.makeText(NXToyTermsActivity.this, result.toString(), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			};
			
			npAccount.agree(this, terms, agreeTermListener);
		}
		
	}
	
	public void showToastOfPushAgreement(String date) {
		String toastText;
		String currentDate;
		// An empty date is the signal to use today's date in format B.
		if(date.equals("")){
			currentDate = NXDateUtil.getTodayDateString(DATE_FORMAT_TYPE_B);
		}else{
			currentDate = date;
		}
		// The text is the service title in brackets, then the date, then the localized push-on
		// message on a new line.
		toastText = String.format("[%s] %s \n%s", NPCommonPrefCtl.getInstance().getServiceTitle(), currentDate, localeManager.getString(R.string.npres_push_receive_on));
		NXToast.makeText(this, toastText, Toast.LENGTH_SHORT, 0).show();
	}
	
	/**
	 * textView setting
	 */
	public void textViewSetting() {
		// Called from onCreate, onResume and onConfigurationChanged, so these labels follow the
		// language localeManager reports at each of those points.
		TextView tv = (TextView) findViewById(R.id.npterms_title);
		tv.setText(localeManager.getString(R.string.npterms_terms_header));

		Button btn = (Button) findViewById(R.id.npterms_agree);
		btn.setText(localeManager.getString(R.string.npterms_agree_btn));

		Button btn1 = (Button) findViewById(R.id.npterms_disagree);
		btn1.setText(localeManager.getString(R.string.npterms_disagree_btn));
	}

	/**
	 * TermViewBtn TextView 세팅 메소드
	 * @param btn Target button
	 */
	public void textViewSetting_TermViewBtn(Button btn){
		// Term view buttons are created in showTermList, so their label is set there rather than
		// in textViewSetting.
		btn.setText(localeManager.getString(R.string.npterms_term_view_btn));
	}
}
