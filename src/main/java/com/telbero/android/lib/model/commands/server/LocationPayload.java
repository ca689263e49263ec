package com.telbero.android.lib.model.commands.server;

/**
 * A position under the names pages also get it with: longitude, latitude, accuracy.
 */
class LocationPayload {
    // transient so the owning command is not serialized into the payload
    final transient SGsetLocation setLocation;
    private double longitude;
    private double latitude;
    /**
     * accuracy is a float, while both coordinates are doubles.
     */
    private float accuracy;

    /**
     * Longitude comes before latitude; swapping the two arguments still compiles.
     */
    public LocationPayload(SGsetLocation setLocation, double longitude, double latitude,
            float accuracy) {
        this.setLocation = setLocation;
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracy = accuracy;
    }
}
