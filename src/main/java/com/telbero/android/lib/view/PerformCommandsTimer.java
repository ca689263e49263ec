/*
 * Runs a list of commands against one WebView after a delay. Ticks are ignored, and once
 * millisInFuture has elapsed after start(), the stored commands and WebView go to the shared
 * SGCommandHandler.
 */
package com.telbero.android.lib.view;

import android.os.CountDownTimer;

import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.List;

// performs the given commands on the WebView once the countdown has finished
class PerformCommandsTimer extends CountDownTimer {

    final SGActivityAbstract activity;
    final List commands;
    final SGWebView webView;

    PerformCommandsTimer(SGActivityAbstract activity, long millisInFuture, long countDownInterval, List commands, SGWebView webView) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.commands = commands;
        this.webView = webView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // not used
    }

    @Override
    public void onFinish() {
        // Nothing is performed if the timer is cancelled before it finishes.
        SGCommandHandler.getInstance().performCommands(commands, webView);
    }

}
