/*
 * Runtime-permission answer: a request code plus permission names and their grant results.
 */
package kr.co.callalin.toy.api.result;

public class NXToyRuntimePermissionResult extends NXToyResult {
    public int requestCode;
    public String[] permissions;
    public int[] grantResults;
}
