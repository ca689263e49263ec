package com.telbero.android.lib.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the preview fade: on start the preview is told it will disappear, on end it is hidden,
 * notified and paused.
 */
class WebViewAnimationListener implements Animation.AnimationListener {

    final MarginAwareFragment fragment;

    WebViewAnimationListener(MarginAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.sendPreviewViewAnimationEndEvents();
        // if we have a preview page we will hide it and send the event 'viewDidDisappear'
        if (fragment.hasPreviewView()) {
            fragment.previewWebView.setVisibility(View.GONE);
            fragment.previewWebView.sendIntegerEvent("viewDidDisappear", new Integer[]{Integer.valueOf(1)});
            fragment.webViewPreloader.pauseWebView(fragment.previewSrc);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.sendPreviewViewAnimationStartEvents();
        // if we have a preview page we will send out an event 'viewWillDisappear'
        if (fragment.hasPreviewView()) {
            fragment.previewWebView.sendIntegerEvent("viewWillDisappear", new Integer[]{Integer.valueOf(1)});
        }
    }
}
