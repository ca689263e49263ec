package com.telbero.android.lib.view;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

/**
 * Replaces the fragment at the start or at the end of the transition animation
 * and sets the layer type of the main layout while the animation runs.
 */
class TransitionAnimationListener implements Animation.AnimationListener {

    /**
     * Callbacks return early once this activity is finishing, so neither the layer type nor the
     * fragment is touched after that.
     */
    final SGActivityAbstract activity;
    /**
     * True defers replaceFragment and clearCleanTab to the end of the animation; false replaces at
     * the start.
     */
    final boolean replaceOnEnd;
    final FragmentTransaction transaction;
    final SGWebFragment fragment;
    /**
     * Layer type restored on the main layout when the animation ends; during the animation it is
     * always hardware.
     */
    final int layerType;

    TransitionAnimationListener(SGActivityAbstract activity, boolean replaceOnEnd, FragmentTransaction transaction, SGWebFragment fragment, int layerType) {
        this.activity = activity;
        this.replaceOnEnd = replaceOnEnd;
        this.transaction = transaction;
        this.fragment = fragment;
        this.layerType = layerType;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.isFinishing()) {
            return;
        }
        // Restores the layer type before any deferred replacement, so the new fragment is laid out
        // without the hardware layer.
        activity.layoutForMainContentAndNavigationBar.setLayerType(this.layerType, null);
        // replace only now if it was not already done when the animation started
        if (replaceOnEnd) {
            activity.replaceFragment(transaction, fragment);
            // Runs only on the deferred path; an immediate replacement at start never calls
            // clearCleanTab.
            activity.clearCleanTab();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // ignore, we do not use this.
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (activity.isFinishing()) {
            return;
        }
        // Overrides whatever layer type was set; onAnimationEnd puts back layerType, which is
        // skipped if the activity finishes mid-animation.
        activity.layoutForMainContentAndNavigationBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // replace right away unless it is deferred to the end of the animation
        if (!replaceOnEnd) {
            activity.replaceFragment(transaction, fragment);
        }
    }

}
