package com.telbero.android.lib.controller.notification;

/**
 * Marks a listener that registers with the {@link com.telbero.android.lib.controller.cart.CartController}
 * under a name.
 */
public interface MonitorListener {
}
