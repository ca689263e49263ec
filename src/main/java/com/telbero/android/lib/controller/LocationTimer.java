/*
 * Limits a LocationController request in time. Each tick is only logged, and when the countdown
 * ends it calls stopGettingLocation, which removes the listener and clears the waiting web views.
 */
package com.telbero.android.lib.controller;

import android.os.CountDownTimer;
import android.util.Log;

class LocationTimer extends CountDownTimer {
    
    final LocationController owner;

    LocationTimer(LocationController owner, long startTime, long interval) {
        super(startTime, interval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        Log.e(owner.tag, "on finish countDownTimer");

        owner.stopGettingLocation();

    }

    @Override
    public void onTick(long millisUntilFinished) {
        Log.e(owner.tag, "tick : " + millisUntilFinished);
    }
}
