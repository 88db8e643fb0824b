package kr.co.callalin.toy.api.result;

public class NXToyValidatePolicyResult extends NXToyResult {
    /**
     * This is not created here, so it stays null until something fills it.
     */
    public ResultSet result;

    public static class ResultSet {
        /** 2503 / 2504 for the age check (2502); 2501 collected / 2505 not for the phone number (2505). */
        public int code;
    }
}
