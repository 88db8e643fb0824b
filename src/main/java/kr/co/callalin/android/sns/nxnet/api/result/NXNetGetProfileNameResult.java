/*
 * Profile answer; Gson fills the fields by their JSON key names.
 */
package kr.co.callalin.android.sns.nxnet.api.result;

public class NXNetGetProfileNameResult extends NXNetResult {
    public String user_no;
    public String profile_name;
}
