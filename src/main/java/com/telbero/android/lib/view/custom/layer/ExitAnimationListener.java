/*
 * Tracks a layer's content exit animation. It marks the layer as exiting when the animation
 * starts, and when the animation ends it posts an ExitCompleteRunnable that finishes the teardown.
 */
package com.telbero.android.lib.view.custom.layer;

import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;

class ExitAnimationListener implements Animation.AnimationListener
{
    final NotificationLayer layer;

    ExitAnimationListener(NotificationLayer layer)
    {
        this.layer = layer;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        layer.exiting = true;
        Log.v(layer.tag, "onAnimationStart/Exit");

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        Log.v(layer.tag, "onAnimationEnd/Exit");

        // Posting moves the disappear event and the dismissal to a later pass of the current
        // thread's looper, after this animation callback has returned.
        new Handler().post(new ExitCompleteRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // does nothing, not needed
    }
}
