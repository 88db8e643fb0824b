/*
 * Bridges Unity script calls to the NPAccount SDK object. Unity passes a method name, a JSON array
 * of arguments and a call id to ExecuteMethod, which either handles the name in its own branch or
 * finds a public NPAccount method of that name by reflection, converts the arguments and invokes
 * it on the UI thread. Results go back through UnityPlayer.UnitySendMessage to the game object
 * named NPAccount as result JSON, a dollar sign, then the call id, so Unity can match replies to
 * calls. Some listeners and banner activities are kept in fields because onActivityResult and the
 * dismiss methods need them later.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.toy.android.ui.constants.NXToyRequestCodes;
import kr.co.callalin.toy.api.request.NXToyRequestType;
import kr.co.callalin.toy.api.result.NXToyCloseResult;
import kr.co.callalin.toy.api.result.NXToyLoginTypeResult;
import kr.co.callalin.toy.api.result.NXToyNexonSNResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyRuntimePermissionResult;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NPAccountForUnity {
    /**
     * SDK object that every call is forwarded to; whichever private constructor runs first sets
     * it.
     */
    private NPAccount account;
    /**
     * Name of the Unity game object that receives every UnitySendMessage here; each message names
     * a method on it, such as OnResult or OnClose.
     */
    private static String NXP_UNITY_GAME_OBJECT = "NPAccount";

    /**
     * Latest listener built by makeLoginListener. onActivityResult passes it for any request code
     * without its own branch, so only the newest login-type call id receives those activity
     * results.
     */
    private NPListener loginListener;
    /**
     * Listener from the latest reflective showSettlementFund call; onActivityResult passes it on
     * for REQ_SETTLEMENT_FUND results.
     */
    private NPListener settlementFundListener;
    /**
     * Listener from the latest reflective enterToy call; onActivityResult passes it on for
     * REQ_ADDITIONAL_AGREETERM_CODE results.
     */
    private NPListener enterToyListener;
    /**
     * Set only by the getNexonSN branch and read only in onActivityResult, so it stays null until
     * the first getNexonSN call.
     */
    private NPListener nexonSNListener;
    /**
     * Activity handed over by the latest NPBannerListener click; dismissBanner finishes it, and
     * nothing in this class clears it afterwards.
     */
    private Activity bannerActivity;

    /**
     * Activity from the latest ending-banner click, finished by dismissEndingBanner.
     */
    private Activity endingBannerActivity;

    /**
     * Shared bridge object; each private constructor assigns it before looking up NPAccount, so
     * the getInstance methods return it after the first creation.
     */
    public static NPAccountForUnity instance = null;

    /**
     * Creates the bridge with a service ID on the first call. Later calls return the existing
     * bridge and ignore both arguments, even a different serviceID.
     */
    public static final NPAccountForUnity getInstance(Activity activity, String serviceID) {
        if (instance == null) {
            synchronized (NPAccountForUnity.class) {
                if (instance == null) {
                    // The constructor stores itself in instance, so returning the new object here
                    // gives the same bridge later calls will get.
                    return new NPAccountForUnity(activity, serviceID);
                }
            }
        }
        return instance;
    }

    /**
     * Same as the serviceID variant but lets NPAccount.getInstance(activity) choose its own setup;
     * whichever variant runs first decides which account the bridge wraps.
     */
    public static final NPAccountForUnity getInstance(Activity activity) {
        if (instance == null) {
            synchronized (NPAccountForUnity.class) {
                if (instance == null) {
                    return new NPAccountForUnity(activity);
                }
            }
        }
        return instance;
    }

    private NPAccountForUnity(Activity activity, String serviceID) {
        instance = this;
        account = NPAccount.getInstance(activity, serviceID);
    }

    private NPAccountForUnity(Activity activity) {
        instance = this;
        account = NPAccount.getInstance(activity);
    }

    /**
     * Builds the callback for login, loginForKakao and nxLogin and keeps it in loginListener, so
     * results that come later through onActivityResult reach the same call id. Example: with
     * callId "12", Unity's OnResult receives the result JSON followed by "$12".
     */
    public NPListener makeLoginListener(final String callId) {
        loginListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callId);
            }
        };
        return loginListener;
    }

    /**
     * Like makeLoginListener, but stored for enterToy, whose additional agree-term activity result
     * comes back through enterToyListener.
     */
    public NPListener makeEnterToyListener(final String callId) {
        enterToyListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callId);
            }
        };
        return enterToyListener;
    }

    /**
     * Like makeLoginListener, but stored for showSettlementFund, whose activity result comes back
     * through settlementFundListener.
     */
    public NPListener makeSettlementFundListener(final String callId) {
        settlementFundListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callId);
            }
        };
        return settlementFundListener;
    }

    /**
     * Single entry point from Unity. methodName picks the action, jsonArgs is a JSON array of
     * positional arguments or an empty string for none, and callId is echoed after a dollar sign
     * in each reply. Activity and listener parameters are not taken from jsonArgs; they are
     * supplied here.
     */
    public void ExecuteMethod(final Activity activity, final String methodName, final String jsonArgs, final String callId) {
        // Only public methods, inherited ones included, are candidates for the reflective fallback
        // at the end.
        final Method[] methods = NPAccount.class.getMethods();
        List<Object> args = null;
        try {
            if (jsonArgs.equals("")) {
                args = new ArrayList<Object>();
            } else {
                // Gson turns every JSON number in an untyped List into a Double, which is why the
                // branches below test for Double before casting. If parsing throws, the exception
                // is only logged and args stays null.
                args = new Gson().fromJson(jsonArgs, List.class);
            }
        } catch (Exception ex) {
            NXLog.debug(ex.toString());
        }

        // 구현부가 다르거나, 콜백이존재하는경우..
        if (methodName.equalsIgnoreCase("getNexonSN")) {
            // The listener is only stored here; it is fired from onActivityResult when request
            // code REQ_GETNEXONSN_CODE returns, so a second getNexonSN call replaces the pending callback.
            nexonSNListener = new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callId);
                }
            };
            // This only starts the flow; this branch sends nothing to Unity.
            account.getNexonSN(activity);
        } else if (methodName.equalsIgnoreCase("getLoginType")) {
            // Answered at once: the login type is read from NPAccount and sent to OnResult, tagged
            // with the GetLoginType request code so Unity can tell this reply apart.
            NXToyLoginTypeResult getLoginTypeResult = new NXToyLoginTypeResult();
            getLoginTypeResult.requestTag = NXToyRequestType.GetLoginType.getCode();
            getLoginTypeResult.result.loginType = account.getLoginType();

            UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(getLoginTypeResult) + "$" + callId);
        } else if (methodName.equalsIgnoreCase("initAccount")) {
            // initAccount maps to clear(), and no reply is sent to Unity.
            account.clear();
        } else if (methodName.equalsIgnoreCase("registerPush")) {
            // Register and unregister each get a fresh listener bound to this callId, and nothing
            // is kept in a field.
            account.registerPush(new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callId);
                }
            });
        } else if (methodName.equalsIgnoreCase("unregisterPush")) {
            account.unregisterPush(new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callId);
                }
            });
        } else if (methodName.equalsIgnoreCase("showCustomerService")) {
            // Empty jsonArgs passes null params. Otherwise jsonArgs is read as a JSON object, not
            // the array other branches expect, and a parse failure also passes null.
            if ("".equals(jsonArgs)) {
                account.showCustomerService(activity, null);
            } else {
                Map params = null;
                try {
                    params = new Gson().fromJson(jsonArgs, Map.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                account.showCustomerService(activity, params);
            }
        } else if (methodName.equalsIgnoreCase("setCountry")) {
            // The first argument is a numeric country code that may come as a Gson Double, a
            // string or an Integer; each form is reduced to an int before NXLocale converts it.
            // Example: [3.0] and ["3"] both become 3.
            final Object argValue = args.get(0);
            if (argValue.getClass().getName().contains("double") ||
                    argValue.getClass().getName().contains("Double")) {
                account.setCountry(NXLocale.getCountryFromCodeNumber((int) ((Double) argValue).doubleValue()));
            } else if (argValue.getClass().getName().contains("String")) {
                account.setCountry(NXLocale.getCountryFromCodeNumber(Integer.parseInt((String) argValue)));
            } else {
                account.setCountry(NXLocale.getCountryFromCodeNumber((int) argValue));
            }
        } else if (methodName.equalsIgnoreCase("setLocale")) {
            // Same conversion as setCountry, but the code is mapped to a locale.
            final Object argValue = args.get(0);
            if (argValue.getClass().getName().contains("double") ||
                    argValue.getClass().getName().contains("Double")) {
                account.setLocale(NXLocale.getLocaleFromCodeNumber((int) ((Double) argValue).doubleValue()));
            } else if (argValue.getClass().getName().contains("String")) {
                account.setLocale(NXLocale.getLocaleFromCodeNumber(Integer.parseInt((String) argValue)));
            } else {
                account.setLocale(NXLocale.getLocaleFromCodeNumber((int) argValue));
            }
        } else if (methodName.equalsIgnoreCase("dispatchLocalPush")) {
            // Here jsonArgs is a single JSON object mapped onto NPNotificationData. With empty
            // jsonArgs nothing is dispatched and Unity gets no reply.
            if (!jsonArgs.equals("")) {
                NPNotificationData notiData = new Gson().fromJson(jsonArgs, NPNotificationData.class);
                account.dispatchLocalPush(activity, notiData);
            }
        } else if (methodName.equalsIgnoreCase("showNotice")) {
            // Any non-empty jsonArgs, whatever it holds, only picks the variant that reports
            // closing to OnClose; with empty jsonArgs no close event is sent.
            if (jsonArgs.equals("")) {
                account.showNotice(activity);
            } else {
                account.showNotice(activity, new NPCloseListener() {
                    @Override
                    public void onClose(NXToyCloseResult result) {
                        UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnClose", new Gson().toJson(result) + "$" + callId);
                    }
                });
            }
        } else if (methodName.equalsIgnoreCase("showPlate")) {
            Map params = null;
            int group;
            // Argument 0 is the group number and argument 1 a JSON string of parameters; a missing
            // second argument or bad JSON leaves params null.
            final Object argValue = args.get(0);
            // Worked example: args [2.0, "{\"k\":\"v\"}"] give group 2 and a map with one entry.
            if (argValue.getClass().getName().contains("double") ||
                    argValue.getClass().getName().contains("Double")) {
                group = (int) ((Double) argValue).doubleValue();
            } else if (argValue.getClass().getName().contains("String")) {
                group = Integer.parseInt((String) argValue);
            } else {
                group = (int) argValue;
            }

            try{
                params = new Gson().fromJson((String)args.get(1), Map.class);
            }catch(Exception ex){
                ex.printStackTrace();
            }

            // Plate actions are reported to OnActionPerformedResult rather than OnResult.
            account.showPlate(activity, group, params, new NPPlateListener() {
                @Override
                public void onActionPerformedResult(NXToyResult result) {
                    UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnActionPerformedResult", new Gson().toJson(result) + "$" + callId);
                }
            });
        } else if (methodName.equalsIgnoreCase("showHelpCenter")) {
            // A non-empty array passes its first element as a string. Otherwise jsonArgs is parsed
            // as a map, and null is passed if that parsing fails.
            if ( args.size() > 0 ) {
                account.showHelpCenter(activity, (String)args.get(0));
            } else {
                Map params = null;
                try{
                    params = new Gson().fromJson(jsonArgs, Map.class);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                account.showHelpCenter(activity, params);
            }
        } else if (methodName.equalsIgnoreCase("fbLogPurchase")) {
            // The arguments come as strings and the amount is parsed with Double.valueOf, so
            // ["9.99","x"] passes 9.99, "x" and a null third argument. A non-numeric amount throws
            // NumberFormatException out of this method.
            String arg1 = (String) args.get(0);
            String arg2 = (String) args.get(1);
            String arg3 = null;
            if ( args.size() > 2 ) {
                arg3 = (String) args.get(2);
            }

            NXLog.debug( arg1 + " " + arg2 + " " + arg3 );

            account.fbLogPurchase(Double.valueOf(arg1), arg2, arg3);
        } else if (methodName.equalsIgnoreCase("fbLogEvent")) {
            // The overload is chosen by argument count. One string logs the bare event. Two try
            // the second as a number, so ["e","5"] calls the double overload and ["e","abc"] falls
            // back to the string overload. Three always parse the second as a number. More than
            // three match no branch, and nothing is logged.
            String arg1 = (String) args.get(0);
            String arg2 = null;
            String arg3 = null;
            if ( args.size() > 1 ) {
                arg2 = (String) args.get(1);
            }
            if ( args.size() == 3 ) {
                arg3 = (String) args.get(2);
            }

            if ( args.size() == 1 ) {
                NXLog.debug( arg1 );
                account.fbLogEvent(arg1);
            } else if ( args.size() == 2 ) {
                try {
                    NXLog.debug( arg1 + " " + arg2 );

                    account.fbLogEvent(arg1, Double.valueOf(arg2).doubleValue());
                } catch ( NumberFormatException e ) {
                    NXLog.debug( arg1 + " " + arg2 );

                    account.fbLogEvent(arg1,
                                arg2);
                }
            } else if ( args.size() == 3 ) {
                NXLog.debug( arg1 + " " + arg2 + " " + arg3 );

                account.fbLogEvent(arg1,
                            Double.valueOf(arg2).doubleValue(),
                            arg3);
            }
        } else if (methodName.equalsIgnoreCase("fbActivateApp")) {
            account.fbActivateApp();
        } else if (methodName.equalsIgnoreCase("fbDeactivateApp")) {
            account.fbDeactivateApp();
        } else if ( methodName.equalsIgnoreCase("fbFetchDeferredAppLink") ) {
            // The deferred app link result goes to OnResult with this call id.
            account.fbFetchDeferredAppLink ( activity, new NPListener ( ) {
                        @Override
                        public void onResult( NXToyResult result ) {
                            UnityPlayer.UnitySendMessage( NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callId );
                        }
            });
        } else if ( methodName.equalsIgnoreCase( "requestPermissions" ) ) {
            // Expects [permission array, request code, rationale]. Gson yields a List for the
            // nested JSON array, which is copied into a String array for the SDK.
            List<String> permissions = (List<String>) args.get(0);
            final Object requestcodeObject = args.get(1);
            String rationaleMsg = (String)args.get(2);

            int requestCode;
            if ( requestcodeObject.getClass().getName().contains("double") ||
                    requestcodeObject.getClass().getName().contains("Double")) {
                requestCode = (int) ((Double) requestcodeObject).doubleValue();
            } else if ( requestcodeObject.getClass().getName().contains("String")) {
                requestCode = Integer.parseInt((String) requestcodeObject);
            } else {
                requestCode = (int) requestcodeObject;
            }


            // The per-request listener repackages the raw request code, permissions and grant
            // results into NXToyRuntimePermissionResult and sends it to
            // OnRequestPermissionsResult.
            account.requestPermissions( activity, permissions.toArray(new String[permissions.size()]),
                    requestCode, rationaleMsg, new NPRuntimePermissionListener() {
                @Override
                public void onResult(int requestCode, String[] permissions,  int[] grantResults) {
                    NXToyRuntimePermissionResult permissionResult = new NXToyRuntimePermissionResult();
                    permissionResult.requestCode = requestCode;
                    permissionResult.permissions = permissions;
                    permissionResult.grantResults = grantResults;

                    UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnRequestPermissionsResult", new Gson().toJson(permissionResult) + "$" + callId);
                }
            });

        } else if ( methodName.equalsIgnoreCase("billingPayment") ) {
            // The second argument is a JSON object string of metadata. If it does not parse, meta
            // stays null and the payment call still goes ahead with it.
            final String productId = (String)args.get(0);
            final String metaString = (String)args.get(1);
            JSONObject tmpMeta = null;
            try {
                tmpMeta = new JSONObject(metaString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Copied into a final local so the Runnable below can capture it.
            final JSONObject meta = tmpMeta;
            // Runs on UnityPlayer.currentActivity's UI thread and passes that activity, not the
            // activity argument, to billingPayment.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    account.billingPayment(productId, meta, UnityPlayer.currentActivity, new NPListener() {
                        @Override
                        public void onResult(NXToyResult billingResult) {
                            UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(billingResult) + "$" + callId);
                        }
                    });
                }
            });

        } else {
            // 메소드를 찾아서..
            for (final Method method : methods) {
                // Overloads share a name, so the first method in getMethods order whose parameter
                // count fits is used. That order is not sorted by the platform.
                if (method.getName().equals(methodName)) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    final ArrayList<Object> arrObjs = new ArrayList<Object>();
                    // 매개변수 갯수확인..
                    int injectedCount = 0;
                    // Counts parameters filled here rather than from jsonArgs. Matching uses a
                    // substring of the type name. Example: login(Activity, NPListener) with args
                    // [] gives 0 + 2 = 2, which equals the parameter count, so it matches.
                    for (int i = 0; i < parameterTypes.length; i++) {
                        final Class<?> parameterType = parameterTypes[i];
                        if (parameterType.getName().contains("Activity") ||
                                parameterType.getName().contains("NPListener") ||
                                parameterType.getName().contains("NPBannerListener") ||
                                parameterType.getName().contains("NPCloseListener") ||
                                parameterType.getName().contains("NPGCMListener")) {
                            injectedCount++;
                        }
                    }

                    // The count must match exactly. A method with a different count is skipped and
                    // the search goes on; if none fits, nothing is invoked and Unity gets no
                    // reply.
                    if (args.size() + injectedCount == parameterTypes.length) {
                        NXLog.debug("ORG ARGS " + jsonArgs);
                        NXLog.debug("ARGS " + args.toString());

                        // 변환
                        int i = 0;
                        // i walks the Java parameters and listIndex walks the JSON arguments.
                        // listIndex moves only for parameters taken from jsonArgs, so supplied
                        // parameters can sit anywhere in the signature.
                        int listIndex = 0;
                        while (i < parameterTypes.length) {
                            final Class<?> parameterType = parameterTypes[i];

                            if (parameterType.getName().contains("Activity")) {
                                arrObjs.add(activity);
                            } else if (parameterType.getName().contains("NPListener")) {
                                // These three names reuse makeLoginListener so onActivityResult
                                // can deliver later login results to this call id; enterToy and
                                // showSettlementFund likewise refresh their stored listeners.
                                if (methodName.equalsIgnoreCase("login") ||
                                        methodName.equalsIgnoreCase("loginForKakao") ||
                                        methodName.equalsIgnoreCase("nxLogin")) {
                                    arrObjs.add(makeLoginListener(callId));
                                } else if (methodName.equalsIgnoreCase("enterToy")) {
                                    arrObjs.add(makeEnterToyListener(callId));
                                } else if (methodName.equalsIgnoreCase("showSettlementFund")) {
                                    arrObjs.add(makeSettlementFundListener(callId));
                                } else {
                                    arrObjs.add(new NPListener() {
                                        @Override
                                        public void onResult(NXToyResult result) {
                                            UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result) + "$" + callId);
                                        }
                                    });
                                }
                            } else if (parameterType.getName().contains("NPBannerListener")) {
                                // Keeps the banner's own activity on click so Unity can later
                                // close it through dismissBanner.
                                arrObjs.add(new NPBannerListener() {
                                    // 배너 클릭 callback
                                    @Override
                                    public void onBannerClick(Activity mBannerActivity, String landInfo) {
                                        bannerActivity = mBannerActivity;
                                        UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerClick", landInfo + "$" + callId);
                                        NXLog.debug("onbannerclick " + landInfo);
                                    }

                                    // 배너 사라졌을때.
                                    @Override
                                    public void onDismissBanner() {
                                        // Dismissal has no payload, so the message is only the
                                        // dollar sign and the call id.
                                        UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerDismiss", "$" + callId);
                                    }

                                    // 배너 가져오기 실패시.
                                    @Override
                                    public void onFailed(NXToyResult result) {
                                        UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerFailed", new Gson().toJson(result) + "$" + callId);
                                        NXLog.debug(result.toString());
                                    }
                                });
                            } else if (parameterType.getName().contains("NPCloseListener")) {
                                arrObjs.add(new NPCloseListener() {
                                    @Override
                                    public void onClose(NXToyCloseResult result) {
                                        UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnClose", new Gson().toJson(result) + "$" + callId);
                                    }
                                });
                            } else if (parameterType.getName().contains("NPGCMListener")) {
                                arrObjs.add(new NPGCMListener() {
                                    @Override
                                    public void onResult(int resultCode) {
                                        // Only the result code is sent, with no dollar sign or
                                        // call id appended.
                                        UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnGCMResult", String.valueOf(resultCode));
                                    }
                                });
                            } else if (parameterType.getName().contains("int")) {
                                // Example: JSON 3 arrives as Double 3.0 and is narrowed to 3, "3"
                                // is parsed, and an Integer is added unchanged. Fractions are
                                // truncated, so 2.7 becomes 2.
                                final Object argValue = args.get(listIndex);
                                NXLog.debug("inarg name = " + String.valueOf(argValue.getClass()));
                                if (argValue.getClass().getName().contains("double") ||
                                        argValue.getClass().getName().contains("Double")) {
                                    arrObjs.add((int) ((Double) argValue).doubleValue());
                                } else if (argValue.getClass().getName().contains("String")) {
                                    arrObjs.add(Integer.parseInt((String) argValue));
                                } else {
                                    arrObjs.add(argValue);
                                }
                                ++listIndex;
                            } else if (parameterType.getName().contains("long") ||
                                       parameterType.getName().contains("Long")) {
                                // Same three cases as for int, producing a long; a string is
                                // parsed with Long.parseLong.
                                final Object argValue = args.get(listIndex);
                                NXLog.debug("inarg name = " + String.valueOf(argValue.getClass()));
                                if (argValue.getClass().getName().contains("double") ||
                                        argValue.getClass().getName().contains("Double")) {
                                    arrObjs.add((long) ((Double) argValue).doubleValue());
                                } else if (argValue.getClass().getName().contains("String")) {
                                    arrObjs.add(Long.parseLong((String) argValue));
                                } else{
                                    arrObjs.add(argValue);
                                }
                                ++listIndex;
                            } else if (parameterType.getName().contains("double") ||
                                    parameterType.getName().contains("Double")) {
                                // A Double is unboxed as it is and a string is parsed with
                                // Double.parseDouble.
                                final Object argValue = args.get(listIndex);
                                NXLog.debug("inarg name = " + String.valueOf(argValue.getClass()));
                                if (argValue.getClass().getName().contains("double") ||
                                        argValue.getClass().getName().contains("Double")) {
                                    arrObjs.add(((Double) argValue).doubleValue());
                                } else if (argValue.getClass().getName().contains("String")) {
                                    arrObjs.add(Double.parseDouble((String) argValue));
                                } else{
                                    arrObjs.add(argValue);
                                }
                                ++listIndex;
                            } else if (parameterType.getName().contains("boolean") || parameterType.getName().contains("Boolean")) {
                                  // Strings go through Boolean.parseBoolean, so anything but
                                  // "true" in any letter case gives false. JSON true or false
                                  // arrive as Boolean and pass through.
                                  final Object argValue = args.get(listIndex);
                                  NXLog.debug("inarg name = " + String.valueOf(argValue.getClass()));
                                  if (argValue.getClass().getName().contains("String")) {
                                      arrObjs.add(Boolean.parseBoolean((String)argValue));
                                  } else{
                                      arrObjs.add(argValue);
                                  }
                                  ++listIndex;
                            } else {
                                // 클래스, String.
                                final Object argValue = args.get(listIndex);
                                // Strings, maps and nested lists are passed exactly as Gson
                                // produced them, so the parameter type has to accept that form.
                                arrObjs.add(argValue);
                                ++listIndex;
                            }

                            ++i;
                        }

                        // UI 스레드에서 실행..
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The call runs later on the UI thread, so ExecuteMethod
                                    // returns before the SDK method runs. Reflection errors and
                                    // exceptions thrown by the SDK method are only printed, and
                                    // Unity gets no reply for them.
                                    method.invoke(account, arrObjs.toArray());
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        // Stops after the first match, so at most one method is invoked per call.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Routes activity results by request code to the listener saved by the matching earlier call.
     * Any unlisted code goes to NPAccount with loginListener, which is null if no login-type call
     * has been made.
     */
    public void onActivityResult(Activity activity,
                                 int requestCode, int resultCode, Intent data) {
        // REQ_GETNEXONSN_CODE is answered here from the NexonSN Intent; RESULT_OK with no data still reports
        // errorCode 0 with nexonSN left at its default.
        if (requestCode == NXToyRequestCodes.REQ_GETNEXONSN_CODE) {
            NXToyNexonSNResult result = new NXToyNexonSNResult();
            if (resultCode == Activity.RESULT_OK) {
                result.errorCode = 0;
                result.requestTag = NXToyRequestType.GetNexonSN.getCode();
                if ( data != null ) {
                    result.result.nexonSN = data.getLongExtra("nexonSN", 0);
                }
            } else {
                // Any result code other than RESULT_OK, including a cancel, is reported as
                // errorCode -1.
                result.errorCode = -1;
                result.requestTag = NXToyRequestType.GetNexonSN.getCode();
            }
            // The stored listener is not cleared after use, so a repeated result for this request
            // code would reach the same call id again.
            if ( nexonSNListener != null ) {
                nexonSNListener.onResult(result);
            } else {
                NXLog.debug("nexonSNListener is null");
            }
        } else if ( requestCode == NXToyRequestCodes.REQ_ADDITIONAL_AGREETERM_CODE ) {
            account.onActivityResult(activity, requestCode, resultCode, data, enterToyListener);
        } else if ( requestCode == NXToyRequestCodes.REQ_SETTLEMENT_FUND ) {
            account.onActivityResult(activity, requestCode, resultCode, data, settlementFundListener);
        } else {
            account.onActivityResult(activity, requestCode, resultCode, data, loginListener);
        }
    }

    /**
     * Forwards the host activity's permission callback to NPAccount unchanged.
     */
    public void onRequestPermissionsResult ( Activity activity, int requestCode, String[] permissions, int[] grantResults ) {
        account.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Finishes the activity recorded by the latest banner click, and does nothing if no banner
     * click has been seen yet.
     */
    public void dismissBanner() {
        if (bannerActivity != null) {
            bannerActivity.finish();
        }
    }
    /**
     * Finishes the activity recorded by the latest ending-banner click, and does nothing if none
     * was recorded.
     */
    public void dismissEndingBanner() {
        if(endingBannerActivity!=null){
            endingBannerActivity.finish();
        }

    }

    /**
     * Called directly rather than through ExecuteMethod. Its listener reports click, failure,
     * dismissal and exit to Unity methods prefixed OnEndingBanner, each with the call id after a
     * dollar sign.
     */
    public void showEndingBanner(Activity act, final String callId) {
        account.showEndingBanner(act, new NPEndingBannerListener() {
            @Override
            public void onBannerClick(Activity bannerActivity, String landInfo) {
                // Kept so Unity can close it later through dismissEndingBanner.
                endingBannerActivity=bannerActivity;
                UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerClick", landInfo + "$" + callId);
                NXLog.debug("onbannerclick " + landInfo);
            }

            @Override
            public void onFailed(NXToyResult result) {
                UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerFailed", new Gson().toJson(result) + "$" + callId);
                NXLog.debug(result.toString());
            }

            @Override
            public void onDismissBanner() {
                UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerDismiss", "$" + callId);
                NXLog.debug("onDismissBanner");
            }

            @Override
            public void onExit(Activity bannerActivity) {
                // Unlike the click, the exit callback's activity is not stored, and the message
                // carries only the dollar sign and the call id.
                UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerExit", "$" + callId);
                NXLog.debug("OnExit");
            }
        });

    }

    /**
     * These getters call NPAccount directly and return values at once instead of messaging Unity.
     */
    public NXLocale.LOCALE getLocale() {
        return account.getLocale();
    }

    public NXLocale.COUNTRY getCountry() {
        return account.getCountry();
    }

    public int getLoginType() {
        return account.getLoginType();
    }

    public String getUUID() {
        return account.getUUID();
    }

    public boolean isEnableGamePlatform() {
        return account.isEnableGamePlatform();
    }
}
