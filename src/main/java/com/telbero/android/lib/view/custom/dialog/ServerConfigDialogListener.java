/*
 * Callbacks the hosting activity receives when the server config dialog is confirmed or cancelled.
 */
package com.telbero.android.lib.view.custom.dialog;

public interface ServerConfigDialogListener {

    public void onConfirm(ServerConfigDialog dialog);
    public void onCancel(ServerConfigDialog dialog);
}
