/*
 * Shows which account type the user is logged in with. onCreate reads the "loginTypeCode" and
 * "title" extras, maps the code to a localized label and an icon, strips square brackets from the
 * label and sets both views. The back button is hidden, and onCloseBtnClick finishes the activity.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.npaccount.NXToyLocaleManager;

public class NXToyUserInfoActivity extends NPActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

		TextView loginText = (TextView)findViewById(R.id.login_text);
		TextView infoTitle = (TextView)findViewById(R.id.title);
		ImageView loginTypeImg = (ImageView)findViewById(R.id.login_type_icon);

		RelativeLayout backBtn = (RelativeLayout)findViewById(R.id.backBtn);
		backBtn.setVisibility(View.GONE);

		// Defaults to 0 when the extra is missing. Code 0, or any code not listed in the switch,
		// leaves labelText empty and typeIconId at 0.
		int loginTypeCode = getIntent().getIntExtra("loginTypeCode", 0);
		String title = getIntent().getStringExtra("title");
		// The title is set exactly as received and may be null.
		infoTitle.setText(title);
		String labelText = "";
		int typeIconId = 0;

		// Some codes share a branch (3 with 104, 1 with 8). Each format call fills the resource's
		// placeholder with an empty string, while 9999 uses its string as is.
		switch (loginTypeCode) {		
		case 4:
			labelText = String.format(localeManager.getString(R.string.nplogin_login_text_msg_email), "");
			typeIconId = R.drawable.btn_account_email;
			break;
		case 9999:
			typeIconId = R.drawable.btn_account_guest;
			labelText = localeManager.getString(R.string.nplogin_login_text_msg_guest);
			break;
		case 3:
		case 104:
			labelText = String.format(localeManager.getString(R.string.nplogin_login_text_msg_naver), "");
			typeIconId = R.drawable.btn_account_naver;
			break;		
		case 101:
			labelText = String.format(localeManager.getString(R.string.nplogin_login_text_msg_facebook), "");
			typeIconId = R.drawable.btn_account_facebook;
			break;
		case 106:
			labelText = String.format(localeManager.getString(R.string.nplogin_login_text_msg_lego), "");
			typeIconId = R.drawable.btn_account_legoid;
			break;
		case 1:
		case 8:
			labelText = String.format(localeManager.getString(R.string.nplogin_login_text_msg_nxcom), "");
			typeIconId = R.drawable.btn_account_nexon;
			break;
		case 9998:
			labelText = String.format(localeManager.getString(R.string.nplogin_login_text_msg_gamecenter), "");
			typeIconId = R.drawable.btn_account_playgame_white;
			break;
		case 102:
			labelText = String.format(localeManager.getString(R.string.nplogin_login_text_msg_twitter), "");
			typeIconId = R.drawable.btn_account_twitter;
			break;
        case 103:
            labelText = String.format(localeManager.getString(R.string.nplogin_login_text_msg_google), "");
            typeIconId = R.drawable.btn_account_google;
            break;
		}

		// Brackets are removed from whatever text the chosen resource produced, so "[x]" becomes
		// "x".
		labelText = labelText.replace("[", "").replace("]", "");

		loginTypeImg.setImageResource(typeIconId);
		loginText.setText(labelText);
	}

	/**
	 * 닫기 버튼 클릭
	 */
	public void onCloseBtnClick(View v) {
		finish();
	}
}
