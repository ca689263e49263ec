package com.telbero.android.lib.controller.scanner;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Creates trackers for each recognized barcode.
 */
public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private BarcodeListener listener;

    /**
     * Create a tracker factory
     *
     * @param barcodeListener will be notified on each barcode
     */
    public BarcodeTrackerFactory(BarcodeListener barcodeListener) {
        listener = barcodeListener;
    }

    /**
     * {@inheritDoc}
     *
     * Notifies the listener that a new barcode was recognized and returns a new {@link BarcodeTracker}.
     *
     * @param barcode barcode to track
     * @return new {@link BarcodeTracker}
     */
    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        listener.onBarcode(barcode);
        return new BarcodeTracker();
    }
}
