package com.telbero.android.lib.view.scanner;

import android.hardware.Camera;

import com.google.android.gms.common.images.Size;

/**
 * PreviewSizes is a {@link com.google.android.gms.common.images.Size} wrapper container
 * that makes it easier to pass dimensions.
 */
class PreviewSizes {
    private Size previewSize;
    private Size pictureSize;

    /**
     * Both arguments must be non-null; a null preview or picture size throws at construction.
     */
    public PreviewSizes(Camera.Size preview, Camera.Size picture) {
        // Both Camera.Size values are copied into immutable Size objects at construction, so later
        // changes to the camera parameters do not show up here.
        this.previewSize = new Size(preview.width, preview.height);
        this.pictureSize = new Size(picture.width, picture.height);
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public Size getPictureSize() {
        return pictureSize;
    }

}
