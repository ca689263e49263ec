package com.telbero.android.lib.model.commands.server;

/**
 * The body of a "googleWalletFullWalletResponse" command: the proxy card of the full wallet.
 */
class FullWalletResponsePayload {
    // transient so the owning command is not serialized into the payload
    final transient SGgoogleWalletFullWalletResponse fullWalletResponse;
    /**
     * pan and cvn are written into the request as plain strings.
     */
    private String pan;
    private String cvn;
    /**
     * Month and year are plain ints, sent as given without range checks.
     */
    private int expirationMonth;
    private int expirationYear;

    public FullWalletResponsePayload(SGgoogleWalletFullWalletResponse fullWalletResponse,
            String pan, String cvn, int expirationMonth, int expirationYear) {
        this.fullWalletResponse = fullWalletResponse;
        this.pan = pan;
        this.cvn = cvn;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
    }
}
