package com.telbero.android.lib.controller.listener;

/**
 * Base listener interface
 */
public interface BaseListener {
}
