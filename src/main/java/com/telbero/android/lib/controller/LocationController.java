package com.telbero.android.lib.controller;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.listener.NativeCommandListener;
import com.telbero.android.lib.controller.permission.PermissionListener;
import com.telbero.android.lib.controller.permission.PermissionManager;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.LinkedList;

/**
 * Process-wide singleton that requests location updates, applies an optional accuracy threshold,
 * and pushes results and provider status to the registered web views. A null entry in the list
 * means the result goes through the native command listener instead.
 */
public class LocationController implements LocationListener, HtmlPatterns, PermissionListener {

    // singleton
    private static LocationController instance = null;

    // members
    private static SGActivityAbstract activity;
    protected String tag = this.getClass().getSimpleName();

    /**
     * Contains the {@link LocationManager} instance.
     */
    private LocationManager locationManager;
    /**
     * Contains the {@link PermissionManager} instance.
     */
    private PermissionManager permissionChecker;
    /**
     * Last retrieved location.
     */
    private Location lastLocation;
    /**
     * Specifies if the gpsProvider is enabled
     */
    private boolean gpsEnabled = false;
    /**
     * Specifies if the networkProvider is enabled
     */
    private boolean networkEnabled = false;
    /**
     * Latest status of the location availability
     */
    private boolean locationServiceEnabled = false;
    /**
     * Indicates if the timer is running or not.
     */
    private boolean timerRunning = false;
    /**
     * Defines if there is a threshold for accuracy.
     */
    private float accuracyThreshold = -1;

    private CountDownTimer locationTimer;

    /**
     * Default timeout of 60000 ms. Only setTimeoutSeconds changes it, within 1 to 60 seconds.
     */
    private long timeoutMs = 60 * 1000;

    private boolean updatesRequested = false;

    private LinkedList<SGWebView> webViews = new LinkedList<SGWebView>();

    private NativeCommandListener locationSender;

    // methods

    /**
     * @return the singleton *
     */
    public static synchronized LocationController getInstance(SGActivityAbstract activity) {
        // Every call replaces the static activity, even when the instance already exists. The
        // constructor only uses the activity from the first call.
        LocationController.activity = activity;
        if (LocationController.instance == null) {
            LocationController.instance = new LocationController();
        }
        return LocationController.instance;
    }

    private LocationController() {

        this.locationSender = ControllerRegistry.getRequestController();
        this.locationSender.setActivity(activity);

        permissionChecker = PermissionManager.getInstance(activity);

    }


    /**
     * this method sees if the location is good enough
     *
     * @param location location to observe.
     */
    private void checkLocation(Location location) {


        if (location != null) {
            if (accuracyThreshold != -1) {
                // This tests lastLocation, not the argument. onLocationChanged assigns it just
                // before, so the two are the same object on that path.
                if (lastLocation.getAccuracy() < accuracyThreshold) {
                    notifyWebViews(location);
                }
            } else {
                notifyWebViews(location);
            }
        } else {
            Log.e(tag, "checkLocationWithGivenCriterias/location is null.");
        }

    }

    /**
     * Sending location to server as event
     *
     * @param location location that is to be sent
     */
    private void sendLocationAsEvent(Location location, SGWebView webView) {

        if (location != null) {

            Log.v(tag, "Sending location as event");
            logLocationDetails(location);
            webView.sendLocation(true, location.getLongitude(), location.getLatitude(), location.getAccuracy());

        } else {
            webView.sendLocation(false, 0.0, 0.0, 0);
            Log.w(tag, "sendLocationAsEvent/location is null. Sending empty jsonArray");
        }
    }


    /**
     * Sends the Location Service status to server
     *
     * @param enabled Flag to indicate if location service is enabled or not.
     */
    private void sendServiceStatusToServer(boolean enabled) {

        Log.v(tag, "sendLocationServiceStatusToServer : " + enabled);
        locationSender.postLocationServiceStatus(enabled);

    }

    /**
     * Sends the Location Service status as event to the given web view
     *
     * @param enabled Flag to indicate if location service is enabled or not.
     */
    private void sendServiceStatusAsEvent(boolean enabled, SGWebView sgWebView) {

        Log.v(tag, "sendLocationServiceStatusAsEvent : " + enabled);
        sgWebView.sendLocationStatus(enabled);
    }

    /**
     * Sends the location to every registered web view (or to the server for empty entries)
     * and stops the updates once a location is known.
     *
     * @param location the location to send, may be null
     */
    private void notifyWebViews(Location location) {

        SGWebView currentWebView;
        int wVIndex = 0;
        int length = webViews.size();
        // The size is read once. notifyWebViews clears the list only after this loop, so the bound
        // holds.
        for (wVIndex = 0; wVIndex < length; wVIndex++) {
            currentWebView = webViews.get(wVIndex);
            if (currentWebView != null) {
                // Send location with event in web view.
                sendLocationAsEvent(location, currentWebView);
            } else {

                // Send location with native command
                sendLocationToServer(location);
            }


        }
        // Only a real fix ends the session. A null location, such as when the service is disabled,
        // leaves updates running.
        if (location != null) {
            stopGettingLocation();
        }
    }

    /**
     * Checks if location service is enabled or not.
     *
     * @return true if available; false otherwise
     */
    private boolean isLocationServiceEnabled() {

        // Also starts the timeout timer as a side effect, so every status check can begin a
        // countdown.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (!timerRunning) {
            startTimer();
        }

