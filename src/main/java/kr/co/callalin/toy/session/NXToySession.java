package kr.co.callalin.toy.session;

import kr.co.callalin.toy.api.result.NXToyLoginResult;

/**
 * The signed-in account as the server issued it; type is the login type, -1 when signed out.
 */
public class NXToySession {
    private long npsn;
    /**
     * The strings start empty, not null, until a login is taken.
     */
    private String nptoken = "";
    private String npaCode = "";
    private String accountId = "";
    /**
     * -1 means signed out, and any login replaces it with the answer's loginType.
     */
    private int type = -1;
    private boolean isGlobal;

    public long getNpsn() {
        return npsn;
    }

    public String getNptoken() {
        return nptoken;
    }

    public String getNpaCode() {
        return npaCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getType() {
        return type;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    /** Takes the account a login answered with. */
    public void setLogin(NXToyLoginResult.ResultSet login) {
        // Every field is overwritten, so a value missing from the answer replaces the old one as
        // null or 0, and a null login throws.
        npsn = login.npSN;
        nptoken = login.npToken;
        npaCode = login.npaCode;
        type = login.loginType;
        accountId = login.accountId;
        isGlobal = login.isGlobal;
    }
}
