package com.telbero.android.lib.core;

class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    final ErrorDialogTask task;

    DialogClickListener(ErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        // reset flag before flush,
        // so a following error message can be shown again.
        task.handler.dialogShowing = false;
        // Pending loads are finished before the connection manager is reset.
        CoreManager.getInstance().flush();

        task.handler.resetSession();
    }
}
