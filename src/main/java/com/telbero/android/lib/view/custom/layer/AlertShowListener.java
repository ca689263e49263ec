package com.telbero.android.lib.view.custom.layer;

import android.view.animation.Animation;

/**
 * AnimationListener for the enterAnimation of the alert layer.
 */
class AlertShowListener implements Animation.AnimationListener {
	
	final AlertLayer alert;
	
	AlertShowListener(final AlertLayer alert){
		this.alert = alert;
	}
	
	public void onAnimationStart(Animation animation) {		
		// attach checks this flag and refuses to build while an enter animation is running.
		alert.entering = true;
	}

	public void onAnimationEnd(Animation animation) {
		alert.entering = false;
	}

	public void onAnimationRepeat(Animation animation) {
		//no repeat on animation
	}
}
