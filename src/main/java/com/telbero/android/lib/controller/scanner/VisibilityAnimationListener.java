package com.telbero.android.lib.controller.scanner;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

/**
 * Listener for animations of the scanner fragment. Adds and removes the fragment from the
 * FragmentManager once the start and end events are triggered.
 */
class VisibilityAnimationListener implements Animation.AnimationListener {

    /**
     * the caller
     */
    final ScannerController scanner;

    /**
     * display or hide the fragment
     */
    final boolean show;

    /**
     * the ScannerFragment's transaction
     */
    final FragmentTransaction transaction;

    /**
     * Create an animation listener
     * @param s scanner controller, the caller
     * @param isShown the fragment should be displayed or hidden
     * @param t the fragment's transaction
     */
    VisibilityAnimationListener(ScannerController s, boolean isShown, FragmentTransaction t) {
        scanner = s;
        show = isShown;
        transaction = t;
    }

    /**
     * {@inheritDoc}
     *
     * On animation start event, add the fragment to its container when it is to be shown.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // Skipped while the activity is finishing, because committing a transaction then can fail.
        if(!ScannerController.activity.isFinishing()) {
            if (show) {
                // The fragment is added only once the show animation starts. The tag must match
                // fragmentTag in ScannerController, since hide() looks the fragment up by it.
                transaction.add(scanner.container.getId(), scanner.fragment, "scanner_fragment");
                transaction.commit();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * When an animation ends, either notify that the fragment appeared, or make the container
     * invisible, remove the fragment from it and notify that it disappeared.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if(!ScannerController.activity.isFinishing()) {
            if (show) {
                scanner.fragment.getWebView().sendIntegerEvent("viewDidAppear", 1);
            } else {
                scanner.container.setVisibility(View.GONE);
                // This null check does not protect the lines that follow, which dereference
                // fragment anyway.
                if (scanner.fragment != null) {
                    transaction.remove(scanner.fragment);
                }
                scanner.fragment.getWebView().sendIntegerEvent("viewDidDisappear", 1);
                // The disappear event is sent before the commit and before cleanUp, while the
                // fragment is still usable.
                transaction.commit();
                scanner.fragment.cleanUp();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * Do nothing.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
