package com.google.android.gms.common;

/**
 * Stands in for Google Play services' exception for services that are missing and cannot be
 * repaired. The stand-in services are always there, so nothing throws it.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
