/*
 * Timer task scheduled 20 seconds after a failed connect. When it fires, it shows the error
 * dialog, which stops reconnection until resume is called.
 */
package com.telbero.android.lib.core.c.a.writer;

import java.util.TimerTask;

import com.telbero.android.lib.controller.logging.Logger;

class ErrorDialogTimerTask extends TimerTask {

	final ConnectionManager manager;

	ErrorDialogTimerTask(ConnectionManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.showErrorDialog();
		Logger.verbose(manager.logTag, "showing from timer: " + manager.errorDialogTask);
	}
}
