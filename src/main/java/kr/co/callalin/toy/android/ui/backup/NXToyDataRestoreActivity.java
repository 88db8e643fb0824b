/*
 * Collects a 16-character restore code typed across four 4-character fields, checks it with an
 * asynchronous server request, and then runs a chain of message screens through
 * startActivityForResult. onRestoreByCode joins the fields and, when validation succeeds, opens
 * the message screen under REQ_RESTORE_CHECK. onActivityResult routes each returned result to the
 * next screen and finishes once the REQ_RESTORE_COMPLETE screen returns. Closing the screen or
 * pressing back reports a cancel result to npAccount.dataRestoreListener and ends the activity.
 * titleName is passed to every launched screen, so they all show the same heading.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.view.NXSoftKeyboardDectectorView;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.request.NXToyRequestUtil;
import kr.co.callalin.npaccount.session.NXToySessionManager;
import kr.co.callalin.toy.android.ui.constants.NXToyRequestCodes;
import kr.co.callalin.toy.api.request.NXToyRequestListener;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.toy.api.result.NXToyResult;

public class NXToyDataRestoreActivity extends NPActivity {

	/**
	 * Values sent in the restoreType extra: CODE for a typed code, EMAIL when the flow continues
	 * from an email check result.
	 */
	public static final int RESTORE_TYPE_CODE = 0;
	public static final int RESTORE_TYPE_EMAIL = 1;

	/**
	 * Compared with the errorCode extra returned under REQ_RESTORE_EMAIL_CHECK.
	 */
	public final static int RESULT_RESTORE_SUCCESS = 112001;
	public final static int RESULT_RESTORE_FAIL_CODE = 112002;
	public final static int RESULT_RESTORE_FAIL_LOGIN_USER = 112003;
	public final static int RESULT_RESTORE_FAIL_EMAIL_NOT_SIGNUP = 112004;
	public final static int RESULT_RESTORE_FAIL_NOT_USING = 112005;

	/**
	 * Four fields of 4 characters give 16, which must equal MGTOKEN_LENGTH, so changing one of
	 * these values means changing the other.
	 */
	private static final int EDIT_TEXT_LENGTH_FILTER = 4;
	private static final int MGTOKEN_LENGTH = 16;

	// views
	private EditText etMGTokenA;
	private EditText etMGTokenB;
	private EditText etMGTokenC;
	private EditText etMGTokenD;

	/**
	 * One filter array is shared by all four fields: it caps each field at 4 characters and
	 * upper-cases letters as they are typed, so the token sent is upper-case.
	 */
	private InputFilter[] inputFilter = { 
			new InputFilter.LengthFilter(EDIT_TEXT_LENGTH_FILTER) ,
			new InputFilter.AllCaps()} ;

	private int currentFocus;
	private boolean backSpace;

	private NPAccount npAccount;
	private NXToyLocaleManager localeManager;
	private NXToySessionManager sessionManager;

	private NXSoftKeyboardDectectorView softKeyboardDecector;
	/**
	 * Stays null when no title extra is given; the header then uses the localized default, but
	 * null is still passed as the title to message screens.
	 */
	private String titleName;

	@Override
	public void onBackPressed() {
		
		// Sends the back key through the same cancel path as the close button so the listener is
		// always told; the throwaway View only fills the parameter, which is never read.
		onCloseBtnClick(new View(this));
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_restore);

		// The singletons must be fetched before initialize(), which reads localeManager.
		npAccount = NPAccount.getInstance(this);
		localeManager = NXToyLocaleManager.getInstance();
		sessionManager = NXToySessionManager.getInstance(this);

		initialize();

		WindowManager.LayoutParams wlp = getWindow().getAttributes();
		wlp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		getWindow().setAttributes(wlp);
	}

	private void initialize() {

		// NXToyPlateActivity 에서 호출된 경우에는 검은색 배경을 그려준다.
		if( getIntent().getStringExtra("parentClass").contains("NXToyPlateActivity") ) {
			// The black background is applied only when the parentClass extra names the plate
			// activity.
			LinearLayout baseLayout = (LinearLayout) findViewById(R.id.layout_data_restore);
			baseLayout.setBackgroundColor(Color.BLACK);
		}


		RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.backBtn);
		// The header back button is hidden; back navigation goes through onBackPressed and the
		// cancel result instead.
		backBtn.setVisibility(View.GONE);
		
		TextView title = (TextView) findViewById(R.id.title);
		
		if( getIntent().hasExtra("title"))
		{
			titleName = getIntent().getStringExtra("title");
		}
		
		if( NXStringUtil.isNotNull(titleName))
		{
			title.setText( titleName );
			
		}else{
			title.setText(localeManager.getString(R.string.npres_data_restore_title));
		}

		TextView tvDescCode = (TextView) findViewById(R.id.descCode);
		tvDescCode.setText(localeManager.getString(R.string.npres_restore_description_code));

		etMGTokenA = (EditText) findViewById(R.id.dataRestoreInputCodeA);
		// Asks keyboards that honour this private option to start in English input mode.
		etMGTokenA.setPrivateImeOptions("defaultInputmode=english;");
		etMGTokenA.setFilters(inputFilter);
		// Fields A to C share the watcher that moves focus forward; D gets none, because it is
		// last, and gets an Enter-key listener instead.
		etMGTokenA.addTextChangedListener(textWatcher);

		etMGTokenB = (EditText) findViewById(R.id.dataRestoreInputCodeB);
		etMGTokenB.setPrivateImeOptions("defaultInputmode=english;");
		etMGTokenB.setFilters(inputFilter);
		etMGTokenB.addTextChangedListener(textWatcher);

		etMGTokenC = (EditText) findViewById(R.id.dataRestoreInputCodeC);
		etMGTokenC.setPrivateImeOptions("defaultInputmode=english;");
		etMGTokenC.setFilters(inputFilter);
		etMGTokenC.addTextChangedListener(textWatcher);

		etMGTokenD = (EditText) findViewById(R.id.dataRestoreInputCodeD);
		etMGTokenD.setPrivateImeOptions("defaultInputmode=english;");
		etMGTokenD.setFilters(inputFilter);

		// 엔터키 처리를 위해.
		etMGTokenD.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on key-up submits the code as the restore button would; returning false
				// still lets the field handle the key itself.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						onRestoreByCode(null);
						break;
					}
				}
				return false;
			}
		});
	}


	public void onRestoreByCode(View v) {

		String tempString = etMGTokenA.getText().toString();
		tempString += etMGTokenB.getText().toString();
		tempString += etMGTokenC.getText().toString();
		tempString += etMGTokenD.getText().toString();
		// Spaces are removed before the length check, so "AB12CD34EF56GH78" passes, but a field
		// holding "AB 1" leaves 15 characters and fails.
		final String mgToken = tempString.replace(" ", "");

		if (mgToken != null && mgToken.length() == MGTOKEN_LENGTH) {
			
			// The listener has to be attached and the token set before execAsync() sends the
			// request.
			NXToyValidateMGTokenRequest validateMGTokenRequest = (NXToyValidateMGTokenRequest) NXToyRequestUtil.create(NXToyRequestType.ValidateMGToken, sessionManager);
			validateMGTokenRequest.setListener(new NXToyRequestListener() {
				// On success, the code is passed on under REQ_RESTORE_CHECK, and its result is
				// handled in onActivityResult. On failure, the server errorText is shown as
				// message type 6, and nothing is returned here.
				public void onComplete(NXToyResult validateMGTokenResult) {
					
					Intent intent = new Intent(NXToyDataRestoreActivity.this, NXToyDataRestoreMessageActivity.class);
					intent.putExtra("title", titleName );
					if (validateMGTokenResult.errorCode == 0) {
						intent.putExtra("messageType", 0);
						intent.putExtra("restoreType", RESTORE_TYPE_CODE);
						intent.putExtra("mgToken", mgToken);

						startActivityForResult(intent, NXToyRequestCodes.REQ_RESTORE_CHECK);
					} else {
						intent.putExtra("messageType", 6);
						intent.putExtra("message", validateMGTokenResult.errorText);
						startActivity(intent);
					}
				}
			});
			validateMGTokenRequest.set(mgToken);
			validateMGTokenRequest.execAsync();
		} else {
			
			// A wrong length shows message type 3 without waiting for a result, so the user stays
			// here to correct the code.
			Intent intent = new Intent(this, NXToyDataRestoreMessageActivity.class);
			intent.putExtra("title", titleName );
			intent.putExtra("messageType", 3);
			startActivity(intent);
			
		}
	}

	/*
	 * DataRestore 취소 이벤트 리스너
	 */
	public void onCloseBtnClick(View view) {

		// The cancel result uses code 90105 with the localized cancel text as both messages, and
		// requestTag marks it as coming from DataRestore.
		NXToyResult result = new NXToyResult(90105, localeManager.getString(R.string.npres_cancel), localeManager.getString(R.string.npres_cancel));
		result.requestTag = NXToyRequestType.DataRestore.getCode();

		// dataRestoreListener must already be set by whoever opened this screen, because it is
		// called before finish().
		npAccount.dataRestoreListener.onResult(result);
		finish();
	}

	/**
	 * Moves focus forward when the focused field reaches 4 characters: for example, typing the 4th
	 * character in A moves focus to B. It checks getCurrentFocus() because afterTextChanged
	 * receives only the Editable, and deleting never moves focus back.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void afterTextChanged(Editable edit) {
			int length = edit.toString().length();

			View cView = getCurrentFocus();
			if (cView.getId() == R.id.dataRestoreInputCodeA && length == EDIT_TEXT_LENGTH_FILTER) {
				etMGTokenB.requestFocus();
			} else if (cView.getId() == R.id.dataRestoreInputCodeB && length == EDIT_TEXT_LENGTH_FILTER) {
				etMGTokenC.requestFocus();
			} else if (cView.getId() == R.id.dataRestoreInputCodeC && length == EDIT_TEXT_LENGTH_FILTER) {
				etMGTokenD.requestFocus();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == NXToyRequestCodes.REQ_RESTORE_EMAIL_CHECK) {

			if (resultCode == RESULT_OK) {

				// A missing errorCode stays 0, which matches no constant, so nothing is shown.
				int errorCode = 0;
				if (data != null && data.hasExtra("errorCode")) {
					errorCode = data.getIntExtra("errorCode", 0);
				}
				
				if (errorCode == RESULT_RESTORE_SUCCESS) {
					Intent intent = new Intent(this, NXToyDataRestoreMessageActivity.class);
					intent.putExtra("title", titleName );
					
					
					intent.putExtra("messageType", 0);
					intent.putExtra("restoreType", RESTORE_TYPE_EMAIL);
					// The account number from the email check is passed on, with 0 if it is
					// absent.
					intent.putExtra("npsn", data.getLongExtra("npsn", 0));
					
					startActivityForResult(intent, NXToyRequestCodes.REQ_RESTORE_CHECK);
				} else if (errorCode == RESULT_RESTORE_FAIL_EMAIL_NOT_SIGNUP || 
						   errorCode == RESULT_RESTORE_FAIL_NOT_USING) {
					Intent intent = new Intent(this, NXToyDataRestoreMessageActivity.class);
					intent.putExtra("title", titleName );
					intent.putExtra("messageType", 5);
					startActivity(intent);
				}
				
			}
		} else if (requestCode == NXToyRequestCodes.REQ_RESTORE_CHECK) {

			// 결과에 따라 메시지 창 표시
			if (resultCode == RESULT_OK) {
				int errorCode = 0;
				if (data != null && data.hasExtra("errorCode")) {
					errorCode = data.getIntExtra("errorCode", 0);
				}

				// Error 6 from the check screen shows the returned errorText as message type 6,
				// the same type used for a failed validation; any other code, including a missing
				// one (0), goes on to the type 2 screen.
				if (errorCode == 6) {
					
					Intent intent = new Intent(this, NXToyDataRestoreMessageActivity.class);
					intent.putExtra("title", titleName );
					intent.putExtra("messageType", 6);
					intent.putExtra("message", data.getStringExtra("errorText"));
					startActivity(intent);

				} else {
					Intent intent = new Intent(this, NXToyDataRestoreMessageActivity.class);
					intent.putExtra("title", titleName );
					intent.putExtra("messageType", 2);
					startActivityForResult(intent, NXToyRequestCodes.REQ_RESTORE_COMPLETE);
				}

			}
		} else if (requestCode == NXToyRequestCodes.REQ_RESTORE_COMPLETE) {
			// Whatever result the completion screen returns, this activity closes, ending the flow
			// without calling the listener.
			finish();
		}
	}

}
