package kr.co.callalin.mdev.android.permission;

/**
 * Told the outcome of a runtime permission request.
 */
public interface NXRuntimePermissionListener {
    void onResult(int requestCode, String[] permissions, int[] grantResults);
}
