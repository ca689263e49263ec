/*
 * One-shot countdown that ignores ticks and, on finishing, has its RequestController send the
 * buffered commands and clear them.
 */
package com.telbero.android.lib.controller;

import android.os.CountDownTimer;

class BufferFlushTimer extends CountDownTimer {

	final RequestController owner;

	BufferFlushTimer(RequestController owner, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		owner.flushBuffer();
	}

}
