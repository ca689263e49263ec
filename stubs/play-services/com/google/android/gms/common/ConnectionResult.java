package com.google.android.gms.common;

/**
 * Stands in for Google Play services' ConnectionResult: the outcome of a connection attempt and
 * the status code that means success.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
