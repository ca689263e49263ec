/*
 * Counts down the given time, then asks the splash container to fade out the stored view; ticks do
 * nothing.
 */
package com.telbero.android.lib.view.custom.container;

import android.os.CountDownTimer;
import android.view.View;

class SplashTimer extends CountDownTimer {
	
	final SGSplashScreenContainer container;
	final View view;
	
	SplashTimer(final SGSplashScreenContainer container, long millisInFuture, long countDownInterval, final View view) {
		super(millisInFuture, countDownInterval);
		this.container = container;
		this.view = view;
	}
	
	/**
	 * Runs once when the countdown ends; the fade itself is left to the container.
	 */
	public void onFinish() {
		container.fadeOutView(view);
	}

	public void onTick(long millisUntilFinished) { 
		//nothing to do on tick
	}
}
