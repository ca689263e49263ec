/*
 * Builds a "locationServiceStatusDidChange" command: the constructor stores one on or off flag,
 * then sets it, wrapped in a payload, as the command's parameters.
 */
package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

/**
 * Tells the server that the location service was switched on or off.
 */
public class SGlocationServiceStatusDidChange extends SGServerCommand implements ServerCommand {
    private boolean enabled;

    public SGlocationServiceStatusDidChange(boolean enabled) {
        this.enabled = enabled;
        // Runs after the field is set, because the payload takes enabled when it is built.
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        LocationServiceStatusPayload params = new LocationServiceStatusPayload(this, enabled);
        super.setParametersForCompleteJson("locationServiceStatusDidChange", params);
    }
}
