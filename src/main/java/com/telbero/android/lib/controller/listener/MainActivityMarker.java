package com.telbero.android.lib.controller.listener;

/**
 * Marker type with no methods.
 */
public interface MarkerListener {
}
