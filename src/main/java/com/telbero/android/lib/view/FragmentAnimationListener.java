package com.telbero.android.lib.view;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

/**
 * AnimationListener to handle Telbero Fragment transitions
 */

class FragmentAnimationListener implements Animation.AnimationListener {

    final SGWebFragment fragment;
    final boolean isEnter;

    FragmentAnimationListener(SGWebFragment fragment, boolean isEnter) {
        this.fragment = fragment;
        this.isEnter = isEnter;
    }

    /**
     * Notifies the end of the transaction animation.
     *
     * @param animation
     *            The animation which reached its end.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // only proceed while the activity is available
        if (fragment.activity != null && !fragment.activity.isFinishing()) {
            // reset the layer type set in onCreateAnimation
            if (fragment.getView() != null) {
                // Undoes the hardware layer set in onCreateAnimation for the duration of the
                // animation.
                fragment.getView().setLayerType(View.LAYER_TYPE_NONE, null);
            }
            if (isEnter) {
                Log.v(fragment.tag, "isEnterAnimation/onAnimationEnd");
                // send enterFragment events
                if (fragment.hasEnterFragment()) {
                    // Only a disappear event is sent to the other fragment; the appear events come
                    // from sendPreviewViewAnimationEndEvents.
                    fragment.enterFragment.getWebView().sendIntegerEvent("viewDidDisappear", new Integer[]{1});
                }
            } else {
                Log.v(fragment.tag, "isExitAnimation/onAnimationEnd");
                // send exitFragment events
                if (fragment.hasExitFragment()) {
                    // The exit fragment's WebView must be non-null, or this call throws.
                    fragment.exitFragment.getWebView().sendIntegerEvent("viewDidDisappear", new Integer[]{1});
                }
            }
        } else {
            Log.w(fragment.tag, "can not perform onAnimationEnd(), mActivity is not available.");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // ignore, we do not use this.
    }

    /**
     * Notifies the start of the transaction animation.
     *
     * @param animation
     *            The animation which reached its start.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // only proceed while the activity is available
        if (fragment.activity != null && !fragment.activity.isFinishing()) {
            // The layer type is not touched here; onCreateAnimation already set it before the
            // animation started.
            if (isEnter) {
                Log.v(fragment.tag, "isEnterAnimation/onAnimationStart");
                // send enterFragment events
                if (fragment.hasEnterFragment()) {
                    // Pairs with viewDidDisappear in onAnimationEnd, unless the activity finishes
                    // between start and end.
                    fragment.enterFragment.getWebView().sendIntegerEvent("viewWillDisappear", new Integer[]{1});
                }
            }
            else {
                Log.v(fragment.tag, "isExitAnimation/onAnimationStart");
                // send exitFragment events
                if (fragment.hasExitFragment()) {
                    fragment.exitFragment.getWebView().sendIntegerEvent("viewWillDisappear", new Integer[]{1});
                }
            }
        } else {
            Log.w(fragment.tag, "can not perform onAnimationStart(), mActivity is not available.");
        }
    }

}
