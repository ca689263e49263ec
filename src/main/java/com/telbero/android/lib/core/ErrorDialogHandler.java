package com.telbero.android.lib.core;

import com.telbero.android.lib.core.c.a.writer.ConnectionManager;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;

public class ErrorDialogHandler implements HtmlPatterns {

	private String tag = this.getClass().getSimpleName();

	private static ErrorDialogHandler sInstance;

	static SGActivityAbstract activity;

	// true while the error dialog is showing
	volatile boolean dialogShowing;

	private ErrorDialogHandler() {
		// private constructor.
	}

	/**
	 * Returns the Singleton instance.
	 */
	public static synchronized ErrorDialogHandler getInstance(
			SGActivityAbstract _activity) {
		if (sInstance == null) {
			sInstance = new ErrorDialogHandler();
		}
		if (_activity != null) {
			// A null argument keeps the previously stored activity, so callers may fetch the
			// instance without one.
			activity = _activity;
		}
		return sInstance;
	}

	public void showErrorDialog(String _caller) {
		android.util.Log.d(tag, "call showErrorDialog by: " + _caller);

		// Only show error message in following cases;
		if ((activity == null) || (activity.isFinishing())) {
			android.util.Log.w(tag,
					"showAlert(), mActivity is not available");
			return;
		}

		if (dialogShowing) {
			android.util.Log
					.v(tag, "showAlert(), dialog is already showing");
			return;
		}
		// No showing error message is in progress...
		dialogShowing = true;

		// Show error message dialog.
		activity
		.runOnUiThread(new ErrorDialogTask(this));
	}

	final void resetSession() {
		// reset the connection manager.
		ConnectionManager.getInstance(activity).resume();

	}
}
