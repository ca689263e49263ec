package com.telbero.android.lib.controller.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.SparseArray;

import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Singleton that checks runtime permissions and asks the user for missing ones. A request is
 * answered through the activity's onRequestPermissionsResult, which hands it to
 * onPermissionResult; the listener that asked under that request code gets the answer.
 */
public class PermissionManager {

    private static PermissionManager instance;

    private SGActivityAbstract activity;

    private final SparseArray<PermissionListener> listeners = new SparseArray<>();

    private PermissionManager() {
    }

    /**
     * A null activity keeps the previous one.
     */
    public static synchronized PermissionManager getInstance(SGActivityAbstract activity) {
        // The first call must pass a non-null activity, because checkPermission uses it without a
        // check.
        if (instance == null) {
            instance = new PermissionManager();
        }
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * @return true if the permission is granted; otherwise it is requested and the listener hears
     * the answer under the request code.
     */
    public boolean checkPermission(String permission, int requestCode, PermissionListener listener) {
        if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The listener is stored before asking, because on older versions the answer comes back
        // within this call. A second request under the same code replaces the first listener.
        listeners.put(requestCode, listener);
        if (DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.M)) {
            activity.requestPermissions(new String[]{permission}, requestCode);
        } else {
            // Before Android 6 a permission is granted at install or never.
            onPermissionResult(requestCode, false);
        }
        // This is also false when the answer was already delivered, so callers continue in the
        // listener, not on this return value.
        return false;
    }

    /**
     * Same as {@link #checkPermission(String, int, PermissionListener)}.
     */
    public boolean requestPermission(String permission, int requestCode, PermissionListener listener) {
        return checkPermission(permission, requestCode, listener);
    }

    /**
     * Hands the user's answer to the listener that asked under this request code.
     */
    public void onPermissionResult(int requestCode, boolean granted) {
        PermissionListener listener = listeners.get(requestCode);
        if (listener != null) {
            // The listener is removed before the call, so a listener that asks again under the
            // same code inside its callback is kept.
            listeners.remove(requestCode);
            listener.onPermissionResult(requestCode, granted);
        }
    }
}
