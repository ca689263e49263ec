package com.telbero.android.lib.controller.scanner;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Tracks barcodes. Does nothing else.
 */
public class BarcodeTracker extends Tracker<Barcode> {

    /**
     * {@inheritDoc}
     *
     * Executed when a new barcode is recognized. Set an overriding implementation in order to
     * handle recognized barcodes.
     *
     * @param i barcode id
     * @param barcode barcode data
     */
    @Override
    public void onNewItem(int i, Barcode barcode) {
        super.onNewItem(i, barcode);
    }

    /**
     * {@inheritDoc}
     *
     * Executed when an update of a barcode has occurred. Set an overriding implementation in order
     * to handle recognized barcodes.
     *
     * @param detections barcode detection data
     * @param barcode barcode data
     */
    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode barcode) {
        super.onUpdate(detections, barcode);
    }

    /**
     * {@inheritDoc}
     *
     * Executed when the barcode is missing from the current detections. Set an overriding
     * implementation in order to handle this event.
     *
     * @param detections barcode detection data
     */
    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {
        super.onMissing(detections);
    }

    /**
     * {@inheritDoc}
     *
     * Notifies this tracker that it is no longer tracking a barcode. Set an overriding
     * implementation in order to handle this event.
     */
    @Override
    public void onDone() {
        super.onDone();
    }
}
