package com.google.android.gms.wallet;

/**
 * Stands in for Google Play services' FullWalletRequest. newBuilder is a(); the builder's
 * a(String) sets the Google transaction id, a(Cart) the cart, a() builds.
 */
public final class FullWalletRequest {

    String googleTransactionId;
    Cart cart;

    private FullWalletRequest() {
    }

    public static Builder a() {
        return new FullWalletRequest().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder a(String googleTransactionId) {
            FullWalletRequest.this.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder a(Cart cart) {
            FullWalletRequest.this.cart = cart;
            return this;
        }

        public FullWalletRequest a() {
            return FullWalletRequest.this;
        }
    }
}
