package com.telbero.android.lib.view.scanner;

/**
 * This interface is primarily used to give access to the raw picture
 * data taken.
 */
public interface PictureDataListener {

    /**
     * A stand-in for {@link android.hardware.Camera.PictureCallback#onPictureTaken(byte[], android.hardware.Camera)}.
     *
     * @param bytes data The data argument by Camera.
     */
    void onPictureData(byte[] bytes);
}
