package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

/**
 * Sends the push token the push service gave this device as a "setPushToken" command.
 */
public class SGsetPushToken extends SGServerCommand implements ServerCommand {
    private String pushToken;

    public SGsetPushToken(String pushToken) {
        this.pushToken = pushToken;
        // This runs after pushToken is set, because the payload copies it when it is built.
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        PushTokenPayload params = new PushTokenPayload(this, pushToken);
        // The action name goes under "c", and the payload under "p".
        super.setParametersForCompleteJson("setPushToken", params);
    }
}
