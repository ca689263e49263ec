package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stands in for Google Play services' FullWallet: the paid order with its card.
 */
public final class FullWallet implements Parcelable {

    /**
     * Only the proxy card is kept; the real FullWallet also carries the transaction ids, email and
     * addresses.
     */
    private final ProxyCard proxyCard;

    public FullWallet(ProxyCard proxyCard) {
        this.proxyCard = proxyCard;
    }

    public ProxyCard getProxyCard() {
        return proxyCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(proxyCard.getPan());
        out.writeString(proxyCard.getCvn());
        out.writeInt(proxyCard.getExpirationMonth());
        out.writeInt(proxyCard.getExpirationYear());
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet(new ProxyCard(in.readString(), in.readString(), in.readInt(), in.readInt()));
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
