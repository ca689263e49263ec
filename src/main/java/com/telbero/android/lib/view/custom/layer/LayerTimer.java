/*
 * Counts down a layer's auto-dismiss delay. When the countdown finishes, it starts the layer's
 * animated dismissal, unless the activity is gone or finishing.
 */
package com.telbero.android.lib.view.custom.layer;

import android.os.CountDownTimer;
import android.util.Log;

class LayerTimer extends CountDownTimer
{
    final NotificationLayer layer;

    LayerTimer(NotificationLayer layer, long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.layer = layer;
    }

    @Override
    public void onTick(long l)
    {
        // does nothing currently
    }

    @Override
    public void onFinish()
    {
        // With no live activity, no exit animation is started.
        if(layer.activity == null || layer.activity.isFinishing()){
            return;
        }
        Log.v(layer.tag, "timer finished");
        layer.provokeDismiss();
    }
}
