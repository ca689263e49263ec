/*
 * Delays renderWebView() for renderWebViewDelayed() and carries its showView flag; the tick
 * interval is one past the delay, making it a one-shot timer.
 */
package com.telbero.android.lib.view;

import android.os.CountDownTimer;

class  RenderWebViewTimer extends CountDownTimer {

    final MarginAwareFragment fragment;
    final boolean showView;

    RenderWebViewTimer(MarginAwareFragment fragment, long millisInFuture, long countDownInterval, boolean showView) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.showView = showView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        fragment.renderWebView(showView);
    }
}
