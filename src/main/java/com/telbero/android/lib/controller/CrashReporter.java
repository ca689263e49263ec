/*
 * Installs itself as the process-wide handler for uncaught exceptions. For each crash it logs the
 * stack trace and posts it with app and device details to a crash endpoint, then passes the
 * exception on. The constructor saves the previous default handler before replacing it.
 * uncaughtException builds the trace text, and sendCrashReport collects the fields into a query
 * string and hands both to HttpUtils.postAsync. The saved handler then runs, so the platform's
 * normal crash handling still happens.
 */
package com.telbero.android.lib.controller;

import android.text.TextUtils;
import android.util.Log;

import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.ResourceIds;

import com.telbero.android.lib.controller.utils.HttpUtils;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class CrashReporter implements HtmlPatterns, Thread.UncaughtExceptionHandler {

    // member
    private static String crashUrl = "https://api.crashlog.example/applog/crash";
    private String tag;
    /**
     * This is the handler that was default before this one. It receives the exception after
     * reporting, unless it is null or this same instance.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;


    public CrashReporter() {
        // init fields
        tag = this.getClass().getSimpleName();
        // The app's crashUrl setting, when given, replaces the built-in address.
        String url = SGAbstractApplication.getAppContext().getString(ResourceIds.crashUrl);
        if (!TextUtils.isEmpty(url)) {
            crashUrl = url;
        }
        // The old handler has to be read before setDefaultUncaughtExceptionHandler replaces it,
        // otherwise the chain to it would be lost.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void sendCrashReport(String stackTrace, String exceptionName, String message) {

        // build config params
        Map<String, String> crashConfig = new HashMap<String, String>();
        crashConfig.put("errorClass", exceptionName);
        crashConfig.put("errorDescription", message);
        crashConfig.put("apiPath", AppConfig.getApiUrl());
        crashConfig.put("appIdentifier", AppConfig.getAppIdentifier());
        crashConfig.put("appVersion", AppConfig.getAppVersion());
        crashConfig.put("codebase", AppConfig.getCodeBase());
        crashConfig.put("libVersion", AppConfig.getLibVersion());
        crashConfig.put("interfaceType", SGActivityAbstract.getDeviceType());
        crashConfig.put("timestamp", SGActivityAbstract.getCurrentTimeSeconds());
        // device system properties
        crashConfig.put("platform", "android");
        crashConfig.put("osVersion", DeviceInfo.getOsRelease());
        crashConfig.put("deviceId", DeviceInfo.getAndroidId());
        crashConfig.put("deviceName", DeviceInfo.getModel());
        crashConfig.put("deviceManufacturer", DeviceInfo.getManufacturer());

        // build query string
        String queryString = HttpUtils.buildQueryString(crashConfig);

        // crashUrl is the app's crashUrl resource when that was non-empty at construction, else
        // the built-in address.
        HttpUtils.postAsync(crashUrl, queryString, stackTrace);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        String exceptionName = null;
        String exceptionMessage = null;

        // A null throwable skips logging and reporting but is still forwarded to the previous
        // handler below.
        if (exception != null) {
            exceptionName = exception.getClass().getSimpleName();
            exceptionMessage = exception.getMessage();
            Log.d(tag, "call uncaughtException: " + exceptionName);
            // The trace is written through a PrintWriter into a StringWriter, so it can be both
            // logged and sent as plain text.
            final Writer result = new StringWriter();
            PrintWriter printWriter = new PrintWriter(result);
            exception.printStackTrace(printWriter);
            String stackTrace = result.toString();
            printWriter.close();

            Log.e(tag, stackTrace);
            // send crash report
            sendCrashReport(stackTrace, exceptionName, exceptionMessage);
        }

        // The self-check prevents endless recursion when this instance was already the default
        // handler at construction.
        if (defaultHandler != null && defaultHandler != this) {
            defaultHandler.uncaughtException(thread, exception);
        }

    }
}
