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
     * Records the time from which getDelay measures.
     */
    public void markStart();

    /**
     * Returns the milliseconds since markStart.
     */
    public long getDelay();
}
