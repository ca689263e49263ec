/*
 * A countdown that ignores its ticks and, once the given time has passed, flags the web view as
 * deallocated and then destroys it.
 */
package com.telbero.android.lib.view.custom;

import android.os.CountDownTimer;

class WebViewDestroyTimer extends CountDownTimer {

    final SGWebView webview;

    WebViewDestroyTimer(SGWebView wv, long millisInFuture,
        long countDownInterval) {

        super(millisInFuture, countDownInterval);
        webview = wv;
    }

    @Override
    public void onFinish() {
        webview.deallocated = true;
        webview.destroy();
    }

    @Override
    public void onTick(long millisUntilFinished) { }
}
