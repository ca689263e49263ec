package com.telbero.android.lib.model.commands.server;

/**
 * The body of a "locationServiceStatusDidChange" command.
 */
class LocationServiceStatusPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGlocationServiceStatusDidChange statusChange;
    private boolean enabled;

    /**
     * Serializes as {"enabled": true} or {"enabled": false}; the back reference is left out.
     */
    public LocationServiceStatusPayload(SGlocationServiceStatusDidChange statusChange,
            boolean enabled) {
        this.statusChange = statusChange;
        this.enabled = enabled;
    }
}
