package com.telbero.android.lib.controller.basket;

import android.net.Uri;
import android.os.Build;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.ResourceIds;
import com.telbero.android.lib.controller.RequestController;
import com.telbero.android.lib.controller.deeplink.DeepLinkHandler;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.util.DeviceInfo;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

/**
 * The deep-link handler. Each link gets the next serial; the loading overlay shows until the
 * backend finishes the newest link. An older link's finish leaves the overlay up.
 */
public class BasketController implements DeepLinkHandler {

    protected String logTag = getClass().getSimpleName();

    private SGActivityAbstract activity;

    private SGInterjectionOverlay overlay;

    /**
     * Serial of the newest link sent; 0 before the first.
     */
    private int linkSerial = 0;

    @Override
    public void setActivity(SGActivityAbstract activity) {
        this.activity = activity;
    }

    @Override
    public void handleDeepLink(Uri uri) {
        // The serial is incremented before sending, so the backend gets the value finishDeepLink
        // later compares. The first link gets 1.
        linkSerial++;
        // The overlay is fetched on every link and kept, so finishDeepLink hides the one shown for
        // the newest link.
        overlay = ControllerRegistry.getInterjectionHolder().getOverlay();
        overlay.setInterjectionText(ControllerRegistry.getStringResolver().getString(ResourceIds.deepLinkIsLoading));
        overlay.show();

        RequestController requestController = ControllerRegistry.getRequestController();
        // Without a request controller the link is not sent, but the serial has still advanced.
        if (requestController != null) {
            Logger.debug(logTag, "openDeepLink linkSerial: " + linkSerial + " url: " + uri);
            requestController.setActivity(activity);
            requestController.postOpenDeepLink(uri.toString(), getSourceApp(), linkSerial);
        }
    }

    @Override
    public void onDeepLinkResponse(int linkSerial) {
        Logger.debug(logTag, "deepLinkResponse linkSerial: " + linkSerial);
    }

    @Override
    public void finishDeepLink(int linkSerial) {
        Logger.debug(logTag, "deepLinkResponseFinished linkSerial: " + linkSerial);
        // Finishes of older serials are ignored, so a link opened while another is loading keeps
        // the overlay up until its own finish.
        if (linkSerial == this.linkSerial && overlay != null) {
            overlay.hide();
        }
    }

    /**
     * The app that opened the link, as the system reports it (Android 5.1 and later), or null.
     */
    private String getSourceApp() {
        String sourceApp = null;
        if (activity != null && DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1)) {
            Uri referrer = activity.getReferrer();
            if (referrer != null) {
                sourceApp = referrer.toString();
            }
        }
        return sourceApp;
    }
}
