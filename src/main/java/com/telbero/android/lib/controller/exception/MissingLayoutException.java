package com.telbero.android.lib.controller.exception;

/**
 * Thrown when a layout the activity needs has not been set
 */
public class MissingLayoutException extends RuntimeException {

    /**
     * The exception is unchecked, so methods that throw it need not declare it.
     */
    public MissingLayoutException(String message) {
        super(message);
    }
}