        boolean isLocationServiceEnabled = false;

        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gpsEnabled && !networkEnabled) {
                isLocationServiceEnabled = false;
            } else {
                isLocationServiceEnabled = true;
            }
        }

        return isLocationServiceEnabled;
    }

    /**
     * Check the availability of location service and send it to web view server
     */
    private void checkLocationServiceStatus() {

        boolean isEnabled = isLocationServiceEnabled();
        SGWebView currentWebView = null;
        Log.v(tag, "checkLocationServiceStatus : " + isEnabled);

        // Status is pushed only when it changes, so repeated provider callbacks with the same
        // result send nothing.
        if (locationServiceEnabled != isEnabled) {
            locationServiceEnabled = isEnabled;
            int length = webViews.size();
            int i;
            for (i = 0; i < length; i++) {
                currentWebView = webViews.get(i);
                if (currentWebView != null) {
                    sendServiceStatusAsEvent(locationServiceEnabled, currentWebView);
                } else {

                    sendServiceStatusToServer(locationServiceEnabled);
                }
            }
        }

    }

    /**
     * Sending location to server
     *
     * @param location location that is to be sent
     */
    private void sendLocationToServer(Location location) {

        if (location != null) {
            Log.v(tag, "Sending location to server");
            logLocationDetails(location);
            locationSender.postLocation(true, location.getLongitude(), location.getLatitude(), location.getAccuracy());

        } else {
            locationSender.postLocation(false, 0.0, 0.0, 0);
            Log.e(tag, "sendLocationToServer/location is null.");
        }
    }


    /**
     * this method removes the listener and forbids getting location from provider.
     */
    final void stopGettingLocation() {

        if (locationManager != null) {
            locationManager.removeUpdates(this);

            updatesRequested = false;
            // The next request starts a timer of its own.
            locationTimer.cancel();
            timerRunning = false;

            // Registered views are dropped, so each new request must call addWebView again.
            webViews.clear();

            Log.w(tag, "Stop getting location updates and set SGWebView as null!");

        } else {
            Log.e(tag, "stopGettingLocation/location is null.");
        }
    }


    /**
     * Log location details with log
     *
     * @param location Taken location
     */
    private void logLocationDetails(Location location) {

        if (location != null) {
            Log.i(tag, "New Location");
            Log.i(tag, "------------");
            Log.i(tag, "Provider : " + location.getProvider());
            Log.i(tag, "Latitude : " + location.getLatitude());
            Log.i(tag, "Longtitude : " + location.getLongitude());
            Log.i(tag, "Accuracy : " + location.getAccuracy());

        } else {
            Log.e(tag, "logLocationDetails/location is null.");
        }
    }

    /**
     * Starts timer for location retrieving
     */
    private void startTimer() {
        timerRunning = true;
        locationTimer = new LocationTimer(this, timeoutMs, DateUtils.SECOND_IN_MILLIS);
        locationTimer.start();
    }

    /**
     * this method is used to know if gps is enbaled and then starts to get location.
     */
    public void startLocationUpdates() {
        // Must run first, because it assigns locationManager, which the request calls below use.
        locationServiceEnabled = isLocationServiceEnabled();

        // The request codes 5 and 4 must match the cases in onPermissionResult. When permission is
        // not yet granted, the request is made from that callback instead.
        if (permissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 5, this)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
        }
        if (permissionChecker.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 4, this)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, this);
        }
        if (locationServiceEnabled) {
            updatesRequested = true;
        } else {
            // With no provider enabled, every view gets a failure result straight away. Updates
            // may still have been requested above.
            notifyWebViews(null);
        }
    }

    /**
     * This method sets the timer value. Range is choosen from 1s to 60s. If the user enters value which is bigger or lesser the given values,
     * the current value is kept.
     *
     * @param timeoutSeconds Timer value entered by the user in seconds
     */
    public void setTimeoutSeconds(int timeoutSeconds) {

        if (timeoutSeconds >= 1 && timeoutSeconds <= 60) {
            Log.i(tag, "Set timer count. Valid value : " + timeoutSeconds);
            // Example: 30 gives 30000 ms. Only timers started after this call use the new value.
            timeoutMs = timeoutSeconds * DateUtils.SECOND_IN_MILLIS;

        } else {
            Log.i(tag, "Timer value is not valid. Actual value is " + timeoutMs);
        }

    }

    @Override
    public void onPermissionResult(int requestCode, boolean permissionAccepted) {
        // A denied permission requests no updates; asking a provider without it would throw.
        if (!permissionAccepted) {
            return;
        }
        switch (requestCode) {
            case 5:
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
                break;
            // With no break, this falls through to default, which only breaks.
            case 4:
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, this);
            default:
                break;
        }

    }


    public void addWebView(SGWebView sgWebView) {
        webViews.add(sgWebView);
    }

    /**
     * Set the Accuracy of the location
     *
     * @param accuracyTh Threshold entered by the user
     */
    public void setAccuracyThreshold(String accuracyTh) {

        if (accuracyTh != null) {
            if (accuracyTh.trim().length() > 0) {
                // Non-numeric text throws NumberFormatException here. The threshold only ever
                // tightens: with 50 set, 80 is ignored and 20 is accepted.
                float inputTh = Float.valueOf(accuracyTh.trim());
                if (accuracyThreshold == -1 || inputTh < accuracyThreshold) {
                    accuracyThreshold = inputTh;
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(tag, "Location changed");
        lastLocation = location;

        // Fixes that arrive before startLocationUpdates marks updates as requested are stored but
        // not sent.
        if (location != null && updatesRequested) {
            checkLocation(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(tag, provider + "disabled");
        checkLocationServiceStatus();
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(tag, provider + "enabled");
        checkLocationServiceStatus();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(tag, "Status changed");
    }


}
