/*
 * Runs after a container animation ends. It sends viewDidAppear, or for a hide it sets the
 * container GONE and sends viewDidDisappear, taking the target and direction from the listener.
 */
package com.telbero.android.lib.view.custom.container;

import android.view.View;

class ViewAppearRunnable implements Runnable
{
    final AnimationVisibilityListener listener;
    
    ViewAppearRunnable(AnimationVisibilityListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void run()
    {
        // Does nothing once the activity is finishing or the web view has been released by
        // releaseWebView. The container's activity must be non-null here.
        if (this.listener.container.activity.isFinishing() == true
            || this.listener.container.getWebView() == null) {
            return;
        }
        
        if (this.listener.visible) {
            this.listener.container.getWebView().sendIntegerEvent("viewDidAppear", new Integer[] { 1 });
        } else {
            // GONE is set only now, because setVisibilityAnimated made the container VISIBLE
            // before it started the hide animation.
            this.listener.container.setVisibility(View.GONE);
            this.listener.container.getWebView().sendIntegerEvent("viewDidDisappear", new Integer[] { 1 });
        }
    }
}
