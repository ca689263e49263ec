/*
 * Sends Google Wallet checkout data as the googleWalletUpdate command: the email address, shipping
 * and billing addresses, payment descriptions and the Google transaction id. The constructor
 * converts both Wallet Address objects into SGGoogleWalletAddress, then builds a
 * GoogleWalletUpdatePayload from the stored fields.
 */
package com.telbero.android.lib.model.commands.server;

import com.google.android.gms.wallet.Address;
import com.telbero.android.google.wallet.SGGoogleWalletAddress;
import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

public class SGgoogleWalletUpdate extends SGServerCommand implements ServerCommand {
    private String mail;
    private SGGoogleWalletAddress mShippingAddress;
    private SGGoogleWalletAddress mBillingAddress;
    private String[] paymentDescriptions;
    private String googleTransactionId;

    public SGgoogleWalletUpdate(String email, Address shippingAddress, Address billingAddress,
                                String[] paymentDescriptions, String googleTransactionId) {

        // email address from google Wallet
        this.mail = email;

        // Create own address objects
        mShippingAddress = new SGGoogleWalletAddress(shippingAddress);
        // Both conversions must finish before createAndSetParameters runs, because it reads these
        // fields when building the payload; if the payload were built first, it would capture null
        // addresses.
        mBillingAddress = new SGGoogleWalletAddress(billingAddress);

        // payment descriptions
        this.paymentDescriptions = paymentDescriptions;

        // Google Transaction ID
        this.googleTransactionId = googleTransactionId;


        createAndSetParameters();
    }

    private void createAndSetParameters() {
        GoogleWalletUpdatePayload payloadParams =
                new GoogleWalletUpdatePayload(this, mail, mShippingAddress, mBillingAddress,
                        paymentDescriptions, googleTransactionId);
        super.setParametersForCompleteJson("googleWalletUpdate", payloadParams);
    }
}
