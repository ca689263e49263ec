package com.telbero.android.lib.model.commands.server;

/**
 * The body of a "setPushToken" command.
 */
class PushTokenPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGsetPushToken setPushToken;
    private String pushToken;

    /**
     * Serializes as {"pushToken": token}; the token is sent as given.
     */
    public PushTokenPayload(SGsetPushToken setPushToken, String pushToken) {
        this.setPushToken = setPushToken;
        this.pushToken = pushToken;
    }
}
