package com.telbero.android.lib.controller.push;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.ResourceIds;
import com.telbero.android.lib.controller.logging.ErrorLogger;

import java.io.IOException;

/**
 * Asynchronously registers the app at Google's GCM service. Saves the token and sends it to the
 * backend service.
 */
class RegisterTask extends AsyncTask<Void, Void, String> {

    /**
     * enclosing class. notifies it when the registration is completed.
     */
    final PushRegistrar owner;

    /**
     * create a RegisterTask
     *
     * @param whenFinished registration service to inform on success
     */
    RegisterTask(PushRegistrar whenFinished) {
        owner = whenFinished;
    }

    /**
     * Triggers google|android services to return a registration token. That token is necessary for
     * being able to receive push messages.
     */
    protected String fetchRegistrationId(Void... params) {
        String msg;
        try {
            // Created here as well in case the task runs without registerWithGcm having set it.
            if (owner.gcm == null) {
                owner.gcm = GoogleCloudMessaging.getInstance(SGAbstractApplication.getAppContext());
            }
            owner.registrationId = owner.gcm.register(SGAbstractApplication.getAppContext().getString(ResourceIds.gcmSenderId));
            msg = "Device registered successfully with registration id : " + owner.registrationId;
            Log.i(owner.logTag, msg);
        } catch (IOException ioe) {
            msg = "Device registration for push notifications was not successfull: ";
            ErrorLogger.logError(owner.logTag, msg, ioe.getMessage());
        }
        // After an IOException this returns the previous registrationId, which may be null.
        return owner.registrationId;
    }

    /**
     * Callback when registration is finished. if a  registration id exists, it is send to the
     * backend and stored in the cache.
     */
    protected void onRegistrationFinished(String regid) {
        // Null, empty or whitespace-only ids are neither sent nor cached. The field is read rather
        // than the regid argument, though both hold the same value.
        if ((owner.registrationId != null) && (owner.registrationId.trim().length() > 0)) {
            // The token is sent before it is cached.
            owner.sendRegistrationId(owner.registrationId);
            owner.saveToken(owner.registrationId);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs off the main thread because gcm.register blocks on the network.
        return fetchRegistrationId(params);
    }

    @Override
    protected void onPostExecute(String regid) {
        // Runs on the main thread after doInBackground.
        onRegistrationFinished(regid);
    }

}
