package com.telbero.android.lib.controller.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.telbero.android.lib.view.SGActivityAbstract;

import java.io.IOException;

/**
 * Helper inner class to get the advertising id. <br/>Receives the Activity's and Application's context and requests and stores the relevant information.
 * Once done, it passes the info object to {@link AdvertisingIdHelper}.
 */
final class AdvertisingIdTask implements Runnable {

    final String appVersion;
    final Context context;
    final SGActivityAbstract sgActivity;

    /**
     * Constructor required to assign the useful request information
     *
     * @param context - The Application's Context
     * @param sgActivity - The Application's FragmentActivity instance
     */
    AdvertisingIdTask(Context context, SGActivityAbstract sgActivity, String appVersion) {
        super();
        this.context = context;
        this.sgActivity = sgActivity;
        this.appVersion = appVersion;
    }

    /**
     * Runs off the main thread, since getAdvertisingIdInfo must not be called from it.
     */
    @Override
    public void run() {
        AdvertisingIdClient.Info info = null;

        // Each failure is only printed, so the app start below is sent whatever happens.
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        AdvertisingIdHelper.onAdvertisingIdFetched(this.sgActivity, appVersion, info);
    }
}
