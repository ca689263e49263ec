package com.google.android.gms.wallet;

/**
 * Stands in for Google Play services' wallet LineItem: one line of a cart. newBuilder is a();
 * the builder's a(String), b, c, d set description, quantity, unit price and total price, a(int)
 * the role (0 regular, 1 tax, 2 shipping), a() builds.
 */
public final class LineItem {

    String description;
    String quantity;
    String unitPrice;
    String totalPrice;
    int role;

    private LineItem() {
    }

    public static Builder a() {
        return new LineItem().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder a(String description) {
            LineItem.this.description = description;
            return this;
        }

        public Builder b(String quantity) {
            LineItem.this.quantity = quantity;
            return this;
        }

        public Builder c(String unitPrice) {
            LineItem.this.unitPrice = unitPrice;
            return this;
        }

        public Builder d(String totalPrice) {
            LineItem.this.totalPrice = totalPrice;
            return this;
        }

        public Builder a(int role) {
            LineItem.this.role = role;
            return this;
        }

        public LineItem a() {
            return LineItem.this;
        }
    }
}
