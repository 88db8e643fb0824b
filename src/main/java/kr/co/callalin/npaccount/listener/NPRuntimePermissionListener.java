/*
 * Callback with a runtime-permission outcome: request code, requested permissions, grant results.
 */
package kr.co.callalin.npaccount.listener;

public interface NPRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
