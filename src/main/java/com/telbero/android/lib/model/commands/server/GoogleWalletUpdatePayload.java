package com.telbero.android.lib.model.commands.server;

import com.telbero.android.google.wallet.SGGoogleWalletAddress;

/**
 * The body of a "googleWalletUpdate" command, built from a masked wallet.
 */
class GoogleWalletUpdatePayload {
    // transient so the owning command is not serialized into the payload
    final transient SGgoogleWalletUpdate walletUpdate;
    private String email;
    /**
     * Both addresses are written by Gson as nested JSON objects.
     */
    private SGGoogleWalletAddress shippingAddress;
    private SGGoogleWalletAddress billingAddress;
    /**
     * The array is kept by reference, so a later change to it shows in the payload; it is written
     * as a JSON array.
     */
    private String[] paymentDescriptions;
    /**
     * Written under its field name, like every other field here.
     */
    private String googleTransactionId;

    public GoogleWalletUpdatePayload(SGgoogleWalletUpdate walletUpdate, String email,
            SGGoogleWalletAddress shippingAddress, SGGoogleWalletAddress billingAddress,
            String[] paymentDescriptions, String googleTransactionId) {
        this.walletUpdate = walletUpdate;
        this.email = email;
        this.shippingAddress = shippingAddress;
        this.billingAddress = billingAddress;
        this.paymentDescriptions = paymentDescriptions;
        this.googleTransactionId = googleTransactionId;
    }
}
