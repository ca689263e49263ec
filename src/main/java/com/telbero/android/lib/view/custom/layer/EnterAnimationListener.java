package com.telbero.android.lib.view.custom.layer;

import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;

/**
 * Keeps the layer's entering flag set from the start of the wrapper enter animation until the
 * appear event is sent.
 */
class EnterAnimationListener implements Animation.AnimationListener
{
    final NotificationLayer layer;

    EnterAnimationListener(NotificationLayer layer)
    {
        this.layer = layer;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        Log.v(layer.tag, "onAnimationStart/Enter");
        layer.entering = true;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        Log.v(layer.tag, "onAnimationEnd/Enter");

        // send the appear event and reset the status in a post to the loop
        new Handler().post(new EnterCompleteRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // does nothing, not needed
    }
}
