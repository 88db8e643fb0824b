/*
 * User-id answer; field names must match the server's JSON keys for Gson.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

public class NXNetGetUserIdResult extends NXNetResult {
    public String user_id;
    public String user_no;
}
