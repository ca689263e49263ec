package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for Google Play services' MaskedWallet: what the buyer chose, without card details.
 */
public final class MaskedWallet implements Parcelable {

    /**
     * The real MaskedWallet also carries a merchant transaction id, which this stub leaves out.
     */
    private final String googleTransactionId;
    private final String[] paymentDescriptions;
    private final String email;
    private final Address billingAddress;
    private final Address shippingAddress;

    public MaskedWallet(String googleTransactionId, String[] paymentDescriptions, String email,
                        Address billingAddress, Address shippingAddress) {
        this.googleTransactionId = googleTransactionId;
        this.paymentDescriptions = paymentDescriptions;
        this.email = email;
        this.billingAddress = billingAddress;
        this.shippingAddress = shippingAddress;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
    }

    public String getEmail() {
        return email;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(googleTransactionId);
        out.writeStringArray(paymentDescriptions);
        out.writeString(email);
        out.writeParcelable(billingAddress, flags);
        out.writeParcelable(shippingAddress, flags);
    }

    public static final Creator<MaskedWallet> CREATOR = new Creator<MaskedWallet>() {
        @Override
        public MaskedWallet createFromParcel(Parcel in) {
            ClassLoader loader = Address.class.getClassLoader();
            return new MaskedWallet(in.readString(), in.createStringArray(), in.readString(),
                    (Address) in.readParcelable(loader), (Address) in.readParcelable(loader));
        }

        @Override
        public MaskedWallet[] newArray(int size) {
            return new MaskedWallet[size];
        }
    };
}
