package com.telbero.android.lib.core.a;

/**
 * Interface for load handling.
 */
public interface LoadHandler {

    /**
     * Starts the load handler task.
     */
    public void start();

    /**
     * Stops the load handler task.
     */
    public void stop();

    /**
     * Returns the delay.
     */
    public long getDelay();
}
