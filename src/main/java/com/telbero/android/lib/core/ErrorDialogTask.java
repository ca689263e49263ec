package com.telbero.android.lib.core;

import android.app.AlertDialog;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.ResourceIds;

class ErrorDialogTask implements Runnable {
    final ErrorDialogHandler handler;

    ErrorDialogTask(ErrorDialogHandler handler) {
        this.handler = handler;
    }

    /**
     * Builds the error dialog on the UI thread for the handler's current activity, with texts from
     * the string resolver.
     */
    @Override
    public void run() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(handler.activity);
        String message = ControllerRegistry.getStringResolver().getString(ResourceIds.error_content);
        String title = ControllerRegistry.getStringResolver().getString(ResourceIds.error_general);
        dialogBuilder.setMessage(message).setTitle(title);
        // Not cancelable, so the dialog can only be closed with the positive button, whose
        // DialogClickListener clears the showing flag and resets the session.
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(ControllerRegistry.getStringResolver().getString(ResourceIds.confirm_ok), new DialogClickListener(this));
        AlertDialog errorAlert = dialogBuilder.create();

        errorAlert.show();
    }
}
