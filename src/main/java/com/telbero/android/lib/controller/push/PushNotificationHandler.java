/*
 * Opens one push message at a time. handlePushNotification shows a loading overlay, records the
 * message id and asks the request controller to open it. finishPushNotification hides the overlay
 * when it gets the same id. The idle flag guards the gap between the two calls: while it is false,
 * each new message is only logged and dropped, and only finishPushNotification sets it back.
 */
package com.telbero.android.lib.controller.push;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.ResourceIds;
import com.telbero.android.lib.controller.RequestController;
import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

public class PushNotificationHandler implements HtmlPatterns {

    protected String logTag = getClass().getSimpleName();

    private SGInterjectionOverlay overlay = null;

    private String notificationId;

    /**
     * Static, so setActivity on any instance replaces the activity that every instance passes to
     * the request controller.
     */
    private static SGActivityAbstract activity;

    private boolean idle = true;

    public PushNotificationHandler setActivity(SGActivityAbstract activity) {
        this.activity = activity;
        return this;
    }

    public void showLoadingOverlay() {
        idle = false;
        overlay = ControllerRegistry.getInterjectionHolder().getOverlay();
        overlay.setInterjectionText(ControllerRegistry.getStringResolver().getString(ResourceIds.pushIsLoading));
        overlay.show();
    }

    public void handlePushNotification(String messageId) {

        if (idle) {
            showLoadingOverlay();
            notificationId = messageId;
            RequestController requestController = ControllerRegistry.getRequestController();
            // Without a request controller the overlay stays up and idle stays false until
            // finishPushNotification runs.
            if (requestController != null) {
                Logger.debug(logTag, "openPushNotification notificationId: " + messageId);
                requestController.setActivity(activity);
                requestController.postOpenPushNotification(messageId);
            }
        } else {
            Logger.warn(logTag, "Another push message is in progress. Cannot handle this one : " + messageId);
        }
    }

    /**
     * @param messageId identifier of the push message. Has to be identical with the id send with #openPushNotification
     */
    public void finishPushNotification(String messageId) {
        if(overlay == null) {
            overlay = ControllerRegistry.getInterjectionHolder().getOverlay();
        }
        // A different id leaves the overlay showing, yet idle is still restored below, so the next
        // message is accepted.
        if (notificationId.equals(messageId)) {
            overlay.hide();
        }
        idle = true;
    }
}
