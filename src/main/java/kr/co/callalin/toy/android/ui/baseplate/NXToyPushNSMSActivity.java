/*
 * Shows a settings screen with two toggles: consent to push notifications and, for global accounts
 * in Korea only, consent to phone-number collection. onCreate shows a progress dialog, fills the
 * labels and wires both click handlers, then starts a chain of async steps: getPolicy("terms"), a
 * READ_PHONE_STATE permission request, a validatePolicy "get" call, and finally
 * dismissLoadingDialog, which reveals the rows. The push toggle calls setPushAgreement, and
 * adPushAgreementListener updates the icon and shows an alert. The phone toggle sends
 * validatePolicy "put" or "delete" using the map built by the "get" call, flips
 * isCollectionPhoneNumber and stores a 24-hour lock time in prefs.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.activity.NPActivity;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.util.NXUIUtil;
import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;
import kr.co.callalin.toy.android.ui.constants.NXToyPermissionRequestCodes;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyOffPushResult;
import kr.co.callalin.toy.api.result.NXToyOnPushResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;
import kr.co.callalin.toy.api.result.model.NXToyPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXToyPushNSMSActivity extends NPActivity {
    /**
     * Values passed to setPushAgreement. The push click handler sends AGREE when the stored pref
     * is 0 and DISAGREE for any other value.
     */
    public static final int CODE_AGREE_DISAGREE = 0x00;
    public static final int CODE_AGREE_AGREE = 0x01;
    /**
     * A "get" result with this code sets isCollectionPhoneNumber to true.
     */
    public static final int CODE_POLICY_NONE_TARGET_USER = 2501; //간편가입 대상자 아님
    /**
     * Used three ways: as the code searched for in the terms policy list, as the policy id passed
     * to validatePolicy, and as a "get" result code that sets isCollectionPhoneNumber to false.
     */
    public static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;

    /**
     * Stored under the "method" key of validatePolicyParams. "get" reads the current state, and
     * put or delete are sent when the phone toggle is tapped.
     */
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD_GET = "get";
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD_PUT = "put";
    public static final String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";

    public static final int RES_IMAGE_CHECK_ON = R.drawable.check_t;
    public static final int RES_IMAGE_CHECK_OFF = R.drawable.check_n;
    /**
     * Stamps in this format are compared as longs. The fields are fixed-width and run from year
     * down to second, so numeric order matches time order.
     */
    public static final String DATE_FORMAT_TYPE_A = "yyyyMMddHHmmss";
    public static final String DATE_FORMAT_TYPE_B = "yyyy-MM-dd";
    /**
     * Hours added to the server's createdAt before the date is shown to Korean-locale users.
     */
    public static final int UTC_KOREA = 9;
    /**
     * Length of the lock window, in hours, after a successful phone-collection change.
     */
    public static final int DATE_HOUR_OF_DAY = 24;

    private ImageView setPush, setPhone;
    private NPCommonPrefCtl commonPrefCtl;
    private String phoneNumber;
    private NPAccount npAccount;
    private LinearLayout pushLayout, phoneLayout;
    private NXToyLocaleManager localeManager;
    /**
     * Current phone-collection state. It starts false, is set by the "get" response, and is
     * flipped on each successful put or delete.
     */
    private boolean isCollectionPhoneNumber;
    /**
     * Created in getCollectionPhoneNumber. setCollectionPhoneNumber reuses it and overwrites only
     * the "method" entry.
     */
    private Map<String, Object> validatePolicyParams;
    /**
     * Shown in onCreate and dismissed only through dismissLoadingDialog, which every branch of the
     * policy chain eventually reaches.
     */
    private NXProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_sms_setting);
        progressDialog = new NXProgressDialog(NXToyPushNSMSActivity.this);
        progressDialog.show();

        initialize();
        // Starts the async chain. The screen stays behind the progress dialog until one of its
        // branches calls dismissLoadingDialog.
        setPhoneNumberCollectionStatus();
    }

    private void initialize() {
        // All three extras are optional. A null or empty value falls back to an empty title or to
        // a localized default label.
        String title = getIntent().getStringExtra("title");
        String pushLabel = getIntent().getStringExtra("pushLabel");
        String smsLabel = getIntent().getStringExtra("smsLabel");
        commonPrefCtl = NPCommonPrefCtl.getInstance();
        npAccount = NPAccount.getInstance(NXToyPushNSMSActivity.this);
        localeManager = NXToyLocaleManager.getInstance();
        pushLayout = (LinearLayout) findViewById(R.id.pushset_layout);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneset_layout);
        setPush = (ImageView) findViewById(R.id.push_set_on_off);
        setPhone = (ImageView) findViewById(R.id.phone_set_on_off);
        TextView pushLabelText = (TextView) findViewById(R.id.push_set_text);
        TextView smsLabelText = (TextView) findViewById(R.id.phone_set_text);
        TextView titleText = (TextView) findViewById(R.id.title);
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        // The back button is hidden, so onCloseBtnClick is the only close action this class
        // defines.
        backBtn.setVisibility(View.GONE);

        if (NXStringUtil.isNull(title)) {
            titleText.setText("");
        } else {
            titleText.setText(title);
        }

        if (NXStringUtil.isNull(pushLabel)) {
         pushLabelText.setText(localeManager.getString(R.string.npres_push_receive_on_off_setting));
        } else {
            pushLabelText.setText(pushLabel);
        }

        if (NXStringUtil.isNull(smsLabel)) {
            smsLabelText.setText(localeManager.getString(R.string.npres_phone_collect_on_off_setting));
        } else {
            smsLabelText.setText(smsLabel);
        }

        // The push icon comes from the locally stored pref, not the server. Only the value 1 sets
        // the ON image, and any other value leaves the layout's image unchanged.
        if (commonPrefCtl.getPushAgree() == 1) {
            setPush.setImageResource(R.drawable.check_t);
        }

        setPushOnClickListener();
        setPhoneOnClickListener();
    }

    /**
     * 한국 사용자 정보 수집 여부 정책 확인
     */
    private void setPhoneNumberCollectionStatus() {
        // Only global accounts whose locale country is Korea run the policy check. Everyone else
        // gets the push row only.
        if (npAccount.isGlobal() && localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
            npAccount.getPolicy("terms", new NPListener() {
                @Override
                public void onResult(NXToyResult nxToyResult) {
                    NXToyPolicyResult policyResult = (NXToyPolicyResult) nxToyResult;
                    List<NXToyPolicy> policyList = policyResult.result.policy;
                    boolean isPhoneNumberCollectionPolicy = false;

                    // A null or empty list leaves the flag false. Otherwise the loop stops at the
                    // first policy with code 2505.
                    if (policyList != null && policyList.size() != 0) {
                        for (NXToyPolicy policy : policyList) {
                            if(policy.code == CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER) {
                                isPhoneNumberCollectionPolicy = true;
                                break;
                            }
                        }
                    }

                    if(isPhoneNumberCollectionPolicy) {
                        String[] permissions = new String[] {
                                Manifest.permission.READ_PHONE_STATE
                        };
                        final int requestCode = NXToyPermissionRequestCodes.REQUEST_PHONE_NUMBER_PERMISSION;
                        NXRuntimePermissionManager permissionManager = NXRuntimePermissionManager.getInstance();
                        // Builds the explanation shown before the permission request by inserting
                        // the phone permission-group name into the "before" message.
                        String descriptionMsg = String.format(localeManager.getString(R.string.npres_runtime_permission_message_before), localeManager.getString(R.string.npres_runtime_permission_group_phone));
                        permissionManager.requestPermissions(NXToyPushNSMSActivity.this, permissions,  requestCode, descriptionMsg, new NXRuntimePermissionListener() {
                            @Override
                            public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                                // Only the first grant result is checked, because exactly one
                                // permission is requested.
                                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    phoneNumber = NXTelephonyUtil.getPhoneNumber(NXToyPushNSMSActivity.this);

                                    // A null or empty phone number ends the chain with the phone
                                    // row hidden.
                                    if(phoneNumber != null && !(phoneNumber.equals(""))) {
                                        getCollectionPhoneNumber();
                                    } else {
                                        dismissLoadingDialog(false);
                                    }
                                } else {
                                    // On denial an explanation alert is shown. The loading dialog
                                    // is dismissed only when its button is pressed.
                                    permissionManager.showPermissionAlert(NXToyPushNSMSActivity.this, localeManager.getString(R.string.npres_runtime_permission_message_after), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismissLoadingDialog(false);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        dismissLoadingDialog(false);
                    }
                }
            });
        } else {
            dismissLoadingDialog(false);
        }
    }

    private void setPushOnClickListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until adPushAgreementListener re-enables it, which happens on both
                // success and failure, so repeated taps cannot send overlapping requests.
                setPush.setEnabled(false);
                int setAgreePush = commonPrefCtl.getPushAgree();
                NXLog.debug("agree status(push) : " + setAgreePush);
                // The request is chosen from the stored pref, not from the icon. Pref 0 sends
                // AGREE, and anything else sends DISAGREE.
                if (setAgreePush == 0) {
                    npAccount.setPushAgreement(CODE_AGREE_AGREE, adPushAgreementListener);
                } else {
                    npAccount.setPushAgreement(CODE_AGREE_DISAGREE, adPushAgreementListener);
                }
            }
        };

        setPush.setOnClickListener(listener);
    }

    private void setPhoneOnClickListener() {
        View.OnClickListener phoneOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock check compares the saved time with now, both as yyyyMMddHHmmss longs.
                // While the saved time is still in the future, a tap only shows a "working"
                // message for the current state and sends nothing.
                String nowDate = NXDateUtil.getCurrentTimeFormat(DATE_FORMAT_TYPE_A);
                if(Long.valueOf(commonPrefCtl.getPhoneNumberSaveTime()) > Long.valueOf(nowDate)) {
                    if(isCollectionPhoneNumber) {
                        showAlertDialog(localeManager.getString(R.string.npres_phone_collect_on_working), null);
                    } else {
                        showAlertDialog(localeManager.getString(R.string.npres_phone_collect_off_working), null);
                    }
                } else {
                    // Outside the lock, the state toggles: if collection is currently on, a delete
                    // is sent; otherwise a put is sent.
                    if(isCollectionPhoneNumber) {
                        setCollectionPhoneNumber(CODE_VALIDATE_POLICY_DATA_METHOD_DELETE);
                    } else {
                        setCollectionPhoneNumber(CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
                    }
                }
            }
        };
        setPhone.setOnClickListener(phoneOnClickListener);
    }

    public void onCloseBtnClick(View v) {
        finish();
    }

    /**
     * Handles both OnPush and OffPush responses, telling them apart by requestTag.
     */
    private NPListener adPushAgreementListener = new NPListener() {
        @Override
        public void onResult(final NXToyResult result) {
            NXLog.debug("agree push result : " + result.toString());
            final int errorCode = result.errorCode;

            if (errorCode == 0) {
                String resultMessage = "";
                String saveDate = "";

                // The tag picks the message, the cast for createdAt and the icon state. If the tag
                // matches neither, the message and date stay empty, but the alert is still shown.
                if (result.requestTag == NXToyRequestType.OnPush.getCode()) {
                    resultMessage = localeManager.getString(R.string.npres_push_receive_on);
                    saveDate = ((NXToyOnPushResult)result).result.createdAt;
                    changeImageView(setPush.getId(), true);
                } else if (result.requestTag == NXToyRequestType.OffPush.getCode()) {
                    resultMessage = localeManager.getString(R.string.npres_push_receive_off);
                    saveDate = ((NXToyOffPushResult)result).result.createdAt;
                    changeImageView(setPush.getId(), false);
                }

                // pushSettingListener is notified only when the confirm button is pressed. The
                // dialog is cancelable, so dismissing it another way skips the notification.
                showAlertDialog(getAdPushAgreementResultText(errorCode, resultMessage, saveDate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (npAccount.pushSettingListener != null) {
                            npAccount.pushSettingListener.onResult(result);
                        }
                    }
                });

            } else {
                // On failure the server's errorText is shown as a toast, and the icon and pref are
                // left unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), result.errorText, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // Runs after both branches, so the push toggle is always re-enabled.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPush.setEnabled(true);
                }
            });
        }
    };

    private NPListener setCollectionPhoneNumberListener = new NPListener() {
        @Override
        public void onResult(NXToyResult nxToyResult) {
            NXLog.debug("validate policy result : " + nxToyResult.toString());

            if(nxToyResult.errorCode == 0) {
                // Lock time is the current stamp shifted by DATE_HOUR_OF_DAY (24) hours through
                // changeHour, then parsed as a long. For example, a current time ending in 103000
                // gives the same time of day on the next day.
                long lockTime = Long.valueOf(NXDateUtil.changeHour(NXDateUtil.getCurrentTimeFormat(DATE_FORMAT_TYPE_A), DATE_FORMAT_TYPE_A, DATE_HOUR_OF_DAY));
                String resultMessage;
                // The flip mirrors the request: delete was sent when the flag was true, and put
                // was sent when it was false.
                if(isCollectionPhoneNumber) {
                    isCollectionPhoneNumber = false;
                    resultMessage = localeManager.getString(R.string.npres_phone_collect_off_success);
                } else {
                    isCollectionPhoneNumber = true;
                    resultMessage = localeManager.getString(R.string.npres_phone_collect_on_success);
                }
                changeImageView(setPhone.getId(), isCollectionPhoneNumber);
                // Read back by the phone click handler to block further changes until this time
                // passes.
                commonPrefCtl.setPhoneNumberSaveTime(lockTime);
                showAlertDialog(resultMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (npAccount.pushSettingListener != null) {
                            npAccount.pushSettingListener.onResult(nxToyResult);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), nxToyResult.errorText, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPhone.setEnabled(true);
                }
            });
        }
    };

    /**
     * On success, Korean-locale users get "[title] date\nmessage", where the date is createdAt
     * plus 9 hours, reformatted from yyyyMMddHHmmss to yyyy-MM-dd. Other locales get
     * "[title]\nmessage" with no date. A nonzero errorCode gives the generic error string, though
     * the only caller passes 0.
     */
    private String getAdPushAgreementResultText(int errorCode, String pushStatusMsg, String date) {
        String alertMsg;
        if (errorCode == 0) {
            String title = commonPrefCtl.getServiceTitle();
            String currentDate;
            if (localeManager.getCountry() == NXLocale.COUNTRY.Korea) {
                currentDate = NXDateUtil.formattedDate(NXDateUtil.changeHour(date, DATE_FORMAT_TYPE_A, UTC_KOREA), DATE_FORMAT_TYPE_A, DATE_FORMAT_TYPE_B);
                alertMsg = String.format("[%s] %s\n%s", title, currentDate, pushStatusMsg);
            } else {
                alertMsg = String.format("[%s]\n%s", title, pushStatusMsg);
            }
        } else {
            alertMsg = localeManager.getString(R.string.npres_push_sms_error);
        }

        return alertMsg;
    }

    /**
     * 국내 사용자 정보 수집 여부 정책 조회
     */
    private void getCollectionPhoneNumber() {
        // A new map is built on each call, and the phone number is read again from telephony
        // rather than taken from the phoneNumber field.
        validatePolicyParams = new HashMap<>();
        validatePolicyParams.put("phone", NXTelephonyUtil.getPhoneNumber(this));
        validatePolicyParams.put("method", CODE_VALIDATE_POLICY_DATA_METHOD_GET);
        npAccount.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, validatePolicyParams, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                NXLog.debug("get collection phone number Policy result : " + nxToyResult.toString());
                NXToyValidatePolicyResult validatePolicyResult = (NXToyValidatePolicyResult) nxToyResult;

                if(validatePolicyResult.errorCode == 0) {
                    // Result codes other than the two handled leave the flag unchanged (false on
                    // first load), but the phone row is still shown.
                    switch (validatePolicyResult.result.code) {
                        case CODE_POLICY_NONE_TARGET_USER:
                            isCollectionPhoneNumber = true;
                            break;
                        case CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER:
                            isCollectionPhoneNumber = false;
                            break;
                    }
                    changeImageView(setPhone.getId(), isCollectionPhoneNumber);
                    // The icon is updated first, then true reveals the phone row together with the
                    // push row.
                    dismissLoadingDialog(true);
                } else {
                    // On error, the push row is shown and the phone row stays hidden.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), localeManager.getString((R.string.npres_push_sms_error)), Toast.LENGTH_SHORT).show();
                        }
                    });
                    dismissLoadingDialog(false);
                }
            }
        });
    }

    /**
     * 국내 사용자 정보 수집 여부 등록
     */
    private void setCollectionPhoneNumber(String method) {
        // Assumes getCollectionPhoneNumber has already created the map. The phone row only becomes
        // visible after that has happened.
        // The switch is disabled until setCollectionPhoneNumberListener re-enables it, so a second
        // tap cannot flip the flag twice.
        setPhone.setEnabled(false);
        // Only "method" is replaced; the "phone" entry from the get call is sent again.
        validatePolicyParams.put("method", method);
        npAccount.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, validatePolicyParams, setCollectionPhoneNumberListener);
    }

    /**
     * The dialog is built on the UI thread because callers run inside network callbacks. A null
     * listener makes the confirm button simply close the dialog.
     */
    private void showAlertDialog(final String resultMsg, final DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(NXToyPushNSMSActivity.this);
                builder.setView(NXUIUtil.makeTextView(NXToyPushNSMSActivity.this, resultMsg, Gravity.NO_GRAVITY))
                        .setCancelable(true)
                        .setPositiveButton(localeManager.getString(R.string.confirm), onClickListener);
                builder.create().show();
            }
        });
    }

    /**
     * 로드 완료 후 화면 표출 ( push, sms 설정 )
     */
    private void dismissLoadingDialog(boolean showPhoneLayout) {
        // showPhoneLayout only controls whether the phone row is shown, not the consent state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The push row is revealed in every case, including when the policy check failed.
                progressDialog.dismiss();
                pushLayout.setVisibility(View.VISIBLE);
                if(showPhoneLayout) {
                    phoneLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 현재 상태에 맞는 이미지 변경
     */
    private void changeImageView(final int viewId, final boolean agreeStatus) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Chooses the view by comparing ids. An id matching neither toggle changes
                // nothing.
                if(viewId == setPush.getId()) {
                    if (agreeStatus) {
                        setPush.setImageResource(RES_IMAGE_CHECK_ON);
                    } else {
                        setPush.setImageResource(RES_IMAGE_CHECK_OFF);
                    }
                } else if(viewId == setPhone.getId()) {
                    if (agreeStatus) {
                        setPhone.setImageResource(RES_IMAGE_CHECK_ON);
                    } else {
                        setPhone.setImageResource(RES_IMAGE_CHECK_OFF);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to npAccount instead of super, so the listener passed in
        // setPhoneNumberCollectionStatus is reached only through that call.
        npAccount.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
