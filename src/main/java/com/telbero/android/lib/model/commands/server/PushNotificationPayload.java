package com.telbero.android.lib.model.commands.server;

/**
 * The body of an "openPushNotification" command.
 */
class PushNotificationPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGopenPushNotification pushNotification;
    private String notificationId;

    /**
     * Serializes as {"notificationId": id}; the transient back reference is not written.
     */
    public PushNotificationPayload(SGopenPushNotification pushNotification, String notificationId) {
        this.pushNotification = pushNotification;
        this.notificationId = notificationId;
    }
}
