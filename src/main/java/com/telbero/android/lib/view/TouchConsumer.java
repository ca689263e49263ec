/*
 * Blocks touches on the view it is attached to: onTouch returns true for every event, so the
 * view's own onTouchEvent never runs.
 */
package com.telbero.android.lib.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * OnTouchListener that consumes every touch event it receives.
 */
class TouchConsumer implements View.OnTouchListener {

    final SGActivityAbstract activity;

    TouchConsumer(SGActivityAbstract activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
