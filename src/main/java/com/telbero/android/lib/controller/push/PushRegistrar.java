package com.telbero.android.lib.controller.push;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.controller.logging.ErrorLogger;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.core.cache.CacheEntry;

/**
 * Handles registration for push messages received with Android GCM. If GCM service
 * is not available on a device an information is logged and no registration takes place.
 */
public class PushRegistrar {

    /**
     * Package-private so RegisterTask can create the instance lazily and register through it.
     */
    GoogleCloudMessaging gcm;

    /**
     * Written by RegisterTask on its background thread and read again in onPostExecute.
     */
    String registrationId;

    String logTag = getClass().getSimpleName();

    private Activity activity;

    /**
     * Sends the registration id to the server
     *
     * @param newId registration id
     */
    void sendRegistrationId(String newId) {
        Logger.debug(logTag, "Sending register id to server : " + newId);
        ControllerRegistry.getRequestController().postPushToken(newId);
    }

    private void registerWithGcm() {
        // Without Play Services, nothing is registered and no token is sent.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(SGAbstractApplication.getAppContext());
            registerInBackground();
        }
    }

    /**
     * Stores the registration ID in the cache.
     *
     * @param newId registration ID
     */
    final void saveToken(String newId) {
        // Save the regid in the cache
        CacheEntry cacheEntry = new CacheEntry(newId, "pushTokenContext", "pushMessageDeviceToken");
        ControllerRegistry.getCacheStore().putVariable(cacheEntry);
    }

    /**
     * Check if google services is available
     *
     * @return true if google services is available
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SGAbstractApplication.getAppContext());
        boolean gcmAvailable = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable errors show the Play Services dialog on the activity. If setActivity was
            // never called, that activity is null.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000).show();
            } else {
                Logger.info(logTag, "This device is not supported.");
                ErrorLogger.logError(logTag, "This device is not supported for push messages.");
            }
            // Reported as unavailable even when the dialog was shown. Registration is not retried
            // after the user acts on the dialog.
            gcmAvailable = false;
        }
        return gcmAvailable;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p/>
     * Sends the registration ID to the server and stores it in the cache.
     */
    private void registerInBackground() {
        Logger.debug(logTag, "Registering for push messages");
        new RegisterTask(this).execute(null, null, null);
    }

    /**
     * Check if a registration token exists. If yes, it is send to the backend. If not,
     * a new registration is send to Google's push service.
     */
    public void register() {
        CacheEntry regidCache = ControllerRegistry.getCacheStore().getVariable("pushMessageDeviceToken", "pushTokenContext");
        // the registration id did not change. Send it to the backend
        if (regidCache != null) {
            sendRegistrationId(regidCache.value);
        } else {
            // no cached registration id, register with GCM
            registerWithGcm();
        }
    }

    /**
     * Activity used to show the Play Services error dialog.
     *
     * @param activity the current activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
