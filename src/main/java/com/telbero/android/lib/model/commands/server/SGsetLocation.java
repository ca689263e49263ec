/*
 * Sends the setLocation command. The action name is the same in both cases; only the payload
 * changes, depending on whether the caller had a valid location.
 */
package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

public class SGsetLocation extends SGServerCommand implements ServerCommand {

    double longitude;
    double latitude;
    float accuracy;
    boolean isValidLocationInstance;

    public SGsetLocation(boolean isValidLocationInstance, double longitude, double latitude,
            float accuracy) {

        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
        this.isValidLocationInstance = isValidLocationInstance;
        createAndSetParameters();
    }

    private void createAndSetParameters() {

        // When the flag is false, the coordinates and accuracy are ignored and an
        // EmptySetLocationPayload is used instead, so callers without a fix can pass any numbers.
        if (isValidLocationInstance) {
            LocationPayload loc = new LocationPayload(this, longitude, latitude, accuracy);
            SetLocationPayload payloadParams = new SetLocationPayload(this, loc);
            super.setParametersForCompleteJson("setLocation", payloadParams);
        } else {
            EmptySetLocationPayload payloadParams = new EmptySetLocationPayload(this);
            super.setParametersForCompleteJson("setLocation", payloadParams);
        }

    }

}
