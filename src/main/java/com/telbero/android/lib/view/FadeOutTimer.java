/*
 * Waits the delay passed by hideLoadingView(), then fades out the fragment's preview; the tick
 * interval exceeds the total, so it acts as a one-shot delay.
 */
package com.telbero.android.lib.view;

import android.os.CountDownTimer;

class FadeOutTimer extends CountDownTimer {

    final MarginAwareFragment fragment;

    FadeOutTimer(MarginAwareFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        fragment.fadeOutPreview();
    }
}
