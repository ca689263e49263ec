package com.telbero.android.lib.controller.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.RequestController;
import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Helper class to execute the {@link com.google.android.gms.ads.identifier.AdvertisingIdClient#getAdvertisingIdInfo(android.content.Context)}
 * in a background thread
 */
public class AdvertisingIdHelper {

    /**
     * Starts a background thread that fetches the AdvertisingId.
     * Once it has it, the app start is sent from that thread.
     *
     * @param sgActivity - The Application's Activity
     * @param appVersion - The app version the app start carries
     * @param context    - The Application's Context
     */
    public static void fetchAdvertisingId(SGActivityAbstract sgActivity, String appVersion, Context context) {
        new Thread(new AdvertisingIdTask(context, sgActivity, appVersion)).start();
    }

    /**
     * Executed once the advertising Id been found
     *
     * @param info - The AdvertisingIdClient.Info that should be sent to the SGRequestController
     */
    static void onAdvertisingIdFetched(SGActivityAbstract sgActivity, String appVersion, AdvertisingIdClient.Info info) {
        // extract id from info object and pass it with the app start
        String advertisingId = null;
        // A null info, when the lookup failed, still sends the app start, with a null advertising
        // id.
        if (info != null) {
            advertisingId = info.getId();
        }
        // Runs on the background thread that did the lookup, not on the main thread.
        RequestController _controller = ControllerRegistry.getRequestController();
        _controller.setActivity(sgActivity);
        _controller.sendAppStart(appVersion, advertisingId);
    }
}
