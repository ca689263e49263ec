package com.telbero.android.lib.controller.permission;

/**
 * A job that asked for a permission through {@link PermissionManager} and waits for the answer.
 */
public interface PermissionListener {

    /**
     * @param requestCode the code the permission was requested with
     * @param granted     whether the user granted it
     */
    void onPermissionResult(int requestCode, boolean granted);
}
