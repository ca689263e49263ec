package com.google.android.gms.wallet;

/**
 * Stands in for Google Play services' wallet ProxyCard: the one-time card a full wallet carries.
 * The getters keep the obfuscated names the app calls: b card number, c CVN, d expiration month,
 * e expiration year.
 */
public final class ProxyCard {

    private final String pan;
    private final String cvn;
    private final int expirationMonth;
    private final int expirationYear;

    public ProxyCard(String pan, String cvn, int expirationMonth, int expirationYear) {
        this.pan = pan;
        this.cvn = cvn;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }

    public String b() {
        return pan;
    }

    public String c() {
        return cvn;
    }

    public int d() {
        return expirationMonth;
    }

    public int e() {
        return expirationYear;
    }
}
