package com.telbero.android.lib.controller.scanner;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Listener notified when barcodes are recognized
 */
public interface BarcodeListener {
    /**
     * Called when a barcode has been recognized.
     * @param barcode recognized barcode
     */
    void onBarcode(Barcode barcode);
}
