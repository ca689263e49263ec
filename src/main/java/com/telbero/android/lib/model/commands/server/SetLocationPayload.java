package com.telbero.android.lib.model.commands.server;

/**
 * The body of a "setLocation" command with a fix: {"location": {longitude, latitude, accuracy}}.
 */
class SetLocationPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGsetLocation setLocation;
    /**
     * Nested, so the position sits under "location" rather than at the top level of the payload.
     */
    private LocationPayload location;

    public SetLocationPayload(SGsetLocation setLocation, LocationPayload location) {
        this.setLocation = setLocation;
        this.location = location;
    }
}
