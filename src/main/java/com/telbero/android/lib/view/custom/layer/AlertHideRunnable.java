/*
 * Posted once the alert's exit animation ends: dismisses the alert, then clears its exiting flag.
 */
package com.telbero.android.lib.view.custom.layer;

class AlertHideRunnable implements Runnable {

	final AlertHideListener hideListener;
	
	AlertHideRunnable(final AlertHideListener hideListener){
		this.hideListener = hideListener;
	}
	
	public void run() {
		hideListener.alert.dismiss();
		hideListener.alert.exiting = false;
	}
}
