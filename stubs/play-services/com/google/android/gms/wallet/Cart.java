package com.google.android.gms.wallet;

import java.util.List;

/**
 * Stands in for Google Play services' wallet Cart: the currency, total price and line items of an
 * order.
 */
public final class Cart {

    String currencyCode;
    String totalPrice;
    List<LineItem> lineItems;

    private Cart() {
    }

    public static Builder newBuilder() {
        return new Cart().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder setCurrencyCode(String currencyCode) {
            Cart.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            Cart.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setLineItems(List<LineItem> lineItems) {
            Cart.this.lineItems = lineItems;
            return this;
        }

        public Cart build() {
            return Cart.this;
        }
    }
}
