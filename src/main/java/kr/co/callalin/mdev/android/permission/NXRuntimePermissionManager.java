/*
 * Singleton for Android runtime permissions. requestPermissions checks the current grants and
 * answers at once when nothing needs asking; otherwise it parks the listener under its request
 * code and asks the system, optionally after an explanation dialog. The host Activity must forward
 * its own onRequestPermissionsResult here, which hands the result to the parked listener and drops
 * it. The class also offers an OK-only alert, a manifest lookup and a check that every result is
 * granted.
 */
package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions and keeps each listener by request code until the
 * activity passes the result on through onRequestPermissionsResult.
 */
public class NXRuntimePermissionManager {

    private static NXRuntimePermissionManager instance;

    /**
     * Guarded by its own lock, since requests and results may arrive on different threads; holds
     * one listener per request code.
     */
    private final Map<Integer, NXRuntimePermissionListener> listeners = new HashMap<Integer, NXRuntimePermissionListener>();

    private NXRuntimePermissionManager() {
    }

    public static synchronized NXRuntimePermissionManager getInstance() {
        if (instance == null) {
            instance = new NXRuntimePermissionManager();
        }
        return instance;
    }

    /**
     * Calls the listener at once when every permission is already granted. Otherwise shows the
     * description first (when not null) and then asks the system.
     */
    public void requestPermissions(final Activity activity, final String[] permissions, final int requestCode,
                                   final String description, final NXRuntimePermissionListener listener) {
        // One entry per permission, in the same order, each either PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        int[] grantResults = checkPermissions(activity, permissions);
        // Below Android M, permissions are granted at install time, so the check results go
        // straight back even if some are denied; in both cases the listener runs on the calling
        // thread.
        if (isGrantsAllPermission(grantResults) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (listener != null) {
                listener.onResult(requestCode, permissions, grantResults);
            }
            return;
        }

        synchronized (listeners) {
            // If a code is already waiting, its listener is replaced here and the older one is
            // never called.
            listeners.put(requestCode, listener);
        }

        if (description != null) {
            // The explanation dialog must be built on the UI thread; it is not cancelable, so the
            // system prompt appears only after OK is pressed.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(description)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reached only on M or later, where
                                    // Activity.requestPermissions exists.
                                    activity.requestPermissions(permissions, requestCode);
                                }
                            })
                            .create().show();
                }
            });
        } else {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Hands the system result to the listener kept for requestCode and forgets it.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        NXRuntimePermissionListener listener;
        synchronized (listeners) {
            // Removed from the map, so each listener is called at most once; a code with no
            // listener is ignored.
            listener = listeners.remove(requestCode);
        }
        if (listener != null) {
            listener.onResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows message in a dialog with a single OK button.
     */
    public void showPermissionAlert(final Activity activity, final String message, final DialogInterface.OnClickListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null listener still lets OK close the dialog.
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, listener)
                        .create().show();
            }
        });
    }

    /**
     * Whether the app's manifest declares permission.
     */
    public boolean isPermissionFromManifest(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest asks for no permissions.
            if (info.requestedPermissions != null) {
                for (String requested : info.requestedPermissions) {
                    if (requested.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the app's own package is not found, and the method then returns
            // false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when grantResults is not empty and every entry is PERMISSION_GRANTED.
     */
    public static boolean isGrantsAllPermission(int[] grantResults) {
        // Empty counts as not granted, so checking zero permissions gives false; [0, -1] (granted,
        // denied) also gives false.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private int[] checkPermissions(Context context, String[] permissions) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            // Checks against this process's pid and uid, so each answer applies to the app itself.
            results[i] = context.checkPermission(permissions[i], Process.myPid(), Process.myUid());
        }
        return results;
    }
}
