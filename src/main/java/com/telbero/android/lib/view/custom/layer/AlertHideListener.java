package com.telbero.android.lib.view.custom.layer;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * AnimationListener for the exitAnimation of the alert layer.
 */
class AlertHideListener implements Animation.AnimationListener {

	final AlertLayer alert;
	
	AlertHideListener(final AlertLayer alert){
		this.alert = alert;
	}
	
	public void onAnimationStart(Animation animation) {
		alert.exiting = true;
	}

	public void onAnimationEnd(Animation animation) {
		// Posting delays dismiss until after the animation callback returns, so the view is not
		// removed while it is still being drawn; it needs a thread with a Looper.
		new Handler().post(new AlertHideRunnable(this));
	}

	public void onAnimationRepeat(Animation animation) {
		//no repeat on animation
	}
}
