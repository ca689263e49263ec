package com.telbero.android.lib.view.custom.layer;

import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener for the fade out animation of the interjection overlay.
 */
class OverlayHideListener implements Animation.AnimationListener {

	final SGInterjectionOverlay overlay;
	
	OverlayHideListener(final SGInterjectionOverlay overlay){
		this.overlay = overlay;
	}
	
	public void onAnimationStart(Animation animation) {}

	public void onAnimationEnd(Animation animation) {
		// This only hides the overlay; it stays in the view tree.
		overlay.setVisibility(View.GONE);
	}

	public void onAnimationRepeat(Animation animation) {
		// no repeat on animation
	}
}
