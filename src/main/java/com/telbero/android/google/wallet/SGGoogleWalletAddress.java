/*
 * Holds a copy of the ten string fields of a Google Wallet Address.
 */
package com.telbero.android.google.wallet;

import com.google.android.gms.wallet.Address;

/**
 *
 * A helper class to store an address as returned by Google Wallet.
 */

public class SGGoogleWalletAddress {
    /**
     * The fields are package-private and have no accessors, so only classes in this package can
     * read them.
     */
    String name;
    String address1, address2, address3;
    String postalCode;
    String city;
    String state;
    String companyName;
    String phoneNumber;
    String countryCode;

    /**
     * Copies each field through its getter; a null address throws a NullPointerException.
     */
    public SGGoogleWalletAddress(Address address) {
        this.address1 = address.getAddress1();
        this.address2 = address.getAddress2();
        this.address3 = address.getAddress3();
        this.city = address.getCity();
        this.companyName = address.getCompanyName();
        this.countryCode = address.getCountryCode();
        this.name = address.getName();
        this.phoneNumber = address.getPhoneNumber();
        this.postalCode = address.getPostalCode();
        this.state = address.getState();
    }
}
