package kr.co.callalin.toy.api.result;

public class NXToyCheckEmailAccountRegisteredResult extends NXToyResult {
    /**
     * This is not created here, so it stays null until something fills it.
     */
    public ResultSet result;

    public static class ResultSet {
        /** 1 when the e-mail has an account. */
        public int isRegistered;
    }
}
