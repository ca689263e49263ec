package com.google.android.gms.wallet;

/**
 * Stands in for Google Play services' wallet LineItem: one line of a cart. The role is 0 regular,
 * 1 tax or 2 shipping.
 */
public final class LineItem {

    /**
     * These fields have no getters and there is no currency code; the real LineItem has both, with
     * setCurrencyCode on its builder.
     */
    String description;
    String quantity;
    String unitPrice;
    String totalPrice;
    int role;

    private LineItem() {
    }

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder setDescription(String description) {
            LineItem.this.description = description;
            return this;
        }

        public Builder setQuantity(String quantity) {
            LineItem.this.quantity = quantity;
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            LineItem.this.unitPrice = unitPrice;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            LineItem.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setRole(int role) {
            LineItem.this.role = role;
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
