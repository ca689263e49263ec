package com.telbero.android.lib.model.commands.server;

/**
 * The screen block of the appStart device: size in pixels and density (dpi / 160).
 */
class AppStartScreen {
    // transient so the owning command is not serialized into the payload
    final transient SGappStart appStart;
    private int width;
    private int height;
    private float density;

    public AppStartScreen(SGappStart appStart, int width, int height, float density) {
        this.appStart = appStart;
        // Width and height are in pixels, not in density-independent units.
        this.width = width;
        this.height = height;
        // Example: a 480 dpi screen gives a density of 3.0.
        this.density = density;
    }
}
