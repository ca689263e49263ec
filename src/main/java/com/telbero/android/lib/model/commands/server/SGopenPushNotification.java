/*
 * Sends the openPushNotification command for one notification id, wrapped in a
 * PushNotificationPayload that the base class turns into JSON when toJsonObject is called.
 */
package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

public class SGopenPushNotification extends SGServerCommand implements ServerCommand {
    private String notificationId;

    public SGopenPushNotification(String notificationId) {
        this.notificationId = notificationId;
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        PushNotificationPayload params = new PushNotificationPayload(this, notificationId);
        super.setParametersForCompleteJson("openPushNotification", params);
    }
}
