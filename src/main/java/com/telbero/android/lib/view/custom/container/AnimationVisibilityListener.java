/*
 * Turns a container's show or hide animation into web view events. The animation start sends
 * viewWillAppear or viewWillDisappear at once, and the end hands off to ViewAppearRunnable for the
 * matching did-event.
 */
package com.telbero.android.lib.view.custom.container;

import android.os.Handler;
import android.view.animation.Animation;

class AnimationVisibilityListener implements Animation.AnimationListener
{
    final SGSimpleWebViewContainer container;
    final boolean visible;
    
    AnimationVisibilityListener(SGSimpleWebViewContainer container, boolean visible)
    {
        this.container = container;
        this.visible = visible;
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        // A Handler with no arguments uses the current thread's looper, so the did-event runs
        // after this callback returns rather than inside it.
        Handler handler = new Handler();
        handler.post(new ViewAppearRunnable(this));
    }
    
    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // ignore
    }
    
    @Override
    public void onAnimationStart(Animation animation)
    {
        if (this.visible) {
            this.container.getWebView().sendIntegerEvent("viewWillAppear", new Integer[] { 1 });
        } else {
            this.container.getWebView().sendIntegerEvent("viewWillDisappear", new Integer[] { 1 });
        }
    }
}
