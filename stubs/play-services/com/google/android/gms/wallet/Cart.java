package com.google.android.gms.wallet;

import java.util.List;

/**
 * Stands in for Google Play services' wallet Cart. newBuilder is a(); the builder's b(String)
 * sets the currency code, a(String) the total price, a(List) the line items, a() builds.
 */
public final class Cart {

    String currencyCode;
    String totalPrice;
    List<LineItem> lineItems;

    private Cart() {
    }

    public static Builder a() {
        return new Cart().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder b(String currencyCode) {
            Cart.this.currencyCode = currencyCode;
            return this;
        }

        public Builder a(String totalPrice) {
            Cart.this.totalPrice = totalPrice;
            return this;
        }

        public Builder a(List<LineItem> lineItems) {
            Cart.this.lineItems = lineItems;
            return this;
        }

        public Cart a() {
            return Cart.this;
        }
    }
}
