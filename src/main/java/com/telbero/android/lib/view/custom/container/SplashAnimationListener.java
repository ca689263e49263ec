package com.telbero.android.lib.view.custom.container;

import android.view.View;
import android.view.animation.Animation;

/**
 * Sends appear events when the image view animates and disappear events when the container
 * animates, then hides the view.
 */
class SplashAnimationListener implements Animation.AnimationListener {
	
	final SGSplashScreenContainer container;
	final View view;
	
	SplashAnimationListener(final SGSplashScreenContainer container, final View view) {
		super();
		this.container = container;
		this.view = view;
	}

	public void onAnimationStart(Animation animation) {
        if (view == container.imageView) {
        	container.webView.sendIntegerEvent("viewWillAppear", new Integer[]{1});
        } else if (view == container) {
        	container.webView.sendIntegerEvent("viewWillDisappear", new Integer[]{1});
        }
	}

	public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
        
        if (view == container.imageView) {
        	container.webView.sendIntegerEvent("viewDidAppear", new Integer[]{1});
        } else if (view == container) {
        	container.webView.sendIntegerEvent("viewDidDisappear", new Integer[]{1});
        	// Init runs only after the container itself has finished fading out, and the web view
        	// is released only then, as the image view's appear does not end its use.
        	container.removeFromParentOnUiThread();
        	container.releaseWebView();
        }
	}

	public void onAnimationRepeat(Animation animation) {
		//no repeat on animation
	}
}
