package com.telbero.android.google.wallet;

import com.google.android.gms.wallet.Address;

/**
 *
 * A helper class to store an address as returned by Google Wallet.
 */

public class SGGoogleWalletAddress {
    /**
     * Fields are package-private, so they are read directly by other classes in the wallet
     * package.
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
     * Copies every field once at construction, so later changes to the source Address are not
     * reflected here.
     */
    public SGGoogleWalletAddress(Address address) {
        this.address1 = address.c();
        this.address2 = address.d();
        this.address3 = address.e();
        this.city = address.g();
        this.companyName = address.k();
        this.countryCode = address.f();
        this.name = address.b();
        this.phoneNumber = address.j();
        this.postalCode = address.i();
        this.state = address.h();
    }
}
