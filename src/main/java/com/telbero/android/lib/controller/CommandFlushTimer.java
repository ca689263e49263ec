/*
 * Counts down once and, on finishing, runs whatever commands ResourceMonitor still buffers, then
 * unregisters its receiver, so a timeout flushes them even if resources never report done.
 */
package com.telbero.android.lib.controller;

import android.os.CountDownTimer;
import android.util.Log;

class CommandFlushTimer extends CountDownTimer {

    final ResourceMonitor owner;

    CommandFlushTimer(ResourceMonitor owner, long startTime, long interval) {
        super(startTime, interval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        Log.v(owner.tag, "perform commands via timer");

        owner.performBufferedCommands();
        owner.unregisterReceiver();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // not used!

    }


}
