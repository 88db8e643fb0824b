/*
 * Input for NXToyEmailManager's calls: email, paswword, login type and screen mode.
 */
package kr.co.callalin.android.sns.manager;

public class NXToyEmailParam {
    public String email;
    public String paswword;
    public int loginType;
    public String mode;
}
