package com.google.android.gms.wallet;

/**
 * Stands in for Google Play services' MaskedWalletRequest: asks the buyer to choose a payment
 * method and addresses for the merchant's estimated total.
 */
public final class MaskedWalletRequest {

    /**
     * Only these four settings are kept; the real builder offers more, such as
     * setPhoneNumberRequired and setMerchantTransactionId, and the real request has getters for
     * them.
     */
    String merchantName;
    String currencyCode;
    boolean shippingAddressRequired;
    String estimatedTotalPrice;

    private MaskedWalletRequest() {
    }

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder setMerchantName(String merchantName) {
            MaskedWalletRequest.this.merchantName = merchantName;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            MaskedWalletRequest.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setShippingAddressRequired(boolean shippingAddressRequired) {
            MaskedWalletRequest.this.shippingAddressRequired = shippingAddressRequired;
            return this;
        }

        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            MaskedWalletRequest.this.estimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
