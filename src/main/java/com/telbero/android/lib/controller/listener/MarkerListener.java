package com.telbero.android.lib.controller.listener;

/**
 * Marks the activities that show the main layout and get SGActivityAbstract's full navigation,
 * back-button and teardown behaviour. It has no methods.
 */
public interface MarkerListener {
}
