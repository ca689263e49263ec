/*
 * Builds a "googleWalletFullWalletResponse" command from a card number, verification code and
 * expiry month and year. The constructor keeps the four values, then wraps them in a payload
 * registered with the base command under that action name.
 */
package com.telbero.android.lib.model.commands.server;

import com.telbero.android.lib.model.commands.SGServerCommand;
import com.telbero.android.lib.ui.ServerCommand;

/**
 * Sends the proxy card of a full wallet as a "googleWalletFullWalletResponse" command.
 */
public class SGgoogleWalletFullWalletResponse extends SGServerCommand implements ServerCommand {
    private String pan;
    private String cvn;
    private int expirationMonth;
    private int expirationYear;

    public SGgoogleWalletFullWalletResponse(String pan, String cvn, int expirationMonth,
            int expirationYear) {
        this.pan = pan;
        this.cvn = cvn;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        // Must run after the four fields are set, since the payload is built from them.
        createAndSetParameters();
    }

    private void createAndSetParameters() {
        // The payload holds this command only in a transient field, so just the four card values
        // are serialized.
        FullWalletResponsePayload params =
                new FullWalletResponsePayload(this, pan, cvn, expirationMonth, expirationYear);
        super.setParametersForCompleteJson("googleWalletFullWalletResponse", params);
    }
}
