package com.google.android.gms.common;

/**
 * Stands in for Google Play services' exception for services the user can repair (install,
 * update or enable). The stand-in services are always there, so nothing throws it.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
