package com.google.android.gms.wallet;

/**
 * Stands in for Google Play services' NotifyTransactionStatusRequest: the outcome of a transaction
 * under its Google transaction id (status 1 success).
 */
public final class NotifyTransactionStatusRequest {

    String googleTransactionId;
    int status;

    private NotifyTransactionStatusRequest() {
    }

    public static Builder newBuilder() {
        return new NotifyTransactionStatusRequest().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder setGoogleTransactionId(String googleTransactionId) {
            NotifyTransactionStatusRequest.this.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setStatus(int status) {
            NotifyTransactionStatusRequest.this.status = status;
            return this;
        }

        public NotifyTransactionStatusRequest build() {
            return NotifyTransactionStatusRequest.this;
        }
    }
}
