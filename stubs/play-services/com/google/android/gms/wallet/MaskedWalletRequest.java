package com.google.android.gms.wallet;

/**
 * Stands in for Google Play services' MaskedWalletRequest. newBuilder is a(); the builder's
 * c(String) sets the merchant name, b(String) the currency code, a(boolean) whether a shipping
 * address is required, a(String) the estimated total price, a() builds.
 */
public final class MaskedWalletRequest {

    String merchantName;
    String currencyCode;
    boolean shippingAddressRequired;
    String estimatedTotalPrice;

    private MaskedWalletRequest() {
    }

    public static Builder a() {
        return new MaskedWalletRequest().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder c(String merchantName) {
            MaskedWalletRequest.this.merchantName = merchantName;
            return this;
        }

        public Builder b(String currencyCode) {
            MaskedWalletRequest.this.currencyCode = currencyCode;
            return this;
        }

        public Builder a(boolean shippingAddressRequired) {
            MaskedWalletRequest.this.shippingAddressRequired = shippingAddressRequired;
            return this;
        }

        public Builder a(String estimatedTotalPrice) {
            MaskedWalletRequest.this.estimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public MaskedWalletRequest a() {
            return MaskedWalletRequest.this;
        }
    }
}
