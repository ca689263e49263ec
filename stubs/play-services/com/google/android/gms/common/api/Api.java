package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Api: names one API a GoogleApiClient is built for, typed
 * by the options it takes.
 */
public final class Api<O extends Api.ApiOptions> {

    /**
     * Options an API is configured with.
     */
    public interface ApiOptions {

        /**
         * Options that must be given when the API is added.
         */
        interface HasOptions extends ApiOptions {
        }
    }
}
