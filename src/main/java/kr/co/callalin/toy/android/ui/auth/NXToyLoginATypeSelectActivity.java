/*
 * Shows a screen of login-type icons built from the login types passed in the launching intent,
 * and starts an account login when one is tapped. onCreate loads the allowed types into two
 * index-aligned lists, then lays them out as a centered grid in portrait or as a single row in
 * landscape, rebuilding the layout on orientation change. Each icon's tag carries its login type,
 * which onClick hands to NPAccount.login together with npListener. Results, whether delivered to a
 * listener or through onActivityResult, are routed by error code into account recovery,
 * already-logged-in resolution, a channeling guide dialog or an error toast. The activity finishes
 * with RESULT_OK after a successful result in onActivityResult or after recovery, and with
 * RESULT_CANCELED from the close or back buttons.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.ArrayList;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.auth.util.NXToyLoginUIUtil;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NXToyLoginATypeSelectActivity extends NPActivity implements View.OnClickListener {

    /**
     * Shown while certain login types run and dismissed when their result arrives; the back button
     * is ignored while it is visible.
     */
    private NXProgressDialog progressDialog;
    private NPAccount npAccount;
    private View backBtn;
    private TextView tvTitle;
    private TextView tvMessageArea;
    private LinearLayout llAccounTypeIcon;

    private View vTopContainer;
    private View vMidContainer;

    /**
     * Icon drawable ids and their login types, kept index-aligned: entry i of one list belongs to
     * entry i of the other, and both are cleared and refilled together.
     */
    private ArrayList<Integer> accountTypeImgList = new ArrayList<Integer>();
    private ArrayList<Integer> accountTypeTagList = new ArrayList<Integer>();

    /**
     * Icons per portrait row; drawAccountIconPort resets it to 2 or 3 before each layout, and
     * getImageCountPerLine reads it.
     */
    private int defaultImageCountPerLine = 3;

    private NXToyLocaleManager localeManager;

    private static final String TAG_NEXON = "nexon";
    private static final String TAG_GAMECENTER = "gamecenter";
    private static final String TAG_GUEST = "guest";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_FACEBOOK = "facebook";
    private static final String TAG_GOOGLE_PLUS = "google +";
    private static final String TAG_NAVER = "naver";
    private static final String TAG_NAVER_CH = "naver_ch";
    private static final String TAG_DAUM_CH = "daum_ch";
    private static final String TAG_NXNET = "nxNet";
    private static final String TAG_TWITTER = "twitter";


    /**
     * Handles login results and results of already-logged-in resolution; for code 1202 it passes
     * itself back, so the resolution result returns here. A zero code only closes the progress
     * dialog. The work is posted to the UI thread because it touches the dialog and shows toasts.
     */
    private NPListener npListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (result.errorCode == 1301) {
                        recoverUser();
                    } else if (result.errorCode == 1202) {
                        npAccount = NPAccount.getInstance(NXToyLoginATypeSelectActivity.this);
                        npAccount.resolveAlreadyLoginedUser(NXToyLoginATypeSelectActivity.this, npListener);
                    } else if (result.errorCode == 2091) {
                        // 채널링 안내 (2091)
                        showChannelingGuideAlert(result);
                    } else if (result.errorCode != 0) {
                        // Toast text is the error text followed by the code in parentheses, in the
                        // form errorText(errorCode).
                        String toastMsg = String.format("%s(%d)", result.errorText, result.errorCode);
                        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };


    /**
     * Starts account recovery after code 1301; the outcome is handled by npRecoverUserListener.
     */
    private void recoverUser() {
        // user 계정 이관
        npAccount = NPAccount.getInstance(this);
        npAccount.recoverUser(this, npRecoverUserListener);
    }

    /**
     * On success the caller gets RESULT_OK and the screen closes; on any failure the screen stays
     * open and shows a toast.
     */
    private NPListener npRecoverUserListener = new NPListener() {

        @Override
        public void onResult(final NXToyResult result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.errorCode == 0) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String toastMsg = String.format("%s(%d)", result.errorText, result.errorCode);
                        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, which looks up views by id.
        setContentView(R.layout.login_select_type_a);
        initialize();
        // The icon lists are filled before drawing, since both draw methods read them.
        setAccountTypeDisplayInfo();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            drawAccountIconPort();
        } else {
            drawAccountIconLand();
        }

        vTopContainer.setVisibility(View.VISIBLE);
        vMidContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        vTopContainer.setVisibility(View.VISIBLE);
        vMidContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The containers are hidden while the activity is paused and shown again in onResume.
        vTopContainer.setVisibility(View.GONE);
        vMidContainer.setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Old rows are removed first; otherwise the new layout would be appended below the
            // previous one. Orientations other than portrait and landscape leave the current
            // layout in place.
            llAccounTypeIcon.removeAllViews();
            drawAccountIconPort();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            llAccounTypeIcon.removeAllViews();
            drawAccountIconLand();
        }
    }

    protected void initialize() {
        npAccount = NPAccount.getInstance(this);
        progressDialog = new NXProgressDialog(this);
        localeManager = NXToyLocaleManager.getInstance();

        tvTitle = (TextView) findViewById(R.id.title);
        backBtn = findViewById(R.id.backBtn);
        llAccounTypeIcon = (LinearLayout) findViewById(R.id.accounTypeIconLayout);
        vTopContainer = findViewById(R.id.topContainer);
        vMidContainer = findViewById(R.id.midContainer);
        tvMessageArea = (TextView) findViewById(R.id.tvMessageArea);

        tvTitle.setText(localeManager.getString(R.string.np_email_login_title));
        // INVISIBLE hides the back button but keeps its space in the layout.
        backBtn.setVisibility(View.INVISIBLE);
        tvMessageArea.setText(localeManager.getString(R.string.np_login_select_account_type_msg));
    }

    private void showChannelingGuideAlert(NXToyResult result) {
        try {
            // errorDetail must be JSON holding both keys; a parse failure or a missing key throws
            // JSONException, and the user then sees a plain toast of errorText instead.
            JSONObject jsonObject = new JSONObject(result.errorDetail);
            final String channelingErrorMessage = jsonObject.getString("channelingErrorMessage");
            final String channelingUrl = jsonObject.getString("channelingUrl");
            if (NXStringUtil.isNotNull(channelingErrorMessage) && NXStringUtil.isNotNull(channelingUrl)) {
                new AlertDialog.Builder(this)
                        .setTitle(localeManager.getString(R.string.alert))
                        .setMessage(channelingErrorMessage)
                        .setPositiveButton(localeManager.getString(R.string.npres_channeling_agree_btn),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The positive button opens channelingUrl through an
                                        // ACTION_VIEW intent; the negative button only closes the
                                        // dialog.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(channelingUrl));
                                        startActivity(intent);
                                    }
                                })
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            } else {
                Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
        }

    }

    private void setAccountTypeDisplayInfo() {
        accountTypeImgList.clear();
        accountTypeTagList.clear();

        // The launching intent must supply this list, because it is iterated without a null check.
        // Types whose icon lookup returns -1 are skipped, so they get no icon and cannot be
        // chosen.
        ArrayList<Integer> useMembershipList = getIntent().getIntegerArrayListExtra("useMembershipList");
        for (Integer loginType : useMembershipList) {
            int resourceId = NXToyLoginUIUtil.loginIconType(loginType);
            if (resourceId != -1) {
                accountTypeImgList.add(resourceId);
                accountTypeTagList.add(loginType);
            }
        }

    }

    public void onBackBtnClick(View v) {

        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCloseBtnClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the progress dialog is up; otherwise it behaves normally.
        if (progressDialog.isShowing() == true) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The tag is the login type stored when the icon was drawn.
        Integer loginType = (Integer) v.getTag();
        // Only the listed types show the progress dialog before login; every other type calls
        // login without it.
        switch (loginType) {
            case 3:
            case 8:
            case 101:
            case 102:
            case 103:
            case 104:
            case 106:
            case 9998:
            case 9999:
                progressDialog.show();
                break;
        }

        npAccount.login(this, loginType, npListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result closes the dialog at once, before NPAccount processes the data.
        if (resultCode == RESULT_CANCELED) {
            progressDialog.dismiss();
        }

        npAccount = NPAccount.getInstance(this);
        // NPAccount interprets the returned data and reports through this listener: code 0
        // finishes with RESULT_OK, 1301 starts recovery, and 1202 passes this same listener, so
        // the resolution result comes back here.
        npAccount.onActivityResult(this, requestCode, resultCode, data, new NPListener() {
            @Override
            public void onResult(final NXToyResult result) {
                progressDialog.dismiss();
                if (result.errorCode == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else if (result.errorCode == 1301) {
                    recoverUser();
                } else if (result.errorCode == 1202) {

                    npAccount = NPAccount.getInstance(NXToyLoginATypeSelectActivity.this);
                    npAccount.resolveAlreadyLoginedUser(NXToyLoginATypeSelectActivity.this, this);

                } else {
                    if (result.errorCode != 0) {
                        // Only the error toast is posted to the UI thread; the other branches run
                        // on whatever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String toastMsg = String.format("%s(%d)", result.errorText, result.errorCode);
                                Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    public void drawAccountIconPort() {
        // 아이콘이 4개면 한 줄에 2개, 그 외에는 3개
        if (accountTypeImgList.size() == 4) {
            defaultImageCountPerLine = 2;
        } else {
            defaultImageCountPerLine = 3;
        }

        int iconCountStart = 0;
        // The row count is the size divided by the row width, rounded up: 5 icons at 3 per row
        // give (4/3)+1 = 2 rows, and 4 icons at 2 per row give (3/2)+1 = 2. With no icons, -1/3
        // truncates to 0, so one empty row is added.
        int iconLineNum = ((accountTypeImgList.size() - 1) / defaultImageCountPerLine) + 1;
        for (int lineCount = 0; lineCount < iconLineNum; lineCount++) {
            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
            ll.setLayoutParams(llParams);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);

            if (lineCount > 0) {
                // Every row after the first gets a 15dp gap above it.
                llParams.topMargin = NXGraphicUtil.dipToPix(this, 15.0);
            }

            int imageCountPerLine = getImageCountPerLine(lineCount);

            for (int iconCount = 0; iconCount < imageCountPerLine; iconCount++) {
                ImageView iv = new ImageView(this);
                // iconCountStart indexes this row's first icon in both parallel lists.
                iv.setBackgroundResource(accountTypeImgList.get(iconCountStart + iconCount));
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

                // Every icon except the last in its row gets a 15dp right margin, so the centered
                // row has no trailing gap.
                if (iconCount != imageCountPerLine - 1) {
                    ivParams.rightMargin = NXGraphicUtil.dipToPix(this, 15.0);
                }

                iv.setLayoutParams(ivParams);

                ll.addView(iv);
                iv.setTag(accountTypeTagList.get(iconCountStart + iconCount));
                iv.setOnClickListener(this);
            }
            llAccounTypeIcon.addView(ll);
            // Advances by the full row width; only the last row can hold fewer icons.
            iconCountStart += defaultImageCountPerLine;
        }
    }

    public void drawAccountIconLand() {
        // Six icons on a screen whose reported width is at most 800 fall back to the portrait
        // grid, which gives two rows of three. Otherwise all icons go in a single row.
        if (accountTypeImgList.size() == 6 && NXDeviceUtil.getScreenWidth(getWindowManager()) <= 800) {
            drawAccountIconPort();
        } else {
            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
            ll.setLayoutParams(llParams);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);

            for (int iconCount = 0; iconCount < accountTypeImgList.size(); iconCount++) {
                ImageView iv = new ImageView(this);
                iv.setImageResource(accountTypeImgList.get(iconCount));
                LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
                if (iconCount != accountTypeImgList.size() - 1) {
                    ivParams.rightMargin = NXGraphicUtil.dipToPix(this, 15.0);
                }
                iv.setLayoutParams(ivParams);
                ll.addView(iv);
                iv.setTag(accountTypeTagList.get(iconCount));
                iv.setOnClickListener(this);
            }
            llAccounTypeIcon.addView(ll);
        }
    }

    /**
     * Returns how many icons row lineCount holds: the full row width, or the remainder for the
     * last row. With 7 icons at 3 per row, row 0 gives 3, row 1 gives 7-3=4 capped to 3, and row 2
     * gives 7-6=1.
     */
    public int getImageCountPerLine(int lineCount) {
        int loopCount = 0;
        if (lineCount == 0) {
            if (accountTypeImgList.size() <= defaultImageCountPerLine) {
                loopCount = accountTypeImgList.size();
            } else {
                loopCount = defaultImageCountPerLine;
            }
        } else {
            loopCount = accountTypeImgList.size() - (defaultImageCountPerLine * lineCount);
            if (loopCount > defaultImageCountPerLine) {
                loopCount = defaultImageCountPerLine;
            }
        }
        return loopCount;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded to NPAccount along with this activity.
        npAccount.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
