/*
 * Detaches the splash container from whatever parent currently holds it, stores that parent in
 * parentView, and redraws the parent.
 */
package com.telbero.android.lib.view.custom.container;

import android.view.ViewGroup;

class SplashRemover implements Runnable {

	final SGSplashScreenContainer container;
	
	SplashRemover(final SGSplashScreenContainer container) {
		super();
		this.container = container;
	}
	
	public void run() {
		container.parentView = (ViewGroup) container.getParent();
		// A null parent means the container is already detached, so nothing is done.
		if (container.parentView != null) {
			container.parentView.removeView(container);
			container.parentView.invalidate();
		}
	}
}
