package com.telbero.android.lib.controller.listener;

/**
 * Marker interface for types that follow the lifecycle of a
 * {@link com.telbero.android.lib.view.custom.SGWebView} they registered with
 */
public interface LifecycleListener {
}
