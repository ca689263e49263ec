/*
 * Holds no constants or other members; the class body is empty.
 */
package com.telbero.android.lib.view.scanner;

class ScannerConstants {
}
