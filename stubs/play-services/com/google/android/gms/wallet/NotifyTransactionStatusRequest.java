package com.google.android.gms.wallet;

/**
 * Stands in for Google Play services' NotifyTransactionStatusRequest. newBuilder is a(); the
 * builder's a(String) sets the Google transaction id, a(int) the status (1 success), a() builds.
 */
public final class NotifyTransactionStatusRequest {

    String googleTransactionId;
    int status;

    private NotifyTransactionStatusRequest() {
    }

    public static Builder a() {
        return new NotifyTransactionStatusRequest().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder a(String googleTransactionId) {
            NotifyTransactionStatusRequest.this.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder a(int status) {
            NotifyTransactionStatusRequest.this.status = status;
            return this;
        }

        public NotifyTransactionStatusRequest a() {
            return NotifyTransactionStatusRequest.this;
        }
    }
}
