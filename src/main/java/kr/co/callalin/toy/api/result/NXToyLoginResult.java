/*
 * Login answer whose ResultSet holds the account fields that NXToySession.setLogin copies; result
 * has no initializer, so it is null until assigned.
 */
package kr.co.callalin.toy.api.result;

import java.util.ArrayList;

public class NXToyLoginResult extends NXToyResult {
    public ResultSet result;

    public static class ResultSet {
        public long npSN;
        public String npToken;
        public String npaCode;
        public int loginType;
        public String accountId;
        public boolean isGlobal;
        /** Terms the account has still to agree to. */
        public ArrayList<Integer> newTermList;
    }
}
