/*
 * Holds back batches of commands until the web resources they wait on report done, then runs them
 * on the stored web view. registerReceiver opens a pending resource list and listens for local
 * "resource_monitor" broadcasts, and addTempSgCommands attaches a command list. The two are paired
 * by position in resourceListsList and tempSgCommandsList. ResourceMonitorReceiver updates the
 * lists from broadcasts and flushes any batch whose list empties. scheduleTimer can force a flush
 * through CommandFlushTimer.
 */
package com.telbero.android.lib.controller;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.controller.cmdhandler.SGCommandHandler;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceMonitor implements HtmlPatterns {

    protected String tag = this.getClass().getSimpleName();

    private SGSplashScreenContainer splashScreen;
    private SGWebView webView;

    /**
     * Shared with ResourceMonitorReceiver, which processes broadcasts only while this is true;
     * unregisterReceiver resets it.
     */
    static boolean registered = false;
    private static ResourceMonitor instance;

    private BroadcastReceiver receiver = new ResourceMonitorReceiver(this);
    /**
     * This is the current pending list. The receiver reassigns it while looping, so it points at
     * whichever batch was examined last.
     */
    LinkedList<String> tempResourceList = new LinkedList<String>();
    /**
     * Index i here belongs to the same batch as index i in resourceListsList.
     */
    LinkedList<List<Map<String, Object>>> tempSgCommandsList = new LinkedList<List<Map<String, Object>>>();
    LinkedList<LinkedList<String>> resourceListsList = new LinkedList<LinkedList<String>>();
    List<Map<String, Object>> tempSgCommands;


    private ResourceMonitor() {

    }

    public static synchronized ResourceMonitor getInstance() {
        if (instance == null) {
            instance = new ResourceMonitor();
        }
        return instance;
    }

    /**
     * Runs the current batch, removes that pair from both lists and nulls tempSgCommands, so a
     * second call only logs.
     */
    final void performBufferedCommands() {
        if (tempSgCommands != null) {

            SGCommandHandler.getInstance().performCommands(tempSgCommands, webView);
            resourceListsList.remove(tempResourceList);
            tempSgCommandsList.remove(tempSgCommands);
            tempSgCommands = null;
            tempResourceList.clear();

        } else {
            Log.v(tag, "performBufferedSGCommands, tempSgCommands is null.");
        }
    }

    public int getPendingResourceCount() {
        return tempResourceList.size();
    }

    /**
     * For example, 2.5 seconds becomes 2500 ms. The interval of 2501 ms is longer than the
     * countdown, so only onFinish matters. A value of zero or less creates no timer.
     */
    public void scheduleTimer(double timeOutInSeconds) {
        if (timeOutInSeconds > 0) {
            long timeOutInMs = (long) (timeOutInSeconds * 1000);
            Log.v(tag,
                    "create timer with timeOutInMs: " + timeOutInMs);
            CommandFlushTimer flushTimer = new CommandFlushTimer(this, timeOutInMs,
                    (timeOutInMs + 1));
            flushTimer.start();
        } else {
            Log.v(tag, "create no timer");
        }
    }

    public void sendBroadcastMessage(int messageType, String message) {
        Log.v(tag, "Sending following broadcast message : " + message
                + " Type : " + messageType);
        // The action must match the filter in registerReceiver, and the receiver reads the "type"
        // and "message" extras.
        Intent intent = new Intent("resource_monitor");
        intent.putExtra("type", messageType);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(SGAbstractApplication.getAppContext())
                .sendBroadcast(intent);
    }

    public void setWebView(SGWebView webView) {
        this.webView = webView;
    }

    public void setSplashScreen(SGSplashScreenContainer splashScreen) {
        this.splashScreen = splashScreen;
    }

    public void addTempSgCommands(List<Map<String, Object>> sgCommands) {
        tempSgCommandsList.add(sgCommands);
        this.tempSgCommands = sgCommands;

    }

    public void registerReceiver() {
        // The new list becomes the current one, so performBufferedCommands removes it again even
        // when no broadcast arrived in between.
        tempResourceList = new LinkedList<String>();
        resourceListsList.add(tempResourceList);
        // Each call adds a new list, but the receiver is registered at most once until
        // unregisterReceiver resets the flag.
        if (!registered) {
            LocalBroadcastManager.getInstance(SGAbstractApplication.getAppContext())
                    .registerReceiver(receiver, new IntentFilter("resource_monitor"));
            Log.i(tag, "Registering to receiver for BroadcastMessages");
            Log.i(tag, "Type 1: Notification \nType 2: OnPageFinished \nType 3: Error \nType 4: Cancel");
            Log.i(tag, "----------------------");
        } else {
            Log.v(tag, "Already Registered to the receiver");

        }
        registered = true;
    }

    public void unregisterReceiver() {
        registered = false;
        LocalBroadcastManager.getInstance(SGAbstractApplication.getAppContext())
                .unregisterReceiver(receiver);
        Log.i(tag, "Unregistered from Broadcast Receiver");
    }
}
