package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for Google Play services' wallet Address: a buyer's billing or shipping address.
 */
public final class Address implements Parcelable {

    /**
     * The real Address also reports isPostBox, which this stub has no field for.
     */
    private final String name;
    private final String address1;
    private final String address2;
    private final String address3;
    private final String countryCode;
    private final String city;
    private final String state;
    private final String postalCode;
    private final String phoneNumber;
    private final String companyName;

    public Address(String name, String address1, String address2, String address3, String countryCode,
                   String city, String state, String postalCode, String phoneNumber, String companyName) {
        this.name = name;
        this.address1 = address1;
        this.address2 = address2;
        this.address3 = address3;
        this.countryCode = countryCode;
        this.city = city;
        this.state = state;
        this.postalCode = postalCode;
        this.phoneNumber = phoneNumber;
        this.companyName = companyName;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringArray(new String[]{name, address1, address2, address3, countryCode, city, state,
                postalCode, phoneNumber, companyName});
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            String[] v = in.createStringArray();
            return new Address(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
