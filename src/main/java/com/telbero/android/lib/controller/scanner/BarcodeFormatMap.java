package com.telbero.android.lib.controller.scanner;

import android.util.SparseArray;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * A small map of string constants representing a barcode type.
 */
class BarcodeFormatMap extends SparseArray<String> {

    /**
     * Enclosing class. not really used.
     */
    final ScannerController owner;

    /**
     * Create a BarcodeFormatMap
     *
     * @param scannerController the caller
     */
    BarcodeFormatMap(ScannerController scannerController) {
        super();
        owner = scannerController;

        put(Barcode.UPC_E, "UPC_E");
        put(Barcode.CODE_39, "CODE_39");
        put(Barcode.EAN_13, "EAN_13");
        put(Barcode.EAN_8, "EAN_8");
        put(Barcode.CODE_93, "CODE_93");
        put(Barcode.CODE_128, "CODE_128");
        // The label "PDF_417" has an underscore that the constant name PDF417 does not.
        put(Barcode.PDF417, "PDF_417");
        put(Barcode.QR_CODE, "QR_CODE");
        put(Barcode.ITF, "ITF");
        put(Barcode.DATA_MATRIX, "DATA_MATRIX");
    }
}
