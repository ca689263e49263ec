package com.telbero.android.lib.controller.image.loader;

import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.util.FileCache;

/**
 * Clears the app's image and file cache and logs the requests that pass through the controllers.
 */
public class ImageController {

    /**
     * Deletes the cached files.
     */
    public void clear() {
        // FileCache is static, so every user of it loses its cached files, not only this
        // controller.
        FileCache.clearCache();
    }

    public void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
