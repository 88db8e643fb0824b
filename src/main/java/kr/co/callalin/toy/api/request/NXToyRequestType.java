/*
 * Maps each request to a numeric code, a server path and the Gson target class, and reads the
 * server base URLs from system properties. NXToyRequest joins the account server URL with the path
 * to build the endpoint, parses the answer into the result class, and copies the code into
 * requestTag. The four login types share the login path and the login result class and differ only
 * in code; getTypeFromLoginType picks among them.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.result.NXToyAgreeTermResult;
import kr.co.callalin.toy.api.result.NXToyBannerListResult;
import kr.co.callalin.toy.api.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.api.result.NXToyCustomerServiceInfoResult;
import kr.co.callalin.toy.api.result.NXToyDataBackupResult;
import kr.co.callalin.toy.api.result.NXToyGameInfoResult;
import kr.co.callalin.toy.api.result.NXToyLoginResult;
import kr.co.callalin.toy.api.result.NXToyNexonSNResult;
import kr.co.callalin.toy.api.result.NXToyNpsnResult;
import kr.co.callalin.toy.api.result.NXToyOffPushResult;
import kr.co.callalin.toy.api.result.NXToyOnPushResult;
import kr.co.callalin.toy.api.result.NXToyPlateInfoResult;
import kr.co.callalin.toy.api.result.NXToyPolicyResult;
import kr.co.callalin.toy.api.result.NXToyResult;
import kr.co.callalin.toy.api.result.NXToyTermResult;
import kr.co.callalin.toy.api.result.NXToyTermsListResult;
import kr.co.callalin.toy.api.result.NXToyValidatePolicyResult;

/**
 * The account server's requests: each has its code (the results' requestTag), its path on the
 * server and the class its answer is read into.
 */
public enum NXToyRequestType {
    /**
     * Codes are neither contiguous nor in declaration order. The code, not the ordinal, is what
     * results carry.
     */
    LoginWithNXCom(101, "login", NXToyLoginResult.class),
    LoginWithEmail(104, "login", NXToyLoginResult.class),
    LoginWithGoogleGame(198, "login", NXToyLoginResult.class),
    LoginWithGuest(199, "login", NXToyLoginResult.class),
    RecoverUser(110, "user/recover", NXToyLoginResult.class),
    EnterToy(120, "enter", NXToyLoginResult.class),
    GetNexonSN(130, "user/nexonsn", NXToyNexonSNResult.class),
    CheckEmailAccountRegistered(140, "email/registered", NXToyCheckEmailAccountRegisteredResult.class),
    EmailAccountSignUp(141, "email/signup", NXToyLoginResult.class),
    EmailAccountResetPassword(142, "email/resetpassword", NXToyResult.class),
    GetNpsnWithEmail(143, "email/npsn", NXToyNpsnResult.class),
    GetTerms(150, "terms", NXToyTermResult.class),
    GetTermsList(151, "terms/list", NXToyTermsListResult.class),
    AgreeTerms(152, "terms/agree", NXToyAgreeTermResult.class),
    RegisterPush(170, "push/register", NXToyResult.class),
    UnregisterPush(171, "push/unregister", NXToyResult.class),
    GetBannerList(410, "banner/list", NXToyBannerListResult.class),
    GetEndingBanner(411, "banner/ending", NXToyBannerListResult.class),
    ClickBanner(412, "banner/click", NXToyResult.class),
    OnPush(420, "push/on", NXToyOnPushResult.class),
    OffPush(421, "push/off", NXToyOffPushResult.class),
    GetPolicy(430, "policy", NXToyPolicyResult.class),
    ValidatePolicy(431, "policy/validate", NXToyValidatePolicyResult.class),
    ValidateMGToken(160, "data/validate", NXToyResult.class),
    DataRestore(161, "data/restore", NXToyResult.class),
    DataBackup(162, "data/backup", NXToyDataBackupResult.class),
    GetPlateInfo(440, "plate", NXToyPlateInfoResult.class),
    GetGameInfo(441, "game/info", NXToyGameInfoResult.class),
    GetSvcInfoForCS(442, "cs/info", NXToyCustomerServiceInfoResult.class),
    /** Tags of answers the SDK makes without the server. */
    GetLoginType(180, null, NXToyResult.class),
    /**
     * A null path would be joined into the URL as the text "null", so these types serve only as
     * tags on locally built results.
     */
    PlateButtonClick(182, null, NXToyResult.class),
    BillingPayment(181, null, NXToyResult.class);

    /** System property holding the account server's base URL. */
    public static final String SERVER_PROPERTY = "npaccount.server";
    /** System property holding the page server's base URL. */
    public static final String PAGE_SERVER_PROPERTY = "npaccount.pageserver";

    /**
     * This is the value listeners compare against requestTag, for example 162 for DataBackup.
     */
    private final int code;
    private final String path;
    private final Class<? extends NXToyResult> resultClass;

    NXToyRequestType(int code, String path, Class<? extends NXToyResult> resultClass) {
        this.code = code;
        this.path = path;
        this.resultClass = resultClass;
    }

    public int getCode() {
        return code;
    }

    /**
     * Package-private, so only classes in this package read the path and the result class.
     */
    String getPath() {
        return path;
    }

    Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    static String getServerURL() {
        // An unset property gives an empty base, so a request URL becomes "/" plus the path. URL
        // rejects that, and the request reports a network error (90001).
        return System.getProperty(SERVER_PROPERTY, "");
    }

    public static String getPageServerURL() {
        // Empty when the property is unset, so page links then start with the bare path.
        return System.getProperty(PAGE_SERVER_PROPERTY, "");
    }

    /** The login request of a login type, or null for a type with no login here. */
    public static NXToyRequestType getTypeFromLoginType(int loginType) {
        // Login types 1 and 8 both map to LoginWithNXCom. Any type not listed, such as 2, returns
        // null, and callers must check for it.
        switch (loginType) {
            case 1:
            case 8:
                return LoginWithNXCom;
            case 4:
                return LoginWithEmail;
            case 9998:
                return LoginWithGoogleGame;
            case 9999:
                return LoginWithGuest;
            default:
                return null;
        }
    }
}
