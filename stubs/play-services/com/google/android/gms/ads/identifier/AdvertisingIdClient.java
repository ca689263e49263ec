package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stands in for Google Play services' advertising id client, an ad service: a plain stand-in
 * that hands out one random id for the life of the process, as the real service keeps one id
 * until the user resets it.
 */
public class AdvertisingIdClient {

    private static final String ADVERTISING_ID = UUID.randomUUID().toString();

    /**
     * The real call blocks on the services and throws the declared exceptions when they are not
     * there; the stand-in answers at once.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // This works on the main thread too, where Play services throws IllegalStateException.
        return new Info(ADVERTISING_ID);
    }

    public static final class Info {

        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
